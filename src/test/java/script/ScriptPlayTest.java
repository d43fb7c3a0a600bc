/*
 * Plays shipped scripts through a ScriptManager whose scriptables are the Curtain, the HUD and a
 * lambda that records every ScriptObject it receives. The class setup loads the atlases and save
 * slot 0 and registers the Curtain once. Before each test the save is loaded and a new
 * TimeManager, ScriptManager and HUD are built. step advances the HUD and manager in 0.02 s
 * frames, and release imitates a button press through the resolver's gamepad list. The tests check
 * the intro's order and timing, branches picked by a dialog answer and by saved items, fast
 * forward, and that every script name the game uses is shipped and parses.
 */
package script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import curtain.Curtain;

import hud.HUD;

import persistence.player.SaveManager;

import script.objects.DialogSO;
import script.objects.EventSO;
import script.objects.MoveSO;
import script.objects.PlayAnimationSO;

import servicelocator.SL;

import testsupport.GdxTestApp;
import testsupport.TestActionResolver;

import utils.TextureLoader;
import utils.TimeManager;

/** Shipped scripts played by the ScriptManager, with the HUD and a recorder as scriptables. */
public class ScriptPlayTest {
	private static TestActionResolver ar;

	/**
	 * JUnit builds a new instance for each test, so this starts empty. Tests that play more than
	 * once clear it themselves.
	 */
	private final List<ScriptObject> seen = new ArrayList<>();
	private TimeManager tm;
	private ScriptManager sm;
	private HUD hud;

	@BeforeClass
	public static void startGame() {
		GdxTestApp.run(() -> {
			ar = new TestActionResolver();
			TextureLoader.loadAtlases(ar);
			SaveManager.setup(0, ar);
			SL.register(Curtain.class, new Curtain());
		});
	}

	@Before
	public void newManager() {
		GdxTestApp.run(() -> {
			SaveManager.load();
			tm = new TimeManager();
			sm = new ScriptManager(tm);
			hud = new HUD(ar);
			sm.addScriptable(SL.get(Curtain.class));
			sm.addScriptable(hud);
			// The recorder returns null and adds each object it is sent to seen.
			sm.addScriptable(so -> {
				seen.add(so);
				return null;
			});
		});
	}

	private void step(float seconds) {
		GdxTestApp.run(() -> {
			// Seconds are rounded to frames of 0.02, so 0.06 gives 3 frames and 1.4 gives 70.
			for (int i = 0; i < Math.round(seconds / 0.02f); i++) {
				hud.update(0.02f, 0.02f);
				sm.update(0.02f);
			}
		});
	}

	/** Presses and releases a gamepad button with the HUD reading input, as each frame does. */
	private void release(boolean isShoot) {
		GdxTestApp.run(() -> {
			// The button is held during the first input call and gone during the second, so the
			// HUD sees it pressed and then released.
			String button = isShoot ? "getShoot" : "getJump";
			ar.gamepad.add(button);
			hud.input();
			ar.gamepad.remove(button);
			hud.input();
		});
	}

	private List<String> seenNames() {
		List<String> names = new ArrayList<>();
		for (ScriptObject so : seen)
			names.add(so instanceof EventSO ? ((EventSO) so).value : so.getClass().getSimpleName());
		return names;
	}

	@Test
	public void introSpawnsTheBoomerangMovesSleepsShowsItsDialogAndEnds() {
		GdxTestApp.run(() -> sm.setScript("intro"));
		step(0.06f);
		// The first 3 frames send four objects.
		assertEquals(List.of("SpawnBoomerangItemSO", "FadeSO", "DisableControlsSO", "FadeSO"), seenNames());
		// The walk waits until the hero has run into the sector.
		step(1.4f);
		// 1.4 s later nothing new has arrived. The MoveSO follows within the next 0.2 s.
		assertEquals(4, seen.size());
		step(0.2f);
		assertEquals("MoveSO", seenNames().get(4));
		MoveSO move = (MoveSO) seen.get(4);
		// The move is for sid 1, heading left at speed 3.
		assertEquals(1, move.sid);
		assertEquals(-1, move.direction.x, 0);
		assertEquals(3, move.speed, 0);

		step(0.9f);
		assertEquals(5, seen.size());
		step(0.2f);
		assertTrue(seen.get(5) instanceof PlayAnimationSO);
		assertTrue(seen.get(6) instanceof DialogSO);
		assertTrue(hud.isShowingDialog());

		step(3);
		// Three seconds with the dialog shown add nothing, so only input lets the script go on.
		assertEquals("the dialog holds the script", 7, seen.size());
		release(false);
		step(0.04f);
		assertEquals(List.of("EndDialogSO", "EnableControlsSO"), seenNames().subList(7, 9));
		assertFalse(hud.isShowingDialog());
		assertFalse(sm.isScriptActive());
	}

