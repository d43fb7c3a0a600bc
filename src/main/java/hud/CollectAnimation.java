package hud;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

import utils.DrawUtils;
import utils.FontLoader;
import utils.FontUtils;

/**
 * A picked-up thing rises from where it lay and fades, while its icon and the new total show at the
 * top of the screen. It ends after LIFE in-game seconds.
 */
public abstract class CollectAnimation {

	private static final float LIFE = 2;

	private final TextureRegion region;
	private final Vector2 start;
	private final String total;
	private float time = 0;
	private BitmapFont font;

	protected CollectAnimation(TextureRegion region, Vector2 start, int total) {
		this.region = region;
		this.start = new Vector2(start);
		this.total = "x " + total;
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	public void update(float dTime) {
		time += dTime;
	}

	public boolean isFinished() {
		return time >= LIFE;
	}

	public void drawScreenSpace(SpriteBatch sb, Camera c) {
		// Centred at the top, clear of the corner buttons.
		final float size = font.getLineHeight();
		final float x = -size;
		final float y = Gdx.graphics.getHeight() / 2 - 10;
		final float a = Math.min(1, (LIFE - time) / 0.5f);

		sb.setColor(1, 1, 1, a);
		DrawUtils.drawStretched(sb, region, x, y - size, size, size);
		sb.setColor(Color.WHITE);
		font.setColor(1, 1, 1, a);
		DrawUtils.drawText(sb, font, total, x + size + 10, y - size, Align.left);
	}

	public void drawWorldSpace(SpriteBatch sb, Camera c) {
		// Rises two units (16 px) from the centre of the item while it fades.
		final float p = Math.min(1, time / LIFE);
		sb.setColor(1, 1, 1, 1 - p);
		DrawUtils.draw(sb, region, start.x * 8 - region.getRegionWidth() / 2, start.y * 8 - region.getRegionHeight() / 2 + 16 * p);
		sb.setColor(Color.WHITE);
	}

	public void resize(float w, float h) {
		font = FontLoader.load("PressStart2PCustom.ttf", FontUtils.scaleFontSize(20));
	}
}
