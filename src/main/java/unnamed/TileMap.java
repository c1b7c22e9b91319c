package unnamed;

/**
 * The current level's grid. Tiles are indexed [row][col]; cells are {row, col}.
 */
public final class TileMap {
   public static byte[][] tiles;
   public static int tileWidth;
   public static int tileHeight;
   public static int[][] cells;
   public static int[][] exitCells;
}
