/*
 * A static, rope-shaped sensor strip stretched horizontally around its anchor position. While the
 * hero overlaps it, the hero holds a reference to this rope, and the rope exposes its left and
 * right end x coordinates. A permanent contact handler sets that reference when contact begins and
 * clears it when contact ends. The representation draws an anchor at each end and fills the span
 * with rotated rope segments.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

/**
 * A lightweight entity to represent a rope that is taut between two points.
 * The anchor point is the center position and the rope stretches left and right
 */
public class TautRope extends MyEntity<TautRope.TautRopeData> {
    public TautRope(TautRopeData d) {
        super(d, null);
        this.setRepresentation(new TautRopeRepresentation());
        // A strip d.length wide and 0.1 high, centred on the anchor and filtered to the hero; it
        // uses the same trailing flag as the gate's trigger strip.
        Fixture main = Box2DUtils.createPolygonFixture(body, d.length, 0.1f, new Vector2(), 0,0, FC.Enemy, new FC[]{FC.Hero}, true, this);

        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
            @Override
            public boolean removeMe() {
                // Returning false keeps the handler registered for as long as the simulator runs,
                // since the rope never dies.
                return false;
            }

            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, Hero entity) {
                super.onBegin(c, a, b, entity);
                // Entering the strip hands this rope to the hero; leaving it clears the hero's
                // rope to null.
                entity.setTautRope(TautRope.this);
            }

            @Override
            public void onEnd(Contact c, Fixture a, Fixture b, Hero entity) {
                super.onEnd(c,a,b,entity);
                entity.setTautRope(null);
            }
        });
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    public float getRightEnd() {
        // The ends are the anchor plus and minus half the length; a rope of length 3 at x=10 spans
        // 8.5 to 11.5.
        float x = d.position.x;
        return x + d.length/2.0f;
    }

    public float getLeftEnd() {
        return d.position.x - d.length/2.0f;
    }

    private class TautRopeRepresentation extends Representation {
        private final TextureRegion rope = TextureLoader.loadPacked("entities", "rope");
        private final TextureRegion anchor = TextureLoader.loadPacked("entities", "ropeAnchor");

        public TautRopeRepresentation() {
            this.visualArea = new StaticVisualArea(d.position, d.length, 1.0f);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            // Multiplying the half-length by 8 turns world units into the offset units getPPR
            // uses, and the anchors are rotated by plus and minus pi/2 to face each other.
            DrawUtils.draw(sb, anchor, getPPR(d.position.x, -d.length/2.0f*8.0f), getPPR(d.position.y, -0.5f), 1.5707964f);
            DrawUtils.draw(sb, anchor, getPPR(d.position.x, d.length/2.0f*8.0f), getPPR(d.position.y, -0.5f), -1.5707964f);

            // One segment per 4 offset units; a length of 3 gives 24/4 = 6 segments at offsets
            // -12, -8, -4, 0, 4 and 8, and the int cast drops any remainder.
            int num = (int)(d.length*8.0f/4.0f);
            for (int i = 0; i < num; i++) {
                DrawUtils.draw(sb, rope, getPPR(d.position.x, -d.length/2.0f*8.0f + i*4), getPPR(d.position.y, 0.0f), 1.5707964f);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }
    }

    public static class TautRopeData extends MyEntityData {
        @Attribute
        private final float length;

        public TautRopeData(
                @Element(name="position") Vector2 position,
                @Attribute(name="sid")      long sid,
                @Attribute(name="length")      float length
        ) {
            super(position, sid);
            this.length = length;
        }
    }
}
