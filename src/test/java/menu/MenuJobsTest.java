/*
 * Exercises the main menu's jobs, each test on a fresh GameDriver that starts at the main menu.
 * Buttons are clicked by their I18n key, and a frame is rendered after each click so the screen
 * change takes effect. Outcomes are read from the test resolver's recorded calls and dialog
 * callbacks, from save and settings files under its external prefix, and from private static
 * volume fields of the sound and music managers. Save slots are prepared by writing savegame files
 * directly.
 */
package menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.utils.ScreenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import I18n.I18nManager;

import ingame.IngameScreen;
import ingame.LoadingScreen;

import music.MusicManager;
import music.SoundManager;

import persistence.player.SavegameContainer;
import persistence.player.SavegameSerializer;

import settings.MobileSettings;

import testsupport.GdxTestApp;
import testsupport.TestActionResolver;

import world.World;

/** The menu jobs, from the main menu that the program starts with. */
public class MenuJobsTest {
	private GameDriver d;

	@Before
	public void start() {
		// One frame so the program's first screen is in place before it is checked.
		d = new GameDriver();
		d.frame();
		assertTrue(d.screen() instanceof MainmenuScreen);
	}

	@After
	public void end() {
		if (d != null)
			d.dispose();
	}

	private void writeSlot(int slot, int money, long spawnpoint, int bx, int by) {
		// Writes a savegame named sg<slot>_v1 under the external prefix with the given money,
		// spawnpoint and sector; the other container fields are null or false.
		GdxTestApp.run(() -> new SavegameSerializer("sg" + slot + "_v1", new SavegameContainer(null, null, null, spawnpoint, bx, by, money,
				Arrays.asList("theEnd"), false, false, null, null, null)).write(d.ar.getExternalPrefix()));
	}

	private boolean slotFileExists(int slot) {
		return GdxTestApp.run(() -> Gdx.files.external(d.ar.getExternalPrefix() + "sg" + slot + "_v1").exists());
	}

	@Test
	public void mainMenuOffersEveryJobAndExitEndsTheProgram() {
		for (String key : Arrays.asList("startHeader", "optionsHeader", "creditsHeader", "rateHeader", "fullHeader", "exitHeader"))
			assertNotNull(key, d.button(key));
		// The resolver counts rate-page requests, so exactly one click gives 1.
		d.click("rateHeader");
		assertEquals(1, d.ar.ratePagesOpened);
		d.click("exitHeader");
		// Game ends the program when input returns null; the test window must live on.
		assertNull(GdxTestApp.run(() -> d.screen().input()));
	}

	@Test
	public void startWithAllSlotsEmptyLoadsANewGameInSector1_30() {
		d.click("startHeader");
		// The loading screen into (1,30) shows plain black, not what the buffer held before.
		byte[] px = GdxTestApp.run(() -> {
			// Two renders draw the loading screen; then one pixel at the centre of the back buffer
			// is read as RGBA bytes, of which the first three are compared.
			d.game.render();
			d.game.render();
			return ScreenUtils.getFrameBufferPixels(Gdx.graphics.getBackBufferWidth() / 2, Gdx.graphics.getBackBufferHeight() / 2, 1, 1, false);
		});
		assertTrue(d.screen() instanceof LoadingScreen);
		assertArrayEquals(new byte[] { 0, 0, 0 }, Arrays.copyOf(px, 3));
		World.SectorData sd = (World.SectorData) GameDriver.get(d.frameUntil(IngameScreen.class), "sd");
		assertEquals(1, sd.x);
		assertEquals(30, sd.y);
		// Starting a new game writes no file for slot 0 at this point.
		assertFalse(slotFileExists(0));
	}

	@Test
	public void savedSlotShowsItsPercentageAndContinuesAtItsSpawn() {
		World.SectorData target = null;
		// Picks the last sector in the list with y below 30, so the continue target differs from
		// the start sector (1,30).
		for (World.SectorData sd : World.getSectorList())
			if (sd.y < 30)
				target = sd;
		writeSlot(2, 67, 1, target.x, target.y);
		d.click("startHeader");
		d.frame();
		// 67 of 135 diamonds give round(48.6) = 49, the ending 2 more.
		d.click(I18nManager.getMenu("continue") + " (51%)");
		World.SectorData sd = (World.SectorData) GameDriver.get(d.frameUntil(IngameScreen.class), "sd");
		assertEquals(target.x, sd.x);
		assertEquals(target.y, sd.y);
	}

