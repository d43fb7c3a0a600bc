/*
 * Saves the map and then starts the game at the cursor position as the hero. The cursor is tracked
 * each frame without snapping, and a click returns a loading screen whose callback builds the
 * in-game screen.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import debug.DSM;

import ingame.IngameScreen;
import ingame.LoadingScreen;

import map.Map;

import utils.IActionResolver;
import utils.MySpriteCache;
import utils.Screen;

import world.World;

public class SpawnMode extends MapeditorMode {
	
	protected final Vector2 curPos = new Vector2();
	
	private final IActionResolver ar;
	private final World.SectorData sd;
	private final Map map;
	private final Screen screen;
	/**
	 * Called on each click, before the loading screen is built.
	 */
	private final ISaveCallback scb;
	
	public SpawnMode(IActionResolver ar, World.SectorData sd, Map map, ISaveCallback scb, Screen screen) {
		this.ar = ar;
		this.sd = sd;
		this.map = map;
		this.screen = screen;
		this.scb = scb;
	}
	
	public static interface ISaveCallback {
		public void save();
	}
	
	/**
	 * Returns the key text Q.
	 */
	@Override public String getKey() {
		return "Q";
	}
	

	@Override
	public void update(float dTime, Camera c) {
		// Unconstrained coordinates, so the spawn point is the exact mouse position rather than a
		// grid cell.
		curPos.set(
				c.getMouseLocationInWorldCoordsX(Camera.ConstraintSettings.None),
				c.getMouseLocationInWorldCoordsY(Camera.ConstraintSettings.None));
		
	}

	@Override
	public Screen handleClick(Camera c) {
		// The save runs before the loading screen is created; the in-game screen itself is only
		// built later inside the callback.
		scb.save();
		return new LoadingScreen(screen, new LoadingScreen.LoadCallback() {
			@Override public Screen load(SpriteBatch sb, MySpriteCache sc) {
				// The debug flag is read when loading runs, not at click time.
				final boolean loadInitialScript = DSM.isLoadInitialScriptFromMapeditor();
				// Passes the curPos field itself rather than a copy.
				return new IngameScreen(ar, sd,
							new IngameScreen.PositionSpawnData(curPos, IngameScreen.SpawnData.As.Hero), loadInitialScript, true);
			}
		}, ar, null, sd);
	}
	
	@Override
	public void drawWorldSpace(SpriteBatch sb, Camera camera) {
	}

}
