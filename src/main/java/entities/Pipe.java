/*
 * Models a pipe as a static Box2D entity laid along a polyline of vertices that carries the hero
 * from one end to the other. A sensor fixture, registered with the simulator's contact listener,
 * hands this pipe to any Hero that touches it while the pipe is active. The hero's body is then
 * meant to be driven by goWithTheFlow, which snaps it onto the nearest segment each call and
 * reports when it reaches the final vertex. Triggers switch the active flag, which also freezes or
 * restarts the bubble animation drawn by the inner representation. PipeData precomputes the
 * corner, direction and augmented-vertex data that both movement and drawing read.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Pool;

import entities.hero.Hero;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;
import entities.trigger.ITriggerableData;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.CondUtils;
import utils.DFM;
import utils.Direction4;
import utils.Direction4Utils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.ShapeDrawer;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Pipe extends MyEntity<Pipe.PipeData> implements ITriggerable {

    /**
     * The representation reads d's vertices and corners, so it can only be built after super has
     * stored the data; the data then keeps this pipe as its triggerable.
     */
    public Pipe(PipeData data) {
        super(data, null);
        setRepresentation(new PipeRepresentation());
        data.setTriggerable(this);

        Fixture heroSensor;
        // The sensor is 1.3 by 0.1 when the start faces up or down and 0.1 by 1.3 otherwise, so it
        // lies across the start direction; it is placed at the body's position with no offset.
        if (CondUtils.oneOf(data.startDir, new Direction4[]{Direction4.Down, Direction4.Up}))
            heroSensor = Box2DUtils.createPolygonFixture(body, 1.3f, 0.1f, new Vector2(), 0.0f, 0.0f, FC.Neutral,
                    new FC[]{FC.Hero}, true, null);
        else
            heroSensor = Box2DUtils.createPolygonFixture(body, 0.1f, 1.3f, new Vector2(), 0.0f, 0.0f, FC.Neutral,
                    new FC[]{FC.Hero}, true, null);

        // The handler is never removed because removeMe returns false, so the sensor stays live
        // for the pipe's whole lifetime.
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(heroSensor, Hero.class) {
            @Override
            public boolean removeMe() {
                return false;
            }

            @Override
            public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, Hero hero) {
                super.onBegin(contact, fixtureA, fixtureB, hero);
                // Only the begin event is handled, so a hero already overlapping an inactive pipe
                // is not picked up when the pipe is later switched on; it must leave and touch the
                // sensor again.
                if (data.active)
                    hero.setPipe(Pipe.this);
            }
        });
    }

    @Override
    public int getZ() {
        return 999;
    }

    /**
     * Gives no rail candidates; a new empty list is returned on each call.
     */
    public List<RailManager.RailCandidate> createRCs() {
        return new LinkedList<RailManager.RailCandidate>();
    }

    /**
     * Returns true once the body has reached the end of the path; otherwise it places the body on
     * the path and aims its velocity along the nearest segment. The augmented vertices must hold
     * at least two points, or bestID stays -1 and indexing fails.
     */
    public boolean goWithTheFlow(Body body, float speed, float dTime) {
        float bestDist = Float.MAX_VALUE;
        int bestID = -1;
        for (int i = 0; i < d.augmentedVertices.length - 1; i++) {
            float dist = MathUtils.getDistanceToSegment(d.augmentedVertices[i], d.augmentedVertices[i + 1], body.getPosition());
            // With <= a tie goes to the later segment, so at a shared corner vertex the body
            // follows the outgoing segment instead of the incoming one.
            if (dist <= bestDist) {
                bestDist = dist;
                bestID = i;
            }
        }
        Vector2 flowPosition = MathUtils.getClosestPointOnSegment(d.augmentedVertices[bestID], d.augmentedVertices[bestID + 1], body.getPosition());
        // A body past the final vertex projects onto that vertex, so this check is the exit test,
        // and in that case the body is left where it is.
        if (flowPosition.epsilonEquals(d.augmentedVertices[d.augmentedVertices.length - 1], 0.001f))
            return true;

        float dir = (float) Math.atan2(d.augmentedVertices[bestID + 1].y - d.augmentedVertices[bestID].y,
                d.augmentedVertices[bestID + 1].x - d.augmentedVertices[bestID].x);

        // Snapping onto the path each step cancels any sideways drift, and it resets the rotation
        // to 0. Example: segment (0,0)-(0,5) with the body at (0.3,2) gives flowPosition (0,2),
        // dir π/2 and velocity (0, speed).
        body.setTransform(flowPosition, 0);
        body.setLinearVelocity(((float) Math.cos(dir)) * speed, ((float) Math.sin(dir)) * speed);

        return false;
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
    }

    @Override
    public void move_(float dx, float dy) {
        // The vertices, bubble lines and bubble starts hold absolute positions, so each one has to
        // be shifted by hand to follow the body.
        super.move_(dx, dy);
        for (Vector2 p : d.vertices)
            p.add(dx, dy);
        // A separate augmented array shares its leading Vector2 objects with vertices, which were
        // just moved; only its extra final point is its own, and shifting the shared ones again
        // would move them twice.
        if (d.augmentedVertices != d.vertices)
            d.augmentedVertices[d.augmentedVertices.length - 1].add(dx, dy);
        if (getRepresentation() != null)
            for (PipeRepresentation.BubbleLine bl : ((PipeRepresentation) getRepresentation()).bubbleLines) {
                bl.startPosition.add(dx, dy);
                bl.endPosition.add(dx, dy);
                for (PipeRepresentation.StraightBubble b : bl.bubbles)
                    b.start.add(dx, dy);
            }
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
    public void trigger(ITrigger.TriggerState ts, ITrigger source) {
        boolean oldState = d.active;
        // Switch toggles the flag and Off and On set it; any other state leaves it unchanged.
        if (ts == ITrigger.TriggerState.Switch)
            d.active = !d.active;
        else if (ts == ITrigger.TriggerState.Off)
            d.active = false;
        else if (ts == ITrigger.TriggerState.On)
            d.active = true;
        // Only an inactive-to-active change randomizes the bubbles, so they reappear staggered
        // instead of all starting together from the line starts.
        if (!oldState && d.active)
            for (PipeRepresentation.BubbleLine bl : ((PipeRepresentation) getRepresentation()).bubbleLines)
                bl.randomize();
    }

    /**
     * Serialized pipe data. Only position, sid, vertices and active come from XML; corners,
     * directions and augmented vertices are derived in the constructor.
     */
    public static class PipeData extends MyEntityData implements ITriggerableData {
        @ElementArray
        private final Vector2[] vertices;
        /**
         * Optional attribute; a missing value arrives as null and the constructor turns it into
         * true.
         */
        @Attribute(required = false)
        private Boolean active;
        private final CornerData[] corners;
        private final Direction4 startDir, endDir;
        /**
         * Path that goWithTheFlow follows. It is either the same array as vertices or a copy of
         * its references with one extra point.
         */
        private final Vector2[] augmentedVertices;
        private ITriggerable triggerable;

        @Override
        public ITriggerable getTriggerable() {
            return triggerable;
        }

        private void setTriggerable(ITriggerable triggerable) {
            this.triggerable = triggerable;
        }

        public PipeData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
                        @ElementArray(name = "vertices") Vector2[] vertices, @Attribute(name = "active") Boolean active) {
            super(position, sid);
            // The assert runs only when assertions are enabled, yet every later step needs at
            // least two vertices.
            assert (vertices.length >= 2);
            this.vertices = vertices;
            this.active = (active == null) ? true : active;

            // There is one corner per interior vertex; for example, 4 vertices give corners at
            // vertices[1] and vertices[2].
            int numCorners = vertices.length - 2;
            corners = new CornerData[numCorners];
            for (int i = 0; i < numCorners; i++) {
                Direction4 inDir = Direction4Utils.discretizeDirection((float) Math.atan2(vertices[i + 1].y - vertices[i].y,
                        vertices[i + 1].x - vertices[i].x));
                Direction4 outDir = Direction4Utils.discretizeDirection((float) Math.atan2(vertices[i + 2].y - vertices[i + 1].y,
                        vertices[i + 2].x - vertices[i + 1].x));
                // trIndex picks the quarter turn of the corner sprite, which is drawn at trIndex *
                // π/2. For example, Up then Left gives 3 (270°), and Right then Down also gives 3;
                // each incoming direction has one listed turn, and any other outgoing direction
                // falls to the else value.
                int trIndex = 0;
                switch (inDir) {
                    case Up:
                        if (outDir == Direction4.Left)
                            trIndex = 3;
                        else
                            trIndex = 0;
                        break;
                    case Right:
                        if (outDir == Direction4.Down)
                            trIndex = 3;
                        else
                            trIndex = 2;
                        break;
                    case Down:
                        if (outDir == Direction4.Left)
                            trIndex = 2;
                        else
                            trIndex = 1;
                        break;
                    case Left:
                        if (outDir == Direction4.Down)
                            trIndex = 0;
                        else
                            trIndex = 1;
                        break;
                }
                // The corner's bubble line runs from 1.8 units back along the incoming direction
                // to 1.8 units out along the outgoing one, matching the 1.8 by which straight
                // segments are cut short.
                Vector2 startPosition = new Vector2(vertices[i + 1]);
                float rotation = Direction4Utils.getRotationFromDirection(inDir);
                startPosition.add(((float) Math.cos(rotation)) * -1.8f, ((float) Math.sin(rotation)) * -1.8f);
                Vector2 endPosition = new Vector2(vertices[i + 1]);
                rotation = Direction4Utils.getRotationFromDirection(outDir);
                endPosition.add(((float) Math.cos(rotation)) * 1.8f, ((float) Math.sin(rotation)) * 1.8f);

                corners[i] = new CornerData(vertices[i + 1], startPosition, endPosition, inDir, outDir, trIndex);
            }

            // The angle is taken from vertices[1] to vertices[0], so startDir points out of the
            // pipe's open start, not into it.
            float sd = (float) Math.atan2(vertices[0].y - vertices[1].y, vertices[0].x - vertices[1].x);
            startDir = Direction4Utils.discretizeDirection(sd);

            float ed = (float) Math.atan2(vertices[vertices.length - 1].y - vertices[vertices.length - 2].y,
                    vertices[vertices.length - 1].x - vertices[vertices.length - 2].x);
            endDir = Direction4Utils.discretizeDirection(ed);

            // A pipe whose end points up gets an extra point 2 units above the last vertex, so the
            // hero is carried 2 units clear of the opening before goWithTheFlow reports the end.
            if (endDir == Direction4.Up) {
                augmentedVertices = new Vector2[vertices.length + 1];
                int i;
                for (i = 0; i < vertices.length; i++)
                    augmentedVertices[i] = vertices[i];

                augmentedVertices[vertices.length] = new Vector2(vertices[vertices.length - 1].x, vertices[vertices.length - 1].y + 2.0f);
            } else
                augmentedVertices = vertices;
        }

        /**
         * The position field holds the vertex object itself, so it moves with the vertices; the
         * start and end positions are independent copies.
         */
        public static class CornerData {
            public final Direction4 startDir, endDir;
            public final Vector2 position, startPosition, endPosition;
            public final int trIndex;

            public CornerData(Vector2 position, Vector2 startPosition, Vector2 endPosition, Direction4 startDir,
                              Direction4 endDir, int trIndex) {
                this.startDir = startDir;
                this.endDir = endDir;
                this.position = position;
                this.trIndex = trIndex;
                this.startPosition = new Vector2(startPosition);
                this.endPosition = new Vector2(endPosition);
            }
        }
    }

    /**
     * Draws the pipe sprites and animates bubbles along bubble lines. There is one line per
     * segment and one per corner.
     */
    private class PipeRepresentation extends Representation {

        private final List<BubbleLine> bubbleLines = new LinkedList<BubbleLine>();
        private final TextureRegion startPiece = TextureLoader.loadPacked("entities", "pipeStart");
        private final TextureRegion endPiece = TextureLoader.loadPacked("entities", "pipeEnd");
        private final TextureRegion piece = TextureLoader.loadPacked("entities", "pipePiece");
        private final TextureRegion corner = new TextureRegion(TextureLoader.loadPacked("entities", "pipeCorner"), 0, 0, 32, 32);

        public PipeRepresentation() {
            // The visual area is the vertex bounding box padded by 2 units on each side. For
            // (0,0),(10,0) that gives centre (5,0) and size 14 by 4.
            float minX = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            for (Vector2 kp : d.vertices) {
                minX = Math.min(minX, kp.x - 2.0f);
                maxX = Math.max(maxX, kp.x + 2.0f);
                minY = Math.min(minY, kp.y - 2.0f);
                maxY = Math.max(maxY, kp.y + 2.0f);
            }
            visualArea = new StaticVisualArea((minX + maxX) / 2.0f, (minY + maxY) / 2.0f, maxX - minX, maxY - minY);

            // Each segment's bubble line is shortened so it does not overlap the corner lines: it
            // starts 1.8 further in unless it is the first segment, and it ends 1.9 back unless it
            // is the last, which ends 0.3 back. For a middle segment (0,0)-(10,0) that gives
            // (1.8,0)-(8.1,0).
            for (int i = 0; i < d.vertices.length - 1; i++) {
                Vector2 start = new Vector2(d.vertices[i]);
                Vector2 end = new Vector2(d.vertices[i + 1]);
                float dir = (float) Math.atan2(end.y - start.y, end.x - start.x);
                if (i != 0)
                    start.add(1.8f * (float) Math.cos(dir), 1.8f * (float) Math.sin(dir));
                if (i + 1 < d.vertices.length - 1)
                    end.add(-1.9f * (float) Math.cos(dir), -1.9f * (float) Math.sin(dir));
                else
                    end.add(-0.3f * (float) Math.cos(dir), -0.3f * (float) Math.sin(dir));
                // Both diffusion directions are perpendicular to the segment, so bubbles spread
                // sideways across the pipe.
                bubbleLines.add(new BubbleLine(start, end, dir + ((float) Math.PI) / 2, dir + ((float) Math.PI) / 2));
            }
            for (int i = 0; i < d.corners.length; i++) {
                PipeData.CornerData cd = d.corners[i];
                // Corner lines spread bubbles perpendicular to the incoming direction at the start
                // and to the outgoing direction at the end.
                bubbleLines.add(new BubbleLine(cd.startPosition, cd.endPosition,
                        Direction4Utils.getRotationFromDirection(cd.startDir) + ((float) Math.PI) / 2,
                        Direction4Utils.getRotationFromDirection(cd.endDir) + ((float) Math.PI) / 2));
            }
            // New bubbles all start at distance 0, so an active pipe runs 1000 steps of 0.1 s (100
            // simulated seconds) up front to spread them along their lines before the first frame.
            if (d.active)
                for (int i = 0; i < 1000; i++)
                    update(0.1f, true);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera camera) {
            super.draw(sb, camera);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera camera) {
            super.drawFront(sb, camera);

            // Bubbles are drawn first, so the pipe sprites drawn after them are layered on top.
            for (BubbleLine b : bubbleLines)
                b.draw(sb);

            // The start piece is rotated a half turn from startDir, and flipped vertically for
            // Right and Up, so it faces the open end.
            float rot = Direction4Utils.getRotationFromDirection(d.startDir) + (float) Math.PI;
            boolean flipV = false;
            if (d.startDir == Direction4.Right || d.startDir == Direction4.Up)
                flipV = true;
            // The offsets are rounded to whole units before being passed to getPPR.
            DrawUtils.draw(sb, startPiece, getPPR(d.vertices[0].x, -Math.round(((float) Math.cos(rot)) * 4.0f)),
                    getPPR(d.vertices[0].y, Math.round(-((float) Math.sin(rot)) * 3.99f)), rot, false, flipV);

            rot = Direction4Utils.getRotationFromDirection(d.endDir) + (float) Math.PI;
            if (d.endDir == Direction4.Right || d.endDir == Direction4.Up)
                flipV = true;
            else
                flipV = false;
            DrawUtils.draw(sb, endPiece, getPPR(d.vertices[d.vertices.length - 1].x, -((float) Math.cos(rot)) * 4.0f),
                    getPPR(d.vertices[d.vertices.length - 1].y, -((float) Math.sin(rot)) * 4.0f), rot, false, flipV);

            Vector2 last = null;
            for (Vector2 p : d.vertices) {
                if (last != null) {
                    // The segment length is rounded first. The stretched width is 8 per unit minus
                    // 26, so a length of 10 gives 80 - 26 = 54.01; the extra 0.01 keeps the width
                    // from landing on a whole value.
                    float diff = Math.round(p.dst(last));
                    float angle = (float) Math.atan2(p.y - last.y, p.x - last.x);
                    Direction4 dir = Direction4Utils.discretizeDirection(angle);
                    // Pieces running Left or Down are flipped vertically so the sprite keeps the
                    // same side facing out as on Right and Up runs.
                    if (dir == Direction4.Left || dir == Direction4.Down)
                        flipV = true;
                    else
                        flipV = false;
                    DrawUtils.drawStretched(sb, piece, getPPR((p.x + last.x) / 2.0f, 0.0f), getPPR((p.y + last.y) / 2.0f, 0.0f),
                            Math.round((8.0f) * diff - 26.0f) + 0.01f, piece.getRegionHeight(), angle, false, flipV);
                }
                last = p;
            }

            for (PipeData.CornerData cd : d.corners) {
                // The corner sprite uses only the 32 by 32 region at the texture's origin, turned
                // by the trIndex quarter turns.
                float angle = (cd.trIndex) * ((float) Math.PI) / 2;
                DrawUtils.draw(sb, corner, getPPR(cd.position.x, 0.0f), getPPR(cd.position.y, 0.0f), angle);
            }

            // DEBUG ONLY
            if (DFM.isActive("pipe")) {
                // The path is drawn as red lines, scaled by 8 from world units in the same way the
                // bubble positions are.
                ShapeDrawer.begin(camera.getCombinedMatrix(), sb,
                        ShapeRenderer.ShapeType.Line, Color.RED);
                last = null;
                for (Vector2 p : d.vertices) {
                    if (last != null)
                        ShapeDrawer.line(last.x * 8, last.y * 8, p.x * 8, p.y * 8);
                    last = p;
                }
                ShapeDrawer.end(sb);
            }

            // end DEBUG ONLY
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            update(dTime, false);
        }

        /**
         * The atStart flag does not reach the bubbles, which are always updated with false, so
         * they move only while the pipe is active.
         */
        private void update(float dTime, boolean atStart) {
            for (BubbleLine bl : bubbleLines)
                bl.update(dTime);
        }

        /**
         * A straight run of bubbles from startPosition to endPosition. It has a fixed count, and
         * each bubble is reinitialized at the start once it passes the end.
         */
        private class BubbleLine {
            private final StraightBubble[] bubbles;
            public final Vector2 startPosition = new Vector2(), endPosition = new Vector2();
            public final float startDiffusionDir, endDiffusionDir;

            public BubbleLine(Vector2 startPosition, Vector2 endPosition, float startDiffusionDir, float endDiffusionDir) {
                this.startPosition.set(startPosition);
                this.endPosition.set(endPosition);
                this.startDiffusionDir = startDiffusionDir;
                this.endDiffusionDir = endDiffusionDir;
                float length = startPosition.dst(endPosition);
                // There is about one bubble per world unit of length. A line shorter than 0.5
                // units rounds to zero bubbles, so it shows none.
                int numBubbles = Math.round(length);
                bubbles = new StraightBubble[numBubbles];
                for (int i = 0; i < bubbles.length; i++) {
                    bubbles[i] = new StraightBubble();
                    bubbles[i].init(startPosition, endPosition, startDiffusionDir, endDiffusionDir);
                }
            }

            /**
             * A bubble that reports death is restarted with a new random offset, size and speed,
             * so the count on a line never changes.
             */
            public void update(float dTime) {
                for (int i = 0; i < bubbles.length; i++)
                    if (bubbles[i].update(dTime, false))
                        bubbles[i].init(startPosition, endPosition, startDiffusionDir, endDiffusionDir);
            }

            public void draw(SpriteBatch sb) {
                for (int i = 0; i < bubbles.length; i++)
                    bubbles[i].draw(sb);
            }

            /**
             * This only staggers the bubbles' progress; their offsets, sizes and speeds are kept.
             */
            public void randomize() {
                for (int i = 0; i < bubbles.length; i++)
                    bubbles[i].randomize();
            }
        }

        /**
         * A single bubble moving in a straight line. curDist is its progress from start along dir,
         * and dist is where it dies.
         */
        private class StraightBubble implements Pool.Poolable {
            private final Vector2 start = new Vector2();
            private float dir, dist;
            private float curDist;
            private float maxSize, size;
            private float speed;
            private final TextureRegion tr = TextureLoader.loadPacked("entities", "bubbleParticle2");

            /**
             * The travel direction comes from the unshifted line, and both ends are shifted by the
             * same random offset along endDiffusionDir. The bubble therefore runs parallel to the
             * line, up to 1 unit to either side.
             */
            public void init(Vector2 start, Vector2 end, float startDiffusionDir, float endDiffusionDir) {
                dir = (float) Math.atan2(end.y - start.y, end.x - start.x);
                float offset = MathUtils.randomFloat(-1.0f, 1.0f);
                float startOffsetX = ((float) Math.cos(startDiffusionDir)) * offset;
                float startOffsetY = ((float) Math.sin(startDiffusionDir)) * offset;
                float dx = ((float) Math.cos(endDiffusionDir)) * offset;
                float dy = ((float) Math.sin(endDiffusionDir)) * offset;
                this.start.set(start.x + dx, start.y + dy);
                // Because both ends are shifted equally, dist equals the line's own length.
                dist = this.start.dst(end.x + dx, end.y + dy);
                curDist = 0.0f;
                // maxSize is in [1, 2.5] and speed is in [3, 4.5] world units per second.
                maxSize = MathUtils.randomFloat(1.0f, 2.5f);
                size = maxSize;
                speed = MathUtils.randomFloat(3.0f, 4.5f);
            }

            /**
             * @return true if should die
             */
            public boolean update(float dTime, boolean atStart) {
                if (size < maxSize)
                    size += dTime;
                // Progress freezes while the pipe is inactive, except during the warm-up that
                // passes atStart.
                if (atStart || d.active)
                    curDist += speed * dTime;
                return curDist > dist;
            }

            public void draw(SpriteBatch sb) {
                // A negative curDist, set by randomize, keeps the bubble hidden until it has
                // advanced back to 0.
                if (curDist >= 0.0f) {
                    float x = start.x + ((float) Math.cos(dir)) * curDist;
                    float y = start.y + ((float) Math.sin(dir)) * curDist;
                    // World units are scaled by 8 for drawing, with the y position lowered by 1.5,
                    // and the bubble is drawn size by size.
                    DrawUtils.drawStretched(sb, tr, x * 8.0f, y * 8.0f - 1.5f, size, size);
                }
            }

            @Override
            public void reset() {
            }

            public void randomize() {
                // This puts the bubble up to one full line length behind the start. For example,
                // with dist 6 and speed 4, a value of -4 shows the bubble after 1 second.
                curDist = MathUtils.randomFloat(-dist, 0.0f);
            }
        }
    }
}
