/*
 * Switches a DualListScreen from its first list to a freshly built second list. Any exception
 * during loading or building shows GameCenter's error text instead. The loading indicator is
 * hidden in both cases.
 */
package unnamed;

final class ListSwapThread extends Thread {
   private DualListScreen owner;

   ListSwapThread(DualListScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      try {
         DualListScreen.loadSecondData(this.owner);
         DualListScreen.buildSecondList(this.owner);
         this.owner.components.removeElement(this.owner.firstList);
         this.owner.components.addElement(this.owner.secondList);
         this.owner.secondList.active = true;
         this.owner.firstList.active = false;
         this.owner.secondList.select(-1);
      } catch (Exception e) {
         GameCenter.showError(GameCenter.errorText);
      }

      GameCenter.hideLoading();
   }
}
