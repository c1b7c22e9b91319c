package unnamed;

/**
 * The current level's grid (statics; tiles are indexed [row][col], cells are {row, col}) and its
 * waves, starting gold and lives, and the units the player may place.
 */
public final class TileMap {
   /**
    * Static, so there is only one grid at a time, unlike the per-instance waves, gold and lives.
    */
   public static byte[][] tiles;
   public static int tileWidth;
   public static int tileHeight;
   public static int[][] spawnCells;
   public static int[][] exitCells;
   public String[] waveNames;
   public int[] waveCounts;
   public int[] waveSpacing;
   public int gold;
   public int lives;
   public String[] unitNames;
}
