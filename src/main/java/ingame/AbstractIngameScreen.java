/*
 * Builds and runs one game sector. The constructor resets the service locator SL, registers the
 * shared subsystems, parses the sector data into a map, camera settings, background and entity
 * data, and assembles entities through injected factories. Scripts are routed to the controls,
 * curtain, camera, particles and two inline handlers that toggle highlighting and spawn or remove
 * entities. update advances scaled time in fixed 0.02 steps that drive rails, entities, scripts,
 * physics, curtain and background, and draw renders world space through the camera and then screen
 * space. cleanup tears everything down and clears SL, so services looked up through SL exist only
 * between construction and cleanup.
 */
package ingame;

import bg.BGManager;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;

import control.Control;

import curtain.Curtain;

import darkness.Darkness;

import debug.DSM;

import entities.BoomerangItem;
import entities.EntityManager;
import entities.Highlighter;
import entities.MyEntity;
import entities.Wisp;
import entities.boss.dummyShield.DumberShield;
import entities.boss.dummyShield.DummyShield;
import entities.boss.end.EndBossScripted;
import entities.boss.end.HeroWisp;
import entities.boss.heli.Heli;
import entities.dummies.Dumber;
import entities.dummies.Dummy;
import entities.factories.AcidFactory;
import entities.factories.AirFluidFactory;
import entities.factories.EntityAssembler;
import entities.factories.LavaFactory;
import entities.factories.MovingCloudLineFactory;
import entities.factories.PayGateFactory;
import entities.factories.SectorChangerFactory;
import entities.factories.SkyElevatorBasketFactory;
import entities.factories.WaterFactory;
import entities.factories.WispFactory;
import entities.factories.WispNestFactory;
import entities.factories.WormFactory;
import entities.factories.WormHoleFactory;
import entities.hero.Boomerang;
import entities.hero.Hero;
import entities.spawn.SpawnpointManager;
import entities.worm.Worm;

import java.util.HashMap;

import map.Map;

import music.MusicManager;
import music.SoundManager;

import particles.ParticleManager;

import persistence.sectors.BGParser;
import persistence.sectors.CameraParser;
import persistence.sectors.EntityParser;
import persistence.sectors.MapParser;
import persistence.sectors.SectorParser;

import physics.Simulator;

import rail.RailManager;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.HighlightSO;
import script.objects.RemoveSO;
import script.objects.SpawnBoomerangItemSO;
import script.objects.SpawnBoomerangSO;
import script.objects.SpawnDumberSO;
import script.objects.SpawnDumberShieldSO;
import script.objects.SpawnDummySO;
import script.objects.SpawnDummyShieldSO;
import script.objects.SpawnEndBossSO;
import script.objects.SpawnHeliSO;
import script.objects.SpawnHeroWispSO;
import script.objects.SpawnWispSO;
import script.objects.SpawnWormSO;

import servicelocator.SL;

import utils.DFM;
import utils.IActionResolver;
import utils.MySpriteBatch;
import utils.MySpriteCache;
import utils.Screen;
import utils.TimeManager;

import world.World;

public class AbstractIngameScreen extends Screen {
	
	protected Camera c = new Camera();
	protected final TimeManager tm = new TimeManager();
	protected final BGManager bgm = new BGManager();
	
	/**
	 * Scaled seconds not yet consumed by fixed steps; because update subtracts 0.02 while it is
	 * above zero, it ends each frame in the range (-0.02, 0] and carries that deficit into the
	 * next frame.
	 */
	private float accumulator = 0f;
	
	protected final World.SectorData sd;
	
	protected Map map;
	
