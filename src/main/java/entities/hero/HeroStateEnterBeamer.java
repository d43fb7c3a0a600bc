/*
 * Walks the hero to a beamer, plays its door sequence, then hands control to a beam-target
 * callback. update drives a one-way chain of sub-states: run to the door, open it, wait while
 * entering, close it with light 0 paused, wait again, then leave any rail and call the callback.
 * The nested representation reads the same sub-state to choose between the walking and idle
 * animations. The sub-state and both timers only move forward and are never reset here, so the
 * sequence runs once per instance.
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

public class HeroStateEnterBeamer extends AdvancedWalkerState<Hero> {
    /**
     * Sub-states in the order update passes through them; OpeningDoor and ClosingDoor each last a
     * single update.
     */
    private enum State {
        RunningToDoor,
        OpeningDoor,
        Entering,
        ClosingDoor,
        Choosing
    }

    private State state = State.RunningToDoor;
    private final Timer enteringTimer = new Timer(0.5f);
    private final Timer choosingTimer = new Timer(1.5f);
    private final Hero.IChooseBeamTargetCB chooseBeamTargetCB;
    private final HeroRepresentation rep;
    private final Beamer beamer;

    public HeroStateEnterBeamer(Hero h, Hero.IChooseBeamTargetCB chooseBeamTargetCB, Beamer beamer) {
        super(h);
        this.chooseBeamTargetCB = chooseBeamTargetCB;
        rep = new HeroRepresentation(h);
        this.beamer = beamer;
    }

    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Override
    public boolean update(float dTime) {
        switch (state) {
            case RunningToDoor:
                // Signed offset to the beamer: with the hero at x 3.0 and the beamer at 5.0 this
                // gives -2.0, so the branch below walks right; within 0.05 either way the hero
                // stops.
                float diff = e.getPosition().x - beamer.getPosition().x;
                if (Math.abs(diff) < 0.05f) {
                    // Vertical velocity is zeroed here and in both walking branches, so the hero
                    // moves only horizontally on the way to the door.
                    getBody().setLinearVelocity(0, 0);
                    state = State.OpeningDoor;
                } else if (diff < 0.0f) {
                    getBody().setLinearVelocity(Hero.WALK_SPEED, 0);
                    e.getData().facingRight = true;
                } else {
                    getBody().setLinearVelocity(-Hero.WALK_SPEED, 0);
                    e.getData().facingRight = false;
                }
                break;
            case OpeningDoor:
                beamer.open();
                state = State.Entering;
                break;
            case Entering:
                enteringTimer.update(dTime);
                if (enteringTimer.isFinished()) {
                    state = State.ClosingDoor;
                }
                break;
            case ClosingDoor:
                // Light 0 is paused before the door closes; HeroStateLeaveBeamer unpauses it when
                // its own door opens.
                SL.get(Darkness.class).pauseLight(0);
                beamer.close(true);
                state = State.Choosing;
                break;
            case Choosing:
                choosingTimer.update(dTime);
                if (choosingTimer.isFinished()) {
                    // The rail cart is released before the callback, so the hero is off any rail
                    // when the target is chosen; update returns true only here.
                    if (getRailCart().isAttached())
                        getRailCart().leaveRail();
                    chooseBeamTargetCB.choose(e, beamer);
                    return true;
                }
                break;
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
            // Facing left mirrors the sprite; the vertical offset 8.6 is shared with most hero
            // states, while HeroStateEnterSector uses 7.6.
            animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 8.6f), !e.getData().facingRight);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            // The walk animation plays only while approaching the door; every later sub-state
            // shows idle.
            if (state == State.RunningToDoor) {
                animator.set("heroWalk");
            } else {
                animator.set("heroIdle");
            }
            animator.update(dTime);
        }

    }
}
