/*
 * Drives a non-homing mine with the same timeline as the auto mine: fixed, released (0.7 s),
 * activating, active (10 s), exploding. A worm touching its small sensor after release goes
 * through the state machine: an active mine enters exploding with the worm as payload, and any
 * other unfixed mine enters demolishing. Both end states store that worm on entry and call explode
 * or demolish from update. Both mark the mine dead and spawn three chunk entities, while only
 * explode adds particles, sound and worm damage. A dying heli forces an explosion with no worm.
 */
package entities.boss.heli;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.MyEntity;
import entities.chunks.CircularChunk;
import entities.factories.EntityAssembler;
import entities.worm.IWormTarget;
import entities.worm.Worm;

import music.SoundManager;

import particles.ParticleManager;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;

public class HeliMine extends MyEntity<HeliMine.HeliMineData> implements IHeliMine {

    // ------------------------------------------------------------------------
    // stuff
    // ------------------------------------------------------------------------
    
    // data class
    public static class HeliMineData extends MyEntityData {
        /**
         * Owner polled on each update; its isDying() forces an explosion.
         */
        private final Heli heli;
        
        public HeliMineData(Vector2 position, Heli heli) {
            super(position, 0);
            
            this.heli = heli;
        }
    }
    
    // behaviour control
    private boolean dead = false;
    /**
     * Damage dealt only to the worm that set off an active mine.
     */
    protected static final float DAMAGE = 1.3f;
    
    // internal objects
    private final StateMachine sm = new StateMachine();
    
    // ------------------------------------------------------------------------
    // creation
    // ------------------------------------------------------------------------
    
    public HeliMine(final HeliMineData data) {
        super(data, null);
        
        setRepresentation(new HeliMineRepresentation());
        
        // ---------------------
        // body
        float width = 0.3f;

        float sqrt2 = (float) Math.sqrt(2);
        Vector2[] verts = new Vector2[] {new Vector2(0, width), new Vector2(-width / sqrt2, width / sqrt2), new Vector2(-width, 0), new Vector2(-width / sqrt2, -width / sqrt2), new Vector2(0, -width), new Vector2(width / sqrt2, -width / sqrt2), new Vector2(width, 0), new Vector2(width / sqrt2, width / sqrt2)};

        // solid main fixture
        Fixture f = Box2DUtils.createPolygonFixture(body, verts, 1.0f, 1.0f, FC.Enemy, new FC[] {FC.Worm, FC.Solid}, false, this);
        // Zero restitution and friction 100 stop the mine from bouncing or sliding once it lands.
        f.setRestitution(0); f.setFriction(100);
        
        // Fixed rotation means the body angle, and so the drawn rotation, comes only from fixTo.
        body.setFixedRotation(true);
        
        // worm explosion sensor (while not fixed)
        Box2DUtils.createCircleFixture(body, 0.6f, new Vector2(), 0, 0, FC.Enemy, new FC[] {FC.Worm, FC.WormBody}, true, new IWormTarget() {

            @Override
            public void hurt(Worm worm) {
                // Contacts are ignored while the mine is fixed; the worm is passed as payload so
                // the end state can aim the chunks at it and, when exploding, damage it.
                if (!sm.isActive("fixed")) {
                    if (sm.isActive("active"))
                        sm.setState("exploding", worm);
                    else
                        sm.setState("demolishing", worm);
                }
            }
        });
        
        // ---------------------
        // state machine
        sm.addState("fixed", new StateMachine.BaseState(), true);
        sm.addState("released", new StateMachine.TimedState(0.7f, "activating"));
        sm.addState("activating", new StateMachine.TimedState(0f, "active"));
        // Armed for 10 s; the empty overrides add no per-frame behaviour, and the timeout enters
        // exploding with no payload, so worm is null.
        sm.addState("active", new StateMachine.TimedState(10f, "exploding") {

            @Override
            public void onEnter(Object payload) {
            }

            @Override
            public String onUpdate(float dTime) {
                return (null);
            }
        });

        sm.addState("exploding", new StateMachine.BaseState() {
            
            private Worm worm;

            @Override
            public void onEnter(Object payload) {
                // A non-worm or missing payload becomes null, which explode treats as having no
                // target.
                worm = (payload instanceof Worm) ? (Worm) payload : null;
            }

            @Override
            public String update(float dTime) {
                // Runs from update rather than onEnter, using the worm captured at entry.
                explode(worm);
                
                return (null);
            }
        });
        
        sm.addState("demolishing", new StateMachine.BaseState() {
            
            private Worm worm;

            @Override
            public void onEnter(Object payload) {
                worm = (payload instanceof Worm) ? (Worm) payload : null;
            }

            @Override
            public String update(float dTime) {
                // Same pattern as exploding: the worm captured at entry aims the chunk burst.
                demolish(worm);
                
                return (null);
            }
        });
    }
    
