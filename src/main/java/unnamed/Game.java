package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas and loop. States 2 (play) and 15 (level start) are run here; every other
 * state is drawn by MenuScreen.
 */
public final class Game extends Canvas implements Runnable {
   /**
    * Fixed logical size; the clip and all drawing use it, not the device canvas size.
    */
   public static int gameWidth = 240;
   public static int gameHeight = 320;
   public static int viewWidth = gameWidth;
   public static byte state;
   public static boolean soundOn;
   public static Hashtable cache = new Hashtable();
   public static Hashtable pages = new Hashtable();
   public static Hashtable imageCache = new Hashtable();
   public static Hashtable spriteCache = new Hashtable();
   public static Hashtable animCache = new Hashtable();
   public static Hashtable textCache = new Hashtable();
   public static TileMap mapData;
   /**
    * The last name is endless mode. Winning level6 (index 6) ends the story instead of advancing.
    */
   public static String[] levelNames = {"level0", "level1", "level2", "level3", "level4", "level5", "level6", "endless"};
   public static byte levelIndex;
   public static int flags;
   public static int gold;
   public static int score;
   public static int tool;
   public static int count;
   public static int hits;
   public static int lives;
   public static int kills;
   public static int totalScore;
   public static int frameTick;
   public static boolean saving;
   public static ActivationCanvas canvas;

   public static final int modeStory = 1;
   public static final int modeEndless = 2;
   public static final int modeStart = 3;
   public static final int saveSlotKey = 4;
   /**
    * The messages the activation takes.
    */
   public static final int activationMessages = 2;
   private static int playMode;
   private static int startMode;

   /**
    * Marks "no key this frame"; key codes are compared against it.
    */
   private static final int NO_KEY = Integer.MIN_VALUE;
   private static int pressedKey = NO_KEY;
   private static int frameKey = NO_KEY;

   public MIDlet midlet;
   public MenuScreen menu;
   public SoundPlayer soundPlayer;
   public boolean soundEnabled;
   public boolean scoreUploaded;
   public boolean uploading;
   public boolean restartRequested;
   boolean running = true;

   public Game(MIDlet midlet) {
      this.midlet = midlet;
      this.setFullScreenMode(true);
      canvas = new ActivationCanvas(gameWidth, gameHeight, -6, -7, false, Display.getDisplay(midlet));
      // Runs only while the store reports no activation and the canvas count is 0.
      if (getStatusFlags()[0] == 0 && ActivationCanvas.getCount(canvas) == 0) {
         ActivationCanvas.decrementCount(canvas, activationMessages);
      }
   }

   public final void run() {
      while (this.running) {
         long start = System.currentTimeMillis();
         if (!GameBridge.isRunning()) {
            this.repaint();
            this.serviceRepaints();
         }

         try {
            // Aims at one frame every 66 ms, about 15 per second, and sleeps at least 10 ms even
            // when a frame runs late.
            Thread.sleep(Math.max(10, 66 - (System.currentTimeMillis() - start)));
         } catch (InterruptedException e) {
         }
      }
   }

   protected final void keyPressed(int code) {
      // While GameBridge runs, keys go to it and run stops repainting.
      if (GameBridge.isRunning()) {
         GameBridge.handleKey(code);
         return;
      }

      // Only the latest press since the last frame is kept; earlier presses in that frame are
      // lost.
      pressedKey = code;
   }

   /**
    * One frame: the key pressed since the last frame is seen by this frame only.
    */
   protected final void paint(Graphics g) {
      // Latched once per paint, so every check in this frame sees the same key.
      frameKey = pressedKey;
      pressedKey = NO_KEY;
      g.setClip(0, 0, gameWidth, gameHeight);
      g.setColor(0);
      g.fillRect(0, 0, gameWidth, gameHeight);
      switch (state) {
         case 2:
            this.play(g);
            break;
         case 15:
            this.enterLevel();
            break;
         // No break: after its key handling, state 100 also renders through the menu, like every
         // other non-play state.
         case 100:
            // State 101 lasts one frame: the default branch renders it and then returns to play.
            if (isPressed(-7)) {
               changeState((byte) 101);
            } else if (frameKey != NO_KEY) {
               canvas.keyPressed(frameKey);
            }
         default:
            this.menu.render(g);
            // Play clears the units on a win or loss, so only the pause menu's exit gets here with them.
            if (state == 25 && unitCount > 0 && !isMode(modeEndless)) {
               this.saveLevel();
            }
            if (state == 101) {
               changeState((byte) 2);
               MenuScreen.updateMusic();
            }
      }
   }

