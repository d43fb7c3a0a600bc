/*
 * An exit-only sector edge, with no spawn role. Its direction and an optional offset decide how
 * many sectors the move covers. The hero leaves instantly from the entity's position and does not
 * need to be on the ground.
 */
package entities.spawn;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.MyEntity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Box2DUtils;
import utils.Direction4;
import utils.FC;

public class SectorLeaver extends MyEntity<SectorLeaver.SectorLeaverData> implements ISectorLeaver {

    public static class SectorLeaverData extends MyEntityData {
        @Attribute
        public final Direction4 direction;
        @Attribute(required = false)
        public final Integer offset; // default is SectorChanger behaviour

        public SectorLeaverData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid, @Attribute(name = "direction") Direction4 direction, @Attribute(name = "offset", required = false) Integer offset) {
            super(position, sid);
            this.direction = direction;
            // A missing offset becomes 0, which gives the same single-sector step as a
            // SectorChanger.
            this.offset = offset == null ? 0 : offset;
        }

        public int getSectorDX() {
            // The step grows away from zero by the offset. For example, Right with offset 2 gives
            // dx 3, and Left with offset 2 gives dx -3. A negative offset shrinks the step: Right
            // with offset -1 gives dx 0.
            return direction == Direction4.Right ? offset + 1 : direction == Direction4.Left ? -1 - offset : 0;
        }

        public int getSectorDY() {
            // The same rule applies on the vertical axis. For example, Down with offset 1 gives dy
            // -2, and Up with offset 0 gives dy 1.
            return direction == Direction4.Up ? offset + 1 : direction == Direction4.Down ? -1 - offset : 0;
        }
    }

    public SectorLeaver(SectorLeaverData d) {
        super(d, null);

        // A 1 by 1 fixture in the FC.Enemy category, filtered against FC.Hero, the same setup as
        // SectorChanger.
        Box2DUtils.createPolygonFixture(body, 1, 1, new Vector2(), 0, 0, FC.Enemy, new FC[]{FC.Hero}, true, this);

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
    public int getSectorDX() {
        return d.getSectorDX();
    }

    @Override
    public int getSectorDY() {
        return d.getSectorDY();
    }

    @Override
    public Vector2 getLeavePosition() {
        return getPosition();
    }

    @Override
    public LeaveType getLeaveType() {
        return LeaveType.Instantly;
    }

    /**
     * No grounded check, unlike SectorChanger's run-out exit.
     */
    @Override
    public boolean requiresHeroOnGround() {
        return false;
    }

}
