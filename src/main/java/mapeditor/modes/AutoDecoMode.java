/*
 * Regenerates decoration for the whole map on SPACE: every existing Deco entity is destroyed, then
 * each tile is matched against the fixed table of Possibility entries built in the constructor. An
 * entry becomes a candidate when the tile's ground type, tileset and variation meet its
 * Requirements and, if it asks for a range, its neighbours along the slope match too. A random
 * roll then decides whether the tile gets anything, and a weighted pick chooses which deco type
 * DecoRepo creates there. The map passed in is read afresh on every press.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.MyEntity;
import entities.deco.Deco;
import entities.deco.DecoRepo;
import entities.factories.EntityAssembler;

import java.util.ArrayList;
import java.util.List;

import map.Map;

import rail.RailCart;

import servicelocator.SL;

import utils.ArrayUtils;
import utils.MathUtils;

public class AutoDecoMode extends MapeditorMode {
    private final List<Possibility> possibilities = new ArrayList<>();

    public AutoDecoMode(final Map map) {
        addCommand(Input.Keys.SPACE, new Command() {
            @Override
            public void action() {
                List<MyEntity<?>> entities = SL.get(EntityManager.class).getAll_();
                for (MyEntity<?> e : entities) {
                    if (e instanceof Deco) {
                        SL.get(EntityManager.class).destroy_(e);
                    }
                }

                populate(map);
            }
        });
        // Types 0 and 1 need even ground, tileset 0 and variation 0 or 2, with no neighbour check.
        // Type 2 also accepts either slope but needs a range of 2.
        possibilities.add(new Possibility(new Requirements(new RailCart.GroundType[]{RailCart.GroundType.Even}, 0, 0, new Integer[]{0, 2}), 1, 0));
        possibilities.add(new Possibility(new Requirements(new RailCart.GroundType[]{RailCart.GroundType.Even}, 0, 0, new Integer[]{0, 2}), 1, 1));
        possibilities.add(new Possibility(new Requirements(new RailCart.GroundType[]{RailCart.GroundType.Even, RailCart.GroundType.LeftSlope, RailCart.GroundType.RightSlope}, 2, 0, new Integer[]{0, 2}), 1, 2));
    }

    private void populate(Map map) {
        for (int i = 0; i < map.getWidth(); i++) {
            // The last row is never visited.
            for (int j = 0; j < map.getHeight()-1; j++) {
                RailCart.GroundType gt = map.getGroundType(i, j);
                int ts = map.getTileset_(i, j);
                int variation = map.getVariation_(i, j);

                List<Possibility> possibles = new ArrayList<>();
                possibilityLoop: for (Possibility p : possibilities) {
                    if (ArrayUtils.contains(p.req.gts, gt) && p.req.tileset == ts && ArrayUtils.contains(p.req.variations, variation)) {
                        if (p.req.range <= 0) {
                            possibles.add(p);
                        } else {
                            // dx and dy step along the ground: right and flat on even ground,
                            // right and down for LeftSlope, right and up otherwise. Example with
                            // range 2 at a LeftSlope tile (5, 3): r = 0 checks the tile itself, r
                            // = 1 checks (6, 2) and (4, 4), and any mismatch drops the entry.
                            int dx = 1;
                            int dy;
                            if (gt == RailCart.GroundType.Even) dy = 0;
                            else if (gt == RailCart.GroundType.LeftSlope) dy = -1;
                            else dy = 1;

                            for (int r = 0; r < p.req.range; r++) {
                                int xr = i + dx*r;
                                int yr = j + dy*r;
                                int xl = i - dx*r;
                                int yl = j - dy*r;
                                if (map.getGroundType(xr, yr) != gt) continue possibilityLoop;
                                if (map.getGroundType(xl, yl) != gt) continue possibilityLoop;
                            }

                            possibles.add(p);
                        }
                    }
                }

                if (possibles.isEmpty())
                    continue;

                // add
                float addedProb = 0;
                float numProb = possibles.size();
                List<Float> relProb = new ArrayList<>();
                for (Possibility p : possibles){
                    relProb.add(p.relativePossibility);
                    addedProb += p.relativePossibility;
                }

                float roll = MathUtils.randomFloat(2);

                // The mean weight of the candidates is compared with the roll. With the built-in
                // weights all 1 the mean is always 1, so the tile is skipped whenever the roll is
                // at least 1.
                if (addedProb / numProb <= roll) continue;

                // Weights line up with possibles by index, since both lists are filled in the same
                // loop.
                Possibility picked = MathUtils.randomElement(possibles, relProb.toArray(new Float[]{}));
                float decoY;
                // Decos are centred horizontally in the tile and sit one unit above the row index
                // on even ground, half a unit above it on slopes.
                if (gt == RailCart.GroundType.Even) decoY = j + 0.5F + 0.5F;
                else decoY = j + 0 + 0.5F;
                MyEntity.MyEntityData ed = DecoRepo.createRandomData(picked.type, new Vector2(i + 0.5F, decoY), map);
                SL.get(EntityAssembler.class).assemble(ed);
            }
        }
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
    }

    /**
     * One candidate decoration: the conditions a tile must meet, its weight in the random pick,
     * and the deco type number passed to DecoRepo.
     */
    private class Possibility {
        public final Requirements req;
        public final float relativePossibility;
        public final int type;

        public Possibility(Requirements req, float relativePossibility, int type) {
            this.req = req;
            this.relativePossibility = relativePossibility;
            this.type = type;
        }
    }

    /**
     * Tile conditions: ground type and variation must appear in the arrays and the tileset must be
     * equal. A range above 0 demands that many matching tiles in each direction, counting the tile
     * itself.
     */
    private class Requirements {
        public final RailCart.GroundType[] gts;
        public final int range;
        public final int tileset;
        public final Integer[] variations;

        public Requirements(RailCart.GroundType[] gts, int range, int tileset, Integer[] variations) {
            this.gts = gts;
            this.range = range;
            this.tileset = tileset;
            this.variations = variations;
        }
    }
}