   public static boolean isPressed(int code) {
      return frameKey == code;
   }

   public static boolean anyPressed() {
      return frameKey != NO_KEY;
   }

   public static void changeState(byte newState) {
      state = newState;
   }

   public static void setMode(int mode) {
      playMode = mode;
   }

   public static void setStartMode(int mode) {
      startMode = mode;
   }

   public static boolean isMode(int mode) {
      // True when either the play mode or the start mode matches.
      return playMode == mode || startMode == mode;
   }

   /**
    * State 15: start the chosen level or load the save, then play.
    */
   private void enterLevel() {
      // Endless mode needs activation; without it the game goes to state 104 and no level starts.
      if (isMode(modeEndless) && getStatusFlags()[0] == 0) {
         changeState((byte) 104);
         return;
      }

      if (this.menu.loadingSaveSlot) {
         this.menu.loadGame();
      } else {
         // A restart clears flags, score, kills and hits; startLevel resets gold.
         if (this.restartRequested) {
            flags = 0;
            score = 0;
            kills = 0;
            hits = 0;
         }

         this.startLevel(levelNames[levelIndex]);
      }

      // Both requests are consumed here, so the next level start is a plain one.
      this.menu.loadingSaveSlot = false;
      this.restartRequested = false;
      changeState((byte) 2);
      MenuScreen.updateMusic();
   }

   /**
    * Pauses play: the pause menu returns to state 2.
    */
   public final void pause() {
      MenuScreen.returnState = 2;
      changeState((byte) 11);
      // play unpauses every unit each frame, so units stay paused only until play runs again.
      for (int i = 0; i < unitCount; i++) {
         ((Drawable) units.elementAt(i)).setPaused(true);
      }
   }

   public final void playLogoSound() {
      this.soundPlayer.play(SoundIds.LOGO, false);
   }

   public final void onLogoFinished() {
      this.soundPlayer.stop();
   }

   public final void openMoreGames() {
      GameBridge.start();
   }

   public final void exitGame() {
      this.running = false;
      ((GameMidlet) this.midlet).destroyApp(true);
      this.midlet.notifyDestroyed();
   }

   public static boolean canUpload() {
      return GameBridge.isAvailable() && GameBridge.isReady();
   }

   public final void submitScore(final int value) {
      new Thread() {
         public void run() {
            GameBridge.submit("endless", value, "", "", "");
            // scoreUploaded and uploading change only after submit returns.
            Game.this.scoreUploaded = true;
            Game.this.uploading = false;
         }
      }.start();
   }

   /**
    * [0] is 1 once the activation store holds a count of 0 or more; a negative count is the
    * messages still owed.
    */
   public static byte[] getStatusFlags() {
      // [1] and [2] are always 0; any store error leaves [0] at 0, the same as not activated.
      byte[] status = new byte[3];
      try {
         RecordStore store = RecordStore.openRecordStore("fee_sms_sent", true);
         // Record 1 starts with the count as a big-endian int.
         if (store.getNumRecords() > 0 && new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt() >= 0) {
            status[0] = 1;
         }
         store.closeRecordStore();
      } catch (Exception e) {
      }

      return status;
   }

   public static void drawLoading(Graphics g, int step) {
      MenuScreen.textRenderer.drawText(g, "\u6b63\u5728\u52a0\u8f7d " + step + "%", gameWidth >> 1, gameHeight >> 1, 3, -1);
   }

