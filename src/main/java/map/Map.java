/*
 * Keeps a sector's tile grid and builds everything derived from it. Construction creates one
 * static Box2D body whose chain fixtures trace the tile outlines, and hands rail candidates to the
 * RailManager, but only when that service exists and is not hardened. The block images go through
 * a cycle: load is called repeatedly, one block per call, either reading PNGs named by global cell
 * numbers or painting them from the tiles. Then finish writes painted images to disk, drawBack and
 * drawFront show the textures, and unload frees them so that a later load starts again. Editing
 * methods replace the grid, and repaint rebuilds all textures from it at once.
 */
package map;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import debug.DSM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import physics.userdata.GroundAndBackdropUserData;
import physics.userdata.GroundUserData;

import rail.Rail;
import rail.RailCart;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;
import utils.FileUtils;
import utils.MySpriteBatch;
import utils.MySpriteCache;

import world.World;

/**
 * One sector's tiles ([x][y], y = 0 at the bottom, one world unit each) and its block images. Built
 * while a screen sets up its services, it also creates the sector's ground bodies and rails.
 */
public class Map {
    /**
     * Index 0 is the back layer and 1 the front; the same index selects the texture array, the
     * painted block and the file name suffix.
     */
    private static final String[] LAYERS = {"back", "front"};

    /**
     * rebuild swaps in a new array, so a reference taken earlier keeps the old grid and its old
     * Tile objects.
     */
    public Tile[][] tiles;
    public final String initialScript;
    public final String music;
    public final boolean dark;

    private final World.SectorData sd;

    /**
     * [layer][bx][by], layer 0 back, 1 front; null where a block has no image.
     */
    private Texture[][][] textures;
    /**
     * Number of blocks loaded so far, which is also the row-major index of the next block; repaint
     * sets it to the total so that load reports nothing left.
     */
    private int loaded = 0;
    /**
     * The painted images while blocks are recreated, until finish saves them.
     */
    private Block[][][] recreated;

    public Map(World.SectorData sd, Tile[][] tiles, String initialScript, String music, boolean dark) {
        this.sd = sd;
        this.tiles = tiles;
        this.initialScript = initialScript;
        this.music = music;
        this.dark = dark;

        // Without a RailManager, or once it is hardened, no ground body or rail candidates are
        // made and the map only holds tiles and images.
        RailManager rm = SL.get(RailManager.class);
        if (rm != null && !rm.isHardened()) {
            createGround(rm);
        }
    }

    public World.SectorData getSectorData() {
        return sd;
    }

    public int getWidth() {
        return tiles.length;
    }

    public int getHeight() {
        // Takes the height from the first column, so the grid needs at least one column.
        return tiles[0].length;
    }

    public int getPixelWidth() {
        // Eight pixels per tile, matching the 8x8 tile cells and the 504-pixel block pitch.
        return getWidth() * 8;
    }

    public int getPixelHeight() {
        return getHeight() * 8;
    }

    public int getBlockWidth() {
        // Rounds up the division by 63, the step between blocks: 63 tiles give 1 block, 64 give 2,
        // 126 give 2.
        return (getWidth() + 62) / 63;
    }

    public int getBlockHeight() {
        return (getHeight() + 62) / 63;
    }

    public int getTileset_(int x, int y) {
        return tiles[x][y].tileset;
    }

    public int getVariation_(int x, int y) {
        return tiles[x][y].variation;
    }

    private int getSolid(int x, int y) {
        // Cells outside the grid count as empty (0), so callers may look one past any edge.
        return x < 0 || y < 0 || x >= getWidth() || y >= getHeight() ? 0 : tiles[x][y].solid;
    }

