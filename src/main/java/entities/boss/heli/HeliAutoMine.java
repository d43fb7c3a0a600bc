/*
 * Drives a homing mine that stays "fixed" until released, then runs a timed sequence: released
 * (0.7 s), activating, active (10 s), exploding. Each update advances the state machine and then
 * tests whether the centre lies inside ground fixtures by counting ray hits with the even-odd
 * rule. While the mine is inside ground, gravity is switched off and damping raised, and an active
 * mine is pushed toward the first worm its large tracking sensor touched. A worm touching the mine
 * once it is released either explodes it (active, damaging the worm) or marks it dead with no
 * effects, and a dying heli forces an explosion. The representation reads the same state machine
 * and ground flag to choose its animation, spin and draw layer.
 */
package entities.boss.heli;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

import entities.MyEntity;
import entities.worm.IWormTarget;
import entities.worm.Worm;

import music.SoundManager;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;
import physics.userdata.GroundUserData;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;

public class HeliAutoMine extends MyEntity<HeliAutoMine.HeliAutoMineData> implements IHeliMine {

    // ------------------------------------------------------------------------
    // stuff
    // ------------------------------------------------------------------------
    
    // data class
    public static class HeliAutoMineData extends MyEntityData {
        /**
         * Owner whose isDying() is polled on every update to force an explosion.
         */
        private final Heli heli;
        
        public HeliAutoMineData(Vector2 position, Heli heli) {
            super(position, 0);
            
            this.heli = heli;
        }
    }
    
    // behaviour control
    private boolean dead = false;
    /**
     * Health taken from a worm only by a contact explosion; timed and heli-forced explosions pass
     * no worm and hurt nothing directly.
     */
    protected static final float DAMAGE = 1.3f;
    
    // internal objects
    private final StateMachine sm = new StateMachine();
    
    // ------------------------------------------------------------------------
    // details
    // ------------------------------------------------------------------------
    
    private final InOutChecker groundIOC = new InOutChecker(GroundUserData.class);
    /**
     * First worm to enter the tracking sensor; it is set once and never cleared, so later worms
     * are ignored even if this one leaves range.
     */
    protected Worm prey = null;
    
    // decides whether a position lies inside fixtures of a given user data class by counting ray hits
    private class InOutChecker {
        // tuning
        private final Vector2[] referencePositions = new Vector2[] {new Vector2(-100, -100)};
        
        // internal
        private boolean isIn = false;
        /**
         * Hits counted by rayCB during one rayCast; reset before each cast.
         */
        private int numHits;
        /**
         * Counts every reported fixture whose user data is an instance of userDataClass, whatever
         * else the ray crosses.
         */
        private final RayCastCallback rayCB = new RayCastCallback() {
            @Override
            public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
                Object udb = fixture.getUserData();
                if  (udb != null && userDataClass.isAssignableFrom(udb.getClass())) {
                    numHits++;
                }
                
                // Returning 1 lets the ray run its full length instead of clipping at this hit, so
                // fixtures further along are still reported and counted.
                return 1.f;
            }
        };
        
        // const
        private final Class userDataClass;
        
        public InOutChecker(Class userDataClass) {
            this.userDataClass = userDataClass;
        }
        
        // various
        public boolean isIn() {
            return (isIn);
        }
        
