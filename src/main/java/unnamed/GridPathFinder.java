/*
 * Finds a shortest path on the tile grid with A*, moving one cell at a time in the four axis
 * directions. A cell can be entered only when its tile equals one of two walkable values. Open and
 * closed nodes live in two vectors that findPath clears on each call, so one instance can be
 * reused but not used by two searches at once. findPath repeatedly picks the open node with the
 * lowest total and hands it to expandNode. expandNode relaxes each walkable neighbour through
 * relaxNeighbor, then moves the node to the closed list. The search ends when the goal is picked
 * or the open list runs empty.
 */
package unnamed;

import java.util.Vector;

public final class GridPathFinder {
   private byte openTile = 0;
   private byte roadTile = 0;
   private byte cellSize = 1;
   private int cols = 0;
   private int rows = 0;
   /**
    * Indexed as grid[x][y], so cols is the x extent (outer length) and rows the y extent.
    */
   private byte[][] grid;
   private int goalX;
   private int goalY;
   private Vector closedNodes = new Vector();
   private Vector openNodes = new Vector();

   public GridPathFinder() {
      this.grid = TileMap.tiles;
      this.cols = this.grid.length;
      this.rows = this.grid[0].length;
      this.closedNodes = new Vector();
      this.openNodes = new Vector();
      this.openTile = 2;
      this.roadTile = 4;
   }

   // A* search; returns the cells from the start (excluded) to the goal, or null when there is no path
   public final int[][] findPath(int startY, int startX, int goalY, int goalX) {
      this.closedNodes.removeAllElements();
      this.openNodes.removeAllElements();
      // Coordinates are divided by cellSize, and with its value 1 they pass unchanged.
      this.goalX = goalX / this.cellSize;
      this.goalY = goalY / this.cellSize;
      PathNode start = new PathNode();
      start.x = startX / this.cellSize;
      start.y = startY / this.cellSize;
      start.cost = 0;
      start.estimate = this.heuristic(start.x, start.y);
      start.total = start.cost + start.estimate;
      this.openNodes.addElement(start);

      while(true) {
         PathNode best = null;
         // The strict comparison keeps the earliest open node among equal totals.
         int bestTotal = 999999999;
         int openCount = this.openNodes.size();

         for(int i = 0; i < openCount; ++i) {
            PathNode node;
            if ((node = (PathNode)this.openNodes.elementAt(i)).total < bestTotal) {
               bestTotal = node.total;
               best = node;
            }
         }

         if (best == null) {
            return null;
         }

         if (best.x == this.goalX && best.y == this.goalY) {
            Vector steps = new Vector();

            // The walk stops at the start node, the only one without a parent, so the start is
            // left out; a start equal to the goal gives an empty array.
            for(PathNode node = best; node.parent != null; node = node.parent) {
               steps.addElement(new int[]{node.x, node.y});
            }

            int length = steps.size();
            int[][] path = new int[length][];

            for(int i = 0; i < length; ++i) {
               // Steps were collected goal-first, so they are reversed to run from the start
               // toward the goal.
               path[i] = (int[])steps.elementAt(length - 1 - i);
            }

            return path;
         }

         this.expandNode(best);
      }
   }

   private void expandNode(PathNode node) {
      int x;
      int y;
      // Neighbours are tried in the order y+1, x+1, y-1, x-1, which decides the parent when costs
      // tie.
      if (this.isWalkable(x = node.x, y = node.y + 1)) {
         this.relaxNeighbor(node, x, y);
      }

      if (this.isWalkable(x = node.x + 1, y = node.y)) {
         this.relaxNeighbor(node, x, y);
      }

      if (this.isWalkable(x = node.x, y = node.y - 1)) {
         this.relaxNeighbor(node, x, y);
      }

      if (this.isWalkable(x = node.x - 1, y = node.y)) {
         this.relaxNeighbor(node, x, y);
      }

      // Closing the node stops relaxNeighbor from reopening it; it is then removed from the open
      // list so it is not picked again.
      this.closedNodes.addElement(node);
      int openCount = this.openNodes.size();

      for(int i = 0; i < openCount; ++i) {
         PathNode open;
         if ((open = (PathNode)this.openNodes.elementAt(i)).x == node.x && open.y == node.y) {
            this.openNodes.removeElementAt(i);
            return;
         }
      }

   }

   private void relaxNeighbor(PathNode parent, int x, int y) {
      // Every step costs 1, independent of cellSize.
      int cost = parent.cost + 1;
      int closedCount = this.closedNodes.size();
      boolean closed = false;

      for(int i = 0; i < closedCount; ++i) {
         PathNode node;
         if ((node = (PathNode)this.closedNodes.elementAt(i)).x == x && node.y == y) {
            closed = true;
            break;
         }
      }

      if (!closed) {
         int openCount = this.openNodes.size();
         PathNode existing = null;

         for(int i = 0; i < openCount; ++i) {
            PathNode node;
            if ((node = (PathNode)this.openNodes.elementAt(i)).x == x && node.y == y) {
               existing = node;
               break;
            }
         }

         // A cell already open gets a new parent only when the new route is strictly cheaper; its
         // estimate stays the same, so only cost and total change.
         if (existing != null) {
            if (existing.cost > cost) {
               existing.parent = parent;
               existing.cost = cost;
               existing.total = cost + existing.estimate;
            }

            return;
         }

         PathNode node = new PathNode();
         node.parent = parent;
         node.cost = cost;
         node.estimate = this.heuristic(x, y);
         node.total = node.cost + node.estimate;
         node.x = x;
         node.y = y;
         this.openNodes.addElement(node);
      }
   }

   /**
    * Manhattan distance fits four-way moves of cost 1; from (0,0) to goal (2,1) it gives 3.
    */
   private int heuristic(int x, int y) {
      return Math.abs(this.goalX - x) + Math.abs(this.goalY - y);
   }

   private boolean isWalkable(int x, int y) {
      // Cells outside the grid count as blocked.
      if (y >= 0 && y < this.rows) {
         if (x >= 0 && x < this.cols) {
            if (this.grid[x][y] == this.openTile || this.grid[x][y] == this.roadTile) {
               return true;
            }
         }
      }

      return false;
   }
}
