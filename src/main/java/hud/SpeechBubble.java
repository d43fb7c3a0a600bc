package hud;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.ISpeaker;

import script.objects.SpeechBubbleSO;

import utils.DrawUtils;
import utils.TextureLoader;

/**
 * A bubble with an image in it, above its speaker, until ttl runs out.
 */
public class SpeechBubble {

	public float ttl;

	private final TextureRegion image;
	private final TextureRegion frame;
	private final ISpeaker s;

	public SpeechBubble(String image, ISpeaker s, float ttl, SpeechBubbleSO.Type type) {
		this.image = TextureLoader.loadPacked("entities", image);
		this.frame = TextureLoader.loadPacked("entities", type == SpeechBubbleSO.Type.Thought ? "thoughtBubble" : "speechBubble");
		this.s = s;
		this.ttl = ttl;
	}

	public void draw(SpriteBatch sb, Camera c) {
		// World pixels are 8 per unit; the bubble's bottom centre sits on the speaker's tip.
		final Vector2 tip = s.getSpeechbubbleTip();
		final float x = tip.x * 8;
		final float y = tip.y * 8;
		DrawUtils.draw(sb, frame, x - frame.getRegionWidth() / 2, y);
		DrawUtils.draw(sb, image, x - image.getRegionWidth() / 2, y + (frame.getRegionHeight() - image.getRegionHeight()) / 2);
	}
}
