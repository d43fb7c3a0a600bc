/*
 * Shows localized text, optionally prefixed by a speaker name and accompanied by an avatar, in a
 * box along the bottom of the screen. input must be called every frame so that gamepad button
 * states carry over between frames for release detection. update counts down the optional
 * auto-continue time, and both methods set finished, which the owner polls through isFinished. The
 * constructor also runs resize, so drawScreenSpace always has a font and a background.
 */
package hud;

import I18n.I18nManager;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import control.IGamepadInput;

import iap.IAPWrapperGdxPay;

import utils.DrawUtils;
import utils.FontLoader;
import utils.FontUtils;
import utils.IActionResolver;
import utils.InputUtils;
import utils.TextureLoader;

/**
 * Dialog box at the bottom of the screen with an optional avatar. X, C, a released gamepad button
 * or a tap closes it, or it closes by itself after autoContinueAfter in-game seconds.
 */
public class Dialog {

	protected TextureRegion avatar;
	protected final boolean avatorRight;
	protected final float avatarScalefactor;
	protected BitmapFont textFont;
	protected NinePatch bg;
	protected String text;
	protected boolean finished = false;

	private Float autoContinueAfter;
	private boolean shootPressed = false;
	private boolean jumpPressed = false;

	public Dialog(String id, boolean avatarRight, String avatar, String avatarName, float avatarScalefactor,
			Float autoContinueAfter, IAPWrapperGdxPay iap) {
		this.avatorRight = avatarRight;
		// With no avatar name given, no avatar region is loaded and the box uses the full width.
		this.avatar = avatar != null ? TextureLoader.loadPacked("entities", avatar) : null;
		this.avatarScalefactor = avatarScalefactor;
		this.autoContinueAfter = autoContinueAfter;

		// "%money" becomes "for <price>" as on the buy screen, or goes when there is no price.
		String t = I18nManager.getDialog(id);
		if (t.contains("%money")) {
			final String money = iap != null ? iap.getPrice("unlock_full_game") : null;
			t = t.replace("%money", money != null ? "for " + money.trim() : "");
		}
		// A speaker name is shown as a prefix, for example "Name: text".
		this.text = avatarName != null ? avatarName + ": " + t : t;

		resize();
	}

	public void input(IActionResolver ar) {
		// Gamepad buttons count on release, like the keys.
		final IGamepadInput gi = ar.getGamepadInput();
		final boolean shoot = gi != null && gi.getShoot();
		final boolean jump = gi != null && gi.getJump();
		// A release is a button that was down on the previous call and is up now. A button already
		// held on the first call counts as pressed, so letting it go still reports a release.
		final boolean released = (shootPressed && !shoot) || (jumpPressed && !jump);
		shootPressed = shoot;
		jumpPressed = jump;

		if (InputUtils.isKeyReleased(Input.Keys.X) || InputUtils.isKeyReleased(Input.Keys.C) || released
				|| Gdx.input.justTouched()) {
			finished = true;
		}
	}

	public void update(float dTime) {
		// A null autoContinueAfter means the dialog waits for input only.
		if (autoContinueAfter != null) {
			autoContinueAfter -= dTime;
			if (autoContinueAfter <= 0) {
				finished = true;
			}
		}
	}

	public void drawScreenSpace(SpriteBatch sb, Camera c) {
		// The same layout as the question dialogs, without the answer row.
		final float bottom = -Gdx.graphics.getHeight() / 2;
		final float left = -Gdx.graphics.getWidth() / 2;
		final float right = Gdx.graphics.getWidth() / 2;
		// The zoom grows with screen width. For example, width 800 gives 884 / 100 + 1.4 = 10.24,
		// floored to 10, and width 1280 gives 15.04, floored to 15.
		final int zoomfactor = (int) Math.floor((Gdx.graphics.getWidth() + 84) / 100f + 1.4f);

		float bgWidth = Gdx.graphics.getWidth() - zoomfactor * 2;
		float bgXOffset = zoomfactor;
		if (this.avatar != null) {
			final float avatarWidth = this.avatar.getRegionWidth() * zoomfactor * 2 * this.avatarScalefactor;
			final float avatarHeight = this.avatar.getRegionHeight() * zoomfactor * 2 * this.avatarScalefactor;
			final float avatarX = this.avatorRight ? right - avatarWidth / 2 - zoomfactor * 2
					: left + avatarWidth / 2 + zoomfactor * 2;
			DrawUtils.drawStretched(sb, this.avatar, avatarX, avatarHeight / 2 + bottom + zoomfactor * 2,
					avatarWidth, avatarHeight, 0, this.avatorRight, false);

			// With an avatar, the box narrows to the width minus 15 units. If the avatar is on the
			// left, the box is shifted right so that it ends one unit from the right edge.
			bgWidth = Gdx.graphics.getWidth() - zoomfactor * 15;
			if (!this.avatorRight)
				bgXOffset = Gdx.graphics.getWidth() - bgWidth - zoomfactor;
		}

		// The box is tall enough for two text lines plus one unit of padding above and below.
		final float bgHeight = this.textFont.getLineHeight() * 2 + zoomfactor * 2;
		this.bg.draw(sb, left + bgXOffset, bottom + zoomfactor, bgWidth, bgHeight);

		// Up to two lines, one unit in from the box's top.
		DrawUtils.drawTextWrapped(sb, this.textFont, this.text, left + bgXOffset + zoomfactor, bottom + bgHeight - this.textFont.getCapHeight(),
				bgWidth - zoomfactor * 2, Align.center);
	}

	public void resize() {
		this.textFont = FontLoader.load("PressStart2PCustom.ttf", FontUtils.scaleFontSize(16));
		// The text is drawn in black, and the color is set again every time the font is reloaded.
		this.textFont.setColor(0, 0, 0, 1);
		this.bg = new NinePatch(TextureLoader.loadPacked("entities", "dialogBG"), 4, 4, 4, 4);
	}

	public boolean isFinished() {
		return finished;
	}
}
