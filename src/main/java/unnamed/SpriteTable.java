package unnamed;

public interface SpriteTable {
   /**
    * Two source rectangles as {x, y, width, height}, stacked vertically in one 96-pixel-wide
    * image.
    */
   int[][] rects = {{0, 0, 96, 24}, {0, 24, 96, 23}};
}
