/*
 * Shows a fading hero-run animation while a background thread builds the next screen through a
 * LoadCallback. draw stores the first sprite batch and cache it receives, and update starts the
 * loading thread only once the batch is there, so at least one draw must come before loading
 * begins. The thread publishes the new screen into the shared sanctum under its lock; update fades
 * alpha in until loading is done and minTime has passed, then fades out and returns the loaded
 * screen. The Env subclasses load the background textures for the destination tileset, and for the
 * source tileset when it differs.
 */
package ingame;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import debug.DSM;

import music.MusicChoice;

import utils.Animator;
import utils.DrawUtils;
import utils.IActionResolver;
import utils.MySpriteBatch;
import utils.MySpriteCache;
import utils.Screen;
import utils.TextureLoader;

import world.World;

public class LoadingScreen extends Screen {
	/**
	 * Used by the class that gives us a Screen when we're finished loading.
	 */
	public interface LoadCallback {
		/**
		 * Called on the loading thread, not the render thread, with the batch and cache that draw
		 * captured.
		 */
		public Screen load(SpriteBatch sb, MySpriteCache sc);
	}
	
	/**
	 * State shared between the loading thread and this screen; guarded by synchronizing on it.
	 */
	private class InnerSanctum {
		public Screen result = null;
		public boolean finished = false;
	}
	
	private abstract class Env {
		public void update(float dTime) {}
	}
	
	private class GreenEnv extends Env {
		private final Texture runningBG = TextureLoader.load("loading/greenRunningBG.png");
		private final Texture bg = TextureLoader.load("loading/greenBG.png");
		
		private GreenEnv() {
			/* Nothing. */
		}
	}
	
	private class EveningEnv extends Env {
		private final Texture runningBG = TextureLoader.load("loading/eveningRunningBG.png");
		private final Texture bg = TextureLoader.load("loading/eveningBG.png");
		
		private EveningEnv() {
			/* Nothing. */
		}
	}
	
	private class CloudEnv extends Env {
		private final Texture runningBG = TextureLoader.load("loading/cloudRunningBG.png");
		private final Texture bg = TextureLoader.load("loading/cloudBG.png");
		
		private CloudEnv() {
			/* Nothing. */
		}
	}
	
	private class CaveEnv extends Env {
		private final Texture runningBG = TextureLoader.load("loading/caveRunningBG.png");
		private final Texture bg = TextureLoader.load("loading/caveBG.png");
		private final TextureRegion light = TextureLoader.loadPacked("entities", "lightHero");
		
		private float sizeOffset = 0;
		
		private CaveEnv() {
			/* Nothing. */
		}
		
		@Override
		public void update(float dTime) {
			// The offset grows 10 units per second and wraps by 3, for example 2.9 + 0.2 = 3.1
			// becomes 0.1; one subtraction per call keeps it within 3 only while 10 × dTime is at
			// most 3.
			sizeOffset += 10 * dTime;
			if (sizeOffset > 3) {
				sizeOffset -= 3;
			}
		}
	}
	
	private Thread loadingThread;
	private final InnerSanctum sanctum = new InnerSanctum();
	private final Animator animator = new Animator();
	private final TextureRegion shine = TextureLoader.loadPacked("entities", "diamondYellowShine");

	private MySpriteBatch spriteBatch = null;
	private MySpriteCache spriteCache = null;
	private final Texture stencilMask = TextureLoader.load("loading/stencilMask.png");
	
	private final OrthographicCamera camera = new OrthographicCamera();
	
	/**
	 * Time that this screen has been active.
	 */
	private float time = 0;
	/**
	 * Fade level; update caps it at 1 and may let it fall to zero or below just before it hands
	 * over the loaded screen.
	 */
	private float alpha = 0f;
	
	private final NinePatch border = new NinePatch(TextureLoader.load("loading/border.png"), 26, 26, 26, 26);
	
	/**
	 * Minimum time this screen stays up: 4 seconds when the tileset changes
	 * and the loading screen is enabled, otherwise none.
	 */
	private final float minTime;
	
	private final boolean facingRight;
	private final boolean justBlack;
	private final Env envTo;
	private final Env envFrom;
	
	private final Screen oldScreen;
	
	private final LoadCallback loadCallback;
	