	@Test
	public void payGateAnswerPicksBranch() {
		// The same manager plays the script twice. The shoot button answers yes and the jump
		// button answers no.
		for (boolean yes : new boolean[] { true, false }) {
			seen.clear();
			GdxTestApp.run(() -> sm.setScript("dialogPayGate"));
			step(0.02f);
			release(false);
			step(0.02f);
			assertTrue(hud.isShowingDialog());
			step(1);
			assertEquals("the question holds the script", 3, seen.size());

			release(yes);
			step(0.1f);
			List<String> names = seenNames();
			// Only the yes branch sends the startPaying event, and both branches end with
			// EndDialogSO and EnableControlsSO.
			assertEquals(yes ? List.of("EndDialogSO", "EnableControlsSO", "startPaying")
					: List.of("EndDialogSO", "EnableControlsSO"), names.subList(3, names.size()));
			assertFalse(sm.isScriptActive());
		}
	}

	@Test
	public void fastForwardSkipsDialogsAndRunsToTheEnd() {
		GdxTestApp.run(() -> {
			sm.setScript("intro");
			sm.update(0.02f);
			assertTrue(sm.isFFAllowed());
			sm.enterFFMode();
			// Entering fast forward raises the time scale to 100. It is back at 1 once the script
			// has ended.
			assertEquals(100, tm.getTimeScale(), 0);
		});
		// No input: the dialog is never sent, so nothing waits for it.
		step(2.8f);
		for (ScriptObject so : seen)
			assertFalse(so instanceof DialogSO);
		// The intro still finishes with EnableControlsSO.
		assertEquals("EnableControlsSO", seenNames().get(seen.size() - 1));
		assertFalse(sm.isScriptActive());
		assertFalse(hud.isShowingDialog());
		assertEquals(1, tm.getTimeScale(), 0);
	}

	/**
	 * Parses the classpath script directly and runs its ScriptExecutor with empty lists, with the
	 * recorder waiting in toAdd. update returns true when the script is finished, and more than 9
	 * updates fails the test.
	 */
	private List<String> runConditions() {
		seen.clear();
		GdxTestApp.run(() -> {
			Script s = new ScriptParser().read(Gdx.files.classpath("script/conditions.xml"));
			ScriptExecutor ex = new ScriptExecutor(s, "conditions", false);
			List<IScriptable> scriptables = new ArrayList<>();
			List<IScriptable> toAdd = new ArrayList<>(List.<IScriptable>of(so -> {
				seen.add(so);
				return null;
			}));
			int updates = 0;
			while (!ex.update(0.02f, new ArrayList<>(), scriptables, toAdd, false))
				assertTrue(++updates < 10);
		});
		return seenNames();
	}

	@Test
	public void conditionsPickTheirBranch() {
		assertEquals(List.of("no lamp", "no diamonds", "no question"), runConditions());
		SaveManager.addCollectedItem("lamp");
		// After "lamp" is collected only the first branch changes, so each condition reads its own
		// saved state.
		assertEquals(List.of("lamp found", "no diamonds", "no question"), runConditions());
	}

	@Test
	public void everyScriptTheGameAsksForIsShippedAndParses() {
		// The names are a fixed list, plus each sector's initialScript, plus every file in the
		// scripts folder.
		List<String> names = new ArrayList<>(List.of("dialogPayGate", "dialogPayGateShort", "endBossFightEnd", "wonHeliFight",
				"genieEncounter", "theEnd"));
		for (FileHandle sector : Gdx.files.internal("sectors").list()) {
			// The attribute is read from each sector's m.xml. An empty or missing value adds no
			// name.
			Matcher m = Pattern.compile("initialScript=\"([^\"]*)\"").matcher(sector.child("m.xml").readString());
			if (m.find() && !m.group(1).isEmpty())
				names.add(m.group(1));
		}
		for (FileHandle f : Gdx.files.internal("scripts").list())
			names.add(f.nameWithoutExtension());

		ScriptRepository repository = new ScriptRepository();
		// setup runs inside the app because it needs Gdx.files.
		GdxTestApp.run(repository::setup);
		for (String name : names) {
			Script s = repository.get(name);
			// Each name must give a non-null script with at least one entry, and the failure
			// message names the script.
			assertTrue(name, s != null && !s.list.isEmpty());
		}
	}
}
