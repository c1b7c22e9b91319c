package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The purchase screen and the status screens (states 100-104).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivationTest {

   @BeforeClass
   public static void boot() throws Exception {
      Harness.boot();
   }

   /**
    * A null owner reads a static field, as phase is.
    */
   private static Object field(Object owner, String name) throws Exception {
      Field field = ActivationCanvas.class.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
   }

   /**
    * A missing store is fine; the exception is ignored.
    */
   private static void clearStore() {
      try {
         RecordStore.deleteRecordStore("fee_sms_sent");
      } catch (Exception e) {
      }
   }

   private static void play(int mode) {
      Game.setMode(mode);
      // Endless mode plays the last level, other modes the first.
      Game.levelIndex = (byte) (mode == Game.modeEndless ? Game.levelNames.length - 1 : 0);
      Game.changeState((byte) 15);
      Harness.frames(1);
   }

   /**
    * Name order runs this first. The tests share the static phase, the Game and the record store.
    */
   @Test
   public void j13PurchaseFromALevelThenStatusScreens() throws Exception {
      clearStore();
      play(Game.modeStory);
      assertEquals(2, Game.state);
      Harness.press(-7);
      assertEquals(100, Game.state);
      assertEquals(new Byte((byte) 0), field(null, "phase"));
      // A failed send must leave the count at -2 with nothing stored, on every try.
      for (int tries = 0; tries < 2; tries++) {
         Harness.press(-6);
         // The sender runs on its own thread: wait up to about 2 s for phase 4.
         for (int i = 0; i < 100 && !new Byte((byte) 4).equals(field(null, "phase")); i++) {
            Thread.sleep(20);
         }
         assertEquals(new Byte((byte) 4), field(null, "phase"));
         assertEquals(new Integer(-2), field(Game.canvas, "sentCount"));
         assertEquals(0, Game.getStatusFlags()[0]);
         RecordStore store = RecordStore.openRecordStore("fee_sms_sent", true);
         assertEquals(0, store.getNumRecords());
         store.closeRecordStore();
      }
      Harness.press(-7);
      assertEquals(2, Game.state);

      // A stored 0 means nothing is owed, so the status screens follow instead of the purchase
      // screen.
      ActivationCanvas.saveInt("fee_sms_sent", 0);
      Harness.press(-7);
      assertEquals(102, Game.state);
      Harness.press(-7);
      assertEquals(2, Game.state);

      play(Game.modeEndless);
      assertEquals(2, Game.state);
      Harness.press(-7);
      assertEquals(103, Game.state);
      Harness.press(-7);
      assertEquals(2, Game.state);

      // With no store, endless mode stops at 104 before play, and the key leads to 26.
      clearStore();
      assertEquals(0, Game.getStatusFlags()[0]);
      play(Game.modeEndless);
      assertEquals(104, Game.state);
      Harness.press(-7);
      assertEquals(26, Game.state);
   }

   @Test
   public void longTextPagesAndTheLeftKeyPagesBeforeConfirming() throws Exception {
      Font font = Font.getDefaultFont();
      StringBuffer text = new StringBuffer();
      for (int i = 0; i < 40; i++) {
         text.append("\n\u5df2\u53d1\u9001\u77ed\u4fe1");
      }
      TextPager pager = new TextPager(text.toString(), 220, 100, 10, font);
      assertTrue(pager.pageCount() > 1);
      // Each copy follows a newline, so the lines are one empty line and then 40 copies. With more
      // than one page, the last page starts with a copy.
      assertEquals("\u5df2\u53d1\u9001\u77ed\u4fe1", pager.getPage(pager.pageCount())[0]);

      ActivationCanvas canvas = new ActivationCanvas(240, 320, -6, -7, false, Display.getDisplay(Harness.game.midlet));
      canvas.setPhase((byte) 0);
      Field pagerField = ActivationCanvas.class.getDeclaredField("pager");
      pagerField.setAccessible(true);
      pagerField.set(canvas, pager);
      // With pages left, the key turns the page instead of confirming, so phase stays 0.
      canvas.keyPressed(-6);
      assertEquals(new Integer(2), field(canvas, "pageIndex"));
      assertEquals(new Byte((byte) 0), field(null, "phase"));
   }

   @Test
   public void negativeStoredCountOwesTheRestAndAFailedSendShowsFailure() throws Exception {
      ActivationCanvas.saveInt("fee_sms_sent", -1);
      assertEquals(0, Game.getStatusFlags()[0]);
      // A fresh Game loads the stored -1 as one message owed.
      new Game(Harness.game.midlet);
      ActivationCanvas canvas = Game.canvas;
      assertEquals(new Integer(-1), field(canvas, "sentCount"));
      canvas.setPhase((byte) 0);
      canvas.keyPressed(-6);
      for (int i = 0; i < 100 && !new Byte((byte) 4).equals(field(null, "phase")); i++) {
         Thread.sleep(20);
      }
      assertEquals(new Byte((byte) 4), field(null, "phase"));
      // A failed send leaves the count as loaded.
      assertEquals(new Integer(-1), field(canvas, "sentCount"));
      clearStore();
   }
}
