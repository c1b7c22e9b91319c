package unnamed;

/**
 * A cell in GridPathFinder's search.
 */
public final class PathNode {
   public int x;
   public int y;
   public int cost;
   public int estimate;
   public int total;
   public PathNode parent;
}
