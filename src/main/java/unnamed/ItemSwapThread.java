/*
 * Refreshes the second list of a DualListScreen in the background. It clears and reloads the
 * second data, rebuilds the list, makes it the active list over the first one, and hides the
 * loading indicator.
 */
package unnamed;

final class ItemSwapThread extends Thread {
   private DualListScreen owner;

   ItemSwapThread(DualListScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      DualListScreen.secondData = null;
      DualListScreen.loadSecondData(this.owner);
      this.owner.components.removeElement(this.owner.secondList);
      DualListScreen.buildSecondList(this.owner);
      this.owner.addComponent(this.owner.secondList);
      this.owner.secondList.active = true;
      this.owner.firstList.active = false;
      this.owner.secondList.resetFocus();
      GameCenter.hideLoading();
   }
}
