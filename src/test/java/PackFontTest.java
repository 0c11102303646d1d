import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.jalrorel.sdk.android.AppCtrl;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(host.MidpRunner.class)
public class PackFontTest {
    /** Each font loads its glyph table and image pack, measures text and draws it. */
    @Test
    public void eachFontMeasuresAndDraws() {
        AppCtrl.context = Robolectric.buildActivity(Activity.class).create().get();
        Graphics g = Image.createImage(240, 40).getGraphics();
        for (String name : new String[] {"tf", "cf", "sf", "ucf"}) {
            PackFont font = new PackFont();
            font.initFont("/fonts/" + name, 0, 0, 0, false, true);
            assertTrue(name, font.getHeight() > 0);
            assertTrue(name, font.stringWidth("Score 42") > 0);
            // a glyph without its pack image would make this throw
            font.drawString(g, "Score 42", 0, 8, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }
}
