package unnamed;

import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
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
   private static int playMode;
   private static int startMode;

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
   }

   public final void run() {
      while (this.running) {
         long start = System.currentTimeMillis();
         if (!GameBridge.isRunning()) {
            this.repaint();
            this.serviceRepaints();
         }

         try {
            Thread.sleep(Math.max(10, 66 - (System.currentTimeMillis() - start)));
         } catch (InterruptedException e) {
         }
      }
   }

   protected final void keyPressed(int code) {
      if (GameBridge.isRunning()) {
         GameBridge.handleKey(code);
         return;
      }

      pressedKey = code;
   }

   /**
    * One frame: the key pressed since the last frame is seen by this frame only.
    */
   protected final void paint(Graphics g) {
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
         case 100:
            if (isPressed(-7)) {
               changeState((byte) 101);
            } else if (frameKey != NO_KEY) {
               canvas.keyPressed(frameKey);
            }
         default:
            this.menu.render(g);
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
      return playMode == mode || startMode == mode;
   }

   /**
    * State 15: start the chosen level or load the save, then play.
    */
   private void enterLevel() {
      if (isMode(modeEndless) && getStatusFlags()[0] == 0) {
         changeState((byte) 104);
         return;
      }

      if (this.menu.loadingSaveSlot) {
         this.menu.loadGame();
      } else {
         if (this.restartRequested) {
            flags = 0;
            score = 0;
            kills = 0;
            hits = 0;
         }

         this.startLevel(levelNames[levelIndex]);
      }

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
      for (int i = 0; i < unitCount; i++) {
         ((Drawable) units.elementAt(i)).setPaused(true);
      }
   }

   public final void playLogoSound() {
      this.soundPlayer.play(-1, false);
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
            Game.this.scoreUploaded = true;
            Game.this.uploading = false;
         }
      }.start();
   }

   /**
    * [0] is 1 once the activation store holds a record.
    */
   public static byte[] getStatusFlags() {
      byte[] status = new byte[3];
      try {
         RecordStore store = RecordStore.openRecordStore("fee_sms_sent", true);
         if (store.getNumRecords() > 0) {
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
            DataInputStream in = Collision.openStream(name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
               bytes.write(b);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            int end;
            while ((end = text.indexOf('\n', start)) != -1) {
               list.addElement(text.substring(start, end));
               start = end + 1;
            }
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

   // ---- in-game (§3) ----
   public static Vector units = new Vector();
   public static int unitCount;
   public static Vector selection;
   public static Vector effects = new Vector();
   public static long lastActionTime;
   public static int moveScale = 1;
   public static int hitTop;
   public static int hitWidth = gameWidth;
   public static int hitHeight = gameHeight;
   public static boolean showMarkers;
   public static int mode;
   public static int[][][] pathTable;
   public static int enemyCount;
   public static int spawnState;
   public static boolean autoEnd;
   public static boolean levelWon;
   public static boolean levelEnded;
   public static int stageType;
   public static int heroColumn;
   public static int heroRow;
   public static int columnCount;
   public static int gameState;
   public static int endCountdown;
   public static boolean enemiesSpawning;
   public static boolean waveRunning;
   public static Fighter currentFighter;

   public static TileMap loadTileMap(String name, Hashtable table) {
      return null;
   }

   public final void startLevel(String name) {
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

   public static Drawable findUnit(String label, Hashtable table) {
      return null;
   }

   public static void addFighter(Fighter fighter) {
      units.addElement(fighter);
      unitCount = units.size();
   }

   public static void addSoldier(Soldier soldier) {
      units.addElement(soldier);
      unitCount = units.size();
   }

   public static int columnOf(int px) {
      return px / TileMap.tileWidth;
   }

   public static int rowOf(int py) {
      return py / TileMap.tileHeight;
   }

   public static int toScreenX(int x) {
      return x;
   }

   public static int toScreenY(int y) {
      return y;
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
      }
   }
}
