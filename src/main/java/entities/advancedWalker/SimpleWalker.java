/*
 * A base for walkers that ride a SimpleRailCart. Each update uses the subclass hooks to decide
 * whether to attach to or leave the rail. While attached, gravity is off and the cart sets the
 * velocity from moveXOnRail; while airborne, gravity is on and moveXInAir reshapes horizontal
 * speed. moveY then adjusts vertical speed in both cases. The cart is requested from RailManager
 * in the constructor and disposed in destroy.
 */
package entities.advancedWalker;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.MyEntity;

import rail.RailManager;
import rail.SimpleRailCart;

import servicelocator.SL;

import utils.Box2DUtils;

/**
 * A walker without states or scripts. It rides a SimpleRailCart, which stops at rail ends instead
 * of dropping off, and moves under physics while airborne.
 */
public abstract class SimpleWalker<Data extends SimpleWalker.SimpleWalkerData> extends MyEntity<Data> {
    public static class SimpleWalkerData extends MyEntityData {
        public SimpleWalkerData(Vector2 position, long sid) {
            super(position, sid);
        }
    }

    protected SimpleRailCart rc;

    public SimpleWalker(Data d, IDestroyCallback<?> dcb, Vector2 cartOffset, float edgeThreshold) {
        super(d, dcb);
        rc = SL.get(RailManager.class).requestSimpleCart(body, cartOffset, edgeThreshold);
    }

    protected abstract float moveXOnRail();

    protected abstract float moveXInAir(float dTime, float vx);

    protected abstract float moveY(float dTime, float vy);

    protected abstract boolean shouldLeaveRail();

    protected abstract boolean canEnterRail();

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        // A rail is only tried when the walker doesn't also want to leave this frame, so attach
        // and leave never both run.
        if (!rc.isAttached() && !shouldLeaveRail() && canEnterRail()) {
            rc.tryToEnterRail();
        }
        if (shouldLeaveRail() && rc.isAttached()) {
            rc.leaveRail();
        }
        Vector2 velocity = body.getLinearVelocity();
        if (rc.isAttached()) {
            // On the rail only the cart drives the body.
            body.setGravityScale(0f);
            rc.calculateVelocities(moveXOnRail(), dTime);
            body.setLinearVelocity(rc.getAbsoluteVelocity());
        } else {
            body.setGravityScale(1f);
            body.setLinearVelocity(moveXInAir(dTime, velocity.x), velocity.y);
        }
        // Re-read after the branch above set it, so moveY works on this frame's velocity and not
        // the one from the start of update.
        velocity = body.getLinearVelocity();
        body.setLinearVelocity(velocity.x, moveY(dTime, velocity.y));
        rc.cleanup();
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
        rc.dispose();
        rc = null;
    }
}
