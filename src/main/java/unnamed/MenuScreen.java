/*
 * Runs the menu and other non-gameplay screens of the game, and keeps progress in the record store
 * named N73tafang. Each render call draws one frame of the screen picked by Game.state and polls
 * Game.isPressed in the same pass. Screens are left mostly through switchState, which resets the
 * shared cursor selectedIndex and drops caches for some targets before calling Game.changeState.
 * Counters such as logoTimer, loadingProgress, slideOffset and the scrolling text position advance
 * once per call, so screen timing is counted in frames. One set of scroll fields serves every text
 * screen, so code that changes the shown text calls resetScrollText first. saveGame writes
 * progress and placed units, readSaveHeader reads just the first three bytes to tell whether a
 * save exists, and loadGame rebuilds the level from the full record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Instance fields hold cursors, confirmation flags and scrolling text. Layout values, the text
 * renderer, the Game link and the resource loader are static and shared with the static helpers
 * such as updateMusic, clearCache and the record-store methods.
 */
public final class MenuScreen {
    /**
     * State the pause menu returns to on resume or on the back key; this class only reads it.
     */
    public static byte returnState;
    /**
     * Set by every constructor call. The static methods updateMusic and visitWebsite reach the
     * sound player and the MIDlet through it, so a MenuScreen must exist before they run.
     */
    private static Game game;
    private int width;
    private int height;
    /**
     * Created on the first construction only; later MenuScreen objects reuse that first loader,
     * which was given the first instance.
     */
    public static ResourceLoader resourceLoader;
    /**
     * Computed once, when the class is initialised, from Game.gameWidth, while the other layout
     * fields are recomputed by each constructor call.
     */
    public static final short halfScreenWidth = (short) (Game.gameWidth >> 1);
    /**
     * Layout fractions are set in the constructor by right shifts of the screen size, rounding
     * down: a 240-pixel width gives 120, 60, 30 and 15, and a 320-pixel height gives 160, 80, 40
     * and 20.
     */
    public static int centerScreenWidth;
    public static int quarterScreenWidth;
    public static int eighthScreenWidth;
    public static int sixteenthScreenWidth;
    public static int centerScreenHeight;
    public static int quarterScreenHeight;
    public static int eighthScreenHeight;
    public static int sixteenthScreenHeight;
    public static int screenCenterX;
    public static int gameViewWidthHalf;
    /**
     * Frames spent on the first logo step; the sequence moves on after eleven calls.
     */
    private int logoTimer = 0;
    /**
     * Static step of the logo sequence: 0 shows the logo, 1 asks about sound, 2 plays the logo
     * animation. This class never sets it back to 0.
     */
    private static byte logoStep = 0;
    private static GlyphSet glyphSet;
    public static TextRenderer textRenderer;
    /**
     * Cursor of drawLoadMenu. switchState does not reset it, so the load menu reopens on the last
     * item chosen.
     */
    private byte selectedMenuItem = 0;
    /**
     * Intro text loaded from jqstart.d; introPage picks which entry the intro screen scrolls, 0 or
     * 1.
     */
    private String[] introLines;
    private byte introPage = 0;
    /**
     * One flag per level cell of the level select, seven in all; drawLevelSelect rebuilds it every
     * frame from maxLevel.
     */
    public boolean[] levelUnlocked = new boolean[7];
    /**
     * Cursor shared by the level select, mode select and story menu. switchState resets it to 0 on
     * every state change, so each of those screens opens on its first entry.
     */
    private int selectedIndex = 0;
    /**
     * Frame counter of the loading screen: 0 when idle, counted up to 100 during a pass.
     */
    private byte loadingProgress = 0;
    /**
     * Set when the loading pass was started by the logo, so that pass ends on the title screen
     * instead of the main menu.
     */
    private boolean fromLogo = false;
    /**
     * Row picked in the pause menu and whether its exit confirmation is shown; resetPauseMenu
     * clears both.
     */
    private byte pauseSelection = 0;
    private boolean confirmExit = false;
    /**
     * Eight fire animations drawn along the bottom of the title and main menu. The array is null
     * until initMenuFire runs, so those screens need it called first.
     */
    private AnimSprite[] menuAnimations;
    /**
     * Static, so the main menu keeps its highlighted slice across visits and across MenuScreen
     * instances.
     */
    private static int mainMenuIndex;
    /**
     * Counts title-screen frames for the blinking hint; it is reset before it can pass the byte
     * limit of 127.
     */
    private byte blinkCounter = 0;
    /**
     * Pixels the highlighted mode entry is shifted right. It grows by 5 per frame up to 80 and
     * goes back to 0 when the choice changes.
     */
    private int slideOffset = 0;
    /**
     * Set while the story menu asks whether to overwrite an existing save with a new game.
     */
    private boolean confirmRestart = false;
    /**
     * Switches the exit screen from its question to its closing image.
     */
    public boolean exitConfirmed = false;
    /**
     * Scroll state of drawScrollingText: the first shown line, the current page, and below, the
     * wrapped lines that stay cached until resetScrollText clears them.
     */
    private int scrollLine;
    private int scrollPage;
    private String[] wrappedLines;
    private boolean scrollable;
    private int linesPerPage;
    private int pageCount;
    private boolean canScrollUp;
    private boolean canScrollDown;
    /**
     * Set by drawScrollingText in auto-scroll mode for the one frame in which the text has left
     * the box; callers test it right after the call.
     */
    public boolean scrollFinished;
    /**
     * Top of the auto-scrolling text. It starts at the bottom edge of the box and moves up by the
     * step each frame.
     */
    private int scrollY;
    /**
     * How far drawMarquee has moved its text left, in pixels.
     */
    private int marqueeOffset;
    /**
     * Copies of the Game values, taken by saveGame just before they are written.
     */
    private int savedLevel;
    private int savedFlags;
    private int savedGold;
    private int savedScore;
    private int savedTool;
    private int savedCount;
    /**
     * Fields of the unit entry loadGame read last, reused for each unit of the save.
     */
    private int loadedLevel;
    private int loadedTileX;
    private int loadedTileY;
    private String loadedUnitName;
    private String loadedImageName;
    /**
     * Highest level index reached. It is written as the first byte of the save, raised by saveGame
     * when the current level is higher, and read back by readSaveHeader and loadGame.
     */
    private byte maxLevel = 0;
    /**
     * Level index found in the save header; the level select resumes the save when this level is
     * chosen.
     */
    private byte lastSavedLevel = 0;
    /**
     * Set when the next entry to state 15 should resume from the save rather than start a level
     * fresh.
     */
    public boolean loadingSaveSlot = false;
    /**
     * Whether readSaveHeader succeeded when the story menu was entered; it gates the continue
     * entry and the overwrite question.
     */
    private boolean hasSave = false;

    /**
     * Stores the Game reference, derives the layout fractions, builds the glyph set and text
     * renderer, and gives the game a new sound player.
     */
    public MenuScreen(Game game) {
        MenuScreen.game = game;
        this.width = Game.gameWidth;
        this.height = Game.gameHeight;
        centerScreenWidth = this.width >> 1;
        quarterScreenWidth = this.width >> 2;
        eighthScreenWidth = this.width >> 3;
        sixteenthScreenWidth = this.width >> 4;
        centerScreenHeight = this.height >> 1;
        quarterScreenHeight = this.height >> 2;
        eighthScreenHeight = this.height >> 3;
        sixteenthScreenHeight = this.height >> 4;
        screenCenterX = centerScreenWidth;
        gameViewWidthHalf = Game.viewWidth >> 1;
        // Glyph metrics and data files for the text renderer. textRenderer must exist before any
        // screen draws text or preloadText caches glyphs.
        glyphSet = new GlyphSet(12, 8, "h12x12.dat", "l8x12.dat", "h12x12.s", "l8x12.s");
        textRenderer = new TextRenderer(glyphSet);
        // Each construction puts a new SoundPlayer into game.soundPlayer, set up with the MENU and
        // GAME sound ids.
        MenuScreen.game.soundPlayer = new SoundPlayer();
        MenuScreen.game.soundPlayer.init(SoundIds.MENU, SoundIds.GAME);
        if (resourceLoader == null) {
            resourceLoader = new ResourceLoader(this);
        }
    }

    /**
     * Central state change for this class: it resets the cursor, runs the entry work of the target
     * state, then calls Game.changeState. The pause menu calls Game.changeState directly, which
     * keeps selectedIndex and the caches.
     */
    private void switchState(byte state) {
        this.selectedIndex = 0;
        switch (state) {
            // Level select and mode select start with a new Game.cache, empty scroll state and an
            // empty text cache, so their images and wrapped text load again.
            case 26:
            case 29:
                Game.cache = new Hashtable();
                this.resetScrollText();
                clearCache();
                break;
            case 27:
                // Entering the story menu reads the save header. When a save exists, this also
                // overwrites maxLevel, lastSavedLevel, Game.levelIndex and Game.flags.
                this.hasSave = this.readSaveHeader();
                System.out.println("\u9009\u62e9\u8bfb\u53d6");
                break;
            default:
                break;
        }
        Game.changeState(state);
    }

    // Picks the music track for the current state and level, or stops playback.
    public static void updateMusic() {
        int sound;
        // State 20 plays track 1. States 2 and 100 to 103 pick by level, two levels per track:
        // level 3 gives track 3, level 6 and above give 5. States 15 and 25 stop the music, and
        // every other state plays 0.
        if (Game.state == 20) {
            sound = 1;
        } else if (Game.state != 2 && Game.state != 100 && Game.state != 102 && Game.state != 103 && Game.state != 101) {
            if (Game.state != 15 && Game.state != 25) {
                sound = 0;
            } else {
                sound = -1;
                System.out.println("sound pasue");
            }
        } else if (Game.levelIndex == 0 || Game.levelIndex == 1) {
            sound = 2;
        } else if (Game.levelIndex == 2 || Game.levelIndex == 3) {
            sound = 3;
        } else if (Game.levelIndex == 4 || Game.levelIndex == 5) {
            sound = 4;
        } else {
            sound = 5;
        }
        // A chosen track loops only while Game.soundOn is set; with sound off, or in states 15 and
        // 25, the player is stopped instead.
        if (sound != -1 && Game.soundOn) {
            game.soundPlayer.play(sound, true);
            return;
        }
        game.soundPlayer.stop();
    }

