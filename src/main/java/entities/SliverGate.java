/*
 * Models a tall stone gate that stays shut until every Sliver entity in the level is collected. It
 * then lets the hero trigger it through an action token on a thin strip near its base. A state
 * machine moves it through closed, opening and open. While opening, a kinematic slab slides down
 * by the gate height, with smoke, sound, camera shake and debris particles. Each update rescans
 * the slivers' collected flags before it ticks the state machine and the contact handler. The
 * representation draws the slab, one knob per sliver (glowing once that sliver is collected), a
 * highlight glow and a front base.
 */
package entities;

import camera.Camera;
import camera.CameraModifierShake;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.ArrayList;
import java.util.List;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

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

/**
 * A gate that requires slivers to open
 */
public class SliverGate extends MyEntity<SliverGate.SliverGateData> {
    /**
     * Collision box size of the sliding slab in world units; HEIGHT is also how far the slab drops
     * when it opens.
     */
    private static final float WIDTH = 2f;
    private static final float HEIGHT = 7f;
    /** The time the opening animation takes */
    private static final float OPEN_TIME = 5.0f;

    /**
     * Holds the "closed", "opening" and "open" states; the draw code and the action token read it
     * to decide shaking and whether the gate can be triggered.
     */
    private final StateMachine sm = new StateMachine();
    /** The starting position of the sliver gate */
    private final Vector2 startPosition = new Vector2();
    /** The end position of the sliver gate that's used when it is opening */
    private final Vector2 endPosition = new Vector2();
    /** The list of slivers that belong to this gate */
    private List<Sliver> slivers = null;
    /** Wether all slivers belonging to this gate are collected */
    private boolean allSliversCollected = false;
    /** Where the last sliver should dock to. This is exactly above the centerposition of the gate */
    private final Vector2 sliverDockingPosition = new Vector2();
    /** The moving part of the sliver gate */
    private final Body movingBody;
    /** The action token handler to open the gate */
    private final ActionTokenContactHandler atch;

    /** Creates a new gate. Note that if the gate was opened before, only the state changes. */
    public SliverGate(SliverGateData d) {
        // The body that super creates here comes from createBody below, so it is static and
        // carries only the open trigger; the slab is a separate kinematic body.
        super(d,null);
        this.startPosition.set(d.position);
        // The open position lies exactly HEIGHT (7) units below the start, so a gate at y=20 ends
        // at y=13 with its slab sunk out of the way.
        this.endPosition.set(d.position.x, d.position.y-HEIGHT);
        this.sliverDockingPosition.set(d.position.x, d.position.y + 2.0f);
        this.setRepresentation(new SliverGateRepresentation());
        // Kinematic, so the slab moves only through the velocity and transform set by the states
        // and is not pushed by collisions.
        this.movingBody = Box2DUtils.createBody(d.position, BodyDef.BodyType.KinematicBody);
        // Solid slab fixture that collides with the hero and the boomerang, blocking both until
        // the gate has moved down.
        Box2DUtils.createPolygonFixture(movingBody, WIDTH, HEIGHT, new Vector2(), 0, 0, FC.Neutral, new FC[]{FC.Hero, FC.Boomerang}, false, this);
        // Thin 3.3-wide, 0.1-high strip centred 3 units below the anchor (-7/2+0.5), flagged
        // differently from the slab and filtered to the hero only; contacts with it drive the
        // action token.
        Fixture openTrigger = Box2DUtils.createPolygonFixture(body, WIDTH+1.3f, 0.1f, new Vector2(0, -HEIGHT/2.0f+0.5f), 0, 0, FC.Neutral, new FC[]{FC.Hero}, true, this);
        
        // The handler is kept so update can tick it and the representation can read its highlight
        // state.
        atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(openTrigger, IActor.class, new SliverGateActionToken(this)));

        this.sm.addState("closed", new StateMachine.BaseState() {
            @Override
            public String update(float dTime) {
                super.update(dTime);
                return null;
            }
        });

        // When OPEN_TIME runs out the TimedState passes to "open", whose onEnter snaps the slab to
        // its end position.
        this.sm.addState("opening", new StateMachine.TimedState(OPEN_TIME, "open") {
            @Override
            public void onEnter(Object payload) {
                SL.get(ParticleManager.class).add("stoneGateSmoke1", d.position.x, d.position.y-3.3f);
                Camera.addModifier(new CameraModifierShake(OPEN_TIME+0.5f, 1.5f, 0.5f, 0.7f));
                SoundManager.playSound("lbigGateOpen", 1.0f, d.position);
            }

            @Override
            public String onUpdate(float dTime) {
                // The first half of the animation only shakes and spawns debris; in the second
                // half the slab drops 7 units over 2.5 s, which is 2.8 units per second.
                float per = percentageFinished();
                if (per > 0.5f)
                    movingBody.setLinearVelocity(0, -(startPosition.y - endPosition.y)/(OPEN_TIME*0.5f));
                else
                    movingBody.setLinearVelocity(0,0);
                
                // The threshold is at or below 0 during the first half and rises linearly to 1 at
                // the end, so debris spawns less and less often as the slab finishes sinking.
                if (MathUtils.randomFloat() > (per-0.5f)*2.0f) {
                    boolean right = MathUtils.randomBool();
                    float x = d.position.x + (right ? MathUtils.randomFloat(0,1.0f) : -MathUtils.randomFloat(0,1.0f));
                    // Debris spawns from 3.5 above the anchor down through the full drop height,
                    // and up to one unit to either side of the centre.
                    float y = d.position.y+3.5f - MathUtils.randomFloat()*(d.position.y-endPosition.y);
                    // Pieces on the right get an angle of about pi and those on the left get 0, so
                    // they are presumably thrown outward from the gate's centre line.
                    SL.get(ParticleManager.class).add("stoneGate1", x,y,right?3.1415927f : 0);
                }
                return null;
            }
        });
        this.sm.addState("open", new StateMachine.BaseState() {
            @Override
            public void onEnter(Object payload) {
                // Also used when a saved gate loads as already open, so it places the slab
                // directly without any animation or effects.
                moveToOpenPosition();
            }
        });

