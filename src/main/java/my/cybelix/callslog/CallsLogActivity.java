/*
 * Shows history records, with date labels, filtered by a view mode and by the number taken from
 * the launching intent. Loading runs on an EntriesLoader thread, which posts the built ListEntry
 * array back to entriesHandler. That handler swaps the array into the adapter and sets the header
 * text. Changes reported by the history and contact stores registered in onCreate trigger reloads.
 * Menu dialogs switch the mode or clear records through listener classes that read this activity's
 * package fields.
 */
package my.cybelix.callslog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatra.contacts.ContactsListener;
import com.jalvatra.history.HistoryListener;
import com.jalvatra.history.HistoryStore;
import com.jalvatra.util.Log;
import com.jalvatra.util.Uri;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.VippieListActivity;
import my.cybelix.dialog.DialogHost;
import my.cybelix.settings.SettingsActivity;
import my.cybelix.util.NotificationHelper;

public class CallsLogActivity
  extends VippieListActivity
  implements HistoryListener, ContactsListener, DialogHost
{
  Uri number;
  int viewMode;
  CallLogAdapter adapter;
  HistoryStore callStore;
  /**
   * Last array delivered by EntriesHandler, indexed by list position; it stays null until the
   * first load arrives.
   */
  ListEntry[] entries;
  private TextView messageView;
  /**
   * Built together with the activity, so its messages run on the thread that created the activity.
   * EntriesLoader delivers its results through it.
   */
  Handler entriesHandler = new EntriesHandler(this);
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(R.string.calllog_title);
    setContentView(R.layout.callslog);
    messageView = ((TextView)findViewById(R.id.calllog_message));
    registerForContextMenu(getListView());
    number = Uri.parse(getIntent().getStringExtra("EXTRA_NUMBER"));
    adapter = new CallLogAdapter(this);
    setListAdapter(adapter);
    callStore = VippieApplication.getCallsLog();
    // Paired with the removals in onDestroy. While registered, onHistoryChanged and onChanged
    // trigger reloads.
    callStore.add(this);
    VippieApplication.getContactsManager().addListener(this);
    viewMode = 0;
    // viewMode is 0 at this point, so reload has to force it to -1 first; otherwise loadEntries
    // would return without loading.
    reload(true);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    NotificationHelper.resetNewMessageCount();
    NotificationHelper.resetMissedCallCount();
    NotificationHelper.updateNotification(VippieApplication.getAppContext());
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    callStore.remove(this);
    VippieApplication.getContactsManager().removeListener(this);
  }
  
  @Override
  public void onListItemClick(ListView listView, View view, int position, long id)
  {
    // Position indexes entries directly. This matches the adapter because EntriesHandler gives
    // both the same array.
    entries[position].onClick(this);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    switch (keyCode)
    {
    // Back key: reported as unhandled without passing it to the superclass.
    case 4: 
      return false;
    case 5: 
      // call key opens the selected entry
      int position = getListView().getSelectedItemPosition();
      if (position >= 0) {
        try
        {
          // A date label at the selected position fails this cast; the exception is only logged.
          CallLogEntry entry = (CallLogEntry)adapter.getItem(position);
          if (entry != null) {
            entry.onClick(this);
          }
        }
        catch (Exception e)
        {
          Log.w("CallsLogActivity handling entry click error: " + e);
        }
      }
      return true;
    default: 
      return super.onKeyDown(keyCode, event);
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    boolean bool = super.onCreateOptionsMenu(menu);
    menu.add(0, 0, 1, getResources().getString(R.string.menu_view_by)).setIcon(android.R.drawable.ic_menu_view);
    menu.add(0, 2, 2, getResources().getString(R.string.menu_clear_callslog)).setIcon(android.R.drawable.ic_menu_delete);
    menu.add(0, 3, 3, getResources().getString(R.string.menu_preferences)).setIcon(R.drawable.ic_menu_settings);
    return bool;
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem clearItem = menu.findItem(2);
    if (clearItem != null) {
      // Clearing is offered only while the adapter has rows.
      clearItem.setEnabled(adapter.getCount() > 0);
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean bool = true;
    switch (item.getItemId())
    {
    case 0: 
      {
        String[] items = { getResources().getString(R.string.calllog_view_all), getResources().getString(R.string.calllog_view_calls), getResources().getString(R.string.calllog_view_messages) };
        int i = 0;
        // Maps the mode to the checked dialog row, in line with ViewModeClickListener. Mode 0 is
        // row 0, mode 5 is row 1, and modes 1, 2 and 4 are row 2. Any other mode, such as -1
        // during a reload, checks no row.
        switch (viewMode)
        {
        case 0: 
          break;
        case 1: 
        case 2: 
        case 4: 
          i = 2;
          break;
        case 5: 
          i = 1;
          break;
        default: 
          i = -1;
          break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.calllog_view);
        builder.setTitle(R.string.menu_view_by);
        builder.setSingleChoiceItems(items, i, new ViewModeClickListener(this));
        builder.create().show();
        break;
      }
    case 2: 
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through Yes, which clears records for the
        // current mode, or No.
        builder.setMessage(R.string.calllog_confimr_delete_all).setCancelable(false).setPositiveButton(R.string.button_yes, new ClearClickListener(this)).setNegativeButton(R.string.button_no, new CancelClickListener(this));
        builder.create().show();
        break;
      }
    case 3: 
      startActivity(new Intent(this, SettingsActivity.class));
      break;
    default: 
      bool = super.onOptionsItemSelected(item);
      break;
    }
    return bool;
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    AdapterView.AdapterContextMenuInfo info;
    try
    {
      info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    }
    catch (ClassCastException e)
    {
      Log.e(e);
      return;
    }
    ((ListEntry)getListAdapter().getItem(info.position)).onCreateContextMenu(menu);
  }
  
  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item)
  {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    // Options-menu items carry no context-menu info, so a null info means the item is not from a
    // list row.
    if (info == null) {
      return super.onMenuItemSelected(featureId, item);
    }
    // The entry under the long-pressed row handles the item first; items it does not handle fall
    // through to the superclass.
    if (((ListEntry)getListAdapter().getItem(info.position)).onContextItemSelected(this, item)) {
      return true;
    }
    return super.onMenuItemSelected(featureId, item);
  }
  
  @Override
  public final void onHistoryChanged()
  {
    reload(false);
  }
  
  @Override
  public final void onChanged()
  {
    ListEntry[] arrayOfListEntry = entries;
    int j = arrayOfListEntry == null ? 0 : arrayOfListEntry.length;
    int i = 0;
    while (i < j)
    {
      // Each current entry is unbound before the reload builds new entries, whose contacts
      // EntriesLoader loads afresh.
      arrayOfListEntry[i].unbind();
      i += 1;
    }
    reload(false);
  }
  
  public final void showMessage(String message)
  {
    if (message == null) {
      // null hides the header.
      messageView.setVisibility(View.GONE);
    } else {
      messageView.setVisibility(View.VISIBLE);
    }
    messageView.setText(message);
  }
  
  public final void showEmptyList()
  {
    messageView.setVisibility(View.VISIBLE);
    messageView.setText(R.string.calllog_empty_list);
  }
  
  final void loadEntries(int mode, boolean showLoading)
  {
    // Equal modes return early, so a caller that needs to refresh the same mode must go through
    // reload.
    if (viewMode == mode) {
      return;
    }
    viewMode = mode;
    if (showLoading)
    {
      // With showLoading the old rows are cleared and a loading text is shown. Without it the old
      // list stays until the new array arrives.
      adapter.setEntries(null);
      messageView.setText(R.string.msg_loading);
      messageView.setVisibility(View.VISIBLE);
    }
    // Each call starts its own thread. Results are applied in the order their messages reach
    // entriesHandler.
    new EntriesLoader(this, mode).start();
  }
  
  void reload(boolean showLoading)
  {
    int i = viewMode;
    // Example: in mode 5, viewMode becomes -1, loadEntries(5) sees the mismatch, sets 5 again and
    // starts a loader.
    viewMode = -1;
    loadEntries(i, showLoading);
  }
}
