package minimap;

import world.World;

/**
 * The world map opened during play. It only shows the map; the sector the player is in blinks.
 */
public class ViewMinimap extends Minimap {

    public ViewMinimap(World.SectorData current, ICloseCallback cb, boolean isMobile) {
        this(current, cb, isMobile, false);
    }

    protected ViewMinimap(World.SectorData current, ICloseCallback cb, boolean isMobile, boolean allSectorVisible) {
        super(current, cb, isMobile, allSectorVisible);
    }

    @Override
    protected SectorRep createSectorRep(World.SectorData sd) {
        return new ViewSectorRep(sd);
    }

    private class ViewSectorRep extends SectorRep {
        ViewSectorRep(World.SectorData sd) {
            super(sd);
        }

        @Override
        protected float getBlinkUpdateAmount() {
            return sd.x == currentSector.x && sd.y == currentSector.y ? 1 : 0;
        }
    }
}
