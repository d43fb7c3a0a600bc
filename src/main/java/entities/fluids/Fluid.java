/*
 * Base for static fluid regions defined by a polygon. It builds physics fixtures from the polygon,
 * classifies a grid of unit cells by how much of each the polygon covers, and tracks which
 * swimmers are inside. The constructor splits the polygon into convex pieces, each with a fixture
 * and a contact handler that counts in swimmers how many pieces each ISwimmer overlaps. Contact
 * callbacks only queue entries and exits in newSwimmers and oldSwimmers; update later applies them
 * through setFluid. Subclasses add fixtures through onCreatePolygonFixture and supply damping
 * values.
 */
package entities.fluids;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.MyEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;
import utils.MathUtils;

public abstract class Fluid<Data extends Fluid.FluidData> extends MyEntity<Data> {

    /**
     * Counts how many of this fluid's fixtures each swimmer touches. A swimmer overlapping two
     * convex pieces stays in the map until it has left both.
     */
    protected final HashMap<ISwimmer, Integer> swimmers = new HashMap<ISwimmer, Integer>();
    private final List<ISwimmer> newSwimmers = new ArrayList<ISwimmer>();
    private final List<ISwimmer> oldSwimmers = new ArrayList<ISwimmer>();
    /**
     * Swimmers whose fluid has been set to this one by update.
     */
    private final Set<ISwimmer> assignedSwimmers = new HashSet<ISwimmer>();
    /**
     * All fixtures of this fluid, including any a subclass adds in onCreatePolygonFixture.
     */
    protected List<Fixture> fixtures = new LinkedList<Fixture>();
    protected List<FluidTile> tiles = new LinkedList<FluidTile>();
    /**
     * Integer bounds of absoluteVertices. tileMap is indexed [x - lx][y - by] and covers lx..rx
     * and by..ty inclusive.
     */
    protected final int lx;
    protected final int rx;
    protected final int by;
    protected final int ty;
    protected final FType[][] tileMap;

    public Fluid(Data d) {
        super(d, null);
        // Pieces come from relativeVertices because the fixtures sit on the body. The assert holds
        // each piece to 8 vertices, the Box2D polygon limit.
        List<Vector2[]> polygons = MathUtils.convexifyPolygon(d.relativeVertices);
        for (Vector2[] p : polygons) {
            assert (p.length <= 8);
            final Fixture pf = Box2DUtils.createPolygonFixture(body, p, 0, 0, FC.Fluid, new FC[]{FC.Hero, FC.Chunk, FC.Worm, FC.Boomerang, FC.Enemy}, true, this);
            fixtures.add(pf);
            // Called from the base constructor, so an override runs before the subclass's own
            // field initialisers and constructor body.
            onCreatePolygonFixture(p);
            SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<ISwimmer>(pf, ISwimmer.class) {
                @Override
                public boolean removeMe() {
                    // Never asks to be removed, matching isDead always returning false.
                    return false;
                }

                @Override
                public void onBegin(Contact c, Fixture a, Fixture b, ISwimmer e) {
                    super.onBegin(c, a, b, e);
                    // A contact with a further piece only raises the count; only the first contact
                    // queues the swimmer in newSwimmers.
                    if (swimmers.containsKey(e)) {
                        swimmers.put(e, swimmers.get(e) + 1);
                    } else {
                        swimmers.put(e, 1);
                        newSwimmers.add(e);
                    }
                }

                @Override
                public void onEnd(Contact c, Fixture a, Fixture b, ISwimmer e) {
                    super.onEnd(c, a, b, e);
                    assert (swimmers.containsKey(e));
                    int n = swimmers.get(e);
                    assert (n >= 1);
                    // The swimmer is queued in oldSwimmers only when its last contact with this
                    // fluid ends.
                    if (n == 1) {
                        swimmers.remove(e);
                        oldSwimmers.add(e);
                    } else {
                        swimmers.put(e, (n - 1));
                    }
                }
            });
        }
        // Bounds start at opposite extremes so the first vertex sets all four. Each float
        // coordinate is compared with the int bound and then truncated, e.g. x values 2.7 and 10.2
        // give lx 2 and rx 10.
        int tlx = Integer.MAX_VALUE;
        int trx = Integer.MIN_VALUE;
        int tby = Integer.MAX_VALUE;
        int tty = Integer.MIN_VALUE;
        for (Vector2 p : d.absoluteVertices) {
            if (p.x < tlx) {
                tlx = (int) p.x;
            }
            if (p.x > trx) {
                trx = (int) p.x;
            }
            if (p.y < tby) {
                tby = (int) p.y;
            }
            if (p.y > tty) {
                tty = (int) p.y;
            }
        }
        lx = tlx;
        rx = trx;
        by = tby;
        ty = tty;

