/*
 * Runs a flying enemy whose behaviour is a StateMachine driven from update, with the Box2D contact
 * handlers set up in the constructor feeding events into it. A large tracking sensor wakes the
 * bird and records the Hero as prey. It then circles the prey, charges, dashes at it and recovers,
 * looping back to circling. A boomerang entering the sensor makes it dodge, and a boomerang
 * striking it kills it unless it is mid-dash, in which case the boomerang is deflected. The shared
 * dead flag detaches every contact handler and the dash particle effect, and the representation
 * picks layer and animation from the current state.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.IHitCB;
import entities.MyEntity;
import entities.hero.Boomerang;
import entities.hero.Hero;
import entities.hero.IBoomerangTarget;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.EasingUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.ParticleUtils;
import utils.StateMachine;
import utils.Timer;

/**
 * Flies around the map. Gets aggressive when the Hero is close, and will try to chase/maul/hit him.
 */
public class Sparrow extends MyEntity<Sparrow.SparrowData> {

    /**
     * Dash speed in the attacking state, applied once as the body's velocity on entry.
     */
    private static final float ATTACK_SPEED = 15f;
    /**
     * Radius of the orbit the bird keeps around the prey while in the active state.
     */
    private static final float PREY_DISTANCE = 6f;
    private boolean isFacingRight;
    /**
     * Null until the tracking sensor first touches the Hero; states that read it are only reached
     * through wakingUp, which that sensor starts.
     */
    private Hero prey;
    /**
     * Set by a boomerang hit; each contact handler and the dash particle effect poll it to remove
     * themselves.
     */
    private boolean dead = false;
    private final StateMachine sm = new StateMachine();

    public Sparrow(final SparrowData d) {
        super(d, null);

        setRepresentation(new SparrowRepresentation());

        // hit
        Fixture main = Box2DUtils.createCircleFixture(body, 0.4f, 1.f, 1f, FC.Enemy, new FC[]{FC.Hero, FC.Worm, FC.Boomerang}, true, this);
        // The small fixture deals damage: any IHitCB it touches gets hit with strength 20 from a
        // copy of the bird's position, so the receiver does not hold the live position vector.
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(main, IHitCB.class) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, IHitCB e) {
                super.onBegin(c, a, b, e);
                e.hit(new Vector2(d.position), 20f);
            }

