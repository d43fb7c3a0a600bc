/*
 * Keeps the animated map backdrop that the menu screens share. The constructor loads one fixed
 * sector map, points a camera at it and installs the menu background. Screens then move the camera
 * target, call update before draw each frame, and pass resizes on.
 */
package menu;

import bg.BGManager;
import bg.BGMenus;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import map.Map;

import persistence.sectors.MapParser;

import utils.IActionResolver;

import world.World;

public class Background {

	private final BGManager bgManager;
	private final Camera camera;
	
	private final Vector2 cameraPos;
	private final Map map;

	public Background(IActionResolver ar) {
		bgManager = new BGManager();
		camera = new Camera();
		
		// The start target is (30,30), the same point resetCameraPosition returns to.
		cameraPos = new Vector2(30,30);
		
		BGMenus bgMenus = new BGMenus();
		bgManager.setBG(bgMenus);
		
		World.SectorData sd = new World.SectorData(10, 30, 1, 1);
		MapParser mp = new MapParser(ar.createXMLReader(false));
		mp.read(sd.getFoldername());
		map = mp.createMap(sd);
		
		// The camera region spans the whole map, from top-left (0, height) to bottom-right (width,
		// 0).
		camera.setRegion(new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), 0));
		camera.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.setCenter(cameraPos.x, cameraPos.y, true);
	}
	
	protected void resetCameraPosition() {
		cameraPos.set(30,30);
		camera.setCenter(cameraPos.x, cameraPos.y, false);
	}
	
	protected void setCameraPosition(float x, float y) {
		cameraPos.set(x,y);
		camera.setCenter(cameraPos.x, cameraPos.y, false);
	}
	
	public void draw(SpriteBatch spriteBatch) {
		spriteBatch.setProjectionMatrix(camera.getCombinedMatrix());
		bgManager.draw(spriteBatch, camera, map);
	}
	
	public void update(float dTime) {
		// The background advances before the camera, so it works from the camera state of the
		// previous frame.
		bgManager.update(dTime, camera, map);
		camera.update(dTime, dTime, true);
	}

	public void resize(int w, int h) {
		camera.resize(w, h);
	}

}