	@Test
	public void deleteRemovesTheSlotAfterYesAndKeepsItAfterNo() {
		writeSlot(1, 10, 0, 0, 0);
		d.click("startHeader");
		d.frame();
		assertTrue(d.screen() instanceof SlotSelectScreen);
		// An occupied slot shows an X button that asks whether to delete it.
		d.click("X");
		assertEquals(I18nManager.getMenu("deleteSlotHeader"), d.ar.lastDialogTitle);
		// "No" and cancel have no callback: the slot stays.
		assertNull(d.ar.optionB);
		assertNull(d.ar.cancel);
		assertTrue(slotFileExists(1));
		// The platform answers "yes" on its own UI thread.
		d.ar.optionA.onSelect();
		// One frame so the slot screen shows the deletion.
		d.frame();
		assertFalse(slotFileExists(1));
		assertNull(d.button("X"));
		// With slot 1 deleted, every slot offers a new game, four in all.
		assertEquals(4, d.buttons().stream().filter(b -> I18nManager.getMenu("newGame").contentEquals(b.getText())).count());
	}

	private float staticFloat(Class<?> c, String name) {
		// Passing the class makes GameDriver.get read the static field.
		return (Float) GameDriver.get(c, name);
	}

	/**
	 * Slider values are set directly rather than by dragging, so only the screen's save and back
	 * handling is exercised.
	 */
	private void setSliders(float sound, float music, float width) {
		GdxTestApp.run(() -> {
			MobileOptionsScreen s = (MobileOptionsScreen) d.screen();
			((Slider) GameDriver.get(s, "soundVolumeSlider")).setValue(sound);
			((Slider) GameDriver.get(s, "musicVolumeSlider")).setValue(music);
			((Slider) GameDriver.get(s, "buttonWidthSlider")).setValue(width);
		});
	}

	@Test
	public void optionsSaveWritesAndAppliesTheSettingsAndBackDiscardsThem() {
		d.click("optionsHeader");
		d.frame();
		setSliders(0.25f, 0.5f, 3f);
		d.click("back");
		d.frame();
		assertTrue(d.screen() instanceof MainmenuScreen);
		// After Back both the manager's volume and the stored settings keep their previous value,
		// 1.
		assertEquals(1f, staticFloat(SoundManager.class, "soundVolume"), 0);
		assertEquals(1f, d.ar.getSettings().getSoundVolume(), 0);

		d.click("optionsHeader");
		d.frame();
		setSliders(0.25f, 0.5f, 3f);
		d.click("save");
		d.frame();
		assertTrue(d.screen() instanceof MainmenuScreen);
		// Save applies the slider values to the managers at once.
		assertEquals(0.25f, staticFloat(SoundManager.class, "soundVolume"), 0.001f);
		assertEquals(0.5f, staticFloat(MusicManager.class, "musicVolume"), 0.001f);
		// A fresh start reads what Save wrote.
		MobileSettings read = GdxTestApp.run(() -> new TestActionResolver().getSettings());
		assertEquals(0.25f, read.getSoundVolume(), 0.001f);
		assertEquals(0.5f, read.getMusicVolume(), 0.001f);
		assertEquals(3f, read.getButtonWidth(), 0.001f);
	}

	@Test
	public void creditsShowAndBackReturnsToTheMainMenu() {
		d.click("creditsHeader");
		d.frame();
		assertTrue(d.screen() instanceof CreditsScreen);
		d.click("back");
		d.frame();
		assertTrue(d.screen() instanceof MainmenuScreen);
	}

	@Test
	public void buyingFromTheStandInStoreFailsAndLeavesTheGameUnpaid() {
		d.click("fullHeader");
		d.frame();
		assertTrue(d.screen() instanceof BuyFullScreen);
		d.click("yes");
		// Resolver.info holds the title of the last information dialog.
		assertEquals(I18nManager.getMenu("purchaseFailedHeader"), d.ar.info);
		assertFalse(d.ar.getIAP().getData().boughtFullVersion);
		// No file named pai is written under the external prefix.
		assertFalse(GdxTestApp.run(() -> Gdx.files.external(d.ar.getExternalPrefix() + "pai").exists()));
		// The yes button is usable again and "maybe later" leads back to a menu that still offers the purchase.
		assertNotNull(d.button("yes"));
		d.click("maybeLater");
		d.frame();
		assertNotNull(d.button("fullHeader"));
	}

	@Test
	public void restorePurchasesEndsInItsDialogAndLeavesTheGameUnpaid() throws InterruptedException {
		// The connectivity probe is answered here, so the test reaches no outside address.
		GdxTestApp.run(() -> Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] { Net.class }, (p, m, a) -> {
			if (m.getName().equals("sendHttpRequest"))
				((Net.HttpResponseListener) a[1]).handleHttpResponse(null);
			return null;
		}));
		d.click("optionsHeader");
		d.frame();
		d.click("restorePurchases");
		// Polls for up to 200 × 50 ms = 10 s, since the dialog may be opened from another thread.
		for (int i = 0; i < 200 && d.ar.info == null; i++)
			Thread.sleep(50);
		assertEquals(I18nManager.getMenu("restoreSuccessHeader"), d.ar.info);
		assertFalse(d.ar.getIAP().getData().boughtFullVersion);
	}
}
