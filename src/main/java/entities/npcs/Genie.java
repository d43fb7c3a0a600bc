/*
 * A floating NPC that scripts can hide and reveal, that plays a timed charge-and-cast sequence on
 * script events, that pulls the camera toward itself and that can show a script-triggered mark.
 * The hidden flag is shared by the camera attractor, the particle pause checks, drawing and
 * hide(). The state machine picks the animation and decides when the cast particles spawn. Each
 * update advances the state machine and the mark, while the representation bobs the sprite, shine
 * and particle effects along a cosine curve.
 */
package entities.npcs;

import camera.Camera;
import camera.IAttractingEntity;
import camera.IAttractor;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Mark;
import entities.MyEntity;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import persistence.player.SaveManager;

import script.ScriptManager;
import script.ScriptObject;
import script.objects.EventSO;
import script.objects.HideSO;
import script.objects.ShowMarkSO;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Genie extends NPC<Genie.GenieData> implements IAttractingEntity {
    public static class GenieData extends NPCData {
        /**
         * The script attribute is optional and ignored: every Genie runs "dialogGenie" whatever
         * the XML says.
         */
        public GenieData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "script", required = false) String script, @Attribute(name = "sid") long sid) {
            super(position,
                facingRight,
                "dialogGenie",
                sid
            );
        }
    }

    private Mark mark;
    private boolean hidden = false;
    private final StateMachine sm = new StateMachine();


    public Genie(GenieData data) {
        super(data,
            new Vector2(1f, 1f),
            1f,
            -1f
        );

        // In a save where getHouseBuilt() returns 5, the Genie starts hidden and cannot be spoken
        // to until a script reveals it.
        if (SaveManager.getHouseBuilt() == 5) {
            hidden = true;
            canBeSpokenTo = false;
        }

        super.setRepresentation(new GenieRepresentation());

        // Each timed state below names the state it hands over to, so a cast runs step 1, 2, 3 and
        // then idle; each chain lists 1 + 0.8 + 2 = 3.8 seconds.
        sm.addState("idle", new StateMachine.BaseState(), true);

        sm.addState("castFail1", new StateMachine.TimedState(1f, "castFail2"));
        sm.addState("castFail2", new StateMachine.TimedState(0.8f, "castFail3") {
            @Override
            public void onLeave() {
                // Spawning on leaving the second step times the burst to the end of the cast
                // animation, placed 0.9 left and 1.3 below the Genie.
                SL.get(ParticleManager.class).add("genieCastFail1", d.position.x - 0.9f, d.position.y - 1.3f);
            }
        });
        sm.addState("castFail3", new StateMachine.TimedState(2f, "idle"));

        sm.addState("castSuccess1", new StateMachine.TimedState(1f, "castSuccess2"));
        sm.addState("castSuccess2", new StateMachine.TimedState(0.8f, "castSuccess3") {
            @Override
            public void onLeave() {
                SL.get(ParticleManager.class).add("genieCastSuccess1", d.position.x - 0.9f, d.position.y - 1.3f);
            }
        });
        sm.addState("castSuccess3", new StateMachine.TimedState(2f, "idle"));
    }

    @Override
    protected Fixture createHeroSensor() {
        // A circle of size 7 whose centre lies 4 units left of the body, matched against FC.Hero.
        return Box2DUtils.createCircleFixture(
            body,
            7f,
            new Vector2(-4f, 0f),
            0f,
            0f,
            FC.Neutral,
            new FC[] {FC.Hero},
            true,
            this
        );
    }

    @Override
    protected Body createBody(Vector2 position) {
        // Kinematic, so physics forces do not move the body.
        return Box2DUtils.createBody(
            position,
            BodyDef.BodyType.KinematicBody,
            0f,
            true
        );
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        sm.update(dTime);

        // When Mark.update returns false the mark is dropped and no longer drawn.
        if (mark != null && !mark.update(dTime, d.position)) {
            mark = null;
        }
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
    }

    @Override
    public float getTalkPositionX(float heroX) {
        // The hero talks from wherever it already stands.
        return heroX;
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        // The parent's handling runs first and its hook is returned unchanged; the cases below
        // only add Genie-specific reactions.
        ScriptManager.IPauseScriptHook parentHook = super.actOn(so);

        if (so instanceof HideSO) {
            HideSO hso = (HideSO)so;
            if (hso.sid == d.sid) {
                // enable true hides and false reveals; revealing also blocks talking and plays the
                // appear effect, while hiding leaves canBeSpokenTo as it was.
                hidden = hso.enable;

                if (!hidden) {
                    canBeSpokenTo = false;
                    SL.get(ParticleManager.class).add("genieAppear1", d.position.x, d.position.y);
                }
            }
        }
        else if (so instanceof EventSO) {
            EventSO eso = (EventSO)so;
            // Cast events carry no sid check, so every Genie reacts to them.
            if (eso.value.equals("genieCastFail")) {
                sm.setState("castFail1");
            }
            else if (eso.value.equals("genieCastSuccess")) {
                sm.setState("castSuccess1");
            }
        }
        else if (so instanceof ShowMarkSO) {
            ShowMarkSO smso = (ShowMarkSO)so;
            if (smso.sid == d.sid) {
                // A new mark replaces any mark still showing.
                mark = new Mark(smso, 0.6f);
            }
        }

        return parentHook;
    }

    @Override
    public List<IAttractor> getAttractors() {
        // Builds a fresh one-element list per call; the attractor reads hidden live, so it turns
        // off while the Genie is hidden, and it returns the position vector itself, so it follows
        // the Genie.
        return new ArrayList<IAttractor>() {
            {
                add(new IAttractor() {
                    @Override
                    public boolean isActive() {
                        return !hidden;
                    }

                    @Override
                    public Vector2 getPosition() {
                        return d.position;
                    }

                    @Override
                    public float getNear() {
                        return 4f;
                    }

                    @Override
                    public float getFar() {
                        return 12f;
                    }
                });
            }
        };
    }

    public void hide() {
        // Unlike a HideSO, this only sets the flag: no particles and no change to canBeSpokenTo.
        hidden = true;
    }


    private class GenieRepresentation extends MyEntity.Representation {
        private final Animator animator = new Animator();
        /**
         * Seconds accumulated by update; drives the bob, the shine pulse and the idle-alt timing.
         */
        private float t = 0f;
        private final TextureRegion shine;
        private final ParticleEffect wandPE, glowPE;


        public GenieRepresentation() {
            shine = TextureLoader.loadPacked("entities", "genieShine");
            super.visualArea = new StaticVisualArea(d.position, 5f, 5f);

            // The wand effect pauses while hidden or whenever a cast state is active; the glow
            // effect pauses only while hidden.
            wandPE = SL.get(ParticleManager.class).add("genieWandGlow1", d.position.x - 1f, d.position.y - 0.7f, null, new ParticleManager.PauseChecker() {
                @Override
                public boolean isPaused() {
                    return hidden || !sm.isActive("idle");
                }
            });
            glowPE = SL.get(ParticleManager.class).add("genieGlow1", d.position.x, d.position.y - 0.9f, null, new ParticleManager.PauseChecker() {
                @Override
                public boolean isPaused() {
                    return hidden;
                }
            });
        }


        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            // super.draw still runs while hidden; only the Genie's own visuals are skipped.
            if (hidden)
                return;

            // dy bobs between -1 and 1 with period π, and the shine pulses between 36 and 42. At t
            // = 0, dy = 1 and w = h = 42, so the shine is drawn from offsets -21 and 1 - 21 - 4 =
            // -24, centred 4 below the bob.
            float dy = (float)Math.cos(t*2f)*1f;
            float w = 39f + (float)Math.cos(t * 2.5f) * 3f;
            float h = 39f + (float)Math.cos(t * 2.5f) * 3f;

            DrawUtils.drawStretched(
                    sb,
                    shine,
                    getPP(d.position.x, 0f - w / 2f),
                    getPP(d.position.y, dy - (h / 2f) - 4f),
                    w,
                    h
            );

            animator.draw(
                    sb,
                    getPP(d.position.x, 0f),
                    getPP(d.position.y, dy),
                    true
            );

            // The effects are moved on every draw so they ride the same bob as the sprite.
            wandPE.setPosition(
                    getPP(d.position.x, -8f),
                    getPP(d.position.y, dy - 5.5f)
            );

            glowPE.setPosition(
                    getPP(d.position.x, 0f),
                    getPP(d.position.y, dy - 10.5f)
            );

            // Drawn last so it sits above the Genie.
            if (mark != null) {
                mark.draw(sb);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);

            if (sm.isActive("idle")) {
                // The phase is 2t wrapped to [0, 2π), and the alt clip plays while it lies in
                // [1.8, π + 0.6 ≈ 3.74). At t = 1 the phase is 2, giving genieIdleAlt; at t = 0.5
                // it is 1, giving genieIdle.
                if (t * 2f % (Math.PI * 2f) >= 1.8f && t * 2f % (Math.PI * 2f) < Math.PI + 0.6f) {
                    animator.set("genieIdleAlt");
                }
                else {
                    animator.set("genieIdle");
                }
            }
            else if (sm.isActive("castFail1") || sm.isActive("castSuccess1")) {
                animator.set("genieCharge");
            }
            else if (sm.isActive("castFail2") || sm.isActive("castSuccess2")) {
                animator.set("genieCast");
            }

            animator.update(dTime);
            t += dTime;
        }
    }
}
