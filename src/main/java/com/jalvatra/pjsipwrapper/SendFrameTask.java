/*
 * Sends one pooled frame on the sender's executor thread, then returns the array to the pool.
 */
package com.jalvatra.pjsipwrapper;

import com.jalvatra.util.Log;

import my.cybelix.util.DeviceInfo;

final class SendFrameTask
    implements Runnable
{

    SendFrameTask(AsyncRecordSender asyncrecordsender, short buffer[])
    {
        sender = asyncrecordsender;
        frame = buffer;
    }

    public final void run()
    {
        try
        {
            if(PJSIPAudio.sMute)
            {
                // While muted, the recorded samples are ignored and the shared silent buffer is
                // sent instead.
                PJSIPWrapper.sendAudio(PJSIPAudio.sRecordNullBuffer, sender.frameSize);
            } else
            {
                // Attenuates the frame by a factor of four on affected devices.
                if(DeviceInfo.isSamsung())
                {
                    for(int i = 0; i < sender.frameSize; i++)
                        frame[i] = (short)(frame[i] >> 2);

                }
                PJSIPWrapper.sendAudio(frame, sender.frameSize);
            }
        }
        catch(Exception exception)
        {
            Log.w((new StringBuilder("RecordSender send error: ")).append(exception).toString());
        }
        // Placed after the catch so the array returns to the pool even when sending throws.
        sender.releaseBuffer(frame);
    }

    final AsyncRecordSender sender;
    final short frame[];
}
