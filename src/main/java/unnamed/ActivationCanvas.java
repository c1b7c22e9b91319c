package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;

/**
 * Full-screen prompt that walks through phases 0 ask, 1 sending, 2 progress, 3 success and 4
 * failure.
 */
public final class ActivationCanvas extends Canvas {
   private final int width;
   private final int height;
   private final int leftKey;
   private final int rightKey;
   private final boolean swapSoftkeys;
   private final Font font;
   private MessageConnection connection;
   private static byte phase;
   private int sentCount;
   private String[] lines;
   private TextPager pager;
   private int pageIndex;

   public ActivationCanvas(int width, int height, int leftSoftKey, int rightSoftKey, boolean swapKeys, Display display) {
      if(display == null) {
         throw new NullPointerException();
      }

      setFullScreenMode(true);
      // The constructor's key and swap arguments are not used; soft keys are fixed to -6 and -7.
      this.leftKey = -6;
      this.rightKey = -7;
      this.swapSoftkeys = false;
      this.width = width;
      this.height = height;
      this.font = Font.getDefaultFont();
      this.sentCount = loadInt("fee_sms_sent");
   }

   public final void keyPressed(int key) {
      // While more pages remain the left soft key pages forward instead of confirming.
      if(key == leftKey && pager != null && pageIndex < pager.pageCount()) {
         lines = pager.getPage(++pageIndex);
         repaint();
         return;
      }

      switch(phase) {
      case 0:
      case 2:
      case 4:
         if(key == leftKey) {
            setPhase((byte)1);
         }
         break;
      default:
         break;
      }
   }

   protected final void pointerPressed(int x, int y) {
      // Tap areas mirror drawSoftkey: a 5-pixel margin, text width by one font height in the
      // bottom corners.
      String label = pager != null && pageIndex < pager.pageCount() ? "下一页" : "确定";
      if(swapSoftkeys) {
         if(x > width - 5 - font.stringWidth(label) && x < width - 5 && y > height - 5 - font.getHeight() && y < height - 5) {
            keyPressed(leftKey);
            return;
         }

         if(x > 5 && x < 5 + font.stringWidth("取消") && y > height - 5 - font.getHeight() && y < height - 5) {
            keyPressed(rightKey);
            return;
         }
      } else {
         if(x > width - 5 - font.stringWidth("取消") && x < width - 5 && y > height - 5 - font.getHeight() && y < height - 5) {
            keyPressed(rightKey);
            return;
         }

         if(x > 5 && x < 5 + font.stringWidth(label) && y > height - 5 - font.getHeight() && y < height - 5) {
            keyPressed(leftKey);
         }
      }
   }

   protected final void showNotify() {
      repaint();
   }

   public final void paint(Graphics g) {
      g.setFont(this.font);
      g.setColor(0);
      g.fillRect(0, 0, width, height);
      g.setColor(16777215);
      boolean multiPage = pager != null && pager.pageCount() > 1;
      // several pages start at the top, otherwise the text is centred vertically
      int top = multiPage ? 20 : height - font.getHeight() - 5 - (lines.length * (font.getHeight() + 3) - 3) >> 1;
      int x;
      int anchor;
      if(!multiPage && lines.length <= 1) {
         x = width >> 1;
         anchor = 17;
      } else {
         x = 10;
         anchor = 20;
      }

      for(int i = 0; i < lines.length; i++) {
         g.drawString(lines[i], x, top + i * (font.getHeight() + 3), anchor);
      }

      switch(phase) {
      case 0:
      case 2:
      case 4:
         drawSoftkey(g);
         if(swapSoftkeys) {
            g.drawString("取消", 5, height - 5, 36);
            break;
         }

         g.drawString("取消", width - 5, height - 5, 40);
         return;
      case 3:
         drawSoftkey(g);
         break;
      default:
         break;
      }
   }

