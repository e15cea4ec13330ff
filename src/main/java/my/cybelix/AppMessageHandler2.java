/*
 * Turns numbered messages sent to this handler into app actions. Message 1 starts SIP
 * registration. Messages 5 and 6 show long toasts on the application context. Every other code is
 * dropped.
 */
package my.cybelix;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvatra.util.Log;

public final class AppMessageHandler2
  extends Handler
{
  protected AppMessageHandler2() {}
  
  @Override
  public final void handleMessage(Message msg)
  {
    // Codes 2, 3, 4 and any unlisted value reach the shared return, so sending them has no effect
    // here.
    switch (msg.what)
    {
    case 2: 
    case 3: 
    case 4: 
    default: 
      return;
    case 1: 
      Log.d("Register triggered by scheduled MSG_POSTPONED_REGISTER message");
      VippieApplication.registerSip();
      return;
    case 5: 
      // Here obj must be the String to show.
      Toast.makeText(VippieApplication.appContext, (String)msg.obj, Toast.LENGTH_LONG).show();
      return;
    case 6: 
      // arg1 holds a string resource id, obj optional format arguments
      int resId = msg.arg1;
      Object[] formatArgs = (Object[])msg.obj;
      // With obj null the resource is shown as it is. Otherwise the resource is used as a format
      // string, so a resource with one placeholder and obj {3} shows its text with 3 filled in.
      String str = formatArgs != null ? VippieApplication.appContext.getString(resId, formatArgs)
          : VippieApplication.appContext.getString(resId);
      Toast.makeText(VippieApplication.appContext, str, Toast.LENGTH_LONG).show();
      return;
    }
  }
}
