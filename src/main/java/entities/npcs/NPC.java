/*
 * Base for non-player characters that stay put, can turn toward the hero and hand a script to the
 * ScriptManager when dialogue starts. The constructor gives the body a walker fixture and two
 * hero-only sensors. The radius-1 circle's contact handler offers an NPCActionToken, and the
 * radius-5 circle's handler reports whether the hero is near. Each update advances the walker,
 * then the action handler, then may flip facingRight toward the hero. Speech-bubble tip and talk
 * position are derived from the stored position and facing.
 */
package entities.npcs;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import control.IControllable;

import entities.IActor;
import entities.ISpeaker;
import entities.advancedWalker.AdvancedWalker;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;

import physics.FixtureFixtureContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import rail.RailCart;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;

public abstract class NPC<Data extends NPC.NPCData> extends AdvancedWalker<Data> implements IControllable, ISpeaker, IScriptable {
    protected boolean canBeSpokenTo = true;
    /**
     * Returned by isDead() and by the big sensor handler's removeMe callback.
     */
    boolean isDead = false;
    private int z = 0;
    /**
     * When false, update never touches facingRight, so the NPC keeps the facing loaded from its
     * data.
     */
    private final boolean isFacingHero;
    final SimpleActionTokenContactHandler atch;
    private final FixtureFixtureContactHandler<Hero> bigSensorCH;

    public static class NPCData extends AdvancedWalker.AdvancedWalkerData {
        @Attribute
        boolean facingRight;
        /**
         * Optional; a null or empty value makes initiateDialog do nothing.
         */
        @Attribute(required = false)
        final String script;

        public NPCData(@org.simpleframework.xml.Element(name = "position") Vector2 position, @org.simpleframework.xml.Attribute(name = "facingRight") boolean facingRight, @org.simpleframework.xml.Attribute(name = "script", required = false) String script, @org.simpleframework.xml.Attribute(name = "sid") long sid) {
            super(position, sid);
            this.facingRight = facingRight;
            this.script = script;
        }
    }

    public NPC(Data d, Vector2 size, float cartOffset, float offsetY, boolean isFacingHero) {
        // cartOffset becomes a purely vertical offset; its x part is always 0.
        super(d, null, new Vector2(0, cartOffset), RailCart.EndBehaviour.DropOff, offsetY);
        this.isFacingHero = isFacingHero;

        Box2DUtils.createWalkerFixture(body, size.x, size.y, 1f, 0, FC.Neutral, new FC[]{FC.Solid}, false, this);

        // This overridable call runs inside the constructor, so a subclass override executes
        // before that subclass's own field initialisers and can only rely on body and the
        // constructor arguments.
        Fixture sensor = this.createHeroSensor();

        IActor.IActionToken actionToken = new NPCActionToken(this);
        // The handler is kept so update can advance it every frame; it gates interaction through
        // NPCActionToken.canBeActedOn.
        this.atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, actionToken));

        Fixture bigSensor = Box2DUtils.createCircleFixture(body, 5, 1, 0, FC.Neutral, new FC[]{FC.Hero}, true, this);
        // Hero-only sensor covering a radius of 5 around the body, used only to decide which way
        // to face.
        this.bigSensorCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(bigSensor, Hero.class) {
            public boolean removeMe() {
                return NPC.this.isDead;
            }
        });
    }

    public NPC(Data d, Vector2 size, float cartOffset, float offsetY) {
        this(d, size, cartOffset, offsetY, true);
    }

    protected Fixture createHeroSensor() {
        return Box2DUtils.createCircleFixture(body, 1, 1, 0, FC.Neutral, new FC[]{FC.Hero}, true, this);
    }

    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
    }

    public void update(float dTime) {
        super.update(dTime);
        this.atch.update(dTime);

        if (this.bigSensorCH.isHitting() && this.isFacingHero) {
            // Faces whichever side the first detected hero is on, e.g. hero at x 12 and NPC at x
            // 10 gives facingRight true; equal x gives false.
            d.facingRight = this.bigSensorCH.getFirstHit().getPosition().x > d.position.x;
        }
    }

    public boolean isDead() {
        return this.isDead;
    }

    public void initiateDialog() {
        if (d.script != null && !d.script.isEmpty()) {
            SL.get(ScriptManager.class).setScript(d.script);
        }
    }

    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        return super.actOn(so);
    }

    /**
     * Airborne horizontal speed reuses the rail speed, so a subclass overriding moveXOnRail
     * changes both; by default both are 0.
     */
    protected float moveXInAir(float dTime, float oldVx) {
        return this.moveXOnRail();
    }

    protected float moveXOnRail() {
        return 0;
    }

    /**
     * Returns the incoming vertical velocity unchanged.
     */
    protected float moveY(float dTime, float oldVy) {
        return oldVy;
    }

    protected boolean shouldLeaveRail() {
        return false;
    }

    /**
     * Control input is ignored; all six IControllable callbacks here are empty.
     */
    public void left(boolean on) {
    }

    public void right(boolean on) {
    }

    public void actionA(boolean on) {
    }

    public void actionB(boolean on) {
    }

    public void onControlStart() {
    }

    public void onControlEnd() {
    }

    protected boolean canEnterRail() {
        return true;
    }

    public Vector2 getSpeechbubbleTip() {
        // Tip sits 1.3 units above the NPC's position.
        return new Vector2(d.position.x, d.position.y + 1.3f);
    }

    public boolean isFacingRight() {
        return d.facingRight;
    }

    /**
     * heroX is not used; the talk spot is 2 units in front of the NPC, e.g. x 10 facing right
     * gives 12, facing left gives 8.
     */
    public float getTalkPositionX(float heroX) {
        float x = d.position.x;
        return x + (d.facingRight ? 2 : -2);
    }

    public boolean getTalkFacingRight() {
        // The partner faces the opposite way, so a hero standing at 12 in front of a right-facing
        // NPC at 10 faces left, toward it.
        return !d.facingRight;
    }

    public int getZ() {
        return this.z;
    }

    public class NPCActionToken implements IActor.IActionToken {
        public final NPC<Data> source;

        public NPCActionToken(NPC<Data> source) {
            this.source = source;
        }

        public boolean canBeActedOn(IActor actor) {
            // Reads canBeSpokenTo on each check, so clearing that field disables talking without
            // removing the sensor.
            return NPC.this.canBeSpokenTo;
        }
    }
}