    private void explode(Worm worm) {
        dead = true;
        SL.get(ParticleManager.class).add("heliMineExplosion1", d.position.x, d.position.y);
        SoundManager.playSound("mine/explode", 0.5f, d.position);
        
        // Chunks fly along the worm's direction, or along π/2 (the +y direction) when no worm is
        // known; damage comes last, after the direction has been read.
        spawnChunks(worm != null ? worm.getDirection() : 1.5707964f);
        
        if (worm != null) worm.hurt(DAMAGE, true);
    }
    
    private void spawnChunks(float explodeDir) {
        // Each chunk inherits the mine's current velocity plus a random kick.
        Vector2 vel = new Vector2(body.getLinearVelocity());
        // Three chunks, each aimed within ±1 rad of explodeDir at speed 0 to 20; e.g. explodeDir
        // π/2 with offset 0.5 and speed 10 gives dir ≈ 2.07 and a kick of about (-4.8, 8.8) added
        // to vel.
        for (int i = 0; i < 3; ++i ) {
            // A zero offset from d.position, so every chunk starts at the mine's centre.
            Vector2 pos = MathUtils.offsetVector2(d.position, 0, 0);
            float dir = explodeDir + MathUtils.randomFloat(-1, 1);
            float speed = MathUtils.randomFloat(0, 20);
            Vector2 sVel = MathUtils.offsetVector2(vel, (float) Math.cos(dir) * speed, (float) Math.sin(dir) * speed);
            
            String index = "heliMineChunk1";
            SL.get(EntityAssembler.class).assemble(new CircularChunk.CircularChunkData(pos, sVel, 2, TextureLoader.loadPacked("entities", index), 0.2f, dir, MathUtils.randomFloat(-0.05f, 0.05f)));
        }
    }
    
    private void demolish(Worm worm) {
        dead = true;
        // Same chunk burst as explode, without particles, sound or damage.
        spawnChunks(worm != null ? worm.getDirection() : 1.5707964f);
    }
    
    @Override
    protected Body createBody(Vector2 position) {
        return (Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 1, false));
    }
    
    @Override
    public void update(float dTime) {
        super.update(dTime);
        
        sm.update(dTime);
        
        // Polled on every update, so explode can run again on later frames while the heli is dying
        // and this entity remains.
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
        // Pins the body to a pose and clears its velocity; the state is left unchanged.
        body.setTransform(x, y, rotation);
        body.setLinearVelocity(0, 0);
    }

    @Override
    public void release(Vector2 velocity) {
        // Launch velocity first, then the released timer starts.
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
        private final Animator heliMineAnimator = new Animator();

        public HeliMineRepresentation() {
            super();
            
            // The visual area follows d.position through callbacks.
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
            
            // Drawn at the body angle, which only fixTo sets because rotation is fixed.
            float rot = body.getAngle();
            
            heliMineAnimator.draw(sb, getPP(d.position.x, 6), getPP(d.position.y, 6), rot);
        }
        
        @Override
        public void update(float dTime) {
            super.update(dTime);
            
            if (sm.isActive("active")) {
                heliMineAnimator.set("heliMineActive");
                // Speed multiplier 1 + p³·3, where p is sm.percentageFinished(): 1 at p=0, 4 at
                // p=1.
                heliMineAnimator.setSpeedMultiplier(1 + (float) Math.pow(sm.percentageFinished(), 3) * 3);
            }
            else if (sm.isActive("activating")) {
                heliMineAnimator.set("heliMineActivating");
            }
            else {
                heliMineAnimator.set("heliMineInactive");
            }
            
            heliMineAnimator.update(dTime);
        }
    }
}
