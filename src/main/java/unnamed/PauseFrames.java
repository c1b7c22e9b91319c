package unnamed;

/**
 * Label slices {x, y, width, height} of pms0.png and pms1.png, one per pause menu entry.
 */
public interface PauseFrames {
   int[][] rects = {{0, 0, 80, 16}, {0, 16, 80, 16}, {0, 32, 80, 16}, {0, 48, 80, 16}, {0, 64, 80, 16}, {0, 80, 80, 16}};
}
