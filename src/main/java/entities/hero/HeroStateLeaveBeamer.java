/*
 * Plays the hero's exit from a beamer. Light 0 is paused on entry; after a wait the light is
 * unpaused and the door opens, and after a short pause the door closes and update returns true.
 * The sub-state only moves forward, and the timers are never reset here. The hero shows the idle
 * animation throughout, and this state sets no velocity.
 */
package entities.hero;

import camera.Camera;

import darkness.Darkness;

import entities.Beamer;
import entities.MyEntity;
import entities.advancedWalker.AdvancedWalker;
import entities.advancedWalker.AdvancedWalkerState;

import servicelocator.SL;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;
import utils.Timer;

public class HeroStateLeaveBeamer extends AdvancedWalkerState<Hero> {
    /**
     * Sub-states in update order; OpeningDoor and ClosingDoor each run for a single update.
     */
    private enum State {
        Waiting,
        OpeningDoor,
        Leaving,
        ClosingDoor
    }

    private State state = State.Waiting;
    /**
     * Time in summed dTime before the door opens.
     */
    private final Timer waitingTimer = new Timer(1.0f);
    private final Timer leavingTimer = new Timer(0.5f);
    private final HeroRepresentation rep;
    private final Beamer beamer;

    public HeroStateLeaveBeamer(Hero h, Beamer beamer) {
        super(h);
        rep = new HeroRepresentation(h);
        this.beamer = beamer;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Pairs with the pause in HeroStateEnterBeamer's ClosingDoor step; light 0 stays paused
        // through the Waiting sub-state.
        SL.get(Darkness.class).pauseLight(0);
    }

    @Override
    public boolean update(float dTime) {
        switch (state) {
            case Waiting:
                waitingTimer.update(dTime);
                if (waitingTimer.isFinished()) {
                    state = State.OpeningDoor;
                }
                break;
            case OpeningDoor:
                SL.get(Darkness.class).unpauseLight(0);
                beamer.open();
                state = State.Leaving;
                break;
            case Leaving:
                leavingTimer.update(dTime);
                if (leavingTimer.isFinished()) {
                    state = State.ClosingDoor;
                }
                break;
            case ClosingDoor:
                beamer.close(false);
                return true;
        }
        return false;
    }

    @Override
    public MyEntity.Representation getRepresentation() {
        return rep;
    }

    @Override
    public float getPriority() {
        // 91 ranks one above the 90 used by HeroStateEnterBeamer and the sector states.
        return 91;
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
            animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 8.6f), !e.getData().facingRight);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            animator.set("heroIdle");
            animator.update(dTime);
        }

    }
}
