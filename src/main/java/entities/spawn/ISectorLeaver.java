package entities.spawn;

import com.badlogic.gdx.math.Vector2;

import utils.Direction4;

/**
 * An exit into another sector, getSectorDX/DY sectors away from the one holding the leave
 * position.
 */
public interface ISectorLeaver {
    public enum LeaveType {
        Instantly,
        RunOut
    }

    Direction4 getLeaveDirection();

    Vector2 getLeavePosition();

    LeaveType getLeaveType();

    boolean requiresHeroOnGround();

    int getSectorDX();

    int getSectorDY();
}
