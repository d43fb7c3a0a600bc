/*
 * A hero state for working a manual gate while actionB is held. Each update turns off gravity,
 * zeroes the velocity, faces the gate and pushes it forward. The state ends as soon as actionB is
 * released, and leaving it always calls letGo on the gate. The representation picks a work or idle
 * animation from the gate's current speed.
 */
package entities.hero;

import camera.Camera;

import entities.ManualGate;
import entities.MyEntity;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;

/**
 * The hero works a manual gate while actionB is held. Unlike a hand elevator he does not ride it:
 * his body stays still.
 */
public class HeroStateManualGate extends AdvancedWalkerState<Hero> {
    /**
     * The gate being worked; it is pushed every frame and released in onLeave.
     */
    private final ManualGate mg;
    private final HeroRepresentation rep;

    public HeroStateManualGate(Hero h, ManualGate mg) {
        super(h);
        this.mg = mg;
        rep = new HeroRepresentation();
    }

    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Override
    public void onLeave() {
        super.onLeave();
        // Releases the gate however this state ends.
        mg.letGo();
    }

    @Override
    public boolean update(float dTime) {
        // Gravity and velocity are both cleared every frame, so the body neither falls nor drifts
        // while working.
        getBody().setGravityScale(0);
        // The hero faces right when the gate lies to his right.
        e.getData().facingRight = mg.getPosition().x > getPosition().x;
        // The gate moves one step each update for as long as the state lasts.
        mg.moveForward();
        getBody().setLinearVelocity(0, 0);
        // Returning true ends the state, which happens on the first update after actionB is let
        // go.
        return !e.actionB;
    }

    @Override
    public MyEntity.Representation getRepresentation() {
        return rep;
    }

    @Override
    public float getPriority() {
        // Priority 0, the same as other hero interaction states here.
        return 0;
    }

    private class HeroRepresentation extends MyEntity.Representation {
        private final Animator animator = new Animator();

        public HeroRepresentation() {
            visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return getPosition().y;
                }
                @Override
                public float getX() {
                    return getPosition().x;
                }
            }, 0.98f, 1.8f);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 8.6f), !e.getData().facingRight);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            // The threshold is on squared speed, so the work animation plays above about 0.32
            // units per second (the square root of 0.1).
            if (mg.getVelocity().len2() > 0.1f)
                animator.set("heroManualGateWork");
            else
                animator.set("heroManualGateIdle");
            animator.update(dTime);
        }

    }
}
