package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import utils.Screen;

/**
 * Base of the one-click placers: the cursor snaps to the grid by the two constraints, and a left
 * click creates the mode's thing at it.
 */
public abstract class DefaultPlacingMode extends MapeditorMode {
    protected final Vector2 curPos = new Vector2();
    private final Camera.ConstraintSettings x, y;

    public DefaultPlacingMode(Camera.ConstraintSettings x, Camera.ConstraintSettings y) {
        this.x = x;
        this.y = y;
    }

    protected abstract void create();

    /**
     * The enum value that lies the given number of steps from value, wrapping around at both ends.
     */
    protected static <E extends Enum<E>> E step(E value, int by) {
        E[] values = value.getDeclaringClass().getEnumConstants();
        return values[(value.ordinal() + by + values.length) % values.length];
    }

    @Override
    public void update(float dTime, Camera c) {
        curPos.set(c.getMouseLocationInWorldCoordsX(x), c.getMouseLocationInWorldCoordsY(y));
    }

    @Override
    public Screen handleClick(Camera c) {
        create();
        return null;
    }
}
