package my.cybelix.contacts;

final class RefreshRunnable implements Runnable {
   final ContactInfoRefreshListener owner;

   RefreshRunnable(ContactInfoRefreshListener owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      ContactInfoActivity.access$2000(this.owner.activity);
      this.owner.activity.refreshContactView();
   }
}
