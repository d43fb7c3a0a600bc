package minimap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector3;

import utils.IActionResolver;

import world.World;

/**
 * The editor's map of every sector. A left click (without dragging) on a sector reports it to the
 * click callback; the map stays open.
 */
public class InstantTravelMinimap extends ViewMinimap {
    private final IClickSectorCallback clickCB;
    private Integer downX = null, downY = null;

    public interface IClickSectorCallback {
        public void onClick(World.SectorData sd);
    }

    public InstantTravelMinimap(World.SectorData current, ICloseCallback cb, IClickSectorCallback clickCB, boolean isMobile) {
        super(current, cb, isMobile, true);
        this.clickCB = clickCB;
    }

    @Override
    public void input(IActionResolver ar) {
        super.input(ar);
        if (Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
            if (downX == null) {
                downX = Gdx.input.getX();
                downY = Gdx.input.getY();
            }
        } else if (downX != null) {
            // A release more than 10 pixels away from the press was a drag, not a click.
            boolean clicked = Math.abs(Gdx.input.getX() - downX) + Math.abs(Gdx.input.getY() - downY) <= 10;
            downX = downY = null;
            if (clicked) {
                Vector3 p = minimapCamera.unproject(new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0));
                for (World.SectorData sd : list) {
                    if (p.x >= sd.x * 36 && p.x < (sd.x + sd.w) * 36 && p.y >= sd.y * 36 && p.y < (sd.y + sd.h) * 36) {
                        clickCB.onClick(sd);
                        return;
                    }
                }
            }
        }
    }
}
