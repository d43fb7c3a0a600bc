/*
 * Editor mode that places a shard stand at the cursor position, using the two constraint settings
 * it passes to DefaultPlacingMode. NUM_1 and NUM_2 move the chosen color forward or back through
 * step, create hands a stand of that color to the EntityAssembler from the service locator, and
 * drawScreenSpace adds the current color below the base overlay.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.factories.EntityAssembler;
import entities.riddles.Shard;
import entities.riddles.ShardStand;

import servicelocator.SL;

/**
 * Places a shard stand of a color cycled by commands.
 */
public class ShardStandMode extends DefaultPlacingMode {

	/**
	 * Starting color until a command changes it; each placed stand takes whatever value this holds
	 * at that moment.
	 */
	private Shard.ShardData.Color color = Shard.ShardData.Color.Red;

	public ShardStandMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			color = step(color, 1);
		}});
		addCommand(Input.Keys.NUM_2, new Command() { @Override public void action() {
			color = step(color, -1);
		}});
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new ShardStand.ShardStandData(curPos, 0, color));
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "color", color);
	}
}
