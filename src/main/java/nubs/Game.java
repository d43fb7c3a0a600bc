/*
 * Runs the libGDX application lifecycle. create loads shared assets, builds the world, reports
 * missing block files and picks the first screen. render drives the current screen through input,
 * update and draw, and switches screens whenever input or update returns a different one. dispose
 * releases loaders, batches, purchases and the gamepad. DSM switches decide profiling, direct
 * loading, the spawn choice and texture reloads, while flags make sure purchase setup runs once on
 * the first render and gamepad setup runs once after the first drawn frame.
 */
package nubs;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;

import debug.DSM;

import ingame.IngameScreen;
import ingame.LoadingScreen;

import map.Block;

import mapeditor.Mapeditor;

import menu.Background;
import menu.MainmenuScreen;
import menu.SkinLoader;

import music.MusicChoice;
import music.MusicManager;
import music.SoundManager;

import persistence.player.SaveManager;

import settings.ISettings;

import utils.Animator;
import utils.DFM;
import utils.FontLoader;
import utils.IActionResolver;
import utils.MySpriteBatch;
import utils.MySpriteCache;
import utils.Screen;
import utils.TextureLoader;

import world.World;
import world.WorldUtils;

public class Game implements ApplicationListener {
	private MySpriteBatch spriteBatch;
	private MySpriteCache spriteCache;
	private Screen screen;

	private GLProfiler glProfiler;

	/**
	 * Set once setupGamepad has run, so dispose only brings the gamepad down if it was set up.
	 */
	private boolean gamepadSetup = false;
	/**
	 * Read and set in render so that purchase setup runs exactly once, on the first frame.
	 */
	boolean iapSetup = false;
	private final IActionResolver ar;

	public Game(IActionResolver ar) {
		this.ar = ar;
	}

	@Override
	public void create() {
		if (DSM.enableGLProfiler()) {
			glProfiler = new GLProfiler(Gdx.graphics);
			glProfiler.enable();
		}
		spriteBatch = new MySpriteBatch();
		spriteCache = new MySpriteCache(20, true);
		spriteCache.setShader(spriteBatch.getDefaultShader());
		// The back and menu keys are caught so screens receive them instead of the platform acting
		// on them.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
		Gdx.graphics.setVSync(true);

		TextureLoader.loadAtlases(ar);
		SoundManager.load();
		DFM.add(Input.Keys.R, "rails");
		DFM.add(Input.Keys.B, "boundingBoxes");
		DFM.add(Input.Keys.A, "attractors");
		DFM.add(Input.Keys.P, "pushers");
		DFM.add(Input.Keys.M, "movingPlatforms");
		DFM.add(Input.Keys.I, "pipe");
		DFM.add(Input.Keys.W, "wind");
		
		World.generate(ar);

		if (DSM.isRemoveEmptySectors())
			World.removeEmptySectors();
		// When blocks are not saved and recreated, every cell of every sector is checked for both
		// a front and a back block file, and each missing one is printed. For a sector at x=2 with
		// w=3, columns 2, 3 and 4 are checked.
		if (!DSM.isSaveAndRecreateBlocks()) {
			for (World.SectorData sectorData : World.getSectorList()) {
				for (int x = 0; x < sectorData.w; ++x) {
					for (int y = 0; y < sectorData.h; ++y) {
						if (!Block.blockExistsAsFile(sectorData.x + x, sectorData.y + y, "front"))
							System.out.println("Block " + (sectorData.x + x) + "-" + (sectorData.y + y) + "-front missing!!!!");
						if (!Block.blockExistsAsFile(sectorData.x + x, sectorData.y + y, "back"))
							System.out.println("Block " + (sectorData.x + x) + "-" + (sectorData.y + y) + "-back missing!!!!");
					}
				}
			}
		}

		ar.setupScreen();

		if (DSM.loadGameDirectly()) {
			// The save manager is set up first because the spawn lookup below reads it.
			SaveManager.setup(3, ar);

			int sx;
			int sy;
			if (DSM.isManualSpawn()) {
				sx = DSM.getSpawnBx();
				sy = DSM.getSpawnBy();
				// A manually chosen sector that does not exist can be created empty. The world is
				// then regenerated so that getSectorData below finds the new sector.
				if (!World.sectorExists(sx, sy) && DSM.isAutoCreateSectors()) {
					WorldUtils.createEmptySector(sx, sy, ar);
					World.generate(ar);
				}
			} else {
				if (SaveManager.hasSpawnpoint()) {
					sx = SaveManager.getSpawnSX();
					sy = SaveManager.getSpawnSY();
				} else {
					// Without a saved spawn point, play starts in sector (1, 30).
					sx = 1;
					sy = 30;
				}
				
			}
			
					
			final World.SectorData sectorData = World.getSectorData(sx, sy);

			// The first real screen is built inside the loading callback. A manual spawn opens
			// either the map editor, centred at (w*63/2, h*63/2) (w=4 gives 126 by integer
			// division), or an ingame screen as the hero at the DSM position. Otherwise play
			// respawns at the saved point or uses the default spawn.
			screen = new LoadingScreen(null, new LoadingScreen.LoadCallback() {
				public Screen load(SpriteBatch spriteBatch, MySpriteCache spriteCache) {
					return DSM.isManualSpawn()
							? (DSM.isStartWithMapeditor()
								? new Mapeditor(sectorData, new Vector2(sectorData.w * 63 / 2, sectorData.h * 63 / 2),
													ar, new MusicChoice()) 
								: new IngameScreen(ar, sectorData, 
										new IngameScreen.PositionSpawnData(new Vector2(DSM.getSpawnX(), DSM.getSpawnY()),
										IngameScreen.SpawnData.As.Hero), true, false))
							: (SaveManager.hasSpawnpoint()
								? new IngameScreen(ar, sectorData, new IngameScreen.RespawnData(SaveManager.getSpawnpoint()), true, false)
								: new IngameScreen(ar, sectorData, new IngameScreen.DefaultSpawnData(), true, false));
				}
			}, ar, null, sectorData);

		} else {
			screen = new MainmenuScreen(ar, new Background(ar));
		}

		screen.setup();
		ISettings settings = ar.getSettings();
		MusicManager.setMusicVolume(settings.getMusicVolume());
		SoundManager.setSoundVolume(settings.getSoundVolume());

		ar.lightsOut();
	}

