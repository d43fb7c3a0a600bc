/*
 * A kinematic gate entity blocks the hero and boomerangs until the full game is unlocked by an
 * in-app purchase. A thin sensor under the gate offers an action token to touching actors, and
 * touch() starts a dialog script. That script's "startPaying" event reaches actOn, which takes
 * away player control and checks, installs or buys the unlock, then calls open. The state machine
 * goes from closed to a timed opening slide and then to open. The spinning flag, shared by the
 * purchase callbacks, the token and the representation, marks a pending purchase.
 */
package entities;

import I18n.I18nManager;

import camera.Camera;
import camera.CameraModifierShake;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import control.Control;
import control.IControllable;

import debug.DSM;

import iap.IAPData;
import iap.IAPVisManager;
import iap.IAPWrapperGdxPay;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.ActionTokenContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.EventSO;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.IActionResolver;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class PayGate extends MyEntity<PayGate.PayGateData> implements IScriptable {
    /**
     * HEIGHT is also the distance the gate sinks: endPosition sits HEIGHT units below the start.
     */
    private static final float HEIGHT = 7f;
    private static final float WIDTH = 2f;
    /**
     * Holds the states "closed", "opening" and "open", registered in the constructor.
     */
    private final StateMachine sm = new StateMachine();
    /**
     * Length in seconds of the "opening" state; its TimedState then moves on to "open".
     */
    private static final float OPEN_TIME = 5f;
    private final Vector2 startPosition = new Vector2();
    private final Vector2 endPosition = new Vector2();
    /**
     * True while a purchase request is pending; it blocks the action token and shows the spinner.
     */
    private boolean spinning = false;
    /**
     * Control target saved by disableControls and given back by enableControls.
     */
    IControllable controlled = null;
    /**
     * Chooses between the long dialog on the first touch and the short one afterwards.
     */
    private boolean touched = false;
    private final IActionResolver ar;
    private final ActionTokenContactHandler atch;

    public PayGate(PayGateData d, IActionResolver ar, boolean alreadyOpen) {
        super(d, null);
        this.ar = ar;
        startPosition.set(d.position);
        endPosition.set(d.position.x, d.position.y - HEIGHT);

        setRepresentation(new PayGateRepresentation());

        Box2DUtils.createPolygonFixture(body, WIDTH, HEIGHT, new Vector2(), 0f, 0f, FC.Neutral, new FC[]{FC.Hero, FC.Boomerang}, false, this);
        // The sensor is 1.65 times the gate's width, 0.1 high, 3 units below centre, and only
        // detects the hero.
        Fixture sensor = Box2DUtils.createPolygonFixture(body, WIDTH * 1.65f, 0.1f, new Vector2(0f, -3f), 0f, 0f, FC.Neutral, new FC[]{FC.Hero}, true, this);

        // Offers PayGateActionToken to IActor bodies on the sensor; the handler must be updated
        // every frame, as update does.
        atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new PayGateActionToken(this)));

        sm.addState("closed", new StateMachine.BaseState());
        sm.addState("opening", new StateMachine.TimedState(OPEN_TIME, "open") {
            @Override
            public void onEnter(Object payload) {
                SL.get(ParticleManager.class).add("stoneGateSmoke1", d.position.x, d.position.y - 3.3f);
                SoundManager.playSound("lbigGateOpen", 1f, d.position);
                Camera.addModifier(new CameraModifierShake(5.5f, 1.5f, .5f, .7f));
            }

            @Override
            public String onUpdate(float dTime) {
                float angle = 0f;
                // For the first half the gate stays still and only smokes; in the second half it
                // sinks at HEIGHT / (OPEN_TIME / 2) = 7 / 2.5 = 2.8 units per second, covering the
                // full drop in the remaining 2.5 s.
                float per = percentageFinished();
                if (per > 0.5f) {
                    body.setLinearVelocity(0f, -((startPosition.y - endPosition.y) / (OPEN_TIME / 2f)));
                } else {
                    body.setLinearVelocity(0f, 0f);
                }
                // The threshold is negative in the first half and rises to 1 at the end, so debris
                // thins out as the gate sinks; at 75% finished the threshold is 0.5.
                if (MathUtils.randomFloat() > ((per - 0.5f) * 2f)) {
                    boolean right = MathUtils.randomBool();
                    float x = d.position.x + (right ? MathUtils.randomFloat(0, 1f) : -MathUtils.randomFloat(0, 1f));
                    float y = d.position.y + 3.5f - (MathUtils.randomFloat() * (d.position.y - endPosition.y));
                    // Debris on the right is emitted at angle pi and on the left at angle 0.
                    SL.get(ParticleManager.class).add("stoneGate1", x, y, right ? (float) Math.PI : angle);
                }
                return null;
            }
        });
        sm.addState("open", new StateMachine.BaseState() {
            @Override
            public void onEnter(Object payload) {
                // Snapping to endPosition removes any drift left by the velocity-driven slide, and
                // covers the silent and already-open cases that skip the slide.
                moveToOpenPosition();
            }
        });
        // An already-open gate skips the animation and goes straight to its lowered position.
        if (alreadyOpen) sm.setState("open");
        else sm.setState("closed");
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        sm.update(dTime);
        atch.update(dTime);
    }

    @Override
    protected Body createBody(Vector2 position) {
        // A kinematic body moves only by the velocity and transform set here, unaffected by
        // gravity or collisions.
        return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public int getZ() {
        return 10;
    }

    private class PayGateRepresentation extends MyEntity.Representation {
        private float spinnerTime = 0f;
        private final TextureRegion glow = TextureLoader.loadPacked("entities", "stoneGateGlow");
        private final TextureRegion gate = TextureLoader.loadPacked("entities", "payGate");
        private final TextureRegion spinner = TextureLoader.loadPacked("entities", "payGateSpinner");
        private final TextureRegion base = TextureLoader.loadPacked("entities", "stoneGateBase");

        public PayGateRepresentation() {
            this.visualArea = new StaticVisualArea(d.position, 3f, 8f);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            // Random horizontal jitter of the gate sprite while it is opening.
            float shake = sm.isActive("opening") ? MathUtils.randomFloat(-1f, 1f) : 0;
            float px = getPP(d.position.x, -11f + shake);
            float py = getPP(d.position.y, -31f);
            DrawUtils.draw(sb, gate, px, py);
            // The glow fades in with the handler's highlight level; the batch colour is reset to
            // white so later draws are not tinted.
            if (atch.isHighlighted()) {
                sb.setColor(1, 1, 1, atch.getHighlightPercentage());
                DrawUtils.draw(sb, glow, getPP(startPosition.x, -13f), getPP(startPosition.y, -35f));
                sb.setColor(Color.WHITE);
            }
            if (spinning) {
                // The spinner turns at three times the elapsed spin time, in the negative
                // direction.
                DrawUtils.draw(sb, spinner, getPP(startPosition.x, 0), getPP(startPosition.y, 10f), -spinnerTime * 3f);
            }
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            // The base is drawn in the front pass at the fixed start position, so it does not
            // follow the body.
            DrawUtils.draw(sb, base, getPP(startPosition.x, -11f), getPP(startPosition.y, -34f));
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            // Spinner time advances only while a purchase is pending.
            if (spinning) {
                spinnerTime += dTime;
            }
        }
    }

    public static class PayGateData extends MyEntity.MyEntityData {
        /**
         * Built from XML through the Simple framework annotations: a position element and an sid
         * attribute.
         */
        public PayGateData(@Element(name = "position") Vector2 position,
                           @Attribute(name = "sid") long sid) {
            super(position, sid);
        }
    }

    public class PayGateActionToken implements IActor.IActionToken {
        public final PayGate source;

        public PayGateActionToken(PayGate source) {
            this.source = source;
        }

        @Override
        public boolean canBeActedOn(IActor actor) {
            return sm.isActive("closed") && !spinning;
        }
    }

    public void open(boolean silently) {
        if (silently) sm.setState("open");
        else sm.setState("opening");
    }

    private void moveToOpenPosition() {
        body.setTransform(endPosition, 0f);
        body.setLinearVelocity(0, 0);
    }

    private void purchase(final IAPData data) {
        // Set before the request so the token refuses new actions and the spinner shows. Each
        // callback clears it and gives control back.
        spinning = true;
        ar.getIAP().purchase("unlock_full_game", new IActionResolver.IIAPWrapper.IPurchaseResultCB() {
            @Override
            public void onError() {
                ar.openInformationDialog(I18nManager.getMenu("purchaseFailedHeader"), I18nManager.getMenu("purchaseFailedMessage"), I18nManager.getMenu("ok"));
                spinning = false;
                enableControls();
            }

            @Override
            public void onComplete() {
                // Ownership is recorded and saved before the gate opens.
                data.boughtFullVersion = true;
                ar.getIAP().setDataAndSave(data);
                open(false);
                spinning = false;
                enableControls();
            }

            @Override
            public void onCancel() {
                spinning = false;
                enableControls();
            }
        });

    }

    /**
     * Must run before enableControls; otherwise controlled is still null and enableControls hands
     * control to null.
     */
    private final void disableControls() {
        controlled = SL.get(Control.class).getControlled();
        SL.get(Control.class).setControl(null);
    }

    private final void enableControls() {
        SL.get(Control.class).setControl(controlled);
    }

    /**
     * Player control stays off until a branch ends. Owned or forced-full versions open at once.
     * Otherwise the store is used directly, or installed first and then used. The install-error
     * branch shows the failure dialog and gives control back.
     */
    private void startPaying() {
        disableControls();
        final IAPData data = ar.getIAP().getData();
        if (data.boughtFullVersion || DSM.forceFullVersion()) {
            open(false);
            enableControls();
        } else {
            if (ar.getIAP().isInstalled()) {
                purchase(data);
            } else {
                ar.getIAP().install(new IAPWrapperGdxPay.IInstallResultCB() {
                    @Override
                    public void onSuccess() {
                        purchase(data);
                    }

                    @Override
                    public void onError() {
                        ar.openInformationDialog(I18nManager.getMenu("purchaseFailedHeader"), I18nManager.getMenu("purchaseFailedMessage"), I18nManager.getMenu("ok"));
                        enableControls();
                    }
                });
            }
        }
    }

    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        // Only an EventSO whose value is "startPaying" has an effect; null is always returned, so
        // no pause hook is given.
        if (so instanceof EventSO) {
            EventSO eso = (EventSO) so;
            if (eso.value.equals("startPaying")) {
                startPaying();
            }
        }
        return null;
    }

    public void touch() {
        // The first touch sets touched, so every later touch runs the short dialog script.
        IAPVisManager.setVisible(ar);
        if (touched) {
            SL.get(ScriptManager.class).setScript("dialogPayGateShort");
        } else {
            SL.get(ScriptManager.class).setScript("dialogPayGate");
            touched = true;
        }
    }
}