   public static Image loadImage(String name, Hashtable table) {
      Image image = (Image) table.get(name);
      // A failed load returns null and caches nothing, so the next call tries again.
      if (image == null) {
         try {
            image = Image.createImage("/" + name);
         } catch (Exception e) {
            return null;
         }
         table.put(name, image);
      }

      return image;
   }

   /**
    * Variant n of "name.png" is "name_n.png".
    */
   public static Image loadFrameImage(String name, Hashtable table, byte frame) {
      int dot = name.lastIndexOf('.');
      // name must contain a dot, otherwise substring throws. Example: "tower.png", frame 2 gives
      // "tower_2.png".
      return loadImage(name.substring(0, dot) + "_" + frame + name.substring(dot), table);
   }

   public static SpriteSheetData loadSpriteData(String name, Hashtable table) {
      SpriteSheetData data = (SpriteSheetData) table.get(name);
      if (data == null) {
         data = new SpriteSheetData(name);
         table.put(name, data);
      }

      return data;
   }

   /**
    * The same AnimSprite for base every call until the table is replaced.
    */
   public static AnimSprite loadAnim(String base, Hashtable table) {
      AnimSprite anim = (AnimSprite) table.get(base);
      if (anim == null) {
         // One table holds both the sprite data (key base + ".sprite") and the AnimSprite (key
         // base). Callers sharing a base share one playing position.
         anim = new AnimSprite(loadSpriteData(base + ".sprite", table), base + ".png");
         table.put(base, anim);
      }

      return anim;
   }

   /**
    * A .d file is UTF-8 text with one string a line.
    */
   public static String[] loadStrings(String name, Hashtable table) {
      String[] lines = (String[]) table.get(name);
      if (lines == null) {
         Vector list = new Vector();
         try {
            // Any read or decode failure caches an empty array under name, so the file is not read
            // again.
            String text = new String(Collision.readBytes(name), "UTF-8");
            int start = 0;
            int end;
            while ((end = text.indexOf('\n', start)) != -1) {
               list.addElement(text.substring(start, end));
               start = end + 1;
            }
            // A final line without a newline is kept; nothing follows a trailing newline.
            if (start < text.length()) {
               list.addElement(text.substring(start));
            }
         } catch (Exception e) {
         }
         lines = new String[list.size()];
         list.copyInto(lines);
         table.put(name, lines);
      }

      return lines;
   }

   public static Vector units = new Vector();
   public static int unitCount;
   public static Vector selection;
   public static Vector effects = new Vector();
   public static long lastActionTime;
   public static int moveScale = 1;
   /**
    * The play area: the map is drawn below a one-line HUD.
    */
   public static int hitTop = 16;
   public static int hitWidth = gameWidth;
   /**
    * Fixed from the initial values: 320 - 16 = 304.
    */
   public static int hitHeight = gameHeight - hitTop;
   public static boolean showMarkers;
   public static int upgradeMode;
   public static int[][][] pathTable;
   public static int enemyCount;
   public static int spawnState;
   /**
    * True while enemies of the level remain to be spawned.
    */
   public static boolean enemiesToSpawn;
   public static boolean levelWon;
   public static boolean levelEnded;
   /**
    * 6: the level has no mid-level event.
    */
   public static int stageType;
   /**
    * The wave being spawned (Enemy reads it to end the level after the last one).
    */
   public static int waveIndex;
   public static int heroRow;
   /**
    * The level's wave count.
    */
   public static int waveCount;
   public static int gameState;
   public static int endCountdown;
   public static boolean enemiesSpawning;
   public static boolean waveRunning;
   public static Fighter currentFighter;
   /**
    * Indexed by tile value, so tiles must stay 0 to 5; placement writes 3, 4 and 5.
    */
   private static final int[] tileColours = {0x404040, 0x3a6b2a, 0x9c7a4a, 0x3a6b2a, 0x9c7a4a, 0x3a6b2a};
   private static String[] words;
   private static int wordAt;
   private int cursorCol;
   private int cursorRow;
   private int choice;
   private int spawned;
   private int spawnTimer;

