/*
 * An abstract base for dynamic entities that walk on rails through a RailCart and can be driven by
 * scripts. Each update ticks dust and the optional mark, then either hands the frame to the
 * current AdvancedWalkerState or runs the default movement. That movement tracks the jump apex,
 * enters or leaves the rail through subclass hooks, and takes velocity from the cart on the rail
 * or from moveXInAir off it, then applies moveY. States replace each other through tryToEnterState
 * by class and priority, and a state may supply its own representation. actOn reacts only to
 * script objects whose sid matches this entity.
 */
package entities.advancedWalker;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Mark;
import entities.MyEntity;
import entities.deco.Dust;

import rail.RailCart;
import rail.RailManager;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.MoveSO;
import script.objects.PlayAnimationSO;
import script.objects.PositionSO;
import script.objects.ShowMarkSO;
import script.objects.SleepUntilPositionSO;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.MathUtils;
import utils.MySpriteBatch;

public abstract class AdvancedWalker<Data extends AdvancedWalker.AdvancedWalkerData> extends MyEntity<Data> implements IScriptable {
    public static class AdvancedWalkerData extends MyEntityData {
        public AdvancedWalkerData(Vector2 position, long sid) {
            super(position, sid);
        }
    }

    protected abstract class AdvancedWalkerRepresentation extends Representation {
        public RailCart.GroundType getGroundType() {
            return AdvancedWalker.this.gt;
        }

        public Vector2 getRelativeVelocity() {
            return AdvancedWalker.this.relVel;
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            // The mark is drawn after the entity and before both dust effects.
            if (mark != null)
                mark.draw(sb);
            leftDust.draw(sb, c);
            rightDust.draw(sb, c);
        }
    }

    protected abstract float moveXOnRail();

    protected abstract float moveXInAir(float dTime, float currentVelX);

    protected abstract float moveY(float dTime, float currentVelY);

    protected AdvancedWalkerState<?> state = null;
    protected RailCart rc;

    protected RailCart.GroundType gt = RailCart.GroundType.None;
    private final float offsetY;

    public AdvancedWalker(Data d, IDestroyCallback<?> dcb, Vector2 cartOffset, RailCart.EndBehaviour eb, float edgeThreshold, float offsetY) {
        super(d, dcb);
        this.offsetY = offsetY;
        // The cart is bound to this entity's body with the given offset, end behaviour and edge
        // threshold.
        rc = SL.get(RailManager.class).requestCart(body, cartOffset, eb, edgeThreshold);
    }

    public AdvancedWalker(Data d, IDestroyCallback<?> dcb, Vector2 cartOffset, RailCart.EndBehaviour eb, float offsetY) {
        // Same as the main constructor with an edge threshold of 0.
        this(d, dcb, cartOffset, eb, 0f, offsetY);
    }

    Vector2 getRelativeVelocity() {
        return relVel;
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
    }

    protected boolean justLanded = false;
    private boolean wasAttached = false;

    /**
     * Highest y reached while off the ground; on the ground it is reset to -Float.MAX_VALUE so the
     * next jump starts fresh.
     */
    protected float apexY = -Float.MAX_VALUE;

    protected abstract boolean shouldLeaveRail();

    protected abstract boolean canEnterRail();

    /**
     * While on the rail this is the cart's relative velocity; in the air it is the absolute
     * velocity the body was given.
     */
    final Vector2 relVel = new Vector2();

    private final Dust leftDust = new Dust(false);
    private final Dust rightDust = new Dust(true);

    Mark mark;

