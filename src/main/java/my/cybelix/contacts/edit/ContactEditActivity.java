/*
 * Shows one editor view per visible raw contact in an EntitySet, which is loaded in the background
 * for an ACTION_EDIT intent or built as a single new insert for any other action, and saves it
 * with SaveContactTask when the left bottom-bar button is pressed. editMode moves between the
 * load, bind and save states, and canSave() lets saving, the photo dialog and state saving act
 * only while editors are bound. Photo and ringtone pickers are started with startActivityForResult
 * and come back through onActivityResult by request code. photoRequesterId and currentPhotoFile
 * carry which editor asked and which camera file was written across that round trip and across
 * instance-state saves, and every dialog shown is kept so onDestroy can dismiss it.
 */
package my.cybelix.contacts.edit;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.jalvatra.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import my.cybelix.R;
import my.cybelix.VippieApplication;
import my.cybelix.widget.BottomBar;
import my.cybelix.widget.Button;
import my.cybelix.widget.ControlBar;
import my.cybelix.widget.ControlBarConfig;
import my.cybelix.widget.GroupButton;
import my.cybelix.widget.contact.BaseContactEditorView;
import my.cybelix.widget.contact.PhotoEditorView;

/**
 * Edits an existing contact (started with {@link Intent#ACTION_EDIT})
 * or inserts a new one.
 */
public class ContactEditActivity extends Activity implements ControlBarConfig {
    /**
     * Directory on external storage where takePhoto writes captured images, resolved once when the
     * class loads.
     */
    private static final File cameraDir =  new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    /**
     * Returned by getButtonIds; bindBar treats btn_left as save and btn_right as cancel, and
     * onButtonUp switches on the same ids.
     */
    private static final int[] buttonIds = new int[]{R.id.btn_left, R.id.btn_right};

    /**
     * Request codes that onActivityResult switches on, so they must stay distinct. A camera result
     * is sent on to a crop activity under PHOTO_PICKED_WITH_DATA, so camera and gallery photos
     * both end in the same branch.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int PHOTO_CHOSE_CAMERA = 3023;
    private static final int PHOTO_CHOSE_RINGTONE = 3030;

    /**
     * Holds one of STATE_LOAD, STATE_BIND or STATE_SAVE; canSave() is true only in STATE_BIND.
     */
    private int editMode;

    /** Contains all the state for the aggregate contact being edited. */
    EntitySet entitySet;
    public String querySelection;
    private AccountType accountType;

    private BottomBar bottomBar;
    private Button saveButton;
    private Button cancelButton;

    LinearLayout editorsContainer;

