package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.jalrorel.sdk.android.AppCtrl;

import host.MidpRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LcduiTest {

    @Before
    public void context() {
        AppCtrl.context = Robolectric.buildActivity(Activity.class).create().get();
    }

    /** A Form's command gets one button; its click hands the command and the Form to the listener. */
    @Test
    public void commandButtonReachesTheListener() {
        final Form form = new Form("t");
        final Object[] got = new Object[2];
        final Command go = new Command("Go", Command.OK, 0);
        form.addCommand(go);
        form.addCommand(go);
        form.setCommandListener((c, d) -> { got[0] = c; got[1] = d; });
        assertEquals(1, form.layoutScreenCommands.getChildCount());
        form.layoutScreenCommands.getChildAt(0).performClick();
        assertSame(go, got[0]);
        assertSame(form, got[1]);
        form.removeCommand(go);
        assertEquals(0, form.layoutScreenCommands.getChildCount());
    }

    /** An RGB colour is drawn opaque, and only inside the clip set. */
    @Test
    public void canvasDrawsTheColourInsideTheClip() {
        final Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        final Graphics g = new GraphicsCanvas(new android.graphics.Canvas(b));
        g.setColor(0xFF0000);
        g.setClip(5, 5, 10, 10);
        g.fillRect(0, 0, 20, 20);
        assertEquals(5, g.getClipX());
        assertEquals(10, g.getClipWidth());
        assertEquals(0xFFFF0000, b.getPixel(7, 7));
        assertEquals(0, b.getPixel(2, 2));
        assertEquals(0, b.getPixel(15, 15));
    }

    /**
     * callSerially's runnables run one after another on the event (UI) thread, in call order; one
     * called from a runnable runs after it and after those already queued.
     */
    @Test
    public void callSeriallyRunsOnTheEventThreadInOrder() throws Exception {
        final List<String> ran = new ArrayList<>();
        final Display display = Display.getDisplay(null);
        display.callSerially(() -> {
            display.callSerially(() -> ran.add("c" + (Looper.myLooper() == Looper.getMainLooper())));
            ran.add("a" + (Looper.myLooper() == Looper.getMainLooper()));
        });
        display.callSerially(() -> ran.add("b" + (Looper.myLooper() == Looper.getMainLooper())));
        ShadowLooper.idleMainLooper();
        Thread.sleep(100);
        assertEquals(Arrays.asList("atrue", "btrue", "ctrue"), ran);
    }
}
