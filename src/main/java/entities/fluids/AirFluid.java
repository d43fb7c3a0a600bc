/*
 * Renders an air-filled fluid region as textured tiles with rising bubbles, and gives it its own
 * physics tuning and an extra fixture that wisps collide with. The Fluid base supplies the polygon
 * fixtures, the bounds lx/rx/by/ty and the tileMap. The nested representation reads these once at
 * construction: it ray-casts every third column against this fluid's fixtures to find vertical
 * spans, fills each span with a BubbleLine, and then pre-runs the bubbles. Each frame, draw
 * records the visible column range in minX/maxX, and update then advances only the bubbles in
 * those columns, using the whole width before the first draw.
 */
package entities.fluids;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.utils.Pool;

import entities.MyEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import map.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;

import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class AirFluid extends Fluid<AirFluid.AirFluidData> {

    @Override
    public int getZ() {
        return 10;
    }

    public AirFluid(AirFluidData d, Map map) {
        super(d);
        // The representation is built here, after super has filled fixtures, tileMap and the
        // bounds, because its field initialisers and constructor read all of them.
        setRepresentation(new AirFluidRep(map));
    }

    @Override
    protected void onCreatePolygonFixture(Vector2[] p) {
        // Adds a second fixture on the same convex piece, in category Fluid but colliding only
        // with Wisp, and passing false where the base fixtures pass true. It joins fixtures, so
        // the representation's ray casts also hit it.
        Fixture pf = Box2DUtils.createPolygonFixture(body, p, 0, 0, FC.Fluid, new FC[]{FC.Wisp}, false, this);
        fixtures.add(pf);
    }

    /**
     * Air-specific tuning: linear damping 6, angular damping 5, and a gravity scale of 0.6 instead
     * of the base 0.3.
     */
    @Override
    public float getLinearDampening() {
        return 6;
    }

    @Override
    public float getAngularDampening() {
        return 5;
    }

    @Override
    public float getGravityScale() {
        return 0.6f;
    }

    public static class AirFluidData extends Fluid.FluidData {

        /**
         * Simple XML constructor injection: each annotation name ties a parameter to the
         * serialized attribute or element of that name, and the position element is required.
         */
        public AirFluidData(@ElementArray(name = "absoluteVertices") Vector2[] absoluteVertices, @Attribute(name = "sid") long sid, @ElementList(name = "surfaces", required = false) List<Surface> surfaces, @Element(name = "position") Vector2 defunctPosition) {
            super(absoluteVertices, sid, surfaces, defunctPosition);
        }
    }

    private class AirFluidRep extends MyEntity.Representation {
        /**
         * One 10x10 region per FType, stacked vertically in the airFluid texture. draw indexes
         * this array by FType.ordinal(), so its order must match the enum's declaration order:
         * Full, LeftSlope, RightSlope, LeftOverhang, RightOverhang.
         */
        private final TextureRegion[] tiles = new TextureRegion[]{new TextureRegion(TextureLoader.loadPacked("entities", "airFluid"), 0, 0, 10, 10), new TextureRegion(TextureLoader.loadPacked("entities", "airFluid"), 0, 10, 10, 10), new TextureRegion(TextureLoader.loadPacked("entities", "airFluid"), 0, 20, 10, 10), new TextureRegion(TextureLoader.loadPacked("entities", "airFluid"), 0, 30, 10, 10), new TextureRegion(TextureLoader.loadPacked("entities", "airFluid"), 0, 40, 10, 10)};
        /**
         * Border strips cut from airFluidBorder: 8x2 for the top and bottom edges and 2x8 for the
         * left and right edges. Each is drawn only where a tile has no neighbour on that side.
         */
        private final TextureRegion trbTop = new TextureRegion(TextureLoader.loadPacked("entities", "airFluidBorder"), 2, 0, 8, 2);
        private final TextureRegion trbBottom = new TextureRegion(TextureLoader.loadPacked("entities", "airFluidBorder"), 2, 10, 8, 2);
        private final TextureRegion trbLeft = new TextureRegion(TextureLoader.loadPacked("entities", "airFluidBorder"), 0, 2, 2, 8);
        private final TextureRegion trbRight = new TextureRegion(TextureLoader.loadPacked("entities", "airFluidBorder"), 10, 2, 2, 8);

        /**
         * One entry per column from lx to rx. The constructor fills only every third column
         * (offsets 0, 3, 6, ...), so the rest stay null, and draw and update skip them.
         */
        private final BubbleLine[][] bubbleLines = new BubbleLine[rx - lx + 1][];
        /**
         * Visible column range, written by draw and read by update. A value of -1 means nothing
         * has been drawn yet.
         */
        private int minX = -1;
        private int maxX = -1;

        public AirFluidRep(Map map) {

            // Bounding box centred on the fluid's integer bounds, extended half a unit above ty.
            visualArea = new StaticVisualArea((lx + rx) / 2f, (by + ty + 0.5f) / 2, rx - lx, (ty + 0.5f) - by);
            // Each sampled column's ray runs at x + 0.51, just inside the cell's left edge rather
            // than on the integer line.
            for (int x = lx; x <= rx; x += 3) {
                //set up the lines
                final float centerX = x + 0.51f;
                Vector2 p1;
                float lowY = by - 1;
                float highY = ty + 1;
                //first find all the intersections
                //get low intersections
                Set<Float> lowers = new HashSet<Float>();
                Set<Float> highers = new HashSet<Float>();
                // Upward sweep: each cast runs from lowY to y=9999 and keeps the lowest hit on
                // this fluid's fixtures; lowY then restarts 0.01 above that hit, until a cast
                // finds nothing. A hit shows as p1f leaving the zero vector. Returning 1 keeps the
                // ray going, so every fixture along it is reported.
                while (true) {
                    final Vector2 p1f = new Vector2();
                    SL.get(Simulator.class).getWorld().rayCast(new RayCastCallback() {
                        @Override
                        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
                            if (fixtures.contains(fixture)) {
                                p1f.set(p1f.epsilonEquals(Vector2.Zero, 0.01f) || (point.y < p1f.y) ? point : p1f);
                            }
                            return 1;
                        }
                    }, new Vector2(centerX, lowY), new Vector2(centerX, 9999));
                    p1 = p1f;
                    if (p1.epsilonEquals(Vector2.Zero, 0.01f)) {
                        break;
                    }
                    // Rounded to one decimal so nearly equal heights from different casts compare
                    // equal in the sets, e.g. 4.96 becomes round(49.6)/10 = 5.0.
                    lowers.add((float) Math.round(p1.y * 10) / 10);
                    lowY = p1.y + 0.01f;
                }
                //get high intersections
                while (true) {
                    final Vector2 p2f = new Vector2();
                    SL.get(Simulator.class).getWorld().rayCast(new RayCastCallback() {
                        @Override
                        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
                            if (fixtures.contains(fixture)) {
                                p2f.set(p2f.epsilonEquals(Vector2.Zero, 0.01f) || (point.y > p2f.y) ? point : p2f);
                            }
                            return 1;
                        }
                    }, new Vector2(centerX, highY), new Vector2(centerX, -9999));
                    Vector2 p2 = p2f;
                    if (p2.epsilonEquals(Vector2.Zero, 0.01f)) {
                        break;
                    }
                    highers.add((float) Math.round(p2.y * 10) / 10);
                    highY = p2.y - 0.01f;
                }
                // A height found by both sweeps is removed from both sets, so only heights met
                // from a single direction remain to be paired.
                Set<Float> intersect = new HashSet<Float>(lowers);
                intersect.retainAll(highers);
                for (Float f : intersect) {
                    highers.remove(f);
                    lowers.remove(f);
                }
                List<BubbleLine> tmpLines = new ArrayList<BubbleLine>();
                while (!highers.isEmpty()) {
                    //all the highers and lowers should be paired up
                    Float curLowestHighest = Float.MAX_VALUE;
                    for (Float h : highers) {
                        if (h < curLowestHighest) {
                            curLowestHighest = h;
                        }
                    }
                    highers.remove(curLowestHighest);
                    Float curLowest = Float.MAX_VALUE;
                    for (Float l : lowers) {
                        if (l < curLowest) {
                            curLowest = l;
                        }
                    }
                    lowers.remove(curLowest);
                    if (curLowestHighest < Float.MAX_VALUE && curLowest < Float.MAX_VALUE) {
                        tmpLines.add(new BubbleLine(new Vector2(centerX, curLowest), new Vector2(centerX, curLowestHighest)));
                    }
                }
                //transfer them over
                bubbleLines[x - lx] = new BubbleLine[tmpLines.size()];
                for (int i = 0; i < bubbleLines[x - lx].length; i++) {
                    bubbleLines[x - lx][i] = tmpLines.get(i);
                }
            }

            // Runs 3000 steps of 0.1, or 300 simulated seconds, so bubbles start spread along
            // their lines rather than all at their start points. minX and maxX are still -1 here,
            // so every column is stepped.
            for (int i = 0; i < 3000; i++) {
                update(0.1f);
            }
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            // Screen edges are converted to whole world columns and rows. The bottom row comes
            // from the screen height and the top row from 0, and floor/ceil widen the range so
            // partly visible cells are included.
            final int slx = (int) Math.floor(c.getScreenLocationInWorldCoordsX(0));
            final int srx = (int) Math.ceil(c.getScreenLocationInWorldCoordsX(Gdx.graphics.getWidth()));
            final int sby = (int) Math.floor(c.getScreenLocationInWorldCoordsY(Gdx.graphics.getHeight()));
            final int sty = (int) Math.ceil(c.getScreenLocationInWorldCoordsY(0));

            // Clamped to the fluid's columns and kept in fields so the next update steps only
            // these columns. The upper bound is exclusive here and in update.
            minX = Math.max(slx, lx);
            maxX = Math.min(srx, rx);
            for (int x = minX; x < maxX; x++) {
                final int columnIndex = x - lx;
                if (bubbleLines[columnIndex] == null) {
                    continue;
                }
                final int s = bubbleLines[columnIndex].length;
                for (int i = 0; i < s; i++) {
                    bubbleLines[columnIndex][i].draw(sb);
                }
            }


            final int ax = Math.max(slx, lx);
            final int bx = Math.min(srx, rx);
            final int ay = Math.max(sby, by);
            final int _by = Math.min(sty, ty);
            // Tiles are drawn after the bubble lines, so they are layered over them in the batch.
            for (int x = ax; x < bx; x++) {
                for (int y = ay; y < _by; y++) {
                    final FType t = tileMap[x - lx][y - by];
                    // Uses 8 pixels per world unit. The 10x10 tile starts 1 pixel before the cell,
                    // so it spills 1 pixel past each side. E.g. cell (3,4) draws at (23,31) and
                    // covers 23..33 horizontally.
                    final float px = x * 8 - 1;
                    final float py = y * 8 - 1;
                    if (t != null) {
                        int index = t.ordinal();
                        DrawUtils.draw(sb, tiles[index], px, py);

                        // Cells outside tileMap count as empty, so the fluid's outer edges also
                        // get borders. Here "top" and "bottom" are the y-1 and y+1 cells.
                        final FType left = (x - lx - 1 < 0) ? null : tileMap[x - lx - 1][y - by];
                        final FType right = (tileMap.length - 1 < (x - lx + 1)) ? null : tileMap[x - lx + 1][y - by];
                        final FType top = (y - by - 1 < 0) ? null : tileMap[x - lx][y - by - 1];
                        final FType bottom = (tileMap[0].length - 1 < (y - by + 1)) ? null : tileMap[x - lx][y - by + 1];

                        // Each border lies inside the tile's 1-pixel overhang: left at px, right
                        // at px+8, top at py, bottom at py+8. Each is offset by 1 along its edge
                        // so it spans the 8-pixel cell.
                        if (left == null) {
                            DrawUtils.draw(sb, trbLeft, px, py + 1);
                        }
                        if (right == null) {
                            DrawUtils.draw(sb, trbRight, px + 8, py + 1);
                        }
                        if (top == null) {
                            DrawUtils.draw(sb, trbTop, px + 1, py);
                        }
                        if (bottom == null) {
                            DrawUtils.draw(sb, trbBottom, px + 1, py + 8);
                        }
                    }
                }
            }
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
        }

        @Override
        public void update(float dTime) {
            // Columns off screen are not stepped, so their bubbles pause until the columns are
            // drawn again.
            final int vlx = (minX == -1) ? lx : minX;
            final int vrx = (maxX == -1) ? rx : maxX;
            for (int x = vlx; x < vrx; x++) {
                final int columnIndex = x - lx;
                if (bubbleLines[columnIndex] == null) {
                    continue;
                }
                final int s = bubbleLines[columnIndex].length;
                for (int i = 0; i < s; i++) {
                    bubbleLines[columnIndex][i].update(dTime);
                }
            }
        }

        /**
         * A fixed set of bubbles that rise from start to end along one vertical span and restart
         * at start whenever they arrive.
         */
        private class BubbleLine {

            private final Vector2 start = new Vector2();
            private final Vector2 end = new Vector2();
            private final Bubble[] bubbles;

            public BubbleLine(Vector2 start, Vector2 end) {
                this.start.set(start);
                this.end.set(end);
                // About one bubble per 5 units of height, and at least one: a span of 12 gives
                // round(2.4) = 2, and a span of 3 gives 1.
                final int numBubbles = Math.round(Math.max(1, Math.abs(start.y - end.y) / 5f));
                bubbles = new Bubble[numBubbles];
                for (int i = 0; i < numBubbles; i++) {
                    bubbles[i] = new Bubble();
                    bubbles[i].init(start, end);
                }

            }

            public void update(float dTime) {
                for (int i = 0; i < bubbles.length; i++) {
                    // update returns true once the bubble reaches end; init then restarts it at
                    // start with a fresh random size, speed and x offset.
                    if (bubbles[i].update(dTime)) {
                        bubbles[i].init(start, end);
                    }
                }
            }

            public void draw(SpriteBatch sb) {
                for (int i = 0; i < bubbles.length; i++) {
                    bubbles[i].draw(sb);
                }
            }

        }

        /**
         * Pool.Poolable is implemented with an empty reset; init is where all of a bubble's state
         * is set again.
         */
        private class Bubble implements Pool.Poolable {

            private float maxSize;
            private float size;
            private final Vector2 position = new Vector2();
            private final Vector2 end = new Vector2();
            private float speed;
            private final TextureRegion tr = TextureLoader.loadPacked("entities", "bubbleParticle2");

            public Bubble() {
            }

            /**
             * Jitters x by up to half a unit either side of the line. size restarts at 0 and grows
             * toward maxSize (1 to 2.5), and speed is 1 to 1.5 units per second.
             */
            public void init(Vector2 start, Vector2 end) {
                this.position.set(start);
                this.position.x += MathUtils.randomFloat(-0.5f, 0.5f);
                this.end.set(end);
                this.maxSize = MathUtils.randomFloat(1, 2.5f);
                this.size = 0;
                this.speed = MathUtils.randomFloat(1, 1.5f);
            }

            public boolean update(float dTime) {
                // Growth stops once size reaches maxSize, which it can pass by up to one dTime;
                // rising continues regardless. E.g. a speed of 1.2 with dTime 0.1 climbs 0.12 per
                // step, so a 3-unit line takes 25 steps.
                if (this.size < this.maxSize) {
                    this.size += dTime;
                }
                this.position.y += speed * dTime;


                return this.position.y >= this.end.y;
            }

            public void draw(SpriteBatch sb) {
                // World position times 8 gives pixels, and size is used as both width and height.
                DrawUtils.drawStretched(sb, tr, this.position.x * 8, this.position.y * 8 - 1.5f, this.size, this.size);

            }

            @Override
            public void reset() {
            }
        }
    }
}