   /**
    * The words of a text resource (lines cached in table), '#' lines left out.
    */
   private static void readWords(String name, Hashtable table) {
      String[] lines = loadStrings(name, table);
      Vector list = new Vector();
      for (int i = 0; i < lines.length; i++) {
         String line = lines[i].trim();
         int start = 0;
         // A line is skipped only when it starts with '#' after trimming. Repeated spaces yield no
         // empty words.
         while (!line.startsWith("#") && start < line.length()) {
            int end = line.indexOf(' ', start);
            if (end == -1) {
               end = line.length();
            }
            if (end > start) {
               list.addElement(line.substring(start, end));
            }
            start = end + 1;
         }
      }
      words = new String[list.size()];
      list.copyInto(words);
      wordAt = 0;
   }

   private static String nextWord() {
      // Reading past the last word throws, so a file must hold every word the reader expects.
      return words[wordAt++];
   }

   private static int nextInt() {
      return Integer.parseInt(words[wordAt++]);
   }

   private static short[] nextShorts() {
      return new short[]{(short) nextInt(), (short) nextInt(), (short) nextInt()};
   }

   private static int[][] nextCells() {
      // A count, then that many two-number cells.
      int[][] cells = new int[nextInt()][];
      for (int i = 0; i < cells.length; i++) {
         cells[i] = new int[]{nextInt(), nextInt()};
      }
      return cells;
   }

   /**
    * Reads a level file (cols, rows, tile size, a row of tile digits per map row, spawn cells,
    * exit cells, waves, gold and lives, the units to place). TileMap's statics are set fresh on
    * every call, so tiles written by placed units do not outlive the level.
    */
   public static TileMap loadTileMap(String name, Hashtable table) {
      readWords(name, table);
      TileMap map = new TileMap();
      int cols = nextInt();
      // The first number is columns and the second is rows.
      TileMap.tiles = new byte[nextInt()][cols];
      // Tiles are square.
      TileMap.tileWidth = TileMap.tileHeight = nextInt();
      for (int r = 0; r < TileMap.tiles.length; r++) {
         String row = nextWord();
         for (int c = 0; c < row.length(); c++) {
            // Each digit is one tile. A row shorter than cols leaves the rest 0; a longer row
            // throws.
            TileMap.tiles[r][c] = (byte) (row.charAt(c) - '0');
         }
      }
      TileMap.spawnCells = nextCells();
      TileMap.exitCells = nextCells();
      int waves = nextInt();
      map.waveNames = new String[waves];
      map.waveCounts = new int[waves];
      map.waveSpacing = new int[waves];
      for (int i = 0; i < waves; i++) {
         map.waveNames[i] = nextWord();
         map.waveCounts[i] = nextInt();
         map.waveSpacing[i] = nextInt();
      }
      map.gold = nextInt();
      map.lives = nextInt();
      map.unitNames = new String[nextInt()];
      for (int i = 0; i < map.unitNames.length; i++) {
         map.unitNames[i] = nextWord();
      }
      mapData = map;
      return map;
   }

