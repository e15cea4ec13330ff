/*
 * Wraps one lazily built handler that runs on a looper from LooperHolder. It sends that handler
 * numbered messages for start, register, restart and stop, or quits its looper.
 */
package my.cybelix;

import android.os.Handler;

import my.cybelix.util.LooperHolder;

final class HandlerController
{
  private Handler handler;
  
  public final void sendStart()
  {
    getHandler().sendEmptyMessage(0);
  }
  
  public final void sendRegister()
  {
    getHandler().sendEmptyMessage(1);
  }
  
  public final void quitLooper()
  {
    getHandler().getLooper().quit();
  }
  
  public final void restart()
  {
    // Dropping queued register messages first keeps a stale message 1 from running after restart
    // message 2.
    getHandler().removeMessages(1);
    getHandler().sendEmptyMessage(2);
  }
  
  public final void sendStop()
  {
    getHandler().sendEmptyMessage(3);
  }
  
  private synchronized Handler getHandler()
  {
    // Synchronized lazy creation keeps concurrent callers from building two handlers.
    if (handler == null) {
      handler = new AppMessageHandler(new LooperHolder().getLooper());
    }
    return handler;
  }
}
