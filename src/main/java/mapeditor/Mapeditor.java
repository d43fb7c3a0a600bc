/*
 * Runs an in-game map editor screen for one world sector, with the world and entities frozen.
 * `setup` registers a table of editing modes under their keys. Each frame, `input` sends keyboard
 * and mouse events to the one active mode. It also handles saving, resizing and shifting the map,
 * and jumping to neighbouring sectors. Typed letters collect in a short-lived buffer whose
 * contents pick a mode by prefix. `setup` must run before `input`, since it installs that buffer
 * as the input processor and fills the mode table that `cleanup` later disposes and clears.
 */
package mapeditor;

import I18n.I18nManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.factories.WispFactory;
import entities.factories.WispNestFactory;
import entities.factories.WormFactory;
import entities.factories.WormHoleFactory;

import ingame.AbstractIngameScreen;
import ingame.LoadingScreen;

import java.util.HashMap;
import java.util.Map;

import mapeditor.modes.AcidMode;
import mapeditor.modes.AirFluidMode;
import mapeditor.modes.AnimatedEntityMode;
import mapeditor.modes.AreaTriggerMode;
import mapeditor.modes.AttractorMode;
import mapeditor.modes.AutoDecoMode;
import mapeditor.modes.AutoMineMode;
import mapeditor.modes.BackdropMode;
import mapeditor.modes.BeamerMode;
import mapeditor.modes.BillyMode;
import mapeditor.modes.BobMode;
import mapeditor.modes.BoulderMode;
import mapeditor.modes.CheckpointMode;
import mapeditor.modes.CloudStripMode;
import mapeditor.modes.CombinerMode;
import mapeditor.modes.ConnectionMode;
import mapeditor.modes.DecoMode;
import mapeditor.modes.DiamondMode;
import mapeditor.modes.DrawbridgeMode;
import mapeditor.modes.DumberMode;
import mapeditor.modes.DummyMode;
import mapeditor.modes.DummyShieldMode;
import mapeditor.modes.FallingStoneMode;
import mapeditor.modes.FourthWallMode;
import mapeditor.modes.GroundMode;
import mapeditor.modes.GuntherMode;
import mapeditor.modes.HandElevatorMode;
import mapeditor.modes.HankMode;
import mapeditor.modes.HeliMode;
import mapeditor.modes.HouseMode;
import mapeditor.modes.InstantDeathMode;
import mapeditor.modes.JackMode;
import mapeditor.modes.KeyGateMode;
import mapeditor.modes.KeyMode;
import mapeditor.modes.LavaMode;
import mapeditor.modes.LeverMode;
import mapeditor.modes.LocationMode;
import mapeditor.modes.LockedDoorMode;
import mapeditor.modes.ManualGateMode;
import mapeditor.modes.MapeditorMode;
import mapeditor.modes.MarkMode;
import mapeditor.modes.MineMode;
import mapeditor.modes.MockingBirdMode;
import mapeditor.modes.MoveMode;
import mapeditor.modes.MovingCloudMode;
import mapeditor.modes.MovingPlatformMode;
import mapeditor.modes.PayGateMode;
import mapeditor.modes.PipeMode;
import mapeditor.modes.PoisonSpiderMode;
import mapeditor.modes.PositionMode;
import mapeditor.modes.PressurePlateMode;
import mapeditor.modes.PullSwitchMode;
import mapeditor.modes.PusherMode;
import mapeditor.modes.RemoveMode;
import mapeditor.modes.RiddleMode;
import mapeditor.modes.RopeMode;
import mapeditor.modes.ScriptTriggerMode;
import mapeditor.modes.SectorChangerMode;
import mapeditor.modes.SectorEntranceMode;
import mapeditor.modes.SectorLeaverMode;
import mapeditor.modes.ShardMode;
import mapeditor.modes.ShardStandMode;
import mapeditor.modes.SignGateMode;
import mapeditor.modes.SignMode;
import mapeditor.modes.SkyElevatorMode;
import mapeditor.modes.SliverGateMode;
import mapeditor.modes.SliverMode;
import mapeditor.modes.SparrowMode;
import mapeditor.modes.SpawnMode;
import mapeditor.modes.SpawnpointMode;
import mapeditor.modes.SpikerMode;
import mapeditor.modes.SpikesMode;
import mapeditor.modes.StomperMode;
import mapeditor.modes.TeleportMode;
import mapeditor.modes.TilesetMode;
import mapeditor.modes.TorchMode;
import mapeditor.modes.TransportBoxMode;
import mapeditor.modes.TrapDoorMode;
import mapeditor.modes.VanishDoorMode;
import mapeditor.modes.VariationMode;
import mapeditor.modes.VisualConnectorMode;
import mapeditor.modes.WaspMode;
import mapeditor.modes.WaterMode;
import mapeditor.modes.WhirlerMode;
import mapeditor.modes.WispMode;
import mapeditor.modes.WispNestMode;
import mapeditor.modes.WormHoleMode;
import mapeditor.modes.WormMode;
import mapeditor.modes.ZenieMode;

