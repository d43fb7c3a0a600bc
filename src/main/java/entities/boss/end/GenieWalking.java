/*
 * A standing genie NPC for the end-boss area, built on a dynamic physics body and a hero sensor.
 * It shows a fixed standing animation unless hidden. Script objects reach actOn, where HideSO
 * toggles visibility and ShowMarkSO attaches a mark for the matching sid. Each update advances the
 * state machine, which only registers idle, and then the mark, dropping the mark once its update
 * returns false.
 */
package entities.boss.end;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Mark;
import entities.MyEntity;
import entities.npcs.NPC;

import script.ScriptManager;
import script.ScriptObject;
import script.objects.EventSO;
import script.objects.HideSO;
import script.objects.ShowMarkSO;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.StateMachine;

public class GenieWalking extends NPC<GenieWalking.GenieWalkingData> {

    private Mark mark;
    private boolean hidden = false;
    private final StateMachine sm = new StateMachine();
    public GenieWalking(GenieWalkingData d) {
        super(d, new Vector2(0.88f, 1.79f), -0.895f, 8.5f);
        setRepresentation(new MyRepresentation());

        // idle is the only registered state and is the starting one, so the machine adds no
        // movement to the body.
        sm.addState("idle", new StateMachine.BaseState(), true);
    }

    @Override
    protected Fixture createHeroSensor() {
        // A 7-unit sensor circle centred on the body that only collides with the hero category.
        return Box2DUtils.createCircleFixture(body, 7, new Vector2(0, 0), 0, 0, FC.Neutral, new FC[]{FC.Hero}, true, this);
    }

    @Override
    protected Body createBody(Vector2 position) {
        // Unlike the scripted genie, a dynamic body is moved by gravity and collisions.
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        sm.update(dTime);

        if (mark != null) {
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
        // The hero talks from its current x, so no reposition is needed.
        return heroX;
    }

    @Override
    public boolean isDead() {
        // Always reported alive, so the NPC is never treated as dead.
        return false;
    }

    @Override
    public int getZ() {
        return -2;
    }
    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        // The parent's hook is kept and returned after the genie-specific handling.
        ScriptManager.IPauseScriptHook parentHook = super.actOn(so);

        if (so instanceof HideSO) {
            HideSO hso = (HideSO) so;
            // Only applied when the script object's sid equals this genie's, so other NPCs'
            // commands are ignored.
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
                // Replaces any mark already shown.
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

            // The return happens before the mark is drawn, so hiding the genie hides its mark as
            // well.
            if (hidden) return;

            // The sprite is mirrored whenever the genie is not facing right.
            animator.draw(sb, getPP(d.position.x, 0), getPPR(d.position.y, 8.5f), !isFacingRight());

            if (mark != null) {
                mark.draw(sb);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);

            // The animation is set each frame to the standing clip, so no other clip persists on
            // this genie.
            animator.set("genieStanding");
            animator.update(dTime);

            time += dTime;
        }
    }

    public static class GenieWalkingData extends NPCData {
        public GenieWalkingData(Vector2 position, boolean facingRight, long sid) {
            super(position, facingRight, "", sid);
        }
    }
}
