/*
 * Base type for senders that take one frame from an AudioRecord and deliver it.
 */
package com.jalvatra.pjsipwrapper;

import android.media.AudioRecord;

abstract class RecordSender
{
    private RecordSender()
    {
    }

    RecordSender(byte ignored)
    {
        this();
    }

    public abstract void release();

    public abstract void sendRecord(AudioRecord audiorecord);
}
