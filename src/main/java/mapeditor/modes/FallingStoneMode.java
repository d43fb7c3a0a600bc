package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.enemies.FallingStone;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * Places a falling stone at the cursor. It drops by the set height when the hero enters the sensor
 * that spans the drop, as wide as the set sensor width.
 */
public class FallingStoneMode extends DefaultPlacingMode {

	private float drop = 6;
	private float sensorWidth = 2;

	public FallingStoneMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			drop++;
		}});
		addCommand(Input.Keys.NUM_2, new Command() { @Override public void action() {
			drop = Math.max(drop - 1, 1);
		}});
		addCommand(Input.Keys.NUM_3, new Command() { @Override public void action() {
			sensorWidth++;
		}});
		addCommand(Input.Keys.NUM_4, new Command() { @Override public void action() {
			sensorWidth = Math.max(sensorWidth - 1, 1);
		}});
	}

	@Override
	protected void create() {
		float lowY = curPos.y - drop;
		SL.get(EntityAssembler.class).assemble(new FallingStone.FallingStoneData(curPos, 0, new Vector2(sensorWidth, drop),
				new Vector2(curPos.x, (curPos.y + lowY) / 2), lowY));
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "drop", drop);
		text(sb, "sensorWidth", sensorWidth);
	}
}
