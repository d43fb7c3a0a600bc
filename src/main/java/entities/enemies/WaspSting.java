/*
 * A sting projectile fired by the wasp. It moves at a fixed velocity along its direction until it
 * touches solid ground or a hero. Ground contact moves it from flying to stopped, where it halts
 * and fades out over 2 s before dead. Touching a hero that can be hit while still flying moves it
 * to exploding, which passes straight on to dead. Both contact handlers and isDead key off the
 * dead state.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.IHitCB;
import entities.MyEntity;

import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;

public class WaspSting extends MyEntity<WaspSting.WaspStingData> {
    
    /**
     * Velocity magnitude; dir 0 gives (8, 0) and dir π/2 gives (0, 8).
     */
    private final float SPEED = 8;
    private final StateMachine sm = new utils.StateMachine();
    
    
    public WaspSting(WaspStingData d){
        super(d, null);
        setRepresentation(new WaspStingRepresentation());
        
        sm.addState("flying", new StateMachine.BaseState());
        // Halts the body on entry; after 2 s the sting is dead.
        sm.addState("stopped", new StateMachine.TimedState(2f, "dead") {
            @Override
            public void onEnter(Object payload) {
                body.setLinearVelocity(0, 0);
            }
        });
        sm.addState("dead", new StateMachine.BaseState());
        // A zero-length state that hands over to dead on the next timed update.
        sm.addState("exploding", new StateMachine.TimedState(0, "dead"));
        
        sm.setState("flying");
        
        // Tiny sensor that touches only solid ground.
        Fixture groundSensor = Box2DUtils.createCircleFixture(body, 0.1f, new Vector2(), 0, 0, FC.Enemy, new FC[]{FC.Solid}, true, this);
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(groundSensor) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b) {
                super.onBegin(c, a, b);
                // Only a flying sting stops, so more ground contacts during the fade do not
                // restart the 2 s timer.
                if(sm.isActive("flying")){
                    sm.setState("stopped");
                }
            }

            @Override
            public boolean removeMe() {
                return sm.isActive("dead");
            }
            
        });
        
        Fixture heroSensor = Box2DUtils.createCircleFixture(body, 0.1f, new Vector2(), 0, 0, FC.Enemy, new FC[]{FC.Hero}, true, this);
        SL.get(Simulator.class).getContactListener().addHandler(
                new FixtureFixtureContactHandler<IHitCB>(heroSensor, IHitCB.class) {

            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, IHitCB e) {
                super.onBegin(c, a, b, e); 
                // Requires the target to accept hits and the sting to still be flying, so a stuck
                // sting never hurts and each sting hits at most once.
                if(e.canBeHit() && sm.isActive("flying")){
                    sm.setState("exploding");
                    e.hit(new Vector2(d.position), 2);
                }
            }

            @Override
            public boolean removeMe() {
                return sm.isActive("dead");
            }
            
        });
        
        // The starting velocity comes from the direction the wasp computed with atan2.
        body.setLinearVelocity((float)Math.cos(d.dir) * SPEED, (float)Math.sin(d.dir) * SPEED);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        sm.update(dTime);
    }
    
    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0f, true);
    }

    @Override
    public boolean isDead() {
        return sm.isActive("dead");
    }
    
    public static class WaspStingData extends MyEntityData{
        private final float dir;
        public WaspStingData(Vector2 position, float dir) {
            super(position, 0);
            this.dir = dir;
        }
    }
    
    private class WaspStingRepresentation extends Representation{
        
        private final TextureRegion base = TextureLoader.loadPacked("entities","waspSting");
        public WaspStingRepresentation(){
            visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 1f,1f);
        }
        
        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            float alpha;
            // The fade follows the stopped timer: 1 s into the 2 s stop gives alpha 0.5.
            if(sm.isActive("stopped")){
                alpha = 1 - sm.percentageFinished();
            }else if(sm.isActive("dead")){
                alpha = 0f;
            }else{
                alpha = 1f;
            }
            // The colour is tinted only when translucent and reset to white afterwards, so later
            // sprites are not faded.
            if(alpha < 1){
                sb.setColor(1, 1, 1, alpha);
            }
            // The sprite is rotated by the travel direction plus π/4.
            DrawUtils.draw(sb, base, getPP(d.position.x, -1), getPP(d.position.y, -1), d.dir + (float)Math.PI / 4);
            if(alpha < 1){
                sb.setColor(Color.WHITE);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);       
        }
        
    }
    
}
