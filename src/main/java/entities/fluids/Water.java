/*
 * Builds a water pool on the shared Fluid base and renders it from pre-baked tile blocks plus
 * rising bubbles. The representation copies 8x8 tile pixmaps from a water sheet into a grid of
 * FluidBlocks and turns them into textures on its first draw. It raycasts every third column
 * against this water's own fixtures to find continuous vertical runs, gives each run a BubbleLine,
 * and pre-runs the bubbles. Each draw culls bubbles and blocks to the camera view and records the
 * visible columns, which later updates limit themselves to.
 */
package entities.fluids;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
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
import utils.FileUtils;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.PixmapUtils;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Water extends Fluid<Water.WaterData>
{
    @Override
    public int getZ()
    {
        return 10;
    }

    public Water(WaterData d, Map map)
    {
        super(d);

        setRepresentation(new WaterRep(map));
    }

    @Override
    protected void onCreatePolygonFixture(Vector2[] p)
    {
        // Every polygon is added to fixtures, the set the bubble-line raycasts below test hits
        // against.
        Fixture pf = Box2DUtils.createPolygonFixture(body, p, 0, 0, FC.Fluid, new FC[]{FC.Wisp}, false, this);
        fixtures.add(pf);
    }

    @Override
    public float getLinearDampening()
    {
        return 3;
    }

    @Override
    public float getAngularDampening()
    {
        return 5;
    }

    public static class WaterData extends FluidData
    {
        public WaterData(
                @ElementArray(name = "absoluteVertices") Vector2[] absoluteVertices,
                @Attribute(name = "sid") long sid,
                @ElementList(name = "surfaces", required = false) List<Surface> surfaces,
                @Element(name = "position") Vector2 defunctPosition)
        {
            super(absoluteVertices, sid, surfaces, defunctPosition);
        }
    }

    private class WaterRep extends MyEntity.Representation
    {
        private final Pixmap waterPixmap = new Pixmap(FileUtils.internal("entities/water.png"));
        /**
         * Each 8x8 tile starts one pixel inside a 10-pixel cell, skipping the border, and is
         * picked by FType ordinal.
         */
        private final Pixmap[] waterTiles = new Pixmap[]{
                PixmapUtils.createSub(waterPixmap, 1, 1, 8, 8, false),
                PixmapUtils.createSub(waterPixmap, 1, 11, 8, 8, false),
                PixmapUtils.createSub(waterPixmap, 1, 21, 8, 8, false),
                PixmapUtils.createSub(waterPixmap, 1, 31, 8, 8, false),
                PixmapUtils.createSub(waterPixmap, 1, 41, 8, 8, false)};
        private final TextureRegion waterSurface = TextureLoader.loadPacked("entities","waterSurface");
        /**
         * One slot per column from lx to rx; only every third column is filled, and the rest stay
         * null.
         */
        private final BubbleLine[][] bubbleLines = new BubbleLine[rx - lx + 1][];
        /**
         * Both stay -1 until the first draw stores the visible column range; update treats -1 as
         * all columns.
         */
        private int minX = -1, maxX = -1;

        /**
         * One bubble that rises from a line's start to its end and is then re-initialised at the
         * start.
         */
        private class Bubble implements Pool.Poolable
        {
            private final Vector2 position = new Vector2();
            private final Vector2 end = new Vector2();
            private float maxSize, size;
            private float speed;
            private final TextureRegion tr = TextureLoader.loadPacked("entities","bubbleParticle2");

            public Bubble()
            {

            }

            public void init(Vector2 start, Vector2 end)
            {
                position.set(start);
                // Jitters x by up to half a unit so bubbles on a line don't stack exactly.
                position.x += MathUtils.randomFloat(-0.5f, 0.5f);
                this.end.set(end);
                // Size grows from 0 toward a random maximum between 1 and 2.5, and speed is 1 to
                // 1.5 units per second.
                maxSize = MathUtils.randomFloat(1, 2.5f);
                size = 0;
                speed = MathUtils.randomFloat(1, 1.5f);
            }

            public boolean update(float dTime)
            {
                // Size grows one unit per second and may overshoot maxSize by up to one frame's
                // dTime.
                if (size < maxSize)
                {
                    size += dTime;
                }
                position.y += speed * dTime;

                // True tells the owning BubbleLine to restart this bubble.
                return position.y >= end.y;
            }

            public void draw(SpriteBatch sb)
            {
                // World units are scaled by 8 to pixels, and the current size is used for both
                // width and height.
                DrawUtils.drawStretched(sb, tr, position.x * 8, position.y * 8 - 1.5f, size, size);
            }

            @Override
            public void reset()
            {

            }
        }

        /**
         * A fixed set of bubbles cycling along one vertical run of water from start to end.
         */
        private class BubbleLine
        {
            private final Vector2 start = new Vector2();
            private final Vector2 end = new Vector2();
            private final Bubble[] bubbles;

            public BubbleLine(Vector2 start, Vector2 end)
            {
                this.start.set(start);
                this.end.set(end);
                // About one bubble per 5 units of height, at least one: a 12-unit run gives
                // round(2.4) = 2, and a 3-unit run gives 1.
                int numBubbles = Math.round(Math.max(1, Math.abs(start.y - end.y) / 5));
                bubbles = new Bubble[numBubbles];
                for (int i = 0; i < numBubbles; i++)
                {
                    bubbles[i] = new Bubble();
                    // All bubbles begin at the start; their differing speeds spread them along the
                    // line over time.
                    bubbles[i].init(start, end);
                }
            }

            public void update(float dTime)
            {
                for (int i = 0; i < bubbles.length; i++)
                {
                    if (bubbles[i].update(dTime))
                    {
                        bubbles[i].init(start, end);
                    }
                }
            }

            public void draw(SpriteBatch sb)
            {
                for (int i = 0; i < bubbles.length; i++)
                {
                    bubbles[i].draw(sb);
                }
            }
        }

        private final int numBX, numBY;

        private FluidBlock[][] blocks;
        /**
         * Flipped by the first draw once every block has been finished.
         */
        boolean blocksFinished = false;

        public WaterRep(Map map)
        {
            // Same visual area as Lava, reaching half a unit above ty.
            visualArea = new StaticVisualArea((lx + rx) / 2f, (by + ty + 1 / 2f) / 2f, rx - lx, ty + 1 / 2f - by);

            // Draw to blocks
            numBX = Math.max(1, (int)Math.ceil((rx - lx) / (float)FluidBlock.SIZE));
            // Blocks cover 8 columns and 8 rows each, rounded up: a pool with rx - lx of 20 needs
            // ceil(2.5) = 3 block columns.
            numBY = Math.max(1, (int)Math.ceil((ty - by) / (float)FluidBlock.SIZE));
            blocks = new FluidBlock[numBX][numBY];
            for (int x = 0; x < numBX; x++)
            {
                for (int y = 0; y < numBY; y++)
                {
                    blocks[x][y] = new FluidBlock();

                    FluidBlock cur = blocks[x][y];

                    for (int px = 0; px < FluidBlock.SIZE; px++)
                    {
                        for (int py = 0; py < FluidBlock.SIZE; py++)
                        {
                            // The last block in each direction can reach past tileMap, so
                            // out-of-range cells are skipped.
                            if (x * FluidBlock.SIZE + px < tileMap.length && y * FluidBlock.SIZE + py < tileMap[0].length)
                            {
                                FType t = tileMap[x * FluidBlock.SIZE + px][y * FluidBlock.SIZE + py];
                                if (t != null)
                                {
                                    int index = t.ordinal();
                                    // Pixmap y axis points down
                                    cur.drawTo(waterTiles[index], px * 8, (FluidBlock.SIZE - 1 - py) * 8);
                                }
                            }
                        }
                    }
                }
            }

            // drawTo has already copied the tile pixels into the blocks, so the tiles and the
            // sheet can be freed; this must come after the block loop.
            for (Pixmap tile : waterTiles)
            {
                tile.dispose();
            }
            waterPixmap.dispose();

            // Create bubble lines
            for (int x = lx; x <= rx; x += 3)
            {
                // Columns are sampled every 3 units along a line just right of each column's
                // centre.
                final float centerX = x + 0.51f;
                float lowY = by - 1, highY = ty + 1;
                final Vector2 p1 = new Vector2();
                Set<Float> lowers = new HashSet<Float>();
                // Repeatedly raycasts upward, each time from just above the last hit, collecting
                // the y of every fixture edge the ray enters. Box2D does not report a polygon the
                // ray starts inside, so each ray reaches the next fixture above.
                while (true)
                {
                    p1.set(Vector2.Zero);
                    SL.get(Simulator.class).getWorld().rayCast(new RayCastCallback()
                    {
                        @Override
                        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction)
                        {
                            if (fixtures.contains(fixture))
                            {
                                // Keeps the lowest hit among this water's fixtures, with (0,0)
                                // acting as the no-hit marker.
                                p1.set(p1.epsilonEquals(Vector2.Zero, 0.01f) || (point.y < p1.y) ? point : p1);
                            }

                            // Returning 1 keeps the ray at full length, so every fixture along it
                            // is reported rather than only the first.
                            return 1;
                        }
                    }, new Vector2(centerX, lowY), new Vector2(centerX, 9999));

                    // Stop conditions
                    if (p1.epsilonEquals(Vector2.Zero, 0.01f))
                    {
                        break;
                    }

                    // Setup for next case
                    lowers.add(((float)Math.round(p1.y * 10)) / 10);
                    lowY = p1.y + 0.01f;
                }

                final Vector2 p2 = new Vector2();
                Set<Float> highers = new HashSet<Float>();
                while (true)
                {
                    p2.set(Vector2.Zero);
                    SL.get(Simulator.class).getWorld().rayCast(new RayCastCallback()
                    {
                        @Override
                        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction)
                        {
                            if (fixtures.contains(fixture))
                            {
                                p2.set(p2.epsilonEquals(Vector2.Zero, 0.01f) || (point.y > p2.y) ? point : p2);
                            }

                            return 1;
                        }
                    }, new Vector2(centerX, highY), new Vector2(centerX, -9999));

                    if (p2.epsilonEquals(Vector2.Zero, 0.01f))
                    {
                        break;
                    }

                    // Mirror of the upward pass: highers collects the top edge of each fixture,
                    // casting downward.
                    highers.add(((float)Math.round(p2.y * 10)) / 10);
                    highY = p2.y - 0.01f;
                }

                // Edges found both as a bottom and as a top are shared by stacked fixtures, so
                // removing them merges those fixtures into one run. Example: fixtures spanning 0
                // to 5, 5 to 10 and 15 to 20 give lowers {0, 5, 15} and highers {5, 10, 20};
                // dropping 5 leaves the runs 0 to 10 and 15 to 20.
                Set<Float> intersect = new HashSet<Float>(lowers);
                intersect.retainAll(highers);
                highers.removeAll(intersect);
                lowers.removeAll(intersect);

                List<BubbleLine> tmpLines = new ArrayList<BubbleLine>();
                // Pairs the lowest remaining top with the lowest remaining bottom until the tops
                // run out; if the bottoms run out first, curLowest stays at MAX_VALUE and no line
                // is added.
                while (!highers.isEmpty())
                {
                    Float curLowestHighest = Float.MAX_VALUE;
                    for (Float h : highers)
                    {
                        if (h < curLowestHighest)
                        {
                            curLowestHighest = h;
                        }
                    }
                    highers.remove(curLowestHighest);

                    Float curLowest = Float.MAX_VALUE;
                    for (Float l : lowers)
                    {
                        if (l < curLowest)
                        {
                            curLowest = l;
                        }
                    }
                    lowers.remove(curLowest);

                    if (curLowestHighest < Float.MAX_VALUE && curLowest < Float.MAX_VALUE)
                    {
                        tmpLines.add(new BubbleLine(new Vector2(centerX, curLowest), new Vector2(centerX, curLowestHighest)));
                    }
                }

                // Copies the runs of column x into its array slot.
                bubbleLines[x - lx] = new BubbleLine[tmpLines.size()];
                for (int i = 0; i < bubbleLines[x - lx].length; i++)
                {
                    bubbleLines[x - lx][i] = tmpLines.get(i);
                }
            }

            // Pre-simulate bubble lines
            for (int i = 0; i < 1200; i++)
            {
                // Runs 120 simulated seconds before the first frame so bubbles are already spread
                // along their lines; minX is still -1 here, so every column is updated.
                update(0.1f);
            }
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c)
        {
            super.draw(sb, c);

            // Finish blocks
            if (!blocksFinished)
            {
                // Texture creation is put off until the first draw. It must happen before any
                // block is drawn, because FluidBlock.draw throws on an unfinished block.
                for (int x = 0; x < numBX; x++)
                {
                    for (int y = 0; y < numBY; y++)
                    {
                        blocks[x][y].finish();
                    }
                }
                blocksFinished = true;
            }

            // Draw bubble lines
            {
                // Screen y grows downward, so the bottom world row comes from the screen height
                // and the top row from 0.
                int slx = (int)Math.floor(c.getScreenLocationInWorldCoordsX(0));
                int srx = (int)Math.ceil(c.getScreenLocationInWorldCoordsX(Gdx.graphics.getWidth()));
                int sby = (int)Math.floor(c.getScreenLocationInWorldCoordsY(Gdx.graphics.getHeight()));
                int sty = (int)Math.ceil(c.getScreenLocationInWorldCoordsY(0));
                // Stored for update, which then only advances bubbles in these columns.
                minX = Math.max(slx, lx);
                maxX = Math.min(srx, rx);
                // The upper bound is exclusive, so column maxX itself draws no bubbles.
                for (int x = minX; x < maxX; x++)
                {
                    int columnIndex = x - lx;

                    if (bubbleLines[columnIndex] != null)
                    {
                        int s = bubbleLines[columnIndex].length;
                        for (int i = 0; i < s; i++)
                        {
                            bubbleLines[columnIndex][i].draw(sb);
                        }
                    }
                }
                // Draw visible blocks to batch
                int ax = Math.max(slx, lx);
                int bx = Math.min(srx, rx);
                int ay = Math.max(sby, by);
                int _by = Math.min(sty, ty);

                for (int x = 0; x < numBX; x++)
                {
                    for (int y = 0; y < numBY; y++)
                    {
                        // A block spans world x from lx + x*8 to lx + (x+1)*8 and likewise in y;
                        // it is skipped only when it lies entirely outside the visible range on
                        // some side.
                        if (!(lx + (x + 1) * 8 <= ax || lx + x * 8 > bx || by + (y + 1) * 8 <= ay || by + y * 8 > _by))
                        {
                            // World units are scaled by 8 to pixels; blocks are drawn after the
                            // bubbles, so the water tiles sit over them in the batch.
                            blocks[x][y].draw(sb, (lx + x * 8) * 8, (by + y * 8) * 8);
                        }
                    }
                }
            }
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c)
        {
            super.drawFront(sb, c);

            // Draw surfaces
            int s = d.surfaces.size();
            for (int i = 0; i < s; i++)
            {
                Surface surface = d.surfaces.get(i);
                // Each surface is stretched one region width per column and 3 pixels high, placed
                // 2.5 pixels below the surface line.
                DrawUtils.drawStretched(sb, waterSurface, getPPR(surface.startX, 0), getPPR(surface.y, -2.5f), waterSurface.getRegionWidth() * (surface.endX - surface.startX), 3);
            }
        }

        @Override
        public void update(float dTime)
        {
            // Before the first draw all columns update; afterwards bubbles in columns that were
            // off screen at the last draw stay frozen.
            int vlx = minX == -1 ? lx : minX;
            int vrx = maxX == -1 ? rx : maxX;
            for (int x = vlx; x < vrx; x++)
            {
                int columnIndex = x - lx;

                if (bubbleLines[columnIndex] != null)
                {
                    int s = bubbleLines[columnIndex].length;
                    for (int i = 0; i < s; i++)
                    {
                        bubbleLines[columnIndex][i].update(dTime);
                    }
                }
            }
        }
    }
}