   /**
    * Loads the map, finds a path from each spawn cell to an exit and resets the wave; gold and
    * the score are left to loadGame when a save is being loaded.
    */
   public final void startLevel(String name) {
      TileMap map = new Stage(name).map;
      // One path per spawn cell; exits are reused in turn when there are fewer. Example: with 3
      // spawns and 2 exits, spawn 2 uses exit 0.
      pathTable = new int[TileMap.spawnCells.length][][];
      for (int i = 0; i < pathTable.length; i++) {
         int[] spawn = TileMap.spawnCells[i];
         int[] exit = TileMap.exitCells[i % TileMap.exitCells.length];
         int[][] steps = new GridPathFinder().findPath(spawn[1], spawn[0], exit[1], exit[0]);
         // When no path is found, the row holds just the spawn cell.
         pathTable[i] = new int[steps == null ? 1 : steps.length + 1][];
         pathTable[i][0] = spawn;
         for (int j = 1; j < pathTable[i].length; j++) {
            pathTable[i][j] = steps[j - 1];
         }
      }
      // Replaced rather than cleared, so nothing of the previous level survives the start.
      units = new Vector();
      unitCount = 0;
      effects = new Vector();
      selection = null;
      currentFighter = null;
      upgradeMode = 0;
      showMarkers = false;
      lastActionTime = 0;
      enemyCount = 0;
      enemiesToSpawn = true;
      levelWon = false;
      levelEnded = false;
      stageType = 6;
      waveIndex = 0;
      heroRow = 0;
      waveCount = map.waveNames.length;
      gameState = 0;
      endCountdown = 0;
      enemiesSpawning = true;
      waveRunning = false;
      lives = map.lives;
      this.spawned = 0;
      this.spawnTimer = 0;
      this.choice = 0;
      // The cursor starts at the centre cell: 15 columns gives column 7.
      this.cursorCol = TileMap.tiles[0].length >> 1;
      this.cursorRow = TileMap.tiles.length >> 1;
      // While a save is loading, loadGame supplies gold and score.
      if (!this.menu.loadingSaveSlot) {
         gold = map.gold;
         if (isMode(modeEndless)) {
            score = 0;
         }
      }
   }

   public final void restartGame() {
      this.startLevel(levelNames[levelIndex]);
      changeState((byte) 2);
      MenuScreen.updateMusic();
   }

   public static void releaseAssets() {
      units = new Vector();
      unitCount = 0;
      effects = new Vector();
      mapData = null;
      spriteCache = new Hashtable();
   }

   /**
    * The template labelled label; on a miss every template of the unit table ("units": name,
    * kind, then the kind's fields) is built into table.
    */
   public static Drawable findUnit(String label, Hashtable table) {
      // On a miss the whole table is rebuilt, replacing the old templates; an unknown label still
      // returns null. The "units" lines are cached in the same table.
      if (table.get(label) == null) {
         readWords("units", table);
         while (wordAt < words.length) {
            String name = nextWord();
            byte kind = (byte) nextInt();
            Drawable unit;
            // Kinds 0 to 3 build a Fighter, 9 and 17 an Enemy, any other kind a Soldier. Each
            // reads a different number of words, so a line's kind must match its fields.
            if (kind <= 3) {
               unit = new Fighter(0, 0, name + ".sprite", name + ".png", kind, nextShorts(), nextShorts(), nextShorts(), nextWord(), nextWord(), (short) nextInt(), (short) nextInt(), (short) nextInt(), nextWord());
            } else if (kind == 9 || kind == 17) {
               unit = new Enemy(kind, name + ".sprite", name + ".png", (byte) 0, (short) nextInt(), (short) nextInt(), (short) nextInt());
            } else {
               unit = new Soldier(kind, name, nextInt(), nextInt(), nextInt(), nextInt(), nextInt(), nextInt(), nextInt());
            }
            unit.setLabel(name);
            table.put(name, unit);
         }
      }

      return (Drawable) table.get(label);
   }

   public static void addFighter(Fighter fighter) {
      units.addElement(fighter);
      // unitCount must match units.size() after every change, because the loops run to unitCount.
      unitCount = units.size();
   }

   public static void addSoldier(Soldier soldier) {
      units.addElement(soldier);
      unitCount = units.size();
   }

   public static int columnOf(int px) {
      // Integer division: x 47 with 16-pixel tiles is column 2.
      return px / TileMap.tileWidth;
   }

   public static int rowOf(int py) {
      return py / TileMap.tileHeight;
   }

   public static int toScreenX(int x) {
      return x;
   }

   public static int toScreenY(int y) {
      // Map y is shifted down by the HUD height; x is unchanged.
      return y + hitTop;
   }

   /**
    * The pause menu's exit leaves a story level: save it with its units.
    */
   private void saveLevel() {
      // Clearing units afterwards keeps later frames in state 25 from saving again.
      flags = 1;
      saving = true;
      this.menu.saveGame();
      units = new Vector();
      unitCount = 0;
   }

