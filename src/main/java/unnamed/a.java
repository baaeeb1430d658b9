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

    public void b(int i) {
        a_3.notifyDestroyed();
    }
}
