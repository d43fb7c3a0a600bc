/*
 * Scatters small decoration pixmaps along the borders of solid map tiles and paints them into the
 * front-layer blocks. create loads the shared atlas and compares every tile with its four
 * neighbours to build BorderDecoLine edges: straight sides around solid code 1, and diagonals for
 * codes 2 to 5. It then asks get() for a table keyed by direction, tileset and variation, which
 * gives each edge its Set of candidate BorderDecals. For each edge a random number of decals is
 * picked by weight, placed near the middle of the edge and drawn into every block the edge
 * touches. get() needs the atlas already loaded, and create disposes the table's pixmaps and the
 * atlas when it finishes.
 */
package map;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import utils.Direction8;
import utils.FileUtils;
import utils.MathUtils;
import utils.PixmapUtils;

/**
 * Holds only static state. borderDecals is valid only while create runs, from its first line until
 * its last.
 */
public class BorderDecos {

    /**
     * One drawable decoration: its pixmap, its size in 8-pixel cells, a pixel nudge applied when
     * drawing, a weight for random choice, a tint and flip flags. The instance owns its pixmap,
     * which disposeDecals frees.
     */
    private static class BorderDecal {
        /**
         * Either loaded from its own png or cut out of the borderDecals atlas, depending on the
         * constructor. It stays alive until disposeDecals runs.
         */
        public final Pixmap p;

        /**
         * Width and height in 8-pixel units, not pixels; a 12-pixel-wide image gives w = 1.5.
         * create uses w both to limit random placement along an edge and to shift the decal right
         * by half its width.
         */
        public final float w;
        public final float h;
        public final int yOffset;  //offset in pixel
        public final int xOffset;  //offset in pixel
        /**
         * Weight relative to the other decals of the same Set. Only its ratio to the other weights
         * matters, so 10, 10, 2, 2, 1, 1, 1 makes each of the first two ten times as likely as
         * each of the last three.
         */
        public final float relativeProbability;
        /**
         * Multiplied in create with the owning Set's tint, so the two darkenings combine.
         */
        public final Color tint;
        public final boolean flipX;
        public final boolean flipY;

        /**
         * Atlas-region constructor with white tint and no flipping. It cuts from borderDecals, so
         * the atlas must be loaded first.
         */
        public BorderDecal(int x, int y, int w, int h, int xOffset, int yOffset, float relativeProbability) {
            this(x,y,w,h,xOffset, yOffset, relativeProbability, Color.WHITE, false, false);
        }

        public BorderDecal(int x, int y, int w, int h, int xOffset, int yOffset, float relativeProbability, boolean flipX, boolean flipY) {
            this(x,y,w,h,xOffset, yOffset, relativeProbability, Color.WHITE, flipX, flipY);
        }

        /**
         * File-based constructor with white tint and no flipping; the name is a path under deco/
         * without the .png suffix.
         */
        public BorderDecal(String name, int xOffset, int yOffset, float relativeProbability) {
            this(name, xOffset, yOffset, relativeProbability, Color.WHITE, false, false);
        }

        /**
         * darken turns into a grey tint with full alpha: darken 0.3 gives (0.7, 0.7, 0.7, 1), so
         * each colour channel is drawn at 70 percent.
         */
        public BorderDecal(String name, int xOffset, int yOffset, float relativeProbability, float darken) {
            this(name, xOffset, yOffset, relativeProbability, new Color(1-darken,1-darken,1-darken,1), false, false);
        }

        /**
         * Each call loads its own Pixmap, so the same name listed twice yields two separate
         * pixmaps, and each is disposed on its own.
         */
        public BorderDecal(String name, int xOffset, int yOffset, float relativeProbability, Color tint, boolean flipX, boolean flipY) {
            this.p = new Pixmap(FileUtils.internal("deco/"+name+".png"));
            // Dividing by 8 turns pixel size into tile cells; a 16x8 png gives w = 2, h = 1.
            this.w = p.getWidth()/8f;
            this.h = p.getHeight()/8f;
            this.yOffset = yOffset;
            this.xOffset = xOffset;
            this.relativeProbability = relativeProbability;
            this.tint = tint;
            this.flipX = flipX;
            this.flipY = flipY;
        }

        public BorderDecal(int x, int y, int w, int h, int xOffset, int yOffset, float relativeProbability, Color tint, boolean flipX, boolean flipY) {
            this.p = PixmapUtils.createSub(borderDecals, x,y,w,h, true);
            this.w = p.getWidth()/8f;
            this.h = p.getHeight()/8f;
            this.yOffset = yOffset;
            this.xOffset = xOffset;
            this.relativeProbability = relativeProbability;
            this.tint = tint;
            this.flipX = flipX;
            this.flipY = flipY;
        }

    }

    /**
     * A group of decals to choose from for one direction, tileset and variation, together with how
     * many to draw per edge and a tint applied to all of them. One decal array can back several
     * Sets, for example with a different darken for each.
     */
    private static class Set {
        public final List<BorderDecal> availableDecos = new LinkedList<>();
        public final int min; //min decals to draw
        public final int max; //max decals to draw
        public final Color tint;
        /**
         * Parallel to availableDecos: index k holds the weight of the k-th decal in list order,
         * which is what create passes to randomElement.
         */
        public final Float[] relativeProbs;

        /**
         * Copies the array into the list and then reads the weights back in the same order, so the
         * two stay aligned. An empty array gives an empty Set, which create skips.
         */
        public Set(int min, int max, BorderDecal[] bd, Color tint) {
            this.min = min;
            this.max = max;
            this.tint = tint;
            availableDecos.addAll(Arrays.asList(bd));
            int num = availableDecos.size();
            this.relativeProbs = new Float[num];
            int i = 0;
            // Iterates the list just filled, so the weight order matches the list order and not
            // some other ordering.
            for (BorderDecal id : availableDecos) {
                this.relativeProbs[i] = id.relativeProbability;
                i++;
            }
        }