import minimap.InstantTravelMinimap;
import minimap.Minimap;

import music.MusicChoice;
import music.SoundManager;

import persistence.player.SaveManager;
import persistence.sectors.BGSerializer;
import persistence.sectors.CameraSerializer;
import persistence.sectors.EntitySerializer;
import persistence.sectors.MapSerializer;
import persistence.sectors.SectorSerializer;

import script.ScriptManager;

import servicelocator.SL;

import utils.IActionResolver;
import utils.InputUtils;
import utils.MySpriteBatch;
import utils.MySpriteCache;
import utils.Screen;
import utils.ShapeDrawer;
import utils.Timer;

import world.World;
import world.World.SectorData;
import world.WorldUtils;

/**
 * Screen that extends the in-game screen. The camera `c`, map `map`, resolver `ar`, sector data
 * `sd` and background manager `bgm` come from the superclass and are shared by every mode.
 */
public class Mapeditor extends AbstractIngameScreen {
	private BitmapFont font;
	
	/**
	 * Modes keyed by their own `getKey()`. `add` uses `put`, so a later mode with the same key
	 * replaces an earlier one.
	 */
	private final Map<String, MapeditorMode> modes = new HashMap<String, MapeditorMode>();
	/**
	 * Null is allowed here; every call on the active mode is guarded by a null check.
	 */
	private MapeditorMode activeMode = null;
	
	/**
	 * While non-null, the minimap overlay takes all input and screen-space drawing in place of the
	 * editor.
	 */
	private Minimap minimap = null;
	
	/**
	 * Copied with `set`, so later changes to the caller's vector do not move the start point.
	 */
	private final Vector2 startPosition = new Vector2();

	private final KeyBuffer keyBuffer = new KeyBuffer();
	/**
	 * True while the left button was held on an earlier frame, so the first frame after release
	 * can trigger a click.
	 */
	private boolean mPressed = false;
	/**
	 * Same as `mPressed`, for the right button.
	 */
	private boolean mPressedRight = false;

	/**
	 * Set by the sector-switch paths. Once non-null, every later `input` call returns it as the
	 * next screen.
	 */
	private Screen changeTo = null;

	private final MusicChoice mc;

	public Mapeditor(SectorData sectorData,
			Vector2 position,
			final IActionResolver ar,
			MusicChoice mc) {
		super(ar, sectorData);
		startPosition.set(position);

		this.mc = mc;
	}
	
	private void add(MapeditorMode mode) {
		modes.put(mode.getKey(), mode);
	}
	
