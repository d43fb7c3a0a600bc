/*
 * Physics-driven crystal shard that a wisp can carry and that locks into a stand of the same
 * colour. Its body carries a diamond-shaped solid fixture, a tiny sensor that the stand's top
 * sensor detects, and a wisp-grab circle whose handler offers a grab token. Grabbing makes the
 * main fixture light and releasing restores it. fix(), called by the stand, makes the shard heavy,
 * refuses further grabs and unpauses a coloured glow effect. Each update moves the glow with a
 * fixed shard, respawns the shard at its load position if it drops below y 0, then advances the
 * grab handler.
 */
package entities.riddles;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.IActor;
import entities.MyEntity;
import entities.Wisp;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;

public class Shard extends MyEntity<Shard.ShardData> implements Wisp.IGrabbable {
    /**
     * Also used by ShardStand to size its cradle, so changing these reshapes both.
     */
    public static final float HEIGHT = 1.8F;
    public static final float WIDTH = 1.2F;
    private static final float MAIN_DENSITY = 1;
    private static final float FIXED_DENSITY = 10;
    private final Fixture main;
    private final SimpleActionTokenContactHandler atch;
    private final ParticleEffect pe;
    /**
     * Set only by fix() and never cleared here, so a fixed shard stays fixed.
     */
    private boolean fixed = false;

    public Shard(ShardData d) {
        super(d, null);
        this.setRepresentation(new ShardRep());

        final float yOffset = -0.3f;
        // With yOffset the diamond spans y 0.9 down to -0.9, a total of HEIGHT 1.8, and is WIDTH
        // 1.2 wide at y -0.3.
        Vector2[] tmp = {new Vector2(0, HEIGHT - 0.6f + yOffset),
                new Vector2(WIDTH / 2, 0 + yOffset),
                new Vector2(0, -0.6f + yOffset),
                new Vector2(-WIDTH / 2, 0 + yOffset)};
        this.main = Box2DUtils.createPolygonFixture(this.body, tmp, MAIN_DENSITY,
                0.5f,
                FC.Neutral, new FC[]{FC.Solid, FC.Neutral}, false, this);
        // Tiny sensor at the diamond's widest point, in category Enemy and colliding only with
        // Neutral, which matches the stand's sensor (Neutral, colliding with Enemy).
        Box2DUtils.createCircleFixture(this.body, 0.03f, new Vector2(0, yOffset), 1f, 1, FC.Enemy, new FC[]{FC.Neutral}, true, this);

        this.body.setAngularDamping(1.6f);
        this.body.setLinearDamping(2f);

        // Grab area of radius 0.9 centred 0.8 above the body origin, with zero density so it adds
        // no mass.
        Fixture connector = Box2DUtils.createCircleFixture(this.body, 0.9f, new Vector2(0, 0.8f), 0, 0,
                FC.WispGrab, new FC[]{FC.Wisp}, true, this);

        Wisp.IGrabToken grabToken = new Wisp.IGrabToken() {
            @Override
            public Body getBody() {
                return Shard.this.body;
            }

            @Override
            public float getOffsetX() {
                return 0;
            }

            @Override
            public float getOffsetY() {
                // Same 0.8 as the connector's centre, so the wisp holds the shard there.
                return 0.8f;
            }

            @Override
            public Wisp.IGrabbable getGrabbable() {
                return Shard.this;
            }

            @Override
            public boolean canBeActedOn(IActor actor) {
                // A fixed shard can no longer be grabbed.
                return !Shard.this.fixed;
            }

            @Override
            public boolean forceRelease() {
                return false;
            }
        };
        this.atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(connector, IActor.class, grabToken));

        if (d.tilted) {
            // Tilted shards start rotated a quarter turn.
            this.body.setTransform(d.position.x, d.position.y, (float) (Math.PI / 2));
        }