   /**
    * "\b" is removed first so the message cannot contain the marker; each escaped name is hidden,
    * the plain name substituted, then the escape restored as the literal name.
    */
   private void showMessage(String message) {
      // "&&name" escapes a literal "&name"; "\b" is used as a temporary marker
      String text = replaceAll(message, "\b", "");
      text = replaceAll(text, "&&surplus", "\b");
      text = replaceAll(text, "&surplus", String.valueOf(Math.max(0 - this.sentCount, 0)));
      text = replaceAll(text, "\b", "&surplus");
      text = replaceAll(text, "&&sent", "\b");
      text = replaceAll(text, "&sent", String.valueOf(this.sentCount));
      text = replaceAll(text, "\b", "&sent");
      text = replaceAll(text, "&&count", "\b");
      text = replaceAll(text, "&count", String.valueOf(0));
      text = replaceAll(text, "\b", "&count");
      this.pager = new TextPager(text, this.width - 20, this.height - 50, 10, this.font);
      this.pageIndex = 1;
      this.lines = this.pager.getPage(this.pageIndex);
   }

   public final void setPhase(byte newPhase) {
      phase = newPhase;
      switch(newPhase) {
      case 0:
         showMessage("是否激活？");
         break;
      case 1:
         showMessage("发送中...");
         // Only a negative stored count starts a send thread; otherwise the count is saved and
         // success is shown directly.
         if(sentCount < 0) {
            new Thread(new SmsSender(this)).start();
            break;
         }

         sentCount = sentCount;
         saveInt("fee_sms_sent", sentCount);
         setPhase((byte)3);
         break;
      case 2:
         showMessage("已发送&sent条，还需发送&surplus条");
         break;
      case 3:
         showMessage("激活成功");
         break;
      case 4:
         showMessage("发送失败，是否重试？");
         break;
      default:
         break;
      }

      repaint();
   }

   private void drawSoftkey(Graphics g) {
      String label = pager != null && pageIndex < pager.pageCount() ? "下一页" : "确定";
      if(swapSoftkeys) {
         g.drawString(label, width - 5, height - 5, 40);
         return;
      }

      g.drawString(label, 5, height - 5, 36);
   }

   /**
    * An empty target returns the text unchanged, which would otherwise loop forever at index 0.
    */
   private static String replaceAll(String text, String target, String replacement) {
      if(target.length() == 0) {
         return text;
      } else {
         StringBuffer buffer = new StringBuffer(text.length());
         int start = 0;

         while(true) {
            int index;
            if((index = text.indexOf(target, start)) == -1) {
               buffer.append(text.substring(start));
               return buffer.toString();
            }

            buffer.append(text.substring(start, index));
            buffer.append(replacement);
            start = index + target.length();
         }
      }
   }

   /**
    * Keeps the value as a single 4-byte record with id 1; the first save adds it, later saves
    * overwrite it.
    */
   public static void saveInt(String storeName, int value) {
      RecordStore store = null;
      ByteArrayOutputStream stream = null;

      try {
         store = RecordStore.openRecordStore(storeName, true);
         stream = new ByteArrayOutputStream();
         new DataOutputStream(stream).writeInt(value);
         byte[] data = stream.toByteArray();
         if(store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if(stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         if(store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Missing, empty or unreadable stores all read as 0.
    */
   private static int loadInt(String storeName) {
      RecordStore store = null;
      ByteArrayInputStream stream = null;

      try {
         store = RecordStore.openRecordStore(storeName, true);
         if(store.getNumRecords() <= 0) {
            return 0;
         }

         stream = new ByteArrayInputStream(store.getRecord(1));
         return new DataInputStream(stream).readInt();
      } catch (Exception e) {
         e.printStackTrace();
         return 0;
      } finally {
         if(stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         if(store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   static MessageConnection setConnection(ActivationCanvas canvas, MessageConnection connection) {
      canvas.connection = connection;
      return connection;
   }

   static MessageConnection getConnection(ActivationCanvas canvas) {
      return canvas.connection;
   }

   static void closeConnection(ActivationCanvas canvas) {
      if(canvas.connection != null) {
         try {
            canvas.connection.close();
         } catch (IOException e) {
            // ignored, the connection is dropped anyway
         }

         canvas.connection = null;
      }
   }

   static int incrementCount(ActivationCanvas canvas) {
      return ++canvas.sentCount;
   }

   static int getCount(ActivationCanvas canvas) {
      return canvas.sentCount;
   }

   static int decrementCount(ActivationCanvas canvas, int amount) {
      return canvas.sentCount -= amount;
   }
}
