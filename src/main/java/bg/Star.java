package bg;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.MathUtils;
import utils.TextureLoader;

/**
 * A fixed star at depth z. Stars lower in the sky (smaller heightFraction) are fainter.
 */
public class Star {
    private final Vector2 position = new Vector2();
    private final int z;
    private final float vis;
    private final TextureRegion main;

    public Star(Vector2 position, int z, float heightFraction, int index) {
        this.position.set(position);
        this.z = z;
        vis = MathUtils.randomFloat(0.2f, 0.8f) * heightFraction;
        // Indices 0 to 2 select star01 to star03. Any other index selects star04.
        main = TextureLoader.loadPacked("entities", "star0" + (index >= 0 && index <= 2 ? index + 1 : 4));
    }

    public void update(float dTime) {
        // Stars keep their place; only the camera moves them through the parallax in draw.
    }

    public void draw(SpriteBatch sb, Camera c) {
        float parallax = 1f - 1f / z;
        sb.setColor(1, 1, 1, vis);
        DrawUtils.draw(sb, main, position.x * 8 + c.getPosition().x * parallax, position.y * 8 + c.getPosition().y * parallax);
        sb.setColor(Color.WHITE);
    }
}
