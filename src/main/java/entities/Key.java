/*
 * A collectible key of a given type that floats on a static body until the hero touches it. On
 * contact, collect() passes it to the hero, plays a sound and may start a script. The constructor
 * sets up the same shared isCollected flag as other collectibles. The flag gates a hero contact
 * handler, a glow particle effect (unpaused, removed once collected) and a light keyed by the
 * data's sid. All three are set up only when the key starts uncollected. The key's type picks the
 * texture drawn.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import entities.hero.Hero;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import script.ScriptManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Key extends MyEntity<Key.KeyData> {

    public static class KeyData extends MyEntityData {

        public static enum Type {
            Normal,
            Blue
        }

        @Attribute
        public boolean facingRight;

        @Attribute
        public Type type;

        @Attribute(required = false)
        public String script;

        public KeyData(@Element(name = "position")Vector2 position,
                       @Attribute(name = "sid") long sid,
                       @Attribute(name = "facingRight") boolean facingRight,
                       @Attribute(name = "type") Type type,
                       @Attribute(name = "script",required = false) String script) {
            super(position, sid);
            this.facingRight = facingRight;
            this.type = type;
            // A missing script attribute becomes an empty string. collect() can then test
            // isEmpty() without a null check.
            this.script = script == null ? "" : script;
        }

    }

    private class KeyRepresentation extends MyEntity.Representation {

        private float rot = 0;

        private final TextureRegion shine = TextureLoader.loadPacked("entities","diamondYellowShine");
        private final TextureRegion key;

        public KeyRepresentation() {
            visualArea = new StaticVisualArea(Key.this.d.position, 2, 2);

            // The enum has two values, so the default branch is only a fallback that leaves the
            // texture null.
            switch (Key.this.d.type) {
                case Normal:key = TextureLoader.loadPacked("entities","key");break;
                case Blue:key = TextureLoader.loadPacked("entities","blueKey");break;
                default:key = null;break;
            }
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            if (!isCollected) {
                // The bob offset is sin(rot)*1.8, so it ranges from -1.8 to 1.8. The key sprite is
                // drawn 6 left and 3 below the shine's anchor, plus the same bob.
                float dy = (float)Math.sin(rot)*1.8f;
                DrawUtils.draw(sb, shine, getPP(getPosition().x, 0), getPP(getPosition().y, dy), rot);
                DrawUtils.draw(sb, key, getPP(getPosition().x, -6), getPP(getPosition().y,-3+dy));
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            if (!isCollected) {
                rot += dTime;
            }
        }

    }

    /**
     * The shared collection state, read live by the contact handler, the particle remove checker
     * and the representation.
     */
    private boolean isCollected = false;

    /**
     * @param d The Entity's data that also describes its state
     * @param alreadyCollected Whether the key is already collected
     */
    public Key(KeyData d, boolean alreadyCollected) {
        super(d,null);

        isCollected = alreadyCollected;

        setRepresentation(new KeyRepresentation());

        // Center
        Fixture main = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(), 0, 0, FC.Enemy, new FC[] {FC.Hero}, true,this);

        // A key that is already collected skips the handler, glow and light, so nothing draws or
        // reacts. Its sensor fixture remains.
        if (!isCollected) {
            // Collision with hero
            SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
                @Override public boolean removeMe() {
                    return isCollected;
                }
                @Override public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
                    collect(e);
                }
            });
        }

        if (!isCollected) {
            SL.get(ParticleManager.class).add("keyGlow1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {
                @Override
                public boolean shouldRemove() {
                    return isCollected;
                }
            },new ParticleManager.PauseChecker() {
                // Never pause this particle effect
                @Override public boolean isPaused() {
                    return false;
                }
            });
        }

        if (!isCollected) {
            SL.get(Darkness.class).addLight(d.position.x,d.position.y,Darkness.LightSize.Medium,"lightDiamond",d.sid);
        }

    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
    }

    /**
     * The order matters: the burst effect plays, the hero receives the key, and then the flag
     * flips. From then on the handler and the glow report themselves removable.
     */
    public void collect(Hero h) {
        assert(!isCollected);

        SL.get(ParticleManager.class).add("diamondCollect1", d.position.x, d.position.y);

        h.addKey(this);
        isCollected = true;

        // The sound is played at volume argument 1 and is not positioned at the key.
        SoundManager.playOmnipresentSound("diamondCollect", 1);

        // Only a non-empty script is handed to the script manager, which the constructor's
        // null-to-empty rule guarantees is a safe test.
        if (!d.script.isEmpty()) {
            SL.get(ScriptManager.class).setScript(d.script);
        }
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    /**
     * The light is removed by sid even when the constructor never added one.
     */
    @Override public void destroy(boolean silent) {
        super.destroy(silent);
        SL.get(Darkness.class).removeLight(d.sid);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    public KeyData.Type getType() {
        return d.type;
    }

    public void disableCheckpoint() {
    }

}
