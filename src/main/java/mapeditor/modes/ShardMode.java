/*
 * Keeps a shard color, cycled with wrap-around by NUM_1 and NUM_2, and a tilt flag, and shows
 * both; each left click assembles a shard from them at the snapped cursor.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.factories.EntityAssembler;
import entities.riddles.Shard;

import servicelocator.SL;

/**
 * Places a shard of a color cycled by commands; NUM_3 tilts it.
 */
public class ShardMode extends DefaultPlacingMode {

	private Shard.ShardData.Color color = Shard.ShardData.Color.Red;
	private boolean tilted = false;

	public ShardMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			color = step(color, 1);
		}});
		addCommand(Input.Keys.NUM_2, new Command() { @Override public void action() {
			// Stepping back from the first color wraps to the last, since step adds the constant
			// count before taking the remainder.
			color = step(color, -1);
		}});
		addCommand(Input.Keys.NUM_3, new Command() { @Override public void action() {
			tilted = !tilted;
		}});
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(new Shard.ShardData(curPos, 0, tilted, color));
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "color", color);
		text(sb, "tilted", tilted);
	}
}