        public Set(int min, int max, BorderDecal[] bd) {
            this(min, max, bd, Color.WHITE);
        }

        /**
         * Same grey-tint rule as the decal's darken: 0.15 gives (0.85, 0.85, 0.85, 1) over every
         * decal in the Set.
         */
        public Set(int min, int max, BorderDecal[] bd, float darken) {
            this(min, max, bd, new Color(1-darken,1-darken,1-darken,1));
        }
    }

    /**
     * One tile edge, in tile coordinates, that should get decorations. It carries the direction it
     * faces, the tileset and variation of the solid tile, and the inclusive range of block indices
     * the edge can reach.
     */
    private static class BorderDecoLine {


        /**
         * Endpoints in tile units. Tile (i, j) spans i-0.5..i+0.5 and j-0.5..j+0.5, so edges sit
         * on half-integer coordinates.
         */
        public final Vector2 from = new Vector2();
        public final Vector2 to = new Vector2();

        public final Direction8 dir;
        public final int tileset;
        public final int variation;

        /**
         * Inclusive block index range, based on 63 tile units per block, clamped to 0 below and to
         * the block grid size minus one above. create draws the decal into each block in this
         * range.
         */
        public final int bX1;
        public final int bX2;
        public final int bY1;
        public final int bY2;

        public BorderDecoLine(float x1, float y1, float x2, float y2, int tileset, int variation, Direction8 dir, int bw, int bh) {
            this.from.set(x1,y1);
            this.to.set(x2,y2);
            this.dir = dir;
            this.tileset = tileset;
            this.variation = variation;

            // The lower bound uses the smaller endpoint. Max with 0 is needed because edges on the
            // first row or column have coordinate -0.5, and floor(-0.5/63) is -1.
            this.bX1 = (int)Math.max(0,Math.floor(Math.min(x1,x2)/63f));
            this.bY1 = (int)Math.max(0,Math.floor(Math.min(y1,y2)/63f));

            // The +1 widens the upper end so edges near a block seam reach the next block as well.
            // x from 61.5 to 62.5 gives floor(63.5/63) = 1, so blocks 0 and 1 are both drawn,
            // while x from 9.5 to 10.5 stays in block 0.
            this.bX2 = (int)Math.min(bw-1, Math.max(0,Math.floor((Math.max(x1,x2)+1)/63f)));
            this.bY2 = (int)Math.min(bh-1, Math.max(0,Math.floor((Math.max(y1,y2)+1)/63f)));
        }

    }

    /**
     * Shared atlas of small decals. It is set at the start of create, read by the atlas-region
     * BorderDecal constructor while get() builds the table, and disposed at the end of create.
     */
    private static Pixmap borderDecals;

