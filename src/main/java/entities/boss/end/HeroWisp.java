/*
 * A controllable, scriptable physics entity for the end-boss sequence, driven by a main state
 * machine and a second state machine for throwing a boomerang. Input callbacks only set flags, and
 * script objects either move the body, pause the script or switch the main state; all of these are
 * read later in update. Each update advances the main state, then runs a pending scripted move or
 * the current state's forces, then handles a pending death, and finally steps the boomerang
 * machine. The inner representation draws the sprite, picks the hero animation from the main
 * state, and draws targeting markers.
 */
package entities.boss.end;

import camera.Camera;
import camera.ICenterOfAttention;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import control.Control;
import control.IControllable;

import entities.EntityManager;
import entities.Highlighter;
import entities.MyEntity;
import entities.factories.EntityAssembler;
import entities.hero.Boomerang;
import entities.hero.Hero;
import entities.hero.TargetingSystem;

import music.MusicChoice;

import particles.ParticleManager;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.EventSO;
import script.objects.MoveSO;
import script.objects.PositionSO;
import script.objects.SleepUntilPositionSO;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.EasingUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.SpriteSheet;
import utils.StateMachine;
import utils.TextureLoader;

public class HeroWisp extends MyEntity<HeroWisp.HeroWispData> implements ICenterOfAttention, IControllable, IScriptable {
    /**
     * Non-null while a scripted move is running; update then ignores input and state forces, and
     * clears it once its remaining length reaches zero.
     */
    private ScriptedMovement sm = null;
    private final static float HORIZONTAL_SPEED = 90f;
    /**
     * Set from input while active and from the pull direction while waiting; it is passed to the
     * targeting system and flips the hero animation when drawn.
     */
    private boolean facingRight = true;
    /**
     * Becomes true on the update after kill(); it also tells the particle manager to remove the
     * powder effect.
     */
    private boolean isDead = false;
    /**
     * Set by kill() and acted on in the next update, so the handover to the hero happens inside
     * the update loop.
     */
    private boolean isDying = false;
    public static class HeroWispData extends MyEntityData {
        public HeroWispData(Vector2 position, long sid) {
            super(position, sid);
        }
    }
    private boolean left = false;
    private boolean right = false;
    private boolean actionB = false;
    /**
     * True only for an actionB(false) call that follows a pressed state; the aiming state turns
     * that edge into a throw.
     */
    private boolean actionBReleased = false;
    private final StateMachine smBoomerang = new StateMachine();
    private Boomerang boomerang = null;
    /**
     * Cleared when a boomerang is assembled and restored by its return callback, so only one
     * boomerang can be out at a time.
     */
    private boolean boomerangInInventory = true;
    private final TargetingSystem ts = new TargetingSystem((float)Math.PI/2, 19f, FC.Hero, new FC[]{FC.Enemy, FC.Neutral});
    /**
     * Soft horizontal bounds used only in the active state; past them a restoring force grows with
     * the overshoot.
     */
    private float RIGHT_EDGE =  40;
    private float LEFT_EDGE =  24;
    private final StateMachine stateMachine = new StateMachine();
    private final ParticleEffect powder;
    public HeroWisp(HeroWispData data) {
        super(data, null);
        setRepresentation(new MyRepresentation());

        // The fixture belongs to the wisp category and collides with solids, enemies, grab zones,
        // neutrals, wind and fluid.
        Box2DUtils.createPolygonFixture(body, 0.9f, 1.8f, new Vector2(), 0.03f, 0, FC.Wisp, new FC[]{FC.Solid, FC.Enemy, FC.WispGrab, FC.Neutral, FC.Wind, FC.Fluid}, false, this);

        // The powder effect is removed once isDead is set and paused while the main state is
        // hidden; update moves it to the body each frame.
        powder = SL.get(ParticleManager.class).add("whispPowder1", data.position.x, data.position.y, new ParticleManager.RemoveChecker() {
            @Override
            public boolean shouldRemove() {
                return isDead;
            }
        }, new ParticleManager.PauseChecker() {
            @Override
            public boolean isPaused() {
                return stateMachine.isActive("hidden");
            }
        });

        stateMachine.addState("hidden", new StateMachine.BaseState());
        stateMachine.addState("caughtGenie", new StateMachine.BaseState());
        // After 0.65 seconds of dropping off, the wisp goes hidden, which stops drawing and pauses
        // the powder.
        stateMachine.addState("dropOffGenie", new StateMachine.TimedState(0.65f, "hidden"));
        stateMachine.addState("idle", new StateMachine.BaseState(), true);
        stateMachine.addState("waitingForGenie", new StateMachine.BaseState());
        stateMachine.addState("active", new StateMachine.BaseState());
        // Overrides the velocity every tick with a steady downward speed; returning null keeps the
        // state until a script event changes it.
        stateMachine.addState("movingDown", new StateMachine.BaseState() {
            @Override
            public String update(float dTime) {
                body.setLinearVelocity(0, -3f);
                return null;
            }
        });

        smBoomerang.addState("idle", new StateMachine.BaseState(), true);
        // Stays in aiming until the button-release edge arrives, then moves to throw.
        smBoomerang.addState("aiming", new StateMachine.BaseState() {
            @Override
            public void onEnter(Object payload) {
            }

            @Override
            public String update(float dTime) {
                if (actionBReleased) {
                    return "throw";
                } else {
                    return null;
                }
            }
        });
        // Throw lasts 0.2 seconds before returning to idle, which blocks a new throw during that
        // time; if the target was lost meanwhile, nothing is thrown.
        smBoomerang.addState("throw", new StateMachine.TimedState(0.2f, "idle") {
            @Override
            public void onEnter(Object payload) {
                if (ts.hasTarget()) {
                    Vector2 targetPos = ts.obtainTargetPosition();
                    // The boomerang starts at a copy of the current position and flies to the
                    // target; its return callback makes the wisp able to throw again.
                    boomerang = (Boomerang) SL.get(EntityAssembler.class).assemble(new Boomerang.BoomerangData(new Vector2(d.position), targetPos, d.position, HeroWisp.this, new Boomerang.IBoomerangReturnedCB() {
                        @Override
                        public void onReturn() {
                            boomerangInInventory = true;
                            boomerang = null;
                        }
                    }));
                    boomerangInInventory = false;
                    // Resetting the targeting system makes a new target and targeting time
                    // necessary before the next throw.
                    ts.reset();
                }
            }
        });
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0, true);
    }

    @Override
    public Vector2 getCenterPosition() {
        return d.position;
    }

    @Override
    public boolean isDead() {
        return isDead;
    }

    @Override
    public int getZ() {
        return 9999999;
    }

    @Override
    public void update(float dTime) {
        // Order matters: state and targeting are updated first, so forces and the throw check
        // below use this frame's state and target.
        super.update(dTime);
        stateMachine.update(dTime);
        ts.update(dTime, d.position, facingRight);

        // The particle effect uses coordinates scaled by 8 relative to the body position, plus an
        // upward offset of 5.
        powder.setPosition(8 * d.position.x, d.position.y * 8f + 5f);

        if (sm != null) {
            // Damping is zeroed so the scripted velocity is kept exactly; the active branch
            // restores it to 2.
            body.setLinearDamping(0);
            if (sm.movementLength > 0) {
                // The heading turns by turnSpeed radians per second, so a nonzero turnSpeed bends
                // the path into an arc.
                sm.movementDir += sm.turnSpeed * dTime;

                float vx = (float)Math.cos(sm.movementDir) * sm.movementSpeed;
                float vy = (float)Math.sin(sm.movementDir) * sm.movementSpeed;
                body.setLinearVelocity(vx, vy);

                // The distance covered this frame is subtracted; for example, length 4 at speed 2
                // runs about 2 seconds, and the next update then clears the move and stops the
                // body.
                sm.movementLength -= sm.movementSpeed * dTime;
            } else {
                sm = null;
                body.setLinearVelocity(0, 0);
            }
        } else {
            if (stateMachine.isActive("active")) {
                Vector2 velocity = body.getLinearVelocity();
                if (left) {
                    body.applyForceToCenter(-HORIZONTAL_SPEED * dTime, 0, true);
                    facingRight = false;
                } else if (right) {
                    body.applyForceToCenter(HORIZONTAL_SPEED * dTime, 0, true);
                    facingRight = true;
                } else {
                    // With no input, a small impulse opposes the horizontal motion, and speeds
                    // under 0.1 are snapped to zero so the body does not creep.
                    body.applyLinearImpulse(-Math.signum(velocity.x)*0.1f*dTime, 0, d.position.x, d.position.y, true);
                    if (Math.abs(velocity.x) < 0.1f) {
                        body.setLinearVelocity(0, velocity.y);
                    }
                }

                // The force is 20 per unit of overshoot, capped at 150: at x = 45 it is 100, and
                // at x = 50 it would be 200 but is clipped to 150.
                if (d.position.x > RIGHT_EDGE) {
                    float f = Math.min(150, (d.position.x - RIGHT_EDGE) * 20f);
                    body.applyForceToCenter(-f * dTime, 0, true);
                } else if (d.position.x < LEFT_EDGE) {
                    float f = Math.min(150, (LEFT_EDGE - d.position.x) * 20f);
                    body.applyForceToCenter(f * dTime, 0, true);
                }

                body.setLinearDamping(2);
            } else if (stateMachine.isActive("waitingForGenie")) {
                // Pulls toward x = 32 with 10 per unit of distance, capped at 90; at x = 40, dx =
                // 8 gives a leftward force of 80 scaled by dTime, and the wisp faces the target.
                float dx = d.position.x - 32f;
                float speed = Math.signum(dx) * Math.min(90, (Math.abs(dx) * 10f));
                body.applyForceToCenter(-speed * dTime, 0, true);
                facingRight = dx < 0;
            } else if (stateMachine.isActive("caughtGenie")) {
                float time = stateMachine.getTimeRunning();
                // The vertical force runs from -1 at the start, through zero at 0.5 seconds, to 1
                // from 1 second on; at 0.2 seconds it is -0.6. From 1.3 seconds the velocity is
                // zeroed each frame.
                float oy = Math.min(time - 0.5f, 0.5f) * 2f;
                body.applyForceToCenter(0, oy, true);
                if (time > 1.3f) {
                    body.setLinearVelocity(0, 0);
                }
            }
        }

        if (isDying) {
            // The hero is placed at a copy of the wisp position and given control before the wisp
            // is marked dead.
            Hero h = SL.get(EntityManager.class).getFirst(Hero.class);
            h.positionPlusKill(new Vector2(d.position));
            SL.get(Control.class).setControl(h);
            isDead = true;
        }

        // The machine is stepped before a new aim is set, so aiming entered this frame first
        // checks for a release on the next update.
        smBoomerang.update(dTime);
        if (actionB && canThrowBoomerang()) {
            smBoomerang.setState("aiming");
        }
    }

    @Override
    public void left(boolean on) {
        left = on;
    }

    @Override
    public void right(boolean on) {
        right = on;
    }

    @Override
    public void actionA(boolean on) {
    }

    @Override
    public void actionB(boolean on) {
        // A release edge is recorded only when the button goes from pressed to not pressed; any
        // other call clears it.
        if (!on && actionB) {
            actionBReleased = true;
        } else {
            actionBReleased = false;
        }

        actionB = on;
    }

    @Override
    public void onControlStart() {
    }

    @Override
    public void onControlEnd() {
    }

    /**
     * Only sets a flag; update carries out the death on its next run.
     */
    void kill() {
        isDying = true;
    }

    @Override
    public Vector2 getVelocity() {
        return body.getLinearVelocity();
    }

    @Override
    public CameraStyle getCameraStyle() {
        return CameraStyle.VelocityBased;
    }

    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        if (so instanceof MoveSO) {
            MoveSO mso = (MoveSO)so;
            // Script objects carry an sid, and only those that match this entity's sid are
            // applied.
            if (mso.sid == d.sid) {
                float dir = 0;
                // A given direction vector becomes an angle via atan2; without one, a running move
                // keeps its heading, and otherwise the heading is 0, along +x.
                if (mso.direction != null) {
                    dir = (float) Math.atan2(mso.direction.y, mso.direction.x);
                } else if (sm != null) {
                    dir = sm.movementDir;
                }
                // A new move replaces any move still running.
                sm = new ScriptedMovement(dir, mso.length, mso.speed, mso.turnSpeed);
            }
        } else if (so instanceof PositionSO) {
            PositionSO pso = (PositionSO)so;
            if (pso.sid == d.sid) {
                // Teleports the body and resets its angle to zero.
                body.setTransform(pso.position.x, pso.position.y, 0);
            }
        } else if (so instanceof SleepUntilPositionSO) {
            final SleepUntilPositionSO supso = (SleepUntilPositionSO)so;
            if (supso.sid == d.sid) {
                // The script stays paused until the chosen coordinate is strictly above value for
                // GTE, or strictly below it for the other comparator.
                return new ScriptManager.IPauseScriptHook() {
                    @Override
                    public boolean canContinue() {
                        float cur;
                        if (supso.coordinate == SleepUntilPositionSO.Coordinate.X) {
                            cur = d.position.x;
                        } else {
                            cur = d.position.y;
                        }
                        if (supso.comparator == SleepUntilPositionSO.Comparator.GTE) {
                            if (cur > supso.value) {
                                return true;
                            }
                        } else {
                            if (cur < supso.value) {
                                return true;
                            }
                        }
                        return false;
                    }
                };
            }
        } else if (so instanceof EventSO) {
            EventSO eso = (EventSO)so;
            // Unknown event names are ignored; none of the events pause the script, since all
            // paths fall through to null.
            if (eso.value.equals("endBossDying")) {
                stateMachine.setState("waitingForGenie");
            } else if (eso.value.equals("endBossDie")) {
                stateMachine.setState("movingDown");
            } else if (eso.value.equals("endBossActivate")) {
                stateMachine.setState("active");
            } else if (eso.value.equals("theEndDropOff")) {
                stateMachine.setState("dropOffGenie");
            } else if (eso.value.equals("theEndBegins")) {
                stateMachine.setState("caughtGenie");
            }
        }
        return null;
    }

    @Override
    public float getZoomOffset() {
        return 0;
    }

    @Override
    public float getZoomMultiplicator() {
        return 0.8f;
    }

    @Override
    public float getZoomSpeed() {
        return 1f;
    }

    @Override
    public MusicChoice getMusicChoice() {
        return null;
    }

    public float getTimeScale() {
        return 1;
    }

    public float getTimeScaleSpeed() {
        return 1.0f;
    }

    private boolean canThrowBoomerang() {
        // A throw needs a current target, an idle boomerang machine and the boomerang in
        // inventory.
        return ts.hasTarget() && smBoomerang.isActive("idle") && boomerangInInventory;
    }

    /**
     * Has the same effect as the theEndBegins script event.
     */
    public void catchGenie() {
        stateMachine.setState("caughtGenie");
    }

    private class MyRepresentation extends MyEntity.Representation {
        private final Animator hero = new Animator();
        private final TextureRegion targettingPotentialTarget = TextureLoader.loadPacked("entities", "targettingPotentialTarget");
        private final SpriteSheet main = new SpriteSheet("entities", "whisp", 1, new int[] { 1 }, new float[] { 1f }, new boolean[] { true }, 14, 14);

        public MyRepresentation() {
            // The visual area follows the body position through callbacks, so it needs no updates
            // when the body moves.
            visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 0.2f, 0.2f);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);

            // While hidden, only the base representation is drawn.
            if (!stateMachine.isActive("hidden")) {
                ts.updateVisibleArea(c);
                float heroOX = 0f;
                float heroOY = 6f;
                // The genie-holding animations are drawn lower and shifted right compared with the
                // plain hero animation.
                if (hero.getAnimation().equals("wispHeroHoldingGenie") || hero.getAnimation().equals("wispHeroReleasingGenie")) {
                    heroOY = 4f;
                    heroOX = 1f;
                }
                hero.draw(sb, getPP(d.position.x, heroOX), getPP(d.position.y, heroOY), !facingRight);

                main.draw(sb, getPP(d.position.x, 0), getPP(d.position.y, 8f), false);

                // A flying boomerang's target marker takes precedence; otherwise markers show only
                // while a throw is possible or being aimed.
                if (Highlighter.globalEnabled) {
                    if (boomerang != null && boomerang.isFlying()) {
                        Vector2 target = boomerang.getTargetPosition();
                        drawTargetPulsating(sb, getPP(target.x, 0.0f), getPP(target.y, 6f), 0f, 4.0f);
                    } else if ((canThrowBoomerang() || smBoomerang.isActive("aiming")) && ts.hasTarget()) {
                        float targetingTime = ts.getTargetingTime();
                        // For the first 0.3 seconds the markers converge with time normalized to
                        // 0..1 (0.15 gives 0.5); after that they pulse at double speed, two pulses
                        // per second.
                        if (targetingTime > 0.3f) {
                            float time = targetingTime * 2.0f;
                            drawTargetPulsating(sb, getPP(ts.getTarget().getPosition().x, 0.0f), getPP(ts.getTarget().getPosition().y, 6f), time, 10.0f);
                        } else {
                            drawTargetBeginPulsating(sb, getPP(ts.getTarget().getPosition().x, 0), getPP(ts.getTarget().getPosition().y, 6f), targetingTime / 0.3f);
                        }
                    }
                }
            }
        }

        private void drawTargetBeginPulsating(MySpriteBatch sb, float px, float py, float time) {
            float redTint = 0.0f;

            // Four markers sit at quarter turns around the point; their distance shrinks from 10
            // to 7 and their alpha eases up to 0.6 as time goes from 0 to 1.
            for (int r = 0 ; r < 4 ; ++r) {
                float rot = r * (float)Math.PI/2;
                float dx = (float)Math.sin(rot) * (10 - time * 3.0f);
                float dy = (float)Math.cos(rot) * (10 - time * 3.0f);
                sb.setColor(1, redTint, redTint, EasingUtils.outQuad(0.0f, 0.6f, time));
                DrawUtils.draw(sb, targettingPotentialTarget, px + dx, py + dy, -rot);
            }

            sb.setColor(Color.WHITE);
        }

        private void drawTargetPulsating(MySpriteBatch sb, float px, float py, float time, float spacing) {
            for (int r = 0 ; r < 4 ; ++r) {
                float rot = r * (float)Math.PI/2;
                float dx = (float)Math.sin(rot) * spacing;
                float dy = (float)Math.cos(rot) * spacing;

                // Time above 1 is wrapped to its fractional part, so 2.4 becomes 0.4; after the
                // first loop pass it is already wrapped.
                if (time > 1) {
                    time -= Math.floor(time);
                }
                // As p rises, a stretched ghost moves in from 8 units outside the marker and fades
                // in to 0.6 alpha; the fixed marker is drawn on top at 0.6 alpha.
                float p = EasingUtils.inCubic(0.0f, 1.0f, time);
                float sizeFactor = 1.0f;
                float alpha = EasingUtils.linear(0.0f, 0.6f, p);
                float offset = EasingUtils.linear(2.0f, 0.0f, p) * 4.0f;
                float xOffset = (float)Math.sin(rot) * offset;
                float yOffset = (float)Math.cos(rot) * offset;
                sb.setColor(1, 0, 0, alpha);
                DrawUtils.drawStretched(sb, targettingPotentialTarget, px + dx + xOffset, py + dy + yOffset, sizeFactor * 8, sizeFactor * 6, -rot);
                sb.setColor(1, 0, 0, 0.6f);
                DrawUtils.draw(sb, targettingPotentialTarget, px + dx, py + dy, -rot);
                sb.setColor(Color.WHITE);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            main.update(dTime);

            // The animation is chosen from the main state each frame before the animator is
            // advanced.
            if (stateMachine.isActive("caughtGenie", "movingDown")) {
                hero.set("wispHeroHoldingGenie");
            } else if (stateMachine.isActive("dropOffGenie")) {
                hero.set("wispHeroReleasingGenie");
            } else {
                hero.set("wispHero");
            }
            hero.update(dTime);
        }
    }

    private class ScriptedMovement {
        private float movementDir = 0;
        private float movementLength = 0;
        private float movementSpeed = 0;
        private float turnSpeed = 0;

        public ScriptedMovement(float dir, float movementLength, float movementSpeed, float turnSpeed) {
            this.movementDir = dir;
            // A non-positive length becomes 99999, which keeps the move going until a new move
            // replaces it or the distance runs out at movementSpeed.
            this.movementLength = movementLength <= 0 ? 99999 : movementLength;
            this.movementSpeed = movementSpeed;
            this.turnSpeed = turnSpeed;
        }
    }
}
