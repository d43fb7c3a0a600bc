/*
 * Alternates between waiting and flying. A wait of 2 to 15 seconds, then 5 to 20, counts down;
 * each flight restarts from the start point, moves 25 units per second along a fixed angle for 1.2
 * seconds while its alpha drops from 1 to 0, then returns to waiting.
 */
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
 * Now and then streaks down-left from its start point at depth z, fading out, then waits again.
 */
public class Comet {
    private static final float FLIGHT_TIME = 1.2f;
    /**
     * World units per second, so a flight covers about 30 units.
     */
    private static final float SPEED = 25f;
    /**
     * An angle in radians. cos and sin are both negative, so the comet moves left and down, about
     * 0.86 to the left for each 0.52 downward.
     */
    private static final float ANGLE = -2.6f;

    private final Vector2 start = new Vector2();
    private final Vector2 position = new Vector2();
    private final int z;
    private final TextureRegion main = TextureLoader.loadPacked("entities", "comet");
    private float wait;
    /**
     * A negative value means the comet is waiting. Otherwise it holds the seconds flown.
     */
    private float flight = -1;

    public Comet(Vector2 position, int z) {
        this.start.set(position);
        this.z = z;
        wait = MathUtils.randomFloat(2f, 15f);
    }

    public void update(float dTime) {
        if (flight < 0) {
            wait -= dTime;
            if (wait <= 0) {
                flight = 0;
                // Returns without moving, so the comet appears at its start point for one frame.
                position.set(start);
            }
            return;
        }
        flight += dTime;
        position.add((float) Math.cos(ANGLE) * SPEED * dTime, (float) Math.sin(ANGLE) * SPEED * dTime);
        if (flight >= FLIGHT_TIME) {
            flight = -1;
            wait = MathUtils.randomFloat(5f, 20f);
        }
    }

    public void draw(SpriteBatch sb, Camera c) {
        if (flight < 0) {
            return;
        }
        float parallax = 1f - 1f / z;
        // Alpha fades linearly: at flight 0.6 it is 1 - 0.6/1.2 = 0.5.
        sb.setColor(1, 1, 1, 1 - flight / FLIGHT_TIME);
        DrawUtils.draw(sb, main, position.x * 8 + c.getPosition().x * parallax, position.y * 8 + c.getPosition().y * parallax, ANGLE);
        sb.setColor(Color.WHITE);
    }
}