    /**
     * Draws one frame of the state in Game.state and handles its keys. States 9, 17, 21 and 22
     * draw nothing here, and state 100 hands the frame to Game.canvas.
     */
    public final void render(Graphics Graphic) {
        switch (Game.state) {
            case 0: {
                switch (logoStep) {
                    case 0:
                        Graphic.drawImage(Game.loadImage("laohujilogo.png", Game.cache), centerScreenWidth,
                                centerScreenHeight - sixteenthScreenHeight, 3);
                        // The pre-increment ends the logo step on the eleventh frame, and the
                        // return skips the rest of that frame.
                        if (++this.logoTimer > 10) {
                            logoStep = 1;
                            this.logoTimer = 0;
                            return;
                        }
                        break;
                    case 1: {
                        Graphic.drawImage(Game.loadImage("laohujilogo.png", Game.cache), centerScreenWidth,
                                centerScreenHeight - sixteenthScreenHeight, 3);
                        Image image = Game.loadImage("laohujisound.png", Game.cache);
                        Graphic.drawImage(image, centerScreenWidth, this.height - (image.getHeight() >> 1), 3);
                        // -6 turns sound on and starts the logo sound, -7 turns it off; both move
                        // on to the logo animation.
                        if (Game.isPressed(-6)) {
                            logoStep = 2;
                            Game.soundOn = true;
                            game.soundEnabled = true;
                            game.playLogoSound();
                            return;
                        }
                        if (Game.isPressed(-7)) {
                            logoStep = 2;
                            Game.soundOn = false;
                            game.soundEnabled = false;
                            return;
                        }
                        break;
                    }
                    case 2: {
                        AnimSprite logoAnim;
                        (logoAnim = Game.loadAnim("laohuji", Game.cache)).draw(Graphic, 0, 0,
                                Game.loadImage(logoAnim.imageName, Game.cache));
                        // After the animation, the fire sprites are built before Game.cache is
                        // replaced, and a loading pass starts with fromLogo set so it ends on the
                        // title. Setting fromLogo after switchState works because case 25 only
                        // reads it on a later render call.
                        if (logoAnim.isFinished()) {
                            game.soundEnabled = false;
                            this.initMenuFire();
                            Game.cache = new Hashtable();
                            this.switchState((byte) 25);
                            this.fromLogo = true;
                            game.onLogoFinished();
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 1:
                this.drawMainMenu(Graphic);
                return;
            case 3:
            case 23:
                this.drawSoundSetting(Graphic);
                return;
            case 4:
            case 24:
                // The help text serves state 4 from the main menu and state 24 from the pause
                // menu; drawTextPage picks the return target from the state.
                this.drawTextPage(Graphic, helpText());
                return;
            case 5:
                this.drawTextPage(Graphic, aboutText());
                return;
            case 6:
                this.drawTitle(Graphic);
                return;
            case 8:
                this.drawSoundPrompt(Graphic);
                return;
            case 9:
                return;
            case 10:
                this.drawLoadMenu(Graphic);
                return;
            case 11:
                this.drawPauseMenu(Graphic);
                return;
            // A single fixed message with a back key, which returns to the main menu with a new
            // cache.
            case 14: {
                this.resetClip(Graphic);
                textRenderer.drawText(Graphic, "\u8fd4\u56de", this.width - 20, this.height - 10, 17, -1);
                String[] text = {"\u6682\u65e0\u4fe1\u606f"};
                textRenderer.drawText(Graphic, text[0], 95, 80, 20, -1);
                if (Game.isPressed(-7)) {
                    Game.cache = new Hashtable();
                    this.switchState((byte) 1);
                    this.resetScrollText();
                }
                return;
            }
            case 17:
                return;
            case 18:
                this.drawExitScreen(Graphic);
                return;
            case 20: {
                // The intro lines are fetched through Game.cache on every frame, and
                // loadIntroLines replaces introLines each time.
                this.loadIntroLines();
                this.resetClip(Graphic);
                Graphic.drawImage(Game.loadImage("bg_1.png", Game.cache), centerScreenWidth, centerScreenHeight, 3);
                textRenderer.drawText(Graphic, "\u8df3\u8fc7", this.width - 25, this.height - 10, 3, -1);
                // Scrolls one intro entry upward 1 pixel per frame in a 216 by 269 box centred
                // horizontally; on a 240-pixel width the box starts at x 12.
                this.drawScrollingText(Graphic, new String[]{this.introLines[this.introPage]}, 216, 269,
                        (this.width - 216) / 2, 15, 0, textRenderer, -1, (byte) 2, (byte) 1);
                // Page 0 moves on to page 1 once it has scrolled out. After page 1 the intro
                // resets and goes to the level select with its music.
                if (this.scrollFinished) {
                    this.resetScrollText();
                    if (this.introPage < 1) {
                        this.introPage++;
                    } else {
                        this.introPage = 0;
                        this.switchState((byte) 29);
                        updateMusic();
                    }
                }
                // The skip key acts like a finished scroll: on page 0 it shows page 1, and on page
                // 1 it goes to the level select.
                if (Game.isPressed(-7)) {
                    if (this.introPage >= 1) {
                        this.introPage = 0;
                        this.resetScrollText();
                        this.switchState((byte) 29);
                        updateMusic();
                        break;
                    }
                    this.introPage++;
                    this.resetScrollText();
                }
                return;
            }
            case 21:
                return;
            case 22:
                return;
            case 25: {
                // Loading runs one step per frame. Steps 1 (stop the music), 10 (drop in-game
                // caches), 30 (resourceLoader.load) and 100 (leave) do the work, and preloadText
                // prepares text at steps 2 to 80.
                this.loadingProgress++;
                // Black background, then red (0xFF0000) for the progress line drawn below.
                Graphic.setColor(0);
                Graphic.fillRect(0, 0, this.width, this.height);
                Graphic.setColor(16711680);
                this.preloadText(this.loadingProgress);
                // The first step stops the music, drops Game.imageCache and clears the scroll
                // state before anything is loaded.
                if (this.loadingProgress == 1) {
                    if (game.soundPlayer != null) {
                        game.soundPlayer.stop();
                    }
                    Game.imageCache = new Hashtable();
                    this.resetScrollText();
                }
                Game.drawLoading(Graphic, this.loadingProgress);
                Graphic.drawLine(0, this.height - 20, this.loadingProgress * this.width / 100, this.height - 20);
                // Step 10 drops the in-game caches and map data, so those assets are released
                // before resourceLoader.load runs at step 30.
                if (this.loadingProgress == 10) {
                    System.out.println("<<  \u91ca\u653eInGame\u8d44\u6e90   >>");
                    Game.spriteCache = new Hashtable();
                    Game.animCache = new Hashtable();
                    Game.cache = new Hashtable();
                    Game.mapData = null;
                    clearCache();
                } else if (this.loadingProgress == 30) {
                    resourceLoader.load();
                } else if (this.loadingProgress > 100) {
                    this.loadingProgress = 100;
                }
                // End of the pass. The counter goes back to 0 for the next pass, fromLogo is read
                // before it is cleared, music for the new state is chosen, and the remaining
                // caches and pages are dropped.
                if (this.loadingProgress == 100) {
                    Game.frameTick = 0;
                    this.loadingProgress = 0;
                    if (this.fromLogo) {
                        this.switchState((byte) 6);
                    } else {
                        this.switchState((byte) 1);
                    }
                    updateMusic();
                    Game.releaseAssets();
                    Game.imageCache = new Hashtable();
                    Game.pages = new Hashtable();
                    this.fromLogo = false;
                    System.gc();
                }
                Game.frameTick++;
                return;
            }
            case 26:
                this.drawModeSelect(Graphic);
                return;
            case 27:
                this.drawStoryMenu(Graphic);
                return;
            case 28: {
                // Endless intro: the first entry of endlesinif.d scrolls up. Skipping or finishing
                // sets the last entry of Game.levelNames as the level (index 7 when there are
                // eight names) and enters state 15.
                String[] text = endlessText();
                this.drawScrollingText(Graphic, new String[]{text[0]}, 216, 269, (this.width - 216) / 2, 15, 0,
                        textRenderer, -1, (byte) 2, (byte) 1);
                textRenderer.drawText(Graphic, "\u8df3\u8fc7", this.width - 20, this.height - 10, 3, -1);
                if (Game.isPressed(-7)) {
                    Game.levelIndex = (byte) (Game.levelNames.length - 1);
                    this.switchState((byte) 15);
                }
                if (this.scrollFinished) {
                    Game.levelIndex = (byte) (Game.levelNames.length - 1);
                    this.switchState((byte) 15);
                }
                return;
            }
            case 29:
                this.drawLevelSelect(Graphic);
                return;
            case 40: {
                // Endless end screen. It offers to submit Game.totalScore, shows a wait message
                // while game.uploading is set, and shows a success message once game.scoreUploaded
                // is set.
                if (Game.isMode(Game.modeEndless)) {
                    this.resetClip(Graphic);
                    int totalScore = Game.totalScore;

                    game.soundPlayer.stop();
                    this.resetClip(Graphic);
                    Graphic.setColor(0);
                    Graphic.fillRect(0, 0, this.width, this.height);
                    Graphic.setColor(-1);
                    // The question is shown only while no upload is running and none has finished;
                    // the trailing break skips the success part.
                    if (!game.scoreUploaded) {
                        if (!game.uploading) {
                            this.resetClip(Graphic);
                            Graphic.setColor(0);
                            Graphic.fillRect(0, 0, this.width, this.height);
                            Graphic.setColor(-1);
                            Graphic.drawString("\u5f53\u524d\u79ef\u5206\uff1a" + totalScore,
                                    centerScreenWidth >> 2, centerScreenHeight - 40, 0);
                            Graphic.drawString("\u662f\u5426\u63d0\u4ea4\u6210\u7ee9\uff1f",
                                    centerScreenWidth >> 2, centerScreenHeight - 20, 0);
                            Graphic.drawString("\u9009\u62e9 \u662f \u63d0\u4ea4\u6210\u7ee9",
                                    centerScreenWidth >> 2, centerScreenHeight, 0);
                            Graphic.drawString("\u9009\u62e9 \u5426 \u56de\u4e3b\u83dc\u5355",
                                    centerScreenWidth >> 2, centerScreenHeight + 20, 0);
                            Graphic.drawString("\u9009\u62e9\u754c\u9762",
                                    centerScreenWidth >> 2, centerScreenHeight + 40, 0);
                            // drawString anchor 0 places the yes option at the top left and anchor
                            // 24 (TOP|RIGHT) places the no option at the right edge; -6 pairs with
                            // the left one and -7 with the right.
                            Graphic.drawString("\u662f", 5, this.height - 22, 0);
                            Graphic.drawString("\u5426", this.width - 5, this.height - 22, 24);
                            // -7 declines and goes through a loading pass back to the main menu.
                            if (Game.isPressed(-7)) {
                                game.uploading = false;
                                this.switchState((byte) 25);
                            } else if (Game.isPressed(-6)) {
                                if (Game.canUpload()) {
                                    game.uploading = true;
                                }
                                game.submitScore(totalScore);
                            }
                        }
                        if (game.uploading) {
                            this.resetClip(Graphic);
                            Graphic.setColor(0);
                            Graphic.fillRect(0, 0, this.width, this.height);
                            Graphic.setColor(-1);
                            Graphic.drawString("\u79ef\u5206\u4e0a\u4f20\u4e2d",
                                    centerScreenWidth, centerScreenHeight - 20, 17);
                            Graphic.drawString("\u8bf7\u7a0d\u5019...", centerScreenWidth,
                                    centerScreenHeight, 17);
                        }
                        break;
                    }
                    Graphic.drawString("\u79ef\u5206\u4e0a\u4f20\u6210\u529f",
                            centerScreenWidth, centerScreenHeight, 17);

                    textRenderer.drawText(Graphic, "\u8fd4\u56de", this.width - 20,
                            this.height - 10, 3, -1);
                    // After a successful upload both flags are cleared before leaving, so the next
                    // endless run asks again.
                    if (Game.isPressed(-7)) {
                        game.scoreUploaded = false;
                        game.uploading = false;
                        this.switchState((byte) 25);
                    }
                } else {
                    // Story ending: cg_last.png on the upper part of the screen, with the first
                    // storyover.d entry scrolling in a 200 by 80 box from y 160. Once the text has
                    // scrolled out, a loading pass leads back to the main menu.
                    this.resetClip(Graphic);
                    Graphic.drawImage(Game.loadImage("cg_last.png", Game.cache),
                            centerScreenWidth, quarterScreenHeight, 3);
                    String[] text = Game.loadStrings("storyover.d", Game.cache);

                    this.drawScrollingText(Graphic, new String[]{text[0]}, 200,
                            80, (this.width - 200) / 2, 160, 0, textRenderer,
                            -1, (byte) 2, (byte) 1);

                    if (this.scrollFinished) {
                        this.resetScrollText();
                        this.switchState((byte) 25);
                    }
                }
                return;
            }
            case 100:
                // States 100 to 104 stop the music each frame. State 100 draws through
                // Game.canvas, and 101 draws nothing here.
                game.soundPlayer.stop();
                Game.canvas.paint(Graphic);
                return;
            case 101:
                game.soundPlayer.stop();
                return;
            case 102:
                game.soundPlayer.stop();
                Graphic.setClip(0, 0, this.width, this.height);
                Graphic.setColor(0);
                Graphic.fillRect(0, 0, this.width, this.height);
                Graphic.setColor(16711680);
                // Same as flags[0] == 0 && (flags[1] == 0 || flags[2] == 0): with flags {0, 1, 0}
                // the first message shows, and with {1, 0, 0} the second.
                if (Game.getStatusFlags()[1] == 0 && Game.getStatusFlags()[0] == 0
                        || Game.getStatusFlags()[2] == 0 && Game.getStatusFlags()[0] == 0) {
                    Graphic.drawString("\u6fc0\u6d3b\u5173\u5361\u540e\u5f00\u542f",
                            this.width >> 1, this.height >> 1, 17);
                } else {
                    Graphic.drawString("\u529f\u80fd\u5df2\u5f00\u542f", this.width >> 1,
                            this.height >> 1, 17);
                }
                // Anchor 40 is BOTTOM|RIGHT, which puts the back label 5 pixels in from the lower
                // right corner; -7 then returns to state 101.
                Graphic.drawString("\u8fd4\u56de", this.width - 5, this.height - 5, 40);
                if (Game.isPressed(-7)) {
                    updateMusic();
                    this.switchState((byte) 101);
                    return;
                }
                break;
            case 103:
                game.soundPlayer.stop();
                Graphic.setClip(0, 0, this.width, this.height);
                Graphic.setColor(0);
                Graphic.fillRect(0, 0, this.width, this.height);
                Graphic.setColor(16711680);
                Graphic.drawString("\u6b64\u6a21\u5f0f\u4e0d\u80fd\u8d2d\u4e70",
                        this.width >> 1, this.height >> 1, 17);
                Graphic.drawString("\u8fd4\u56de", this.width - 5, this.height - 5, 40);
                if (Game.isPressed(-7)) {
                    updateMusic();
                    this.switchState((byte) 101);
                    return;
                }
                break;
            // Notice screen whose back key returns to the mode select, state 26.
            case 104:
                game.soundPlayer.stop();
                Graphic.setClip(0, 0, this.width, this.height);
                Graphic.setColor(0);
                Graphic.fillRect(0, 0, this.width, this.height);
                Graphic.setColor(16711680);
                Graphic.drawString("\u8bf7\u5728\u94f8\u5251\u5f81\u7a0b\u6a21",
                        this.width >> 1, (this.height >> 1) - 15, 17);
                Graphic.drawString("\u5f0f\u4e2d\u5f00\u542f\u6e38\u620f",
                        this.width >> 1, (this.height >> 1) + 15, 17);
                Graphic.drawString("\u8fd4\u56de", this.width - 5, this.height - 5, 40);
                if (Game.isPressed(-7)) {
                    updateMusic();
                    this.switchState((byte) 26);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Two-item menu drawn from image strips: select0.png for normal rows and select1.png for the
     * highlighted one. The cursor moves only when a save exists.
     */
    private void drawLoadMenu(Graphics Graphic) {
        Graphic.setClip(0, 0, this.width, this.height);
        this.resetClip(Graphic);
        byte[] menuItems = {0, 1};
        byte menuCount = (byte) menuItems.length;
        Image menuNormal = Game.loadImage("select0.png", Game.cache);
        Image menuSelected = Game.loadImage("select1.png", Game.cache);
        // Row size is the first SpriteTable rectangle plus a 5-pixel gap, and startY centres the
        // stack: with 30-pixel rows, itemHeight is 35 and the two rows span 70 pixels around the
        // centre line.
        short itemWidth = (short) SpriteTable.rects[0][2];
        short itemHeight = (short) (SpriteTable.rects[0][3] + 5);
        short startX = (short) (centerScreenWidth - (itemWidth >> 1));
        short startY = (short) (centerScreenHeight - (itemHeight * menuCount >> 1));
        for (byte i = 0; i < menuCount; i++) {
            // Each row is clipped to one strip row, and the strip is shifted up by i rows so that
            // row i of the image shows. With 30-pixel rows, row 1 is clipped at startY + 35 and
            // the strip is drawn at startY + 5.
            Graphic.setClip(startX, startY + (itemHeight * i), itemWidth,
                    itemHeight - 5);
            if (i == this.selectedMenuItem) {
                Graphic.drawImage(menuSelected, startX, startY + (itemHeight * i)
                        - ((itemHeight - 5) * i), 0);
            } else {
                Graphic.drawImage(menuNormal, startX, startY + (itemHeight * i)
                        - ((itemHeight - 5) * i), 0);
            }

            Graphic.setClip(0, 0, this.width, this.height);
        }
        // Up (-1 or KEY_NUM2) and down (-2 or KEY_NUM8) wrap over the two items. With no save both
        // are ignored, and the cursor stays on item 0.
        if (!Game.isPressed(Canvas.KEY_NUM2) && !Game.isPressed(-1)) {
            if ((Game.isPressed(Canvas.KEY_NUM8) || Game.isPressed(-2)) && this.hasSave) {
                this.selectedMenuItem++;
                this.selectedMenuItem = (byte) ((this.selectedMenuItem + menuCount) % menuCount);
            }
        } else if (this.hasSave) {
            this.selectedMenuItem--;
            this.selectedMenuItem = (byte) ((this.selectedMenuItem + menuCount) % menuCount);
        }

        // Item 0 starts the intro. Item 1 reads the save header again and resumes through state
        // 15, or stays here if the header cannot be read.
        if (Game.isPressed(-5) || Game.isPressed(Canvas.KEY_NUM5)
                || Game.isPressed(-6)) {
            switch (menuItems[this.selectedMenuItem]) {
                case 0:
                    this.switchState((byte) 20);
                    updateMusic();
                    return;
                case 1:
                    if (this.readSaveHeader()) {
                        this.loadingSaveSlot = true;
                        this.switchState((byte) 15);
                        return;
                    }
                    System.out.println("\u6e38\u620f\u8bfb\u53d6\u51fa\u9519\uff01");
                    break;
                default:
                    break;
            }
        }
    }

    private void loadIntroLines() {
        this.introLines = Game.loadStrings("jqstart.d", Game.cache);
    }

    /**
     * Level select: seven cells in two rows of four, the name and description of the picked level,
     * and keys to move, start or go back. A level is open when its index is at most maxLevel.
     */
    private void drawLevelSelect(Graphics Graphic) {
        this.resetClip(Graphic);
        Image image;
        // The title bar, background and softkey labels are drawn only when tagbj.png loads.
        if ((image = Game.loadImage("tagbj.png", Game.cache)) != null) {

            Graphic.drawImage(
                    Game.loadImage("choosepointsbj.png", Game.cache),
                    centerScreenWidth, centerScreenHeight, 3);

            Graphic.drawImage(image, centerScreenWidth, 10
                    + (image.getHeight() >> 1), 3);

            textRenderer.drawText(Graphic, "\u786e\u5b9a", 20, this.height - 10,
                    3, -1);
            textRenderer.drawText(Graphic, "\u8fd4\u56de", this.width - 20,
                    this.height - 10, 3, -1);
        }

        Image lockedFrame = Game.loadImage("ck0.png", Game.cache);
        Image unlockedFrame = Game.loadImage("ck1.png", Game.cache);

        Game.loadImage("item_0.png", Game.cache);

        AnimSprite levelAnim = Game.loadAnim("levelicon", Game.cache);
        AnimSprite selectAnim = Game.loadAnim("xuanzekuang", Game.cache);
        Image bottomBackground = Game.loadImage("bottombj.png", Game.cache);

        Graphic.drawImage(bottomBackground, centerScreenWidth, this.height
                - (bottomBackground.getHeight() >> 1), 3);

        // Cell geometry comes from the frame image. Cells start at x 15 and y 70 and step by frame
        // width + 10 and frame height + 30. With 50 by 50 frames, cell 6 (row 1, column 2) has its
        // frame at (135, 150) and its icon centred at (160, 175).
        short frameWidth = (short) lockedFrame.getWidth();
        short frameHeight = (short) lockedFrame.getHeight();
        short stepX = (short) (frameWidth + 10);
        short stepY = (short) (frameHeight + 30);
        short iconX = (short) (15 + (frameWidth >> 1));
        short iconY = (short) (70 + (frameHeight >> 1));
        // With maxLevel 2, cells 0 to 2 are open and 3 to 6 locked. The array is rebuilt each
        // frame, so a changed maxLevel shows at once.
        for (byte index = 0; index < this.levelUnlocked.length; index++) {
            if (index <= this.maxLevel) {
                this.levelUnlocked[index] = true;
            } else {
                this.levelUnlocked[index] = false;
            }
        }
        for (byte row = 0; row < 2; row++) {
            for (byte col = 0; col < 4; col++) {
                // The eighth grid position stays empty, since there are only seven levels.
                if (row * 4 + col < 7) {
                    if (this.levelUnlocked[row * 4 + col]) {
                        Graphic.drawImage(unlockedFrame, 15 + (frameWidth + 10) * col, 70 + (frameHeight + 30) * row, 0);
                        Graphic.drawImage(Game.loadImage("item_" + (row * 4 + col) + ".png", Game.cache),
                                iconX + stepX * col, iconY + stepY * row, 3);
                    } else {
                        Graphic.drawImage(lockedFrame, 15 + (frameWidth + 10) * col, 70 + (frameHeight + 30) * row, 0);
                        Graphic.drawImage(Game.loadImage("itemlock.png", Game.cache),
                                iconX + stepX * col, iconY + stepY * row, 3);
                    }

                    // levelAnim is drawn with index row*4+col just below the cell's frame.
                    levelAnim.draw(Graphic, row * 4 + col,
                            15 + (frameWidth + 10) * col - 1, frameHeight + 70 + (frameHeight + 30) * row,
                            Game.loadImage(levelAnim.imageName, Game.cache), true);

                    // The highlight follows selectedIndex, not the loop position: indices 4 to 6
                    // map to the second row, columns 0 to 2.
                    selectAnim.draw(Graphic,
                            16 + (frameWidth + 10) * (this.selectedIndex > 3 ? this.selectedIndex - 4 : this.selectedIndex),
                            69 + (frameHeight + 30) * (this.selectedIndex > 3 ? 1 : 0),
                            Game.loadImage(selectAnim.imageName, Game.cache));
                }
            }
        }

        // levelinif.d holds two entries per level: the name at 2*i and the description at 2*i+1.
        String[] levelTexts = levelText();

        try {
            // A locked level shows ? and a fixed message in another colour, using mode 0 with step
            // 0 so it stays still. An open level scrolls its description up 2 pixels per frame.
            textRenderer.drawText(Graphic,
                    this.levelUnlocked[this.selectedIndex] ? levelTexts[this.selectedIndex << 1] : "?",
                    centerScreenWidth, 25, 3,
                    this.levelUnlocked[this.selectedIndex] ? -1 : -65536);

            this.drawScrollingText(Graphic,
                    this.levelUnlocked[this.selectedIndex] ? new String[]{levelTexts[1 + (this.selectedIndex << 1)]}
                            : new String[]{"\u672c\u5173\u672a\u5f00\u542f\uff01"},
                    216, 65, (this.width - 216) / 2, 235, 0, textRenderer,
                    this.levelUnlocked[this.selectedIndex] ? -1 : -65536,
                    this.levelUnlocked[this.selectedIndex] ? (byte) 2 : (byte) 0,
                    this.levelUnlocked[this.selectedIndex] ? (byte) 2 : (byte) 0);
        } catch (Exception e) {
            // Any exception while drawing the texts, such as a levelinif.d with too few entries,
            // is replaced by one error line at the top.
            textRenderer.drawText(Graphic, "\u7ed8\u5236\u5173\u5361\u4fe1\u606f\u62a5\u9519\uff01",
                    centerScreenWidth, 15, 3, -16765652);
        }

        // Left and right wrap over all seven cells, locked ones included; from 0, left gives (0 -
        // 1 + 7) % 7 = 6. Changing cells resets the scroll and the text cache, so the new
        // description is wrapped again.
        if (Game.isPressed(-3) || Game.isPressed(Canvas.KEY_NUM4)) {
            this.selectedIndex--;
            this.selectedIndex = (this.selectedIndex + this.levelUnlocked.length) % this.levelUnlocked.length;
            this.resetScrollText();
            clearCache();
        } else if (Game.isPressed(-4) || Game.isPressed(Canvas.KEY_NUM6)) {
            this.selectedIndex++;
            this.selectedIndex = (this.selectedIndex + this.levelUnlocked.length) % this.levelUnlocked.length;
            this.resetScrollText();
            clearCache();
        } else if (Game.isPressed(-5) || Game.isPressed(Canvas.KEY_NUM5)
                || Game.isPressed(-6)) {
            if (this.levelUnlocked[this.selectedIndex]) {
                // In save mode, choosing the level recorded in the save header resumes the save,
                // since Game.levelIndex already holds that level from readSaveHeader. Any other
                // open level starts fresh.
                if (Game.isMode(Game.saveSlotKey)) {
                    if (this.lastSavedLevel == this.selectedIndex) {
                        System.out.println("\u4ece\u4e0a\u4e00\u6b21\u4fdd\u5b58\u8bb0\u5f55loadgame");
                        this.loadingSaveSlot = true;
                        this.resetScrollText();
                        clearCache();
                        this.switchState((byte) 15);
                    } else {
                        Game.levelIndex = (byte) this.selectedIndex;
                        this.loadingSaveSlot = false;
                        this.resetScrollText();
                        clearCache();
                        this.switchState((byte) 15);
                        System.out.println("\u5f53\u524d\u5173\u5361\u91cd\u65b0\u5f00\u59cb");
                    }
                } else {
                    Game.levelIndex = (byte) this.selectedIndex;
                    this.resetScrollText();
                    clearCache();
                    this.switchState((byte) 15);
                }
                System.out.println("\u786e\u5b9aload \u2192" + this.selectedIndex);
            } else {
                // A locked level cannot be started; the frame ends here.
                System.out.println("\u5f53\u524d\u5267\u60c5\u6ca1\u6709\u88ab\u5f00\u542f");
                return;
            }
        } else if (Game.isPressed(-7)) {
            // Back goes to the mode select with a new Game.cache and an empty text cache.
            this.switchState((byte) 26);
            Game.cache = new Hashtable();
            clearCache();
        }
    }

    /**
     * Puts the pause menu back on its first row with no confirmation shown; called on each way out
     * of the menu.
     */
    private void resetPauseMenu() {
        this.pauseSelection = 0;
        this.confirmExit = false;
    }

    /**
     * Pause menu: a stack of buttons with labels cut from a label strip, and an exit confirmation
     * that replaces the stack. Its images live in Game.pages rather than Game.cache, so the cache
     * resets in switchState leave them loaded, while the loading pass drops them.
     */
    private void drawPauseMenu(Graphics Graphic) {
        Graphic.setClip(0, 0, this.width, this.height);
        this.resetClip(Graphic);
        Graphic.drawImage(
                Game.loadImage("choosepointsbj.png", Game.pages),
                centerScreenWidth, centerScreenHeight, 3);
        // Endless mode leaves out label 1, so row index and label index differ there: the second
        // row of the endless menu shows label 2.
        byte[] storyItems = {0, 1, 2, 3, 4, 5};
        byte[] endlessItems = {0, 2, 3, 4, 5};
        byte itemCount = Game.isMode(Game.modeEndless) ? (byte) endlessItems.length
                : (byte) storyItems.length;
        byte[] items = Game.isMode(Game.modeEndless) ? endlessItems : storyItems;
        short rowHeight = (short) (Game.loadImage("pt0.png", Game.pages).getHeight() + 5);
        short buttonWidth = (short) Game.loadImage("pt0.png", Game.pages).getWidth();
        // top centres the stack of rows, labelX centres the label strip, and labelY centres the
        // first label's height within the button area of rowHeight - 5.
        short top = (short) (centerScreenHeight - (rowHeight * itemCount >> 1));
        short labelX = (short) (centerScreenWidth - (Game.loadImage("pms0.png", Game.pages).getWidth() >> 1));
        short labelY = (short) (top + (rowHeight - 5 >> 1) - (PauseFrames.rects[0][3] >> 1));
        if (!this.confirmExit) {
            for (byte index = 0; index < itemCount; index++) {
                if (index == this.pauseSelection) {
                    // Each row is drawn under two clips: first the button image, then one label of
                    // the strip, shifted up by label height times label index so that label k
                    // falls inside the clip. The highlighted row uses pt1.png and pms1.png.
                    Graphic.setClip(centerScreenWidth - (buttonWidth >> 1), top + rowHeight * index,
                            buttonWidth, rowHeight - 5);
                    Graphic.drawImage(
                            Game.loadImage("pt1.png", Game.pages),
                            centerScreenWidth - (buttonWidth >> 1), top + rowHeight * index, 0);
                    Graphic.setClip(labelX, labelY + rowHeight * index,
                            PauseFrames.rects[items[index]][2],
                            PauseFrames.rects[items[index]][3]);
                    Graphic.drawImage(
                            Game.loadImage("pms1.png", Game.pages),
                            labelX, labelY + rowHeight * index
                                    - PauseFrames.rects[items[index]][3] * items[index],
                            0);
                } else {
                    Graphic.setClip(centerScreenWidth - (buttonWidth >> 1), top + rowHeight * index,
                            buttonWidth, rowHeight - 5);
                    Graphic.drawImage(
                            Game.loadImage("pt0.png", Game.pages),
                            centerScreenWidth - (buttonWidth >> 1), top + rowHeight * index, 0);
                    Graphic.setClip(labelX, labelY + rowHeight * index,
                            PauseFrames.rects[items[index]][2],
                            PauseFrames.rects[items[index]][3]);
                    Graphic.drawImage(
                            Game.loadImage("pms0.png", Game.pages),
                            labelX, labelY + rowHeight * index
                                    - PauseFrames.rects[items[index]][3] * items[index],
                            0);
                }

                Graphic.setClip(0, 0, this.width, this.height);
            }

            // The softkey hints are drawn only with the button stack, not during the confirmation.
            this.drawBottomButtons(Graphic);
        } else {
            // The question sits in the middle, with yes at the lower left for -6 and no at the
            // lower right for -7.
            String[] confirmText = {"\u662f\u5426\u786e\u5b9a\u8fd4\u56de?",
                    "\u662f", "\u5426"};
            textRenderer.drawText(Graphic, confirmText[0], centerScreenWidth, centerScreenHeight
                    - sixteenthScreenHeight, 3, -13321228);
            textRenderer.drawText(Graphic, confirmText[1], eighthScreenWidth >> 1,
                    this.height - 12, 3, -13321228);
            textRenderer.drawText(Graphic, confirmText[2],
                    this.width - (eighthScreenWidth >> 1), this.height - 12, 3, -13321228);
        }

        Graphic.setColor(16711935);

        // Up and down wrap over the rows of the current mode, five or six.
        if (!this.confirmExit) {
            if (Game.isPressed(-1) || Game.isPressed(Canvas.KEY_NUM2)) {
                if (this.confirmExit) {
                    return;
                }
                this.pauseSelection--;
                this.pauseSelection = (byte) ((this.pauseSelection + items.length) % items.length);
                return;
            }
            if (Game.isPressed(-2) || Game.isPressed(Canvas.KEY_NUM8)) {
                if (this.confirmExit) {
                    return;
                }
                this.pauseSelection++;
                this.pauseSelection = (byte) ((this.pauseSelection + items.length) % items.length);
                return;
            }
            // -7 resumes straight away, like the resume row.
            if (Game.isPressed(-7)) {
                Game.changeState(returnState);
                this.resetPauseMenu();
                updateMusic();
                return;
            }
            if (Game.isPressed(-5) || Game.isPressed(Canvas.KEY_NUM5)
                    || Game.isPressed(-6)) {
                if (this.confirmExit) {
                    return;
                }
                // Actions by label index: 0 resumes, 1 reloads from the save, 2 restarts through
                // game.restartGame, 3 opens sound settings (state 23), 4 opens help (state 24),
                // and 5 asks to leave. States 23 and 24 come back to this menu.
                switch (items[this.pauseSelection]) {
                    case 0:
                        Game.changeState(returnState);
                        this.resetPauseMenu();
                        updateMusic();
                        return;
                    case 1:
                        System.out.println("ssssssssssssssssssssssssssssssss");
                        // Reload resumes the save only when Game.flags is at least 1 and the
                        // header reads; otherwise it enters state 15 without setting
                        // loadingSaveSlot. A successful readSaveHeader has already replaced
                        // Game.levelIndex and Game.flags.
                        if (Game.flags >= 1 && this.readSaveHeader()) {
                            System.out.println("aaaaaaaaaaaaaaaaaaaaaaa");
                            this.loadingSaveSlot = true;
                            this.switchState((byte) 15);
                            return;
                        }
                        System.out.println("bbbbbbbbbbbbbbbbbbbbbb");
                        this.switchState((byte) 15);
                        return;
                    case 2:
                        game.restartGame();
                        this.resetPauseMenu();
                        return;
                    case 3:
                        Game.changeState((byte) 23);
                        this.resetPauseMenu();
                        return;
                    case 4:
                        Game.changeState((byte) 24);
                        this.resetPauseMenu();
                        return;
                    case 5:
                        this.confirmExit = true;
                        break;
                    default:
                        break;
                }
                return;
            }
        } else if (this.confirmExit) {
            if (Game.isPressed(-7)) {
                if (this.confirmExit) {
                    this.confirmExit = false;
                    return;
                }
            } else if (Game.isPressed(-6) && this.confirmExit) {
                // A confirmed exit starts a loading pass, which ends on the main menu because
                // fromLogo is not set.
                Game.changeState((byte) 25);
                this.resetPauseMenu();
            }
        }
    }

    /**
     * Builds eight fire animations from ui_fire.sprite through Game.cache. A fresh array is made
     * on each call, so all eight are rebuilt even though each slot is filled only while null.
     */
    private void initMenuFire() {
        this.menuAnimations = new AnimSprite[8];
        for (int index = 0; index < this.menuAnimations.length; index++) {
            if (this.menuAnimations[index] == null) {
                this.menuAnimations[index] = new AnimSprite(Game.loadSpriteData("ui_fire.sprite", Game.cache), "ui_fire.png");
            }
        }
    }

    /**
     * Main menu: a menu strip (menustr.png) split into 8 equal slices. mainMenuIndex picks the slice
     * and menuItems maps the position to an action.
     */
    private void drawMainMenu(Graphics Graphic) {
        // menubg.png is centred on the screen, and the eight fire animations follow along the
        // bottom edge, 80 pixels apart from x 40.
        Graphic.setClip(0, 0, this.width, this.height);
        Graphic.drawImage(Game.loadImage("menubg.png", Game.cache),
                centerScreenWidth, centerScreenHeight, 3);

        Image menuStrip = Game.loadImage("menustr.png", Game.cache);

        for (byte index = 0; index < this.menuAnimations.length; index++) {
            this.menuAnimations[index].draw(Graphic, 40 + index * 80, this.height,
                    Game.loadImage(this.menuAnimations[index].imageName, Game.cache));
        }
        // Action per slice: 0 opens mode select, 1 the web page, 2 more games, 3 quits, 4 opens
        // sound settings, 5 help, 6 about and 7 the exit screen.
        byte[] menuItems = {0, 5, 6, 7, 1, 2, 3, 4};
        int menuCount = menuItems.length;
        short menuY = (short) (this.height - eighthScreenHeight);

        AnimSprite titleAnim;
        (titleAnim = Game.loadAnim("gamename", Game.cache)).draw(Graphic, 5, centerScreenWidth, centerScreenHeight,
                Game.loadImage(titleAnim.imageName, Game.cache), true);

        AnimSprite frameAnim = Game.loadAnim("menu_kuang", Game.cache);

        int stripHeight = menuStrip.getHeight();

        // Until menu_kuang has finished, its animation plays and no menu text is shown. Afterwards
        // it holds index 4 and the chosen slice appears inside it.
        if (frameAnim.isFinished()) {
            frameAnim.draw(Graphic, 4, centerScreenWidth, menuY + (stripHeight / menuItems.length >> 1),
                    Game.loadImage(frameAnim.imageName, Game.cache), true);

            // The clip is one slice high, at x 80 and menuY.
            Graphic.setClip(80, menuY, menuStrip.getWidth(), stripHeight / menuItems.length);
            // Each slice is stripHeight / 8 high. Shifting by mainMenuIndex slices shows the chosen
            // text in the clipped row.
            Graphic.drawImage(menuStrip, 80, menuY - stripHeight / menuItems.length * mainMenuIndex, 0);
        } else {
            frameAnim.draw(Graphic, centerScreenWidth, menuY + (stripHeight / menuItems.length >> 1),
                    Game.loadImage(frameAnim.imageName, Game.cache));
        }

        Graphic.setClip(0, 0, this.width, this.height);

        // Down and right both advance, and up and left both go back, wrapping over eight; from 0,
        // back gives (0 - 1 + 8) % 8 = 7. Every key is ignored while the frame animation plays.
        if (Game.isPressed(-2) || Game.isPressed(Canvas.KEY_NUM8) || Game.isPressed(-4) || Game.isPressed(Canvas.KEY_NUM6)) {
            if (!frameAnim.isFinished()) {
                return;
            }
            mainMenuIndex = (mainMenuIndex + 1) % menuCount;
        }
        if (Game.isPressed(-1) || Game.isPressed(Canvas.KEY_NUM2) || Game.isPressed(-3) || Game.isPressed(Canvas.KEY_NUM4)) {
            if (!frameAnim.isFinished()) {
                return;
            }
            mainMenuIndex = (mainMenuIndex - 1 + menuCount) % menuCount;
        }

        if (Game.isPressed(-5) || Game.isPressed(Canvas.KEY_NUM5)
                || Game.isPressed(-6)) {
            if (!frameAnim.isFinished()) {
                return;
            }
            switch (menuItems[mainMenuIndex]) {
                case 0:
                    // Three switchState calls in a row, each resetting selectedIndex and running
                    // its own entry work. The last one, for the mode select, renews Game.cache and
                    // clears the scroll and text caches, and Game.spriteCache is replaced
                    // afterwards.
                    this.switchState((byte) 15);
                    this.switchState((byte) 10);
                    this.switchState((byte) 26);
                    Game.spriteCache = new Hashtable();
                    return;
                case 1:
                    this.switchState((byte) 3);
                    Game.cache = new Hashtable();
                    return;
                case 2:
                    // Text pages start from a clear scroll state, so the new text is wrapped on
                    // its first draw.
                    this.switchState((byte) 4);
                    Game.cache = new Hashtable();
                    this.resetScrollText();
                    return;
                case 3:
                    this.switchState((byte) 5);
                    Game.cache = new Hashtable();
                    this.resetScrollText();
                    return;
                case 4:
                    this.switchState((byte) 18);
                    Game.cache = new Hashtable();
                    return;
                case 5:
                    // Leaves the game after asking for the web page.
                    visitWebsite();
                    return;
                case 6:
                    game.openMoreGames();
                    return;
                case 7:
                    game.exitGame();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Title screen: background, the game-name animation, the fire row and a blinking hint; any key
     * opens the main menu.
     */
    private void drawTitle(Graphics Graphic) {
        Graphic.setClip(0, 0, this.width, this.height);
        Graphic.drawImage(Game.loadImage("menubg.png", Game.cache),
                centerScreenWidth, centerScreenHeight, 3);
        AnimSprite titleAnim;
        // Once the name animation has finished it is drawn with index 5, the same index the main
        // menu uses.
        if ((titleAnim = Game.loadAnim("gamename", Game.cache)).isFinished()) {
            titleAnim.draw(Graphic, 5, centerScreenWidth, centerScreenHeight,
                    Game.loadImage(titleAnim.imageName, Game.cache), true);
        } else {
            titleAnim.draw(Graphic, centerScreenWidth, centerScreenHeight,
                    Game.loadImage(titleAnim.imageName, Game.cache));
        }
        for (byte index = 0; index < this.menuAnimations.length; index++) {
            this.menuAnimations[index].draw(Graphic, 40 + index * 80, this.height,
                    Game.loadImage(this.menuAnimations[index].imageName, Game.cache));
        }
        String[] hint = {"\u6309\u4efb\u610f\u952e\u7ee7\u7eed"};

        // The hint blinks: skipped on every third frame.
        if (++this.blinkCounter % 3 != 0) {
            // 126 is divisible by 3, so the hint is skipped there. At 127 it is drawn and the
            // counter goes back to 0, which keeps the byte from overflowing.
            if (this.blinkCounter > 126) {
                this.blinkCounter = 0;
            }
            textRenderer.drawText(Graphic, hint[0], centerScreenWidth, 260, 3, -1);
        }

        // Any key leaves, even while the name animation is still playing.
        if (Game.anyPressed()) {
            this.switchState((byte) 1);
            this.resetScrollText();
        }
    }

    /**
     * Mode select between story and endless. The highlighted entry is shifted right by slideOffset
     * and uses the highlighted pair of label rows.
     */
    private void drawModeSelect(Graphics graphics) {
        this.resetClip(graphics);
        graphics.drawImage(Game.loadImage("modechoosebg.png", Game.cache), centerScreenWidth, centerScreenHeight, 3);
        this.drawBottomButtons(graphics);

        AnimSprite modeSelectAnim;
        Image modeSelectImage = Game.loadImage((modeSelectAnim = Game.loadAnim("modechoose", Game.cache)).imageName,
                Game.cache);
        Image modeChooseStr;
        int labelWidth = (modeChooseStr = Game.loadImage("choosemodestr.png", Game.cache)).getWidth();
        // choosemodestr.png holds four label rows: rows 0 and 1 are the normal labels of the two
        // entries, and rows 2 and 3 the highlighted ones.
        int labelHeight = modeChooseStr.getHeight() >> 2;

        modeSelectAnim.draw(graphics, 0, centerScreenWidth, 20, modeSelectImage, true);
        graphics.drawImage(Game.loadImage("choosemode_tag.png", Game.cache), centerScreenWidth, 55, 3);

        // Grows by 5 pixels per frame up to 80, so a new highlight reaches its full shift after 16
        // frames.
        this.slideOffset += 5;
        if (this.slideOffset > 80) {
            this.slideOffset = 80;
        }

        for (byte selectIndex = 0; selectIndex < 2; selectIndex++) {
            if (this.selectedIndex == selectIndex) {
                modeSelectAnim.draw(graphics, 2, this.width + this.slideOffset, centerScreenHeight - eighthScreenHeight
                        + quarterScreenHeight * selectIndex, modeSelectImage, true);

                graphics.setClip(30 + this.slideOffset, 137 + selectIndex * 80, labelWidth, labelHeight);
                // For the highlighted entry the strip is shifted up by 2 + index rows, so entry 1
                // shows row 3; the clip moves with slideOffset as well.
                graphics.drawImage(modeChooseStr,
                        30 + this.slideOffset, 137 + selectIndex * 80 - (labelHeight << 1) - labelHeight * selectIndex, 0);
            } else {
                modeSelectAnim.draw(graphics, 1, this.width, centerScreenHeight - eighthScreenHeight
                        + quarterScreenHeight * selectIndex, modeSelectImage, true);

                graphics.setClip(30, 137 + selectIndex * 80, labelWidth, labelHeight);
                graphics.drawImage(modeChooseStr,
                        30, 137 + selectIndex * 80 - labelHeight * selectIndex, 0);
            }

            graphics.setClip(0, 0, this.width, this.height);
        }

        String[] titles = {"\u6545\u4e8b\u6a21\u5f0f", "\u65e0\u5c3d\u6a21\u5f0f"};

        // Up and down wrap over the two entries and restart the shift from 0.
        if (Game.isPressed(-1) || Game.isPressed(Canvas.KEY_NUM2)) {
            this.slideOffset = 0;
            this.selectedIndex--;
            this.selectedIndex = (this.selectedIndex + titles.length) % titles.length;
            return;
        }

        if (Game.isPressed(-2) || Game.isPressed(Canvas.KEY_NUM8)) {
            this.slideOffset = 0;
            this.selectedIndex++;
            this.selectedIndex = (this.selectedIndex + titles.length) % titles.length;
            return;
        }

        if (Game.isPressed(-5) || Game.isPressed(Canvas.KEY_NUM5)
                || Game.isPressed(-6)) {
            // Story mode goes to the story menu, which reads the save header on entry; endless
            // mode goes to the endless intro.
            switch (this.selectedIndex) {
                case 0:
                    Game.setMode(Game.modeStory);
                    this.switchState((byte) 27);
                    return;
                case 1:
                    Game.setMode(Game.modeEndless);
                    this.switchState((byte) 28);
                    break;
                default:
                    break;
            }
            return;
        }

        // Back returns to the main menu.
        if (Game.isPressed(-7)) {
            this.switchState((byte) 1);
        }
    }

    /**
     * Story menu offering new game or continue, laid out like the load menu. A full-screen
     * question appears before a new game overwrites an existing save.
     */
    private void drawStoryMenu(Graphics Graphic) {
        this.resetClip(Graphic);
        byte[] menuItems = {0, 1};
        byte menuCount = (byte) menuItems.length;

        Image menuNormal = Game.loadImage("select0.png", Game.cache);
        Image menuSelected = Game.loadImage("select1.png", Game.cache);
        short itemWidth = (short) SpriteTable.rects[0][2];
        short itemHeight = (short) (SpriteTable.rects[0][3] + 5);
        short startX = (short) (centerScreenWidth - (itemWidth >> 1));
        short startY = (short) (centerScreenHeight - (itemHeight * menuCount >> 1));

        for (byte index = 0; index < menuCount; index++) {
            Graphic.setClip(startX, startY + itemHeight * index, itemWidth, itemHeight - 5);
            if (index == this.selectedIndex) {
                Graphic.drawImage(menuSelected, startX, startY + itemHeight * index - ((itemHeight - 5) * index), 0);
            } else {
                Graphic.drawImage(menuNormal, startX, startY + itemHeight * index - ((itemHeight - 5) * index), 0);
            }
            Graphic.setClip(0, 0, this.width, this.height);
        }
        // While the question shows, only -6 and -7 act; other keys leave it open.
        if (this.confirmRestart) {
            Graphic.setColor(0);
            this.resetClip(Graphic);
            Graphic.fillRect(0, 0, this.width, this.height);
            String[] promptText = {"\u662f\u5426\u91cd\u65b0\u5f00\u59cb?",
                    "\u9009\u62e9\u91cd\u65b0\u5f00\u59cb\u5c06\u8986\u76d6\u8bb0\u5f55!", "\u662f",
                    "\u5426"};

            textRenderer.drawText(Graphic, promptText[0], centerScreenWidth, centerScreenHeight - 10, 3, -1);
            textRenderer.drawText(Graphic, promptText[1], centerScreenWidth, centerScreenHeight + 10, 3, -1);

            int noX = this.width - 14;
            textRenderer.drawText(Graphic, promptText[2], 14, this.height - 12, 3, -13321228);
            textRenderer.drawText(Graphic, promptText[3], noX, this.height - 12, 3, -13321228);
            this.resetClip(Graphic);
            if (!Game.isPressed(-6)) {
                if (Game.isPressed(-7)) {
                    this.confirmRestart = false;
                }
                return;
            }
            // On confirm, maxLevel drops to 0 in memory, though the store itself is not touched
            // here, and the intro starts with its music.
            this.confirmRestart = false;
            this.maxLevel = 0;
            game.restartRequested = true;
            Game.setStartMode(Game.modeStart);
            this.switchState((byte) 20);
            updateMusic();
        } else {
            this.drawBottomButtons(Graphic);

            // Up and down move only when a save exists; with none, the cursor stays on new game.
            if (!Game.isPressed(Canvas.KEY_NUM2) && !Game.isPressed(-1)) {
                if (!Game.isPressed(Canvas.KEY_NUM8) && !Game.isPressed(-2)) {
                    if (Game.isPressed(-7)) {
                        this.switchState((byte) 26);
                        return;
                    }
                    if (Game.isPressed(-5) || Game.isPressed(Canvas.KEY_NUM5)
                            || Game.isPressed(-6)) {
                        switch (menuItems[this.selectedIndex]) {
                            case 0:
                                // New game asks first only when a save exists; without one it
                                // starts the intro straight away.
                                if (this.hasSave) {
                                    this.confirmRestart = true;
                                    System.out.println("\u662f\u5426\u91cd\u65b0\u5f00\u59cb");
                                    return;
                                }
                                game.restartRequested = true;
                                Game.setStartMode(Game.modeStart);
                                this.switchState((byte) 20);
                                updateMusic();
                                return;
                            case 1:
                                // Continue opens the level select in save-slot start mode; with no
                                // save it stays here.
                                if (this.hasSave) {
                                    Game.setStartMode(Game.saveSlotKey);
                                    this.switchState((byte) 29);
                                    return;
                                }
                                System.out.println("\u6e38\u620f\u8bfb\u53d6\u51fa\u9519\uff01");
                                break;
                            default:
                                break;
                        }
                    }
                } else if (this.hasSave) {
                    this.selectedIndex++;
                    this.selectedIndex = (this.selectedIndex + menuCount) % menuCount;
                    return;
                }
            } else if (this.hasSave) {
                this.selectedIndex--;
                this.selectedIndex = (this.selectedIndex + menuCount) % menuCount;
                return;
            }
        }
    }

    /**
     * Asks the MIDlet platform to open a web page, then exits the game whether or not the request
     * succeeded. A ConnectionNotFoundException is only printed.
     */
    private static void visitWebsite() {
        try {
            ((MIDlet) game.midlet).platformRequest("http://moregames.example/go");
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
        game.exitGame();
    }

    /**
     * Help or about page: background, back label, and the lines scrolling page by page in a 216 by
     * 269 box.
     */
    private void drawTextPage(Graphics g, String[] lines) {
        this.resetClip(g);
        g.drawImage(Game.loadImage("modechoosebg.png", Game.cache),
                centerScreenWidth, centerScreenHeight, 3);
        textRenderer.drawText(g, "\u8fd4\u56de", this.width - 20,
                this.height - 10, 3, -1);
        g.setClip(0, 0, this.width, this.height);
        g.setClip(0, 0, Game.gameWidth, Game.gameHeight);

        this.drawScrollingText(g, lines, 216, 269, (this.width - 216) / 2, 15, 0, textRenderer, -1, (byte) 1, (byte) 1);

        if (Game.isPressed(-7)) {
            this.resetScrollText();
            // State 24 was opened from the pause menu and returns there; states 4 and 5 return to
            // the main menu.
            if (Game.state == 24) {
                this.switchState((byte) 11);
            } else {
                this.switchState((byte) 1);
            }
            clearCache();
        }
    }

    /**
     * Wraps strings to boxWidth on the first call after resetScrollText and caches the result. It
     * then draws in one of three modes: 0 for line scrolling, 1 for page scrolling, 2 for
     * automatic upward scrolling by step pixels. Until resetScrollText runs, later calls draw the
     * cached lines even if strings has changed.
     */
    public final void drawScrollingText(Graphics Graphic, String[] strings, int boxWidth, int boxHeight, int x, int y,
            int margin, TextRenderer renderer, int color, byte mode, byte step) {
        // A null array draws nothing and keeps any cached lines.
        if (strings == null) {
            return;
        }
        int lineHeight = renderer.getLineHeight();
        // Each string is wrapped by Collision.wrapText, and the pieces are joined in order into
        // one array.
        if (this.wrappedLines == null) {
            int count = strings.length;
            Vector pieces = new Vector();
            int total = 0;
            for (int i = 0; i < count; i++) {
                String[] wrapped = Collision.wrapText(strings[i], boxWidth, renderer);
                pieces.addElement(wrapped);
                total += wrapped.length;
            }

            String[] joined = new String[total];
            int pos = 0;
            for (int i = 0; i < count; i++) {
                String[] part = (String[]) pieces.elementAt(i);
                for (int j = 0; j < part.length; j++) {
                    joined[pos] = part[j];
                    pos++;
                }
            }

            this.wrappedLines = joined;
            this.scrollLine = 0;
            // With lineHeight 12 and boxHeight 269 a page holds 22 lines. Thirty lines are then
            // scrollable: 30 / 22 gives one full page plus a part, so pageCount is 2. Twenty-two
            // lines or fewer are not scrollable.
            this.linesPerPage = boxHeight / lineHeight;

            if (this.linesPerPage > this.wrappedLines.length - 1) {
                this.scrollable = false;
                this.canScrollUp = false;
                this.canScrollDown = false;
            } else {
                this.scrollable = true;
                this.canScrollUp = false;
                this.canScrollDown = true;
            }
            if (this.scrollable) {
                int fullPages = this.wrappedLines.length / this.linesPerPage;
                if (this.wrappedLines.length % this.linesPerPage == 0) {
                    this.pageCount = fullPages;
                } else {
                    this.pageCount = fullPages + 1;
                }
            }
            this.scrollPage = 0;
            // Auto-scroll starts with the first line at the bottom edge of the box.
            this.scrollY = y + boxHeight;
        }
        switch (mode) {
            case 0: {
                // Line-by-line scrolling with the keys.
                if (step != 0) {
                    if ((Game.isPressed(-2) || Game.isPressed(Canvas.KEY_NUM8)) && this.scrollable) {
                        this.scrollLine++;
                        // The line offset stops two lines before the end, so the last two lines
                        // stay in view: with ten lines it stops at 8.
                        if (this.scrollLine >= this.wrappedLines.length - 2) {
                            this.scrollLine = this.wrappedLines.length - 2;
                        }
                    }
                    if (Game.isPressed(-1) || Game.isPressed(Canvas.KEY_NUM2) && this.scrollable) {
                        this.scrollLine--;
                        if (this.scrollLine <= 0) {
                            this.scrollLine = 0;
                        }
                    }
                }
                // Every line is drawn shifted up by scrollLine lines, and the clip keeps only
                // those inside the box.
                for (int i = 0; i < this.wrappedLines.length; i++) {
                    Graphic.setClip(x, y, boxWidth, boxHeight);
                    renderer.drawText(Graphic, this.wrappedLines[i], x, y + lineHeight * i - this.scrollLine * lineHeight, 20, color);
                }
                Graphic.setClip(0, 0, this.width, this.height);
                return;
            }
            case 1: {
                // Page-by-page scrolling with the keys.
                if (!Game.isPressed(-2) && (!Game.isPressed(Canvas.KEY_NUM8) || !this.scrollable)) {
                    if (Game.isPressed(-1) || Game.isPressed(Canvas.KEY_NUM2) && this.scrollable) {
                        // Up goes back a page and stops at 0, then updates which directions remain
                        // open.
                        this.scrollPage--;
                        if (this.scrollPage <= 0) {
                            this.scrollPage = 0;
                            this.canScrollUp = false;
                        } else {
                            this.canScrollUp = true;
                        }
                        if (this.scrollPage >= this.pageCount - 1) {
                            this.canScrollDown = false;
                        } else {
                            this.canScrollDown = true;
                        }
                        this.scrollLine = this.scrollPage * this.linesPerPage;
                    }
                } else {
                    this.scrollPage++;
                    if (this.scrollPage >= this.pageCount - 1) {
                        this.scrollPage = Math.max(this.pageCount - 1, 0);
                        this.canScrollDown = false;
                    } else {
                        this.canScrollDown = true;
                    }
                    if (this.scrollPage <= 0) {
                        this.canScrollUp = false;
                    } else {
                        this.canScrollUp = true;
                    }
                    this.scrollLine = this.scrollPage * this.linesPerPage;
                }
                for (int i = 0; i < this.wrappedLines.length; i++) {
                    Graphic.setClip(x, y, boxWidth, boxHeight);
                    renderer.drawText(Graphic, this.wrappedLines[i], x, y + lineHeight * i - this.scrollLine * lineHeight, 20, color);
                }
                Graphic.setClip(0, 0, this.width, this.height);
                // Page mode also draws its own back label at the lower right.
                renderer.drawText(Graphic, "\u8fd4\u56de", this.width - 5, this.height - 5, 40, color);
                Graphic.setClip(0, 0, Game.gameWidth, Game.gameHeight);
                return;
            }
            case 2: {
                // Automatic upward scrolling; reports when the text has passed the box.
                this.scrollY -= step;
                // The text has left the box once its last line is above y. With y 15, three
                // 12-pixel lines and a 269-pixel box, scrollY runs from 284 to -21, which takes
                // 305 frames at step 1. It then restarts at the bottom, and scrollFinished is true
                // for that one frame.
                if (this.scrollY <= y - this.wrappedLines.length * lineHeight) {
                    this.scrollY = y + boxHeight;
                    this.scrollFinished = true;
                } else {
                    this.scrollFinished = false;
                }
                for (int i = 0; i < this.wrappedLines.length; i++) {
                    Graphic.setClip(x, y, boxWidth, boxHeight);
                    renderer.drawText(Graphic, this.wrappedLines[i], x, this.scrollY + lineHeight * i, 20, color);
                }
                Graphic.setClip(0, 0, this.width, this.height);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Clears the cached lines and the scroll positions, so the next drawScrollingText call wraps
     * its text again; that wrap also sets scrollY and the canScroll flags anew.
     */
    public final void resetScrollText() {
        this.scrollLine = 0;
        this.wrappedLines = null;
        this.scrollable = false;
        this.linesPerPage = 0;
        this.pageCount = 0;
        this.scrollPage = 0;
        this.scrollFinished = false;
    }

    /**
     * Moves text left 2 pixels per call inside a clip 20 pixels high that ends at x. Once the
     * text's right end passes x 0, the offset restarts at 0.
     */
    public final void drawMarquee(Graphics g, int x, int y, int clipWidth, int rowHeight, String text, int style, int color) {
        int textWidth = textRenderer.stringWidth(text);
        g.setClip(x - clipWidth, y, clipWidth, 20);
        if (x - this.marqueeOffset + textWidth <= 0) {
            this.marqueeOffset = 0;
        } else {
            this.marqueeOffset += 2;
        }
        textRenderer.drawText(g, text, x - this.marqueeOffset, y, 20, color);
        this.resetClip(g);
    }

    /**
     * Restarts the marquee and empties both the text cache and Game.cache.
     */
    public final void resetMarquee() {
        this.marqueeOffset = 0;
        clearCache();
        Game.cache = new Hashtable();
    }

    /**
     * stryesandno drawn with indices 2 and 3 at the lower left and lower right corners.
     */
    private void drawBottomButtons(Graphics g) {
        AnimSprite stryesandnoAnimation;
        (stryesandnoAnimation = Game.loadAnim("stryesandno", Game.cache)).draw(g, 2, 0, this.height,
                Game.loadImage(stryesandnoAnimation.imageName, Game.cache), true);
        stryesandnoAnimation.draw(g, 3, this.width, this.height,
                Game.loadImage(stryesandnoAnimation.imageName, Game.cache), true);
    }

    /**
     * Sound on/off screen, reached from the main menu (state 3) or the pause menu (state 23); -7
     * turns sound off and -6 turns it on.
     */
    private void drawSoundSetting(Graphics g) {
        this.resetClip(g);

        g.drawImage(Game.loadImage("modechoosebg.png", Game.cache), centerScreenWidth,
                centerScreenHeight, 3);

        g.drawImage(Game.loadImage("issound.png", Game.cache), centerScreenWidth,
                centerScreenHeight, 3);

        String[] labels = Game.loadStrings("setting.d", Game.cache);
        textRenderer.drawText(g, labels[0], 20,
                this.height - 12, 3, -1);

        textRenderer.drawText(g, labels[1],
                this.width - 20, this.height - 12, 3, -1);

        // From the pause menu it goes back to state 11. From the main menu it stops the player and
        // returns there with a new cache.
        if (Game.isPressed(-7)) {
            Game.soundOn = false;
            if (Game.state == 23) {
                this.switchState((byte) 11);
            } else {
                game.soundPlayer.stop();
                this.resetScrollText();
                Game.cache = new Hashtable();
                this.switchState((byte) 1);
            }
        } else if (Game.isPressed(-6)) {
            // From the main menu, updateMusic runs while the state is still 3, which plays track 0
            // now that soundOn is set. From the pause menu the player stops until resuming calls
            // updateMusic again.
            Game.soundOn = true;
            if (Game.state == 23) {
                this.switchState((byte) 11);
                game.soundPlayer.stop();
            } else {
                updateMusic();
                this.resetScrollText();
                Game.cache = new Hashtable();
                this.switchState((byte) 1);
            }
        }
    }

    /**
     * Sound prompt with yes at the lower left and no at the lower right; either answer goes to the
     * title screen.
     */
    private void drawSoundPrompt(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        g.drawImage(Game.loadImage("issound.png", Game.cache), centerScreenWidth,
                centerScreenHeight, 3);

        g.drawImage(Game.loadImage("issoundline.png", Game.cache), centerScreenWidth,
                centerScreenHeight + quarterScreenHeight + eighthScreenHeight, 3);

        g.drawImage(Game.loadImage("yes.png", Game.cache), 0, this.height - 21, 0);

        g.drawImage(Game.loadImage("no.png", Game.cache), this.width - 30, this.height - 21, 0);

        g.setColor(0);

        // soundOn is set before updateMusic reads it, and initMenuFire runs before the title
        // screen, which draws the fire row.
        if (Game.isPressed(-5) || Game.isPressed(Canvas.KEY_NUM5)
                || Game.isPressed(-6)) {
            this.switchState((byte) 6);
            Game.soundOn = true;
            this.initMenuFire();
            updateMusic();
        }

        // No takes the same path with sound off, and also empties the text cache.
        if (Game.isPressed(-7)) {
            clearCache();
            this.switchState((byte) 6);
            Game.soundOn = false;
            this.initMenuFire();
            updateMusic();
        }
    }

    /**
     * Exit screen in two phases: a yes/no question, then a closing image offering the web page or
     * quitting.
     */
    private void drawExitScreen(Graphics Graphic) {
        Graphic.setColor(0);
        Graphic.fillRect(0, 0, this.width, this.height);
        if (!this.exitConfirmed) {
            String[] promptText = {"\u662f\u5426\u9000\u51fa\u6e38\u620f?", "\u662f", "\u5426"};
            textRenderer.drawText(Graphic, promptText[0],
                    centerScreenWidth, centerScreenHeight - sixteenthScreenHeight,
                    3, -13321228);

            int noX = this.width - 14;
            textRenderer.drawText(Graphic, promptText[1], 14,
                    this.height - 12, 3, -13321228);

            textRenderer.drawText(Graphic, promptText[2], noX,
                    this.height - 12, 3, -13321228);
            // Yes stops the music and shows the closing phase on the next frame; -7 returns to the
            // main menu.
            if (Game.isPressed(-5) || Game.isPressed(Canvas.KEY_NUM5)
                    || Game.isPressed(-6)) {
                this.exitConfirmed = true;
                game.soundPlayer.stop();
            }

            if (Game.isPressed(-7)) {
                this.switchState((byte) 1);
                Game.cache = new Hashtable();
            }
            return;
        }

        Graphic.drawImage(Game.loadImage("laohujilast.png", Game.cache), centerScreenWidth,
                centerScreenHeight, 3);

        String[] choices = {"\u8fdb\u5165", "\u9000\u51fa"};

        int exitX = this.width - 14;

        textRenderer.drawText(Graphic, choices[0], 14,
                this.height - 12, 3, -65536);

        textRenderer.drawText(Graphic, choices[1], exitX,
                this.height - 12, 3, -1);

        // -6 opens the web page, which also exits; -7 exits directly.
        if (Game.isPressed(-6)) {
            visitWebsite();
        }

        if (Game.isPressed(-7)) {
            game.exitGame();
        }
    }

    // Record 1 holds progress and the placed units; records 2 to 4 hold hits, lives and kills as text.
    public final void saveGame() {
        // Declared outside the try so the catch can close a store that was opened before the
        // failure.
        RecordStore saveStore = null;
        try {
            // Opening with create true makes sure the store exists, so the delete does not fail on
            // a first save. The recreated store numbers its records from 1 in addRecord order, and
            // those are the IDs the read methods ask for.
            RecordStore.openRecordStore("N73tafang", true).closeRecordStore();
            RecordStore.deleteRecordStore("N73tafang");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Byte fields keep only their low 8 bits and short fields their low 16, so gold,
            // score, tool and count round-trip only within -32768 to 32767; a gold of 40000 reads
            // back as -25536.
            this.savedLevel = Game.levelIndex;
            this.savedFlags = Game.flags;
            this.savedGold = Game.gold;
            this.savedTool = Game.tool;
            this.savedScore = Game.score;
            this.savedCount = Game.count;

            // maxLevel only rises here; a lower current level keeps the higher mark.
            if (Game.levelIndex > this.maxLevel) {
                this.maxLevel = Game.levelIndex;
            }

            // Layout of record 1: three bytes, four shorts, the unit count, then per unit a name,
            // tile x, tile y, a level byte and an image name. loadGame reads fields in exactly
            // this order.
            out.writeByte(this.maxLevel);
            out.writeByte(this.savedLevel);
            out.writeByte(this.savedFlags);
            out.writeShort(this.savedGold);
            System.out.println("2222222222222222222");
            out.writeShort(this.savedScore);
            out.writeShort(this.savedTool);
            out.writeShort(this.savedCount);

            // Counts the units the next loop writes: alive ones of a kind listed in
            // Drawable.kinds. Both loops use the same test, so the count matches the entries that
            // follow, even when a kind is listed more than once.
            short unitTotal = 0;
            for (short i = 0; i < Game.unitCount; i++) {
                Drawable unit;
                if (!(unit = (Drawable) Game.units.elementAt(i)).isDead()) {
                    byte kind = unit.getKind();
                    for (int kidx = 0; kidx < Drawable.kinds.length; kidx++) {
                        if (kind == Drawable.kinds[kidx]) {
                            unitTotal++;
                        }
                    }
                }
            }

            out.writeShort(unitTotal);
            for (short i = 0; i < Game.unitCount; i++) {
                Drawable unit;
                if (!(unit = (Drawable) Game.units.elementAt(i)).isDead()) {
                    byte kind = unit.getKind();
                    for (int kidx = 0; kidx < Drawable.kinds.length; kidx++) {
                        if (kind == Drawable.kinds[kidx]) {
                            out.writeUTF(unit.getLabel());
                            out.writeShort(unit.getTileX());
                            out.writeShort(unit.getTileY());
                            out.writeByte(unit.getLevel());
                            out.writeUTF(unit.getSprite().imageName);
                        }
                    }
                }
            }
            // Reopened with create true after the delete, which gives an empty store.
            saveStore = RecordStore.openRecordStore("N73tafang", true);

            byte[] data = bytes.toByteArray();
            // Record 1 is the binary state. The three counters follow as decimal text, so
            // readRecord and saveRecord can handle them one at a time.
            saveStore.addRecord(data, 0, data.length);
            byte[] hitsData = (Game.hits + "").getBytes();
            saveStore.addRecord(hitsData, 0, hitsData.length);
            byte[] livesData = (Game.lives + "").getBytes();
            saveStore.addRecord(livesData, 0, livesData.length);
            byte[] killsData = (Game.kills + "").getBytes();
            saveStore.addRecord(killsData, 0, killsData.length);

            // Game.saving is cleared both here on success and in the catch.
            Game.saving = false;

            saveStore.closeRecordStore();
            bytes.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Game.saving = false;
            // A store left open would make the next save's delete fail.
            try {
                if (saveStore != null) {
                    saveStore.closeRecordStore();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads only the first three bytes of record 1: maxLevel, the saved level into both
     * lastSavedLevel and Game.levelIndex, and Game.flags. It returns false for an empty store or
     * any exception; opening with create true makes an empty store if none exists.
     */
    private boolean readSaveHeader() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("N73tafang", true)).getNumRecords() <= 0) {
                store.closeRecordStore();
                System.gc();
                return false;
            }
            byte[] record = store.getRecord(1);
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(bytes);

            this.maxLevel = in.readByte();
            this.lastSavedLevel = Game.levelIndex = in.readByte();
            Game.flags = in.readByte();

            in.close();
            store.closeRecordStore();
            System.gc();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rebuilds a saved game: header values go into Game, the level starts through game.startLevel,
     * each stored unit is copied from a template and placed, then the three counters come from
     * records 2 to 4. It returns false for an empty store or any exception, and values applied
     * before an exception stay applied.
     */
    public final boolean loadGame() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("N73tafang", true)) == null) {
                System.out.println("111111555555555");
                return false;
            }
            if (store.getNumRecords() <= 0) {
                store.closeRecordStore();
                System.out.println("111111111111111");
                return false;
            }
            // Fields are read in the order saveGame wrote them, and the saved level byte indexes
            // Game.levelNames directly.
            byte[] record = store.getRecord(1);

            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(bytes);
            this.maxLevel = in.readByte();
            Game.levelIndex = in.readByte();
            Game.flags = in.readByte();
            Game.gold = in.readShort();
            Game.score = in.readShort();
            Game.tool = in.readShort();
            Game.count = in.readShort();

            System.out.println(" gold =`````================== " + Game.gold);

            // The level is started before the unit list is read, so units are added after
            // startLevel has run.
            game.startLevel(Game.levelNames[Game.levelIndex]);

            short unitTotal;
            // A unit count of zero or less skips the unit loop.
            if ((unitTotal = in.readShort()) > 0) {
                for (short i = 0; i < unitTotal; i++) {
                    this.loadedUnitName = in.readUTF();
                    this.loadedTileX = in.readShort();
                    this.loadedTileY = in.readShort();
                    this.loadedLevel = in.readByte();
                    this.loadedImageName = in.readUTF();

                    // Game.findUnit finds the template by its stored label in Game.spriteCache.
                    // Each case places a copy at the stored tile and marks that tile in
                    // TileMap.tiles with 3, 4 or 5 by kind.
                    Drawable unit = Game.findUnit(this.loadedUnitName, Game.spriteCache);
                    // The saved level byte is the upgrade level of fighters (kinds 0-3) and of
                    // soldiers (kinds 4-8 and 15). Kinds 10 and 11 ignore it.
                    switch (unit.getKind()) {
                        case 0:
                        case 1:
                        case 2:
                        case 3: {
                            Fighter fighter;
                            // Game.currentFighter ends up on the last fighter restored.
                            Game.currentFighter = fighter = new Fighter((Fighter) unit);
                            fighter.setTileX(this.loadedTileX);
                            fighter.setTileY(this.loadedTileY);
                            fighter.setLevel((byte) this.loadedLevel);
                            Game.addFighter(fighter);
                            TileMap.tiles[this.loadedTileY][this.loadedTileX] = 3;
                            break;
                        }
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 15: {
                            Soldier soldier = new Soldier((Soldier) unit);
                            soldier.setTileX(this.loadedTileX);
                            soldier.setTileY(this.loadedTileY);
                            soldier.level = (byte) this.loadedLevel;
                            Game.addSoldier(soldier);
                            TileMap.tiles[this.loadedTileY][this.loadedTileX] = 3;

                            // The three listed images ending in _0 get the level-0 attack, rate
                            // and radius, and those ending in _1 the level-1 values; any other
                            // image keeps the stats copied from the template.
                            if (this.loadedImageName.equals("ji_qiang_bing_0.png")
                                    || this.loadedImageName.equals("bu_qiang_bing_0.png")
                                    || this.loadedImageName.equals("dao_bing_0.png")) {
                                soldier.setStats(soldier.level0Attack, soldier.level0Rate);
                                soldier.applyLevel0(soldier.level0Radius);
                                break;
                            }
                            if (!this.loadedImageName.equals("ji_qiang_bing_1.png")
                                    && !this.loadedImageName.equals("bu_qiang_bing_1.png")
                                    && !this.loadedImageName.equals("dao_bing_1.png")) {
                                break;
                            }
                            soldier.setStats(soldier.level1Attack, soldier.level1Rate);
                            soldier.applyLevel1(soldier.level1Radius);
                            break;
                        }
                        case 10: {
                            Soldier soldier = new Soldier((Soldier) unit);
                            soldier.setTileX(this.loadedTileX);
                            soldier.setTileY(this.loadedTileY);
                            Game.addSoldier(soldier);
                            TileMap.tiles[this.loadedTileY][this.loadedTileX] = 5;
                            break;
                        }
                        case 11: {
                            Soldier soldier = new Soldier((Soldier) unit);
                            soldier.setTileX(this.loadedTileX);
                            soldier.setTileY(this.loadedTileY);
                            Game.addSoldier(soldier);
                            TileMap.tiles[this.loadedTileY][this.loadedTileX] = 4;
                            break;
                        }
                        default:
                            break;
                    }
                }
            }

            in.close();

            // Counters are parsed from decimal text; a non-numeric record throws, and the method
            // returns false.
            byte[] hitsRecord = store.getRecord(2);
            Game.hits = Integer.parseInt(new String(hitsRecord));
            byte[] livesRecord = store.getRecord(3);
            Game.lives = Integer.parseInt(new String(livesRecord));
            byte[] killsRecord = store.getRecord(4);
            Game.kills = Integer.parseInt(new String(killsRecord));
            store.closeRecordStore();
            System.gc();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("<<  \u8bfb\u53d6\u8fdb\u5ea6\u5f02\u5e38   >>");
            return false;
        }
    }

    /**
     * Overwrites one counter record with value as decimal text. It does nothing while the store
     * has no records, so a saveGame must come first; a failure is printed and the store closed.
     */
    public static void saveRecord(int value, int recordId) {
        RecordStore store = null;
        try {
            if ((store = RecordStore.openRecordStore("N73tafang", true)).getNumRecords() <= 0) {
                store.closeRecordStore();
                return;
            }
            byte[] data = (value + "").getBytes();
            store.setRecord(recordId, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("  save  erro ");
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads one counter record as an int, returning 0 for an empty store, a missing record or text
     * that is not a number.
     */
    public static int readRecord(int recordId) {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("N73tafang", true)) == null) {
                return 0;
            }
            if (store.getNumRecords() <= 0) {
                store.closeRecordStore();
                return 0;
            }
            byte[] record = store.getRecord(recordId);
            int value = Integer.parseInt(new String(record));
            store.closeRecordStore();
            System.gc();
            return value;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Passes a new copy of t to textRenderer.cacheGlyphs with -1 as its colour argument.
     */
    public static void cacheText(String t, int color) {
        textRenderer.cacheGlyphs(new String(t), -1);
    }

    /**
     * Private twin of cacheText, used by preloadText.
     */
    private static void cacheTextLine(String t, int color) {
        textRenderer.cacheGlyphs(new String(t), -1);
    }

    /**
     * Drops all cached text by replacing Game.textCache.
     */
    public static void clearCache() {
        Game.textCache = new Hashtable();
    }

    // Spreads text preparation over the loading steps.
    private void preloadText(int step) {
        switch (step) {
            case 2:
                this.loadIntroLines();
                return;
            case 15:
                // Step 15 uses introLines, which step 2 set, so these steps must run in this order
                // within a pass.
                for (int i = 0; i < this.introLines.length; i++) {
                    cacheTextLine(this.introLines[i], -1);
                }
                return;
            case 20:
                // Each loop calls its loader again on every test and every element.
                for (int i = 0; i < endlessText().length; i++) {
                    cacheTextLine(endlessText()[i], -1);
                }
                return;
            case 40:
                for (int i = 0; i < aboutText().length; i++) {
                    cacheTextLine(aboutText()[i], -1);
                }
                return;
            case 60:
                for (int i = 0; i < helpText().length; i++) {
                    cacheTextLine(helpText()[i], -1);
                }
                return;
            case 80:
                for (int i = 0; i < levelText().length; i++) {
                    cacheTextLine(levelText()[i], -1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Text loaders through Game.cache: about.d for the about page, help.d for help, endlesinif.d
     * for the endless intro and levelinif.d for the level texts.
     */
    private static String[] aboutText() {
        return Game.loadStrings("about.d", Game.cache);
    }

    private static String[] helpText() {
        return Game.loadStrings("help.d", Game.cache);
    }

    private static String[] endlessText() {
        return Game.loadStrings("endlesinif.d", Game.cache);
    }

    private static String[] levelText() {
        return Game.loadStrings("levelinif.d", Game.cache);
    }

    /**
     * Restores a clip that covers the whole screen.
     */
    public final void resetClip(Graphics g) {
        g.setClip(0, 0, this.width, this.height);
    }

}
