package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the menus rest on: loaders, sprite playback and text wrapping.
 */
public class CoreTest {

   @BeforeClass
   public static void boot() throws Exception {
      Harness.boot();
   }

   @Test
   public void loadersCacheByNameAndAMissingImageIsNull() {
      Hashtable table = new Hashtable();
      // The same name and table give the same object; a new table loads again.
      assertSame(Game.loadImage("menubg.png", table), Game.loadImage("menubg.png", table));
      assertNull(Game.loadImage("nothing.png", table));
      AnimSprite anim = Game.loadAnim("bomb", table);
      assertSame(anim, Game.loadAnim("bomb", table));
      assertNotSame(anim, Game.loadAnim("bomb", new Hashtable()));
      assertEquals(2, Game.loadStrings("setting.d", table).length);
   }

   @Test
   public void spritePlaysHoldsAFrameFinishesAndPauses() {
      SpriteSheetData data = Game.loadSpriteData("bomb.sprite", new Hashtable());
      AnimSprite anim = new AnimSprite(data, "bomb.png");
      // Each draw advances one frame, and the sprite is not finished until animations[0][1] - 1
      // draws.
      for (int i = 1; i < data.animations[0][1]; i++) {
         assertFalse(anim.isFinished());
         anim.draw(Harness.g, 10, 10, null);
         assertTrue(anim.frameAdvanced);
      }
      assertTrue(anim.isFinished());
      // Finished stays true across this draw and across setAnimation to the same animation.
      anim.draw(Harness.g, 1, 10, 10, null, true);
      assertTrue(anim.isFinished());
      anim.setAnimation(0);
      assertTrue(anim.isFinished());

      // A paused sprite neither advances nor changes its finished state.
      anim.setPaused(true);
      anim.draw(Harness.g, 10, 10, null);
      assertTrue(anim.isFinished());
      assertFalse(anim.frameAdvanced);
      anim.setPaused(false);

      // The looping draw goes on from a finished animation, landing on the frame in
      // animations[0][4].
      anim.draw(Harness.g, 10, 10, null, true, true, 2);
      assertTrue(anim.isFinished());
      anim.draw(Harness.g, 10, 10, null, true, true, 2);
      assertEquals(data.animations[0][4], anim.currentFrame());
      short[] frame = data.frames[0];
      // Bounds are the frame's offsets from the draw point, then its width and height.
      assertArrayEquals(new int[]{10 + frame[4], 10 + frame[5], frame[6], frame[7]}, anim.getFrameBounds(0, 10, 10));
   }

   @Test
   public void textWrapsAtBreaksAndWidth() {
      TextRenderer renderer = MenuScreen.textRenderer;
      assertArrayEquals(new String[]{"ab", "cd"}, Collision.wrapText("ab\ncd", 100, renderer));
      // Breaks at newlines and wherever the next character would pass the width. The expected
      // pieces rest on the bundled glyph widths.
      String[] lines = Collision.wrapText("\u4e00\u4e8c\u4e09\u56db\u4e94abc", 39, renderer);
      assertArrayEquals(new String[]{"\u4e00\u4e8c\u4e09", "\u56db\u4e94a", "bc"}, lines);
   }
}
