/*
 * A soul is a small kinematic ball that flies from a source to an ISoulTarget, working as the
 * camera focus and an input-ignoring controllable while it travels. A state machine drives it: it
 * pauses, rises out of the source body (unless the target is the hero), hovers, speeds toward the
 * target, and after a short wait calls the target's changeTo. The entity then reports itself dead.
 * Zoom switches from the source's multiplier to the target's once the soul leaves the body. A
 * powder particle effect follows the ball unless the soul comes from the player's death.
 */
package entities;

import camera.Camera;
import camera.ICenterOfAttention;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import control.IControllable;

import entities.hero.Hero;

import music.MusicChoice;
import music.SoundManager;

import particles.ParticleManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.SpriteSheet;
import utils.StateMachine;

/**
 * A tiny ball that travels from a source towards a target it should enter.
 */
public class Soul extends MyEntity<Soul.SoulData> implements ICenterOfAttention, IControllable {
    /**
     * Built in code rather than loaded from XML; withDeath decides whether the powder effect is
     * created.
     */
    public static class SoulData extends MyEntityData {
        /** If true, this soul comes with the death of the player */
        private boolean withDeath;

        public SoulData(
                Vector2 position,
                boolean withDeath,
                long sid
        ) {
            super(position, sid);
            this.withDeath = withDeath;
        }
    }

    /** Base speed for the movement towards the target */
    private static final float SPEED = 10.0f;

    /**
     * Runs start, leavingBody, searchingTarget, movingToTarget, atTarget, done and then donedone,
     * which ends the soul's life.
     */
    private final StateMachine sm = new StateMachine();
    /** The zoom multiplicator of the source, used while leaving the body */
    private final float oldZoomMultiplicator;
    /** The zoom multiplicator when this soul is active */
    private final float targetZoomMultiplicator;
    /** The target of this soul */
    private final ISoulTarget target;
    /** The hero owning this */
    private final Hero h;
    /** The starting position of this soul */
    private final Vector2 startPos;
    /** A particle effect for the powder*/
    private final ParticleEffect powder;

    /** Creates a new Soul object that moves from the source to the given target while it is updated. */
    public Soul(SoulData d, Hero h, ISoulTarget source, ISoulTarget target) {
        super(d,null);

        this.oldZoomMultiplicator = source.getZoomMultiplicator();
        this.targetZoomMultiplicator = target.getZoomMultiplicator();
        this.setRepresentation(new SoulRepresentation());
        this.target = target;
        this.h = h;
        // A copy of the spawn point, since d.position moves with the body and leavingBody needs
        // the original point to rise from.
        this.startPos = new Vector2(d.position);

        // Tiny 0.1-radius fixture with an empty collision mask, so it does not interact with
        // anything.
        Box2DUtils.createCircleFixture(body, 0.1f,0,0,FC.Enemy, new FC[]{}, true, this);
        if (!d.withDeath)
            powder = SL.get(ParticleManager.class).add("soulPowder1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {
                @Override
                public boolean shouldRemove() {
                    // The powder effect is removed once the soul reaches its final state, at the
                    // same moment isDead turns true.
                    return Soul.this.sm.isActive("donedone");
                }
            }, new ParticleManager.PauseChecker() {
                @Override
                public boolean isPaused() {
                    return false;
                }
            });
        else
            powder = null;

        // Half-second pause before the soul starts to leave the body.
        this.sm.addState("start", new StateMachine.TimedState(0.5f, "leavingBody"));

        this.sm.addState("leavingBody", new StateMachine.BaseState(){
            @Override
            public String update(float dTime) {
                String s;
                // A soul heading for the hero skips the rise and the hover and goes straight to
                // moving.
                if (target instanceof Hero) {
                    s = "movingToTarget";
                } else {
                    // dist2 is the squared distance to a point three units above the start, so the
                    // rise is fast when far away and slows to a minimum of 1 near the point; it
                    // moves to searchingTarget once moveByVelocity reports arrival.
                    float dist2 = d.position.dst2(startPos.x, startPos.y+3);
                    boolean reached = Box2DUtils.moveByVelocity(body, startPos.x, startPos.y + 3, Math.max(1.0f, 2.0f*dist2));
                    s = reached ? "searchingTarget" : null;
                }
                return s;
            }
        });

        // One-second hover before the soul heads for the target.
        this.sm.addState("searchingTarget", new StateMachine.TimedState(1.0f, "movingToTarget") {

        });

