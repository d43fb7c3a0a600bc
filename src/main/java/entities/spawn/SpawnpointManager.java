/*
 * Holds the spawnpoints registered for a sector and turns each request into a SpawnInfo, recording
 * which spawnpoint was used and where. Lookups by sid or for a beamer fall back to spawnAtDefault.
 * spawnAtDefault prefers a DefaultSpawnpoint, then the first registered spawnpoint, then a bare
 * position at (1, 1).
 */
package entities.spawn;

import com.badlogic.gdx.math.Vector2;

import entities.Beamer;
import entities.hero.Hero;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the spawnpoints of the current sector and the last one the hero used or touched. Every
 * lookup that answers with a spawnpoint also makes it the last one.
 */
public class SpawnpointManager {
    private final List<ISpawnpoint> spawnpoints = new ArrayList<ISpawnpoint>();
    private ISpawnpoint last = null;
    private final Vector2 lastSpawnPosition = new Vector2();

    public void addSpawnpoint(ISpawnpoint sp) {
        spawnpoints.add(sp);
    }

    public SpawnInfo spawnAtDefault() {
        for (ISpawnpoint sp : spawnpoints) {
            if (sp instanceof DefaultSpawnpoint) {
                return spawnAt(sp);
            }
        }
        if (!spawnpoints.isEmpty()) {
            return spawnAt(spawnpoints.get(0));
        }
        return spawnAt(new Vector2(1, 1));
    }

    public SpawnInfo spawnAt(Vector2 pos) {
        last = null;
        lastSpawnPosition.set(pos);
        // Spawning at a bare position clears the last spawnpoint but still records the position.
        // The hero appears instantly, facing right, and nothing runs on spawn.
        return new SpawnInfo(pos, Hero.AppearType.Instantly, true, null) {
            @Override
            public void onSpawn() {
            }
        };
    }

    /**
     * null if the sector has no spawnpoint.
     */
    public SpawnInfo spawnAtNearest(Vector2 localPos) {
        ISpawnpoint best = null;
        float bestDist = Float.MAX_VALUE;
        for (ISpawnpoint sp : spawnpoints) {
            // Comparing squared distances gives the same order without a square root. On a tie,
            // the earlier-registered spawnpoint wins.
            float dist = sp.getSpawnInfo().position.dst2(localPos);
            if (dist < bestDist) {
                best = sp;
                bestDist = dist;
            }
        }
        return best == null ? null : spawnAt(best);
    }

    public SpawnInfo spawnAt(long sid) {
        for (ISpawnpoint sp : spawnpoints) {
            if (sp.getSID() == sid) {
                return spawnAt(sp);
            }
        }
        return spawnAtDefault();
    }

    public SpawnInfo spawnAtBeamer() {
        for (ISpawnpoint sp : spawnpoints) {
            if (sp instanceof Beamer) {
                return spawnAt(sp);
            }
        }
        return spawnAtDefault();
    }

    private SpawnInfo spawnAt(ISpawnpoint sp) {
        SpawnInfo si = sp.getSpawnInfo();
        last = sp;
        lastSpawnPosition.set(si.position);
        return si;
    }

    /**
     * This changes only the last spawnpoint; lastSpawnPosition keeps the position of the last
     * actual spawn.
     */
    public void setLast(ISpawnpoint sp) {
        last = sp;
    }

    public boolean isLast(ISpawnpoint sp) {
        return last == sp;
    }

    public boolean hasLastSpawnpoint() {
        return last != null;
    }

    public long getLastID() {
        // Call this only when hasLastSpawnpoint is true, because last is dereferenced directly.
        return last.getSID();
    }

    public Vector2 getLastSpawnPosition() {
        return lastSpawnPosition;
    }
}
