/*
 * Checks the HUD by feeding it script objects and pick-ups and then reading back pixels. One HUD
 * and one SpriteBatch are made once, on the GL thread, and shared by every test. drawnAt clears
 * the frame, draws the HUD's screen-space layer and returns the strongest red value in a box of
 * pixels. Tests advance the HUD with update() and check when dialogs, control tips and collect
 * animations appear and go away.
 */
package hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ScreenUtils;

import entities.Diamond;
import entities.Key;

import org.junit.BeforeClass;
import org.junit.Test;

import persistence.player.SaveManager;

import physics.Simulator;

import script.ScriptManager;
import script.objects.ControlTipSO;
import script.objects.DialogSO;

import servicelocator.SL;

import testsupport.GdxTestApp;
import testsupport.TestActionResolver;

import utils.TextureLoader;

/** The HUD as the script executor and the hero's pick-ups drive it, drawn into the test window. */
public class HUDTest {
	private static HUD hud;
	private static SpriteBatch sb;

	@BeforeClass
	public static void startGame() {
		GdxTestApp.run(() -> {
			TestActionResolver ar = new TestActionResolver();
			TextureLoader.loadAtlases(ar);
			SaveManager.setup(0, ar);
			SL.register(Simulator.class, new Simulator());
			hud = new HUD(ar);
			sb = new SpriteBatch();
			// The projection puts the origin at the screen centre: a left edge of -width/2 and a
			// bottom of -height/2.
			sb.getProjectionMatrix().setToOrtho2D(-Gdx.graphics.getWidth() / 2, -Gdx.graphics.getHeight() / 2,
					Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		});
	}

	/** Highest red value (0-255) drawn by the HUD's screen layer in a box, counted from the bottom left. */
	private static int drawnAt(int x, int y, int w, int h) {
		return GdxTestApp.run(() -> {
			Gdx.gl.glClearColor(0, 0, 0, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			sb.begin();
			hud.drawScreenSpace(sb, null);
			sb.end();
			// Pixels come back as RGBA bytes, so every fourth byte from index 0 is red; the & 0xFF
			// turns signed bytes into 0 to 255.
			byte[] rgba = ScreenUtils.getFrameBufferPixels(x, y, w, h, false);
			int max = 0;
			for (int i = 0; i < rgba.length; i += 4)
				max = Math.max(max, rgba[i] & 0xFF);
			return max;
		});
	}

	private static int topCentre() {
		// A 120 by 60 box centred on the top edge of the screen.
		return drawnAt(Gdx.graphics.getWidth() / 2 - 60, Gdx.graphics.getHeight() - 60, 120, 60);
	}

	@Test
	public void dialogShowsAndHoldsUntilItContinuesByItself() {
		DialogSO dso = new DialogSO();
		dso.id = "payGate1";
		dso.autoContinueAfter = 1f;
		ScriptManager.IPauseScriptHook hook = GdxTestApp.run(() -> hud.actOn(dso));
		assertTrue(hud.isShowingDialog());
		// For a 640-pixel-wide window this gives floor(7.24 + 1.4) = 8, so the dialog pixel is
		// checked at (13, 11).
		int zoom = (int) Math.floor((Gdx.graphics.getWidth() + 84) / 100f + 1.4f);
		assertTrue("the dialog box is drawn", drawnAt(zoom + 5, zoom + 3, 1, 1) > 200);

		GdxTestApp.run(() -> hud.update(0.5f, 0.9f));
		// Updates of 0.5 and 0.9 are not yet enough to let the script continue; only the second
		// update, which brings the totals past the one-second autoContinueAfter, is.
		assertFalse(hook.canContinue());
		GdxTestApp.run(() -> hud.update(0.5f, 0.2f));
		assertTrue(hook.canContinue());
		GdxTestApp.run(() -> hud.actOn(new script.objects.EndDialogSO()));
		assertFalse(hud.isShowingDialog());
	}

	@Test
	public void controlTipShowsForFiveSeconds() {
		ControlTipSO ctso = new ControlTipSO();
		ctso.type = ControlTip.ControlTipType.Hold;
		ctso.button = ControlTip.ControlTipButton.ActionA;
		ctso.text = "yes";
		// A control tip gives no pause hook, so the script is not held.
		assertNull(GdxTestApp.run(() -> hud.actOn(ctso)));
		int x = Gdx.graphics.getWidth() * 3 / 4 - 3;
		int y = Gdx.graphics.getHeight() - 12;
		assertTrue("the tip's box is drawn at the top", drawnAt(x, y, 1, 1) > 200);

		// At 4.9 s the tip is still drawn, and at 5.1 s nothing is drawn there.
		GdxTestApp.run(() -> hud.update(4.9f, 0));
		assertTrue(drawnAt(x, y, 1, 1) > 0);
		GdxTestApp.run(() -> hud.update(0.2f, 0));
		assertEquals(0, drawnAt(x, y, 1, 1));
	}

	@Test
	public void collectAnimationsShowAndEnd() {
		CollectAnimation[] animations = GdxTestApp.run(() -> {
			Diamond diamond = new Diamond(new Diamond.DiamondData(new Vector2(3, 3), 7, true, Diamond.DiamondData.Type.Five, null), true);
			Key key = new Key(new Key.KeyData(new Vector2(3, 3), 8, true, Key.KeyData.Type.Blue, null), true);
			hud.setCollectDiamondAnimation(diamond);
			return new CollectAnimation[] { new CollectAnimationDiamond(diamond), new CollectAnimationKey(key) };
		});
		assertTrue("the diamond and the total are drawn at the top", topCentre() > 0);
		// Advancing by 2.1 in the second argument clears the diamond animation from the top.
		GdxTestApp.run(() -> hud.update(0, 2.1f));
		assertEquals(0, topCentre());

		for (CollectAnimation ca : animations) {
			// Each animation is still running at 1.9 s and is finished at 2.1 s.
			ca.update(1.9f);
			assertFalse(ca.isFinished());
			ca.update(0.2f);
			assertTrue(ca.isFinished());
		}
	}
}
