/*
 * Forwards update and draw to the one backdrop that is set. setBG replaces it, and null removes
 * it.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

/**
 * Holds the current backdrop. Without one nothing is drawn.
 */
public class BGManager {
    private BG bg;

    public void setBG(BG bg) {
        this.bg = bg;
    }

    public BG getBG() {
        return bg;
    }

    /**
     * Update is skipped as well when no backdrop is set.
     */
    public void update(float dTime, Camera c, Map map) {
        if (bg != null) {
            bg.update(dTime, c, map);
        }
    }

    public void draw(SpriteBatch sb, Camera c, Map map) {
        if (bg != null) {
            bg.draw(sb, c, map);
        }
    }
}
