/*
 * A flying enemy that patrols back and forth along a list of checkpoints, shoots a sting at any
 * target its large sensor picks up, and bursts into chunks and particles when killed. The
 * constructor attaches several circle fixtures with contact handlers or target callbacks, which
 * feed two state machines: sm runs the behaviour (flying, preAttack, attacking, postAttack, dead)
 * and smHit runs a short hit flash. update advances smHit and then sm each frame. The nested
 * representation reads both machines, hitpoints and facingRight to pick animations. Both
 * registered contact handlers ask to be removed once the dead state has set the dead flag.
 */
package entities.enemies;

import camera.Camera;
import camera.IAttractingEntity;
import camera.IAttractor;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.IHitCB;
import entities.MyEntity;
import entities.advancedWalker.AdvancedWalker;
import entities.chunks.CircularChunk;
import entities.factories.EntityAssembler;
import entities.hero.Boomerang;
import entities.hero.IBoomerangTarget;
import entities.worm.IWormTarget;
import entities.worm.Worm;

import java.util.ArrayList;
import java.util.List;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;

public class Wasp extends MyEntity<Wasp.WaspData> implements IAttractingEntity{
    
    private boolean dead = false;
    private boolean facingRight = false;
    private final StateMachine sm = new utils.StateMachine();
    private final StateMachine smHit = new utils.StateMachine();
    /**
     * Each boomerang hit takes one point, so two hits kill; at one point left the wasp turns red,
     * pushes harder, attacks faster and bobs faster.
     */
    private int hitpoints = 2;
    
    public Wasp(WaspData d){
        super(d, null);
        setRepresentation(new WaspRepresentation());
        
        // Small body fixture that touches heroes and worms; its handler calls hit on whatever
        // IHitCB it touches, with strength 10.
        Fixture main = Box2DUtils.createCircleFixture(body, 0.4f, 1f, 1f, FC.Enemy, new FC[]{FC.Hero, FC.Worm}, true, this);
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(main, IHitCB.class) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, IHitCB e) {
                super.onBegin(c, a, b, e);
                // A copy of the position is passed, so the receiver cannot move the wasp by
                // changing the vector.
                e.hit(new Vector2(d.position), 10f);
            }

