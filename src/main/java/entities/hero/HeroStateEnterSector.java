/*
 * Carries the hero into a sector by forcing a constant horizontal run for a fixed time. onEnter
 * swaps the main fixture's collision filter to the mask from the no-argument Box2DUtils.getMask()
 * and turns gravity off. onLeave restores a filter built with Hero.DEFAULT_FC_MASK and sets
 * gravity scale back to 1. update keeps the current vertical velocity, sets horizontal speed 4
 * toward the chosen side, and returns true once the 1.0 timer finishes.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.MyEntity;
import entities.advancedWalker.AdvancedWalker;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.Timer;

public class HeroStateEnterSector extends AdvancedWalkerState<Hero> {
    private final Timer enterSectorTimer = new Timer(1.0f);
    private final boolean toRight;
    private final HeroRepresentation rep;


    public HeroStateEnterSector(Hero h, boolean toRight) {
        super(h);
        this.toRight = toRight;
        rep = new HeroRepresentation(h);
    }

    @Override
    public void onEnter() {
        super.onEnter();

        Filter f = new Filter();
        f.categoryBits = Box2DUtils.getCategory(FC.Hero);
        f.maskBits = Box2DUtils.getMask();
        e.main.setFilterData(f);

        // Gravity is off so the hero does not fall while crossing; onLeave restores scale 1.
        getBody().setGravityScale(0);
    }

    @Override
    public void onLeave() {
        super.onLeave();
        Filter f = new Filter();
        f.categoryBits = Box2DUtils.getCategory(FC.Hero);
        f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
        e.main.setFilterData(f);

        getBody().setGravityScale(1);
    }

    @Override
    public boolean update(float dTime) {
        Vector2 v = getBody().getLinearVelocity();
        // Only x is overwritten; y keeps whatever velocity the body had, so with gravity off it
        // stays constant.
        v.x = toRight ? 4 : -4;
        getBody().setLinearVelocity(v.x, v.y);
        enterSectorTimer.update(dTime);
        return enterSectorTimer.isFinished();
    }

    @Override
    public MyEntity.Representation getRepresentation() {
        return rep;
    }

    @Override
    public float getPriority() {
        return 90;
    }

    private class HeroRepresentation extends MyEntity.Representation {
        private final Animator animator = new Animator();

        public HeroRepresentation(AdvancedWalker<?> aw) {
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
            // Facing comes from toRight rather than the hero data, which this state never updates;
            // the 7.6 offset differs from the 8.6 used by the other hero states.
            animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 7.6f), !toRight);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            animator.set("heroRun");
            animator.update(dTime);
        }

    }
}