    /**
     * Generates all border decorations for the map and paints them into frontLayer, indexed
     * [blockX][blockY]. The tile pass fills the line list first; the drawing pass consumes it.
     * Random calls make the result differ on every run.
     */
    static void create(int numBlocksX, int numBlocksY, Map map, Block[][] frontLayer) {


        borderDecals = new Pixmap(FileUtils.internal("deco/borderDecals.png"));

        List<BorderDecoLine> lines = new LinkedList<BorderDecoLine>();


        // Tiles are indexed [x][y] with y growing upward: j+1 is the tile above and j-1 the tile
        // below.
        for (int i = 0; i < map.tiles.length; i++) {
            for (int j = 0; j < map.tiles[i].length; j++) {


                // Neighbours outside the map get the value 9999. No condition below matches it, so
                // no edge is added toward the map boundary.
                int center = map.tiles[i][j].solid;
                int up;
                if (j+1 < map.tiles[i].length) {
                    up = map.tiles[i][j+1].solid;
                } else {
                    up = 9999;
                }
                int down;
                if (j-1 >= 0) {
                    down = map.tiles[i][j-1].solid;
                } else {
                    down = 9999;
                }
                int left;
                if (i-1 >= 0) {
                    left = map.tiles[i-1][j].solid;
                } else {
                    left = 9999;
                }
                int right;
                if (i+1 < map.tiles.length) {
                    right = map.tiles[i+1][j].solid;
                } else {
                    right = 9999;
                }

                // A solid-code-1 tile gets a top edge only when the tile above has code 0, 3 or 4.
                // Down, right and left below follow the same pattern, each with its own set of
                // neighbour codes, so one tile can add up to four edges.
                if (center == 1 && (up == 0 || up == 3 || up == 4)) {
                    lines.add(new BorderDecoLine(i-0.5f, j+0.5f, i+0.5f, j+0.5f, map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.Up, map.getBlockWidth(), map.getBlockHeight()));
                }
                if (center == 1 && (down == 0 || down == 2 || down == 5)) {
                    lines.add(new BorderDecoLine(i-0.5f, j-0.5f, i+0.5f, j-0.5f, map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.Down, map.getBlockWidth(), map.getBlockHeight()));
                }
                if (center == 1 && (right == 0 || right == 4 || right == 5)) {
                    // The right edge runs from top to bottom at x = i+0.5. The left edge has the
                    // same orientation at x = i-0.5.
                    lines.add(new BorderDecoLine(i+0.5f, j+0.5f, i+0.5f, j-0.5f, map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.Right, map.getBlockWidth(), map.getBlockHeight()));
                }
                if (center == 1 && (left == 0 || left == 2 || left == 3)) {
                    lines.add(new BorderDecoLine(i-0.5f, j+0.5f, i-0.5f, j-0.5f, map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.Left, map.getBlockWidth(), map.getBlockHeight()));
                }

                // Codes 2 to 5 add one diagonal each. Codes 5 and 3 share the bottom-left to
                // top-right diagonal with directions UpLeft and DownRight. Codes 2 and 4 share the
                // top-left to bottom-right diagonal with directions UpRight and DownLeft.
                if (center == 5) {
                    lines.add(new BorderDecoLine(i-0.5f, j-0.5f, i+0.5f, j+0.5f, map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.UpLeft, map.getBlockWidth(), map.getBlockHeight()));
                }
                if (center == 3) {
                    lines.add(new BorderDecoLine(i-0.5f, j-0.5f, i+0.5f, j+0.5f, map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.DownRight, map.getBlockWidth(), map.getBlockHeight()));
                }
                if (center == 2) {
                    lines.add(new BorderDecoLine(i-0.5f, j+0.5f, i+0.5f, j-0.5f, map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.UpRight, map.getBlockWidth(), map.getBlockHeight()));
                }
                if (center == 4) {
                    lines.add(new BorderDecoLine(i-0.5f, j+0.5f, i+0.5f, j-0.5f, map.tiles[i][j].tileset, map.tiles[i][j].variation, Direction8.DownLeft, map.getBlockWidth(), map.getBlockHeight()));
                }

            }
        }

        // Built once per create call. Lookups below assume every line's tileset is one of the keys
        // get() registers, 0 to 3, since a missing tileset map would make the chained get fail.
        java.util.Map<Direction8, java.util.Map<Integer, java.util.Map<Integer, Set>>> decos = get();
        for (BorderDecoLine bdl : lines) {
            Set set = decos.get(bdl.dir).get(bdl.tileset).get(bdl.variation);
            // A missing variation, including any variation under tileset 2 whose maps are all
            // empty, leaves set null, so that edge gets no decoration.
            if (set == null || set.availableDecos.isEmpty()) continue;
            // Per-edge count drawn between the Set's min and max, for example 2 to 3 for most
            // tileset 0 Sets and 4 to 7 for tileset 3.
            int num = MathUtils.randomInteger(set.min, set.max);
            for (int i = 0; i < num; i++) {
                // Weighted pick using the parallel relativeProbs array. The same decal may be
                // picked again for the same edge.
                BorderDecal decal = MathUtils.randomElement(set.availableDecos, set.relativeProbs);

                // Wider decals get less room to slide along the edge. w = 1 gives range 0.5 and
                // ratio in 0.25..0.75; w = 1.5 gives 0.25 and 0.375..0.625; w of 2 or more gives
                // 0, so the decal is always centred.
                float possibleRange = Math.max(0f, 1-decal.w/2f);
                float ratio = 0.5f + MathUtils.randomFloat(-possibleRange/2, possibleRange/2);

                // Copies before multiplying because decal.tint can be the shared Color.WHITE
                // constant; calling mul on it directly would change white for every later user.
                Color tint = new Color(decal.tint);
                tint.mul(set.tint);


                // Draws the same decal once into each block the edge can reach, each time shifted
                // into that block's local pixel space.
                for (int bx = bdl.bX1; bx <= bdl.bX2; bx++) {
                    for (int by = bdl.bY1; by <= bdl.bY2; by++) {
                        // The point at ratio along the edge, plus half the decal width, in pixels,
                        // minus the nudge and the block's offset. For an Up edge of tile (10,5)
                        // with ratio 0.5, w 1 and xOffset 0 in block 0: (10 + 0.5) * 8 = 84.
                        float px = (bdl.from.x*ratio + bdl.to.x*(1-ratio)+decal.w/2f)*8 - decal.xOffset - (Block.SIZE_PIXEL-8)*bx;
                        // Pixmap y grows downward, so the tile y in pixels is subtracted from
                        // Block.SIZE_PIXEL. For that Up edge at y = 5.5: SIZE_PIXEL - 44 -
                        // yOffset, and the by term moves the origin for higher blocks.
                        float py = Block.SIZE_PIXEL - (bdl.from.y*ratio + bdl.to.y*(1-ratio))*8 - decal.yOffset + (Block.SIZE_PIXEL-8)*by;
                        // The int casts truncate toward zero, and a fixed shift of +2 in x and -6
                        // in y is added for every decal before drawing with the combined tint and
                        // the decal's flips.
                        frontLayer[bx][by].drawTo(decal.p,(int)px+2,(int)py-6, tint, decal.flipX, decal.flipY);
                    }
                }
            }

        }

        // Must follow the drawing loop, since drawTo reads decal.p. The atlas goes last, once no
        // more regions are cut from it.
        disposeDecals(decos);
        borderDecals.dispose();
    }

    /**
     * Frees the pixmap of every decal in the table. Decal arrays such as the underwater one are
     * shared by many Sets, so the HashSet keeps each instance from being disposed twice.
     */
    private static void disposeDecals(java.util.Map<Direction8, java.util.Map<Integer, java.util.Map<Integer, Set>>> decos) {
        java.util.HashSet<BorderDecal> disposed = new java.util.HashSet<BorderDecal>();
        for (java.util.Map<Integer, java.util.Map<Integer, Set>> byTileset : decos.values()) {
            for (java.util.Map<Integer, Set> byVariation : byTileset.values()) {
                for (Set set : byVariation.values()) {
                    for (BorderDecal decal : set.availableDecos) {
                        // BorderDecal does not override equals or hashCode, so the set compares
                        // instances by identity. Two decals loaded from the same png are distinct
                        // and are each disposed.
                        if (disposed.add(decal)) decal.p.dispose();
                    }
                }
            }
        }
    }

