/*
 * Keeps the hero working a hand elevator while the B action is held. Each update turns gravity
 * off, faces the hero toward the elevator, pushes the elevator forward, and copies its velocity
 * onto the hero's body so the two move together. update returns true as soon as actionB is
 * released, and onLeave makes the elevator let go.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.HandElevator;
import entities.MyEntity;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;

public class HeroStateHandElevator extends AdvancedWalkerState<Hero> {
    private final HandElevator he;
    private final HeroRepresentation rep;


    public HeroStateHandElevator(Hero h, HandElevator he) {
        super(h);
        this.he = he;
        rep = new HeroRepresentation();
    }

    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Override
    public void onLeave() {
        super.onLeave();
        he.letGo();
    }

    @Override
    public boolean update(float dTime) {
        getBody().setGravityScale(0);
            // True when the elevator lies to the right of the hero, so the sprite faces it.
            e.getData().facingRight = he.getPosition().x > getPosition().x;
            he.moveForward();
            // The hero's body takes the elevator's full velocity on both axes every update.
            Vector2 heVel = he.getVelocity();
            getBody().setLinearVelocity(heVel.x, heVel.y);
        return !e.actionB;
    }

    @Override
    public MyEntity.Representation getRepresentation() {
        return rep;
    }

    @Override
    public float getPriority() {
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
            Vector2 heVel = he.getVelocity();
            // The threshold is on squared speed, so 0.1 is about 0.32 in speed: a velocity of (0,
            // 0.3) has len2 0.09 and shows the idle animation.
            if (heVel.len2() > 0.1f)
                animator.set("heroHandElevatorWork");
            else
                animator.set("heroHandElevatorIdle");
            animator.update(dTime);
        }

    }
}
