/*
 * Moves the hero out of a sector through an ISectorLeaver and asks the sector-change callback to
 * switch sectors. A leaver of type Instantly triggers the callback on each update and sets gravity
 * scale to 0. Any other type runs the hero horizontally and triggers the callback once a 1.0 timer
 * finishes. update always returns false, so this state never ends by itself. onEnter swaps the
 * collision filter to the no-argument Box2DUtils.getMask().
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;

import entities.MyEntity;
import entities.advancedWalker.AdvancedWalker;
import entities.advancedWalker.AdvancedWalkerState;
import entities.spawn.ISectorLeaver;

import utils.Animator;
import utils.Box2DUtils;
import utils.Direction4;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.Timer;

public class HeroStateLeaveSector extends AdvancedWalkerState<Hero> {
    private final Timer changeSectorTimer = new Timer(1f);
    private final ISectorLeaver through;

    private final Hero.IChangeSectorCB changeSectorCB;
    private final HeroRepresentation rep;

    public HeroStateLeaveSector(Hero h, Hero.IChangeSectorCB changeSectorCB, ISectorLeaver latChangeSector) {
        super(h);
        this.through = latChangeSector;
        this.changeSectorCB = changeSectorCB;
        this.rep = new HeroRepresentation(h);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        Filter f = new Filter();
        f.categoryBits = Box2DUtils.getCategory(FC.Hero);
        f.maskBits = Box2DUtils.getMask();
        e.main.setFilterData(f);
    }

    @Override
    public boolean update(float dTime) {
        if (through.getLeaveType() == ISectorLeaver.LeaveType.Instantly) {
            // Called on every update while this state stays active, not just once.
            changeSectorCB.change(through);
            getBody().setGravityScale(0);
        } else {
            changeSectorTimer.update(dTime);
            if (changeSectorTimer.isFinished()) {
                changeSectorCB.change(through);
            }

            Vector2 v = getBody().getLinearVelocity();
            // Any leave direction other than Right, vertical ones included, runs the hero left at
            // speed 4.
            v.x = through.getLeaveDirection() == Direction4.Right ? 4 : -4;
            // Vertical velocity is zeroed here, unlike HeroStateEnterSector, which keeps it.
            getBody().setLinearVelocity(v.x, 0);
        }
        return false;
    }

    @Override
    public MyEntity.Representation getRepresentation() {
        return rep;
    }

    @Override
    public float getPriority() {
        return 90;
    }

    /**
     * Delegates to the leaver, so each exit decides whether the hero must be grounded.
     */
    public boolean requiresHeroOnGround() {
        return through.requiresHeroOnGround();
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
            // The sprite faces right only for a Right leave direction, matching the run direction
            // set in update.
            boolean toRight = through.getLeaveDirection() == Direction4.Right;
            animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 8.6f), !toRight);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            animator.set("heroRun");
            animator.update(dTime);
        }

    }
}
