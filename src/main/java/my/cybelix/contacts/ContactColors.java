/*
 * Holds the contact list's selected-text color, which loadColors reads from resources whenever
 * colorLoaded is still false.
 */
package my.cybelix.contacts;

import android.content.Context;

import my.cybelix.R;

final class ContactColors {
   static int selectedTextColor;
   static boolean colorLoaded;

   static void loadColors(Context context) {
      if(!colorLoaded) {
         selectedTextColor = context.getResources().getColor(R.color.contact_list_text_sel);
      }
   }
}
