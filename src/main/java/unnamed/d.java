/*
 * Shows the global score table in a form. a clears it, shows Loading and starts run on a new
 * thread, which downloads the whole reply from the Score-URL property and lists it numbered. Any
 * failure replaces the list with an error line. Any command returns to the main menu canvas.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class d extends Form implements CommandListener, Runnable {
    public LAVALAVA_N60 midlet;

    public d(LAVALAVA_N60 midlet) {
        super("Global Scorecard");
        this.midlet = midlet;
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    public void a() {
        deleteAll();
        append("Loading...\n");
        new Thread(this).start();
    }

    /**
     * Fetches the table, one "name TAB score" line a row, best first.
     */
    public void run() {
        try {
            HttpConnection c = (HttpConnection) Connector.open(midlet.getAppProperty("Score-URL"));
            InputStream in = c.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int ch;
            // Reads to the end of the stream before decoding, so a multibyte character in a name
            // is never split.
            while ((ch = in.read()) != -1) {
                out.write(ch);
            }
            in.close();
            c.close();
            String table = new String(out.toByteArray(), "UTF-8");
            deleteAll();
            int start = 0;
            // Each line becomes one entry with its rank, and its tab becomes a space, so "Bo
            // Smith\t30\n" shows as "1. Bo Smith 30".
            for (int rank = 1; start < table.length(); rank++) {
                int end = table.indexOf('\n', start);
                append(rank + ". " + table.substring(start, end).replace('\t', ' ') + "\n");
                start = end + 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            deleteAll();
            append("The score server can't be reached.\n");
        }
    }

    public void commandAction(Command c, Displayable displayable) {
        a.g.a(midlet.menuCanvas);
    }
}
