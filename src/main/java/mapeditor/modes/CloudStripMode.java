package mapeditor.modes;

import bg.BGGreen;
import bg.BGManager;
import bg.CloudStrip;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import map.Map;

/**
 * Adds a cloud strip at the cursor's height to the green background, at the depth stepped by NUM_1
 * and NUM_2 and the speed stepped by NUM_3 and NUM_4. Other backgrounds have no cloud strips.
 */
public class CloudStripMode extends DefaultPlacingMode {
	private final BGManager bgm;
	private int z = 4;
	private float speed = 1;

	public CloudStripMode(BGManager bgm, Map map) {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
		this.bgm = bgm;

		addCommand(Input.Keys.NUM_1, new Command() { @Override public void action() {
			z++;
		}});
		addCommand(Input.Keys.NUM_2, new Command() { @Override public void action() {
			z = Math.max(z - 1, 1);
		}});
		addCommand(Input.Keys.NUM_3, new Command() { @Override public void action() {
			speed += .5f;
		}});
		addCommand(Input.Keys.NUM_4, new Command() { @Override public void action() {
			speed -= .5f;
		}});
	}

	@Override
	protected void create() {
		if (bgm.getBG() instanceof BGGreen)
			((BGGreen) bgm.getBG()).addCloudStrip(new CloudStrip.CloudStripData(curPos.y, z, speed));
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera camera) {
		super.drawScreenSpace(sb, camera);
		text(sb, "z", z);
		text(sb, "speed", speed);
	}
}