	public LoadingScreen(Screen oldScreen, LoadCallback loadCallback, IActionResolver ar, World.SectorData from, World.SectorData to) {
		super(ar);
		
		// Going from tileset 0 to tileset 3 with the loading screen enabled gives 4 seconds; the
		// same tileset, no source sector or a disabled loading screen gives 0.
		minTime = (from != null && from.mapInfo.tileset != to.mapInfo.tileset && DSM.isLoadingScreen()) ? 4 : 0;
		// The hero faces right with no source sector or when the target x is equal or larger.
		facingRight = from == null ? true : from.x <= to.x;
		// Since && binds tighter than ||, this is (from set and from.y ≥ 30) or to.y ≥ 30, so a
		// target with y ≥ 30 shows black even without a source.
		justBlack = (from != null && from.y >= 30 || to.y >= 30) ? true : false;
		
		// Any tileset outside 0 to 3 falls back to the green environment.
		switch (to.mapInfo.tileset) {
		case 0:
			envTo = new GreenEnv();
			break;
		case 1:
			envTo = new EveningEnv();
			break;
		case 2:
			envTo = new CloudEnv();
			break;
		case 3:
			envTo = new CaveEnv();
			break;
		default:
			envTo = new GreenEnv();
			break;
		}
		
		if (from != null && from.mapInfo.tileset != to.mapInfo.tileset) {
			switch (from.mapInfo.tileset) {
			case 0:
				envFrom = new GreenEnv();
				break;
			case 1:
				envFrom = new EveningEnv();
				break;
			case 2:
				envFrom = new CloudEnv();
				break;
			case 3:
				envFrom = new CaveEnv();
				break;
			default:
				envFrom = new GreenEnv();
				break;
			}
		}
		else {
			envFrom = null;
		}
		
		animator.set("heroRun");

		this.loadCallback = loadCallback;
		this.oldScreen = oldScreen;
		
		// Calling resize here sets the camera zoom and projection before the first draw.
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}
	
	@Override
	public MusicChoice getMusicChoice() {
		// The previous screen's music keeps playing during loading.
		return oldScreen != null ? oldScreen.getMusicChoice() : null;
	}
	
	@Override
	public void draw(MySpriteCache sc, MySpriteBatch sb, float dTime) {
		// Only the first batch and cache are kept; the loading thread uses them.
		if (spriteBatch == null) {
			spriteBatch = sb;
		}
		if (spriteCache == null) {
			spriteCache = sc;
		}
		
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		
		// Only black is shown while justBlack is set or alpha is at most 0.1.
		if (!justBlack && alpha > 0.1f) {
			sb.setProjectionMatrix(camera.combined);
			sb.begin();
			sb.setColor(1, 1, 1, alpha);
			
			// Screen size in world units; for example a 960-pixel width at zoom 1/3 gives 320.
			float screenW = Gdx.graphics.getWidth() * camera.zoom;
			float screenH = Gdx.graphics.getHeight() * camera.zoom;
			
			float heroX = screenW/2f;
			float heroY = screenH/2.3f;
			// The shine pulses between 36 and 42 units, with a period of 2π / 2.5, about 2.5
			// seconds.
			float w = 39 + (float)Math.cos(time * 2.5f)*3f;
			float h = 39 + (float)Math.cos(time * 2.5f)*3f;
			
			DrawUtils.drawStretched(sb, shine, heroX-1, heroY-8, w, h, 0);
			
			if (facingRight) {
				animator.draw(sb, heroX, heroY);
			}
			else {
				animator.draw(sb, heroX, heroY, true);
			}
			
			sb.setColor(Color.WHITE);
			sb.end();
		}
	}
	
	@Override
	public Screen update(float dTime) {
		/* Start loading once a sprite batch is available and no loading thread exists yet. */
		if (loadingThread == null && spriteBatch != null) {
			loadingThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Screen ret = loadCallback.load(spriteBatch, spriteCache);
					
					// On iOS only, the loading thread calls System.gc eight times after the
					// callback returns.
					if (Gdx.app.getType() == Application.ApplicationType.iOS) {
						for (int i = 0; i < 8; ++i) {
							System.gc();
						}
					}
					
					// result and finished are written together under the lock, so update never
					// sees finished without the result.
					synchronized (sanctum) {
						sanctum.result = ret;
						sanctum.finished = true;
					}
				}
			});

			loadingThread.start();
		}
		
		/* Fade in while loading, fade out once finished. */
		synchronized (sanctum) {
			// At 3.5 per second a full fade takes about 0.29 s; with the loading screen disabled
			// the result is returned as soon as loading finishes and minTime has passed.
			if (sanctum.finished && time >= minTime) {
				if (alpha <= 0f || !DSM.isLoadingScreen()) {
					return sanctum.result;
				}
				alpha -= 3.5f * dTime;
			}
			else {
				alpha += 3.5f * dTime;
				alpha = Math.min(1f, alpha);
			}
		}

		if (envFrom != null) {
			envFrom.update(dTime);
		}
		envTo.update(dTime);
		
		// time starts at the first update and is what minTime is compared against.
		time += dTime;
		
		animator.update(dTime);
		
		return this;
	}
	
	@Override
	public Screen input() {
		return this;
	}
	
	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}
	
	@Override
	public void resize(int width, int height) {
		// The zoom comes from the current window width, not the width argument: 640 pixels gives
		// floor(2 + 1.4) = 3, so zoom is 1/3, and 320 pixels gives 2.
		float zoomfactor = (int) Math.floor(Gdx.graphics.getWidth() / 320.0f + 1.4f);
		camera.zoom = 1f / zoomfactor;
		camera.setToOrtho(false, width, height);
	}
}
