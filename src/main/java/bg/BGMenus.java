/*
 * Draws a background that clears to a dark blue, stretches a packed cloud texture over the
 * camera's visible rectangle and draws a MovingStarField on top. The field is created on the first
 * draw from the map's size, and update advances it only once it exists.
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
public class BGMenus extends BG {
    private MovingStarField sf;
    private final TextureRegion bg = TextureLoader.loadPacked("entities", "cloudBG");

    @Override
    public void draw(final SpriteBatch sb, final Camera c, final Map map) {
        if (sf == null) {
            // A negative speed lowers the offset each second, so stars move up by 16 pixels per
            // second.
            sf = new MovingStarField(map.getWidth(), map.getHeight(), -2f);
        }
        Gdx.gl.glClearColor(39f / 255f, 41f / 255f, 66f / 255f, 1);

        // The corner is the camera centre minus half the screen divided by zoom, so the texture
        // fills the view at any zoom.
        final float x = c.getPosition().x - Gdx.graphics.getWidth() / 2 / c.getZoomfactor();
        final float y = c.getPosition().y - Gdx.graphics.getHeight() / 2 / c.getZoomfactor();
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
