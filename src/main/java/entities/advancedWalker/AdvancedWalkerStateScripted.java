package entities.advancedWalker;

import camera.Camera;

import entities.MyEntity;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;

/**
 * The state scripts put a walker in: it plays the given animation and moves as told, and ends
 * only when a script plays the empty animation.
 */
public class AdvancedWalkerStateScripted extends AdvancedWalkerState<AdvancedWalker<?>> {
    private final float offsetY;
    private String animation = "";
    private boolean flippedX = false;
    float movementDir = 0;
    private float movementLength = 0;
    private float movementSpeed = 0;
    private float turnSpeed = 0;
    private final ScriptedRepresentation rep = new ScriptedRepresentation();

    public AdvancedWalkerStateScripted(AdvancedWalker<?> walker, float offsetY) {
        super(walker);
        this.offsetY = offsetY;
    }

    public void setAnimation(String animation, boolean flippedX) {
        this.animation = animation;
        this.flippedX = flippedX;
    }

    /**
     * "" while none was set.
     */
    public String getAnimation() {
        return animation;
    }

    public void setMovement(float dir, float length, float speed, float turnSpeed) {
        this.movementDir = dir;
        this.movementLength = length;
        this.movementSpeed = speed;
        this.turnSpeed = turnSpeed;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // The walker's own movement stops while the script is in charge.
        getBody().setLinearVelocity(0, 0);
    }

    @Override
    public boolean update(float dTime) {
        if (movementLength > 0) {
            // The heading turns by turnSpeed radians per second; the remaining length shrinks by
            // the distance covered.
            movementDir += turnSpeed * dTime;
            getBody().setLinearVelocity((float) Math.cos(movementDir) * movementSpeed, (float) Math.sin(movementDir) * movementSpeed);
            movementLength -= movementSpeed * dTime;
            if (movementLength <= 0) {
                getBody().setLinearVelocity(0, 0);
            }
        }
        return false;
    }

    @Override
    public float getPriority() {
        // Above every other state: the walker casts its state to this class right after trying
        // to enter it.
        return 100;
    }

    @Override
    public MyEntity.Representation getRepresentation() {
        return animation.isEmpty() ? null : rep;
    }

    private class ScriptedRepresentation extends MyEntity.Representation {
        private final Animator animator = new Animator();

        public ScriptedRepresentation() {
            visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                @Override
                public float getX() {
                    return getPosition().x;
                }

                @Override
                public float getY() {
                    return getPosition().y;
                }
            }, 5, 5);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            animator.set(animation);
            animator.update(dTime);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, offsetY), flippedX);
            if (e.mark != null) {
                e.mark.draw(sb);
            }
        }
    }
}