	@Override
	public void dispose() {
		if (screen != null)
			screen.dispose();
		SkinLoader.unload();
		TextureLoader.unload();
		MusicManager.unload();
		SoundManager.unload();
		TextureLoader.unloadAtlases();
		FontLoader.unload();
		Animator.clear();
		spriteBatch.dispose();
		spriteCache.dispose();

		ar.getIAP().shutdown();

		// Only a gamepad that was actually set up is brought down.
		if (gamepadSetup)
			ar.bringDownGamepad();
	}

	@Override
	public void pause() {
		if (screen != null)
			screen.onPause();
	}

	@Override
	public void render() {
		if (!iapSetup) {
			PurchaseManagerConfig pmc = new PurchaseManagerConfig();
			pmc.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier("unlock_full_game"));
			ar.getIAP().setup(pmc);
			iapSetup = true;
		}
		if (screen != null) {
			float dTime = Gdx.graphics.getDeltaTime();

			// When input returns a different screen, the old one is cleaned up, textures are
			// optionally reloaded and the new screen is set up. The frame then ends without update
			// or draw, and a null screen exits the app.
			Screen next = screen.input();
			if (next != screen) {
				screen.cleanup();

				if (DSM.isReloadTextures()) {
					TextureLoader.reloadAtlases(ar);
					TextureLoader.unload();
					Animator.clear();
				}

				screen = next;
				if (screen == null) {
					Gdx.app.exit();
					return;
				}
				screen.setup();
				return;
			}

			// Errors from update are printed and swallowed. In that case next keeps the value
			// returned by input, which equals the current screen, so the frame continues.
			try {
				next = screen.update(dTime);
			} catch (Error e) {
				e.printStackTrace();
			}

			// Switches screens the same way as after input, but without the texture reload.
			if (next != screen) {
				screen.cleanup();
				screen = next;
				if (screen == null) {
					Gdx.app.exit();
					return;
				}
				screen.setup();
				return;
			}
			MusicManager.update(dTime);
			
			if (screen != null) {
				// The current screen's music choice is handed to the music manager on every frame
				// that reaches this point.
				MusicManager.takeMusicChoice(screen.getMusicChoice());
			}
			
			try {
				screen.draw(spriteCache, spriteBatch, dTime);
			} catch (Error e) {
				e.printStackTrace();
			}
			
			// Gamepad setup waits until a frame has been drawn and happens only once, unless DSM
			// disables it.
			if (!gamepadSetup && !DSM.disableGamepad()) {
				ar.setupGamepad();
				gamepadSetup = true;
			}

		}
		
		// The counters are printed and then reset, so each printout covers a single frame.
		// glProfiler exists only because create checked the same switch.
		if (DSM.enableGLProfiler()) {
			System.out.println("Calls: " + glProfiler.getCalls());
			System.out.println("Draw Calls: " + glProfiler.getDrawCalls());
			System.out.println("Shader switches: " + glProfiler.getShaderSwitches());
			System.out.println("texture bindings: " + glProfiler.getTextureBindings());
			System.out.println("Vertex count: " + glProfiler.getVertexCount().total);
			System.out.println();
			glProfiler.reset();
		}
	}

	@Override
	public void resize(int width, int height) {
		if (screen != null)
			screen.resize(width, height);
	}

	@Override
	public void resume() {
		if (screen != null)
			screen.onResume();
		// lightsOut is applied again on resume, as at the end of create.
		ar.lightsOut();
	}
}
