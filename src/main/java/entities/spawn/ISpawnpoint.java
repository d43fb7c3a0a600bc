package entities.spawn;

import com.badlogic.gdx.math.Vector2;

/**
 * A place the hero can appear at. Implemented by entities, which supply the sid and position.
 */
public interface ISpawnpoint {
    SpawnInfo getSpawnInfo();

    long getSID();

    Vector2 getPosition();
}