	@Override
	public void setup() {
		// Setup order: superclass first, then the key buffer, which replaces whatever Gdx input
		// processor was set before.
		super.setup();
		
		keyBuffer.setup();

		// Drops cached sounds and reloads scripts and save data, and clears translations, before
		// any mode is built.
		SoundManager.clearSoundCache();
		
		SL.get(ScriptManager.class).reload();
		SaveManager.reload();
		I18nManager.clear();

		// Centers the camera on the position given to the constructor.
		c.setCenter(startPosition.x, startPosition.y, true);

		// Only these three modes get a callback into `save`, letting them write the whole sector
		// to disk.
		add(new SpawnMode(ar, sd, map, new SpawnMode.ISaveCallback() {
			@Override
			public void save() {
				Mapeditor.this.save();
			}
		}, this));
		add(new WormMode(ar, sd, map, new WormMode.ISaveCallback() {
			@Override
			public void save() {
				Mapeditor.this.save();
			}
		}, this));
		add(new WispMode(ar, sd, new WispMode.ISaveCallback() {
			@Override
			public void save() {
				Mapeditor.this.save();
			}
		}, this));
		add(new DecoMode(map));
		add(new BackdropMode(map));
		add(new WormHoleMode(new WormHoleFactory(new WormFactory(map))));
		add(new WispNestMode(new WispNestFactory(new WispFactory())));
		add(new TilesetMode(map));
		add(new VariationMode(map));
		add(new MoveMode(map));
		add(new MovingCloudMode());
		add(new CloudStripMode(bgm, map));
		add(new AutoDecoMode(map));
		add(new LocationMode());
		add(new TransportBoxMode());
		add(new RemoveMode());
		add(new PressurePlateMode());
		add(new MineMode());
		add(new LockedDoorMode());
		add(new AreaTriggerMode());
		add(new ScriptTriggerMode());
		add(new MovingPlatformMode());
		add(new ConnectionMode());
		add(new AttractorMode());
		add(new AnimatedEntityMode());
		add(new SpawnpointMode());
		add(new SectorChangerMode());
		add(new HandElevatorMode());
		add(new CheckpointMode());
		add(new JackMode());
		add(new FallingStoneMode());
		add(new ManualGateMode());
		add(new MarkMode());
		add(new DummyMode());
		add(new DumberMode());
		add(new LeverMode());
		add(new WaterMode());
		add(new DiamondMode());
		add(new BoulderMode());
		add(new RopeMode());
		add(new SpikesMode());
		add(new PusherMode());
		add(new TorchMode());
		add(new SpikerMode());
		add(new BeamerMode());
		add(new PipeMode());
		add(new SectorLeaverMode());
		add(new SectorEntranceMode());
		add(new SkyElevatorMode());
		add(new KeyMode());
		add(new SignGateMode());
		add(new PositionMode());
		add(new RiddleMode());
		add(new SignMode());
		add(new KeyGateMode());
		add(new WaspMode());
		add(new AirFluidMode());
		add(new TrapDoorMode());
		add(new StomperMode());
		add(new WhirlerMode());
		add(new LavaMode());
		add(new SliverGateMode());
		add(new SliverMode());
		add(new VisualConnectorMode());
		add(new DrawbridgeMode());
		add(new PoisonSpiderMode());
		add(new MockingBirdMode());
		add(new HankMode());
		add(new BillyMode());
		add(new GuntherMode());
		add(new BobMode());
		add(new FourthWallMode());
		add(new DummyShieldMode());
		add(new ShardMode());
		add(new ShardStandMode());
		add(new SparrowMode());
		add(new PullSwitchMode());
		add(new TeleportMode());
		add(new VanishDoorMode());
		add(new CombinerMode());
		add(new AcidMode());
		add(new PayGateMode());
		add(new ZenieMode());
		add(new GroundMode(map));
		add(new HouseMode());
		add(new InstantDeathMode(map));
		add(new AutoMineMode());
		add(new HeliMode());
		
		// Switches through `setActiveMode` so the default mode gets its `onEnter` call. If no mode
		// has the key "GroundMode", `get` returns null and the editor starts with no active mode.
		setActiveMode(modes.get("GroundMode"));
	}
	
	@Override
	public void cleanup() {
		// Reloads scripts before the superclass tears down.
		SL.get(ScriptManager.class).reload();
		
		super.cleanup();
		// Removes the key buffer as the Gdx input processor.
		keyBuffer.tearDown();
		if(font != null) {
			font.dispose();
			font = null;
		}
		// Each mode is disposed and then the table is emptied, so a second `cleanup` finds nothing
		// left to dispose.
		for (MapeditorMode m : modes.values()) {
			m.dispose();
		}
		modes.clear();
	}

	@Override
	public Screen update(float dTime) {
		// World and entities get a zero time step, so nothing simulates. The camera, the active
		// mode and the key buffer timer still advance with the real `dTime`.
		super.update(0);
		SL.get(EntityManager.class).update(0);
		c.update(dTime, dTime, false);
		if(activeMode != null) activeMode.update(dTime, c);
		keyBuffer.update(dTime);
		return this;
	}
	
