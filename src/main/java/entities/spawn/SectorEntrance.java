/*
 * An entry-only spawn point. The hero appears instantly at the XML position, facing whichever way
 * the required facingRight attribute says. Its spawn callback does nothing, so arriving here
 * triggers no script or other side effect.
 */
package entities.spawn;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.MyEntity;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Box2DUtils;
import utils.FC;

public class SectorEntrance extends MyEntity<SectorEntrance.SectorEntranceData> implements ISpawnpoint {

    public static class SectorEntranceData extends MyEntityData {
        @Attribute
        private final boolean facingRight;

        /**
         * facingRight is required, unlike in DefaultSpawnpoint, which always faces right.
         */
        public SectorEntranceData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid, @Attribute(name = "facingRight") boolean facingRight) {
            super(position, sid);
            this.facingRight = facingRight;
        }
    }

    private final Vector2 spawnPosition = new Vector2();

    public SectorEntrance(SectorEntranceData d) {
        super(d, null);

        spawnPosition.set(d.position);

        // A 1 by 1 fixture in the FC.Hero category with an empty filter array.
        Box2DUtils.createPolygonFixture(body, 1, 1, new Vector2(), 0, 0, FC.Hero, new FC[]{}, true, this);

    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public SpawnInfo getSpawnInfo() {
        return new SpawnInfo(spawnPosition, Hero.AppearType.Instantly, d.facingRight, d.sid) {
            @Override
            public void onSpawn() {
            }
        };
    }

}