        // The glow starts 0.5 below the shard, is never removed and stays paused until fixed; its
        // tint is picked by the colour's ordinal.
        this.pe = SL.get(ParticleManager.class).add("shardGlow1", d.position.x, d.position.y - 0.5f,
                new ParticleManager.RemoveChecker() {
                    @Override
                    public boolean shouldRemove() {
                        return false;
                    }
                }, new ParticleManager.PauseChecker() {
                    @Override
                    public boolean isPaused() {
                        return !Shard.this.fixed;
                    }
                }, ShardData.colors[d.color.ordinal()]);
    }

    public void update(float dTime) {
        super.update(dTime);

        if (this.fixed) {
            // Only a fixed shard moves its glow; coordinates are scaled by 8, e.g. x 2.5 becomes
            // 20.
            this.pe.setPosition(this.d.position.x * 8, this.d.position.y * 8);
        }

        if (this.d.position.y < 0) {
            // Respawn restores the load position and the starting angle, 0 or a quarter turn if
            // tilted.
            this.body.setTransform(this.d.initialPosition, this.d.tilted ? (float) (Math.PI / 2) : 0);
        }

        this.atch.update(dTime);
    }

    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 1, false);
    }

    public boolean isDead() {
        return false;
    }

    public void startBeingGrabbed() {
        // Box2D does not recompute body mass when a fixture's density changes, so resetMassData
        // must follow each setDensity.
        this.main.setDensity(0.07f);
        this.body.resetMassData();
    }

    public void stopBeingGrabbed() {
        // A shard fixed while held keeps FIXED_DENSITY on release instead of reverting to
        // MAIN_DENSITY.
        if (!this.fixed) {
            this.main.setDensity(MAIN_DENSITY);
        }
        this.body.resetMassData();
    }

    public ShardData.Color getColor() {
        return this.d.color;
    }

    public void fix() {
        this.fixed = true;
        this.main.setDensity(FIXED_DENSITY);
        this.body.resetMassData();
    }

    public int getZ() {
        return -1;
    }

    public static class ShardData extends MyEntityData {
        /**
         * Copy of the constructor's position, used as the respawn point in update.
         */
        private final Vector2 initialPosition = new Vector2();
        @Attribute
        private Color color;
        @Attribute
        private boolean tilted;

        public ShardData(@Element(name = "position") Vector2 position,
                         @Attribute(name = "sid") long sid,
                         @Attribute(name = "tilted") boolean tilted,
                         @Attribute(name = "color") Color color) {
            super(position, sid);
            this.color = color;
            this.tilted = tilted;
            this.initialPosition.set(position);
        }

        public static enum Color {
            /**
             * Declaration order is the index into colors, so reordering or adding constants
             * requires matching entries there.
             */
            Red, Green, Blue, Violett;
        }

        /**
         * Tints in Color ordinal order: Red, Green, Blue, Violett.
         */
        public static com.badlogic.gdx.graphics.Color[] colors = {
                new com.badlogic.gdx.graphics.Color(1, 0.5f, 0.5f, 1),
                new com.badlogic.gdx.graphics.Color(0.5f, 1, 0.5f, 1),
                new com.badlogic.gdx.graphics.Color(0.5f, 0.5f, 1, 1),
                new com.badlogic.gdx.graphics.Color(1, 0.5f, 1, 1),
        };
    }

    private class ShardRep extends Representation {
        private final TextureRegion tr;
        private final TextureRegion glow = TextureLoader.loadPacked("entities", "shardGlow");
        private float pulsateTime = 0;

        public ShardRep() {
            // Visible area follows the shard's current position with a 1.5 by 1.5 extent.
            this.visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                public float getY() {
                    return Shard.this.d.position.y;
                }

                @Override
                public float getX() {
                    return Shard.this.d.position.x;
                }
            }, 1.5f, 1.5f);

            TextureRegion t = null;
            switch (Shard.this.d.color) {
                case Red:
                    t = TextureLoader.loadPacked("entities", "shardRed");
                    break;
                case Green:
                    t = TextureLoader.loadPacked("entities", "shardGreen");
                    break;
                case Blue:
                    t = TextureLoader.loadPacked("entities", "shardBlue");
                    break;
                case Violett:
                    t = TextureLoader.loadPacked("entities", "shardViolett");
                    break;
            }
            this.tr = t;
        }

        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            final float px = this.getPP(Shard.this.getPosition().x, 0);
            final float py = this.getPP(Shard.this.getPosition().y, -0.3f);

            // Glow alpha equals the grab highlight percentage, and the batch colour is reset to
            // white afterwards so later draws are not faded.
            if (Shard.this.atch.isHighlighted()) {
                final float p = Shard.this.atch.getHighlightPercentage();
                sb.setColor(1, 1, 1, p);
                DrawUtils.draw(sb, this.glow, px, py, Shard.this.body.getAngle());
                sb.setColor(com.badlogic.gdx.graphics.Color.WHITE);
            }

            if (Shard.this.fixed) {
                sb.end();
                // Pulsing value (cos(5t)+1)/2*0.2 swings between 0.2 at t 0 and 0 at t about 0.63,
                // a period of about 1.26 seconds; the batch is ended and restarted around it.
                sb.beginWith((float) (Math.cos(this.pulsateTime * 5) + 1) / 2 * 0.2f, 1);
                DrawUtils.draw(sb, this.tr, px, py, Shard.this.body.getAngle());
                sb.endWith();
                sb.begin();
            } else {
                DrawUtils.draw(sb, this.tr, px, py, Shard.this.body.getAngle());
            }
        }

        public void update(float dTime) {
            super.update(dTime);
            // Accumulated time drives the pulse of a fixed shard.
            this.pulsateTime += dTime;
        }
    }
}
