/*
 * Static facade that forwards each call to GameCenter, so game code can reach it through one
 * class. Most methods delegate unchanged. isReady reports whether a current user is set, isRunning
 * reads GameCenter's running flag directly, and setEnabled writes GameCenter's enabled flag
 * directly.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class GameBridge {

    public static void initMidlet(MIDlet midlet) { GameCenter.init(midlet); }
    public static void destroyMidlet(MIDlet midlet) { GameCenter.destroy(midlet); }
    public static boolean handleKey(int key) { return GameCenter.handleKey(key); }
    public static boolean verify(String channelId, int version) { return GameCenter.verify(channelId, version); }
    public static boolean isAvailable() { return GameCenter.isAvailable(); }
    public static void shutdown() { GameCenter.shutdown(); }
    public static String getVersion() { return GameCenter.getVersion(); }
    public static boolean isValid(String token) { return GameCenter.isValid(token); }
    public static void start() { GameCenter.start(); }
    public static void submit(String name, int score, String msg, String info, String misc) {
        GameCenter.submit(name, score, msg, info, misc);
    }
    public static void sendEvent(int tag, int value) { GameCenter.sendEvent(tag, value); }

    public static boolean isReady() { return GameCenter.currentUser != null; }
    public static boolean isRunning() { return GameCenter.running; }
    public static void pauseGame() { GameCenter.pause(); }
    public static void resumeGame() { GameCenter.resume(); }

    public static void setEnabled(boolean enabled) { GameCenter.enabled = enabled; }

}
