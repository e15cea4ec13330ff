/*
 * Identifies a device by model and OS release, with any standing for every release, for use as a
 * HashMap key.
 */
package com.jalvatra.pjsipwrapper;

public final class DeviceKey
{

    public DeviceKey(String model)
    {
        this.model = model;
        platform = "any";
    }

    public DeviceKey(String model, String platform)
    {
        this.model = model;
        this.platform = platform;
    }

    public final boolean equals(Object obj)
    {
        boolean flag;
        if((obj instanceof DeviceKey) && (obj == this || (DeviceKey)obj instanceof DeviceKey && model.equals(((DeviceKey) (obj = (DeviceKey)obj)).model) && platform.equals(((DeviceKey) (obj)).platform)))
            flag = true;
        else
            flag = false;
        return flag;
    }

    /**
     * Hashes only the model, which still agrees with equals; entries for one model with different
     * platforms share a bucket and equals tells them apart.
     */
    public final int hashCode()
    {
        return model.hashCode();
    }

    public final String toString()
    {
        return String.format("Model:%s Platform:%s", new Object[] {
            model, platform
        });
    }

    private String model;
    private String platform;
}
