/*
 * Creates a spike projectile launched at speed 11 along its data's direction, which keeps its
 * heading aligned with its velocity while flying. Touching solid ground stops it and fades it out
 * over 2 s. Touching a hero fixture that can be hit, while still flying, deals a hit of force 2
 * and ends the spike through a zero-length exploding state. A small state machine, advanced from
 * update, holds these phases, and its dead state both removes the contact handlers and marks the
 * entity dead.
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

public class WhirlerSpike extends MyEntity<WhirlerSpike.WhirlerSpikeData> {

    /**
     * Draws the spike rotated to its travel direction and faded according to state.
     */
    private class WhirlerSpikeRepresentation extends Representation {

        private final TextureRegion base;

        public WhirlerSpikeRepresentation() {
            base = TextureLoader.loadPacked("entities", "whirlerSpike");
            // The visual area follows the position with a 1 by 1 extent.
            this.visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {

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
        public void draw(MySpriteBatch batch, Camera cam) {
            super.draw(batch, cam);
            
            // Alpha falls from 1 to 0 across the 2 s stopped state (halfway gives 0.5) and is 0
            // once dead.
            final float alpha;
            if (sm.isActive("stopped")) {
                alpha = 1 - sm.percentageFinished();
            } else if (sm.isActive("dead")) {
                alpha = 0;
            } else {
                alpha = 1;
            }
            
            // Batch colour is changed, and afterwards restored to white, only when the spike is
            // faded, so later draws are unaffected.
            if (alpha < 1)  batch.setColor(1, 1, 1, alpha);
            
            // Rotation is the travel angle minus a quarter turn.
            DrawUtils.draw(batch, base, getPP(d.position.x, 0),
                    getPP(d.position.y, 0), d.dir - (float) Math.PI / 2);

            if (alpha < 1)  batch.setColor(Color.WHITE);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }
    }
    
    public static class WhirlerSpikeData extends MyEntityData {
        /**
         * Travel angle in radians; set at creation, then rewritten from the velocity while flying.
         */
        private float dir;

        public WhirlerSpikeData(Vector2 position, float dir) {
            // Spikes are built with sid 0.
            super(position, 0L);
            this.dir = dir;
        }
    }
    
    private final float INITIAL_SPEED = 11;
    private final StateMachine sm = new StateMachine();
    
    public WhirlerSpike(WhirlerSpikeData data) {
        super(data, null);
        
        this.setRepresentation(new WhirlerSpikeRepresentation());
        sm.addState("flying", new StateMachine.BaseState() {
            @Override
            public String update(float dTime) {
                super.update(dTime);
                // Keeps dir in line with the velocity so the sprite follows its path.
                data.dir = body.getLinearVelocity().angleRad();
                return null;
            }
            
        });
        
        // On entry the spike is frozen in place with gravity off; after 2 s it becomes dead.
        sm.addState("stopped", new StateMachine.TimedState(2, "dead") {
            @Override
            public void onEnter(Object payload) {
                body.setLinearVelocity(0, 0);
                body.setGravityScale(0);
            }
        });
        
        sm.addState("dead", new StateMachine.BaseState());
        
        
        
        // Zero-length state leading on to dead, entered when the spike hits a target.
        sm.addState("exploding", new StateMachine.TimedState(0, "dead"));
        
        
        sm.setState("flying");
        
        
        
        // Radius 0.2 sensor for Solid; its handler acts only while flying, so later ground
        // contacts change nothing.
        Fixture groundSensor = Box2DUtils.createCircleFixture(body, 0.2f, new Vector2(), 0, 0, 
                FC.Enemy, new FC[]{FC.Solid}, true, this);
        
        SL.get(Simulator.class).getContactListener().addHandler(
                new FixtureGroundContactHandler(groundSensor) {
                    @Override
                    public void onBegin(Contact c, Fixture a, Fixture b) {
                        super.onBegin(c, a, b);
                        if (sm.isActive("flying")) {
                            sm.setState("stopped");
                        }
                    }  

                    @Override
                    public boolean removeMe() {
                        return sm.isActive("dead");
                    }
                });
        
        Fixture heroSensor = Box2DUtils.createCircleFixture(body, 0.2f, new Vector2(), 0, 0, 
                FC.Enemy, new FC[]{FC.Hero}, true, this);
        
        // The hit is dealt only if the target allows it and the spike is still flying. The switch
        // to exploding comes first, so that no further contact can pass the flying check and hit
        // again.
        SL.get(Simulator.class).getContactListener().addHandler(
                new FixtureFixtureContactHandler<IHitCB>(heroSensor, IHitCB.class) {
                    @Override
                    public void onBegin(Contact c, Fixture a, Fixture b, IHitCB target) {
                        super.onBegin(c, a, b, target);
                        if (target.canBeHit()) {
                            if (sm.isActive("flying")) {
                                sm.setState("exploding");
                                target.hit(new Vector2(data.position), 2f);
                            }
                        }
                    }  

                    @Override
                    public boolean removeMe() {
                        return sm.isActive("dead");
                    }
                });
        
        
        
        // Launch at speed 11 along dir; dir = π/2 gives about (0, 11).
        body.setLinearVelocity((float) Math.cos(data.dir) * INITIAL_SPEED, (float) Math.sin(data.dir) * INITIAL_SPEED);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        
        // Base update runs before the state machine.
        sm.update(dTime);
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0.65f, true);
    }

    @Override
    public boolean isDead() {
        // Dead once either the fade or the exploding state has finished.
        return sm.isActive("dead");
    }
    
    
}
