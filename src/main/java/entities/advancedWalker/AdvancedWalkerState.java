/*
 * A base for states that take over an AdvancedWalker's frame. Subclasses return true from update
 * to ask to be left and give a priority, which tryToEnterState compares. onEnter and onLeave
 * toggle isEnabled, with asserts that they alternate. The accessors expose the walker's body,
 * position, rail cart and relative velocity, and the camera methods give defaults that subclasses
 * may override.
 */
package entities.advancedWalker;

import camera.ICenterOfAttention;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import entities.MyEntity;

import rail.RailCart;

public abstract class AdvancedWalkerState<E extends AdvancedWalker<? extends AdvancedWalker.AdvancedWalkerData>> {
    protected final E e;

    public AdvancedWalkerState(E e) {
        this.e = e;
    }

    /**
     * Returns whether the state wants to be left.
     */
    public abstract boolean update(float dTime);

    /**
     * Set by onEnter and cleared by onLeave; the asserts fail on two enters or two leaves in a
     * row.
     */
    protected boolean isEnabled = false;

    public void onEnter() {
        assert !isEnabled;
        isEnabled = true;
    }

    public void onLeave() {
        assert isEnabled;
        isEnabled = false;
    }

    /**
     * A new state replaces this one only if its priority is equal or higher.
     */
    public abstract float getPriority();

    /**
     * Null keeps the walker's own representation.
     */
    public MyEntity.Representation getRepresentation() {
        return null;
    }

    protected Body getBody() {
        return e.getBody();
    }

    protected Vector2 getPosition() {
        return e.getPosition();
    }

    protected RailCart getRailCart() {
        return e.rc;
    }

    protected Vector2 getRelativeVelocity() {
        return e.relVel;
    }

    public float getZoomOffset() {
        return 0f;
    }

    /**
     * Defaults: no zoom offset, multiplicator 1, platformer camera and zoom speed 1.
     */
    public float getZoomMultiplicator() {
        return 1f;
    }

    public ICenterOfAttention.CameraStyle getCameraStyle() {
        return ICenterOfAttention.CameraStyle.Platformer;
    }

    public int getZoomSpeed() {
        return 1;
    }
}