            @Override
            public boolean removeMe() {
                return dead;
            }
        });

        // tracking
        Fixture sensor = Box2DUtils.createCircleFixture(body, 10.4f, 0.1f, 1.f, FC.Enemy, new FC[]{FC.Hero, FC.Boomerang}, true, this);
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(sensor, Hero.class) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
                super.onBegin(c, a, b, e);
                // Only a sleeping bird is woken here; in any other state the contact just
                // refreshes the prey.
                if (sm.isActive("sleeping"))
                    sm.setState("wakingUp");
                prey = e;
            }

            @Override
            public boolean removeMe() {
                return dead;
            }
        });

        // boomerang
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Boomerang>(sensor, Boomerang.class) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, Boomerang e) {
                super.onBegin(c, a, b, e);
                // Dodging is allowed only while circling or charging, so an attacking, recovering
                // or already evading bird ignores the boomerang; the boomerang is passed on as the
                // evading state's payload.
                if (sm.isActive("active") || sm.isActive("charging"))
                    sm.setState("evading", e);
            }

            @Override
            public boolean removeMe() {
                return dead;
            }
        });

        // boomerang
        Box2DUtils.createCircleFixture(body, 0.7f, new Vector2(0f, 0f), 0f, 0f, FC.Enemy, new FC[]{FC.Boomerang, FC.Hero},
                true, new IBoomerangTarget() {
                    @Override
                    public Vector2 getPosition() {
                        return d.position;
                    }

                    @Override
                    public boolean hit(Boomerang b, float hitDir) {
                        // Returns false in both branches. During a dash the boomerang is deflected
                        // along the bird's current flight angle; in any other state the bird dies
                        // with a particle burst.
                        if (sm.isActive("attacking"))
                            b.deflect(body.getLinearVelocity().angleRad());
                        else {
                            SL.get(ParticleManager.class).add("sparrowDie1",d.position.x,d.position.y);
                            dead = true;
                        }
                        return false;
                    }

                    @Override
                    public boolean isAimableAt(Vector2 fromPosition) {
                        // A sleeping bird cannot be targeted, so a boomerang only locks on once it
                        // has been woken.
                        return !sm.isActive("sleeping");
                    }
                });

        // The true flag is given only to this state, where the bird stays until the Hero enters
        // the tracking sensor.
        sm.addState("sleeping", new StateMachine.BaseState(), true);
        sm.addState("wakingUp", new StateMachine.TimedState(0.5f, "active"));
        sm.addState("active", new StateMachine.BaseState() {
            private float circleSpeed;
            private float dir;
            private final Timer attackTimer = new Timer(3f);

            @Override
            public void onEnter(Object payload) {
                // Angle from the prey to the bird, so the orbit starts at the point nearest the
                // bird's current position.
                dir = (float) Math.atan2(d.position.y - prey.getPosition().y, d.position.x - prey.getPosition().x);
                // Random orbit direction, clockwise or anticlockwise at 1.1 radians per second.
                circleSpeed = MathUtils.randomBool() ? 1.1f : -1.1f;
                attackTimer.reset();
            }

            @Override
            public String update(float dTime) {
                // Target point on the circle of radius PREY_DISTANCE around the prey at angle dir.
                float tx = prey.getPosition().x + (float) Math.cos(dir) * PREY_DISTANCE;
                float ty = prey.getPosition().y + (float) Math.sin(dir) * PREY_DISTANCE;
                float tDir = (float) Math.atan2(ty - d.position.y, tx - d.position.x);
                float tDist2 = (float) Math.pow((tx - d.position.x), 2) + (float) Math.pow((ty - d.position.y), 2);
                // Speed grows with the squared distance to the target and is capped at 6. For
                // example, 1 unit away gives 1*2+1 = 3, and beyond about 1.58 units the cap
                // applies, so the bird eases onto the moving orbit point instead of overshooting
                // it.
                float f = Math.min(6f, tDist2 * 2f + 1f);
                float fx = (float) Math.cos(tDir) * f;
                float fy = (float) Math.sin(tDir) * f;
                body.setLinearVelocity(fx, fy);
                // Advancing the angle each frame makes the target point, and so the bird, orbit
                // the prey.
                dir += circleSpeed * dTime;
                attackTimer.update(dTime);
                // After 3 seconds of circling the bird starts its charge; facing is left unchanged
                // on that frame.
                if (attackTimer.isFinished())
                    return "charging";
                isFacingRight = prey.getPosition().x > d.position.x;
                return null;
            }
        });
        sm.addState("charging", new StateMachine.TimedState(0.8f, "attacking") {
            @Override
            public void onEnter(Object payload) {
                // Heavy damping slows the bird while it winds up for 0.8 seconds; it is cleared on
                // leave so the dash is not slowed.
                body.setLinearDamping(5f);
            }

            @Override
            public void onLeave() {
                body.setLinearDamping(0f);
            }
        });
        sm.addState("attacking", new StateMachine.BaseState() {
            private float dir;
            private ParticleEffect pe;
            private final Timer minTimer = new Timer(0.3f);

            @Override
            public void onEnter(Object payload) {
                // Aim is fixed once on entry: the dash goes in a straight line toward where the
                // prey was, not a homing path.
                dir = (float) Math.atan2(prey.getPosition().y - d.position.y, prey.getPosition().x - d.position.x);
                body.setLinearVelocity((float) Math.cos(dir) * ATTACK_SPEED, (float) Math.sin(dir) * ATTACK_SPEED);
                minTimer.reset();

                ParticleEffect pea = SL.get(ParticleManager.class).add("sparrowAttack1", d.position.x, d.position.y);
                // The burst effect is rotated by dir plus pi, so it points back along the dash.
                ParticleUtils.rotate(pea, dir + 3.1415927f);

                // Trail effect followed in update; its checker removes it once the bird is dead,
                // and onLeave lets it finish playing.
                pe = SL.get(ParticleManager.class).add("sparrowAttacking1", d.position.x, d.position.y,
                        new ParticleManager.RemoveChecker() {
                            @Override
                            public boolean shouldRemove() {
                                return dead;
                            }
                        });
            }

            @Override
            public void onLeave() {
                pe.allowCompletion();
            }

            @Override
            public String update(float dTime) {
                float tDist2 = (float) Math.pow((prey.getPosition().x - d.position.x), 2) + (float) Math.pow((prey.getPosition().y - d.position.y), 2);
                minTimer.update(dTime);
                // The dash ends only after at least 0.3 seconds and once the bird is more than
                // sqrt(72), about 8.49 units, from the prey. Passing close by the prey therefore
                // does not stop it; it flies through and beyond.
                if (tDist2 > 72f && minTimer.isFinished())
                    return "postAttack";
                pe.setPosition(d.position.x * 8f, d.position.y * 8f);
                return null;
            }
        });
        // One second of damped drift after a dash, then back to circling with a fresh orbit and
        // attack timer.
        sm.addState("postAttack", new StateMachine.TimedState(1f, "active") {
            @Override
            public void onEnter(Object payload) {
                body.setLinearDamping(5f);
            }

            @Override
            public void onLeave() {
                body.setLinearDamping(0f);
            }
        });
        sm.addState("evading", new StateMachine.TimedState(1f, "active") {
            private Boomerang boomerang;
            private float startDist;
            private final Vector2 targetPos = new Vector2();

            @Override
            public void onEnter(Object payload) {
                boomerang = (Boomerang) payload;

                float bDir = boomerang.getFlyingDirection();
                Vector2 bTarget = boomerang.getTargetPosition();

                // Dodge sideways, a random quarter turn from the boomerang's flight direction, to
                // a point 4 units from the boomerang's target.
                float evadeDir = bDir + (MathUtils.randomBool() ? 1.5707964f : -1.5707964f);
                targetPos.set(bTarget.x + (float) Math.cos(evadeDir) * 4f, bTarget.y + (float) Math.sin(evadeDir) * 4f);
                // The easing below is measured against a fixed 5-unit start distance, not the real
                // distance at entry.
                startDist = 5f;
            }

            @Override
            public String onUpdate(float dTime) {
                float dist = d.position.dst(targetPos);
                // Easing progress is 1 - dist/5, which is 0 at 5 units away and 1 on arrival;
                // farther than 5 units it goes below 0. This method leaves the base update alone,
                // so the timed switch back to active after 1 second still applies.
                float speed = EasingUtils.inOutCubic(7f, 2f, 1f - dist / startDist);
                Box2DUtils.moveByVelocity(body, targetPos, speed);
                return null;
            }
        });
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0f, true);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        sm.update(dTime);
    }

    @Override
    public int getZ() {
        // Constant depth value for the entity, the same for every sparrow.
        return 9999;
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    public static class SparrowData extends MyEntityData {

        /**
         * Constructor bound by the Simple XML annotations, reading the position element and sid
         * attribute.
         */
        public SparrowData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
            super(position, sid);
        }
    }

    private class SparrowRepresentation extends Representation {

        private final Animator animator = new Animator();

        public SparrowRepresentation() {
            visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 3, 3);
        }

        private void draw(final MySpriteBatch sb) {
            // During a dash the sprite is rotated to match the flight velocity and drawn about its
            // centre. Other states draw it unrotated with a zero offset.
            if (sm.isActive("attacking")) {
                Vector2 v = body.getLinearVelocity();
                float dir = (float) Math.atan2(v.y, v.x);
                // A left-facing sprite is mirrored, so the angle is turned by pi to keep the beak
                // pointing along the velocity.
                if (!isFacingRight)
                    dir += 3.1415927f;
                animator.draw(sb, getPP(d.position.x, animator.getWidth() / 2f), getPP(d.position.y, animator.getHeight() / 2f),
                        isFacingRight, false, dir);
            } else
                animator.draw(sb, getPP(d.position.x, 0f), getPP(d.position.y, 0f), isFacingRight);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            // An awake bird is drawn in the front pass and a sleeping one in the normal pass, so
            // each frame it appears in exactly one of them.
            super.drawFront(sb, c);
            if (!sm.isActive("sleeping"))
                draw(sb);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            if (sm.isActive("sleeping"))
                draw(sb);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            // wakingUp, active, postAttack and evading all fall through to the active animation.
            if (sm.isActive("sleeping"))
                animator.set("sparrowSleeping");
            else if (sm.isActive("charging"))
                animator.set("sparrowCharge");
            else if (sm.isActive("attacking"))
                animator.set("sparrowAttack");
            else
                animator.set("sparrowActive");
            animator.update(dTime);
        }
    }
}
