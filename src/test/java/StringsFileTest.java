import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.android.AppCtrl;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(host.MidpRunner.class)
public class StringsFileTest {
    /**
     * t.dat holds, in each language of its lang_list, every key the game's classes ask for without
     * a default and the SDK's text keys, and the APILEVEL the SDK checks.
     */
    @Test
    public void holdsEveryKeyAsked() throws Exception {
        AppCtrl.context = Robolectric.buildActivity(Activity.class).create().get();
        StringBuilder game = new StringBuilder();
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get("src/main/java"))) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                game.append(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
            }
        }
        Strings.readFile("/trans/t.dat", null, null, "_eop_"); // the settings, as Game.Init reads them
        for (String lang : Strings.getProperty("lang_list").split(",")) {
            Strings.reset();
            Strings.readFile("/trans/t.dat", null, null, "_eop_");
            Strings.readFile("/trans/t.dat", "_" + lang, null, null); // the texts, as activateLocalization reads them
            int n = assertKeys("getProperty\\(\"([^\"]+)\"\\)|\"((?:award|help)_\\w+)\"", game)
                    + assertKeys("prefix \\+ \"(\\d+)\"", read("com/jalrorel/sdk/Strings.java"));
            assertTrue(lang, n > 200);
        }
        Matcher api = Pattern.compile("LIB_API_LEVEL = (\\d+)").matcher(read("com/jalrorel/sdk/HCLib.java"));
        assertTrue(api.find());
        assertEquals(api.group(1), Strings.getProperty("APILEVEL"));
    }

    private static int assertKeys(String regex, CharSequence text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        int n = 0;
        while (m.find()) {
            String key = m.group(1) != null ? m.group(1) : m.group(2);
            if (!key.equals("SOUND_PRIORITY")) { // SoundManager.setPriority ignores it
                assertNotNull(key, Strings.getProperty(key));
                n++;
            }
        }
        return n;
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/main/java", name)), StandardCharsets.UTF_8);
    }
}