    @Override
    public void update(float dTime) {
        super.update(dTime);
        leftDust.update(dTime);
        rightDust.update(dTime);
        if (rc != null && rc.isAttached()) {
            Vector2 lastVel = rc.getLastRelativeVelocity();
            Vector2 vel = rc.getRelativeVelocity();

            // A hard stop or turn on the rail raises dust: moving right faster than 0.1 and then
            // stopping or reversing shows leftDust at (+0.5, -0.65). The mirrored case shows
            // rightDust at (-0.5, -0.65).
            if (lastVel.x > 0.1f && vel.x <= 0f) {
                leftDust.show(MathUtils.offsetVector2(d.position, 0.5f, -0.65f));
            } else if (lastVel.x < -0.1f && vel.x >= 0f) {
                rightDust.show(MathUtils.offsetVector2(d.position, -0.5f, -0.65f));
            }
        }


        if (mark != null) {
            // A mark whose update returns false is dropped.
            if (!mark.update(dTime, d.position)) {
                mark = null;
            }
        }

        // Both flags are cleared every frame, so each one is true only during the frame its event
        // happened.
        justLanded = false;
        justLeftState = false;
        if (state != null) {
            // While a state is active it owns the whole frame and the default movement below is
            // skipped; a true return ends the state and sets justLeftState.
            boolean leaveState = state.update(dTime);
            if (leaveState) {
                leaveState();
                justLeftState = true;
            }
        } else {

            Vector2 velocity = body.getLinearVelocity();

            if (gt == RailCart.GroundType.None) {
                apexY = Math.max(apexY, d.position.y);
            } else {
                apexY = -Float.MAX_VALUE;
            }

            // Tries to enter the rail only when not attached, not wanting to leave, and allowed to
            // enter; the next check detaches when the subclass wants to leave.
            if (!rc.isAttached() && !shouldLeaveRail() && canEnterRail()) {
                rc.tryToEnterRail();
            }
            if (shouldLeaveRail() && rc.isAttached()) {
                rc.leaveRail();
            }

            // Landing is a change from detached to attached. wasAttached is updated only on
            // stateless frames, so landing during a state is reported on the first frame after it
            // ends.
            if (rc.isAttached() && !wasAttached) {
                justLanded = true;
            }
            wasAttached = rc.isAttached();


            if (rc.isAttached()) {
                // On the rail the body's velocity is zeroed and gravity switched off so that only
                // the cart moves it; in the air gravity is back on.
                body.setLinearVelocity(0, 0);
                body.setGravityScale(0f);
            } else {
                body.setGravityScale(1f);
            }

            if (rc.isAttached()) {
                gt = rc.getGroundType();
            } else {
                gt = RailCart.GroundType.None;
            }
            if (rc.isAttached()) {

                float xSpeed = moveXOnRail();
                // The cart turns the subclass's speed into relative and absolute velocities, and
                // the body takes the absolute one.
                rc.calculateVelocities(xSpeed, dTime);
                relVel.set(rc.getRelativeVelocity());

                body.setLinearVelocity(rc.getAbsoluteVelocity());

            } else {
                // In the air only x comes from the subclass, given the current x velocity; y is
                // left to gravity until moveY.
                float vx = moveXInAir(dTime, velocity.x);
                relVel.set(vx, velocity.y);
                body.setLinearVelocity(vx, velocity.y);
            }

            // Re-reads the velocity just set so that moveY adjusts y for both the rail and the air
            // case.
            velocity = body.getLinearVelocity();
            float vy = moveY(dTime, velocity.y);
            body.setLinearVelocity(velocity.x, vy);

        }

        // Runs on every frame, including frames where a state ran.
        rc.cleanup();

    }

    /**
     * Refuses a new state whose class is the current state's class or a superclass of it, and
     * refuses one with lower priority than the current state. With equal or higher priority the
     * old state's onLeave runs before the new state's onEnter. For example, current priority 2
     * rejects a new state of priority 1 but accepts one of 2.
     */
    public boolean tryToEnterState(AdvancedWalkerState<?> s) {
        assert s != null;
        if (state != null && s.getClass().isAssignableFrom(state.getClass())) {
            return false;
        } else if (state != null && !(state.getPriority() <= s.getPriority())) {
            return false;
        }
        if (state != null) {
            state.onLeave();
        }
        state = s;
        state.onEnter();
        return true;
    }

