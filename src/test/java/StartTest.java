import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.jalrorel.sdk.ProfileManager;

import host.MidpRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Launches from the Activity. Each test is a process of its own (MidpRunner) with an empty app
 * data folder; the first launch hands its saved data to the second, as a device keeps it between
 * launches.
 */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	private static final String SAVED = "StartTest.saved";

	@Test
	public void a_firstLaunchReachesProfileEntryWithLoadingDone() throws Exception {
		Start.launch();
		Start.until(() -> Game.CurScreenId == Game.Screen_Entry && !Game.Loading(), Start.START_TIMEOUT, "profile entry");

		// leave a profile for the next launch
		Start.locked(() -> ProfileManager.newProfile("Pilot"));
		Start.stop();
		final File saved = Files.createTempDirectory("launch").toFile();
		copy(RuntimeEnvironment.getApplication().getDataDir(), saved);
		System.setProperty(SAVED, saved.getPath());
	}

	@Test
	public void b_launchWithProfileReachesMainMenu() throws Exception {
		final String saved = System.getProperty(SAVED);
		assertNotNull("runs after the first launch", saved);
		copy(new File(saved), RuntimeEnvironment.getApplication().getDataDir());
		Start.launch();
		Start.until(() -> Game.CurScreenId == Game.Screen_MainMenu, Start.START_TIMEOUT, "main menu");

		Start.ticks(25);
		final Bitmap b = Start.shot();
		final Set<Integer> colours = new HashSet<>();
		for (int y = 0; y < b.getHeight(); y += 2) {
			for (int x = 0; x < b.getWidth(); x += 2) {
				colours.add(b.getPixel(x, y));
			}
		}
		assertTrue("the main menu is blank", colours.size() > 2);
		Start.stop();
	}

	static void copy(File from, File to) throws IOException {
		try (Stream<Path> s = Files.walk(from.toPath())) {
			for (Iterator<Path> i = s.iterator(); i.hasNext();) {
				final Path p = i.next();
				final Path q = to.toPath().resolve(from.toPath().relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(q);
				} else {
					Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