   private void play(Graphics g) {
      if (isPressed(-6)) {
         this.pause();
      } else if (isPressed(-7)) {
         if (isMode(modeEndless)) {
            changeState((byte) 103);
         } else if (getStatusFlags()[0] == 1) {
            changeState((byte) 102);
         } else {
            changeState((byte) 100);
            canvas.setPhase((byte) 0);
         }
      } else {
         this.handleKeys();
      }

      // A key may have changed the state; the rest of this method runs only during play.
      if (state != 2) {
         return;
      }

      this.spawn();
      for (int i = 0; i < unitCount; i++) {
         Drawable unit = (Drawable) units.elementAt(i);
         // Enemies get no target; every other unit retargets the nearest enemy each frame before
         // updating.
         if (!(unit instanceof Enemy)) {
            unit.setTarget(nearestEnemy(unit));
         }
         unit.setPaused(false);
         unit.update();
      }

      // Runs backwards, so removing an element does not skip the next one.
      for (int i = unitCount - 1; i >= 0; i--) {
         Drawable unit = (Drawable) units.elementAt(i);
         if (unit.isDead()) {
            units.removeElementAt(i);
            // Only enemies whose health is exactly 0 pay their reward; other dead enemies pay
            // nothing.
            if (unit instanceof Enemy && ((Enemy) unit).health == 0) {
               score += ((Enemy) unit).reward;
            }
         }
      }
      unitCount = units.size();

      // Drawn before the end checks, so a level's last frame is still shown.
      this.draw(g);
      // Units are cleared first, so the pause-exit save in paint never runs for state 25 entered
      // here.
      if (gameState == 7) {
         units = new Vector();
         unitCount = 0;
         if (isMode(modeEndless)) {
            totalScore = score;
            changeState((byte) 40);
         } else {
            changeState((byte) 25);
         }
         MenuScreen.updateMusic();
      } else if (levelWon) {
         // The event tag is 1 + levelIndex with value 1, so level0 sends tag 1.
         GameBridge.sendEvent(1 + levelIndex, 1);
         units = new Vector();
         unitCount = 0;
         // Index 6 and above ends the story; an earlier win starts the next level.
         if (levelIndex >= levelNames.length - 2) {
            changeState((byte) 40);
         } else {
            levelIndex++;
            // The next level starts before saving, so the save holds its fresh start.
            this.startLevel(levelNames[levelIndex]);
            flags = 1;
            saving = true;
            this.menu.saveGame();
            changeState((byte) 29);
         }
         MenuScreen.updateMusic();
      }
   }

   /**
    * Cursor (arrows, 2468), '0' chooses the next unit, '#' casts the selected hero's skill (once
    * the last skill's effect is over), fire/5 selects, upgrades or places.
    */
   private void handleKeys() {
      int rows = TileMap.tiles.length;
      int cols = TileMap.tiles[0].length;
      if (isPressed(-1) || isPressed(Canvas.KEY_NUM2)) {
         // Adding rows before the modulo wraps row 0 to the last row instead of going negative.
         this.cursorRow = (this.cursorRow + rows - 1) % rows;
      } else if (isPressed(-2) || isPressed(Canvas.KEY_NUM8)) {
         this.cursorRow = (this.cursorRow + 1) % rows;
      } else if (isPressed(-3) || isPressed(Canvas.KEY_NUM4)) {
         this.cursorCol = (this.cursorCol + cols - 1) % cols;
      } else if (isPressed(-4) || isPressed(Canvas.KEY_NUM6)) {
         this.cursorCol = (this.cursorCol + 1) % cols;
      } else if (isPressed(Canvas.KEY_NUM0)) {
         this.choice = (this.choice + 1) % mapData.unitNames.length;
      } else if (isPressed(Canvas.KEY_POUND)) {
         // The skill waits 5 s after lastActionTime. That is 0 after startLevel, so the first cast
         // is never held back.
         if (currentFighter != null && System.currentTimeMillis() - lastActionTime > 5000) {
            currentFighter.setState((byte) 2);
         }
      } else if (isPressed(-5) || isPressed(Canvas.KEY_NUM5)) {
         this.fire();
      }
   }

