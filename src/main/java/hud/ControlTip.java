package hud;

import I18n.I18nManager;

import camera.Camera;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import debug.DSM;

import utils.DrawUtils;
import utils.FontLoader;
import utils.FontUtils;
import utils.TextureLoader;

/**
 * A row at the top of the screen: the button's icon and a text. Row index counts down from the top.
 * A Press tip blinks its icon, a Hold tip keeps it lit. The last half second fades out.
 */
public class ControlTip {

	public float ttl;
	public final int index;

	private final ControlTipType type;
	private final TextureRegion icon;
	private final String text;
	private final BitmapFont font = FontLoader.load("PressStart2PCustom.ttf", FontUtils.scaleFontSize(16));
	private final NinePatch bg = new NinePatch(TextureLoader.loadPacked("entities", "dialogBG"), 4, 4, 4, 4);

	public ControlTip(float ttl, ControlTipType type, ControlTipButton button, String text, int index) {
		this.ttl = ttl;
		this.type = type;
		this.text = I18nManager.getDialog(text);
		this.index = index;
		// The same platform choice as the question dialogs.
		final boolean desktop = Gdx.app.getType() == Application.ApplicationType.Desktop && !DSM.forceMobileControls();
		this.icon = TextureLoader.loadPacked("entities", desktop ? button.desktopRegion : button.mobileRegion);
	}

	public void draw(SpriteBatch sb, Camera c, float x, float y) {
		final float size = font.getLineHeight() * 2;
		final float rowY = y - (index + 1) * (size + 8);
		final float w = Gdx.graphics.getWidth() / 2f;
		final float a = Math.min(1, ttl / 0.5f);

		sb.setColor(1, 1, 1, a);
		bg.draw(sb, x - w / 2, rowY, w, size);
		if (type == ControlTipType.Hold || (int) (ttl * 2) % 2 == 0) {
			DrawUtils.drawStretched(sb, icon, x - w / 2, rowY, size);
		}
		sb.setColor(Color.WHITE);

		font.setColor(0, 0, 0, a);
		DrawUtils.drawTextWrapped(sb, font, text, x - w / 2 + size, rowY + size / 2 - font.getCapHeight() / 2, w - size,
				Align.center);
		font.setColor(0, 0, 0, 1);
	}

	public enum ControlTipType {
		Press, Hold
	}

	/**
	 * Each input Control offers, with its icon on touch screens and on the keyboard.
	 */
	public enum ControlTipButton {
		Left("mobileButtonLeft", "mobileButtonLeft"),
		Right("mobileButtonRight", "mobileButtonRight"),
		ActionA("mobileButtonA", "desktopKeyActionA"),
		ActionB("mobileButtonB", "desktopKeyActionB"),
		Minimap("mobileButtonMinimap", "mobileButtonMinimap"),
		Menu("mobileButtonMenu", "mobileButtonMenu");

		private final String mobileRegion;
		private final String desktopRegion;

		ControlTipButton(String mobileRegion, String desktopRegion) {
			this.mobileRegion = mobileRegion;
			this.desktopRegion = desktopRegion;
		}
	}
}
