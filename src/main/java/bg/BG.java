package bg;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

/**
 * A sector's backdrop, read from and written to the sector's background file.
 */
public abstract class BG {
    public abstract void update(float dTime, Camera c, Map map);

    public abstract void draw(SpriteBatch sb, Camera c, Map map);
}
