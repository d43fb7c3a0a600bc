package mapeditor.modes;

import com.badlogic.gdx.math.Vector2;

import entities.fluids.Fluid;
import entities.fluids.Water;

import java.util.List;

/**
 * Builds water the way AcidMode builds acid: an outline first, then its surface lines.
 */
public class WaterMode extends AcidMode {

	@Override
	protected Fluid.FluidData createData(Vector2[] v, List<Fluid.Surface> surfaces) {
		return new Water.WaterData(v, 0, surfaces, null);
	}
}
