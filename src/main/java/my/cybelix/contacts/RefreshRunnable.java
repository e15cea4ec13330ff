/*
 * Reloads the activity's contact first and then redraws its view, so the redraw shows the freshly
 * fetched data.
 */
package my.cybelix.contacts;

final class RefreshRunnable implements Runnable {
   final ContactInfoRefreshListener owner;

   RefreshRunnable(ContactInfoRefreshListener owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.activity.fetchContact(false);
      this.owner.activity.refreshContactView();
   }
}
