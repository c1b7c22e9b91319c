package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Row backgrounds of the center's lists.
 */
final class Skin {
   /**
    * Loaded once with the class; either image is null when it cannot be read, so callers must
    * handle a missing background.
    */
   static final Image itemBackground = UiUtil.loadImage("/res/item.png");
   static final Image lockedItemBackground = UiUtil.loadImage("/res/item_locked.png");
}