        // other
        public void update(float dTime, Vector2 position) {
            
            // Starts true, so a position counts as inside only if every reference ray has an odd
            // hit count; a reference within 0.01 of the position is skipped, and if all are
            // skipped the result stays true.
            boolean tmpIsIn = true;
            for (Vector2 rp : referencePositions) {
                if (!position.epsilonEquals(rp, 0.01f)) {
                    numHits = 0;
                    SL.get(Simulator.class).getWorld().rayCast(rayCB, position, rp);
                    
                    // Even-odd rule: 1 or 3 ground hits mean inside, 0 or 2 mean outside.
                    if (numHits % 2 != 1) tmpIsIn = false;
                }
            }
            
            // Assigned only after all rays are cast, so isIn keeps the previous answer until the
            // whole test is done.
            isIn = tmpIsIn;
        }
        
    }
    
    // ------------------------------------------------------------------------
    // creation
    // ------------------------------------------------------------------------
    
    public HeliAutoMine(final HeliAutoMineData data) {
        super(data, null);
        
        setRepresentation(new HeliMineRepresentation());
        
        // ---------------------
        // body
        float width = 0.3f;

        float sqrt2 = (float) Math.sqrt(2);
        // Eight vertices at 45° steps on a circle of radius width, listed counter-clockwise from
        // the top; width/sqrt2 ≈ 0.212 places the diagonal corners of this 0.3-radius octagon.
        Vector2[] verts = new Vector2[] {new Vector2(0, width), new Vector2(-width / sqrt2, width / sqrt2), new Vector2(-width, 0), new Vector2(-width / sqrt2, -width / sqrt2), new Vector2(0, -width), new Vector2(width / sqrt2, -width / sqrt2), new Vector2(width, 0), new Vector2(width / sqrt2, width / sqrt2)};

        // solid main fixture
        Fixture f = Box2DUtils.createPolygonFixture(body, verts, 1.0f, 1.0f, FC.Enemy, new FC[] {FC.Solid}, true, this);
        // Zero restitution and friction 10 keep the mine from bouncing or sliding on contact.
        f.setRestitution(0);
        f.setFriction(10);
        // With fixed rotation, body.getAngle() changes only through the rotation passed to fixTo.
        body.setFixedRotation(true);
        
        // worm explosion sensor (while not fixed)
        Box2DUtils.createCircleFixture(body, 0.6f, new Vector2(), 0, 0, FC.Enemy, new FC[] {FC.Worm, FC.WormBody}, true, new IWormTarget() {

            @Override
            public void hurt(Worm worm) {
                // A held mine ignores worm contact; in any other state an active mine explodes and
                // damages the worm, and otherwise the mine is just marked dead with no particles,
                // sound or damage.
                if (!sm.isActive("fixed")) {
                    if (sm.isActive("active"))
                        explode(worm);
                    else
                        demolish();
                }
            }
        });
        
        // worm tracker sensor
        Fixture trackingSensor = Box2DUtils.createCircleFixture(body, 10.4f, 0, 1f, FC.Enemy, new FC[] {FC.Worm}, true, this);
        // Registered with the global contact listener; removeMe returns dead, so the listener can
        // drop this handler once the mine has exploded or been demolished.
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Worm>(trackingSensor, Worm.class) {

            @Override
            public void onBegin(Contact contact, Fixture fa, Fixture fb, Worm worm) {
                super.onBegin(contact, fa, fb, worm);
                
                if (prey == null) prey = worm;
            }

            @Override
            public boolean removeMe() {
                return dead;
            }
        });
        
        // ---------------------
        // state machine
        sm.addState("fixed", new StateMachine.BaseState(), true);
        // Release starts here; after 0.7 s it moves to activating, which lasts zero seconds and
        // passes straight to active.
        sm.addState("released", new StateMachine.TimedState(0.7f, "activating"));
        sm.addState("activating", new StateMachine.TimedState(0f, "active"));
        // Armed phase lasting 10 s before the timed move to exploding.
        sm.addState("active", new StateMachine.TimedState(10f, "exploding") {

            @Override
            public void onEnter(Object payload) {
            }

            @Override
            public String onUpdate(float dTime) {
                // Homing only while inside ground, using the flag from the previous update,
                // because sm.update runs before groundIOC.update.
                if (prey != null && groundIOC.isIn) {
                    // Angle from mine to prey; e.g. prey 3 to the right and 4 above gives
                    // atan2(4,3) ≈ 0.927 rad and a force of (4.8, 6.4), whose magnitude is always
                    // 8.
                    float dir = (float) Math.atan2(prey.getPosition().y - d.position.y, prey.getPosition().x - d.position.x);

                    body.applyForceToCenter((float) Math.cos(dir) * 8.f, (float) Math.sin(dir) * 8.f, true);
                }
                
                return (null);
            }
        });

        sm.addState("exploding", new StateMachine.BaseState() {

            @Override
            public void onEnter(Object payload) {
                // Timeout explosion: no worm, so it only marks the mine dead and adds particles
                // and sound.
                explode(null);
            }
        });
    }
    
    private void explode(Worm worm) {
        // Setting dead removes the tracking handler and is reported to callers through isDead().
        dead = true;
        if (worm != null) worm.hurt(DAMAGE, true);
        SL.get(ParticleManager.class).add("heliMineExplosion1", d.position.x, d.position.y);
        SoundManager.playSound("mine/explode", 0.5f, d.position);
    }
    
    private void demolish() {
        dead = true;
    }
    
    @Override
    protected Body createBody(Vector2 position) {
        return (Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 1, false));
    }
    
    @Override
    public void update(float dTime) {
        super.update(dTime);
        
        // State logic runs first, so this frame's homing sees last frame's ground test.
        sm.update(dTime);
        
        groundIOC.update(dTime, d.position);
        
        // Inside ground the mine floats with no gravity and damping 3 against the homing force;
        // outside, only gravity is restored and damping is left as it was.
        if (groundIOC.isIn) {
            body.setLinearDamping(3f);
            body.setGravityScale(0f);
        }
        else body.setGravityScale(1f);
        
        // Checked on every update, so explode runs again on each frame in which the heli reports
        // dying while this entity still exists.
        if (d.heli.isDying())
            explode(null);
    }
    
    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
    }
    
    @Override
    public int getZ() {
        return (-1);
    }
    
    Body getBody() { // package visibility
        return body;
    }

    // ------------------------------------------------------------------------
    // implement IHeliMine
    // ------------------------------------------------------------------------
    
    @Override
    public void fixTo(float x, float y, float rotation) {
        // Pins the body to a pose and clears its velocity without changing state, so the mine
        // stays "fixed" and ignores contacts.
        body.setTransform(x, y, rotation);
        body.setLinearVelocity(0, 0);
    }

    @Override
    public void release(Vector2 velocity) {
        // Sets the launch velocity, then starts the released timer.
        body.setLinearVelocity(velocity);
        sm.setState("released");
    }
    
    @Override
    public boolean isDead() {
        return (dead);
    }
    
    // ------------------------------------------------------------------------
    // representation
    // ------------------------------------------------------------------------
    
    private class HeliMineRepresentation extends MyEntity.Representation {
        // animators
        private final Animator heliAutoMineAnimator = new Animator();
        /**
         * Cosmetic spin: rot accumulates from rotVel, which ramps up at 20 per second while in
         * ground and is capped at rotMax, a per-mine value from randomFloat(20f, 25f).
         */
        private float rot = 0, rotVel = 0, rotMax = MathUtils.randomFloat(20f, 25f);

        public HeliMineRepresentation() {
            super();
            
            // The visual area reads d.position through callbacks whenever it is asked, rather than
            // storing a position.
            visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {

                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }

            }, 1, 1);
        }
        
        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            
            // A held mine draws in the normal pass and a released one in the front pass, so each
            // frame it is drawn in exactly one of them.
            if (sm.isActive("fixed"))
                draw(sb);
        }
        
        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            
            if (!sm.isActive("fixed"))
                draw(sb);
        }
        
        private void draw(MySpriteBatch sb) {
            // Body angle plus the cosmetic spin.
            float r = body.getAngle() + rot;
            
            heliAutoMineAnimator.draw(sb, getPP(d.position.x, 6), getPP(d.position.y, 6), r);
        }
        
        @Override
        public void update(float dTime) {
            super.update(dTime);
            
            if (sm.isActive("active")) {
                heliAutoMineAnimator.set("heliAutoMineActive");
                // Animation speeds up as the state nears its end: with p =
                // sm.percentageFinished(), 1 + p³·3 gives 1 at p=0, 1.375 at p=0.5 and 4 at p=1.
                heliAutoMineAnimator.setSpeedMultiplier(1 + (float) Math.pow(sm.percentageFinished(), 3) * 3);
                
                if (groundIOC.isIn) {
                    rotVel += 20f * dTime;
                    rotVel = Math.min(rotMax, rotVel);
                }
                
                // rot keeps advancing at the current rotVel after the mine leaves ground; rotVel
                // itself changes only while the mine is inside.
                rot += rotVel * dTime;
            }
            else if (sm.isActive("activating")) {
                heliAutoMineAnimator.set("heliAutoMineActivating");
            }
            else {
                heliAutoMineAnimator.set("heliAutoMineInactive");
            }
            
            heliAutoMineAnimator.update(dTime);
        }
    }
}
