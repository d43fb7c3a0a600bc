/*
 * Drives the map editor end to end on a scratch copy of the working directory. A class-wide proxy
 * over the debug settings points the asset, sector and block paths into a temp folder and starts
 * the game straight in the editor at sector (1,30). Before each test the directory is copied again
 * and a fresh GameDriver is rendered until a Mapeditor shows. Each frame installs a proxy Input
 * whose mouse position and held keys and buttons come from this test's fields, so typing, clicking
 * and pressing are emulated by setting those fields and rendering frames. Results are read back
 * through the sector parsers or from private editor fields.
 */
package mapeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import camera.Camera;

import control.Control;
import control.IControllable;

import debug.DSM;
import debug.IDebugSettings;
import debug.ProductionSettings;

import entities.Drawbridge;
import entities.EntityManager;
import entities.MyEntity;
import entities.PullSwitch;
import entities.Wisp;
import entities.hero.Hero;
import entities.npcs.Jack;
import entities.spawn.DefaultSpawnpoint;
import entities.trigger.Connection;
import entities.worm.Worm;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import ingame.IngameScreen;

import map.Map;

import menu.GameDriver;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import persistence.sectors.EntityParser;
import persistence.sectors.MapParser;

import servicelocator.SL;

import testsupport.GdxTestApp;

import utils.Screen;

import world.World;

/**
 * The editor, started by the debug settings on sector 1_30 of a copy of the assets, driven through
 * its input: typed mode keys, the mouse and held keys.
 */
public class MapeditorJobsTest {
	/**
	 * Root of the copy, shared by all tests: created in settings, wiped by empty before each test
	 * and deleted in clean.
	 */
	private static Path assets;
	/**
	 * Key codes the proxy Input reports as held; a concurrent set because it is written by the
	 * test and read inside frames run through GdxTestApp.
	 */
	private final Set<Integer> keys = ConcurrentHashMap.newKeySet();
	private final Set<Integer> buttons = ConcurrentHashMap.newKeySet();
	/**
	 * Screen pixel position returned by the proxy's getX() and getY(), with y counted from the top
	 * as libGDX input does.
	 */
	private volatile int mouseX, mouseY;
	private GameDriver d;
	/**
	 * Built on the first frame of each test instance and reused, wrapping whatever Gdx.input was
	 * at that moment.
	 */
	private Input input;
	/**
	 * The current editor; tests replace it after a sector change, because frameUntil(old) waits
	 * for a different Mapeditor instance.
	 */
	private Mapeditor editor;

