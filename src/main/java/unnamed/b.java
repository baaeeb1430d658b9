/*
 * Takes the player's name after a game and ranks the score into the MIDlet's top-five arrays. It
 * then saves the whole table as one delimited UTF-8 string in record 1 of the record store and
 * returns to the main menu. a_4 loads that string into a_8 for the MIDlet to parse. With submit
 * set, run posts the score on its own thread, so the menu appears without waiting on the network.
 */
package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class b extends TextBox implements CommandListener, Runnable {
    /**
     * The stored table: name@score/name*score~name^score(name)score!name#score%r1&r2$r3+
     */
    public static String a_8;
    public boolean submit;
    public int score;
    public String name;
    public LAVALAVA_N60 midlet;

    public b(boolean submit, int score, LAVALAVA_N60 midlet) {
        super("Enter your name", "", 10, TextField.ANY);
        this.submit = submit;
        this.score = score;
        this.midlet = midlet;
        addCommand(new Command("OK", Command.OK, 1));
        setCommandListener(this);
    }

    public static void a_4() {
        // Kept as the table when the store has no record or opening it fails; the exception is
        // only printed.
        a_8 = "@0/*0~^0()0!#0%&$+";
        try {
            RecordStore store = RecordStore.openRecordStore("LAVALAVA_N60", true);
            if (store.getNumRecords() > 0) {
                a_8 = new String(store.getRecord(1), "UTF-8");
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
        // The table's delimiters are left out of the name, because loadRecords would cut the table there.
        String typed = getString();
        StringBuffer kept = new StringBuffer();
        for (int k = 0; k < typed.length(); k++) {
            if ("@/*~^()!#%&$+".indexOf(typed.charAt(k)) < 0) {
                kept.append(typed.charAt(k));
            }
        }
        name = kept.toString();
        // i counts the entries the score does not beat, so a tie ranks below the older entry. With
        // 500, 400, 300, 200, 100, a 250 stops at i = 3, the rows from there move down one and 100
        // drops off. A later 100 beats nothing, i reaches 5 and the arrays stay as they are.
        int i = 0;
        while (i < 5 && score <= midlet.topScores[i]) {
            i++;
        }
        if (i < 5) {
            for (int j = 4; j > i; j--) {
                midlet.topNames[j] = midlet.topNames[j - 1];
                midlet.topScores[j] = midlet.topScores[j - 1];
            }
            midlet.topNames[i] = name;
            midlet.topScores[i] = score;
        }
        String[] n = midlet.topNames;
        int[] s = midlet.topScores;
        a_8 = n[0] + "@" + s[0] + "/" + n[1] + "*" + s[1] + "~" + n[2] + "^" + s[2] + "(" + n[3] + ")" + s[3]
                + "!" + n[4] + "#" + s[4] + "%" + midlet.record1 + "&" + midlet.record2 + "$" + midlet.record3 + "+";
        try {
            RecordStore store = RecordStore.openRecordStore("LAVALAVA_N60", true);
            byte[] data = a_8.getBytes("UTF-8");
            // Record 1 is replaced once it exists and added on the first save; a failed save
            // leaves the new ranking only in memory.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (submit) {
            new Thread(this).start();
        }
        midlet.mode = 1;
        LAVALAVA_N60.state = 1;
        a.g.a(midlet.menuCanvas);
    }

    /**
     * Sends the name and score to the global scorecard.
     */
    public void run() {
        try {
            HttpConnection c = (HttpConnection) Connector.open(midlet.getAppProperty("Score-URL"));
            c.setRequestMethod(HttpConnection.POST);
            OutputStream out = c.openOutputStream();
            out.write((score + "\n" + name).getBytes("UTF-8"));
            out.close();
            // Asking for the response code makes the connection send the body and wait for the
            // reply; the code itself is not checked.
            c.getResponseCode();
            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