    public RailCart.GroundType getGroundType(int x, int y) {
        if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) return RailCart.GroundType.None;
        switch (tiles[x][y].solid) {
        case 1:
            // A square is walkable only with an empty tile above it inside the grid; a square on
            // the top row or under another solid tile gives None, as do codes 3 and 4.
            return y + 1 < getHeight() && tiles[x][y + 1].solid == 0 ? RailCart.GroundType.Even : RailCart.GroundType.None;
        case 2:
            return RailCart.GroundType.LeftSlope;
        case 5:
            return RailCart.GroundType.RightSlope;
        default:
            return RailCart.GroundType.None;
        }
    }

    //--- Editing ---//

    /**
     * A grid of the given size whose tile (i, j) is a copy of the old tile (i - dx, j - dy), or
     * empty where that lies outside.
     */
    private void rebuild(int w, int h, int dx, int dy) {
        Tile[][] t = new Tile[w][h];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                // With dx = 1 the old column 0 lands in column 1, column 0 becomes empty and the
                // last old column is lost; a negative offset shifts the other way.
                int oi = i - dx;
                int oj = j - dy;
                Tile o = oi >= 0 && oj >= 0 && oi < getWidth() && oj < getHeight() ? tiles[oi][oj] : null;
                // New Tiles carry the new i and j, so x and y stay in step with the array
                // position; the tenth value is always 0.
                t[i][j] = o == null ? new Tile(i, j, 0, 0, 0, 0, 0, 0, 0, 0) :
                    new Tile(i, j, o.solid, o.tileset, o.variation, o.backdrop1, o.backdrop2, o.backdrop3, o.backdrop4, 0);
            }
        }
        tiles = t;
    }

    public void increaseWidth_() {
        // Grows by 63 tiles, one block step, keeping existing tiles in place with the new area on
        // the right.
        rebuild(getWidth() + 63, getHeight(), 0, 0);
    }

    public void decreaseWidth_() {
        // Cuts the width to one block step fewer than the current count: 130 tiles give 3 blocks
        // and shrink to 126. At one block nothing changes, so the grid never becomes empty.
        if (getBlockWidth() > 1) rebuild((getBlockWidth() - 1) * 63, getHeight(), 0, 0);
    }

    public void increaseHeight_() {
        rebuild(getWidth(), getHeight() + 63, 0, 0);
    }

    public void decreaseHeight_() {
        // Same rule for rows; rows with j at or above the new height, the top ones, are dropped.
        if (getBlockHeight() > 1) rebuild(getWidth(), (getBlockHeight() - 1) * 63, 0, 0);
    }

    public void moveRight_() {
        rebuild(getWidth(), getHeight(), 1, 0);
    }

    public void moveLeft_() {
        rebuild(getWidth(), getHeight(), -1, 0);
    }

    public void moveUp_() {
        // Shifts contents toward larger y, emptying the bottom row and dropping the top one.
        rebuild(getWidth(), getHeight(), 0, 1);
    }

    public void moveDown_() {
        rebuild(getWidth(), getHeight(), 0, -1);
    }

    //--- Block images ---//

    /**
     * Loads one block's images per call and returns true on the call that loads the last one. With
     * DSM.isSaveAndRecreateBlocks() the images are painted from the tiles instead.
     */
    public boolean load(MySpriteBatch sb, MySpriteCache sc) {
        int bw = getBlockWidth();
        // The texture array is sized on the first call from the current grid; painted images, if
        // asked for, are all made here at once, so the first call is the slow one.
        if (textures == null) {
            textures = new Texture[2][bw][getBlockHeight()];
            if (DSM.isSaveAndRecreateBlocks()) recreated = createBlocks();
        }
        // Once every block is in, further calls return false rather than true again, until unload
        // resets the count.
        if (loaded == bw * getBlockHeight()) return false;

        // Row by row from the bottom: with 3 blocks across, loaded = 4 gives bx = 1, by = 1.
        int bx = loaded % bw;
        int by = loaded / bw;
        for (int l = 0; l < 2; l++) {
            if (recreated != null) {
                textures[l][bx][by] = new Texture(recreated[l][bx][by].pixmap);
            } else if (Block.blockExistsAsFile(sd.x + bx, sd.y + by, LAYERS[l])) {
                textures[l][bx][by] = new Texture(Block.getFile(sd.x + bx, sd.y + by, LAYERS[l]));
            } else {
                // A missing file leaves the slot null; drawLayer skips it, so that block shows
                // nothing.
                System.out.println("Block " + Block.getFilename(sd.x + bx, sd.y + by, LAYERS[l]) + " missing");
            }
        }
        // The pre-increment counts the block just loaded, so the call that fills the last slot
        // returns true.
        return ++loaded == bw * getBlockHeight();
    }

    /**
     * Saves the painted images, if any, into the blocks folder and frees them.
     */
    public void finish() {
        if (recreated == null) return;
        for (int l = 0; l < 2; l++) {
            for (int bx = 0; bx < recreated[l].length; bx++) {
                for (int by = 0; by < recreated[l][bx].length; by++) {
                    // Writes under the absolute folder from DSM, not the internal blocks folder
                    // that load reads.
                    FileHandle target = Gdx.files.absolute(DSM.getAbsoluteBlocksPath() + Block.getFilename(sd.x + bx, sd.y + by, LAYERS[l]));
                    // An existing file is kept unless overwriting is enabled; the pixmap is freed
                    // in either case.
                    if (!target.exists() || DSM.isOverwriteBlocks()) {
                        recreated[l][bx][by].save(target);
                    }
                    recreated[l][bx][by].pixmap.dispose();
                }
            }
        }
        // Cleared so that a second finish, or unload, neither saves nor frees the same images
        // again.
        recreated = null;
    }

    /**
     * Block (bx, by) lies at pixel (504bx, 504by).
     */
    private void drawLayer(MySpriteBatch sb, int l) {
        if (textures == null) return;
        for (int bx = 0; bx < textures[l].length; bx++) {
            for (int by = 0; by < textures[l][bx].length; by++) {
                if (textures[l][bx][by] != null) {
                    // The pitch is 504 pixels (63 tiles) while each image is 512, so neighbours
                    // overlap by one tile: block 2 starts at x = 1008 and reaches 1519.
                    sb.draw(textures[l][bx][by], bx * (Block.SIZE_PIXEL - 8), by * (Block.SIZE_PIXEL - 8));
                }
            }
        }
    }

    public void drawBack(MySpriteBatch sb, Camera c) {
        drawLayer(sb, 0);
    }

    public void drawFront(MySpriteBatch sb, Camera c) {
        drawLayer(sb, 1);
    }

    /**
     * Textures loaded from files are managed and come back by themselves.
     */
    public void onPause() {
        // nothing to keep
    }

    /**
     * Paints both layers again from the tiles, so that the editor shows a change at once.
     */
    public void repaint() {
        Block[][][] blocks = createBlocks();
        // unload also drops any images left from a pending recreate, so finish has nothing to save
        // afterwards.
        unload();
        textures = new Texture[2][getBlockWidth()][getBlockHeight()];
        // Marks every block as loaded so that a later load call returns false instead of loading
        // files over the painted textures.
        loaded = getBlockWidth() * getBlockHeight();
        for (int l = 0; l < 2; l++) {
            for (int bx = 0; bx < getBlockWidth(); bx++) {
                for (int by = 0; by < getBlockHeight(); by++) {
                    textures[l][bx][by] = new Texture(blocks[l][bx][by].pixmap);
                    // The texture has already been uploaded from this pixmap, so the pixmap is
                    // freed at once.
                    blocks[l][bx][by].pixmap.dispose();
                }
            }
        }
    }

    public void unload() {
        if (textures == null) return;
        for (Texture[][] layer : textures) {
            for (Texture[] column : layer) {
                for (Texture t : column) {
                    if (t != null) t.dispose();
                }
            }
        }
        textures = null;
        // With the count reset, the next load starts over at block (0, 0) and sizes its arrays
        // from the current grid.
        loaded = 0;
        if (recreated != null) {
            for (Block[][] layer : recreated) {
                for (Block[] column : layer) {
                    for (Block b : column) {
                        // Freed without saving: painted images still pending here are discarded.
                        b.pixmap.dispose();
                    }
                }
            }
            recreated = null;
        }
    }

    /**
     * Paints both layers from the tile art tiles/tileset&lt;n&gt;.png (one 8x8 cell per solid code 1-5):
     * [0] back, the backdrop tiles as darkened squares; [1] front, the solid tiles plus border
     * decorations.
     */
    private Block[][][] createBlocks() {
        int bw = getBlockWidth();
        int bh = getBlockHeight();
        Block[][][] blocks = new Block[2][bw][bh];
        for (int l = 0; l < 2; l++) {
            for (int bx = 0; bx < bw; bx++) {
                for (int by = 0; by < bh; by++) {
                    blocks[l][bx][by] = new Block();
                }
            }
        }

        // Cells are cut once per tileset and shared by every tile using it, then freed after
        // painting.
        java.util.Map<Integer, Pixmap[]> art = new HashMap<Integer, Pixmap[]>();
        // Backdrops reuse the tileset's first cell, the square, with each colour channel scaled to
        // 60 percent.
        Color backdropTint = new Color(0.6f, 0.6f, 0.6f, 1f);
        for (int i = 0; i < getWidth(); i++) {
            for (int j = 0; j < getHeight(); j++) {
                Tile t = tiles[i][j];
                // Layer 0 gets backdrops and layer 1 the solid shapes; one tile may add to both.
                if (t.hasBackdrop()) drawTile(blocks[0], getArt(art, t.tileset)[0], i, j, backdropTint);
                // The cell index is the shape code minus one, so codes 1 to 5 map to the five
                // cells of the strip.
                if (t.solid >= 1 && t.solid <= 5) drawTile(blocks[1], getArt(art, t.tileset)[t.solid - 1], i, j, Color.WHITE);
            }
        }
        for (Pixmap[] cells : art.values()) {
            for (Pixmap p : cells) {
                p.dispose();
            }
        }

        // Border decorations go into the front images after every tile is painted.
        BorderDecos.create(bw, bh, this, blocks[1]);
        return blocks;
    }

    private static Pixmap[] getArt(java.util.Map<Integer, Pixmap[]> art, int tileset) {
        if (!art.containsKey(tileset)) {
            FileHandle file = FileUtils.internal("tiles/tileset" + tileset + ".png");
            // A missing tileset file falls back to tileset0.png.
            Pixmap strip = new Pixmap(file.exists() ? file : FileUtils.internal("tiles/tileset0.png"));
            Pixmap[] cells = new Pixmap[5];
            for (int c = 0; c < 5; c++) {
                cells[c] = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
                // With blending off, drawPixmap copies pixels including alpha instead of mixing
                // them over the blank cell.
                cells[c].setBlending(Pixmap.Blending.None);
                // Cell c is the 8x8 square at x = 8c on the strip's top row.
                cells[c].drawPixmap(strip, 0, 0, c * 8, 0, 8, 8);
            }
            strip.dispose();
            art.put(tileset, cells);
        }
        return art.get(tileset);
    }

    /**
     * Tile (i, j) lies at x = 8i - 504bx, y = 512 - 8(j+1) + 504by in block (bx, by); a tile on a
     * block border is drawn into both blocks.
     */
    private void drawTile(Block[][] layer, Pixmap cell, int i, int j, Color tint) {
        // Column i belongs to block i/63 and, on a shared border, to the block before it: i = 63
        // gives bx 0 and 1. The range is clamped to existing blocks.
        for (int bx = Math.max(0, i / 63 - 1); bx <= Math.min(layer.length - 1, i / 63); bx++) {
            for (int by = Math.max(0, j / 63 - 1); by <= Math.min(layer[bx].length - 1, j / 63); by++) {
                int x = 8 * i - (Block.SIZE_PIXEL - 8) * bx;
                // Pixmap y grows downward while tile j grows upward, hence 512 - 8(j+1) for the
                // row.
                int y = Block.SIZE_PIXEL - 8 * (j + 1) + (Block.SIZE_PIXEL - 8) * by;
                // Drops placements that fall off the block: for i = 64 and bx = 0, x is 512 and
                // nothing is drawn, while i = 63 gives 504, the shared last column; likewise j =
                // 64 gives y = -8 in block row 0.
                if (x < Block.SIZE_PIXEL && y >= 0) {
                    layer[bx][by].drawTo(cell, x, y, tint, false, false);
                }
            }
        }
    }

    //--- Ground ---//

    /**
     * The outline of a tile's solid part, counter-clockwise, or null if it has none. With
     * withBackdrop, a tile with a backdrop counts as a full square.
     */
    private int[][] getShape(int i, int j, boolean withBackdrop) {
        // A backdrop overrides the shape code only when withBackdrop is set; the solid outlines
        // ignore backdrops.
        int code = withBackdrop && tiles[i][j].hasBackdrop() ? 1 : tiles[i][j].solid;
        switch (code) {
        case 1:
            return new int[][] {{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j + 1}};
        // Codes 2 to 5 are half tiles named by the corner left out: 2 drops the top right, 3 the
        // bottom right, 4 the bottom left, 5 the top left.
        case 2:
            return new int[][] {{i, j}, {i + 1, j}, {i, j + 1}};
        case 3:
            return new int[][] {{i, j}, {i + 1, j + 1}, {i, j + 1}};
        case 4:
            return new int[][] {{i + 1, j}, {i + 1, j + 1}, {i, j + 1}};
        case 5:
            return new int[][] {{i, j}, {i + 1, j}, {i + 1, j + 1}};
        default:
            return null;
        }
    }

    private static int key(int x, int y) {
        // Packs a point into one int; distinct points stay distinct while y is below 65536.
        return x * 65536 + y;
    }

    /**
     * The closed outlines of the union of all tile shapes: edges shared by two tiles cancel, the
     * rest are joined into loops and straight runs merged.
     */
    private List<List<Vector2>> getOutlines(boolean withBackdrop) {
        java.util.Map<Long, int[]> edges = new HashMap<Long, int[]>();
        for (int i = 0; i < getWidth(); i++) {
            for (int j = 0; j < getHeight(); j++) {
                int[][] shape = getShape(i, j, withBackdrop);
                if (shape == null) continue;
                for (int k = 0; k < shape.length; k++) {
                    int[] a = shape[k];
                    int[] b = shape[(k + 1) % shape.length];
                    // An edge key holds the start key in the high 32 bits and the end key in the
                    // low; keys are never negative here, so the OR leaves the high half intact.
                    long reverse = ((long) key(b[0], b[1]) << 32) | key(a[0], a[1]);
                    // Neighbouring shapes run a shared edge in opposite directions, so the second
                    // finds the first's edge reversed and both vanish: squares (0,0) and (1,0)
                    // cancel (1,0)-(1,1) against (1,1)-(1,0).
                    if (edges.remove(reverse) == null) {
                        edges.put(((long) key(a[0], a[1]) << 32) | key(b[0], b[1]), new int[] {a[0], a[1], b[0], b[1]});
                    }
                }
            }
        }

        java.util.Map<Integer, LinkedList<int[]>> outgoing = new HashMap<Integer, LinkedList<int[]>>();
        for (int[] e : edges.values()) {
            // A vertex can start two edges where two shapes touch only at a corner, hence a list
            // per vertex.
            if (!outgoing.containsKey(key(e[0], e[1]))) outgoing.put(key(e[0], e[1]), new LinkedList<int[]>());
            outgoing.get(key(e[0], e[1])).add(e);
        }

        List<List<Vector2>> loops = new ArrayList<List<Vector2>>();
        for (LinkedList<int[]> start : outgoing.values()) {
            // Each poll removes the edge it takes, so every edge is used once and loops keep
            // starting here until this list is empty.
            while (!start.isEmpty()) {
                List<int[]> loop = new ArrayList<int[]>();
                int[] e = start.poll();
                while (true) {
                    loop.add(e);
                    if (loop.get(0)[0] == e[2] && loop.get(0)[1] == e[3]) break;
                    // Takes any edge leaving the current end point, until the walk returns to the
                    // first edge's start.
                    e = outgoing.get(key(e[2], e[3])).poll();
                }

                List<Vector2> points = new ArrayList<Vector2>();
                for (int k = 0; k < loop.size(); k++) {
                    int[] in = loop.get((k + loop.size() - 1) % loop.size());
                    int[] out = loop.get(k);
                    // drop a corner that lies on a straight line
                    if ((in[2] - in[0]) * (out[3] - out[1]) != (in[3] - in[1]) * (out[2] - out[0])) {
                        points.add(new Vector2(out[0], out[1]));
                    }
                }
                loops.add(points);
            }
        }
        return loops;
    }

    private void createGround(RailManager rm) {
        // One static body at the origin holds both sets of fixtures.
        Body body = Box2DUtils.createBody(new Vector2(), BodyDef.BodyType.StaticBody);
        addLoops(body, getOutlines(false), FC.Solid, false, new GroundUserData() {});
        // The second pass counts backdrop tiles as full squares and makes sensor fixtures, which
        // report contacts without blocking; the user data type tells the two sets apart.
        addLoops(body, getOutlines(true), FC.SolidAndBackdrop, true, new GroundAndBackdropUserData() {});

        for (RailManager.RailCandidate rc : createRailCandidates(rm)) {
            rm.addCandidate(rc);
        }
    }

    private static void addLoops(Body body, List<List<Vector2>> loops, FC category, boolean sensor, Object userData) {
        for (List<Vector2> loop : loops) {
            ChainShape shape = new ChainShape();
            // createLoop closes the chain itself, so the first point is not repeated at the end.
            shape.createLoop(loop.toArray(new Vector2[loop.size()]));
            FixtureDef fd = new FixtureDef();
            fd.shape = shape;
            fd.friction = 1f;
            fd.isSensor = sensor;
            fd.filter.categoryBits = Box2DUtils.getCategory(category);
            // The mask includes every category, so these fixtures can touch anything whose own
            // mask accepts them.
            fd.filter.maskBits = Box2DUtils.getMask(FC.values());
            body.createFixture(fd).setUserData(userData);
            // The fixture holds its own copy of the shape, so the shape is freed right away.
            shape.dispose();
        }
    }

    /**
     * One candidate per walkable run of tile tops, left to right: the top of a square with air
     * above, and the slopes 2 (down to the right) and 5 (up to the right). An end is open unless a
     * square stands right beside it.
     */
    private List<RailManager.RailCandidate> createRailCandidates(RailManager rm) {
        java.util.Map<Integer, int[]> pieces = new HashMap<Integer, int[]>();
        for (int i = 0; i < getWidth(); i++) {
            for (int j = 0; j < getHeight(); j++) {
                int[] p;
                switch (tiles[i][j].solid) {
                case 1:
                    // A square yields its top edge only with air above and not on the top row; a
                    // piece is start x, start y, end x, end y, then the tileset.
                    p = getSolid(i, j + 1) == 0 && j + 1 < getHeight() ? new int[] {i, j + 1, i + 1, j + 1, tiles[i][j].tileset} : null;
                    break;
                case 2:
                    // Slope 2 runs from the top left corner down to the bottom right, slope 5 from
                    // the bottom left up to the top right; every piece advances x by one.
                    p = new int[] {i, j + 1, i + 1, j, tiles[i][j].tileset};
                    break;
                case 5:
                    p = new int[] {i, j, i + 1, j + 1, tiles[i][j].tileset};
                    break;
                default:
                    p = null;
                }
                // Only the first piece found for a start point is kept; j rises within each
                // column, so the lower tile wins.
                if (p != null && !pieces.containsKey(key(p[0], p[1]))) pieces.put(key(p[0], p[1]), p);
            }
        }

        java.util.Map<Integer, int[]> byEnd = new HashMap<Integer, int[]>();
        for (int[] p : pieces.values()) {
            // Indexed by end point to find the piece leading into a start; where several end at
            // one point, the last one stored stays.
            byEnd.put(key(p[2], p[3]), p);
        }

        List<RailManager.RailCandidate> candidates = new ArrayList<RailManager.RailCandidate>();
        for (int[] first : pieces.values()) {
            int[] before = byEnd.get(key(first[0], first[1]));
            // A piece starts a run unless a piece of the same surface group (tileset above 1 or
            // not) ends where it begins, so a change of group splits runs.
            if (before != null && (before[4] > 1) == (first[4] > 1)) continue;

            List<Vector2> points = new LinkedList<Vector2>();
            points.add(new Vector2(first[0], first[1]));
            int[] p = first;
            while (true) {
                points.add(new Vector2(p[2], p[3]));
                int[] next = pieces.get(key(p[2], p[3]));
                // The walk stops at a gap or a group change; since x grows by one per piece it
                // cannot cycle.
                if (next == null || (next[4] > 1) != (p[4] > 1)) break;
                p = next;
            }
            // An end is closed when the tile just left of the first point, or just right of the
            // last, at the rail's height is a square: a run from (2,5) to (5,5) is closed at its
            // start if tile (1,5) has code 1, and at its end if tile (5,5) does.
            candidates.add(rm.new RailCandidate(points, getSolid(first[0] - 1, first[1]) != 1, getSolid(p[2], p[3]) != 1,
                    first[4] > 1 ? Rail.Surface.Stone : Rail.Surface.Grass));
        }
        return candidates;
    }
}
