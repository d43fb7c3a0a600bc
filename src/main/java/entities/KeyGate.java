/*
 * A gate of a given key type made of two kinematic halves that slide apart to open. A thin sensor
 * at its base registers an action token. Through that token an actor may act on the gate only
 * while it is closed and the save state says this key type can open it. The state machine runs
 * closed → opening → open. "opening" moves both bodies toward their end positions for OPEN_TIME
 * seconds and then switches to "open", whose entry snaps them into place. Each update advances the
 * machine and the token handler, then copies the body positions into the fields the representation
 * draws from.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import persistence.player.SaveManager;

import physics.ActionTokenContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class KeyGate extends MyEntity<KeyGate.KeyGateData> {

    /**
     * Height arguments for the lower and upper blocking fixtures. WIDTH is the width argument for
     * both.
     */
    private static final float LOWER_HEIGHT = 2f;
    private static final float UPPER_HEIGHT = 5f;
    private static final float WIDTH = 0.8f;
    private static final float OPEN_TIME = 2.5f;

    public static class KeyGateData extends MyEntityData {

        @Attribute
        public Key.KeyData.Type type;

        public KeyGateData(@Element(name = "position") Vector2 position,
                           @Attribute(name = "sid") long sid,
                           @Attribute(name = "type") Key.KeyData.Type type) {
            super(position, sid);
            this.type = type;
        }

    }

    /**
     * The token an actor checks before acting on this gate. It is registered with the sensor's
     * contact handler.
     */
    public class KeyGateActionToken implements IActor.IActionToken {

        public final KeyGate source;

        public KeyGateActionToken(KeyGate source) {
            this.source = source;
        }

        @Override
        public boolean canBeActedOn(IActor actor) {
            // Both conditions must hold: the gate is still closed, and the save state allows this
            // key type. An opening or open gate can never be acted on again.
            return sm.isActive("closed") && SaveManager.canOpenKeyGate(d.type);
        }

    }

    private class KeyGateRepresentation extends MyEntity.Representation {

        private final TextureRegion upper = TextureLoader.loadPacked("entities","keyGateUpper");
        private final TextureRegion lower = TextureLoader.loadPacked("entities","keyGateLower");
        private final TextureRegion base = TextureLoader.loadPacked("entities","keyGateBase");
        private final TextureRegion glow = TextureLoader.loadPacked("entities","keyGateGlow");
        private final TextureRegion hole;

        public KeyGateRepresentation() {
            visualArea = new StaticVisualArea(KeyGate.this.d.position, 3, 10);

            switch (KeyGate.this.d.type) {
                case Normal:hole = TextureLoader.loadPacked("entities","keyGateHoleNormal");break;
                case Blue:hole = TextureLoader.loadPacked("entities","keyGateHoleBlue");break;
                default:hole = null;break;
            }
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            {
                // The halves are drawn from lowerPosition and upperPosition, which update() copies
                // from the bodies. The sprites therefore follow the physics motion.
                float px = getPPR(lowerPosition.x, -4.5f);
                float py = getPP(lowerPosition.y, -10);
                DrawUtils.draw(sb, lower, px, py);
                DrawUtils.draw(sb,hole,px,py);
            }
            {
                float px = getPPR(upperPosition.x, -3.5f);
                float py = getPP(upperPosition.y, -23);
                DrawUtils.draw(sb, upper, px, py);

                // The glow is drawn with alpha equal to the handler's highlight percentage. The
                // batch colour is then reset to white so later draws are not faded.
                float highlight = atch.getHighlightPercentage();
                if (highlight > 0) {
                    sb.setColor(1,1,1,highlight);
                    DrawUtils.draw(sb, glow, px - 5, py - 18);
                    sb.setColor(Color.WHITE);
                }
            }
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            DrawUtils.draw(sb, base, getPPR(d.position.x, -4.5f), getPPR(d.position.y, -23));
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }

    }

    /**
     * Holds "closed", "opening" and "open". Both the action token and open() depend on these exact
     * names.
     */
    private final StateMachine sm = new StateMachine();

    /**
     * Offsets from the data position. The upper half starts 2.5 up and ends 6.25 up, a rise of
     * 3.75. The lower half starts 1 down and ends 3 down, a drop of 2.
     */
    private final Vector2 startPositionUpper = new Vector2();
    private final Vector2 startPositionLower = new Vector2();
    private final Vector2 endPositionUpper = new Vector2();
    private final Vector2 endPositionLower = new Vector2();

    private final Vector2 upperPosition = new Vector2();
    private final Vector2 lowerPosition = new Vector2();

    /**
     * These are separate from the entity's own static body, so destroy() must free them itself.
     */
    private final Body upperBody,lowerBody;

    private final ActionTokenContactHandler atch;

    /**
     * @param d The Entity's data that also describes its state
     */
    public KeyGate(KeyGateData d, boolean alreadyOpened) {
        super(d,null);

        startPositionUpper.set(MathUtils.offsetVector2(d.position,0,2.5f));
        startPositionLower.set(MathUtils.offsetVector2(d.position,0,-1));

        endPositionUpper.set(MathUtils.offsetVector2(d.position,0,6.25f));
        endPositionLower.set(MathUtils.offsetVector2(d.position,0,-3));

        upperPosition.set(startPositionUpper);
        lowerPosition.set(startPositionLower);

        setRepresentation(new KeyGateRepresentation());

        upperBody = Box2DUtils.createBody(startPositionUpper, BodyDef.BodyType.KinematicBody);
        lowerBody = Box2DUtils.createBody(startPositionLower, BodyDef.BodyType.KinematicBody);

        // The halves block the hero, chunks and boomerangs, and they are not sensors. While they
        // sit at their start positions the passage is closed.
        Box2DUtils.createPolygonFixture(upperBody, WIDTH, UPPER_HEIGHT,
                new Vector2(), 0f, 0, FC.Neutral, new FC[] {FC.Hero, FC.Chunk, FC.Boomerang}, false,     this);
        Box2DUtils.createPolygonFixture(lowerBody, WIDTH, LOWER_HEIGHT,
                new Vector2(), 0f, 0, FC.Neutral, new FC[] {FC.Hero, FC.Chunk, FC.Boomerang}, false,     this);

        // A sensor just below the centre, 0.8+2.5 = 3.3 in its width argument. It detects heroes
        // and chunks and feeds the action-token handler.
        Fixture sensor = Box2DUtils.createPolygonFixture(body, WIDTH+2.5f,0.1f, new Vector2(0,-1), 0, 0, FC.Neutral, new FC[] {FC.Hero, FC.Chunk}, true,   this);
        atch = SL.get(Simulator.class).getContactListener().
                addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new KeyGateActionToken(this)));

        sm.addState("closed",new StateMachine.BaseState());
        // A timed state that leaves for "open" after OPEN_TIME (2.5 s). Each frame it steers both
        // bodies toward their end positions at different rates. It returns null so no other
        // transition happens.
        sm.addState("opening",new StateMachine.TimedState(OPEN_TIME,"open") {
            public void onEnter(Object payload) {
                SoundManager.playOmnipresentSound("keygate", 1);
            }
            public String onUpdate(float dTime) {
                Box2DUtils.moveByVelocity(upperBody, endPositionUpper,1.9f);
                Box2DUtils.moveByVelocity(lowerBody, endPositionLower,1.0f);
                return null;
            }
        });
        // Entering "open" teleports both halves to their end positions and zeroes their velocity.
        // This ends any motion left over from "opening" and also serves for a gate that starts
        // open.
        sm.addState("open",new StateMachine.BaseState() {
            public void onEnter(Object payload) {
                KeyGate.this.moveToOpenPosition();
            }
        });

        // A gate that was already opened skips the animation and sound by entering "open"
        // directly.
        if (alreadyOpened) {
            sm.setState("open");
        }
        else {
            sm.setState("closed");
        }

    }

    /**
     * The state machine runs first, so the body positions read here reflect this frame's velocity
     * changes.
     */
    @Override
    public void update(float dTime) {
        super.update(dTime);
        sm.update(dTime);
        atch.update(dTime);
        lowerPosition.set(lowerBody.getPosition());
        upperPosition.set(upperBody.getPosition());
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    /**
     * Both gate halves are destroyed explicitly because the base class only knows about the
     * entity's own body.
     */
    @Override public void destroy(boolean silent) {
        super.destroy(silent);
        SL.get(Simulator.class).destroyBody(upperBody,true);
        SL.get(Simulator.class).destroyBody(lowerBody,true);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public int getZ() {
        return 10;
    }

    /**
     * A silent open jumps straight to the final layout with no sound. Otherwise the timed
     * "opening" animation runs and plays the gate sound.
     */
    public void open(boolean silently) {
        if (silently) {
            sm.setState("open");
        }
        else {
            sm.setState("opening");
        }
    }

    /**
     * The velocity must be cleared because kinematic bodies keep moving at their last set
     * velocity.
     */
    private void moveToOpenPosition() {
        upperBody.setTransform(endPositionUpper,0);
        lowerBody.setTransform(endPositionLower,0);
        upperBody.setLinearVelocity(0,0);
        lowerBody.setLinearVelocity(0,0);
    }

    public Key.KeyData.Type getType() {
        return d.type;
    }

}