        // Gates that were saved as opened start in "open" and skip the closed phase.
        if (SaveManager.isSliverGateOpened(d.sid))
            this.sm.setState("open");
        else
            this.sm.setState("closed");
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        // Built lazily on the first update, which collects every Sliver present in the
        // EntityManager at that moment; slivers added later are not picked up.
        if (slivers == null) {
            slivers = new ArrayList<>();
            List<MyEntity<?>> entities = SL.get(EntityManager.class).getAll_();
            for (MyEntity<?> e : entities) {
                if (e instanceof Sliver) {
                    slivers.add((Sliver)e);
                }
            }
        }

        // Recomputed every frame from each sliver's isCollected, so an empty list counts as all
        // collected.
        allSliversCollected = true;
        for (Sliver s : slivers) {
            if (!s.isCollected())
                allSliversCollected = false;
        }
        // The state machine runs before the contact handler, so the token sees this frame's state
        // when it checks canBeActedOn.
        this.sm.update(dTime);
        this.atch.update(dTime);
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
    }

    @Override
    public boolean isDead() {
        // The gate is never removed by the entity manager on its own.
        return false;
    }

    @Override
    public int getZ() {
        return 10;
    }

    /** Opens the sliver gate. if silently is true, it will just open without any animation */
    public void open(boolean silently) {
        // A silent open jumps straight to "open"; otherwise "opening" plays the five-second
        // animation and then moves to "open" by itself.
        if (silently)
            this.sm.setState("open");
        else
            this.sm.setState("opening");
    }

    private void moveToOpenPosition() {
        this.movingBody.setTransform(this.endPosition, 0);
        this.movingBody.setLinearVelocity(0,0);
    }

    public boolean isOpened() {
        // True only after the opening animation (or a silent open) has finished, not while the
        // gate is sliding.
        return this.sm.isActive("open");
    }

    public Vector2 getSliverDockingPosition() {
        // Returns the live vector two units above the anchor, so callers must not modify it.
        return sliverDockingPosition;
    }

    public class SliverGateActionToken implements IActor.IActionToken {
        public final SliverGate source;

        public SliverGateActionToken(SliverGate source) {
            this.source = source;
        }

        @Override
        public boolean canBeActedOn(IActor actor) {
            // The gate reacts only while closed and with every sliver collected, so an opening or
            // open gate cannot be triggered again.
            return SliverGate.this.sm.isActive("closed") && SliverGate.this.allSliversCollected;
        }
    }

    private class SliverGateRepresentation extends Representation {
        private final TextureRegion gate = TextureLoader.loadPacked("entities", "stoneGate");
        private final TextureRegion glow = TextureLoader.loadPacked("entities", "stoneGateGlow");
        private final TextureRegion base = TextureLoader.loadPacked("entities", "stoneGateBase");
        private final TextureRegion knob = TextureLoader.loadPacked("entities", "sliverGateKnob");
        private final TextureRegion knobGlow = TextureLoader.loadPacked("entities", "sliverGateKnobGlow");

        public SliverGateRepresentation() {
            // Fixed 3 by 8 culling area around the anchor, slightly larger than the 2 by 7 slab.
            this.visualArea = new StaticVisualArea(d.position, 3,8);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            float shakeDX;
            // During opening the slab sprite jitters by up to one offset unit each frame to match
            // the camera shake.
            if (SliverGate.this.sm.isActive("opening"))
                shakeDX = MathUtils.randomFloat(-1.0f,1.0f);
            else
                shakeDX = 0.0f;
            // The sprite follows the moving body, so it sinks together with the collision slab.
            float px = getPP(SliverGate.this.movingBody.getPosition().x,-11 + shakeDX);
            float py = getPP(SliverGate.this.movingBody.getPosition().y,-31);
            DrawUtils.draw(sb, gate, px,py);
            int i = 0;
            for (Sliver s : SliverGate.this.slivers) {
                // Knobs are laid out in two columns and step down one row per pair; for example,
                // the fourth sliver (i=3) gets ix=1 and iy=1 and is drawn at px+12, py+39.
                int ix = i%2;
                int iy = i/2;
                DrawUtils.draw(sb, knob, 6+px+ix*6, 45+py-iy*6);
                if (s.isCollected())
                    DrawUtils.draw(sb, knobGlow, 6+px+ix*6 - 3, 45+py-iy*6 - 3);
                i++;
            }

            if (SliverGate.this.atch.isHighlighted()) {
                // The glow fades in according to the handler's highlight percentage, and the batch
                // colour is reset to white afterwards so later draws are not tinted.
                sb.setColor(1,1,1,SliverGate.this.atch.getHighlightPercentage());
                DrawUtils.draw(sb, glow, getPP(startPosition.x, -13), getPP(startPosition.y,-35));
                sb.setColor(Color.WHITE);
            }
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            // Drawn in front at the fixed start position, so the base stays in place and covers
            // the sinking slab.
            DrawUtils.draw(sb, base, getPP(startPosition.x, -11), getPP(startPosition.y,-34));
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }
    }

    public static class SliverGateData extends MyEntityData {
        public SliverGateData(
                @Element(name="position")   Vector2 position,
                @Attribute(name="sid")      long sid
        ) {
            super(position, sid);
        }
    }
}
