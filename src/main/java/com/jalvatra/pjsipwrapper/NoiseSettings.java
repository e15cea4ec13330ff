/*
 * Carries noise suppression and dereverb parameters with fixed values of 40, 0.8 and 0.6. There
 * are no setters, so every instance holds these same values, and a config without one returns null
 * from getNoiseSettings.
 */
package com.jalvatra.pjsipwrapper;

public final class NoiseSettings
{

    public NoiseSettings()
    {
        noiseSuppression = 40;
        dereverbLevel = 0.8F;
        dereverbDecay = 0.6F;
    }

    public final float getDereverbDecay()
    {
        return dereverbDecay;
    }

    public final float getDereverbLevel()
    {
        return dereverbLevel;
    }

    public final int getNoiseSuppression()
    {
        return noiseSuppression;
    }

    public final String toString()
    {
        return String.format("NoiseSuppression:%d DereverbLevel:%f DereverbDecay:%f", new Object[] {
            Integer.valueOf(noiseSuppression), Float.valueOf(dereverbLevel), Float.valueOf(dereverbDecay)
        });
    }

    private float dereverbDecay;
    private float dereverbLevel;
    private int noiseSuppression;
}
