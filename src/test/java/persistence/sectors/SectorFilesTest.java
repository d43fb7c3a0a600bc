/*
 * Builds a synthetic sector (map tiles, two entities, one camera attractor, one pusher and a
 * background) and writes it with the four serializers. It then reads each part back with its
 * matching parser and compares it, field by field and by reserializing both sides to XML. The
 * files go to FOLDER, which is resolved relative to the internal sectors folder. The second test
 * reads a shipped sector that has no camera or background file and checks the defaults the parsers
 * return.
 */
package persistence.sectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bg.BGGreen;
import bg.CloudStrip;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import entities.MyEntity;
import entities.spawn.DefaultSpawnpoint;
import entities.spawn.SectorChanger;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import map.Map;
import map.Tile;

import org.junit.Test;

import testsupport.GdxTestApp;
import testsupport.TestActionResolver;

import utils.Direction4;
import utils.FileUtils;
import utils.TextureLoader;

import world.World;

public class SectorFilesTest {
	/** A folder name that the parsers, which read below sectors/, resolve to target/sectortest. */
	private static final String FOLDER = "../../../../target/sectortest";

	/**
	 * The containers are compared as text: each object is written with FileUtils' serializer
	 * (argument true) into a string. Two objects count as equal when they give the same XML.
	 */
	private static String xml(Object o) throws Exception {
		StringWriter w = new StringWriter();
		FileUtils.getSerializer(true).write(o, w);
		return w.toString();
	}

	@Test
	public void writtenSectorParsesBackEqual() {
		final TestActionResolver ar = new TestActionResolver();
		GdxTestApp.run(() -> {
			TextureLoader.loadAtlases(ar);
			// This is the absolute path of the internal sectors folder with a trailing slash. Each
			// serializer joins it with FOLDER, so the files land where the parsers later look for
			// FOLDER.
			String sectors = Gdx.files.internal("sectors/").file().getAbsolutePath() + "/";
			World.SectorData sd = new World.SectorData(5, 7, 2, 1);

			// The grid is 126 by 63, and every constructor value is its own formula of i and j.
			// For example, tile (1, 2) gets 1, 3, 2, 1, 2, 2, 5, so a swapped or shifted field
			// would show up as a mismatch.
			Tile[][] tiles = new Tile[126][63];
			for (int i = 0; i < 126; i++)
				for (int j = 0; j < 63; j++)
					tiles[i][j] = new Tile(i, j, (i * 7 + j * 3) % 6, (i + j) % 4, (i * j) % 10, i % 10, j % 10, (i + 1) % 10, (j + 3) % 10, 0);
			// The three extra arguments come back from the parser as initialScript, music and
			// dark.
			Map map = new Map(sd, tiles, "intro", "caves", true);

			List<MyEntity.MyEntityData> entities = Arrays.asList(
					new DefaultSpawnpoint.DefaultSpawnpointData(new Vector2(10, 5), 1001, "intro"),
					new SectorChanger.SectorChangerData(new Vector2(125.5f, 3), 1002, Direction4.Right));
			Camera.PermanentAttractor attractor = new Camera.PermanentAttractor(new Vector2(30, 20), 4, 9);
			Camera.Pusher pusher = new Camera.Pusher(new Vector2(60, 10), 2, 5);
			BGGreen bg = new BGGreen(Arrays.asList(new CloudStrip.CloudStripData(40, 3, 0.5f)));

			// Only the map writer takes an XML writer from the resolver. The other three
			// serializers are built without one.
			new MapSerializer(FOLDER, map, ar.createXMLWriter(false)).write(sectors);
			new EntitySerializer(FOLDER, entities).write(sectors);
			new CameraSerializer(FOLDER, Arrays.asList(attractor), Arrays.asList(pusher)).write(sectors);
			new BGSerializer(FOLDER, bg).write(sectors);

			MapParser mp = new MapParser(ar.createXMLReader(false));
			mp.read(FOLDER);
			Map back = mp.createMap(sd);
			assertEquals("intro", back.initialScript);
			assertEquals("caves", back.music);
			assertTrue(back.dark);
			assertEquals(126, back.getWidth());
			assertEquals(63, back.getHeight());
			for (int i = 0; i < 126; i++)
				for (int j = 0; j < 63; j++) {
					Tile a = tiles[i][j], b = back.tiles[i][j];
					// The parsed tile's x and y are compared with i and j, which checks that each
					// tile was put back at its own index.
					assertEquals(Arrays.asList(i, j, a.solid, a.tileset, a.variation, a.backdrop1, a.backdrop2, a.backdrop3, a.backdrop4),
							Arrays.asList(b.x, b.y, b.solid, b.tileset, b.variation, b.backdrop1, b.backdrop2, b.backdrop3, b.backdrop4));
				}

			List<MyEntity.MyEntityData> ed = new EntityParser().read(FOLDER);
			assertEquals(2, ed.size());
			for (int k = 0; k < 2; k++) {
				assertSame(entities.get(k).getClass(), ed.get(k).getClass());
				assertEquals(entities.get(k).sid, ed.get(k).sid);
				assertEquals(entities.get(k).position, ed.get(k).position);
			}
			// Comparing the whole containers as XML also covers the fields the serializer writes
			// beyond sid and position.
			assertEquals(xml(new EntityContainer(entities)), xml(new EntityContainer(ed)));

			CameraContainer cc = new CameraParser().read(FOLDER);
			assertEquals(1, cc.getPermanentAttractors().size());
			assertEquals(attractor.position, cc.getPermanentAttractors().get(0).position);
			// 9 is the third constructor argument of the attractor above.
			assertEquals(9f, cc.getPermanentAttractors().get(0).far, 0f);
			assertEquals(1, cc.getPushers().size());
			assertEquals(xml(new CameraContainer(Arrays.asList(attractor), Arrays.asList(pusher))), xml(cc));

			BGContainer bgc = new BGParser().read(FOLDER);
			assertSame(BGGreen.class, bgc.bg.getClass());
			assertEquals(xml(new BGContainer(bg)), xml(bgc));
			return null;
		});
	}

	@Test
	public void sectorWithoutCameraAndBackgroundFilesGetsDefaults() {
		GdxTestApp.run(() -> {
			TextureLoader.loadAtlases(new TestActionResolver());
			// "10_30" is a shipped sector folder name. With its camera and background files
			// absent, the parsers return no attractors and a BGGreen background.
			assertTrue(new CameraParser().read("10_30").getPermanentAttractors().isEmpty());
			assertSame(BGGreen.class, new BGParser().read("10_30").bg.getClass());
			return null;
		});
	}
}
