package mapeditor.modes;

import com.badlogic.gdx.math.Vector2;

import entities.fluids.Fluid;
import entities.fluids.Lava;

import java.util.List;

/**
 * Builds lava the way AcidMode builds acid: an outline first, then its surface lines.
 */
public class LavaMode extends AcidMode {

	@Override
	protected Fluid.FluidData createData(Vector2[] v, List<Fluid.Surface> surfaces) {
		return new Lava.LavaData(v, 0, surfaces, null);
	}
}
