package bg;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import utils.DrawUtils;
import utils.TextureLoader;

/**
 * A flock in V formation flying left at depth z. Past leftX it comes back in at rightX.
 */
public class MigratingBirds {
    private static final float SPEED = 1.5f;
    private static final int NUM_BIRDS = 5;

    private final Vector2 position = new Vector2();
    private final float rightX, leftX;
    private final int z;
    private final TextureRegion region = TextureLoader.loadPacked("entities", "migratingBird");
    private float time = 0;

    public MigratingBirds(Vector2 position, float rightX, float leftX, int z) {
        this.position.set(position);
        this.rightX = rightX;
        this.leftX = leftX;
        this.z = z;
    }

    public void update(float dTime) {
        time += dTime;
        position.x -= SPEED * dTime;
        if (position.x < leftX) {
            position.x = rightX;
        }
    }

    public void draw(SpriteBatch sb, Camera c) {
        float parallax = 1f - 1f / z;
        float x = position.x * 8 + c.getPosition().x * parallax;
        float y = position.y * 8 + c.getPosition().y * parallax;
        for (int i = 0; i < NUM_BIRDS; i++) {
            // The leader flies in front; the others trail behind it on both sides, bobbing as they flap.
            int rank = (i + 1) / 2;
            float side = i % 2 == 0 ? 1 : -1;
            float bob = (float) Math.sin(time * 6 + i) * 0.5f;
            DrawUtils.draw(sb, region, x + rank * 6, y + side * rank * 4 + bob);
        }
    }
}