	public AbstractIngameScreen(IActionResolver ar, World.SectorData sd) {
		super(ar);
		
		this.sd = sd;
		
		// Clearing first drops whatever a previous screen registered, so every lookup below gets
		// this screen's instances.
		SL.clear();
		
		SL.register(Simulator.class, new Simulator());
		SL.register(EntityManager.class, new EntityManager());
		SL.register(RailManager.class, new RailManager());
		SL.register(Camera.class, c);
		Control control = ar.getControls();
		SL.register(Control.class, control);
		SL.register(ParticleManager.class, new ParticleManager(true));
		SL.register(ScriptManager.class, new ScriptManager(tm));
		SL.register(EntityAssembler.class, new EntityAssembler());
		SL.register(SpawnpointManager.class, new SpawnpointManager());
		SL.register(Darkness.class, new Darkness());
		SL.register(Curtain.class, new Curtain());
		
		// Every service has to be registered above this call, before SL is hardened.
		SL.harden();
		
		SectorParser sectorParser = new SectorParser(
				new MapParser(ar.createXMLReader(false)),
				new EntityParser(),
				new CameraParser(),
				new BGParser()
		);
		final SectorParser.SectorParseResult result = sectorParser.parse(sd);
		
		map = result.m;
		// The camera settings are loaded here, and the region and viewport size are set only after
		// the map's size is known further down.
		c.load(result.cc);
		
		// The worm and wisp factories are kept as locals because the hole and nest factories wrap
		// them and the spawn handler below calls them directly.
		final WormFactory wormFactory = new WormFactory(map);
		final WispFactory wispFactory = new WispFactory();
		final WormHoleFactory wormHoleFactory = new WormHoleFactory(wormFactory);
		final WispNestFactory wispNestFactory = new WispNestFactory(wispFactory);
		
		// All factories must be injected before the assembly loop, since assemble picks a factory
		// for each data object.
		SL.get(EntityAssembler.class).injectFactory(wormFactory);
		SL.get(EntityAssembler.class).injectFactory(wispFactory);
		SL.get(EntityAssembler.class).injectFactory(wormHoleFactory);
		SL.get(EntityAssembler.class).injectFactory(wispNestFactory);
		
		SL.get(EntityAssembler.class).injectFactory(new SectorChangerFactory(map));
		SL.get(EntityAssembler.class).injectFactory(new WaterFactory(map));
		SL.get(EntityAssembler.class).injectFactory(new AirFluidFactory(map));
		SL.get(EntityAssembler.class).injectFactory(new AcidFactory(map));
		SL.get(EntityAssembler.class).injectFactory(new LavaFactory(map));
		SL.get(EntityAssembler.class).injectFactory(new MovingCloudLineFactory());
		SL.get(EntityAssembler.class).injectFactory(new SkyElevatorBasketFactory(map));
		SL.get(EntityAssembler.class).injectFactory(new PayGateFactory(ar));
		
		// Linking takes two passes: each data object first links incrementally against the
		// entities assembled before it in result.ed, and then, once every entity exists, fullLink
		// can resolve references to entries that come later in the list.
		HashMap<MyEntity.MyEntityData, MyEntity<?>> entityByData = new HashMap<MyEntity.MyEntityData, MyEntity<?>>();
		for (MyEntity.MyEntityData d : result.ed) {
			d.incrementalLink(entityByData);
			MyEntity<?> e = SL.get(EntityAssembler.class).assemble(d);
			entityByData.put(d, e);
		}
		for (MyEntity.MyEntityData d : result.ed) {
			d.fullLink(entityByData);
		}
		
		SL.get(EntityManager.class).tick();
		
		SL.get(RailManager.class).harden();
		
		
		// The region runs from the top-left corner (0, height) to the bottom-right corner (width,
		// 0); a 100 by 40 map gives (0, 40) and (100, 0).
		c.setRegion(new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), 0));
		c.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		
		SL.get(ScriptManager.class).addScriptable(control);
		SL.get(ScriptManager.class).addScriptable(SL.get(Curtain.class));
		SL.get(ScriptManager.class).addScriptable(c);
		SL.get(ScriptManager.class).addScriptable(SL.get(ParticleManager.class));
		// Reacts only to HighlightSO and sets the static Highlighter.globalEnabled flag, which is
		// shared by all highlighters; returning null means no pause hook.
		SL.get(ScriptManager.class).addScriptable(new IScriptable() {
			@Override
			public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
				if (so instanceof HighlightSO) {
					HighlightSO hso = (HighlightSO) so;
					Highlighter.globalEnabled = hso.enable;
				}
				
				return null;
			}
		});
		// Turns spawn and remove script objects into entities; unmatched types are ignored, and
		// every branch returns null, so no script waits on a spawn.
		SL.get(ScriptManager.class).addScriptable(new IScriptable() {
			@Override
			public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
				if (so instanceof SpawnWormSO) {
					SpawnWormSO swso = (SpawnWormSO) so;
					Worm.WormData wd = new Worm.WormData(swso.position, swso.dir);

					// A worm needs the entity with id 1 to be a Hero; if it is absent or of
					// another type, the spawn is skipped without notice.
					MyEntity<?> hero = SL.get(EntityManager.class).get(1L);
					if (hero != null && hero instanceof Hero) {
						wormFactory.create((Hero) hero, false, wd);
					}
				}
				else if (so instanceof SpawnWispSO) {
					SpawnWispSO swso = (SpawnWispSO) so;
					Wisp.WispData wd = new Wisp.WispData(swso.position);

					wispFactory.create(null, wd);
				}
				else if (so instanceof SpawnDummySO) {
					SpawnDummySO sdso = (SpawnDummySO) so;
					Dummy.DummyData dd = new Dummy.DummyData(sdso.position, sdso.facingRight, sdso.sid);
					SL.get(EntityAssembler.class).assemble(dd);
				}
				else if (so instanceof SpawnDumberSO) {
					SpawnDumberSO sdso = (SpawnDumberSO) so;
					Dumber.DumberData dd = new Dumber.DumberData(sdso.position, sdso.facingRight, sdso.sid);
					SL.get(EntityAssembler.class).assemble(dd);
				}
				else if (so instanceof SpawnHeliSO) {
					SpawnHeliSO sdso = (SpawnHeliSO) so;
					Heli.HeliData dd = new Heli.HeliData(sdso.position, sdso.sid);
					SL.get(EntityAssembler.class).assemble(dd);
				}
				else if (so instanceof SpawnHeroWispSO) {
					SpawnHeroWispSO sdso = (SpawnHeroWispSO) so;
					HeroWisp.HeroWispData dd = new HeroWisp.HeroWispData(sdso.position, sdso.sid);
					SL.get(EntityAssembler.class).assemble(dd);
				}
				else if (so instanceof SpawnEndBossSO) {
					SpawnEndBossSO sdso = (SpawnEndBossSO) so;
					EndBossScripted.EndBossScriptedData dd = new EndBossScripted.EndBossScriptedData(sdso.position, sdso.sid);
					SL.get(EntityAssembler.class).assemble(dd);
				}
				else if (so instanceof SpawnDummyShieldSO) {
					SpawnDummyShieldSO sdso = (SpawnDummyShieldSO) so;
					DummyShield.DummyShieldData dd = new DummyShield.DummyShieldData(sdso.position, sdso.facingRight, sdso.sid);
					SL.get(EntityAssembler.class).assemble(dd);
				}
				else if (so instanceof SpawnDumberShieldSO) {
					SpawnDumberShieldSO sdso = (SpawnDumberShieldSO) so;
					DumberShield.DumberShieldData dd = new DumberShield.DumberShieldData(sdso.position, sdso.facingRight, sdso.sid);
					SL.get(EntityAssembler.class).assemble(dd);
				}
				else if (so instanceof SpawnBoomerangSO) {
					SpawnBoomerangSO sbso = (SpawnBoomerangSO) so;

					// The spawn position is passed both as the start and as the third argument,
					// and the last two arguments are null.
					Boomerang.BoomerangData pd = new Boomerang.BoomerangData(sbso.position, sbso.target, sbso.position, null, null);
					SL.get(EntityAssembler.class).assemble(pd);
				}
				else if (so instanceof SpawnBoomerangItemSO) {
					SpawnBoomerangItemSO sbiso = (SpawnBoomerangItemSO) so;

					BoomerangItem.BoomerangItemData ssd = new BoomerangItem.BoomerangItemData(sbiso.position, 12345L, sbiso.script);
					SL.get(EntityAssembler.class).assemble(ssd);
				}
				else if (so instanceof RemoveSO) {
					RemoveSO rso = (RemoveSO) so;

					SL.get(EntityManager.class).destroy_(rso.sid, true);
				}
				
				return null;
			}
		});
		
		bgm.setBG(result.bgc.bg);
	}
	
	@Override
	public void setup() {
		// The mute flags are re-read from the debug settings each time the screen is set up, and
		// sounds are unpaused.
		MusicManager.muteMusic(DSM.isMusicDisabled());
		SoundManager.muteSounds(DSM.areSoundsDisabled());
		SoundManager.pauseSounds(false);
	}
	
	protected void drawWorldSpace(MySpriteBatch sb, MySpriteCache sc, float dTime) {
		if (map.load(sb, sc)) {
			map.finish();
		}

		// Scaled game time drives the entity, particle and light animation, so a slowdown slows
		// them too; for example a 0.016 s frame at scale 0.5 gives 0.008.
		float ingameDTime = tm.getDeltaTime() * tm.getTimeScale();
		
		// Everything drawn between here and clearStencilBuffer is masked by the darkness stencil;
		// the bounding boxes are drawn after it is cleared, so they are not masked.
		SL.get(Darkness.class).setStencilBuffer(sb, c);
		
		bgm.draw(sb, c, map);

		// The batch is flushed so the background sprites are submitted before the map's back layer
		// is drawn.
		sb.flush();
		map.drawBack(sb, c);

		// Layers are drawn back to front: background, map back, entities, map front, entity front
		// parts, particles, then lights.
		SL.get(EntityManager.class).draw(sb, ingameDTime, c);

		map.drawFront(sb, c);

		SL.get(EntityManager.class).drawFront(sb, c);
		
		SL.get(ParticleManager.class).draw(sb, c, ingameDTime);
		
		SL.get(Darkness.class).drawLights(sb, ingameDTime);

		/* Optional debug utilities. */
		if (DFM.isActive("attractors")) {
			c.drawAttractors(sb);
		}
		if (DFM.isActive("pushers")) {
			c.drawPushers(sb);
		}
		if (DFM.isActive("rails")) {
			SL.get(RailManager.class).drawDebug(sb, c);
		}
		
		SL.get(Darkness.class).clearStencilBuffer(sb);
		
		if (DFM.isActive("boundingBoxes")) {
			// Flushing pushes the batched sprites out before the simulator draws its boxes
			// directly with the camera.
			sb.flush();
			SL.get(Simulator.class).draw(c);
		}
	}
	
	protected void drawScreenSpace(MySpriteBatch sb, float dTime) {
		SL.get(Curtain.class).draw(sb, c);
	}

	@Override
	public void draw(MySpriteCache sc, MySpriteBatch sb, float dTime) {
		// A RuntimeException is printed and the rest of the frame is skipped instead of ending the
		// render loop.
		try {
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

			/* Setup camera. */
			sb.setProjectionMatrix(c.getCombinedMatrix());
			sb.begin();
			
			drawWorldSpace(sb, sc, dTime);
			
			sb.end();

			// The second pass uses the default projection, so the curtain is drawn in screen
			// coordinates no matter where the camera is.
			sb.setProjectionMatrix(c.getDefaultProjectionMatrix());
			sb.begin();

			drawScreenSpace(sb, dTime);
			
			sb.end();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Screen input() {
		DFM.input();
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
		c.resize(width, height);
	}

	@Override
	public Screen update(float realDTime) {
		try {
			// tick runs once per frame before time advances, ahead of all fixed steps.
			SL.get(EntityManager.class).tick();
			tm.update(realDTime);

			float timeScale = tm.getTimeScale();

			// At time scale 1, a 0.05 s frame raises the accumulator to 0.05, runs steps at 0.05,
			// 0.03 and 0.01, and leaves -0.01; at scale 0 it does not grow, so entities, scripts
			// and physics stop.
			accumulator += (realDTime * timeScale);

			while (accumulator > 0) {
				try {
					// Only Errors are caught per step, so one failing step still lets the
					// remaining steps run; a RuntimeException leaves the loop and is caught below.
					fixedDTUpdate(realDTime);
				} catch (Error e) {
					e.printStackTrace();
				}
				accumulator -= 0.02f;
			}

			return this;
		}
		catch (RuntimeException e) { e.printStackTrace(); }
		return this;
	}
	
	/**
	 * Each fixed-step update tick is based on this method.
	 * Override this to make new GameScreens.
	 */
	protected void fixedDTUpdate(float realDTime) {
		// Each subsystem advances by the fixed 0.02 rather than by realDTime, in the order rails,
		// entities, scripts, physics, curtain and background.
		SL.get(RailManager.class).update(0.02f);
		SL.get(EntityManager.class).update(0.02f);
		SL.get(ScriptManager.class).update(0.02f);
		SL.get(Simulator.class).update(0.02f);
		SL.get(Curtain.class).update(0.02f);
		
		bgm.update(0.02f, c, map);
	}
	
	@Override
	public void dispose() {
		// dispose and cleanup run the same teardown.
		cleanup();
	}

	@Override
	public void cleanup() {
		// SL.clear comes last because every step above looks up its service through SL.
		SoundManager.stopDynamicSounds();
		map.unload();
		SL.get(EntityManager.class).destroyAll(true);
		SoundManager.updateDynamicSounds();
		SL.get(ParticleManager.class).unload();
		SL.get(Simulator.class).unload();
		SL.clear();
	}
}
