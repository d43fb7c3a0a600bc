/*
 * Checks that each backdrop draws something over the centre of the view: it loads the map of
 * sector 1, 30, renders the backdrop there for 100 frames and compares the centre pixel with the
 * black clear colour.
 */
package bg;

import static org.junit.Assert.assertNotEquals;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import map.Map;

import java.util.function.Supplier;

import org.junit.Test;

import persistence.sectors.MapParser;

import servicelocator.SL;

import testsupport.GdxTestApp;
import testsupport.TestActionResolver;

import utils.TextureLoader;

import world.World;

public class BGManagerTest {
	/**
	 * Runs the backdrop, made once the atlases are loaded, for two seconds over the starting sector and returns the colour drawn at
	 * the centre of the screen last.
	 */
	private static int drawCentre(Supplier<BG> bg) {
		return GdxTestApp.run(() -> {
			SL.clear();
			TestActionResolver ar = new TestActionResolver();
			TextureLoader.loadAtlases(ar);
			MapParser mp = new MapParser(ar.createXMLReader(false));
			World.SectorData sd = new World.SectorData(1, 30, 1, 1);
			mp.read(sd.getFoldername());
			Map map = mp.createMap(sd);
			Camera c = new Camera();
			// The region spans from the map's top left, at 0, height, to its bottom right, at
			// width, 0.
			c.setRegion(new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), 0));
			c.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			c.setCenter(30, 30, true);
			BGManager bgm = new BGManager();
			bgm.setBG(bg.get());
			SpriteBatch sb = new SpriteBatch();
			// 100 steps of 0.02 s make the two seconds; the screen is cleared to opaque black
			// before each draw, so any pixel the backdrop leaves untouched reads 0x000000ff.
			for (int i = 0; i < 100; i++) {
				bgm.update(0.02f, c, map);
				c.update(0.02f, 0.02f, true);
				Gdx.gl.glClearColor(0, 0, 0, 1);
				Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
				sb.setProjectionMatrix(c.getCombinedMatrix());
				sb.begin();
				bgm.draw(sb, c, map);
				sb.end();
			}
			// Reads the single pixel at half the back buffer's width and height, the screen's
			// centre, as an RGBA8888 value.
			Pixmap p = Pixmap.createFromFrameBuffer(Gdx.graphics.getBackBufferWidth() / 2, Gdx.graphics.getBackBufferHeight() / 2, 1, 1);
			int colour = p.getPixel(0, 0);
			p.dispose();
			sb.dispose();
			return colour;
		});
	}

	@Test
	public void backdropsDrawOverTheView() {
		int black = 0x000000ff;
		assertNotEquals(black, drawCentre(() -> {
			BGGreen green = new BGGreen();
			green.addCloudStrip(new CloudStrip.CloudStripData(30, 8, 1));
			return green;
		}));
		assertNotEquals(black, drawCentre(BGEvening::new));
		assertNotEquals(black, drawCentre(BGMenus::new));
		assertNotEquals(black, drawCentre(BGEndBoss::new));
	}
}