            @Override
            public boolean removeMe() {
                return dead;
            }
        });
        
        
        // Boomerang target fixture: each hit starts the flash and removes a hitpoint; at zero the
        // wasp dies with the reverse of the boomerang's flying direction as the payload.
        Box2DUtils.createCircleFixture(body, 0.7f, new Vector2(0, 0), 1, 1, FC.Enemy, new FC[]{FC.Boomerang, FC.Hero}, true, new IBoomerangTarget() {
            @Override
            public Vector2 getPosition() {
                return d.position;
            }
            
            @Override
            public boolean hit(Boomerang b, float hitDir) {
                smHit.setState("hit", true);
                hitpoints--;
                if(hitpoints <= 0){
                    sm.setState("dead", b.getFlyingDirection() + (float)Math.PI);
                }else if(hitpoints == 1){
                    SoundManager.playSound("wasp/goesRed", 0.5f, d.position);
                }
                return false;
            }
            
            @Override
            public boolean isAimableAt(Vector2 fromPosition) {
                return true;
            }
        });
        
        
        // Ping-pong patrol: with three checkpoints the index runs 0,1,2, then 3 becomes 1 and it
        // heads down, then -1 becomes 1 and it heads up again; the bounce needs at least two
        // checkpoints to stay in range.
        sm.addState("flying", new StateMachine.BaseState() {
            @Override
            public String update(float dTime) {
                Vector2 curTarget = d.checkpoints[targetIndex];
                body.setLinearDamping(2.8f);
                // Uses force 5000 when red and 3000 otherwise, under fixed damping.
                boolean reached = Box2DUtils.moveByForce(body, curTarget, hitpoints == 1 ? 5000 : 3000, dTime, 0.3f);
                facingRight = curTarget.x > d.position.x;
                if(reached){
                    if(targetingUp){
                        targetIndex++;
                        if(targetIndex >= d.checkpoints.length){
                            targetIndex = targetIndex - 2;
                            targetingUp = false;
                        }
                    }else{
                        targetIndex--;
                        if(targetIndex < 0){
                            targetIndex = targetIndex + 2;
                            targetingUp = true;
                        }
                    }
                }
                // Leaves patrol as soon as the detection sensor reports any contact.
                return sensorCH.isHitting() ? "preAttack" : null;
            }
        });
        // A 0.4 s wind-up before the shot, while the charge animation is shown.
        sm.addState("preAttack", new StateMachine.TimedState(0.4f, "attacking"));
        // On entry, fires one sting at the first sensed target from 0.9 below the wasp's centre,
        // aimed with atan2. If nothing was in range on entry, the next update goes to postAttack.
        // Otherwise it counts the timer down and, when the timer runs out, names this same state
        // as the next one.
        sm.addState("attacking", new StateMachine.BaseState() {
            // These starting values are overwritten in onEnter.
            private float timer = 1.3f;
            private boolean attacked = false;

            @Override
            public void onEnter(Object payload) {
                timer = hitpoints == 1 ? 1f : 1.5f;
                if(sensorCH.isHitting()){
                    IWaspTarget target = sensorCH.getFirstHit();
                    facingRight = target.getEntity().getPosition().x > d.position.x;
                    float dir = (float) Math.atan2(target.getEntity().getPosition().y - d.position.y, 
                            target.getEntity().getPosition().x - d.position.x);
                    SL.get(EntityAssembler.class).assemble(new WaspSting.WaspStingData(new Vector2(d.position.x, d.position.y - 0.9f), dir));
                    attacked = true;
                }else{
                    attacked = false;
                }
            }

            @Override
            public float percentageFinished() {
                // For example, a healthy wasp with 0.75 s left gives 1 - 0.75/1.5 = 0.5. The clamp
                // keeps the result at 1 once the last dTime has pushed the timer below zero.
                return Math.max(0, Math.min(1, 1f - (timer / (hitpoints == 1 ? 1f : 1.5f))));
            }
            
            @Override
            public float getTimeLeft(){
                // The representation uses this to start the charge animation in the last 0.3 s.
                return timer;
            }
            
            @Override
            public String update(float dTime) {
                String s = null;
                if(!attacked){
                    s = "postAttack";
                }else{
                    if(timer <= 0){
                        s = "attacking";
                    }else{
                        timer -= dTime;
                    }
                }
                return s;
            }
        });
        sm.addState("postAttack", new StateMachine.TimedState(0.3f, "flying"));
        // Explodes on the first update after entry. Setting dead makes later updates do nothing,
        // makes isDead true and tells the contact handlers to remove themselves.
        sm.addState("dead", new StateMachine.BaseState() {
            private float fromDirection;
            @Override
            public void onEnter(Object payload) {
                fromDirection = (float) payload;
            }
            
            @Override
            public String update(float dTime) {
                if(!dead){
                    explode(fromDirection); //called once
                    dead = true;
                }
                return null;
            }
        });
        sm.setState("flying");
        
        // noHit is the default state; hit lasts 0.5 s and supplies the flash fade.
        smHit.addState("noHit", new StateMachine.BaseState(), true);
        smHit.addState("hit", new StateMachine.TimedState(0.5f, "noHit"));
        
        
        // Detection sensor with radius 10.4, touching heroes and worms. Its handler collects
        // IWaspTarget contacts, which the flying and attacking states query.
        Fixture sensor = Box2DUtils.createCircleFixture(body, 10.4f, 1f, 1f, FC.Enemy, new FC[]{FC.Hero, FC.Worm}, true, this);
        // sensorCH is final but is only read inside state callbacks, which run from update after
        // construction has finished.
        sensorCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IWaspTarget>(sensor, IWaspTarget.class) {

            @Override
            public boolean removeMe() {
                return dead;
            }
            
        });
        
        // Worm target fixture: any worm contact kills the wasp outright, whatever its hitpoints,
        // with chunks sprayed along the worm's direction.
        Box2DUtils.createCircleFixture(body, 0.7f, new Vector2(0, 0), 0, 0, FC.Enemy, new FC[]{FC.Worm}, true, new IWormTarget() {
            @Override
            public void hurt(Worm worm) {
                float wormRot = worm.getDirection();
                sm.setState("dead", wormRot);
            }
        });
    }
    /**
     * Java runs these initialisers before the constructor body, even though they are declared
     * after it.
     */
    private int targetIndex = 0;
    private boolean targetingUp = true;
    private final FixtureFixtureContactHandler<IWaspTarget> sensorCH;
    
    /**
     * Spawns five chunks, each with the wasp's current velocity plus a random speed from 0 to 20
     * in a direction within one radian of explodeDir. Chunks 0 and 1 use waspChunk1, chunks 2 and
     * 3 use waspChunk3, and chunk 4 uses waspChunk2.
     */
    protected void explode(float explodeDir) {
        Vector2 vel = new Vector2(body.getLinearVelocity());
        for (int i = 0; i < 5; i++) {
            Vector2 pos = MathUtils.offsetVector2(d.position, 0, 0);
            float dir = explodeDir + MathUtils.randomFloat(-1, 1);
            float speed = MathUtils.randomFloat(0, 20);
            Vector2 sVel = MathUtils.offsetVector2(vel, (float) Math.cos(dir) * speed, (float) Math.sin(dir) * speed);
            String index = "waspChunk1";
            if(i>3){
                index = "waspChunk2";
            }else if(i>1){
                index = "waspChunk3";
            }
            SL.get(EntityAssembler.class).assemble(new CircularChunk.CircularChunkData(pos, sVel, 2, TextureLoader.loadPacked("entities", index),
                    0.2f, dir, MathUtils.randomFloat(-0.05f,0.05f)));
        }
        
        SL.get(ParticleManager.class).add("waspExplode1", d.position.x, d.position.y);
        
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        smHit.update(dTime);
        sm.update(dTime);
    }
    
    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0f, true);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    /**
     * Builds a new list on each call, with one camera attractor that is active only while the wasp
     * is alive (near 0, far 7).
     */
    @Override
    public List<IAttractor> getAttractors() {
        return new ArrayList<IAttractor>(){{
            add(new IAttractor() {
                @Override
                public boolean isActive() {
                    return !dead;
                }

                @Override
                public Vector2 getPosition() {
                    return d.position;
                }

                @Override
                public float getNear() {
                    return 0;
                }

                @Override
                public float getFar() {
                    return 7;
                }
            });
        }};
    }
    
    
    
    /**
     * Loaded through Simple XML annotations: position as an element, sid as an attribute, plus the
     * patrol checkpoints array.
     */
    public static class WaspData extends AdvancedWalker.AdvancedWalkerData{
        @ElementArray
        private final Vector2 []checkpoints;
        public WaspData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
                @ElementArray(name = "checkpoints") Vector2 [] checkpoints) {
            super(position, sid);
            this.checkpoints = checkpoints;
        }
    }
    
    /**
     * Implemented by entities the detection sensor treats as attack targets; their position is
     * used for facing and aiming.
     */
    public interface IWaspTarget{
        MyEntity<?> getEntity();
    }
    
    private class WaspRepresentation extends Representation{
        
        private final utils.Animator bodyAnimator = new utils.Animator();
        /**
         * Separate animator for the charge effect drawn during preAttack and attacking.
         */
        private final utils.Animator aCharge = new utils.Animator();
        private float hover= 0;
        
        public WaspRepresentation(){
            visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            },3f,3f);
            
            aCharge.set("waspCharge");
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            float hover = this.hover;
            // Bobs with cos(7·t), or cos(10·t) when red, added to a fixed offset of 2.
            float dy = (float) Math.cos((hitpoints == 1 ? 10 : 7) * hover);
            float dx = 0f;
            float px = getPP(d.position.x, dx);
            float py = getPP(d.position.y, 2 + dy);   
            // During the 0.5 s hit state the batch is restarted with a value that falls from 1 to
            // 0 as the state finishes, then restored.
            if(smHit.isActive("hit")){
                sb.end();
                sb.beginWith(1f - smHit.percentageFinished(), 1f);
                bodyAnimator.draw(sb,px, py, !facingRight);
                sb.endWith();
                sb.begin();
            }else{
                bodyAnimator.draw(sb,px, py, !facingRight);
            }
            if(sm.isActive("preAttack") || sm.isActive("attacking")){
                // Draws the charge 3 units to the side the wasp faces.
                aCharge.draw(sb, px + (facingRight ? 3 : -3), py - 11.5f);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            // At one hitpoint the "Red" variants of every body animation are used.
            String suffix = ""; 
            if(hitpoints == 1){
                suffix = "Red";
            }
            if(sm.isActive("attacking") || sm.isActive("preAttack")){
                bodyAnimator.set("waspStop" + suffix);
            }else if(sm.isActive("postAttack")){
                bodyAnimator.set("waspStart" + suffix);
            }else{
                bodyAnimator.set("waspFlying" + suffix);
            }
            
            // The charge animation plays only in the active state's last 0.3 s; otherwise it is
            // reset so it starts fresh next time.
            if((sm.isActive("preAttack") || sm.isActive("attacking")) && sm.getTimeLeft() < 0.30f){
                aCharge.update(dTime);
            }else{
                aCharge.resetAnimation();
            }
            
            bodyAnimator.update(dTime);
            // hover grows without bound and serves only as the bobbing phase.
            hover+=dTime;
        }
        
    }
    
}
