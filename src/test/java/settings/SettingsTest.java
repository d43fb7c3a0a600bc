/*
 * Checks that settings changed and written in one run are what a fresh resolver reads back. It
 * runs on the libGDX test window's thread so Gdx.files works. The external folder is deleted
 * before and after each test, so values stored by other runs cannot leak in.
 */
package settings;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.GdxTestApp;
import testsupport.TestActionResolver;

public class SettingsTest {
	private final TestActionResolver ar = new TestActionResolver();

	@Before
	@After
	public void clean() {
		GdxTestApp.run(() -> Gdx.files.external(ar.getExternalPrefix()).deleteDirectory());
	}

	@Test
	public void savedSettingsReadBack() {
		GdxTestApp.run(() -> {
			// Before anything is written the defaults hold: music volume 1 and button width 1.5.
			MobileSettings settings = ar.getSettings();
			assertEquals(1f, settings.getMusicVolume(), 0f);
			assertEquals(1.5f, settings.getButtonWidth(), 0f);

			settings.setSoundVolume(0.35f);
			settings.setMusicVolume(0.6f);
			settings.setButtonWidth(3f);
			// Written through the same resolver whose external prefix the cleanup deletes.
			new SettingsSerializer(settings).write(ar);

			// as the next start reads them
			MobileSettings read = new TestActionResolver().getSettings();
			assertEquals(0.35f, read.getSoundVolume(), 0f);
			assertEquals(0.6f, read.getMusicVolume(), 0f);
			assertEquals(3f, read.getButtonWidth(), 0f);
			return null;
		});
	}
}
