package menu;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import I18n.I18nManager;


import host.UnpaidPurchaseManager;

import nubs.Game;

import testsupport.GdxTestApp;
import testsupport.TestActionResolver;

import utils.Screen;

/**
 * Runs a nubs.Game frame by frame on the test window's GL thread, reporting Android as the
 * program's host does, with the user's files under a clean user.home/.nubs/.
 */
public class GameDriver {
	/** The platform as tests see it: the title of the last information dialog (the network thread may set it). */
	public static class Resolver extends TestActionResolver {
		public volatile String info;

		@Override
		public void openInformationDialog(String title, String message, String buttonText) {
			super.openInformationDialog(title, message, buttonText);
			info = title;
		}
	}

	public final Resolver ar = new Resolver();
	public final Game game = new Game(ar);
	private Application android;

	public GameDriver() {
		GdxTestApp.run(() -> {
			final Application real = Gdx.app;
			android = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] { Application.class }, (p, m, a) -> {
				if (m.getName().equals("getType"))
					return Application.ApplicationType.Android;
				try {
					return m.invoke(real, a);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			});
			Gdx.app = android;
			Gdx.files.external(ar.getExternalPrefix()).deleteDirectory();
			// The host's store stand-in, set before the game starts as the host does.
			PurchaseSystem.setManager(new UnpaidPurchaseManager());
			game.create();
			game.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		});
	}

	public Screen screen() {
		return (Screen) get(game, "screen");
	}

	/** One frame of the program; returns the screen that is current after it. */
	public Screen frame() {
		return GdxTestApp.run(() -> {
			Gdx.app = android;
			game.render();
			return screen();
		});
	}

	/** Renders frames until the current screen is a {@code type}, for at most 60 s. */
	public <T extends Screen> T frameUntil(Class<T> type) {
		long end = System.currentTimeMillis() + 60000;
		while (!type.isInstance(frame())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no " + type.getSimpleName() + ", still " + screen());
		}
		return type.cast(screen());
	}

	/** The buttons on the stage that has the input, in layout order. */
	public List<TextButton> buttons() {
		return GdxTestApp.run(() -> {
			List<TextButton> l = new ArrayList<>();
			collect(((Stage) Gdx.input.getInputProcessor()).getRoot(), l);
			return l;
		});
	}

	/** The button showing this menu text (an I18n key, else the text itself), or null. */
	public TextButton button(String key) {
		String text = I18nManager.getMenu(key);
		for (TextButton b : buttons())
			if (text.contentEquals(b.getText()))
				return b;
		return null;
	}

	/** Draws a frame, as the player sees the screen before tapping, then taps the button through the input processor the program installed. */
	public void click(String key) {
		frame();
		final TextButton b = button(key);
		GdxTestApp.run(() -> {
			Stage stage = (Stage) Gdx.input.getInputProcessor();
			Vector2 v = stage.stageToScreenCoordinates(b.localToStageCoordinates(new Vector2(b.getWidth() / 2, b.getHeight() / 2)));
			stage.touchDown((int) v.x, (int) v.y, 0, Input.Buttons.LEFT);
			stage.touchUp((int) v.x, (int) v.y, 0, Input.Buttons.LEFT);
		});
	}

	public void dispose() {
		GdxTestApp.run(() -> game.dispose());
	}

	private static void collect(Group g, List<TextButton> l) {
		for (Actor a : g.getChildren()) {
			if (a instanceof TextButton)
				l.add((TextButton) a);
			if (a instanceof Group)
				collect((Group) a, l);
		}
	}

	/** Reads a field of the object (or a static field when o is a Class). */
	public static Object get(Object o, String name) {
		try {
			Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
			while (true) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(o instanceof Class ? null : o);
				} catch (NoSuchFieldException e) {
					c = c.getSuperclass();
					if (c == null)
						throw new IllegalArgumentException(name);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
