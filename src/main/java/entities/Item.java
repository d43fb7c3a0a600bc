/*
 * A collectible item that sits on a static body at its data position, floats and glows until the
 * hero touches it, and then hands itself to the hero. When the item is not already collected, the
 * constructor registers three things: a hero contact handler, a glow particle effect and a light
 * keyed by the data's sid. The single isCollected flag links them. collect() sets it, which makes
 * the contact handler and the particle effect report themselves removable and stops the bobbing
 * drawing. The item also acts as a spawnpoint, offering spawn info placed one unit below it.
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
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Item extends MyEntity<Item.ItemData> implements ISpawnpoint {

    /**
     * Serialized item state. The name attribute doubles as the packed texture name for the item's
     * sign.
     */
    public static class ItemData extends MyEntityData {
        @Attribute
        public boolean facingRight;

        @Attribute
        public String name;

        public ItemData(@Element(name = "position")Vector2 position,
                        @Attribute(name = "sid") long sid,
                        @Attribute(name = "facingRight") boolean facingRight,
                        @Attribute(name = "name") String name) {
            super(position, sid);
            this.facingRight = facingRight;
            this.name = name;
        }

    }

    /**
     * Draws the shine and the sign only while the item is uncollected. Its phase angle is frozen
     * once collection happens.
     */
    private class ItemRepresentation extends MyEntity.Representation {

        /**
         * Accumulated seconds of uncollected updates. It drives both the vertical bob and the
         * shine's rotation argument.
         */
        private float rot = 0;

        private final TextureRegion shine = TextureLoader.loadPacked("entities","diamondYellowShine");
        private final TextureRegion sign;

        public ItemRepresentation() {
            visualArea = new StaticVisualArea(Item.this.d.position, 2, 2);

            sign = TextureLoader.loadPacked("entities",Item.this.d.name);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            if (!isCollected) {
                // The bob offset follows sin(rot) and stays within ±1.8. For example, at rot ≈
                // 1.57 it is 1.8. It repeats about every 6.28 seconds of updates.
                float dy = (float)Math.sin(rot)*1.8f;
                DrawUtils.draw(sb,shine,getPP(getPosition().x,0),getPP(getPosition().y,dy),rot);
                DrawUtils.draw(sb,sign,getPP(getPosition().x,0),getPP(getPosition().y,dy),0);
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
     * The only collection state. The contact handler, the particle remove checker and the
     * representation all read it live, so one write in collect() affects all of them.
     */
    private boolean isCollected = false;
    private final SpawnInfo spawnInfo;

    /**
     * @param d The Entity's data that also describes its state
     * @param alreadyCollected Whether the item is already collected
     */
    public Item(ItemData d, boolean alreadyCollected) {
        super(d,null);

        isCollected = alreadyCollected;

        // The spawn point sits one unit below the item. The hero appears there instantly, facing
        // the way the item's data says. onSpawn is deliberately a no-op.
        spawnInfo = new SpawnInfo(MathUtils.offsetVector2(d.position,0,-1), Hero.AppearType.Instantly, d.facingRight, d.sid) {
            @Override public void onSpawn() {}
        };

        setRepresentation(new ItemRepresentation());

        // Center
        Fixture main = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(), 0, 0, FC.Enemy, new FC[] {FC.Hero}, true,this);

        // An item that is already collected gets no contact handler, particle effect or light, so
        // it stays invisible and inert. Its sensor fixture still exists.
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

        // The glow is never paused. It is removed once isCollected turns true.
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
     * The assert fires only when assertions are enabled. Otherwise a second call would add the
     * item to the hero again.
     */
    public void collect(Hero h) {
        assert(!isCollected);

        SL.get(ParticleManager.class).add("diamondCollect1", d.position.x, d.position.y);

        // The hero receives the item before the flag flips. The handler and the glow see the item
        // as collected only after the hand-off.
        h.addItem(this);
        isCollected = true;
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    /**
     * The light is removed by sid whether or not the constructor added one.
     */
    @Override public void destroy(boolean silent) {
        super.destroy(silent);
        SL.get(Darkness.class).removeLight(d.sid);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override public SpawnInfo getSpawnInfo() {
        return spawnInfo;
    }

    public String getName() {
        return d.name;
    }

}