    protected void leaveState() {
        if (state != null) {
            state.onLeave();
            state = null;
        }
    }

    @Override
    public Representation getRepresentation() {
        // A state's representation wins whenever it is non-null; otherwise the entity's own is
        // used.
        return state != null && state.getRepresentation() != null ? state.getRepresentation() : super.getRepresentation();
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);

        // The cart is disposed and the field cleared when the entity is destroyed.
        rc.dispose();
        rc = null;
    }

    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        if (so instanceof PlayAnimationSO) {
            PlayAnimationSO paso = (PlayAnimationSO) so;

            if (paso.sid == d.sid) {
                // An empty animation name ends whatever state is active, not only a scripted one.
                if (paso.animation.equals("")) {
                    leaveState();
                } else {
                    // If a scripted state is already active, the class check rejects the new one
                    // and the existing scripted state receives the animation.
                    tryToEnterState(new AdvancedWalkerStateScripted(this, offsetY));
                    ((AdvancedWalkerStateScripted) state).setAnimation(paso.animation, paso.flippedX);
                }
            }

        } else if (so instanceof MoveSO) {
            MoveSO mso = (MoveSO) so;
            if (mso.sid == d.sid) {
                tryToEnterState(new AdvancedWalkerStateScripted(this, offsetY));
                // The heading comes from the direction vector when one is given, e.g. (0, 1) gives
                // π/2. Otherwise it keeps the scripted state's current heading. A length of 0
                // becomes 99999.
                float dir = 0f;
                if (mso.direction != null) {
                    dir = (float) Math.atan2(mso.direction.y, mso.direction.x);
                } else if (state instanceof AdvancedWalkerStateScripted) {
                    dir = ((AdvancedWalkerStateScripted) state).movementDir;
                }

                ((AdvancedWalkerStateScripted) state).setMovement(dir, mso.length == 0 ? 99999f : mso.length, mso.speed, mso.turnSpeed);
            }

        } else if (so instanceof PositionSO) {
            PositionSO pso = (PositionSO) so;
            if (pso.sid == d.sid) {
                // Teleports the body with angle 0, syncs the stored position, drops off the rail
                // and resets the apex so the jump is not measured from the old spot.
                body.setTransform(pso.position.x, pso.position.y, 0f);
                d.position.set(pso.position);
                if (rc.isAttached()) {
                    rc.leaveRail();
                }
                apexY = -Float.MAX_VALUE;
            }
        } else if (so instanceof ShowMarkSO) {
            ShowMarkSO smso = (ShowMarkSO) so;
            if (smso.sid == d.sid) {
                mark = new Mark(smso);
            }
        } else if (so instanceof SleepUntilPositionSO) {
            SleepUntilPositionSO supso = (SleepUntilPositionSO) so;
            if (supso.sid == d.sid) {
                // The script stays paused until this poll returns true. Both comparisons are
                // strict, e.g. GTE on X with value 10 still waits at x = 10 and continues at x =
                // 10.01.
                return new ScriptManager.IPauseScriptHook() {
                    @Override
                    public boolean canContinue() {
                        float cur;
                        if (supso.coordinate == SleepUntilPositionSO.Coordinate.X) {
                            cur = d.position.x;
                        } else {
                            cur = d.position.y;
                        }

                        if (supso.comparator == SleepUntilPositionSO.Comparator.GTE) {
                            if (cur > supso.value) {
                                return true;
                            }
                        } else {
                            if (cur < supso.value) {
                                return true;
                            }
                        }
                        return false;
                    }
                };
            }
        }
        // Null means no pause: returned for other script objects, for other sids, and after every
        // handled case except SleepUntilPositionSO.
        return null;
    }

    protected void showLeftDust(Vector2 position) {
        leftDust.show(position);
    }

    protected void showRightDust(Vector2 position) {
        rightDust.show(position);
    }

    /**
     * True only during the frame in which a state was left.
     */
    protected boolean justLeftState;

    Body getBody() {
        return body;
    }
}