        this.sm.addState("movingToTarget", new StateMachine.BaseState(){
            // Belongs to this state object, so the acceleration builds up once and is not reset if
            // the state is entered again.
            float maxSpeed = 0;
            @Override
            public String update(float dTime) {
                // Accelerates by 20 units/s per second until the cap of 35 is reached or just
                // passed; after one second, for example, maxSpeed is 20.
                if (maxSpeed < SPEED*3.5f)
                    maxSpeed+=SPEED*2.0f*dTime;
                float dist = d.position.dst(target.getPosition());
                // Speed is the current ramp limit, but it drops as the soul gets closer (twice the
                // distance) and never goes below 4; with maxSpeed 20 and dist 3 it moves at 6.
                boolean reached = Box2DUtils.moveByVelocity(body, target.getPosition(), Math.max(4.0f, Math.min(maxSpeed, 2.0f*dist)));
                return reached ? "atTarget" : null;
            }
        });

        // Short 0.1 s settle at the target before "done".
        this.sm.addState("atTarget", new StateMachine.TimedState(0.1f, "done") {
            @Override
            public void onEnter(Object payload) {
                if (target instanceof WormHole)
                    SoundManager.playOmnipresentSound("wormInitialEmerge", 0.3f);
            }
        });

        this.sm.addState("done", new StateMachine.BaseState() {
            private float t;

            @Override
            public void onEnter(Object payload) {
                // Wormholes get a two-second delay, matching the emerge sound played at arrival,
                // before the change is applied.
                if (target instanceof WormHole)
                    t = 2.0f;
                else
                    t = 0.0f;
            }

            @Override
            public String update(float dTime) {
                String s;
                if (t > 0) {
                    t-=dTime;
                    s = null;
                } else {
                    // Runs once, because the state switches to donedone in the same update; the
                    // target decides what the change does to the hero and this soul.
                    target.changeTo(h, Soul.this);
                    s = "donedone";
                }
                return s;
            }
        });

        this.sm.addState("donedone", new StateMachine.BaseState());
        this.sm.setState("start");
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody,0,true);
    }

    @Override
    public boolean isDead() {
        // Once dead, the soul is expected to be removed by its owner.
        return this.sm.isActive("donedone");
    }

    @Override
    public Vector2 getCenterPosition() {
        // Returns the data position itself, which the body keeps updating, so the camera follows
        // the soul as it moves.
        return d.position;
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        if (powder != null)
            this.powder.setPosition(d.position.x*8, d.position.y*8);
        this.sm.update(dTime);
    }

    /**
     * The soul ignores all input; its movement comes only from the state machine.
     */
    @Override
    public void left(boolean on) {

    }

    @Override
    public void right(boolean on) {

    }

    @Override
    public void actionA(boolean on) {

    }

    @Override
    public void actionB(boolean b) {

    }

    @Override
    public void onControlStart() {

    }

    @Override
    public void onControlEnd() {

    }

    @Override
    public Vector2 getVelocity() {
        return body.getLinearVelocity();
    }

    @Override
    public CameraStyle getCameraStyle() {
        return CameraStyle.VelocityBased;
    }

    public boolean withDeath() {
        return d.withDeath;
    }

    @Override
    public float getZoomOffset() {
        return 0.0f;
    }

    @Override
    public float getZoomMultiplicator() {
        float z = targetZoomMultiplicator;
        // While the soul is still inside or rising from the source, the camera keeps the source's
        // zoom, then eases toward the target's at getZoomSpeed.
        if (this.sm.isActive("start") || this.sm.isActive("leavingBody"))
            z = oldZoomMultiplicator;

        return z;
    }

    @Override
    public float getZoomSpeed() {
        return 0.2f;
    }

    @Override
    public MusicChoice getMusicChoice() {
        return null;
    }

    public float getTimeScale() {
        return 1.0f;
    }

    public float getTimeScaleSpeed() {
        return 1.0f;
    }

    private class SoulRepresentation extends Representation {
        private final SpriteSheet main = new SpriteSheet("entities", "soul", 1, new int[]{1}, new float[]{1}, new boolean[]{true}, 1,1);

        public SoulRepresentation() {
            // The visual area reads the live position through callbacks, so culling follows the
            // moving soul.
            this.visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 0.1f,0.1f);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            main.draw(sb, getPP(d.position.x, 0), getPP(d.position.y, 0), false);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            main.update(dTime);
        }
    }

    public interface ISoulTarget {
        /** Returns the target position of this soul target */
        Vector2 getPosition();
        /** Lets this target do something with us */
        void changeTo(Hero hero, Soul soul);
        /** Returns the zoom multiplicator value we want to have at the start, during the transformation, and at the ending of the soul */
        float getZoomMultiplicator();
    }
}
