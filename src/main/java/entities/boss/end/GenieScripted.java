/*
 * A script-driven genie sprite for the end-boss sequence, moved by a kinematic body that a small
 * state machine steers. Script objects reach actOn, which toggles visibility, attaches marks, or
 * switches the machine into falling, movingDown or theEndMovingDown. Each update advances the
 * machine first and then the mark, and the inner representation draws a bobbing idle or falling
 * animation unless hidden is set. The falling state ends in escaped, which stops the body, calls
 * HeroWisp.catchGenie and hides the genie.
 */
package entities.boss.end;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.EntityManager;
import entities.Mark;
import entities.MyEntity;
import entities.npcs.NPC;

import script.ScriptManager;
import script.ScriptObject;
import script.objects.EventSO;
import script.objects.HideSO;
import script.objects.ShowMarkSO;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.StateMachine;

public class GenieScripted extends NPC<GenieScripted.GenieScriptedData> {

    private Mark mark;
    private boolean hidden = false;
    private final StateMachine sm = new StateMachine();

    public GenieScripted(GenieScriptedData d) {
        super(d, new Vector2(1, 1), 1, -1);
        setRepresentation(new MyRepresentation());

        sm.addState("idle", new StateMachine.BaseState(), true);
        sm.addState("falling", new StateMachine.BaseState() {
            // Accumulates across frames and grows 12 units per second, so the fall speeds up while
            // this state is active.
            private float t = 0;
            @Override
            public String update(float dTime) {
                t += dTime * 12;
                // Speed starts at 2.4 and is capped at 20, which is reached when t hits 17.6,
                // about 1.47 seconds in; for example, after 0.5 seconds t is 6 and the speed is
                // 8.4.
                float speedY = Math.min(20, t + 2.4f);
                float speedX = 0;
                body.setLinearVelocity(speedX, -speedY);

                String s = null;
                float yMin = 57;
                // Once the genie drops below y 57 it is stopped and snapped back to exactly 57, so
                // overshoot from the last frame never shows, and the escaped state name is
                // returned.
                if (d.position.y < yMin) {
                    body.setLinearVelocity(0, 0);
                    body.setTransform(d.position.x, yMin, 0);
                    s = "escaped";
                }
                return s;
            }
        });
        sm.addState("movingDown", new StateMachine.BaseState() {
            @Override
            public String update(float dTime) {
                // Has no stop condition; the genie keeps descending at 3 units per second until
                // another event changes state.
                body.setLinearVelocity(0, -3f);
                return null;
            }
        });
        sm.addState("theEndMovingDown", new StateMachine.BaseState() {
            @Override
            public String update(float dTime) {
                body.setLinearVelocity(0.35f, -3.5f);

                String s = null;
                // Drifts slightly right while sinking and halts below y 38.5, returning to idle so
                // the body stays put.
                if (d.position.y < 38.5f) {
                    body.setLinearVelocity(0, 0);
                    s = "idle";
                }
                return s;
            }
        });
        sm.addState("escaped", new StateMachine.BaseState() {
             @Override
             public void onEnter(Object payload) {
                  body.setLinearVelocity(0, 0);

                 SL.get(EntityManager.class).getFirst(HeroWisp.class).catchGenie();
                 // Hiding here means draw skips both the animation and any mark from now on, until
                 // a matching HideSO sets hidden again.
                 hidden = true;
             }
        });
    }

    @Override
    protected Fixture createHeroSensor() {
        return Box2DUtils.createCircleFixture(body, 7, new Vector2(-4, 0), 0, 0, FC.Neutral, new FC[]{FC.Hero}, true, this);
    }

    @Override
    protected Body createBody(Vector2 position) {
        // A kinematic body is not pulled by gravity, so the position changes only through the
        // velocities the states set.
        return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0, true);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        sm.update(dTime);

        if (mark != null) {
            // The mark follows the genie's position and is dropped as soon as its update reports
            // false.
            if (!mark.update(dTime, d.position)) {
                mark = null;
            }
        }
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
    }

    @Override
    public float getTalkPositionX(float heroX) {
        // The hero talks from wherever it stands, so no walk to a talk spot is needed.
        return heroX;
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public int getZ() {
        return -2;
    }

    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        // The parent handles the script object first, and its hook is what gets returned; the
        // checks below only add genie-specific reactions.
        ScriptManager.IPauseScriptHook parentHook = super.actOn(so);

        if (so instanceof HideSO) {
            HideSO hso = (HideSO) so;
            // Hide and mark commands apply only when their sid matches this genie, while events
            // are matched by their value alone.
            if (hso.sid == d.sid) {
                hidden = hso.enable;
            }
        } else if (so instanceof EventSO) {
            EventSO eso = (EventSO) so;
            if (eso.value.equals("endBossEscapeGenie")) {
                sm.setState("falling");
            } else if (eso.value.equals("endBossDie")) {
                sm.setState("movingDown");
            } else if (eso.value.equals("theEndMoveDown")) {
                sm.setState("theEndMovingDown");
            }
        } else if (so instanceof ShowMarkSO) {
            ShowMarkSO smso = (ShowMarkSO) so;
            if (smso.sid == d.sid) {
                mark = new Mark(smso, 0.6f);
            }
        }

        return parentHook;
    }

    public void hide() {
        hidden = true;
    }

    private class MyRepresentation extends MyEntity.Representation {
        private final Animator animator = new Animator();
        private float time = 0;

        public MyRepresentation() {
            visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }
                @Override
                public float getX() {
                    return d.position.x;
                }
            },5, 5);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            // The early return also suppresses the mark, so a hidden genie shows nothing beyond
            // what the base draw does.
            if (hidden) return;

            // vertical bobbing
            float dy = (float) (Math.cos(time * 2) * 1);
            animator.draw(sb, getPP(d.position.x, 0), getPP(d.position.y, dy), !isFacingRight());

            if (mark != null) {
                mark.draw(sb);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);

            if (sm.isActive("falling")) {
                animator.set("genieFalling");
            } else {
                // Phase 2t mod 2pi between 1.8 and pi+0.6 (about 3.74) selects the alternate
                // frame, roughly from 0.9 to 1.87 seconds into each pi-second cycle, matching the
                // lower half of the bob.
                if (time * 2 % (Math.PI * 2) >= 1.8f && time * 2 % (Math.PI * 2) < Math.PI + 0.6f) {
                    animator.set("genieIdleAlt");
                } else {
                    animator.set("genieIdle");
                }
            }

            animator.update(dTime);

            time += dTime;
        }
    }

    public static class GenieScriptedData extends NPCData {
        public GenieScriptedData(Vector2 position, boolean facingRight, long sid) {
            super(position, facingRight, "", sid);
        }
    }
}
