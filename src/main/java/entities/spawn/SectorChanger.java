/*
 * A sector-edge entity that serves as both an exit and the matching entry point. As an exit, its
 * direction gives a one-sector step and the hero runs out, which requires the hero to be on the
 * ground. As a spawnpoint, the hero runs in from a position shifted away from the entity along
 * that direction. Its facing is derived from the direction.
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
import utils.Direction4;
import utils.FC;

public class SectorChanger extends MyEntity<SectorChanger.SectorChangerData> implements ISectorLeaver, ISpawnpoint {

    public static class SectorChangerData extends MyEntityData {
        /**
         * This is not an XML attribute; it is worked out from direction. Only a Right changer
         * spawns the hero facing left. Left, Up and Down all face right.
         */
        private final boolean facingRight;
        @Attribute
        public final Direction4 direction;

        public SectorChangerData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid, @Attribute(name = "direction") Direction4 direction) {
            super(position, sid);
            this.facingRight = direction != Direction4.Right;
            this.direction = direction;
        }

        /**
         * A single step. For example, Left gives dx -1 and dy 0, and Up gives dx 0 and dy 1.
         */
        public int getSectorDX() {
            return direction == Direction4.Right ? 1 : direction == Direction4.Left ? -1 : 0;
        }

        public int getSectorDY() {
            return direction == Direction4.Up ? 1 : direction == Direction4.Down ? -1 : 0;
        }
    }

    /**
     * These are kept from the constructor and are not read anywhere else in this class.
     */
    private final int bx;
    private final int by;

    private final Vector2 spawnPosition = new Vector2();

    public SectorChanger(SectorChangerData d, int bx, int by) {
        super(d, null);
        this.bx = bx;
        this.by = by;

        float ox = 0;
        float oy = 0;
        // Horizontal shift: Right moves the spawn point 2.5 along x and Left moves it -2.5. For
        // example, a Left changer at (10, 4) spawns at (7.5, 4).
        if (d.direction == Direction4.Right) {
            ox = 2.5f;
        } else if (d.direction == Direction4.Left) {
            ox = -2.5f;
        }
        // Vertical shift is inverted compared with the sign of getSectorDY: Up gives -1.5 and Down
        // gives +1.5.
        if (d.direction == Direction4.Up) {
            oy = -1.5f;
        } else if (d.direction == Direction4.Down) {
            oy = 1.5f;
        }
        spawnPosition.set(d.position.x + ox, d.position.y + oy);

        // A 1 by 1 fixture in the FC.Enemy category, filtered against FC.Hero.
        Box2DUtils.createPolygonFixture(body, 1, 1, new Vector2(), 0, 0, FC.Enemy, new FC[]{ FC.Hero }, true, this);

    }

    @Override
    public Direction4 getLeaveDirection() {
        return d.direction;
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
        return new SpawnInfo(spawnPosition, Hero.AppearType.RunIn, d.facingRight, d.sid) {
            @Override
            public void onSpawn() {
            }
        };
    }

    @Override
    public Vector2 getLeavePosition() {
        // The hero leaves from the entity's live position, not from the shifted spawn point.
        return getPosition();
    }

    @Override
    public LeaveType getLeaveType() {
        return LeaveType.RunOut;
    }

    @Override
    public boolean requiresHeroOnGround() {
        return true;
    }

    @Override
    public int getSectorDX() {
        return d.getSectorDX();
    }
    @Override
    public int getSectorDY() {
        return d.getSectorDY();
    }

}
