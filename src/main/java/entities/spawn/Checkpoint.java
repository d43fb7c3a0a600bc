/*
 * A Box2D checkpoint entity, configured from XML, that becomes the hero's checkpoint when the hero
 * touches its sensor or when a script activates it. Each update checks the contact handler for the
 * moment the hero first touches the sensor, asks SpawnpointManager whether this is the last
 * spawnpoint, and runs any deferred script. getSpawnInfo hands out a callback that only sets a
 * flag; the next update turns that flag into a ScriptManager call. The drawn representation reads
 * the isLast flag that update keeps current.
 */
package entities.spawn;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import entities.EntityManager;
import entities.MyEntity;
import entities.hero.Hero;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.ActivateCheckpointSO;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Checkpoint extends MyEntity<Checkpoint.CheckpointData> implements ISpawnpoint, IScriptable {

    /**
     * Simple XML builds this through the annotated constructor; attributes that are left out
     * arrive as null and get their defaults there.
     */
    public static class CheckpointData extends MyEntityData {
        @Attribute
        private final boolean facingRight;
        @Attribute(required = false)
        private final Style style;
        /**
         * Not final, and boxed so the attribute can be absent, because actOn rewrites it while the
         * game runs.
         */
        @Attribute(required = false)
        private Boolean active;
        @Attribute(required = false)
        private String script;

        public CheckpointData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "sid") long sid,
                              @Attribute(name = "style", required = false) CheckpointData.Style style, @Attribute(name = "active", required = false) Boolean active,
                              @Attribute(name = "script", required = false) String script) {
            super(position, sid);
            this.facingRight = facingRight;
            this.style = style == null ? Style.Default : style;
            this.active = active == null ? true : active;
            // An empty script means nothing is run on spawn.
            this.script = script == null ? "" : script;

        }

        /**
         * Hidden checkpoints draw nothing and give no particle or sound feedback, but they still
         * register with the hero.
         */
        public static enum Style {
            Default,
            Hidden
        }
    }

    private class CheckpointRepresentation extends Representation {
        private final TextureRegion base = TextureLoader.loadPacked("entities", "checkpointBase");
        /**
         * Only the top-left 32x32 cell of the hero texture is used, drawn as a faint ghost over
         * the current checkpoint.
         */
        private final TextureRegion hero = new TextureRegion(TextureLoader.loadPacked("entities", "hero"), 0, 0, 32, 32);

        public CheckpointRepresentation() {
            visualArea = new StaticVisualArea(d.position, 3f, 3f);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            if (d.style == CheckpointData.Style.Default) {
                final float px = getPP(d.position.x, -16f);
                final float py = getPP(d.position.y, -8f);
                if (isLast) {
                    // A 0.2 alpha makes the ghost translucent; the colour goes back to white so
                    // the base and later batch draws are not tinted.
                    sb.setColor(1, 1, 1, 0.2f);
                    DrawUtils.draw(sb, hero, px, py + 8f, !d.facingRight);
                    sb.setColor(Color.WHITE);
                }
                DrawUtils.draw(sb, base, px, py);
            }

        }
    }

    private boolean isLast = false;
    private final Vector2 spawnPosition = new Vector2();
    /**
     * Edge flag: feedback fires once per touch and is re-armed only after the sensor stops
     * reporting a hit.
     */
    private boolean isHit = false;
    /**
     * Set by the SpawnInfo callback and cleared by update, so the script starts on the game loop
     * rather than inside the spawn call.
     */
    private boolean activateScript = false;
    private final FixtureFixtureContactHandler<Hero> sensorCH;

    public Checkpoint(CheckpointData d) {
        super(d, null);
        setRepresentation(new CheckpointRepresentation());
        SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Small, null, d.sid);

        // A thin, tall fixture (0.3 by 5, centred 2.5 above the position) filtered against
        // FC.Hero, with this entity as the fixture's owner.
        final Fixture sensor = Box2DUtils.createPolygonFixture(body, 0.3f, 5f, new Vector2(0f, 2.5f), 0f, 0f, FC.Hero, new FC[]{FC.Hero}, true, this);
        // removeMe returns false, so the handler stays registered for the checkpoint's whole life.
        sensorCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(sensor, Hero.class) {

            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
                super.onBegin(c, a, b, e);
            }

            @Override
            public boolean removeMe() {
                return false;
            }

        });

        // The hero spawns 0.89 above the checkpoint's stored position.
        spawnPosition.set(d.position.x, d.position.y + 0.89f);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        if (sensorCH.isHitting() && !isHit) {
            // An inactive checkpoint leaves isHit false, so if a script activates it while the
            // hero is still inside, the next update registers it.
            if (d.active) {
                sensorCH.getFirstHit().setCheckpoint(this);
                // isLast still holds last frame's value here, so the first touch of a new
                // checkpoint gives feedback, while touching the current one again stays silent.
                if (d.style == CheckpointData.Style.Default && !isLast) {
                    SL.get(ParticleManager.class).add("checkpointSpawn1", d.position.x, d.position.y);
                    SoundManager.playSound("checkpoint", 1f, d.position);
                }
                isHit = true;
            }
        } else if (!sensorCH.isHitting() && isHit) {
            isHit = false;
        }
        // Recomputed every frame so the ghost moves when another spawnpoint becomes the last one.
        if (SL.get(SpawnpointManager.class).isLast(this)) {
            isLast = true;
        } else {
            isLast = false;
        }
        if (activateScript) {
            if (!d.script.isEmpty()) SL.get(ScriptManager.class).setScript(d.script);
            activateScript = false;
        }
    }

    @Override
    public SpawnInfo getSpawnInfo() {
        return new SpawnInfo(spawnPosition, Hero.AppearType.Instantly, d.facingRight, d.sid) {
            @Override
            public void onSpawn() {
                activateScript = true;
            }
        };
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        // Only an ActivateCheckpointSO whose sid matches reacts. Activating also makes this the
        // checkpoint of the first Hero found, if there is one. Deactivating leaves the hero's
        // current checkpoint as it is. The method always returns null.
        if (so instanceof ActivateCheckpointSO) {
            ActivateCheckpointSO acso = (ActivateCheckpointSO) so;
            if (acso.sid == d.sid) {
                d.active = acso.activate;
                if (d.active) {
                    final Hero h = SL.get(EntityManager.class).getFirst(Hero.class);
                    if (h != null) {
                        h.setCheckpoint(this);
                    }
                }
            }
        }
        return null;
    }

}
