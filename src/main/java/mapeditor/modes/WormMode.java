/*
 * Saves and then starts the game at the exact cursor position as the worm, always with the initial
 * script loaded. A click returns a loading screen whose callback builds the in-game screen.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import ingame.IngameScreen;
import ingame.LoadingScreen;

import map.Map;

import utils.IActionResolver;
import utils.MySpriteCache;
import utils.Screen;

import world.World;

public class WormMode extends MapeditorMode {
	
	protected final Vector2 curPos = new Vector2();
	
	private final IActionResolver ar;
	private final World.SectorData sd;
	private final Map map;
	private final Screen screen;
	private final ISaveCallback scb;
	
	public WormMode(IActionResolver ar, World.SectorData sd, Map map, ISaveCallback scb, Screen screen) {
		this.ar = ar;
		this.sd = sd;
		this.map = map;
		this.screen = screen;
		this.scb = scb;
	}
	
	/**
	 * Called on each click, before the loading screen is built.
	 */
	public static interface ISaveCallback {
		public void save();
	}
	
	/**
	 * Returns the key text W.
	 */
	@Override public String getKey() {
		return "W";
	}
	

	@Override
	public void update(float dTime, Camera c) {
		// Unconstrained coordinates, so the spawn is the raw mouse position.
		curPos.set(
				c.getMouseLocationInWorldCoordsX(Camera.ConstraintSettings.None),
				c.getMouseLocationInWorldCoordsY(Camera.ConstraintSettings.None));
	}

	@Override
	public Screen handleClick(Camera c) {
		scb.save();
		return new LoadingScreen(screen, new LoadingScreen.LoadCallback() {
			@Override public Screen load(SpriteBatch sb, MySpriteCache sc) {
				// Passes the curPos field itself; the initial-script flag is true.
				return new IngameScreen(ar, sd,
							new IngameScreen.PositionSpawnData(curPos, IngameScreen.SpawnData.As.Worm), true, true);
			}
		}, ar, null, sd);
	}
	
	@Override
	public void drawWorldSpace(SpriteBatch sb, Camera camera) {
	}

}
