/*
 * Builds a lava pool on the shared Fluid base, adds lighting and contact damage, and renders it
 * with animated tiles. The constructor places one small light per surface column with consecutive
 * ids from the data's sid. It registers a permanent contact handler on each fixture that hits any
 * IHitCB entity which can be hit. The inner representation spawns surface and interior particles,
 * draws background tiles and a swaying surface strip behind entities, and draws foreground tiles
 * in front.
 */
package entities.fluids;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import entities.IHitCB;
import entities.MyEntity;

import java.util.List;

import map.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.RepeatedPattern;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Lava extends Fluid<Lava.LavaData>
{
    @Override
    public int getZ()
    {
        // Same draw order value as Water.
        return 10;
    }

    public Lava(LavaData d, Map map)
    {
        super(d);

        setRepresentation(new LavaRep(map));

        // Darkness
        long id = d.sid;
        // Example: a surface with startX 3, endX 6 and y 10 adds lights at (3.5, 10.5), (4.5,
        // 10.5) and (5.5, 10.5) with ids sid, sid+1 and sid+2; endX itself is excluded.
        for (Surface s : d.surfaces)
        {
            for (int x = s.startX; x < s.endX; x++)
            {
                SL.get(Darkness.class).addLight(x + .5f, s.y + .5f, Darkness.LightSize.Small, null, id++);
            }
        }

        // Damage
        for (Fixture f : fixtures)
        {
            // One handler per fixture, so an entity touching two lava fixtures gets an onBegin
            // from each.
            SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(f, IHitCB.class)
            {
                @Override
                public boolean removeMe()
                {
                    // Returning false keeps the handler registered for as long as the contact
                    // listener lives.
                    return false;
                }

                @Override
                public void onBegin(Contact c, Fixture a, Fixture b, IHitCB e)
                {
                    super.onBegin(c, a, b, e);

                    // Entities that report they cannot be hit are ignored; otherwise hit is passed
                    // a zero vector and the value 2.
                    if (e.canBeHit())
                    {
                        e.hit(new Vector2(), 2);
                    }
                }
            });
        }
    }

    @Override
    public float getLinearDampening()
    {
        // Fixed at 20, against 3 for Water.
        return 20;
    }

    @Override
    public float getAngularDampening()
    {
        return 5;
    }

    public static class LavaData extends FluidData
    {
        public LavaData(
                @ElementArray(name = "absoluteVertices") Vector2[] absoluteVertices,
                @Attribute(name = "sid") long sid,
                @ElementList(name = "surfaces", required = false) List<Surface> surfaces,
                @Element(name = "position") Vector2 defunctPosition)
        {
            super(absoluteVertices, sid, surfaces, defunctPosition);
        }
    }

    private class LavaRep extends MyEntity.Representation
    {
        /**
         * Five 10x10 regions stacked down the lava sheet, chosen by a tile's FType ordinal, so an
         * ordinal above 4 would run past the array.
         */
        private final TextureRegion[] lavaTiles = new TextureRegion[]{
                new TextureRegion(TextureLoader.loadPacked("entities","lava"), 0, 0, 10, 10),
                new TextureRegion(TextureLoader.loadPacked("entities","lava"), 0, 10, 10, 10),
                new TextureRegion(TextureLoader.loadPacked("entities","lava"), 0, 20, 10, 10),
                new TextureRegion(TextureLoader.loadPacked("entities","lava"), 0, 30, 10, 10),
                new TextureRegion(TextureLoader.loadPacked("entities","lava"), 0, 40, 10, 10)};
        private final TextureRegion[] lavaBGTiles = new TextureRegion[]{
                new TextureRegion(TextureLoader.loadPacked("entities","lavaBG"), 0, 0, 10, 10),
                new TextureRegion(TextureLoader.loadPacked("entities","lavaBG"), 0, 10, 10, 10),
                new TextureRegion(TextureLoader.loadPacked("entities","lavaBG"), 0, 20, 10, 10),
                new TextureRegion(TextureLoader.loadPacked("entities","lavaBG"), 0, 30, 10, 10),
                new TextureRegion(TextureLoader.loadPacked("entities","lavaBG"), 0, 40, 10, 10)};
        /**
         * Tiled horizontally along each surface in draw.
         */
        private final RepeatedPattern lavaSurface = new RepeatedPattern(TextureLoader.loadPacked("entities","lavaSurface"));
        private float surfaceOffset = 0;

        /**
         * Example: by 0 and ty 4 give a visual area 4.5 units tall centred at y 2.25; 1 / 2f is
         * float division, so it adds 0.5.
         */
        public LavaRep(Map map)
        {
            // The height reaches half a tile above ty.
            visualArea = new StaticVisualArea((lx + rx) / 2f, (by + ty + 1 / 2f) / 2f, rx - lx, ty + 1 / 2f - by);

            // Particle systems for surface
            for (Surface s : d.surfaces)
            {
                for (int x = s.startX; x < s.endX; x++)
                {
                    // One emitter per surface column, placed 0.1 units below the surface line.
                    SL.get(ParticleManager.class).add("lavaSurface1", x + 0.5f, s.y - 0.1f, true);
                }
            }

            // Particle systems for inside
            for (FluidTile t : tiles)
            {
                // Only tiles whose rounded x and y are both odd get an emitter, about one tile in
                // four; Java's % keeps the sign, so negative odd coordinates give -1 and are
                // skipped.
                if (Math.round(t.position.x) % 2 == 1 && Math.round(t.position.y) % 2 == 1)
                {
                    SL.get(ParticleManager.class).add("lavaTile1", t.position.x + 0.5f, t.position.y + 0.5f, true);
                }
            }
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c)
        {
            super.draw(sb, c);

            // Draw tiles
            for (FluidTile t : tiles)
            {
                int index = t.type.ordinal();

                // Tiles are 10 pixels wide but cells are 8, so shifting by -1 lets each tile
                // overlap a 1-pixel border on every side of its cell.
                DrawUtils.draw(sb, lavaBGTiles[index], t.position.x * 8f - 1, t.position.y * 8f - 1);
            }

            // Draw surfaces
            for (Surface s : d.surfaces)
            {
                // The strip starts half a texture width left of startX and is one texture width
                // longer than the surface, so it overhangs each end by half a width before
                // surfaceOffset sways it.
                lavaSurface.drawHRepeat(sb, getPP(s.startX, -lavaSurface.getTRWidth() / 2 + surfaceOffset), getPPR(s.y, -13), (s.endX - s.startX) * 8 + lavaSurface.getTRWidth());
            }
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c)
        {
            super.drawFront(sb, c);

            // Draw foreground tiles
            for (FluidTile t : tiles)
            {
                // Drawn in drawFront, so these foreground tiles cover entities that the background
                // tiles in draw sit behind.
                DrawUtils.draw(sb, lavaTiles[t.type.ordinal()], t.position.x * 8f - 1, t.position.y * 8f - 1);
            }
        }

        /**
         * Grows by half of each frame's time and feeds the cosine in update.
         */
        private float surfaceAccum = 0;

        @Override
        public void update(float dTime)
        {
            super.update(dTime);

            surfaceAccum += dTime / 2f;
            // Offset stays within -3 to 3 and repeats every 4π seconds of game time; for example
            // surfaceAccum π gives -3.
            surfaceOffset = (float)Math.cos(surfaceAccum) * 3;
        }
    }
}
