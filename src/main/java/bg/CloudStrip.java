package bg;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import org.simpleframework.xml.Attribute;

import utils.DrawUtils;
import utils.TextureLoader;

/**
 * A horizontal band of clouds at height y and depth z, repeated across the view and drifting at
 * speed units per second.
 */
public class CloudStrip {
    public static class CloudStripData {
        @Attribute public final float y;
        @Attribute public final int z;
        @Attribute public final float speed;

        public CloudStripData(@Attribute(name = "y") float y, @Attribute(name = "z") int z, @Attribute(name = "speed") float speed) {
            this.y = y;
            this.z = z;
            this.speed = speed;
        }
    }

    private final CloudStripData d;
    private final TextureRegion region = TextureLoader.loadPacked("entities", "cloudStrip");
    private float offsetX = 0;

    public CloudStrip(CloudStripData d) {
        this.d = d;
    }

    public void update(float dTime, Camera c) {
        offsetX = (offsetX + d.speed * dTime * 8) % region.getRegionWidth();
    }

    public void draw(SpriteBatch sb, Camera c) {
        // Across, something at depth z is drawn at position*8 + camera*(1 - 1/z); the height is y.
        float parallax = 1f - 1f / d.z;
        float baseX = offsetX + c.getPosition().x * parallax;
        float y = d.y * 8;
        float w = region.getRegionWidth();
        float left = c.getPosition().x - Gdx.graphics.getWidth() / 2f / c.getZoomfactor();
        float right = c.getPosition().x + Gdx.graphics.getWidth() / 2f / c.getZoomfactor();
        for (float x = baseX + (float) Math.floor((left - baseX) / w) * w; x < right; x += w - 0.1f) {
            DrawUtils.draw(sb, region, x, y);
        }
    }
}