   /**
    * Fire on a hero selects it (upgradeMode 1 previews the next range) or, when already selected,
    * upgrades it; on a soldier upgrades it; on a free tile places the chosen unit: soldiers of
    * kind 11 on the road, the others on buildable tiles.
    */
   private void fire() {
      Drawable unit = null;
      // If several units share the tile, the last one wins; enemies are never picked.
      for (int i = 0; i < unitCount; i++) {
         Drawable other = (Drawable) units.elementAt(i);
         if (!(other instanceof Enemy) && other.getTileX() == this.cursorCol && other.getTileY() == this.cursorRow) {
            unit = other;
         }
      }

      if (unit instanceof Fighter) {
         Fighter fighter = (Fighter) unit;
         if (fighter == currentFighter && upgradeMode == 1) {
            // The check uses the next level's cost and the charge uses getCost after raising, so
            // the two must agree.
            if (!fighter.isMaxLevel() && gold >= fighter.getCostAt((byte) (fighter.getLevel() + 1))) {
               fighter.raiseLevel(0);
               gold -= fighter.getCost();
            }
            return;
         }
         if (currentFighter != null) {
            currentFighter.setHighlighted(false);
         }
         currentFighter = fighter;
         fighter.setHighlighted(true);
         upgradeMode = 1;
         showMarkers = true;
         return;
      }

      // currentFighter stays set, so '#' still acts on it.
      if (currentFighter != null) {
         currentFighter.setHighlighted(false);
      }
      upgradeMode = 0;
      showMarkers = false;
      if (unit != null) {
         // Any non-hero unit found here is taken to be a Soldier.
         Soldier soldier = (Soldier) unit;
         // A soldier upgrades only once, from level 0 to 1.
         if (soldier.level == 0 && gold >= soldier.cost) {
            gold -= soldier.cost;
            soldier.level = 1;
            soldier.setStats(soldier.level1Attack, soldier.level1Rate);
            soldier.applyLevel1(soldier.level1Radius);
         }
         return;
      }

      Drawable template = findUnit(mapData.unitNames[this.choice], spriteCache);
      byte kind = template.getKind();
      int cost = template instanceof Fighter ? ((Fighter) template).getCost() : ((Soldier) template).cost;
      // Kind 11 needs tile 2 and every other kind tile 1. Placing writes 4, 5 or 3, so the tile is
      // no longer free.
      if (TileMap.tiles[this.cursorRow][this.cursorCol] != (kind == 11 ? 2 : 1) || gold < cost) {
         return;
      }

      if (template instanceof Fighter) {
         // A copy is placed; the template stays in spriteCache.
         Fighter fighter = new Fighter((Fighter) template);
         fighter.setTileX(this.cursorCol);
         fighter.setTileY(this.cursorRow);
         addFighter(fighter);
      } else {
         Soldier soldier = new Soldier((Soldier) template);
         soldier.setTileX(this.cursorCol);
         soldier.setTileY(this.cursorRow);
         addSoldier(soldier);
      }
      gold -= cost;
      TileMap.tiles[this.cursorRow][this.cursorCol] = (byte) (kind == 11 ? 4 : kind == 10 ? 5 : 3);
   }

