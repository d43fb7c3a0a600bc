package utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays named animations. The frames of an animation are the regions of the "entities" atlas named
 * after it, in index order; frame numbers are 1-based, each frame shows FRAME_DURATION seconds and
 * the animation loops. Frames are drawn centred on the given point.
 */
public class Animator {

	private static final float FRAME_DURATION = 0.1f;
	private static final Map<String, Array<AtlasRegion>> frames = new HashMap<String, Array<AtlasRegion>>();

	private String name = null;
	private float time = 0;
	private float speedMultiplier = 1;
	private int lastFrame = 1;

	public static synchronized void clear() {
		frames.clear();
	}

	private static synchronized Array<AtlasRegion> getFrames(String name) {
		Array<AtlasRegion> f = frames.get(name);
		if(f == null) {
			f = TextureLoader.getEntityAtlas().findRegions(name);
			if(f.size == 0) {
				throw new IllegalStateException("Animation without frames: " + name);
			}
			frames.put(name, f);
		}
		return f;
	}

	/**
	 * Setting the current animation again keeps it playing; another name restarts at the first frame.
	 */
	public void set(String name) {
		if(name == null ? this.name != null : !name.equals(this.name)) {
			this.name = name;
			resetAnimation();
		}
	}

	public String getAnimation() {
		return name;
	}

	public void update(float dTime) {
		lastFrame = getFrame();
		time += dTime * speedMultiplier;
	}

	public int getFrame() {
		if(name == null) {
			return 1;
		}
		return (int)(time / FRAME_DURATION) % getFrames(name).size + 1;
	}

	public int getLastFrame() {
		return lastFrame;
	}

	public float getElapsedTime() {
		return time;
	}

	public void _setTime(float t) {
		time = t;
	}

	public void _setFrame(int frame) {
		time = (frame - 1) * FRAME_DURATION;
	}

	public void resetAnimation() {
		time = 0;
		lastFrame = 1;
	}

	public void setSpeedMultiplier(float m) {
		speedMultiplier = m;
	}

	private AtlasRegion current() {
		return getFrames(name).get(getFrame() - 1);
	}

	public float getWidth() {
		return name == null ? 0 : current().getRegionWidth();
	}

	public float getHeight() {
		return name == null ? 0 : current().getRegionHeight();
	}

	public void draw(SpriteBatch sb, float cx, float cy) {
		draw(sb, cx, cy, false, false, 0);
	}

	public void draw(SpriteBatch sb, float cx, float cy, boolean flipX) {
		draw(sb, cx, cy, flipX, false, 0);
	}

	public void draw(SpriteBatch sb, float cx, float cy, float rot) {
		draw(sb, cx, cy, false, false, rot);
	}

	public void draw(SpriteBatch sb, float cx, float cy, boolean flipX, boolean flipY, float rot) {
		if(name != null) {
			DrawUtils.draw(sb, current(), cx, cy, rot, flipX, flipY);
		}
	}

	/**
	 * Scaled by (sx, sy) about the bottom edge of the unscaled frame centred on (x, y).
	 */
	public void drawStretched(SpriteBatch sb, float x, float y, float sx, float sy) {
		if(name != null) {
			AtlasRegion r = current();
			float w = r.getRegionWidth();
			float h = r.getRegionHeight();
			DrawUtils.drawStretched(sb, r, x - w * sx / 2, y - h / 2, w * sx, h * sy);
		}
	}
}
