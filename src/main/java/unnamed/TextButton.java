/*
 * Paints a button as a filled rectangle with its text centred in the middle. The selected state
 * uses a green fill with white text, and the idle state a light grey fill with green text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextButton extends Widget {

    public final void paintSelected(Graphics g) {
        if (font != null) {
            g.setFont(font);
        }

        g.setColor(0x3f760a);
        g.fillRect(x, y, width, height);
        g.setColor(0xffffff);

        TextRenderer.drawCentered(g, text, x + (width >> 1), y + (height >> 1));

    }

    public final void paintIdle(Graphics g) {
        if (font != null) {
            g.setFont(font);
        }

        g.setColor(0xd5d5d5);
        g.fillRect(x, y, width, height);
        g.setColor(0x3f760a);
        TextRenderer.drawCentered(g, text, x + (width >> 1), y + (height >> 1));

    }
}
