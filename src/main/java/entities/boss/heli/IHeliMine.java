/*
 * Lets a mine be pinned to a pose, then launched with a velocity.
 */
package entities.boss.heli;

import com.badlogic.gdx.math.Vector2;

public interface IHeliMine {
    public void fixTo(float x, float y, float rotation);
    public void release(Vector2 velocity);
}
