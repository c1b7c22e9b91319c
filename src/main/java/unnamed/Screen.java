package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A page of the game center, shown by the navigator. Components paint in the order added.
 */
class Screen {
   static int screenHeight;
   int top;
   int width;
   int height;
   Font font;
   Vector components = new Vector();

   Screen() {
      // Needs GameCenter.navigator to be set, which start() does before any frame runs.
      this.width = GameCenter.navigator.getWidth();
      this.height = screenHeight;
   }

   void addComponent(Widget component) {
      this.components.addElement(component);
   }

   /**
    * Adds the banner with the text over it at y; screens start their content below its height.
    */
   Panel addHeader(String text, int y) {
      Panel header = new TintedPanel(y, this.width);
      header.setBackground(UiUtil.loadImage(GameCenter.bannerPath));
      RichText title = new RichText();
      title.font = Fonts.large;
      title.paddingX = 20;
      title.bordered = false;
      title.appendStyledText(text, 4158986);
      header.setContent(title);
      this.addComponent(header);
      return header;
   }

   /**
    * Adds a selectable row: name in bold, then value when there is one.
    */
   void addRow(ListView list, String name, String value) {
      Panel item = new Panel();
      item.selectable = true;
      item.setBackground(Skin.itemBackground);
      item.width = this.width;
      RichText text = new RichText();
      text.paddingX = 8;
      text.paddingY = 10;
      text.font = Fonts.small;
      text.bordered = false;
      // This first call gives the text the row's width, so that layout() wraps at that width.
      item.setContent(text);
      // The font is changed before layout() so that the measuring uses bold.
      text.appendStyledText(name, 0).font = Fonts.bold;
      if (value != null) {
         text.appendText(value, 0);
      }

      text.layout(0);
      // This second call grows the row to the measured text height.
      item.setContent(text);
      list.addItem(item);
   }

   /**
    * Adds a row of two tabs of the given height at y, the first selected.
    */
   ListView createTabs(String first, String second, int height, int y) {
      ListView tabs = new ListView();
      tabs.horizontal = true;
      tabs.setScreenHeight(screenHeight);
      tabs.setBounds(0, y, this.width, height);
      String[] labels = {first, second};
      for (int i = 0; i < 2; ++i) {
         TextButton tab = new TextButton();
         tab.text = labels[i];
         tab.font = this.font;
         tabs.addItem(tab);
      }

      // Marks the first tab active without calling any listener.
      tabs.select(0);
      this.addComponent(tabs);
      return tabs;
   }

   /**
    * Each frame, with Input.action set; the base screen takes no keys.
    */
   public void update() {
   }

   /**
    * A list this screen listens to had the row at index chosen or its tab changed to index; the
    * base screen listens to none.
    */
   public void onItemEvent(Object source, int index) {
   }

   public void paint(Graphics g) {
      // Later components paint over earlier ones.
      for (int i = 0; i < this.components.size(); ++i) {
         ((Widget) this.components.elementAt(i)).paint(g);
      }
   }
}