   /**
    * Spawns the current wave's enemies at its spacing; the next wave starts once the field is
    * clear. In endless mode the waves start over when endCountdown (set by the last enemy)
    * runs out.
    */
   private void spawn() {
      int count = mapData.waveCounts[waveIndex];
      // The waves restart only when the countdown reaches zero on the last wave, with all its
      // enemies out.
      if (endCountdown > 0 && --endCountdown == 0 && waveIndex == waveCount - 1 && this.spawned == count) {
         waveIndex = 0;
         this.spawned = 0;
         return;
      }

      // Short-circuit: while spawning is off, the timer does not count down.
      if (!enemiesSpawning || --this.spawnTimer > 0) {
         return;
      }

      if (this.spawned < count) {
         units.addElement(new Enemy((Enemy) findUnit(mapData.waveNames[waveIndex], spriteCache)));
         unitCount = units.size();
         enemyCount++;
         waveRunning = true;
         this.spawned++;
         this.spawnTimer = mapData.waveSpacing[waveIndex];
         // Turns false once the last wave's last enemy is out.
         enemiesToSpawn = waveIndex < waveCount - 1 || this.spawned < count;
      } else if (!waveRunning && waveIndex < waveCount - 1) {
         waveIndex++;
         this.spawned = 0;
         this.spawnTimer = 45;
      }
   }

   /**
    * The nearest live enemy within the unit's radius of its home tile, or null.
    */
   private static Drawable nearestEnemy(Drawable unit) {
      Drawable nearest = null;
      // Compared squared: radius 40 reaches distance 1600 squared. Ties go to the later enemy.
      int best = unit.getRadius() * unit.getRadius();
      for (int i = 0; i < unitCount; i++) {
         Drawable enemy = (Drawable) units.elementAt(i);
         // Enemies in state 2 are never targeted.
         if (enemy instanceof Enemy && !enemy.isDead() && enemy.getState() != 2) {
            // Measured from the unit's home point, not its current position.
            int dx = enemy.getWorldX() - unit.getHomeX();
            int dy = enemy.getWorldY() - unit.getHomeY();
            if (dx * dx + dy * dy <= best) {
               best = dx * dx + dy * dy;
               nearest = enemy;
            }
         }
      }

      return nearest;
   }

   /**
    * The map, the units from back to front, effects, floating texts, the cursor and the HUD.
    */
   private void draw(Graphics g) {
      int w = TileMap.tileWidth;
      int h = TileMap.tileHeight;
      for (int r = 0; r < TileMap.tiles.length; r++) {
         for (int c = 0; c < TileMap.tiles[r].length; c++) {
            g.setColor(tileColours[TileMap.tiles[r][c]]);
            g.fillRect(toScreenX(c * w), toScreenY(r * h), w, h);
         }
      }

      // Stable insertion sort by getPrevY, so units higher up draw first and lower ones cover
      // them.
      Drawable[] sorted = new Drawable[unitCount];
      units.copyInto(sorted);
      for (int i = 1; i < sorted.length; i++) {
         Drawable unit = sorted[i];
         int j = i;
         for (; j > 0 && sorted[j - 1].getPrevY() > unit.getPrevY(); j--) {
            sorted[j] = sorted[j - 1];
         }
         sorted[j] = unit;
      }
      for (int i = 0; i < sorted.length; i++) {
         int x = toScreenX(sorted[i].getWorldX());
         int y = toScreenY(sorted[i].getWorldY());
         // Each marker is drawn beneath its unit.
         sorted[i].drawMarker(g, x, y);
         sorted[i].draw(g, x, y);
      }

      for (int i = 0; i < effects.size(); i++) {
         ((FloatEffect) effects.elementAt(i)).draw(g);
      }
      MenuScreen.resourceLoader.draw(g);
      g.setColor(0xffff00);
      // w - 1 and h - 1 keep the outline inside the cell.
      g.drawRect(toScreenX(this.cursorCol * w), toScreenY(this.cursorRow * h), w - 1, h - 1);
      g.setColor(0);
      // The HUD is drawn last over the top 16 rows, so the map never covers it.
      g.fillRect(0, 0, gameWidth, hitTop);
      g.setColor(0xffffff);
      // waveIndex is 0-based and shown 1-based.
      g.drawString("\u91d1" + gold + " \u547d" + lives + " \u6ce2" + (waveIndex + 1) + "/" + waveCount + " " + mapData.unitNames[this.choice], 2, 1, Graphics.TOP | Graphics.LEFT);
   }
}
