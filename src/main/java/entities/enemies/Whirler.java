/*
 * Builds a ground enemy that stays put until it is grounded and a hero has entered its wide
 * sensor. It then loops through firing three spikes upward, charging, leaping at that hero,
 * landing and firing again. A main state machine drives this behaviour from update. A second
 * machine tracks short hit reactions and hitpoints, and pushes the first into dying. Box2D
 * fixtures on one dynamic body feed both machines: a ground sensor, a prey sensor, a jump hitbox,
 * a fluid hitbox and a boomerang target; the contact handlers registered here unregister once the
 * dead flag is set.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.IHitCB;
import entities.MyEntity;
import entities.chunks.CircularChunk;
import entities.factories.EntityAssembler;
import entities.hero.Boomerang;
import entities.hero.Hero;
import entities.hero.IBoomerangTarget;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;

public class Whirler extends MyEntity<Whirler.WhirlerData> {
    
    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////
    // Drawing ////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////
    private class WhirlerRepresentation extends Representation {

        private final TextureRegion tr;

        public WhirlerRepresentation() {
            tr = TextureLoader.loadPacked("entities", "whirler");

            // The visual area follows the live entity position through callbacks, with a fixed 10
            // by 10 extent passed alongside.
            this.visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {

                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 10, 10);
        }
        
        @Override
        public void draw(MySpriteBatch batch, Camera cam) {
            super.draw(batch, cam);

            final float px = getPP(d.position.x, 0);
            final float py = getPP(d.position.y, -2);
            // Nothing is drawn once dying starts; the four CircularChunk entities spawned by that
            // state stand in for the body from then on.
            if (!sm.isActive("dying")) {
                // During the 0.5 s hit state the batch is restarted with beginWith, passing 1
                // minus the hit progress, so the effect fades as the state runs. It is switched
                // back after the sprite so that later draws use the normal batch.
                if (smHit.isActive("hit")) {
                    batch.end();
                    batch.beginWith(1 - smHit.percentageFinished(), 1);
                }
                float rot = 0;
                // Tilt applies only while airborne. Horizontal speed over 10 gives up to 0.5 rad,
                // negated, then scaled by vertical speed over 5 clamped to [-1, 1], so the tilt
                // flips sign between rising and falling. Example vx = 3, vy = 10: rot = -0.3 × 1 =
                // -0.3; vx = -8, vy = -2.5: rot = 0.5 × -0.5 = -0.25.
                if (sm.isActive("jumping")) {
                    float vx = body.getLinearVelocity().x;
                    float vy = body.getLinearVelocity().y;
                    if (vx > 0) {
                        rot = -Math.min(vx / 10, 0.5f);
                    } else {
                        rot = -Math.max(-0.5f, vx / 10);
                    }
                    float vyMultiplier = MathUtils.clamp(vy/5, -1, 1);
                    rot *= vyMultiplier;
                }
                
                DrawUtils.draw(batch, tr, px, py, rot);
                if (smHit.isActive("hit")) {
                    batch.endWith();
                    batch.begin();
                }
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }
    }
    
    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////
    // Data ///////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////
    public static class WhirlerData extends MyEntityData {

        /**
         * Position and sid are bound by Simple XML from the serialized element and attribute of
         * those names.
         */
        public WhirlerData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
            super(position, sid);
        }
    }
    
    // ////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////
    // Stuff //////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////
    protected static final float GRAVITY_SCALE = 0.7f;
    /**
     * Speed handed to the throw-angle solver when choosing a jump; the launch itself uses a fixed
     * speed of 14.
     */
    private static final float THROW_VELOCITY = 12.727272f;
    
    /**
     * Set by the prey sensor to the last Hero whose contact began; nothing in this class clears
     * it, so the target is kept after the hero leaves the radius.
     */
    protected MyEntity<?> prey = null;

    private final StateMachine sm = new StateMachine();
    private boolean hasJumped = false;
    
    /**
     * One point, so the first registered hit moves the main machine to dying.
     */
    private int hitpoints = 1;
    
    private final StateMachine smHit = new StateMachine();
    /**
     * Set on entering the dead state; each contact handler registered in this class returns it
     * from removeMe, so they drop out with the entity.
     */
    private boolean dead = false;
    /**
     * Sensor below the body centre that damages what it touches; its filter is toggled so that it
     * collides only during jumps.
     */
    private final Fixture hitbox;
    
    /**
     * Reports ground contact; hiding, charging and jumping read it to decide when the body rests
     * on something solid.
     */
    private final FixtureGroundContactHandler groundSensorCB;

    public Whirler(WhirlerData data) {
        super(data, null);
        setRepresentation(new WhirlerRepresentation());

        // Non-sensor circle that collides with Solid fixtures; dying turns it into a sensor so
        // that the body falls through the ground.
        final Fixture main = Box2DUtils.createCircleFixture(body, 0.5f, 1, 1, FC.Enemy, new FC[]{FC.Solid}, false, this);
        
        // Created with an empty mask, so it touches nothing until enableHitbox runs on takeoff.
        hitbox = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(0, -0.4f), 0, 0, FC.Enemy, new FC[0], true, this);
        // Each IHitCB that begins contact with the hitbox is hit with force 10 from a new copy of
        // the current position, so the callee gets its own vector.
        SL.get(Simulator.class).getContactListener().addHandler(
                new FixtureFixtureContactHandler<IHitCB>(hitbox, IHitCB.class) {
                    @Override
                    public void onBegin(Contact c, Fixture a, Fixture b, IHitCB target) {
                        super.onBegin(c, a, b, target);
                        target.hit(new Vector2(data.position), 10);
                    }

                    @Override
                    public boolean removeMe() {
                        return dead;
                    }

                });
        

        // Hitbox against fluids
        Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(0, -0.4f), 0, 0, FC.Enemy, new FC[]{FC.Fluid}, true, new IHitCB() {

                    @Override
                    public void hit(Vector2 fromPosition, float force) {
                        // Any call, whatever its position or force, moves smHit into hit, whose
                        // onEnter takes a hitpoint.
                        smHit.setState("hit", true);         
                    }

                    @Override
                    public MyEntity<?> getEntity() {
                        return Whirler.this;
                    }

                    @Override
                    public boolean canBeHit() {
                        return true;
                    }
                });
        
        
        // Boomerang target
        Box2DUtils.createCircleFixture(body, 0.7f, new Vector2(0, -0.4f), 1, 1, FC.Enemy, new FC[]{FC.Boomerang, FC.Hero}, true, new IBoomerangTarget() {
            // Reused buffer: each getPosition call overwrites and returns the same instance, 0.4
            // below the centre to match the fixture offset.
            private final Vector2 targetPos = new Vector2();
            @Override
            public Vector2 getPosition() {
                targetPos.set(data.position.x, data.position.y - 0.4f);
                return targetPos;
            }

            @Override
            public boolean hit(Boomerang boomerang, float hitDir) {
                // Only vulnerable to hits from between 60 and 120 degrees while jumping
                if (sm.isActive("jumping") && hitDir > 1.0471976f && hitDir < 2.0943952f) {
                    smHit.setState("hit", true);
                } else {
                    // Outside the 60 to 120 degree window, or when not jumping, the boomerang is
                    // deflected along hitDir plus π. False is returned on both paths.
                    boomerang.deflect((float) Math.PI + hitDir);
                }
                return false;
            }

            @Override
            public boolean isAimableAt(Vector2 fromPosition) {
                // Aiming is refused while hiding or dying.
                return !sm.isActive("dying") && !sm.isActive("hiding");
            }
        });
        
        // SM
        sm.addState("hiding", new StateMachine.BaseState() {

            @Override
            public String update(float dTime) {
                
                // Velocity is cleared every frame so the resting body does not drift.
                body.setLinearVelocity(0, 0);
                if (groundSensorCB.isHitting() && prey != null) {
                    Vector2 jumpVector = getJumpVector2(prey, true);
                    if (jumpVector != null) {
                        return "shooting";
                    }
                }
                
                return null;
            }

        });
        // After 0.5 s the state is left, and onLeave fires three WhirlerSpikes from the body
        // centre at π/4, π/2 and 3π/4 rad, each jittered by up to 0.03 rad; for i = 2 the base
        // angle is π/4 + 2π/4 = 3π/4.
        sm.addState("shooting", new StateMachine.TimedState(0.5f, "afterShooting") {

            @Override
            public void onLeave() {
                for (int i = 0; i < 3; i++) {
                    float dir = (float) Math.PI / 4 + i * (float) Math.PI / 4 + MathUtils.randomFloat(-0.03f, 0.03f);
                    SL.get(EntityAssembler.class).assemble(new WhirlerSpike.WhirlerSpikeData(new Vector2(data.position.x, data.position.y), dir));
                }
            }
        });
        // A 0.5 s pause before charging.
        sm.addState("afterShooting", new StateMachine.TimedState(0.5f, "charging"));
        // Holds still on the ground for 0.4 s, then launches at prey. Losing ground contact or
        // prey resets the timer and falls back to hiding. The overridden percentageFinished
        // exposes the charge timer's progress.
        sm.addState("charging", new StateMachine.BaseState(){
            private final Timer chargeTimer = new Timer(0.4f);

            @Override
            protected float percentageFinished() {
                return chargeTimer.percentageFinished();
            }

            @Override
            public String update(float dTime) {

                String next;
                if (groundSensorCB.isHitting() && prey != null) {
                    chargeTimer.update(dTime);
                    body.setLinearVelocity(0, 0);
                    if (chargeTimer.isFinished()) {
                        Vector2 jumpVector = getJumpVector2(prey, true);
                        if (jumpVector != null) {
                            // The launch velocity is set only once here; during jumping the body
                            // then moves under gravity scale 0.7.
                            body.setLinearVelocity(jumpVector);
                            // Reset on every exit path so that the next charge starts from zero.
                            chargeTimer.reset();
                            next = "jumping";
                        } else {
                            chargeTimer.reset();
                            next = "hiding";
                        }
                    } else {
                        next = null;
                    }
                } else {
                    chargeTimer.reset();
                    next = "hiding";
                }
                
                return next;
            }
        });
        // Airborne phase: the hitbox and gravity scale 0.7 are switched on at entry and off at
        // exit.
        sm.addState("jumping", new StateMachine.BaseState() {
            // Keeps the ground sensor, still touching at takeoff, from ending the jump within its
            // first 0.5 s.
            private final Timer minJumpTimer = new Timer(0.5f);

            @Override
            public void onEnter(Object payload) {
                hasJumped = true;
                SL.get(ParticleManager.class).add("stomperCharge1", data.position.x, data.position.y);
                SoundManager.playSound("stomper/jump", 0.5f, data.position);
                enableHitbox();
                body.setGravityScale(GRAVITY_SCALE);
                minJumpTimer.reset();
            }

            @Override
            public void onLeave() {
                disableHitbox();
                // Gravity is off outside jumps, so the resting states hold position by zeroing
                // velocity alone.
                body.setGravityScale(0);
            }

            @Override
            public String update(float dTime) {
                minJumpTimer.update(dTime);
                String next = null;
                if (minJumpTimer.isFinished() && groundSensorCB.isHitting()) {
                    body.setLinearVelocity(0, 0);
                    next = "afterJump";
                }
                return next;
            }
        });
        // Zero-length state that stops the body and passes on to shooting, so each landing fires
        // another volley.
        sm.addState("afterJump", new StateMachine.TimedState(0, "shooting"){
            @Override
            public String onUpdate(float dTime) {
                body.setLinearVelocity(0, 0);
                return null;
            }
        });
        
        
        // Lasts 3 s before passing to dead.
        sm.addState("dying", new StateMachine.TimedState(3, "dead") {
            private boolean spawnedChunks = false;
            
            @Override
            public void onEnter(Object payload) {
                // As a sensor, the main fixture no longer collides with Solid, so the body drops
                // through the ground under full gravity.
                main.setSensor(true);
                body.setGravityScale(1);
                SoundManager.playSound("stomper/die", 0.5f, data.position);
            }

            @Override
            public String onUpdate(float dTime) {
                // Chunks are spawned on the first update only, guarded by spawnedChunks.
                if (!spawnedChunks) {
                    Vector2 vel = new Vector2(body.getLinearVelocity());
                    for (int i = 0; i < 4; i++) {
                        // Four chunks are placed at quarter turns, each jittered by up to 0.2 rad,
                        // 0.7 out from a point 0.4 below the centre. Each gets the body velocity
                        // plus 2 along the tangent. For i = 1 with no jitter: dir = π/2, pos = (x,
                        // y + 0.3), velocity offset = (-2, 0).
                        float dir = i * (float) Math.PI / 2 + MathUtils.randomFloat(-0.2f, 0.2f);
                        Vector2 pos = MathUtils.offsetVector2(data.position, (float) Math.cos(dir) * 0.7f, (float) Math.sin(dir) * 0.7f -0.4f);
                        Vector2 spikeVelocity = MathUtils.offsetVector2(vel, 
                                (float) Math.cos(dir + Math.PI / 2) * 2,
                                (float) Math.sin(dir + Math.PI / 2) * 2);
                        SL.get(EntityAssembler.class).assemble(new CircularChunk.CircularChunkData(pos, spikeVelocity, 5, TextureLoader.loadPacked("entities", "stomperSpike"), 0.2f, dir, MathUtils.randomFloat(-0.1f, 0.1f)));
                    }                
                    spawnedChunks = true;
                    return null;
                } else {
                    return null;
                }
            }
            
            
        });
        // Terminal state; the dead flag it sets removes the contact handlers, and isDead reports
        // true from here on.
        sm.addState("dead", new StateMachine.BaseState() {
            @Override
            public void onEnter(Object payload) {
                dead = true;
            }
            
        });
        // Behaviour starts in hiding.
        sm.setState("hiding");

        // Secondary machine: noHit is the resting state, and hit lasts 0.5 s and drives the draw
        // effect.
        smHit.addState("noHit", new StateMachine.BaseState(), true);
        smHit.addState("hit", new StateMachine.TimedState(0.5f, "noHit") {
            @Override
            public void onEnter(Object payload) {
                // With one hitpoint, the first hit reaches zero and sends the main machine into
                // dying.
                hitpoints--;
                if (hitpoints <= 0) {
                    Whirler.this.sm.setState("dying");
                }
            }
        });
        
        // A radius of 0.55 at 0.2 below centre reaches 0.75 below, past the main circle's 0.5, so
        // it reports ground while the body rests on it.
        Fixture groundSensor = Box2DUtils.createCircleFixture(body, 0.55f, new Vector2(0, -0.2f), 0, 0, 
                FC.Enemy, new FC[]{FC.Solid}, true, null);
        // The field is assigned only here, after the states that read it are built; they read it
        // only during update, once the constructor has finished.
        groundSensorCB = SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(groundSensor) {
            @Override
            public boolean removeMe() {
                return dead;
            }      
        });
        
        
        // Radius 8 sensor over Hero and Wisp fixtures; its handler is constructed for Hero.class
        // and stores the Hero it receives in prey.
        Fixture preySensor = Box2DUtils.createCircleFixture(body, 8, 
                new Vector2(), 0, 0, FC.Enemy, new FC[]{FC.Hero, FC.Wisp}, true, null);
        SL.get(Simulator.class).getContactListener().addHandler(
                new FixtureFixtureContactHandler<Hero>(preySensor, Hero.class) {
                    @Override
                    public void onBegin(Contact c, Fixture a, Fixture b, Hero hero) {
                        super.onBegin(c, a, b, hero);
                        prey = hero;
                    }
                    
                    @Override
                    public boolean removeMe() {
                        return dead;
                    }
                });
    }

    private void disableHitbox() {
        // A fresh Filter with mask 0 makes the hitbox collide with nothing.
        Filter filter = new Filter();
        filter.maskBits = 0;
        hitbox.setFilterData(filter);
    }

    private void enableHitbox() {
        Filter filter = new Filter();
        // Category Enemy with mask Hero and Wisp lets the hitbox report those fixtures during a
        // jump.
        filter.categoryBits = Box2DUtils.getCategory(FC.Enemy);
        filter.maskBits = Box2DUtils.getMask(new FC[]{FC.Hero, FC.Wisp});
        hitbox.setFilterData(filter);
    }

    /**
     * Returns a launch velocity of speed 14 aimed toward prey. The solver's angle is used when it
     * is a number; otherwise, with allowPartial, the straight line to prey is used. Both are
     * clamped to [π/2 − 0.4, π/2 + 0.4]. Example, fallback path with prey 5 to the right at the
     * same height: atan2 gives 0, clamped to 1.1708, so the vector is about (5.45, 12.90). The
     * result is null only when the solver fails and allowPartial is false.
     */
    private Vector2 getJumpVector2(MyEntity<?> prey, boolean allowPartial) {
        float dx = prey.getPosition().x - d.position.x;
        float dy = prey.getPosition().y - d.position.y;
        float angle = MathUtils.findThrowAngle(THROW_VELOCITY, dx, dy, 16.1f);
        final float velocity = 14;
        Vector2 vector;
        // NaN means the target cannot be reached at THROW_VELOCITY.
        if (!Float.isNaN(angle)) {
            // Keep the jump within 0.4 rad of straight up
            angle = MathUtils.clamp(angle, 1.1707964f, 1.9707963f);
            float vx = (float)Math.cos(angle) * velocity;
            float vy = (float)Math.sin(angle) * velocity;
            vector = new Vector2(vx, vy);
        } else if (allowPartial) {
            angle = (float) Math.atan2(dy, dx);
            angle = MathUtils.clamp(angle, 1.1707964f, 1.9707963f);
            float vx = (float)Math.cos(angle) * velocity;
            float vy = (float)Math.sin(angle) * velocity;
            vector = new Vector2(vx, vy);
        } else {
            vector = null;
        }
        
        return vector;
        
    }
    
    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
        
    }

    @Override
    public void update(float dTime) {
        // Base update first, then the behaviour machine, then the hit machine.
        super.update(dTime);
        sm.update(dTime);
        smHit.update(dTime);
    }

    @Override
    public boolean isDead() {
        // Dead only after the 3 s dying state has run out.
        return sm.isActive("dead");
    }
}