	/** Settings that start in the editor and read and write the sectors of the copy. */
	@BeforeClass
	public static void settings() throws Exception {
		assets = Files.createTempDirectory("editor");
		final String path = assets.toAbsolutePath() + "/";
		final IDebugSettings production = new ProductionSettings();
		// The listed methods are answered here and every other call goes to ProductionSettings, so
		// only the start-up flags, the spawn sector (1,30) and the paths differ from production.
		IDebugSettings s = (IDebugSettings) Proxy.newProxyInstance(IDebugSettings.class.getClassLoader(), new Class<?>[] { IDebugSettings.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "isLoadExternalFile":
			case "isAllowMapeditor":
			case "isStartWithMapeditor":
			case "loadGameDirectly":
			case "isManualSpawn":
				return true;
			case "getSpawnBx":
				return 1;
			case "getSpawnBy":
				return 30;
			case "getAbsoluteAssetsPath":
				return path;
			case "getAbsoluteSectorPath":
				return path + "sectors/";
			case "getAbsoluteBlocksPath":
				return path + "blocks/";
			default:
				return m.invoke(production, a);
			}
		});
		// The settings object is a private static field of DSM, so it is replaced reflectively
		// with a null receiver, once for the class before any GameDriver starts the game.
		Field f = DSM.class.getDeclaredField("s");
		f.setAccessible(true);
		f.set(null, s);
	}

	@Before
	public void start() throws IOException {
		// Emptying first keeps files that an earlier test created, such as a new 2_30 sector, from
		// carrying over, which REPLACE_EXISTING alone would not remove.
		empty();
		// Files.walk visits a directory before its entries, and copying a directory creates an
		// empty one at the target, so parents exist before their files are copied in.
		final Path from = new File(".").toPath().toAbsolutePath().normalize();
		try (Stream<Path> all = Files.walk(from)) {
			// The stream is iterated through a cast method reference so that Files.copy can throw
			// IOException from the loop body, which a forEach lambda could not.
			for (Path p : (Iterable<Path>) all::iterator)
				if (!p.equals(from))
					Files.copy(p, assets.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		d = new GameDriver();
		// With no old editor, any Mapeditor ends the wait, since the settings start the game in
		// the editor.
		editor = frameUntil(null);
	}

	@After
	public void end() {
		// d stays null if start failed before the driver was built, for example when the copy
		// threw.
		if (d != null)
			d.dispose();
	}

	@AfterClass
	public static void clean() throws IOException {
		empty();
		// Files.delete fails on a directory that still has entries, hence the call to empty first.
		Files.delete(assets);
	}

	private static void empty() throws IOException {
		try (Stream<Path> old = Files.walk(assets)) {
			// In reverse order a child path such as a/b sorts before its parent a, so files go
			// before their directories; the root itself is kept for the next test.
			old.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(assets)).forEach(p -> p.toFile().delete());
		}
	}

	/** One frame of the program, with the test's mouse and keys. */
	private Screen frame() {
		return GdxTestApp.run(() -> {
			// Each frame reinstalls the driver's Android-typed Application, read from its private
			// field.
			Gdx.app = (Application) GameDriver.get(d, "android");
			if (input == null) {
				final Input real = Gdx.input;
				input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] { Input.class }, (p, m, a) -> {
					// The switch key is the method name plus the argument count, e.g.
					// isKeyPressed(int) becomes "isKeyPressed1", so overloads such as getX(int
					// pointer), "getX1", fall through to the real input.
					switch (m.getName() + (a == null ? 0 : a.length)) {
					case "getX0":
						return mouseX;
					case "getY0":
						return mouseY;
					case "isKeyPressed1":
						return keys.contains(a[0]);
					case "isButtonPressed1":
						return buttons.contains(a[0]);
					default:
						try {
							return m.invoke(real, a);
						} catch (InvocationTargetException e) {
							// Unwrapping gives the caller the real input's own exception instead
							// of the reflection wrapper.
							throw e.getCause();
						}
					}
				});
			}
			// Installed before every render, like Gdx.app, so each frame polls the test's mouse
			// and keys.
			Gdx.input = input;
			d.game.render();
			return d.screen();
		});
	}

	/** Renders frames until a screen of this type other than {@code old} is the screen. */
	private <T extends Screen> T frameUntil(Class<T> type, Screen old) {
		// Waits at most 60 s; the assertion message names the screen still shown.
		long end = System.currentTimeMillis() + 60000;
		Screen s;
		// The check s == old rejects the editor passed in, so after a sector change the loop runs
		// until the newly built Mapeditor is current; with old null, any instance of the type ends
		// it.
		while (!type.isInstance(s = frame()) || s == old)
			assertTrue("still " + s, System.currentTimeMillis() < end);
		return type.cast(s);
	}

	private Mapeditor frameUntil(Mapeditor old) {
		return frameUntil(Mapeditor.class, old);
	}

	/** Types a mode key once the letters typed before have timed out. */
	private void type(String letters) {
		// Mode letters pile up in the editor's key buffer; waiting until it is empty keeps the new
		// letters from joining earlier ones.
		while (GameDriver.get(GameDriver.get(editor, "keyBuffer"), "buffer").toString().length() > 0)
			frame();
		GdxTestApp.run(() -> {
			for (char ch : letters.toCharArray())
				Gdx.input.getInputProcessor().keyTyped(ch);
		});
		// One frame so the editor acts on the letters.
		frame();
	}

	/** Holds the keys for a frame, then lets go of the last one while the others stay held. */
	private void press(Integer... k) {
		// For press(CONTROL_LEFT, S) the first frame sees both keys, the second only Ctrl, and
		// then all are cleared without a frame, so the next frame sees none.
		keys.addAll(List.of(k));
		frame();
		keys.remove(k[k.length - 1]);
		frame();
		keys.clear();
	}

	/**
	 * One frame with the button down and one with it up.
	 */
	private void click(int button) {
		buttons.add(button);
		frame();
		buttons.remove(button);
		frame();
	}

	/** Puts the mouse on this world position and lets the modes see it. */
	private void mouseAt(float x, float y) {
		GdxTestApp.run(() -> {
			Camera c = SL.get(Camera.class);
			// World to screen: the camera gives the world position of pixels 0 and 1, so pixel =
			// (x - x0) / step. With x0 = 5 and pixel 1 at 5.05, x = 20 gives 15 / 0.05 = 300. A
			// negative step, as on an upward y axis, works the same.
			float x0 = c.getScreenLocationInWorldCoordsX(0), y0 = c.getScreenLocationInWorldCoordsY(0);
			mouseX = Math.round((x - x0) / (c.getScreenLocationInWorldCoordsX(1) - x0));
			mouseY = Math.round((y - y0) / (c.getScreenLocationInWorldCoordsY(1) - y0));
		});
		frame();
	}

	/** Places one entity with the placer mode of this key. */
	private void place(String key, float x, float y) {
		type(key);
		mouseAt(x, y);
		click(Buttons.LEFT);
	}

	private static List<MyEntity.MyEntityData> saved() {
		// Parses the saved entities of sector 1_30 from the copy's sector path.
		return GdxTestApp.run(() -> new EntityParser().read("1_30"));
	}

	/**
	 * First element of the type, or null when there is none.
	 */
	private static <T> T find(List<?> l, Class<T> type) {
		for (Object o : l)
			if (type.isInstance(o))
				return type.cast(o);
		return null;
	}

	@Test
	public void placedEntityIsSavedAndComesBackWhenTheMinimapTravelsToTheSector() {
		place("ja", 20, 10);
		// Ctrl+S saves the sector before the file is read back.
		press(Keys.CONTROL_LEFT, Keys.S);
		Jack.JackData j = find(saved(), Jack.JackData.class);
		assertEquals(new Vector2(20, 10), j.position);

		press(Keys.TAB);
		OrthographicCamera mc = (OrthographicCamera) GameDriver.get(GameDriver.get(editor, "minimap"), "minimapCamera");
		// Projects the centre of the minimap cell of sector (1,30), taking 36 as the cell size so
		// +18 is half a cell.
		Vector3 p = GdxTestApp.run(() -> mc.project(new Vector3(1 * 36 + 18, 30 * 36 + 18, 0)));
		mouseX = (int) p.x;
		// project counts y from the bottom of the window and Input counts from the top, hence the
		// flip.
		mouseY = Gdx.graphics.getHeight() - (int) p.y;
		click(Buttons.LEFT);
		// Travelling builds a new editor, whose entities are loaded from the saved files.
		editor = frameUntil(editor);
		assertEquals("1_30", ((World.SectorData) GameDriver.get(editor, "sd")).getFoldername());
		assertNotNull(find(GdxTestApp.run(() -> SL.get(EntityManager.class).getAt_(new Vector2(20, 10))), Jack.class));
	}

	@Test
	public void placedAttractorAndPusherAreSavedAndLoadBackWithTheSector() {
		place("att", 20, 10);
		place("pus", 30, 10);
		press(Keys.CONTROL_LEFT, Keys.S);
		// Moving to the right-hand neighbour and back forces sector 1_30 to be loaded again from
		// its files.
		press(Keys.ALT_RIGHT, Keys.DPAD_RIGHT);
		editor = frameUntil(editor);
		press(Keys.ALT_RIGHT, Keys.DPAD_LEFT);
		editor = frameUntil(editor);
		Camera c = GdxTestApp.run(() -> SL.get(Camera.class));
		assertEquals(new Vector2(20, 10), c.getPermanentAttractors().get(0).position);
		assertEquals(new Vector2(30, 10), c.getPushers_().get(0).position);
	}

	@Test
	public void paintedGroundIsInTheSavedMap() {
		Map map = (Map) GameDriver.get(editor, "map");
		int i = 20, j = 40;
		// Tile (20,40) starts non-solid; the mouse goes to its centre, and with no mode typed a
		// left click paints it.
		assertEquals(0, map.tiles[i][j].solid);
		mouseAt(i + 0.5f, j + 0.5f);
		click(Buttons.LEFT);
		press(Keys.CONTROL_LEFT, Keys.S);
		Map back = GdxTestApp.run(() -> {
			// A fresh MapParser reads the saved XML, so the check does not see the editor's map in
			// memory.
			MapParser mp = new MapParser(d.ar.createXMLReader(false));
			mp.read("1_30");
			return mp.createMap(World.getSectorData(1, 30));
		});
		assertEquals(1, back.tiles[i][j].solid);
	}

	@Test
	public void removedEntityIsDroppedFromTheSavedFile() {
		// The count is taken from the copied files before the removal.
		int n = saved().size();
		type("rem");
		// The test expects the default spawnpoint of 1_30 at (10,5), the only entity that click
		// should remove.
		mouseAt(10, 5);
		click(Buttons.LEFT);
		press(Keys.CONTROL_LEFT, Keys.S);
		assertEquals(n - 1, saved().size());
		assertNull(find(saved(), DefaultSpawnpoint.DefaultSpawnpointData.class));
	}

	@Test
	public void entityInTheRectangleOfTheMoveModeMovesWithTheArrowKeys() {
		place("ja", 20, 10);
		type("mov");
		// Clicks at (18,8) and (22,12) span a rectangle around the Jack at (20,10); one
		// right-arrow press then moves it by one unit, to (21,10).
		mouseAt(18, 8);
		click(Buttons.LEFT);
		mouseAt(22, 12);
		click(Buttons.LEFT);
		press(Keys.DPAD_RIGHT);
		press(Keys.CONTROL_LEFT, Keys.S);
		assertEquals(new Vector2(21, 10), find(saved(), Jack.JackData.class).position);
	}

	@Test
	public void linkOfTheConnectionModeSurvivesSaveAndLoad() {
		place("pul", 20, 10);
		place("dr", 30, 10);
		// In connection mode the first entity clicked, the pull switch, becomes the trigger and
		// the second, the drawbridge, the triggerable.
		type("con");
		mouseAt(20, 10);
		click(Buttons.LEFT);
		mouseAt(30, 10);
		click(Buttons.LEFT);
		press(Keys.CONTROL_LEFT, Keys.S);
		List<MyEntity.MyEntityData> l = saved();
		Connection.ConnectionData c = find(l, Connection.ConnectionData.class);
		// assertSame shows that the parser links the connection to the very data objects in the
		// same list.
		assertSame(find(l, PullSwitch.PullSwitchData.class), c.getTriggerData());
		assertSame(find(l, Drawbridge.DrawbridgeData.class), c.getTriggerableData());
	}

	@Test
	public void playTestStartsAtTheCursorAsHeroWormOrWispAndF2Returns() {
		// Modes and expected controlled classes are matched by index; each round starts a play
		// test at (20,10).
		String[] modes = { "q", "w", "wi" };
		Class<?>[] as = { Hero.class, Worm.class, Wisp.class };
		for (int k = 0; k < 3; k++) {
			type(modes[k]);
			mouseAt(20, 10);
			click(Buttons.LEFT);
			// A null old screen lets any IngameScreen end the wait.
			frameUntil(IngameScreen.class, null);
			IControllable e = GdxTestApp.run(() -> SL.get(Control.class).getControlled());
			assertSame(as[k], e.getClass());
			// The controlled entity's x may differ from the cursor by up to 1.
			assertEquals(20, ((MyEntity<?>) e).getPosition().x, 1);
			press(Keys.F2);
			// F2 leaves the play test and builds a new editor, which replaces the field for the
			// next round.
			editor = frameUntil(editor);
		}
	}

	@Test
	public void movingToAMissingNeighbourCreatesIt() {
		// The copied assets have no sector (2,30) at the start.
		assertFalse(GdxTestApp.run(() -> World.sectorExists(2, 30)));
		press(Keys.ALT_RIGHT, Keys.DPAD_RIGHT);
		Mapeditor next = frameUntil(editor);
		assertNotSame(editor, next);
		assertEquals("2_30", ((World.SectorData) GameDriver.get(next, "sd")).getFoldername());
		// The new sector's entity file is written into the copy at once.
		assertTrue(Files.exists(assets.resolve("sectors/2_30/e.xml")));
	}
}
