/*
 * Checks that SaveManager stores a slot's progress in an external file, not as plain XML, and
 * reads it back when that slot is set up again. It also checks what happens when a slot file was
 * encrypted with a different key. Each test runs inside GdxTestApp.run so that Gdx.files is
 * available. clean runs both before and after every test, so each test starts with no slot files
 * and leaves none behind.
 */
package persistence.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import entities.Key;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.GdxTestApp;
import testsupport.TestActionResolver;

import xml.java.JavaEncryptionUtils;

public class SavegameTest {
	private final TestActionResolver ar = new TestActionResolver();

	@Before
	@After
	public void clean() {
		// This deletes the whole directory under the resolver's external prefix, which removes
		// every slot file at once.
		GdxTestApp.run(() -> Gdx.files.external(ar.getExternalPrefix()).deleteDirectory());
	}

	@Test
	public void savedProgressReadsBackAfterRestartAndIsEncrypted() {
		GdxTestApp.run(() -> {
			SaveManager.setup(2, ar);
			SaveManager.addVisitedSector(1, 30);
			SaveManager.setSpawn(1, 30, 1001L);
			SaveManager.addCollectedItem("boomerang");
			SaveManager.addCollectedKey(77L, Key.KeyData.Type.Blue);
			SaveManager.addFinishedScript("intro");
			SaveManager.save();

			// ISO-8859-1 maps each byte to exactly one char. If the root element name is missing
			// from the text, the file was not written as readable XML.
			String onDisk = new String(Gdx.files.external(ar.getExternalPrefix() + "sg2_v1").readBytes(), "ISO-8859-1");
			assertFalse(onDisk.contains("savegameContainer"));
			assertFalse(SaveManager.slotEmpty(2, ar));

			// another, empty slot leaves nothing of the first in memory
			SaveManager.setup(3, ar);
			assertFalse(SaveManager.isSectorVisited(1, 30));
			assertFalse(SaveManager.hasSpawnpoint());

			// Setting up slot 2 again has to reload from the file saved above, because setting up
			// slot 3 cleared these values from memory.
			SaveManager.setup(2, ar);
			assertTrue(SaveManager.isSectorVisited(1, 30));
			assertEquals(1001L, SaveManager.getSpawnpoint());
			assertEquals(1, SaveManager.getSpawnSX());
			assertEquals(30, SaveManager.getSpawnSY());
			assertTrue(SaveManager.isItemCollected("boomerang"));
			// A Blue key collected once under id 77 is counted as one Blue key.
			assertEquals(1, SaveManager.getNumKeys(Key.KeyData.Type.Blue));
			assertTrue(SaveManager.isScriptFinished("intro"));
			return null;
		});
	}

	@Test
	public void savegameWithAnotherKeyStartsANewGame() {
		GdxTestApp.run(() -> {
			// The XML holds a spawnpoint, 135 money and boomerangFound true, so each later
			// assertion can tell values read from the file from fresh defaults.
			String xml = "<savegameContainer spawnpoint=\"77\" spawnBX=\"1\" spawnBY=\"30\" collectedMoney=\"135\" boomerangFound=\"true\" umbrellaFound=\"false\">"
					+ "<signs class=\"java.util.ArrayList\"/><finScr class=\"java.util.ArrayList\"/><collectedItems class=\"java.util.ArrayList\"/></savegameContainer>";
			// This cipher is built from a device string, not from the no-argument getEncryptCipher
			// used further down.
			Gdx.files.external(ar.getExternalPrefix() + "sg1_v1").writeBytes(JavaEncryptionUtils.getEncryptCipher("test-device").doFinal(xml.getBytes("UTF-8")), false);

			// The file cannot be read under the manager's key, so setup gives a fresh game: no
			// spawnpoint, no boomerang, 0 money. The slot still counts as not empty because the
			// file exists, and it reports 0 percent complete.
			SaveManager.setup(1, ar);
			assertFalse(SaveManager.hasSpawnpoint());
			assertFalse(SaveManager.isBoomerangFound());
			assertEquals(0, SaveManager.getMoney(false));
			assertFalse(SaveManager.slotEmpty(1, ar));
			assertEquals(0f, SaveManager.getPercentageComplete(1, ar), 0f);

			// the same text under the fixed key is read
			Gdx.files.external(ar.getExternalPrefix() + "sg1_v1").writeBytes(JavaEncryptionUtils.getEncryptCipher().doFinal(xml.getBytes("UTF-8")), false);
			SaveManager.setup(1, ar);
			// Under the no-argument cipher the same text is read: spawnpoint 77 and 98 percent
			// complete.
			assertEquals(77L, SaveManager.getSpawnpoint());
			assertEquals(98f, SaveManager.getPercentageComplete(1, ar), 0f);
			return null;
		});
	}
}
