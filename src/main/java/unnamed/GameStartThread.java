package unnamed;

final class GameStartThread extends Thread {
   private ListScreen host;

   GameStartThread(ListScreen host) {
      this.host = host;
   }

   /**
    * Runs off the UI thread; the loading indicator is hidden only after the rebuilt list is on
    * screen and holds focus.
    */
   public final void run() {
      // Drop the cached data, load it again and show the rebuilt list
      ListScreen.sections = null;
      ListScreen.reloadData();
      ListScreen.buildList(this.host);
      ListScreen.layoutList(this.host);
      this.host.addComponent(this.host.list);
      // The toolbar button gives up focus so that key input goes to the new list.
      this.host.toolbar.actionButton.active = false;
      this.host.list.active = true;
      this.host.list.resetFocus();
      GameCenter.hideLoading();
   }
}
