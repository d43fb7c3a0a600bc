/*
 * Draws a background that clears to a dark blue, stretches one packed cloud texture over the
 * camera's visible rectangle and draws a MovingStarField on top. The star field is created on the
 * first draw because its size comes from the map passed in. update advances the field only once it
 * exists, so updates before the first draw do nothing.
 */
package bg;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import map.Map;

import org.simpleframework.xml.Root;

import utils.DrawUtils;
import utils.TextureLoader;

@Root
public class BGEndBoss extends BG {
    private MovingStarField sf;
    private final TextureRegion bg = TextureLoader.loadPacked("entities", "cloudBG");

    @Override
    public void draw(final SpriteBatch sb, final Camera c, final Map map) {
        if (sf == null) {
            // A speed of 10 raises the field's offset by 10 units per second, and MovingStar
            // subtracts that offset, so stars move down by 80 pixels per second.
            sf = new MovingStarField(map.getWidth(), map.getHeight(), 10f);
        }
        Gdx.gl.glClearColor(39f / 255f, 41f / 255f, 66f / 255f, 1);

        // The lower-left corner of the view is the camera centre minus half the screen size
        // divided by zoom, so the stretched texture covers exactly what is visible at any zoom.
        float x = c.getPosition().x - Gdx.graphics.getWidth() / 2 / c.getZoomfactor();
        float y = c.getPosition().y - Gdx.graphics.getHeight() / 2 / c.getZoomfactor();
        DrawUtils.drawStretched(sb, bg, x, y, Gdx.graphics.getWidth() / c.getZoomfactor(), Gdx.graphics.getHeight() / c.getZoomfactor());

        sf.draw(sb, c);
    }

    @Override
    public void update(final float dTime, final Camera c, final Map map) {
        if (sf != null) {
            sf.update(dTime, c);
        }
    }

}
