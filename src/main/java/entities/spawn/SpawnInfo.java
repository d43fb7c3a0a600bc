package entities.spawn;

import com.badlogic.gdx.math.Vector2;

import entities.hero.Hero;

/**
 * How the hero appears. spawnpointSID is null when the hero does not appear at a spawnpoint.
 */
public abstract class SpawnInfo {
    public final Vector2 position = new Vector2();
    public final Hero.AppearType appearType;
    public final boolean facingRight;
    public final Long spawnpointSID;

    public SpawnInfo(Vector2 position, Hero.AppearType appearType, boolean facingRight, Long spawnpointSID) {
        this.position.set(position);
        this.appearType = appearType;
        this.facingRight = facingRight;
        this.spawnpointSID = spawnpointSID;
    }

    /**
     * Called once, after the hero exists.
     */
    public abstract void onSpawn();
}