	@Override
	protected void drawWorldSpace(MySpriteBatch sb,
			MySpriteCache sc,
			float dTime) {
		super.drawWorldSpace(sb, sc, dTime);

		// Green outline of the whole map in world pixels.
		ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.GREEN);
		ShapeDrawer.box(0, 0, 0, map.getPixelWidth(), map.getPixelHeight(), 0);
		ShapeDrawer.end(sb);
		
		ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.BLUE);
		// Blue lines on block borders, each block being 63*8 = 504 pixels. For a width of 3
		// blocks, lines fall at x 504 and 1008; the loop starts at 1 so the outer edges are left
		// to the green box.
		for (int i = 1; i < map.getBlockWidth(); ++i) {
			ShapeDrawer.line(
					63*i * 8, 0,
					63*i * 8, map.getPixelHeight());
		}
		for (int i = 1; i < map.getBlockHeight(); ++i) {
			ShapeDrawer.line(
					0, 63*i * 8,
					map.getPixelWidth(), 63*i * 8);
		}
		ShapeDrawer.end(sb);
		
		if(activeMode != null) activeMode.drawWorldSpace(sb, c);
	}

	@Override
	protected void drawScreenSpace(MySpriteBatch sb, float dTime) {
		super.drawScreenSpace(sb, dTime);
		
		// With the minimap open, only the minimap is drawn in screen space.
		if(minimap == null) {
			if(activeMode != null) activeMode.drawScreenSpace(sb, c);
			
			// The font is created lazily on first draw and disposed in `cleanup`.
			if(font == null) font = new BitmapFont();

			//Write the buffer value
			String curKey = keyBuffer.getCurrent();
			// Screen-space origin is the screen center, so this is the top-left corner with a 10
			// pixel margin. For example, a 1280x720 window gives (-630, 350).
			if(!curKey.isEmpty()) font.draw(sb, curKey, -Gdx.graphics.getWidth()/2+10, Gdx.graphics.getHeight()/2-10);

			//Write some sector data
			float textX = 500;
			float textY = 20;
			font.draw(sb,
					"filename: " + sd.getFoldername(),
					-Gdx.graphics.getWidth()/2+10 + textX,
					Gdx.graphics.getHeight()/2-10 - textY);
			textY += 20;
			font.draw(sb,
					"actual size (in Blocks): " + map.getBlockWidth() + " x " + map.getBlockHeight(),
					-Gdx.graphics.getWidth()/2+10 + textX,
					Gdx.graphics.getHeight()/2-10 - textY);
			
			
		}
		else
			minimap.draw(sb, ar.convertMMtoPixels(20));
	}
	
	/**
	 * Builds one serializer each for map tiles, entity data, camera attractors and pushers, and
	 * background, all aimed at the sector folder. The sector serializer then writes them together.
	 */
	private void save() {
		MapSerializer ms = new MapSerializer(
				sd.getFoldername(),
				map,
				ar.createXMLWriter(false));
		
		EntitySerializer es = new EntitySerializer(
				sd.getFoldername(),
				SL.get(EntityManager.class).extractData());

		CameraSerializer cs = new CameraSerializer(
				sd.getFoldername(),
				c.getPermanentAttractors(),
				c.getPushers_());

		BGSerializer bs = new BGSerializer(
				sd.getFoldername(),
				bgm.getBG());
		
		SectorSerializer ls = new SectorSerializer(es, ms, cs, bs);
		ls.serialize();
	}

	@Override
	public Screen input() {
		try {
			
			super.input();

			//Reset the cursor
			Gdx.input.setCursorCatched(false);
			
			// While the minimap is open, it gets all input and the editor's own handling is
			// skipped.
			if(minimap != null) {
				minimap.input(ar);
			}
			else {
				// Releasing Tab opens the travel minimap. Closing it nulls the field. Clicking a
				// sector queues a loading screen that builds a new editor centered on that sector,
				// e.g. w 4 and h 2 give (126, 63).
				if(InputUtils.isKeyReleased(Keys.TAB)) {
					minimap = new InstantTravelMinimap(
							sd,
							new Minimap.ICloseCallback() {
								@Override
								public void onClose() {
									minimap = null;
								}
							},
							new InstantTravelMinimap.IClickSectorCallback() {
								@Override
								public void onClick(SectorData sectorData) {
									changeTo = new LoadingScreen(
											Mapeditor.this,
											new LoadingScreen.LoadCallback() {
												@Override
												public Screen load(SpriteBatch sb, MySpriteCache sc) {
													return new Mapeditor(
															sectorData,
															new Vector2(
																	sectorData.w*63/2,
																	sectorData.h*63/2),
													ar, mc);
												}
											},
											ar, null, sectorData);
								}
					}, false);
				}

				// Mode key handling runs each frame, before mouse handling.
				if(activeMode != null) activeMode.handleKeys(c);

				//Handle the pressing of the mouse buttons
				if(Gdx.input.isButtonPressed(Buttons.LEFT)) {
					mPressed = true;
					if(activeMode != null) activeMode.handlePress(c);
				}
				else if(Gdx.input.isButtonPressed(Buttons.RIGHT)) {
					mPressedRight = true;
				}
				else if(!Gdx.input.isButtonPressed(Buttons.LEFT) && mPressed) {
					Screen next = null;
					if(activeMode != null) next = activeMode.handleClick(c);
					if(next != null) return next;
					mPressed = false;
				}
				else if(!Gdx.input.isButtonPressed(Buttons.RIGHT) && mPressedRight) {
					Screen next = null;
					if(activeMode != null) next = activeMode.handleRightClick(c);
					if(next != null) return next;
					mPressedRight = false;
				}

				//Save
				if(Gdx.input.isKeyPressed(Keys.S) && Gdx.input.isKeyPressed(Keys.CONTROL_LEFT)) {
					save();
				}
				else {
					//##################### MAP EDITING ##########################

					//Resize the map
					if(Gdx.input.isKeyPressed(Keys.ALT_LEFT)) {
						if(InputUtils.isKeyReleased(Keys.DPAD_RIGHT)) {
							//Expand the map
							map.increaseWidth_();
							c.setRegion(
									new Vector2(0, map.getHeight()),
									new Vector2(map.getWidth(), 0));
						}
						else if(InputUtils.isKeyReleased(Keys.DPAD_LEFT)) {
							map.decreaseWidth_();
							c.setRegion(
									new Vector2(0, map.getHeight()),
									new Vector2(map.getWidth(), 0));
						}
						else if(InputUtils.isKeyReleased(Keys.DPAD_UP)) {
							map.increaseHeight_();
							c.setRegion(
									new Vector2(0, map.getHeight()),
									new Vector2(map.getWidth(), 0));
						}
						else if(InputUtils.isKeyReleased(Keys.DPAD_DOWN)) {
							map.decreaseHeight_();
							c.setRegion(
									new Vector2(0, map.getHeight()),
									new Vector2(map.getWidth(), 0));
						}
					}

					//Move the map
					else if(Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
						if(InputUtils.isKeyReleased(Keys.DPAD_RIGHT)) {
							map.moveRight_();
							SL.get(EntityManager.class).move_(1, 0);
							c.move_(1, 0);
						}
						else if(InputUtils.isKeyReleased(Keys.DPAD_LEFT)) {
							map.moveLeft_();
							SL.get(EntityManager.class).move_(-1, 0);
							c.move_(-1, 0);
						}
						else if(InputUtils.isKeyReleased(Keys.DPAD_UP)) {
							map.moveUp_();
							SL.get(EntityManager.class).move_(0, 1);
							c.move_(0, 1);
						}
						else if(InputUtils.isKeyReleased(Keys.DPAD_DOWN)) {
							map.moveDown_();
							SL.get(EntityManager.class).move_(0, -1);
							c.move_(0, -1);
						}
					}
					else if(Gdx.input.isKeyPressed(Keys.ALT_RIGHT)) {
						// Current sector coordinates come from the world point under the screen
						// center, divided by 63 and added to this sector's origin. For example,
						// sd.x 2 and a center x of 130 give 2 + 2 = 4.
						final int curX = sd.x + (int)(c.getScreenLocationInWorldCoordsX(Gdx.graphics.getWidth()/2)/63.0F);
						final int curY = sd.y + (int)(c.getScreenLocationInWorldCoordsY(Gdx.graphics.getHeight()/2)/63.0F);

						int toX = curX;
						int toY = curY;

						if(InputUtils.isKeyReleased(Keys.DPAD_RIGHT)) {
							toX++;
						}
						else if(InputUtils.isKeyReleased(Keys.DPAD_LEFT)) {
							toX--;
						}
						else if(InputUtils.isKeyReleased(Keys.DPAD_UP)) {
							toY++;
						}
						else if(InputUtils.isKeyReleased(Keys.DPAD_DOWN)) {
							toY--;
						}

						//Propagate to new map
						if(toX != curX || toY != curY) {

							save();

							if(!World.sectorExists(toX, toY)) {
								WorldUtils.createEmptySector(toX, toY, ar);
								World.generate(ar);
							}
							final SectorData newSd = World.getSectorData(toX, toY);
							
							//Camera position in the new sector
							final float newX = sd.x * 63 + c.getPosition().x/8.0F - newSd.x * 63;
							final float newY = sd.y * 63 + c.getPosition().y/8.0F - newSd.y * 63;
							changeTo = new LoadingScreen(this, new LoadingScreen.LoadCallback() {
								@Override
								public Screen load(SpriteBatch sb, MySpriteCache sc) {
									return new Mapeditor(
											newSd,
											new Vector2(newX, newY),
											ar, mc);
								}
							}, ar, sd, newSd);
						}
						
					}
					else if(!(activeMode instanceof MoveMode) || !((MoveMode)activeMode).isActive()) {
					
						//Move the camera
						float moveSpeed = 1;
						if(Gdx.input.isKeyPressed(Keys.DPAD_UP)) {
							c.move_(0, moveSpeed);
						}
						if(Gdx.input.isKeyPressed(Keys.DPAD_DOWN)) {
							c.move_(0, -moveSpeed);
						}
						if(Gdx.input.isKeyPressed(Keys.DPAD_LEFT)) {
							c.move_(-moveSpeed, 0);
						}
						if(Gdx.input.isKeyPressed(Keys.DPAD_RIGHT)) {
							c.move_(moveSpeed, 0);
						}
						
					}

					//Check the key buffer
					String curBuffer = keyBuffer.getCurrent();
					if(!curBuffer.isEmpty()) {
						MapeditorMode found = null;
						String foundName = "";
						
						for(Map.Entry<String, MapeditorMode> e : modes.entrySet()) {
							if(curBuffer.regionMatches(true, 0, e.getKey(), 0, curBuffer.length())) {
								if(found == null || e.getKey().length() < foundName.length()) {
									found = e.getValue();
									foundName = e.getKey();
								}
							}
						}
						
						// Selecting the mode already active does nothing, so it gets no extra
						// `onLeave`/`onEnter`.
						if(found != null && found != activeMode) {
							setActiveMode(found);
						}
					}
				}
			}
			
			if(changeTo != null) return changeTo;
			else return this;
		}
		catch(RuntimeException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * The old mode always gets `onLeave` before the new one gets `onEnter`. Both calls are skipped
	 * for null.
	 */
	private void setActiveMode(MapeditorMode newMode) {
		if(activeMode != null) activeMode.onLeave();
		activeMode = newMode;
		if(activeMode != null) activeMode.onEnter();
	}

	@Override
	public void resize(int width, int height) {
		// Only the camera is resized.
		c.resize(width, height);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	/**
	 * Gdx input processor that turns typed letters into a text buffer for mode selection. It
	 * handles `keyTyped` only and passes on every other event by returning false.
	 */
	private class KeyBuffer implements InputProcessor {
		private StringBuffer buffer = new StringBuffer();
		private final Timer clearTimer = new Timer(0.3f); //The buffer is cleared once no letter was typed for this long

		public void setup() {
			Gdx.input.setInputProcessor(this);
		}

		public String getCurrent() {
			return buffer.toString();
		}

		public void tearDown() {
			Gdx.input.setInputProcessor(null);
		}

		public void update(float dTime) {
			clearTimer.update(dTime);
			// Once the timer runs out the buffer empties, and each typed letter restarts it. A
			// sequence therefore survives only while letters come less than 0.3 seconds apart.
			if(clearTimer.isFinished()) {
				buffer.setLength(0);
			}
		}

		@Override
		public boolean keyDown(int keycode) {
			return false;
		}

		@Override
		public boolean keyUp(int keycode) {
			return false;
		}

		@Override
		public boolean keyTyped(char character) {
			// Non-letters are ignored and left unhandled. Letters are appended, restart the clear
			// timer and are reported as handled.
			if(!Character.isLetter(character)) {
				return false;
			}

			buffer.append(character);
			clearTimer.reset();
			return true;
		}

		@Override
		public boolean touchDown(int screenX, int screenY, int pointer,
				int button) {
			return false;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			return false;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			return false;
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY) {
			return false;
		}

		@Override
		public boolean scrolled(float amountX, float amountY) {
			return false;
		}

		@Override
		public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
			return false;
		}
	}
	
	@Override
	public MusicChoice getMusicChoice() {
		return mc;
	}
}