        tileMap = new FType[rx - lx + 1][ty - by + 1];

        // A polygon that spans no whole unit in either direction of these bounds gets no tiles,
        // and tileMap stays all null.
        if (lx >= rx || by >= ty) {
            return;
        }
        // Columns run from lx up to rx - 1; rows run from ty down to by, inclusive.
        for (int x = lx; x < rx; x++) {
            for (int y = ty; y >= by; y--) {
                boolean bl;
                // Each quarter point of the cell (x and y offsets of 0.25 or 0.75) counts as
                // inside if either of two samples 0.1 to its left or right is inside. This way a
                // point lying on a vertical edge still counts.
                bl = MathUtils.pointInPolygon(x + 0.25f + 0.1f, y + 0.25f, d.absoluteVertices) || MathUtils.pointInPolygon(x + 0.25f - 0.1f, y + 0.25f, d.absoluteVertices);
                boolean br = MathUtils.pointInPolygon(x + 0.75f + 0.1f, y + 0.25f, d.absoluteVertices) || MathUtils.pointInPolygon(x + 0.75f - 0.1f, y + 0.25f, d.absoluteVertices);
                boolean tr = MathUtils.pointInPolygon(x + 0.75f + 0.1f, y + 0.75f, d.absoluteVertices) || MathUtils.pointInPolygon(x + 0.75f - 0.1f, y + 0.75f, d.absoluteVertices);
                boolean tl = MathUtils.pointInPolygon(x + 0.25f + 0.1f, y + 0.75f, d.absoluteVertices) || MathUtils.pointInPolygon(x + 0.25f - 0.1f, y + 0.75f, d.absoluteVertices);
                // Any covered quarter makes a tile. With all four quarters present the tile is
                // Full; otherwise the first missing quarter in the order bl, br, tr, tl picks its
                // type. E.g. if only the top-right quarter is missing, the type is LeftSlope.
                if (bl || br || tr || tl) {
                    FType t = FType.Full;
                    if (!bl) {
                        t = FType.RightOverhang;
                    } else if (!br) {
                        t = FType.LeftOverhang;
                    } else if (!tr) {
                        t = FType.LeftSlope;
                    } else if (!tl) {
                        t = FType.RightSlope;
                    }
                    tiles.add(new FluidTile(new Vector2(x, y), t));
                    tileMap[x - lx][y - by] = t;
                }
            }
        }
    }

    protected void onCreatePolygonFixture(Vector2[] p) {
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    /**
     * Tests against the current absolute vertices, which move_ shifts along with the entity.
     */
    public boolean isIn(float x, float y) {
        return MathUtils.pointInPolygon(x, y, d.absoluteVertices);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        // newSwimmers are handled before oldSwimmers. A swimmer that entered and left within one
        // step is no longer in swimmers and is skipped; one that left and came back keeps this
        // fluid.
        int s = newSwimmers.size();
        for (int i = 0; i < s; i++) {
            final ISwimmer n = newSwimmers.get(i);
            if (swimmers.containsKey(n)) {
                n.setFluid(this);
                assignedSwimmers.add(n);
            }
        }
        newSwimmers.clear();
        s = oldSwimmers.size();
        for (int i = 0; i < s; i++) {
            final ISwimmer o = oldSwimmers.get(i);
            // setFluid(null) runs only if this fluid had assigned the swimmer. Because remove then
            // returns false, a second queued exit cannot clear it again.
            if (!swimmers.containsKey(o) && assignedSwimmers.remove(o)) {
                o.setFluid(null);
            }
        }
        oldSwimmers.clear();
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public void move_(float dx, float dy) {
        // Shifts the stored absolute vertices and surface extents by the same offset as the base
        // move. relativeVertices stay unchanged because they are measured from the entity's
        // position.
        super.move_(dx, dy);
        for (Vector2 p : d.absoluteVertices) {
            p.x += dx;
            p.y += dy;
        }
        for (Surface s : d.surfaces) {
            s.endX += dx;
            s.startX += dx;
            s.y += dy;
        }
    }

    public abstract float getAngularDampening();

    public abstract float getLinearDampening();

    /**
     * Default gravity scale; subclasses may override it, as AirFluid does with 0.6.
     */
    public float getGravityScale() {
        return 0.3f;
    }

    /**
     * AirFluid uses the ordinal order to index its tile textures, so reordering these values
     * changes which texture each type draws.
     */
    protected enum FType {
        Full, LeftSlope, RightSlope, LeftOverhang, RightOverhang
    }

    public static abstract class FluidData extends MyEntity.MyEntityData {

        @ElementArray
        final Vector2[] absoluteVertices;
        final Vector2[] relativeVertices;
        final Vector2 size;

        @ElementList(required = false)
        final List<Surface> surfaces;

        public FluidData(Vector2[] absoluteVertices, long sid, List<Surface> surfaces, Vector2 defunctPosition) {
            super(calculateCenter(absoluteVertices), sid);
            assert (absoluteVertices.length >= 3);
            // Applied before the array is stored and before relativeVertices are derived, so both
            // use the vertex order it leaves.
            MathUtils.makePolygonCCW(absoluteVertices);
            this.absoluteVertices = absoluteVertices;
            this.relativeVertices = new Vector2[absoluteVertices.length];
            int i;
            // Each relative vertex is the absolute vertex minus the bounding-box centre that super
            // set as position.
            for (i = 0; i < absoluteVertices.length; i++) {
                this.relativeVertices[i] = new Vector2(absoluteVertices[i].x - position.x, absoluteVertices[i].y - position.y);
            }

            float l = Float.MAX_VALUE, r = -Float.MAX_VALUE, t = -Float.MAX_VALUE, b = Float.MAX_VALUE;
            for (i = 0; i < absoluteVertices.length; i++) {
                if (absoluteVertices[i].x < l) {
                    l = absoluteVertices[i].x;
                }
                if (absoluteVertices[i].x > r) {
                    r = absoluteVertices[i].x;
                }
                if (absoluteVertices[i].y < b) {
                    b = absoluteVertices[i].y;
                }
                if (absoluteVertices[i].y > t) {
                    t = absoluteVertices[i].y;
                }
            }
            // Bounding-box width and height, e.g. vertices spanning x 0..4 and y 0..2 give (4, 2).
            size = new Vector2(r - l, t - b);

            // surfaces is optional in XML, and null becomes an empty list. The list itself is
            // copied into a new LinkedList, but its Surface objects are shared.
            if (surfaces != null) {
                this.surfaces = new LinkedList<Surface>(surfaces);
            } else {
                this.surfaces = new LinkedList<Surface>();
            }
        }

        /**
         * Static because it runs as the argument to super, before instance state exists. E.g.
         * (0,0), (4,0), (4,2) give l 0, r 4, b 0, t 2 and a centre of (2, 1).
         */
        private static Vector2 calculateCenter(Vector2[] absoluteVertices) {
            assert (absoluteVertices.length >= 3);
            float l = Float.MAX_VALUE, r = -Float.MAX_VALUE, t = -Float.MAX_VALUE, b = Float.MAX_VALUE;
            for (int i = 0; i < absoluteVertices.length; i++) {
                if (absoluteVertices[i].x < l) {
                    l = absoluteVertices[i].x;
                }
                if (absoluteVertices[i].x > r) {
                    r = absoluteVertices[i].x;
                }
                if (absoluteVertices[i].y < b) {
                    b = absoluteVertices[i].y;
                }
                if (absoluteVertices[i].y > t) {
                    t = absoluteVertices[i].y;
                }
            }
            return new Vector2((r + l) / 2, (t + b) / 2);
        }
    }

    /**
     * One classified cell: its grid coordinates, copied into its own vector, and the type chosen
     * in the Fluid constructor.
     */
    protected static class FluidTile {

        public final Vector2 position = new Vector2();
        public final FType type;

        public FluidTile(Vector2 position, FType type) {
            this.type = type;
            this.position.set(position);
        }
    }

    /**
     * Integer extents read from XML attributes; move_ shifts startX, endX and y along with the
     * vertices.
     */
    public static class Surface {

        @Attribute
        public int endX;

        @Attribute
        public int startX;

        @Attribute
        public int y;
    }
}
