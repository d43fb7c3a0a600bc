/*
 * World map shown inside a beamer, with some sectors marked as beam targets. isTarget decides
 * which sectors are targets; those sectors blink through TargetSectorRep and are the only ones a
 * beam can reach. input reads two routes: a key or gamepad jump selects the target nearest the map
 * centre, and a press and release without dragging selects the target sector that was tapped.
 * Either route reports the sector to beamCB. Once close has run, input stops after the base
 * handling.
 */
package minimap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector3;

import debug.DSM;

import persistence.player.SaveManager;

import utils.IActionResolver;

import world.World;

/**
 * The map shown inside a beamer. Enabled beamers in other sectors blink; tapping one, or pressing
 * action A (SPACE, X, gamepad jump) to take the one nearest the map centre, beams there.
 */
public class TargetBeamerMinimap extends Minimap {
    /**
     * Receives the chosen sector; this class itself only reports the choice.
     */
    private final ITargetBeamerCB beamCB;
    private Integer downX = null, downY = null;
    /**
     * dragged records whether the current touch has moved too far to count as a tap; closed stops
     * input once the map is closing.
     */
    private boolean dragged = false, closed = false;
    // True at first, so a jump button still held from entering the beamer must be released first.
    private boolean jumpDown = true;

    public interface ITargetBeamerCB {
        public void onBeam(World.SectorData to);
    }

    public TargetBeamerMinimap(World.SectorData current, ICloseCallback cb, ITargetBeamerCB beamCB, boolean isMobile) {
        super(current, cb, isMobile, false);
        this.beamCB = beamCB;
    }

    /**
     * A target must be shown, must not be the current sector, and must have both a beamer and a
     * console whose beamer is enabled. A sector counts as shown when the debug flag for visited
     * sectors is set, or when it has been visited and its y is below 30.
     */
    private boolean isTarget(World.SectorData sd) {
        boolean shown = DSM.isAllSectorsVisited() || (SaveManager.isSectorVisited(sd.x, sd.y) && sd.y < 30);
        return shown && (sd.x != currentSector.x || sd.y != currentSector.y) && sd.beamer != null && sd.beamerConsole != null
                && SaveManager.isBeamerEnabled(sd.beamerConsole.sid);
    }

    @Override
    public void close() {
        // The flag is set before super.close runs, so any input that reaches this map after
        // closing returns early.
        closed = true;
        super.close();
    }

    @Override
    public void input(IActionResolver ar) {
        // The base input may close the map itself, so the closed check has to come after it.
        super.input(ar);
        if (closed) {
            return;
        }
        boolean jump = ar.getGamepadInput().getJump();
        // A jump counts only on the frame it changes from released to pressed, because jumpDown
        // holds the value from the previous frame.
        if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE) || Gdx.input.isKeyJustPressed(Input.Keys.X) || (jump && !jumpDown)) {
            World.SectorData nearest = null;
            float best = Float.MAX_VALUE;
            for (World.SectorData sd : list) {
                // This is the distance from the sector's centre, at 36 units per cell, to the
                // camera. For a sector with x=2 and w=2 the centre x is (2+1)*36=108.
                float dx = (sd.x + sd.w / 2.0f) * 36 - minimapCamera.position.x;
                float dy = (sd.y + sd.h / 2.0f) * 36 - minimapCamera.position.y;
                // Squared distances are compared, which gives the same nearest sector without a
                // square root. The first sector found wins a tie.
                if (isTarget(sd) && dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    nearest = sd;
                }
            }
            // jumpDown is updated before the method returns, so a held jump does not beam again on
            // the next frame.
            jumpDown = jump;
            if (nearest != null) {
                beamCB.onBeam(nearest);
            }
            return;
        }
        jumpDown = jump;

        // Only a press that began while the map was open counts; one dragged more than 10 pixels
        // panned the map instead.
        if (Gdx.input.justTouched()) {
            downX = Gdx.input.getX();
            downY = Gdx.input.getY();
            dragged = false;
        } else if (Gdx.input.isTouched() && downX != null) {
            // The flag uses |=, so once a touch has moved more than 10 pixels it stays a drag even
            // if it moves back.
            dragged |= Math.abs(Gdx.input.getX() - downX) + Math.abs(Gdx.input.getY() - downY) > 10;
        } else if (!Gdx.input.isTouched() && downX != null) {
            // Clearing downX ends the touch, so this release is handled only once.
            downX = downY = null;
            if (!dragged) {
                Vector3 p = minimapCamera.unproject(new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0));
                for (World.SectorData sd : list) {
                    // The hit test works in cells of 36 units, with inclusive lower edges and
                    // exclusive upper edges, so a point on the border between two sectors belongs
                    // to only one of them.
                    if (isTarget(sd) && p.x >= sd.x * 36 && p.x < (sd.x + sd.w) * 36 && p.y >= sd.y * 36 && p.y < (sd.y + sd.h) * 36) {
                        beamCB.onBeam(sd);
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected SectorRep createSectorRep(World.SectorData sd) {
        return new TargetSectorRep(sd);
    }

    private class TargetSectorRep extends SectorRep {
        TargetSectorRep(World.SectorData sd) {
            super(sd);
        }

        @Override
        protected float getBlinkUpdateAmount() {
            // Only target sectors get a blink amount; every other sector gets 0 and does not
            // blink.
            return isTarget(sd) ? 1 : 0;
        }
    }
}
