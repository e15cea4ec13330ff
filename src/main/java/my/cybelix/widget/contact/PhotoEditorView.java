package my.cybelix.widget.contact;

import android.content.Context;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import my.cybelix.R;
import my.cybelix.contacts.edit.EntityDelta;

/**
 * Shows a raw contact's photo and stores a newly set one in its photo row. A tap is passed to the
 * {@link EditorListener}.
 */
public class PhotoEditorView extends ImageView implements View.OnClickListener {

    /**
     * Told when the user taps the photo to change it.
     */
    public interface EditorListener {
        void onPhotoRequested();
    }

    private EntityDelta state;
    private EntityDelta.ValuesDelta photoRow;
    private boolean hasSetPhoto;
    private EditorListener listener;

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public final void setEditorListener(EditorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            this.listener.onPhotoRequested();
        }
    }

    /**
     * Shows the photo of the raw contact's first visible photo row, or the placeholder.
     */
    public final void setState(EntityDelta state) {
        this.state = state;
        this.photoRow = null;
        final ArrayList<EntityDelta.ValuesDelta> rows = state.getMimeEntries(Photo.CONTENT_ITEM_TYPE);
        if (rows != null) {
            for (EntityDelta.ValuesDelta row : rows) {
                if (row.isVisible()) {
                    this.photoRow = row;
                    break;
                }
            }
        }
        final byte[] photo = this.photoRow != null ? this.photoRow.getAsByteArray(Photo.PHOTO) : null;
        if (photo != null && photo.length > 0) {
            setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
            this.hasSetPhoto = true;
        } else {
            resetDefault();
        }
    }

    private void resetDefault() {
        setImageResource(R.drawable.contact_photo_default);
        this.hasSetPhoto = false;
    }

    /**
     * Shows the bitmap and stores it, as PNG, in the raw contact's photo row, which is added when
     * there is none. A null bitmap leaves everything as it is.
     */
    public final void setPhotoBitmap(Bitmap photo) {
        if (photo == null || this.state == null) {
            return;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream(photo.getWidth() * photo.getHeight() * 4);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (this.photoRow == null) {
            final ContentValues values = new ContentValues();
            values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            this.photoRow = this.state.addEntry(EntityDelta.ValuesDelta.forInsert(values));
        }
        this.photoRow.put(Photo.PHOTO, out.toByteArray());
        setImageBitmap(photo);
        this.hasSetPhoto = true;
    }

    public final boolean hasSetPhoto() {
        return this.hasSetPhoto;
    }
}
