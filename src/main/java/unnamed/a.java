/*
 * Holds the running MIDlet in a_3 on the shared instance g, through which other classes show
 * screens on its Display; b clears a_3 before notifyDestroyed, so a second call does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class a {
    public static a g = new a();
    public LAVALAVA_N60 a_3;
    public a a_8 = this;

    public void d() {
        a_3.showDisplay();
    }

    public void a(Displayable displayable) {
        Display.getDisplay(a_3).setCurrent(displayable);
    }

    /**
     * Ends the MIDlet once: exit calls this after destroyApp did, and the host calls destroyApp again
     * while it ends the MIDlet.
     */
    public void b(int i) {
        LAVALAVA_N60 midlet = a_3;
        a_3 = null;
        if (midlet != null) {
            midlet.notifyDestroyed();
        }
    }
}
