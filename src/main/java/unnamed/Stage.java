package unnamed;

/**
 * Holds the tile map loaded by name from the resource path.
 */
public final class Stage {
   public TileMap map;

   public Stage(String name) {
      this.map = Game.loadTileMap(name, Game.imageCache);
   }
}