    /**
     * Builds the lookup table Direction8 -> tileset -> variation -> Set used by create. The
     * atlas-region constructors read borderDecals, so this may only run after the atlas is loaded.
     */
    private static java.util.Map<Direction8, java.util.Map<Integer, java.util.Map<Integer, Set>>> get() {

        // All eight directions that create can produce get an entry up front, so
        // decos.get(bdl.dir) never returns null.
        java.util.Map<Direction8, java.util.Map<Integer, java.util.Map<Integer, Set>>> decos = new HashMap<Direction8, java.util.Map<Integer, java.util.Map<Integer, Set>>>();
        decos.put(Direction8.Up, new HashMap<Integer, java.util.Map<Integer, Set>>());
        decos.put(Direction8.UpRight, new HashMap<Integer, java.util.Map<Integer, Set>>());
        decos.put(Direction8.Right, new HashMap<Integer, java.util.Map<Integer, Set>>());
        decos.put(Direction8.DownRight, new HashMap<Integer, java.util.Map<Integer, Set>>());
        decos.put(Direction8.Down, new HashMap<Integer, java.util.Map<Integer, Set>>());
        decos.put(Direction8.DownLeft, new HashMap<Integer, java.util.Map<Integer, Set>>());
        decos.put(Direction8.Left, new HashMap<Integer, java.util.Map<Integer, Set>>());
        decos.put(Direction8.UpLeft, new HashMap<Integer, java.util.Map<Integer, Set>>());

        //green stuff

        BorderDecal[] greenUnderwater = new BorderDecal[] {
           new BorderDecal("green/floor05", 3, -1, 0.3f),
           new BorderDecal("green/floor06", 3,-1,1f),
           new BorderDecal("green/floor07", 3,-1,1f),
           new BorderDecal("green/floor05", 2,-1,0.3f),
           new BorderDecal("green/floor06", 2,-1,1f),
           new BorderDecal("green/floor07", 2,-1,1f),
           new BorderDecal("green/floor05", 3, 0, 0.3f),
           new BorderDecal("green/floor06", 3, 0,1f),
           new BorderDecal("green/floor07", 3, 0,1f),
           new BorderDecal("green/floor05", 2, 0,0.3f),
           new BorderDecal("green/floor06", 2, 0,1f),
           new BorderDecal("green/floor07", 2, 0,1f)
        };

        // Weights 10, 10, 2, 2, 1, 1, 1 sum to 27, so each of the first two pngs is chosen with
        // chance 10/27 and each of the last three with 1/27.
        BorderDecal[] greenUp = new BorderDecal[] {
            new BorderDecal("green/floor01", 0, 0, 10),
            new BorderDecal("green/floor02", 0, 0, 10),
            new BorderDecal("green/floor03", 0, 1, 2),
            new BorderDecal("green/floor04", 0, 1, 2),
            new BorderDecal("green/floor05", 0, -2, 1),
            new BorderDecal("green/floor06", 0, -2, 1),
            new BorderDecal("green/floor07", 0, -2, 1),
        };


        // Tileset 0 under Up has variations 0 to 4. Variations 2 and 3 reuse greenUp darkened by
        // 0.15 and 0.3, and variation 4 uses the shared underwater array with a lower count of 1
        // to 2.
        decos.get(Direction8.Up).put(0, new HashMap<Integer, Set>());
        decos.get(Direction8.Up).get(0).put(0, new Set(2, 3, greenUp));
        // A separate mix of rock and floor pngs. Each rock image is listed with several yOffsets,
        // so picking an entry also picks a vertical shift.
        decos.get(Direction8.Up).get(0).put(1, new Set(2, 3, new BorderDecal[] {
                new BorderDecal("green/rock01", -1, -1, 1),
                new BorderDecal("green/rock01", -1, 0, 1),
                new BorderDecal("green/rock02", -1, -1, 1),
                new BorderDecal("green/rock02", -1, 0, 1),
                new BorderDecal("green/rock03", -1, -2, 1),
                new BorderDecal("green/rock03", -1, -1, 1),
                new BorderDecal("green/rock03", -1, 0, 1),

                new BorderDecal("green/floor06", 0, -1, 1),
                new BorderDecal("green/floor07", 0, -1, 1),
                new BorderDecal("green/floor06", 0, 0, 1),
                new BorderDecal("green/floor07", 0, 0, 1),
        }));
        decos.get(Direction8.Up).get(0).put(2, new Set(2, 3, greenUp, 0.15f));
        decos.get(Direction8.Up).get(0).put(3, new Set(2, 3, greenUp, 0.3f));
        // greenUnderwater is shared by every direction's variation 4, so disposeDecals meets these
        // instances eight times and frees them once.
        decos.get(Direction8.Up).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));

        // The UpLeft table mirrors Up but with its own image list, slightly different yOffsets and
        // the same darken pattern for variations 2 and 3.
        BorderDecal[] greenUpLeft = new BorderDecal[] {
                new BorderDecal("green/leftSlope01", 0, -1, 10),
                new BorderDecal("green/leftSlope02", 0, -1, 10),
                new BorderDecal("green/leftSlope03", 0, 1, 2),
                new BorderDecal("green/leftSlope04", 0, 1, 2),

                new BorderDecal("green/floor06", 0, -2, 1),
                new BorderDecal("green/floor07", 0, -2, 1)
        };
        decos.get(Direction8.UpLeft).put(0, new HashMap<Integer, Set>());
        decos.get(Direction8.UpLeft).get(0).put(0, new Set(2, 3, greenUpLeft));
        decos.get(Direction8.UpLeft).get(0).put(1, new Set(2, 3, new BorderDecal[] {
                new BorderDecal("green/rock01", -1, -1, 1),
                new BorderDecal("green/rock01", -1, 0, 1),
                new BorderDecal("green/rock02", -1, -1, 1),
                new BorderDecal("green/rock02", -1, 0, 1),
                new BorderDecal("green/rock03", -1, -2, 1),
                new BorderDecal("green/rock03", -1, -1, 1),
                new BorderDecal("green/rock03", -1, 0, 1),

                new BorderDecal("green/floor06", 0, -1, 1),
                new BorderDecal("green/floor07", 0, -1, 1),
                new BorderDecal("green/floor06", 0, 0, 1),
                new BorderDecal("green/floor07", 0, 0, 1),
        }));
        decos.get(Direction8.UpLeft).get(0).put(2, new Set(2, 3, greenUpLeft, 0.15f));
        decos.get(Direction8.UpLeft).get(0).put(3, new Set(2, 3, greenUpLeft, 0.3f));
        decos.get(Direction8.UpLeft).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));


        // Same layout for the UpRight diagonal. Its variation 1 rocks use xOffset 2 where UpLeft
        // uses -1.
        BorderDecal[] greenUpRight = new BorderDecal[] {
                new BorderDecal("green/rightSlope01", 0, -1, 10),
                new BorderDecal("green/rightSlope02", 0, -1, 10),
                new BorderDecal("green/rightSlope03", 0, 1, 2),
                new BorderDecal("green/rightSlope04", 0, 1, 2),

                new BorderDecal("green/floor06", 0, -2, 1),
                new BorderDecal("green/floor07", 0, -2, 1)
        };
        decos.get(Direction8.UpRight).put(0, new HashMap<Integer, Set>());
        decos.get(Direction8.UpRight).get(0).put(0, new Set(2, 3, greenUpRight));
        decos.get(Direction8.UpRight).get(0).put(1, new Set(2, 3, new BorderDecal[] {
                new BorderDecal("green/rock01", 2, -1, 1),
                new BorderDecal("green/rock01", 2, 0, 1),
                new BorderDecal("green/rock02", 2, -1, 1),
                new BorderDecal("green/rock02", 2, 0, 1),
                new BorderDecal("green/rock03", 2, -2, 1),
                new BorderDecal("green/rock03", 2, -1, 1),
                new BorderDecal("green/rock03", 2, 0, 1),

                new BorderDecal("green/floor06", 0, -2, 1),
                new BorderDecal("green/floor07", 0, -2, 1),
                new BorderDecal("green/floor06", 1, -2, 1),
                new BorderDecal("green/floor07", 1, -2, 1),
        }));
        decos.get(Direction8.UpRight).get(0).put(2, new Set(2, 3, greenUpRight, 0.15f));
        decos.get(Direction8.UpRight).get(0).put(3, new Set(2, 3, greenUpRight, 0.3f));
        decos.get(Direction8.UpRight).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));


        // Per-decal darken 0.1 combines with the Set's darken: variation 3 gives 0.9 * 0.9 = 0.81
        // per channel, and variation 2 gives 0.9 * 0.95 = 0.855.
        BorderDecal[] rightGreen = new BorderDecal[] {
                new BorderDecal("green/rock01", 3, -2, 1, 0.1f),
                new BorderDecal("green/rock01", 4, -2, 1, 0.1f),
                new BorderDecal("green/rock02", 3, -2, 1, 0.1f),
                new BorderDecal("green/rock02", 4, -2, 1, 0.1f),
                new BorderDecal("green/rock03", 2, -2, 1, 0.1f),
                new BorderDecal("green/rock03", 3, -2, 1, 0.1f),
                new BorderDecal("green/rock03", 4, -2, 1, 0.1f),
        };
        // Variations 0 and 1 share one Set configuration built from the same array, so both look
        // alike, with only the decal darkening.
        decos.get(Direction8.Right).put(0, new HashMap<Integer, Set>());
        decos.get(Direction8.Right).get(0).put(0, new Set(2, 3, rightGreen));
        decos.get(Direction8.Right).get(0).put(1, new Set(2, 3, rightGreen));
        decos.get(Direction8.Right).get(0).put(2, new Set(2, 3, rightGreen, 0.05f));
        decos.get(Direction8.Right).get(0).put(3, new Set(2, 3, rightGreen, 0.1f));
        decos.get(Direction8.Right).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));


        BorderDecal[] leftGreen = new BorderDecal[] {
                new BorderDecal("green/rock01", 0, -2, 1, 0.1f),
                new BorderDecal("green/rock01", 1, -2, 1, 0.1f),
                new BorderDecal("green/rock02", 0, -2, 1, 0.1f),
                new BorderDecal("green/rock02", 1, -2, 1, 0.1f),
                new BorderDecal("green/rock03", -1, -2, 1, 0.1f),
                new BorderDecal("green/rock03", 0, -2, 1, 0.1f),
                new BorderDecal("green/rock03", 1, -2, 1, 0.1f),
        };
        decos.get(Direction8.Left).put(0, new HashMap<Integer, Set>());
        decos.get(Direction8.Left).get(0).put(0, new Set(2, 3, leftGreen));
        decos.get(Direction8.Left).get(0).put(1, new Set(2, 3, leftGreen));
        decos.get(Direction8.Left).get(0).put(2, new Set(2, 3, leftGreen, 0.05f));
        decos.get(Direction8.Left).get(0).put(3, new Set(2, 3, leftGreen, 0.1f));
        decos.get(Direction8.Left).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));


        // Down edges use a darker per-decal tint (0.7) and a positive yOffset of 1, which moves
        // the drawn position down 1 pixel less, because yOffset is subtracted in py.
        BorderDecal[] downGreen = new BorderDecal[] {
                new BorderDecal("green/rock01", -1, 1, 1, 0.3f),
                new BorderDecal("green/rock01", 0, 1, 1, 0.3f),
                new BorderDecal("green/rock02", -1, 1, 1, 0.3f),
                new BorderDecal("green/rock02", 0, 1, 1, 0.3f),
                new BorderDecal("green/rock03", -2, 1, 1, 0.3f),
                new BorderDecal("green/rock03", -1, 1, 1, 0.3f),
                new BorderDecal("green/rock03", 0, 1, 1, 0.3f),
                new BorderDecal("green/rock03", 0, 0, 1, 0.3f),
        };
        decos.get(Direction8.Down).put(0, new HashMap<Integer, Set>());
        decos.get(Direction8.Down).get(0).put(0, new Set(2, 3, downGreen));
        decos.get(Direction8.Down).get(0).put(1, new Set(2, 3, downGreen));
        decos.get(Direction8.Down).get(0).put(2, new Set(2, 3, downGreen, 0.05f));
        decos.get(Direction8.Down).get(0).put(3, new Set(2, 3, downGreen, 0.1f));
        decos.get(Direction8.Down).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));


        // Diagonal lower edges use a per-decal darken of 0.15, giving 0.85 before the Set tint is
        // applied.
        BorderDecal[] downRightGreen = new BorderDecal[] {
                new BorderDecal("green/rock01", 3, -1, 1, 0.15f),
                new BorderDecal("green/rock01", 4, -1, 1, 0.15f),
                new BorderDecal("green/rock02", 3, -1, 1, 0.15f),
                new BorderDecal("green/rock02", 4, -1, 1, 0.15f),
                new BorderDecal("green/rock03", 2, -1, 1, 0.15f),
                new BorderDecal("green/rock03", 3, -1, 1, 0.15f),
                new BorderDecal("green/rock03", 4, -1, 1, 0.15f),
        };
        decos.get(Direction8.DownRight).put(0, new HashMap<Integer, Set>());
        decos.get(Direction8.DownRight).get(0).put(0, new Set(2, 3, downRightGreen));
        decos.get(Direction8.DownRight).get(0).put(1, new Set(2, 3, downRightGreen));
        decos.get(Direction8.DownRight).get(0).put(2, new Set(2, 3, downRightGreen, 0.05f));
        decos.get(Direction8.DownRight).get(0).put(3, new Set(2, 3, downRightGreen, 0.1f));
        decos.get(Direction8.DownRight).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));


        BorderDecal[] downLeftGreen = new BorderDecal[] {
                new BorderDecal("green/rock01", -1, -1, 1, 0.15f),
                new BorderDecal("green/rock01", 0, -1, 1, 0.15f),
                new BorderDecal("green/rock02", -1, -1, 1, 0.15f),
                new BorderDecal("green/rock02", 0, -1, 1, 0.15f),
                new BorderDecal("green/rock03", -2, -1, 1, 0.15f),
                new BorderDecal("green/rock03", -1, -1, 1, 0.15f),
                new BorderDecal("green/rock03", 0, -1, 1, 0.15f),
        };
        decos.get(Direction8.DownLeft).put(0, new HashMap<Integer, Set>());
        decos.get(Direction8.DownLeft).get(0).put(0, new Set(2, 3, downLeftGreen));
        decos.get(Direction8.DownLeft).get(0).put(1, new Set(2, 3, downLeftGreen));
        decos.get(Direction8.DownLeft).get(0).put(2, new Set(2, 3, downLeftGreen, 0.05f));
        decos.get(Direction8.DownLeft).get(0).put(3, new Set(2, 3, downLeftGreen, 0.1f));
        decos.get(Direction8.DownLeft).get(0).put(4, new Set(1, 2, greenUnderwater, 0.3f));


        // Tileset 1 has only variation 0 for each direction, with one decal per edge. Its decals
        // are 8x8 regions of the atlas, so w = h = 1.
        decos.get(Direction8.Up).put(1, new HashMap<Integer, Set>());
        decos.get(Direction8.Up).get(1).put(0, new Set(1,1, new BorderDecal[] {
                new BorderDecal(0, 16, 8, 8, 0,-1, 1),
                new BorderDecal(8, 16, 8, 8, 0,-2, 1),
                new BorderDecal(16, 16, 8, 8, 0,-1, 1),
                new BorderDecal(24, 16, 8, 8, 0,-2, 1),
                new BorderDecal(32, 16, 8, 8, 0,-2, 1),
                new BorderDecal(40, 16, 8, 8, 0,-2, 1),
                new BorderDecal(112, 16, 8, 8, 2,1, 1),
        }));

        decos.get(Direction8.UpLeft).put(1, new HashMap<Integer, Set>());
        decos.get(Direction8.UpLeft).get(1).put(0, new Set(1,1, new BorderDecal[] {
                new BorderDecal(48, 16, 8, 8, 0,-3, 1),
                new BorderDecal(56, 16, 8, 8, 0,-4, 1),
        }));

        decos.get(Direction8.UpRight).put(1, new HashMap<Integer, Set>());
        decos.get(Direction8.UpRight).get(1).put(0, new Set(1,1, new BorderDecal[] {
                new BorderDecal(64, 16, 8, 8, 0,-2, 1),
                new BorderDecal(72, 16, 8, 8, 0,-3, 1),
        }));

        decos.get(Direction8.Right).put(1, new HashMap<Integer, Set>());
        // Right reuses the same four atlas regions as Left but mirrors them horizontally and uses
        // slightly different xOffsets.
        decos.get(Direction8.Right).get(1).put(0, new Set(1,1, new BorderDecal[] {
                new BorderDecal(80, 16, 8, 8, 1,-2, 1,true,false),
                new BorderDecal(88, 16, 8, 8, 1,-2, 1,true,false),
                new BorderDecal(96, 16, 8, 8, 1,-2, 1,true,false),
                new BorderDecal(104, 16, 8, 8, 1,-2, 1,true,false),
        }));

        decos.get(Direction8.Left).put(1, new HashMap<Integer, Set>());
        decos.get(Direction8.Left).get(1).put(0, new Set(1,1, new BorderDecal[] {
                new BorderDecal(80, 16, 8, 8, -1,-2, 1),
                new BorderDecal(88, 16, 8, 8, 0,-2, 1),
                new BorderDecal(96, 16, 8, 8, -1,-2, 1),
                new BorderDecal(104, 16, 8, 8, -1,-2, 1),
        }));

        decos.get(Direction8.Down).put(1, new HashMap<Integer, Set>());
        // Down flips the regions vertically. DownRight and DownLeft reuse the UpRight and UpLeft
        // regions flipped the same way.
        decos.get(Direction8.Down).get(1).put(0, new Set(1,1, new BorderDecal[] {
                new BorderDecal(0, 24, 8, 8, 0,0, 1,false,true),
                new BorderDecal(8, 24, 8, 8, 0,0, 1,false,true),
                new BorderDecal(16, 24, 8, 8, 0,0, 1,false,true),
        }));

        decos.get(Direction8.DownRight).put(1, new HashMap<Integer, Set>());
        decos.get(Direction8.DownRight).get(1).put(0, new Set(1,1, new BorderDecal[] {
                new BorderDecal(64,16, 8, 8, 0,-1, 1,false,true),
                new BorderDecal(72, 16, 8, 8, 0,0, 1,false,true),
        }));

        decos.get(Direction8.DownLeft).put(1, new HashMap<Integer, Set>());
        decos.get(Direction8.DownLeft).get(1).put(0, new Set(1,1, new BorderDecal[] {
                new BorderDecal(48, 16, 8, 8, 0,0, 1,false,true),
                new BorderDecal(56, 16, 8, 8, 0,1, 1,false,true),
        }));

        // Tileset 2 gets empty variation maps for every direction, so its edges always look up
        // null and are skipped rather than failing.
        decos.get(Direction8.Up).put(2, new HashMap<Integer, Set>());
        decos.get(Direction8.UpLeft).put(2, new HashMap<Integer, Set>());
        decos.get(Direction8.UpRight).put(2, new HashMap<Integer, Set>());
        decos.get(Direction8.Right).put(2, new HashMap<Integer, Set>());
        decos.get(Direction8.Left).put(2, new HashMap<Integer, Set>());
        decos.get(Direction8.Down).put(2, new HashMap<Integer, Set>());
        decos.get(Direction8.DownRight).put(2, new HashMap<Integer, Set>());
        decos.get(Direction8.DownLeft).put(2, new HashMap<Integer, Set>());

        //cave

        int min = 4;
        // Shared count range for every tileset 3 Set: 4 to 7 decals per edge.
        int max = 7;

        // The first three regions carry weight 1 and the last 0.5, while the rest sit at 0.05 or
        // 0.02, so those rarely appear.
        Set caveStonesUp = new Set(min,max,new BorderDecal[] {
                new BorderDecal(0, 8, 8, 8, 3,0, 1),
                new BorderDecal(8, 8, 8, 8, 3,0, 1),
                new BorderDecal(16, 8, 8, 8, 3,0, 1),
                new BorderDecal(24, 8, 8, 8, 3,1, 0.05f),
                new BorderDecal(32, 8, 8, 8, 3,1, 0.05f),
                new BorderDecal(40, 8, 8, 8, 4,2, 0.02f),
                new BorderDecal(48, 8, 8, 8, 4,2, 0.02f),
                new BorderDecal(56, 8, 8, 8, 0,0, 0.5f),
        });

        // All three entries are the same region with equal weight, so the pick is effectively
        // always that one image; each entry still cuts its own pixmap.
        Set caveUnderwaterUp = new Set(min, max, new BorderDecal[]{
                new BorderDecal(80, 8, 8, 8, 3, 0,1),
                new BorderDecal(80, 8, 8, 8, 3, 0,1),
                new BorderDecal(80, 8, 8, 8, 3, 0,1),
        });

        Set caveStonesUpLeft = new Set(min,max,new BorderDecal[] {
                new BorderDecal(0, 8, 8, 8, 3,0, 1),
                new BorderDecal(8, 8, 8, 8, 3,0, 1),
                new BorderDecal(16, 8, 8, 8, 3,0, 1),
                new BorderDecal(24, 8, 8, 8, 1,1, 0.05f),
                new BorderDecal(32, 8, 8, 8, 1,1, 0.05f),
                new BorderDecal(40, 8, 8, 8, 2,2, 0.02f),
                new BorderDecal(48, 8, 8, 8, 2,2, 0.02f),
                new BorderDecal(56, 8, 8, 8, 0,0, 0.5f),
        });

        Set caveUnderwaterUpLeft = new Set(min, max, new BorderDecal[]{
                new BorderDecal(80, 8, 8, 8, 3, -2,1),
                new BorderDecal(88, 8, 8, 8, 3, -2,1),
                new BorderDecal(96, 8, 8, 8, 3, -2,1),
        });


        Set caveStonesUpRight = new Set(min,max,new BorderDecal[] {
                new BorderDecal(0, 8, 8, 8, 3,-1, 1),
                new BorderDecal(8, 8, 8, 8, 3,-1, 1),
                new BorderDecal(16, 8, 8, 8, 3,-1, 1),
                new BorderDecal(24, 8, 8, 8, 3,1, 0.05f),
                new BorderDecal(32, 8, 8, 8, 3,1, 0.05f),
                new BorderDecal(40, 8, 8, 8, 4,2, 0.02f),
                new BorderDecal(48, 8, 8, 8, 4,2, 0.02f),
                new BorderDecal(56, 8, 8, 8, 0,0, 0.5f),
        });

        Set caveUnderwaterUpRight = new Set(min, max, new BorderDecal[]{
                new BorderDecal(80, 8, 8, 8, 5, -1,1,true,false),
                new BorderDecal(80, 8, 8, 8, 5, -1,1,true,false),
                new BorderDecal(80, 8, 8, 8, 5, -1,1,true,false),
        });

        // Horizontal sides reuse the first three stone regions, flipped in x for the Right side
        // and unflipped on the Left side.
        Set caveStonesRight = new Set(min,max,new BorderDecal[] {
                new BorderDecal(0, 8, 8, 8, 7,-2, 1,true,false),
                new BorderDecal(8, 8, 8, 8, 7,-2, 1,true,false),
                new BorderDecal(16, 8, 8, 8, 7,-2, 1,true,false),
        });

        Set caveUnderwaterRight = new Set(min, max, new BorderDecal[]{
                new BorderDecal(80, 8, 8, 8, 7, 0,1,true,false),
                new BorderDecal(80, 8, 8, 8, 7, 0,1,true,false),
                new BorderDecal(80, 8, 8, 8, 7, 0,1,true,false),
        });


        // Combines the three stone regions, flipped in both axes, with two rarer unflipped regions
        // at weight 0.07.
        Set caveStonesDownRight = new Set(min,max,new BorderDecal[] {
                new BorderDecal(0, 8, 8, 8, 7,1, 1,true,true),
                new BorderDecal(8, 8, 8, 8, 7,1, 1,true,true),
                new BorderDecal(16, 8, 8, 8, 7,1, 1,true,true),
                new BorderDecal(64, 8, 8, 8, 1,0, 0.07f),
                new BorderDecal(72, 8, 8, 8, 1,-2, 0.07f),
        });

        Set caveUnderwaterDownRight = new Set(min, max, new BorderDecal[]{
                new BorderDecal(80, 8, 8, 8, 7, 1,1,true,true),
                new BorderDecal(80, 8, 8, 8, 7, 1,1,true,true),
                new BorderDecal(80, 8, 8, 8, 7, 1,1,true,true),
        });

        Set caveStonesDown = new Set(min,max,new BorderDecal[] {
                new BorderDecal(0, 8, 8, 8, 3,2, 1,false,true),
                new BorderDecal(8, 8, 8, 8, 3,2, 1,false,true),
                new BorderDecal(16, 8, 8, 8, 3,2, 1,false,true),
                new BorderDecal(64, 8, 8, 8, 1,0, 0.07f),
                new BorderDecal(72, 8, 8, 8, 1,-2, 0.07f),
        });

        Set caveUnderwaterDown = new Set(min, max, new BorderDecal[]{
                new BorderDecal(80, 8, 8, 8, 3, 3,1,false,true),
                new BorderDecal(80, 8, 8, 8, 3, 3,1,false,true),
                new BorderDecal(80, 8, 8, 8, 3, 3,1,false,true),
        });

        Set caveStonesDownLeft = new Set(min,max,new BorderDecal[] {
                new BorderDecal(0, 8, 8, 8, 3,2, 1,false,true),
                new BorderDecal(8, 8, 8, 8, 3,2, 1,false,true),
                new BorderDecal(16, 8, 8, 8, 3,2, 1,false,true),
                new BorderDecal(64, 8, 8, 8, 1,0, 0.07f),
                new BorderDecal(72, 8, 8, 8, 1,-2, 0.07f),
        });

        Set caveUnderwaterDownLeft = new Set(min, max, new BorderDecal[]{
                new BorderDecal(80, 8, 8, 8, 1, 0,1,false,true),
                new BorderDecal(80, 8, 8, 8, 1, 0,1,false,true),
                new BorderDecal(80, 8, 8, 8, 1, 0,1,false,true),
        });

        Set caveStonesLeft = new Set(min,max,new BorderDecal[] {
                new BorderDecal(0, 8, 8, 8, 2,1, 1),
                new BorderDecal(8, 8, 8, 8, 2,1, 1),
                new BorderDecal(16, 8, 8, 8, 2,1, 1),
        });

        Set caveUnderwaterLeft = new Set(min, max, new BorderDecal[]{
                new BorderDecal(80, 8, 8, 8, 2, 1,1),
                new BorderDecal(80, 8, 8, 8, 2, 1,1),
                new BorderDecal(80, 8, 8, 8, 2, 1,1),
        });


        // Tileset 3 registers variation 0 and variation 1 for all eight directions, each with its
        // own Set.
        decos.get(Direction8.Up).put(3, new HashMap<Integer, Set>());
        decos.get(Direction8.UpRight).put(3, new HashMap<Integer, Set>());
        decos.get(Direction8.Right).put(3, new HashMap<Integer, Set>());
        decos.get(Direction8.DownRight).put(3, new HashMap<Integer, Set>());
        decos.get(Direction8.Down).put(3, new HashMap<Integer, Set>());
        decos.get(Direction8.DownLeft).put(3, new HashMap<Integer, Set>());
        decos.get(Direction8.Left).put(3, new HashMap<Integer, Set>());
        decos.get(Direction8.UpLeft).put(3, new HashMap<Integer, Set>());

        decos.get(Direction8.Up).get(3).put(0, caveStonesUp);
        decos.get(Direction8.Up).get(3).put(1, caveUnderwaterUp);

        decos.get(Direction8.UpRight).get(3).put(0, caveStonesUpRight);
        decos.get(Direction8.UpRight).get(3).put(1, caveUnderwaterUpRight);

        decos.get(Direction8.Right).get(3).put(0, caveStonesRight);
        decos.get(Direction8.Right).get(3).put(1, caveUnderwaterRight);

        decos.get(Direction8.DownRight).get(3).put(0, caveStonesDownRight);
        decos.get(Direction8.DownRight).get(3).put(1, caveUnderwaterDownRight);

        decos.get(Direction8.Down).get(3).put(0, caveStonesDown);
        decos.get(Direction8.Down).get(3).put(1, caveUnderwaterDown);

        decos.get(Direction8.DownLeft).get(3).put(0, caveStonesDownLeft);
        decos.get(Direction8.DownLeft).get(3).put(1, caveUnderwaterDownLeft);

        decos.get(Direction8.Left).get(3).put(0, caveStonesLeft);
        decos.get(Direction8.Left).get(3).put(1, caveUnderwaterLeft);

        decos.get(Direction8.UpLeft).get(3).put(0, caveStonesUpLeft);
        decos.get(Direction8.UpLeft).get(3).put(1, caveUnderwaterUpLeft);

        // A new table, with freshly loaded pixmaps, is built on every call. The caller owns it and
        // must dispose it, as create does through disposeDecals.
        return decos;
    }
}
