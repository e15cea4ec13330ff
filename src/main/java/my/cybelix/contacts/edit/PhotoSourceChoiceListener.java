package my.cybelix.contacts.edit;

import android.content.DialogInterface;

/**
 * Row 0 of the photo source dialog takes a photo with the camera, row 1 picks one from the
 * gallery.
 */
final class PhotoSourceChoiceListener implements DialogInterface.OnClickListener {
    final ContactEditActivity activity;

    PhotoSourceChoiceListener(ContactEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (which) {
            case 0:
                activity.takePhoto();
                break;
            case 1:
                activity.pickPhotoFromGallery();
                break;
        }
    }
}
