/*
 * Refreshes the first list of a DualListScreen in the background. It clears and reloads the first
 * data, rebuilds the list in place of the old one, and gives it input focus. The second list, when
 * present, is switched off, and at the end the loading indicator is hidden.
 */
package unnamed;

final class ItemActivateThread extends Thread {
   private DualListScreen owner;

   ItemActivateThread(DualListScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      DualListScreen.firstData = null;
      DualListScreen.loadFirstData();
      this.owner.components.removeElement(this.owner.firstList);
      DualListScreen.buildFirstList(this.owner);
      this.owner.addComponent(this.owner.firstList);
      this.owner.firstList.listener = this.owner;
      if (this.owner.secondList != null) {
         this.owner.secondList.active = false;
      }

      this.owner.firstList.active = true;
      this.owner.firstList.resetFocus();
      GameCenter.hideLoading();
   }
}
