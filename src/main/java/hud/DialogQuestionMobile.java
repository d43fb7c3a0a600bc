/*
 * A touch-screen variant of the two-choice question dialog. It draws the same avatar and box
 * layout, but shows the answers in a larger font without key icons. A new touch on the right half
 * of the screen answers True and one on the left half answers False; each answer sets the script
 * object's answer and finishes the dialog. The large font is created only in resize.
 */
package hud;

import I18n.I18nManager;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import iap.IAPWrapperGdxPay;

import script.objects.ConditionSO;
import script.objects.DialogQuestionSO;

import utils.DrawUtils;
import utils.FontLoader;
import utils.FontUtils;
import utils.IActionResolver;

public class DialogQuestionMobile extends Dialog {

	/**
	 * Null until resize has run, which drawScreenSpace relies on.
	 */
	protected BitmapFont textFontBig;

	private final DialogQuestionSO dso;
	private final String positiveText;
	private final String negativeText;

	public DialogQuestionMobile(String id, boolean avatorRight, String avatar, String avatarName,
			float avatarScalefactor, DialogQuestionSO dso, IAPWrapperGdxPay iap) {
		super(id, avatorRight, avatar, avatarName, avatarScalefactor, null, iap);
		this.dso = dso;
		this.positiveText = I18nManager.getDialog(dso.positiveID);
		this.negativeText = I18nManager.getDialog(dso.negativeID);
	}

	@Override
	public void drawScreenSpace(SpriteBatch sb, Camera c) {
		final float bottom = -Gdx.graphics.getHeight() / 2;
		final float left = -Gdx.graphics.getWidth() / 2;
		final float right = Gdx.graphics.getWidth() / 2;
		final int zoomfactor = (int) Math.floor((Gdx.graphics.getWidth() + 84) / 100f + 1.4f);

		if (this.avatar != null) {
			final float avatarWidth = this.avatar.getRegionWidth() * zoomfactor * 2 * this.avatarScalefactor;
			final float avatarHeight = this.avatar.getRegionHeight() * zoomfactor * 2 * this.avatarScalefactor;

			if (this.avatorRight) {
				float avatarXOffset = zoomfactor * 2;
				float avatarYOffset = zoomfactor * 2;
				DrawUtils.drawStretched(sb, this.avatar, right - avatarWidth / 2 - avatarXOffset,
						avatarHeight / 2 + bottom + avatarYOffset, avatarWidth, avatarHeight, 0,
						this.avatorRight, false);
			} else {
				float avatarXOffset = zoomfactor * 2;
				float avatarYOffset = zoomfactor * 2;
				DrawUtils.drawStretched(sb, this.avatar, avatarWidth / 2 + left + avatarXOffset,
						avatarHeight / 2 + bottom + avatarYOffset, avatarWidth, avatarHeight, 0,
						this.avatorRight, false);
			}
		}

		float bgWidth = Gdx.graphics.getWidth() - zoomfactor * 2;
		if (this.avatar != null)
			bgWidth = Gdx.graphics.getWidth() - zoomfactor * 15;
		float bgXOffset = zoomfactor * 1;
		float bgYOffset = zoomfactor * 1;

		if (this.avatar != null && !this.avatorRight)
			bgXOffset = Gdx.graphics.getWidth() - bgWidth - zoomfactor * 1;

		final float bgHeight = this.textFont.getLineHeight() * 2 + zoomfactor * 2;
		this.bg.draw(sb, left + bgXOffset, bottom + bgYOffset, bgWidth, bgHeight);

		final float textXOffset = zoomfactor * 1 + bgXOffset + 10;
		final float textYOffset = zoomfactor * 1 + bgHeight - this.textFont.getLineHeight() - zoomfactor * 1 - 10;
		final float textWidth = bgWidth - zoomfactor * 3;
		DrawUtils.drawTextWrapped(sb, this.textFont, this.text, left + textXOffset, bottom + textYOffset, textWidth,
				Align.center);

		// The negative answer goes in the left part of the box and the positive in the right,
		// matching the touch halves that input maps to False and True.
		DrawUtils.drawText(sb, this.textFontBig, this.negativeText, left + Gdx.graphics.getWidth() / 4, bottom
				+ textYOffset - this.textFontBig.getLineHeight(), Align.left);
		DrawUtils.drawText(sb, this.textFontBig, this.positiveText, left + textWidth - Gdx.graphics.getWidth() / 4,
				bottom + textYOffset - this.textFontBig.getLineHeight(), Align.left);
	}

	@Override
	public void input(IActionResolver ar) {
		if (Gdx.input.justTouched()) {
			// getX is measured in pixels from the left edge. A touch exactly at width/2 (integer
			// division) matches neither branch, so nothing is answered and the dialog stays open.
			if (Gdx.input.getX() > Gdx.graphics.getWidth() / 2) {
				this.dso.setAnswer(ConditionSO.Condition.True);
				this.finished = true;
			} else if (Gdx.input.getX() < Gdx.graphics.getWidth() / 2) {
				this.dso.setAnswer(ConditionSO.Condition.False);
				this.finished = true;
			}
		}
	}

	@Override
	public void resize() {
		super.resize();
		// The font is reloaded on every resize from a base size of 28 scaled by FontUtils. Its
		// colour is set to black after each load because a new font object replaces the old one.
		this.textFontBig = FontLoader.load("PressStart2PCustom.ttf",
				FontUtils.scaleFontSize(28));
		this.textFontBig.setColor(0, 0, 0, 1);
	}
}