    /**
     * Raw contact id of the editor that is waiting for a photo, or -1 when none is. It is reset to
     * -1 only when a matching editor is found.
     */
    private long photoRequesterId = -1;
    /**
     * File handed to the camera by takePhoto and read back when the camera result arrives. It is
     * kept in instance state because the activity may be recreated while the camera runs.
     */
    private File currentPhotoFile;
    /**
     * Raw list of the dialogs that have been shown; onDestroy casts each element back to Dialog.
     */
    private ArrayList dialogs = new ArrayList();
    /**
     * Set by pickRingtone and given the picked ringtone URI in onActivityResult.
     */
    private RingtoneHandler ringtoneHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_edit);

        bottomBar = (BottomBar) findViewById(R.id.contact_edit_bottom_bar);
        bottomBar.setConfig(this);

        // Must exist before refreshEditors runs, because every editor's setState receives it.
        viewIdGenerator = new ViewIdGenerator();
        editorsContainer = (LinearLayout)findViewById(R.id.editors);

        Intent i = getIntent();
        String action = i.getAction();
        if (Intent.ACTION_EDIT.equals(action)){
            setTitle(R.string.contact_edit_title);
            // STATE_LOAD keeps canSave() false until LoadContactTask has finished; the task
            // receives the whole intent.
            editMode = STATE_LOAD;
            LoadContactTask loadContactTask = new LoadContactTask(this);
            loadContactTask.execute(i);
        } else {
            setTitle(R.string.contact_insert_title);
            // A new contact needs no loading, so the activity goes straight to the bound state.
            editMode = STATE_BIND;
            if (editMode == STATE_BIND){
                // A new contact is placed in the app's own account: the name comes from the
                // application's account and the type from R.string.account_type.
                Account account = new Account(my.cybelix.contacts.auth.AppAuthenticator.getAccount(this).name, (String) this.getText(R.string.account_type));

                // Create new EntityDelta filled with the correct mimetypes
                ContentValues values = new ContentValues();
                values.put(RawContacts.ACCOUNT_NAME, account.name);
                values.put(RawContacts.ACCOUNT_TYPE, account.type);
                // forInsert marks these account values as a raw contact row to insert rather than
                // update.
                EntityDelta insert = new EntityDelta(EntityDelta.ValuesDelta.forInsert(values));

                Bundle extras = getIntent().getExtras();
                AccountEditorBase accountType = getAccountType();
                // Values from the intent extras are copied into the delta first. The phone and
                // email kinds are then added if missing, so both fields appear even when the
                // extras carry none.
                EntityDeltaUtils.parseExtras(accountType, insert, extras);
                EntityDeltaUtils.ensureKindExists(insert, accountType, "vnd.android.cursor.item/phone_v2");
                EntityDeltaUtils.ensureKindExists(insert, accountType, "vnd.android.cursor.item/email_v2");


                // In a fresh onCreate entitySet is still null, so the insert becomes the set's
                // only entry.
                if (entitySet == null){
                    entitySet = EntitySet.fromSingle(insert);
                } else entitySet.add(insert);
                refreshEditors();

                refreshEditors();
            }
        }

    }

    @Override
    public final void bindBar(ControlBar controlBar) {
        saveButton = (Button) bottomBar.findViewById(R.id.btn_left);
        cancelButton = (Button) bottomBar.findViewById(R.id.btn_right);
        saveButton.setText(R.string.button_save);
        cancelButton.setText(R.string.button_cancel);
    }

    @Override
    public final void onButtonUp(GroupButton controlBar) {
        // Left saves and right leaves without setting any result.
        switch (controlBar.getId()) {
            case R.id.btn_left:
                // canSave() is false while loading or saving. Setting STATE_SAVE before the task
                // starts means further taps don't start a second save.
                if (canSave()) {
                    editMode = STATE_SAVE;
                    SaveContactTask saveContactTask = new SaveContactTask(this);
                    saveContactTask.execute(entitySet);
                }
                break;

            case R.id.btn_right:
                hideKeyboardAndFinish();
                break;
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.bottom_bar_left_right;
    }

    @Override
    public final int[] getButtonIds() {
        return buttonIds;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(String.format("ContactEditActivity onActivityResult reqCode:%d resCode:%d",
                        requestCode, resultCode));
        // Only RESULT_OK is handled; a cancelled pick leaves photoRequesterId unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {

                    case PHOTO_PICKED_WITH_DATA:
                    {
                        BaseContactEditorView requestingEditor = null;
                        // Finds the editor whose raw contact id equals photoRequesterId, the id
                        // recorded by showPhotoSourceDialog, so the photo reaches the contact that
                        // asked for it.
                        for (int i = 0; i < editorsContainer.getChildCount(); i++) {
                            View child = editorsContainer.getChildAt(i);
                            if (child instanceof BaseContactEditorView) {
                                final BaseContactEditorView contactEditor = (BaseContactEditorView) child;
                                if (contactEditor.getRawContactId() == photoRequesterId) {
                                    requestingEditor = contactEditor;
                                    break;
                                }
                            }
                        }
                        if (requestingEditor != null) {
                            photoRequesterId = -1;
                        }
                        final BaseContactEditorView photoEditor = requestingEditor;

                        if (photoEditor != null) {
                            // The cropped bitmap is read from the "data" extra, which the crop and
                            // gallery requests ask for with return-data set to true.
                            final Bitmap photo = data.getParcelableExtra("data");
                            Log.v("ContactEditActivity photo: " + (photo != null));
                            photoEditor.setPhotoBitmap(photo);
                        } else {
                            Log.w("ContactEditActivity requestingEditor = null");
                        }
                        break;
                    }
                    case PHOTO_CHOSE_CAMERA:
                        File tempPhotoFile = currentPhotoFile;
                        try {
                            // Registers the new camera file with the media scanner, then asks a
                            // crop activity for a square 1:1 image scaled to 96 by 96 and returned
                            // as data. The result comes back as PHOTO_PICKED_WITH_DATA.
                            MediaScannerConnection.scanFile(
                                this, new String[] { tempPhotoFile.getAbsolutePath() }, new String[] { null } , null);
                            final Uri photoUri = Uri.fromFile(tempPhotoFile);
                            final Intent intent = new Intent("com.android.camera.action.CROP");
                            intent.setDataAndType(photoUri, "image/*");
                            intent.putExtra("crop", "true");
                            intent.putExtra("aspectX", 1);
                            intent.putExtra("aspectY", 1);
                            intent.putExtra("outputX", 96);
                            intent.putExtra("outputY", 96);
                            intent.putExtra("return-data", true);
                            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);

                        } catch (Exception e) {
                            Log.e("Cannot crop image", e);
                            Toast.makeText(this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
                        }
                        break;

                    case PHOTO_CHOSE_RINGTONE: {
                        if (resultCode == Activity.RESULT_OK) {
                            // A null picked URI means nothing is passed to the handler.
                            Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                            if (ringtone != null) {
                                final String ringtoneStr = ringtone.toString();
                                ringtoneHandler.onRingtoneSelected(ringtoneStr);
                            }
                        }
                    }
                    break;
                }
                break;
        }
    }


    /**
     * Rebuilds every editor view from scratch from entitySet, skips deltas whose values are not
     * visible, and then sets STATE_BIND, which enables saving. When entitySet is null it does
     * nothing, so editMode is left as it was.
     */
    protected final void refreshEditors() {
        if (entitySet != null) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            editorsContainer.removeAllViews();

            int entityCount = entitySet.size();
            for (int i=0; i < entityCount; i++) {

                final EntityDelta entity = entitySet.get(i);

                final EntityDelta.ValuesDelta values = entity.getValues();

                if (!values.isVisible()) {
                    continue;
                }

                final AccountEditorBase editors = getAccountType();
                // Each delta's _ID becomes the photo requester id, which later ties a photo result
                // back to this editor.
                final long requesterId = values.getAsLong(BaseColumns._ID);
                // Inflated without attaching, so the view is added to the container before
                // setState binds the entity, the account type and the id generator.
                final BaseContactEditorView editor = (BaseContactEditorView)inflater.inflate(
                    R.layout.contact_edit_item, editorsContainer, false);

                final PhotoEditorView photoEditor = editor.getPhotoEditor();
                photoEditor.setEditorListener(new PhotoResultListener(this, requesterId, editors.readOnly, photoEditor));

                editorsContainer.addView(editor);
                editor.setState(entity, editors, viewIdGenerator);
            }
            editorsContainer.setVisibility(View.VISIBLE);
            editMode = STATE_BIND;
        }
    }


    /**
     * On the first call it looks among the installed authenticators for one whose type equals
     * R.string.account_type and caches an AccountType built with that authenticator's package
     * name. Every call then inflates it with the same argument checked by isInflated, unless it is
     * already inflated.
     */
    protected final AccountEditorBase getAccountType() {
        if (this.accountType == null) {
            final AccountManager accountManager = AccountManager.get(getApplicationContext());
            final AuthenticatorDescription[] accountDescriptions = accountManager.getAuthenticatorTypes();
            final String topGmailAccountType = (String) this.getText(R.string.account_type);
            for (AuthenticatorDescription description : accountDescriptions) {
                if (topGmailAccountType.equals(description.type)) {
                    this.accountType = new AccountType(description.packageName, (String) this.getText(R.string.account_type));
                    break;
                }
            }
        }

        if (this.accountType.isInflated(3)) {
            return this.accountType;
        } else {
            this.accountType.ensureInflated(this, 3);
            return this.accountType;
        }
    }

    /**
     * Sets the activity result for the saved contact and finishes the activity.
     */
    protected final void finishWithResult(boolean success, Uri uri) {
         // A failed save or a null URI gives RESULT_CANCELED with no data.
         if (success && uri != null) {
            Intent resultIntent = new Intent();

            Uri data = getIntent().getData();
            String authority = data != null ? data.getAuthority() : null;

            // When the launching intent's data URI has the "contacts" authority, the saved URI is
            // turned into a People URI. lookupContact resolves it to a contact URI whose last
            // segment is the id, so id 17 becomes People.CONTENT_URI with /17 appended. Any other
            // caller gets the saved URI as it is.
            if ("contacts".equals(authority)) {
                final ContentResolver resolver = getContentResolver();
                final Uri lookupUri = ContactsContract.Contacts.lookupContact(resolver, uri);
                final long contactId = ContentUris.parseId(lookupUri);
                resultIntent.setData(ContentUris.withAppendedId(Contacts.People.CONTENT_URI, contactId));
            } else {
                resultIntent.setData(uri);
            }

            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_CANCELED, null);
        }
        hideKeyboardAndFinish();
    }

     /**
      * Hides the soft keyboard for the focused view before finishing. Errors are only logged, so
      * finish() is still reached.
      */
     private void hideKeyboardAndFinish() {
        try {
            final View focused = getCurrentFocus();
            if (focused != null) {
                final InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
        catch (Exception e) {
            Log.e("ContactEditActivity hide keyboard error: " + e);
        }
        finish();
    }


    @Override protected void onSaveInstanceState(Bundle outState) {

        // The entity set is stored only while bound; during a load or a save nothing is stored
        // under "state", so a restore reads null.
        if (canSave()) {
            // store entity set
            outState.putParcelable("state", entitySet);
        }
        outState.putLong("photorequester", photoRequesterId);
        outState.putParcelable("viewidgenerator", viewIdGenerator);
        if (currentPhotoFile != null) {
            outState.putString("currentphotofile", currentPhotoFile.toString());
        }
        outState.putString("queryselection", querySelection);

        super.onSaveInstanceState(outState);
    }


    @Override protected void onRestoreInstanceState(Bundle state) {

        // entitySet may come back null, in which case refreshEditors does nothing.
        entitySet = state.getParcelable("state");
        photoRequesterId = state.getLong("photorequester");
        viewIdGenerator = state.getParcelable("viewidgenerator");
        final String currentPhotoFilename = state.getString("currentphotofile");
        if (currentPhotoFilename != null) {
            currentPhotoFile = new File(currentPhotoFilename);
        }
        querySelection = state.getString("queryselection");

        refreshEditors();
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing so that none outlives the activity; an exception from
        // one dialog is logged and does not stop the rest.
        for (Object o : dialogs) {
            final Dialog dialog = (Dialog)o;
            if (dialog != null) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    Log.w("Ignoring exception while dismissing dialog: " + e.toString());
                }
            }
        }
    }

    private ViewIdGenerator viewIdGenerator;

    /**
     * Asks user for a photo source (camera, gallery).
     *
     * @param requesterId The ID of the editor which requested the photo.
     */
    final boolean showPhotoSourceDialog(long requesterId) {
        // Acts only while editors are bound. It records the requester before showing the dialog,
        // so onActivityResult can find the editor that asked. Choice 0 is take photo and choice 1
        // is pick photo, and PhotoSourceChoiceListener handles the tap.
        if (canSave()) {
            photoRequesterId = requesterId;
            Context contextThemeWrapper = new ContextThemeWrapper(this, android.R.style.Theme_Light);
            String[] choices;
            choices = new String[2];
            choices[0] = getString(R.string.take_photo);
            choices[1] = getString(R.string.pick_photo);
            ListAdapter adapter = new ArrayAdapter<String>(contextThemeWrapper, android.R.layout.simple_list_item_1, choices);

            final AlertDialog dialog = new AlertDialog.Builder(contextThemeWrapper)
                    .setTitle(R.string.attachToContact)
                    .setSingleChoiceItems(adapter, -1, new PhotoSourceChoiceListener(this))
                    .create();
            // The list is changed under its own lock.
            synchronized (dialogs) {
                dialogs.add(dialog);
            }
            dialog.show();
            return true;
        } else return false;
    }


    private static final int STATE_LOAD = 0;
    private static final int STATE_BIND = 1;
    private static final int STATE_SAVE = 2;

    protected final boolean canSave() {
        // True only in the bound state with at least one delta in the set.
        return editMode == STATE_BIND && entitySet != null && entitySet.size() > 0;
    }

    protected final void takePhoto() {
        Intent intent = null;
        try {
            // The file name is "IMG_" followed by the current time in yyyyMMdd_HHmmss form and
            // ".jpg". The camera writes the image to that path through EXTRA_OUTPUT.
            cameraDir.mkdirs();
            currentPhotoFile = new File(cameraDir,
                    new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis())) + ".jpg");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentPhotoFile));
            startActivityForResult(intent, PHOTO_CHOSE_CAMERA);
        } catch (ActivityNotFoundException e) {
            // Only a missing camera activity is caught here and reported with a toast.
            Toast.makeText(this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
        }
    }

    protected final void pickPhotoFromGallery() {
        try {
            // Asks the picker for the same square 96 by 96 crop returned as data as the camera
            // path, so its result goes straight to the PHOTO_PICKED_WITH_DATA branch.
            final Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
            pickIntent.setType("image/*");
            pickIntent.putExtra("crop", "true");
            pickIntent.putExtra("aspectX", 1);
            pickIntent.putExtra("aspectY", 1);
            pickIntent.putExtra("outputX", 96);
            pickIntent.putExtra("outputY", 96);
            pickIntent.putExtra("return-data", true);
            startActivityForResult(pickIntent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            Log.e("ContactEditActivity doPickPhotoFromGallery: " + e, e);
            Toast.makeText(this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
        }
    }


    public final void pickRingtone(RingtoneHandler ringtoneHandler) {
        try {
            // The handler is stored before launching so the result can reach it. A failure to
            // start the picker is only logged.
            this.ringtoneHandler = ringtoneHandler;
            startActivityForResult(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER), PHOTO_CHOSE_RINGTONE);
        } catch (Exception e) {
            Log.e("Cannot select ringtone", e);
        }

    }
}
