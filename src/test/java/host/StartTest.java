/*
 * Builds the launcher Activity with Robolectric, polls until libGDX has drawn at least five
 * frames, and then checks on the app thread which application type, listener and screen are
 * running. Finally the app is asked to exit and the test waits for the window thread to finish.
 */
package host;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import menu.MainmenuScreen;

import nubs.Game;
import nubs.imakegames.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start as the README runs it: the launcher Activity creates the game, which draws in the stand-in window. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidApplication.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class StartTest {
	@Test
	public void launcherStartsTheGameAndItDrawsFrames() throws Exception {
		Robolectric.buildActivity(AndroidLauncher.class).setup();
		long deadline = System.currentTimeMillis() + 60000;
		// Polls every 50 ms for up to 60 s; a window thread that has died fails the test at once
		// instead of waiting out the time.
		while (Gdx.graphics == null || Gdx.graphics.getFrameId() < 5) {
			assertTrue("the game drew no frames", System.currentTimeMillis() < deadline && ShadowAndroidApplication.window.isAlive());
			Thread.sleep(50);
		}
		final CountDownLatch seen = new CountDownLatch(1);
		// Holds the app type, the listener, and the screen or a reflection error, filled in on the
		// app thread and read after the latch opens.
		final Object[] state = new Object[3];
		Gdx.app.postRunnable(() -> {
			state[0] = Gdx.app.getType();
			state[1] = Gdx.app.getApplicationListener();
			try {
				// Game keeps its screen in a private field, so it is read through reflection.
				Field screen = Game.class.getDeclaredField("screen");
				screen.setAccessible(true);
				state[2] = screen.get(state[1]);
			} catch (ReflectiveOperationException e) {
				state[2] = e;
			}
			seen.countDown();
		});
		assertTrue(seen.await(30, TimeUnit.SECONDS));
		assertTrue(state[0] == Application.ApplicationType.Android);
		assertTrue(state[1] instanceof Game);
		// The frames drawn so far were the main menu's.
		assertTrue(String.valueOf(state[2]), state[2] instanceof MainmenuScreen);
		Gdx.app.exit();
		ShadowAndroidApplication.window.join(30000);
	}
}
