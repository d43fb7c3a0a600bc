/*
 * Runs a hazard line that spawns cloud platforms at the start point on a timer and moves them
 * toward the end point until they pass it. Each cloud has a kinematic body, a particle effect and
 * a stone rail registered with the rail manager, and goes back to a pool once it passes its goal.
 * Sensors at both endpoints hit any contact that implements IHitCB and show a particle burst
 * there. The constructor pre-runs spawning and movement so clouds are already spread along the
 * line. The representation draws the clouds plus a base and a pulsing glow at each end.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Pool;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.CondUtils;
import utils.DFM;
import utils.Direction4;
import utils.Direction4Utils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.ShapeDrawer;
import utils.StaticVisualArea;
import utils.TextureLoader;
import utils.Timer;

public class MovingCloudLine extends MyEntity<MovingCloudLine.MovingCloudLineData>{

    /**
     * Cloud size in world units. It sets the rail width (WIDTH plus 0.5 on each side) and places
     * the rail and the particle effect on the cloud's top edge.
     */
    public static float WIDTH = 2.0f, HEIGHT = 1.0f;

    /**
     * Every cloud the pool builds is also recorded in allClouds, because free clouds sit in the
     * pool and destroy would otherwise miss their bodies.
     */
    private Pool<Cloud> cloudPool = new Pool<Cloud>() {
        @Override
        protected Cloud newObject() {
            Cloud c = new Cloud();
            allClouds.add(c);
            return c;
        }
    };

    private final List<Cloud> allClouds = new ArrayList<Cloud>();

    /**
     * Set by destroy and read by each cloud's particle RemoveChecker, so setting it drops the
     * effects of all clouds, pooled ones included.
     */
    private boolean cloudsRemoved = false;


    /**
     * Holds only the clouds now moving. update takes them from the pool and returns them to it,
     * and the representation draws this list.
     */
    private final List<Cloud> clouds = new ArrayList<Cloud>();

    /**
     * Reset by update after each spawn, so one cloud starts every spacing seconds.
     */
    private final Timer cloudSpawnTimer;

    public MovingCloudLine(MovingCloudLineData d) {
        super(d, null);
        cloudSpawnTimer = new Timer(d.spacing, true);
        
        setRepresentation(new MovingCloudLineRepresentation());
        
        // The sensors lie across the path. For Up or Down they are 2.5 wide and 0.3 tall; for Left
        // or Right they are 0.3 wide and 2.5 tall.
        float sensorWidth = CondUtils.oneOf(d.direction, new Direction4[] {Direction4.Down, Direction4.Up}) ? 2.5f : 0.3f;
        float sensorHeight = CondUtils.oneOf(d.direction, new Direction4[] {Direction4.Right, Direction4.Left}) ? 2.5f : 0.3f;

        Fixture sensorStart = Box2DUtils.createPolygonFixture(body, sensorWidth, sensorHeight, new Vector2(), 1, 1, FC.Enemy, new FC[] {FC.Hero}, true, this);
        // The offset is end minus position, so this sensor sits on the end point relative to the
        // body at the start.
        Fixture sensorEnd = Box2DUtils.createPolygonFixture(body, sensorWidth, sensorHeight, new Vector2(d.end.x - d.position.x, d.end.y - d.position.y), 1, 1, FC.Enemy, new FC[] {FC.Hero}, true, this);

        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(sensorStart, IHitCB.class) {

            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, IHitCB e) {
                super.onBegin(c, a, b, e);

                // Only contacts whose canBeHit is true are hit, with the start point as origin and
                // 15 passed as the amount.
                if (e.canBeHit()) {
                    e.hit(new Vector2(d.position), 15);
                    SL.get(ParticleManager.class).add("movingCloudLineHurt1", d.position.x, d.position.y);
                }
            }

            @Override
            public boolean removeMe() {
                return false;
            }
        });

        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(sensorEnd, IHitCB.class) {

            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, IHitCB e) {
                super.onBegin(c, a, b, e);

                // Same as the start sensor, but the hit and the particle burst use the end point.
                if (e.canBeHit()) {
                    e.hit(new Vector2(d.end), 15);
                    SL.get(ParticleManager.class).add("movingCloudLineHurt1", d.end.x, d.end.y);
                }
            }

            @Override
            public boolean removeMe() {
                return false;
            }
        });


        // run for some seconds even before activation has been called
        for (int i = 0; i < 100; i++) {
            // 100 steps of 0.4 give 40 seconds of spawning. Clouds are moved by hand with
            // setTransform by speed times dTime along the direction angle, so speed 2 moves each
            // cloud 0.8 units per step. Cloud.update reads that position back to detect that a
            // cloud has passed its goal.
            float dTime = 0.4f;

            update(dTime);
            for (Cloud cl : clouds) {
                Vector2 p = cl.bodyInner.getPosition();
                cl.bodyInner.setTransform(p.x + (float)Math.cos(Direction4Utils.getRotationFromDirection(d.direction)) * d.speed * dTime,
                        p.y + (float)Math.sin(Direction4Utils.getRotationFromDirection(d.direction)) * d.speed * dTime, 0);
            }
        }

        // Added only after the pre-run, as a circle in the Chunk category with an empty collision
        // list.
        Box2DUtils.createCircleFixture(body, 1, 0, 0, FC.Chunk, new FC[0], true, this);
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);

        cloudsRemoved = true;
        // Iterates allClouds rather than clouds, so bodies of pooled clouds are destroyed too.
        for (Cloud cl : allClouds) {
            SL.get(Simulator.class).destroyBody(cl.bodyInner, silent);
        }
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0, true);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        cloudSpawnTimer.update(dTime);
        // At most one cloud spawns per call, even when dTime is longer than spacing.
        if (cloudSpawnTimer.isFinished()) {
            Cloud c = cloudPool.obtain();
            c.init(d.direction, d.position, d.end);
            clouds.add(c);

            cloudSpawnTimer.reset();
        }

        // After remove(i), the next cloud shifts into slot i. So i and the cached size s are both
        // decremented, which visits that cloud and stops at the new end.
        int s = clouds.size();
        for (int i = 0; i < s; i++) {
            Cloud c = clouds.get(i);
            if (c.update(dTime)) {
                cloudPool.free(c);
                clouds.remove(i);
                i--;
                s--;
            }
        }
    }

    @Override
    public boolean isDead() {
        // Never reports itself dead, so the line is not cleared through this check.
        return false;
    }

    @Override
    public int getZ() {
        return 10;
    }

    /**
     * A pooled cloud platform. Its body and particle effect are made once in the constructor and
     * reused. init restarts it at the start point, and update reports when it has passed the goal.
     */
    private class Cloud implements Pool.Poolable {
        private final Vector2 goal = new Vector2(), position = new Vector2();
        private boolean isActive = false;

        private final Body bodyInner;
        private final ParticleEffect pe;

        public Cloud() {
            bodyInner = Box2DUtils.createBody(new Vector2(), BodyDef.BodyType.KinematicBody, 0, true);
            // The effect is frozen while the cloud is inactive and is removed once the line is
            // destroyed. A pooled cloud keeps its effect but does not animate it.
            pe = SL.get(ParticleManager.class).add("movingCloud1", 0, 0, new ParticleManager.RemoveChecker() {
                @Override
                public boolean shouldRemove() {
                    return cloudsRemoved;
                }
            }, new ParticleManager.PauseChecker() {
                @Override
                public boolean isPaused() {
                    return !isActive;
                }
            });
        }

        /**
         * The direction argument is not read. Velocity comes from the line's own direction, with
         * speed along one axis; for example, Left with speed 3 gives (-3, 0).
         */
        public void init(Direction4 direction, Vector2 start, Vector2 goal) {
            isActive = true;
            position.set(start);
            this.goal.set(goal);
            bodyInner.setTransform(start, 0);

            Vector2 vel = new Vector2();
            switch (d.direction) {
            case Up:
                vel.y = d.speed;
                break;
            case Right:
                vel.x = d.speed;
                break;
            case Down:
                vel.y = -d.speed;
                break;
            case Left:
                vel.x = -d.speed;
                break;
            }
            bodyInner.setLinearVelocity(vel);

            List<Vector2> l = new LinkedList<Vector2>();
            // The rail spans the cloud's top. For start (10, 5) the points are (8.5, 5.5) and
            // (11.5, 5.5).
            l.add(new Vector2(start.x - WIDTH / 2 - 0.5f, start.y + HEIGHT / 2));
            l.add(new Vector2(start.x + WIDTH / 2 + 0.5f, start.y + HEIGHT / 2));

            // Each init adds a new rail candidate on bodyInner. Its remove callback returns true
            // once the cloud goes inactive, which ties the rail to this one run of the cloud.
            SL.get(RailManager.class).addLateCandidate(SL.get(RailManager.class).new RailCandidate(l, bodyInner, start, true, true, Rail.Surface.Stone, new RailManager.IRemoveCallback() {

                @Override
                public boolean shouldBeRemoved() {
                    return !isActive;
                }
            }, null, null));
        }

        public boolean update(float dTime) {
            // The position comes from the body, which moves by its linear velocity or, during the
            // constructor's pre-run, by setTransform.
            position.set(bodyInner.getPosition());
            // The effect is placed at 8 units per world unit on the cloud's top edge, shifted down
            // 3.
            pe.setPosition(position.x * 8, (position.y + HEIGHT / 2) * 8 - 3);

            // deactivate once the goal has been passed in the direction of travel
            switch (d.direction) {
            case Up:
                if (position.y > goal.y) {
                    isActive = false;
                }
                break;
            case Right:
                if (position.x > goal.x) {
                    isActive = false;
                }
                break;
            case Down:
                if (position.y < goal.y) {
                    isActive = false;
                }
                break;
            case Left:
                if (position.x < goal.x) {
                    isActive = false;
                }
                break;
            }

            // True means the goal has been passed, which tells MovingCloudLine.update to free this
            // cloud to the pool.
            return !isActive;
        }

        /**
         * Left empty because init sets the state a reused cloud needs.
         */
        @Override
        public void reset() {

        }
    }

    // -------------------------------------------------------------------------
    // DATA CONTAINER
    // -------------------------------------------------------------------------

    public static class MovingCloudLineData extends MyEntityData {

        @Element
        private final Vector2 end;
        /**
         * Not serialized; the constructor derives it from position and end.
         */
        private final Direction4 direction;

        @Attribute
        private final float speed, spacing;

        public MovingCloudLineData(@Element(name = "position") Vector2 position,
                                   @Element(name = "end") Vector2 end,
                                   @Attribute(name = "sid") long sid,

                                   @Attribute(name = "speed") float speed,
                                   @Attribute(name = "spacing") float spacing) {
            super(position, sid);
            this.end = end;
            // The angle of the start-to-end vector is reduced to one of four directions. For
            // example, position (0, 0) and end (10, 1) give atan2(1, 10), about 0.1 rad.
            direction = Direction4Utils.discretizeDirection((float) Math.atan2(end.y - position.y, end.x - position.x));

            this.speed = speed;
            this.spacing = spacing;
        }
    }

    // -------------------------------------------------------------------------
    // REPRESENTATION
    // -------------------------------------------------------------------------

    private class MovingCloudLineRepresentation extends Representation {

        private final TextureRegion main, base, glow;

        private float glowAccum = 0;

        public MovingCloudLineRepresentation() {
            main = TextureLoader.loadPacked("entities", "movingCloud");
            base = TextureLoader.loadPacked("entities", "movingCloudBase");
            glow = TextureLoader.loadPacked("entities", "movingCloudGlow");

            // The visible area stretches 99999 along the axis of travel and 3 across it. A Right
            // line, for example, gets width 99999 and height 3.
            visualArea = new StaticVisualArea(d.position,
                                              (d.direction != Direction4.Down && d.direction != Direction4.Up) ? 99999 : 3,
                                              (d.direction == Direction4.Down || d.direction == Direction4.Up) ? 99999 : 3);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            // draw clouds
            for (Cloud cl : clouds) {
                // Only clouds in the active list are drawn; pooled ones are skipped.
                DrawUtils.draw(sb, main, getPP(cl.position.x, -11), getPP(cl.position.y, -6));
            }
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);

            // The glow length pulses between 6 and 8 as the cosine of glowAccum times 80 swings
            // between -1 and 1.
            float glowSize = 7 + (float)Math.cos(glowAccum * 80) * 1;
            // The start glow is shifted half its length along the direction of travel and rotated
            // to lie along the path.
            DrawUtils.drawStretched(sb, glow,
                                    getPP(d.position.x, 0) + (float)Math.cos(Direction4Utils.getRotationFromDirection(d.direction)) * glowSize / 2,
                                    getPP(d.position.y, 0) + (float)Math.sin(Direction4Utils.getRotationFromDirection(d.direction)) * glowSize / 2,
                                    glow.getRegionWidth(), glowSize, Direction4Utils.getRotationFromDirection(d.direction) - MathUtils.PI / 2);
            DrawUtils.draw(sb, base, getPP(d.position.x, 0), getPP(d.position.y, 0), Direction4Utils.getRotationFromDirection(d.direction) - MathUtils.PI / 2);

            // At the end point, the glow and base are turned a further PI and drawn flipped, so
            // they face back toward the start.
            DrawUtils.drawStretched(sb, glow,
                                    getPP(d.end.x, 0) + (float)Math.cos(Direction4Utils.getRotationFromDirection(d.direction) + MathUtils.PI) * glow.getRegionHeight() / 2,
                                    getPP(d.end.y, 0) + (float)Math.sin(Direction4Utils.getRotationFromDirection(d.direction) + MathUtils.PI) * glow.getRegionHeight() / 2,
                                    glow.getRegionWidth(), glowSize, MathUtils.PI / 2 + Direction4Utils.getRotationFromDirection(d.direction), true, false);
            DrawUtils.draw(sb, base, getPP(d.end.x, 0), getPP(d.end.y, 0), Direction4Utils.getRotationFromDirection(d.direction) + MathUtils.PI / 2, true, false);

            // Debug overlay: with the movingPlatforms flag on, a red line joins start and end,
            // scaled by 8 like the particle positions.
            if (DFM.isActive("movingPlatforms")) {
                ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.RED);
                ShapeDrawer.line(8 * d.position.x, 8 * d.position.y, 8 * d.end.x, d.end.y * 8);
                ShapeDrawer.end(sb);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);

            // glowAccum counts elapsed time and drives the glow pulse in drawFront.
            glowAccum += dTime;
        }
    }
}
