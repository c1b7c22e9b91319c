package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the activation messages still owed (a negative count), one at a time. The address comes
 * from the application property Fee-SMS-Address.
 */
public final class SmsSender implements Runnable {
   private ActivationCanvas canvas;

   public SmsSender(ActivationCanvas canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      try {
         String address = GameCenter.midlet.getAppProperty("Fee-SMS-Address");
         // The connection is kept in the canvas so that closeConnection can close it on both the
         // normal and the failure path.
         MessageConnection connection = ActivationCanvas.setConnection(this.canvas, (MessageConnection) Connector.open("sms://" + address));
         while (ActivationCanvas.getCount(this.canvas) < 0) {
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(GameCenter.midlet.getAppProperty("MIDlet-Name"));
            connection.send(message);
            // The count is saved after every send rather than once at the end.
            ActivationCanvas.saveInt("fee_sms_sent", ActivationCanvas.incrementCount(this.canvas));
            this.canvas.setPhase((byte) 2);
         }

         ActivationCanvas.closeConnection(this.canvas);
         this.canvas.setPhase((byte) 3);
      } catch (Exception e) {
         // Any exception ends in phase 4. Phase 3 is reached only when the count is no longer
         // negative.
         ActivationCanvas.closeConnection(this.canvas);
         this.canvas.setPhase((byte) 4);
      }
   }
}
