package utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A packed region cut into frameW x frameH cells. Each row is one animation with its own frame
 * count, frame duration and looping; row 0 plays. Drawn centred.
 */
public class SpriteSheet {

	private final TextureRegion[][] cells;
	private final int[] framesPerRow;
	private final float[] frameDuration;
	private final boolean[] loop;
	private int row = 0;
	private float time = 0;

	public SpriteSheet(String atlas, String region, int rows, int[] framesPerRow, float[] frameDuration, boolean[] loop,
			int frameW, int frameH) {
		this.cells = TextureLoader.loadPacked(atlas, region).split(frameW, frameH);
		this.framesPerRow = framesPerRow;
		this.frameDuration = frameDuration;
		this.loop = loop;
	}

	public void update(float dTime) {
		time += dTime;
	}

	public void draw(SpriteBatch sb, float cx, float cy, boolean flipX) {
		int n = framesPerRow[row];
		int frame = (int)(time / frameDuration[row]);
		frame = loop[row] ? frame % n : Math.min(frame, n - 1);
		DrawUtils.draw(sb, cells[row][frame], cx, cy, 0, flipX, false);
	}
}
