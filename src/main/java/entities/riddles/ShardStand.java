/*
 * Static pedestal that accepts a shard of its own colour and fires a trigger when one arrives. Its
 * solid outline is a post that widens into a notched cradle sized from Shard's dimensions, split
 * into convex pieces. A tiny sensor at the cradle's top watches for the shard's small sensor. When
 * a same-coloured shard touches it, the stand fixes the shard and reports TriggerState.On to the
 * registered callback, if there is one. The constructor stores the stand in its data object, which
 * hands it out through getTrigger.
 */
package entities.riddles;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.MyEntity;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerData;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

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

public class ShardStand extends MyEntity<ShardStand.ShardStandData> implements ITrigger {
    /**
     * Only one callback is held; a later addCallback replaces the earlier one.
     */
    private ITriggerCallback cb;

    public ShardStand(ShardStandData d) {
        super(d, null);
        this.setRepresentation(new ShardStandRepresentation());

        d.setTrigger(this);

        final float standWidth = 0.7f;
        final float standHeight = Shard.HEIGHT;

        // Outline runs from a 0.7-wide base up to cradle corners at plus and minus 0.6 at height
        // 1.8, with a notch dipping to 1.2 in the middle; the notch makes it concave.
        Vector2[] tmp = {new Vector2(standWidth / 2, 0),
                new Vector2(Shard.WIDTH / 2, standHeight),
                new Vector2(0, standHeight - 0.6f),
                new Vector2(-Shard.WIDTH / 2, standHeight),
                new Vector2(-standWidth / 2, 0)};
        // Box2D polygon fixtures must be convex, so the concave outline is split and each piece
        // becomes its own fixture.
        List<Vector2[]> tmp2 = MathUtils.convexifyPolygon(tmp);
        for (Vector2[] t : tmp2) {
            Box2DUtils.createPolygonFixture(this.body, t, 1,
                    1,
                    FC.Neutral, new FC[]{FC.Solid, FC.Neutral}, false, this);
        }

        // Sensor of radius 0.03 at the cradle's top height, colliding only with Enemy-category
        // fixtures such as the shard's tiny sensor.
        Fixture sensor = Box2DUtils.createCircleFixture(this.body, 0.03f, new Vector2(0, standHeight), 1, 1, FC.Neutral, new FC[]{FC.Enemy}, true, this);
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Shard>(sensor, Shard.class) {
            @Override
            public boolean removeMe() {
                return false;
            }

            @Override
            protected void onBegin(Contact c, Fixture a, Fixture b, Shard e) {
                // A shard of a different colour is ignored and stays loose and grabbable.
                if (e.getColor() == d.color) {
                    e.fix();
                    if (ShardStand.this.cb != null) ShardStand.this.cb.onTrigger(ITrigger.TriggerState.On);
                }
            }
        });
    }

    protected Body createBody(Vector2 position) {
        // Static body, so the stand is never moved by the shards resting in it.
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0, true);
    }

    public void update(float dTime) {
        super.update(dTime);
    }

    public void destroy(boolean silent) {
        super.destroy(silent);
    }

    public boolean isDead() {
        return false;
    }

    public void addCallback(ITriggerCallback cb) {
        this.cb = cb;
    }

    public static class ShardStandData extends MyEntityData implements ITriggerData {
        @Attribute
        private final Shard.ShardData.Color color;
        /**
         * Set by the ShardStand constructor; getTrigger returns null before a stand is built from
         * this data.
         */
        private ITrigger t;

        public ShardStandData(@Element(name = "position") Vector2 position,
                              @Attribute(name = "sid") long sid,
                              @Attribute(name = "color") Shard.ShardData.Color color) {
            super(position, sid);
            this.color = color;
        }

        @Override
        public ITrigger getTrigger() {
            return this.t;
        }

        public void setTrigger(ITrigger t) {
            this.t = t;
        }
    }

    private class ShardStandRepresentation extends Representation {
        private final TextureRegion base = TextureLoader.loadPacked("entities", "shardStandBase");
        private final TextureRegion indicator;

        public ShardStandRepresentation() {
            // Fixed 2 by 4 visible area at the stand's position.
            this.visualArea = new StaticVisualArea(ShardStand.this.d.position, 2, 4);

            TextureRegion t = null;
            switch (ShardStand.this.d.color) {
                case Red:
                    t = TextureLoader.loadPacked("entities", "shardStandIndicatorRed");
                    break;
                case Green:
                    t = TextureLoader.loadPacked("entities", "shardStandIndicatorGreen");
                    break;
                case Blue:
                    t = TextureLoader.loadPacked("entities", "shardStandIndicatorBlue");
                    break;
                case Violett:
                    t = TextureLoader.loadPacked("entities", "shardStandIndicatorViolett");
                    break;
            }
            this.indicator = t;
        }

        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            // The indicator is drawn before the base, so the base is drawn over it where they
            // overlap.
            DrawUtils.draw(sb, this.indicator, this.getPP(ShardStand.this.d.position.x, -2.5f), this.getPP(ShardStand.this.d.position.y, 4));
            DrawUtils.draw(sb, this.base, this.getPP(ShardStand.this.d.position.x, -4.5f), this.getPP(ShardStand.this.d.position.y, 0));
        }

        public void update(float dTime) {
            super.update(dTime);
        }
    }
}
