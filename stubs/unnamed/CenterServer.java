/*
 * STAND-IN for the game-center server, which cannot be had. It serves the center from the data
 * file /center.txt (src/main/resources) and keeps every change in memory for the run.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

final class CenterServer {
   String version;
   private Vector users = new Vector();
   private Vector sections = new Vector();
   private Vector definitions = new Vector();
   private Vector boards = new Vector();
   private Hashtable scores = new Hashtable();
   private Hashtable progress = new Hashtable();
   private Hashtable unlocks = new Hashtable();

   /**
    * Lines of fields split at '|': version, user (name, nickname, friends split at ','), section
    * (screen id, title), achievement (name, description, points, event tag, threshold), event
    * (user, tag, value: progress already made), board (name, title), score (board, user, score).
    */
   CenterServer(String path) {
      StringBuffer data = new StringBuffer();
      try {
         InputStreamReader reader = new InputStreamReader(this.getClass().getResourceAsStream(path), "UTF-8");
         for (int c = reader.read(); c >= 0; c = reader.read()) {
            data.append((char) c);
         }

         reader.close();
      } catch (java.io.IOException e) {
         throw new RuntimeException(e.toString());
      }

      Vector lines = split(data.toString(), '\n');
      for (int i = 0; i < lines.size(); ++i) {
         String line = ((String) lines.elementAt(i)).trim();
         if (line.length() == 0 || line.charAt(0) == '#') {
            continue;
         }

         Vector fields = split(line, '|');
         String kind = (String) fields.elementAt(0);
         if (kind.equals("version")) {
            this.version = (String) fields.elementAt(1);
         } else if (kind.equals("user")) {
            this.users.addElement(new String[]{(String) fields.elementAt(1), (String) fields.elementAt(2), (String) fields.elementAt(3)});
         } else if (kind.equals("section")) {
            this.sections.addElement(new String[]{(String) fields.elementAt(1), (String) fields.elementAt(2)});
         } else if (kind.equals("achievement")) {
            this.definitions.addElement(new Achievement((String) fields.elementAt(1), (String) fields.elementAt(2), number(fields, 3), number(fields, 4), number(fields, 5)));
         } else if (kind.equals("event")) {
            this.sendEvent((String) fields.elementAt(1), number(fields, 2), number(fields, 3));
         } else if (kind.equals("board")) {
            this.boards.addElement(new String[]{(String) fields.elementAt(1), (String) fields.elementAt(2)});
            this.scores.put(fields.elementAt(1), new Vector());
         } else if (kind.equals("score")) {
            this.submit((String) fields.elementAt(1), (String) fields.elementAt(2), number(fields, 3));
         }
      }
   }

   private static int number(Vector fields, int index) {
      return Integer.parseInt((String) fields.elementAt(index));
   }

   private static Vector split(String text, char separator) {
      Vector parts = new Vector();
      int start = 0;
      for (int end = text.indexOf(separator); end >= 0; end = text.indexOf(separator, start)) {
         parts.addElement(text.substring(start, end));
         start = end + 1;
      }

      parts.addElement(text.substring(start));
      return parts;
   }

   private String[] user(String userName) {
      for (int i = 0; i < this.users.size(); ++i) {
         String[] user = (String[]) this.users.elementAt(i);
         if (user[0].equals(userName)) {
            return user;
         }
      }

      return null;
   }

   /**
    * Logs in the first user.
    */
   FriendInfo login() {
      String[] user = (String[]) this.users.elementAt(0);
      return new FriendInfo(user[0], user[1], this.points(user[0]));
   }

   boolean isUser(String userName) {
      return this.user(userName) != null;
   }

   /**
    * The licence check is never granted here.
    */
   boolean verify(String channelId, int version) {
      return false;
   }

   Vector sections() {
      return this.sections;
   }

   /**
    * Adds value to the user's sum for tag; each achievement of that tag whose threshold the sum
    * reaches unlocks now.
    */
   synchronized void sendEvent(String userName, int tag, int value) {
      String key = userName + "/" + tag;
      Integer old = (Integer) this.progress.get(key);
      int sum = (old == null ? 0 : old.intValue()) + value;
      this.progress.put(key, new Integer(sum));
      for (int i = 0; i < this.definitions.size(); ++i) {
         Achievement definition = (Achievement) this.definitions.elementAt(i);
         String unlockKey = userName + "/" + i;
         if (definition.tag == tag && sum >= definition.threshold && this.unlocks.get(unlockKey) == null) {
            this.unlocks.put(unlockKey, new Long(System.currentTimeMillis()));
         }
      }
   }

   /**
    * Every achievement, marked unlocked with its time for this user.
    */
   synchronized Vector achievements(String userName) {
      Vector all = new Vector();
      for (int i = 0; i < this.definitions.size(); ++i) {
         Achievement definition = (Achievement) this.definitions.elementAt(i);
         Achievement achievement = new Achievement(definition.name, definition.description, definition.points, definition.tag, definition.threshold);
         Long time = (Long) this.unlocks.get(userName + "/" + i);
         if (time != null) {
            achievement.unlocked = true;
            achievement.unlockTime = time.longValue();
         }

         all.addElement(achievement);
      }

      return all;
   }

   private int points(String userName) {
      int sum = 0;
      Vector all = this.achievements(userName);
      for (int i = 0; i < all.size(); ++i) {
         Achievement achievement = (Achievement) all.elementAt(i);
         if (achievement.unlocked) {
            sum += achievement.points;
         }
      }

      return sum;
   }

   /**
    * The user first, then the user's friends, each with the points of their unlocked
    * achievements.
    */
   Vector friends(String userName) {
      Vector list = new Vector();
      list.addElement(new FriendInfo(userName, this.user(userName)[1], this.points(userName)));
      Vector names = split(this.user(userName)[2], ',');
      for (int i = 0; i < names.size(); ++i) {
         String name = (String) names.elementAt(i);
         list.addElement(new FriendInfo(name, this.user(name)[1], this.points(name)));
      }

      return list;
   }

   /**
    * Boards as {name, title}.
    */
   Vector boards() {
      return this.boards;
   }

   /**
    * The board's rows (nickname, score), highest first.
    */
   synchronized Vector scores(String board) {
      Vector rows = (Vector) this.scores.get(board);
      Vector copy = new Vector();
      for (int i = 0; rows != null && i < rows.size(); ++i) {
         copy.addElement(rows.elementAt(i));
      }

      return copy;
   }

   /**
    * Keeps the user's best score on the board, the rows highest first.
    */
   synchronized void submit(String board, String userName, int score) {
      Vector rows = (Vector) this.scores.get(board);
      for (int i = 0; i < rows.size(); ++i) {
         FriendInfo row = (FriendInfo) rows.elementAt(i);
         if (row.userName.equals(userName)) {
            if (row.points >= score) {
               return;
            }

            rows.removeElementAt(i);
            break;
         }
      }

      int at = 0;
      while (at < rows.size() && ((FriendInfo) rows.elementAt(at)).points >= score) {
         ++at;
      }

      rows.insertElementAt(new FriendInfo(userName, this.user(userName)[1], score), at);
   }
}
