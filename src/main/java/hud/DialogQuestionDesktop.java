/*
 * A two-choice question dialog for keyboard and gamepad play. It draws the speaker's avatar, the
 * wrapped question inside a background box, and two answer labels, each with a key icon. Input
 * turns a release of X or the shoot button into a True answer, and a release of C or the jump
 * button into False. The answer is written to the question script object and the dialog is marked
 * finished. Both answer labels are resolved once, in the constructor, from the script object's
 * IDs.
 */
package hud;

import I18n.I18nManager;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

import control.IGamepadInput;

import iap.IAPWrapperGdxPay;

import script.objects.ConditionSO;
import script.objects.DialogQuestionSO;

import utils.DrawUtils;
import utils.IActionResolver;
import utils.InputUtils;
import utils.TextureLoader;

public class DialogQuestionDesktop extends Dialog {

	/**
	 * Both icons come from the "entities" atlas and are loaded when each instance is constructed.
	 */
	private final TextureRegion buttonDesktopActionA = TextureLoader.loadPacked("entities", "desktopKeyActionA");
	private final TextureRegion buttonDesktopActionB = TextureLoader.loadPacked("entities", "desktopKeyActionB");

	/**
	 * Edge-detection state for the gamepad. The *Pressed flags hold the previous frame's button
	 * state. The *Released flags are true only on the frame a button goes from down to up, so
	 * holding a button never answers.
	 */
	private boolean shootReleased = false;
	private boolean shootPressed = false;
	private boolean jumpReleased = false;
	private boolean jumpPressed = false;

	private final DialogQuestionSO dso;
	private final String positiveText;
	private final String negativeText;

	public DialogQuestionDesktop(String id, boolean avatorRight, String avatar, String avatarName,
			float avatarScalefactor, DialogQuestionSO dso, IAPWrapperGdxPay iap) {
		// Null fills the argument that HUD sets to autoContinueAfter for plain dialogs.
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
		// Integer scale unit for all spacing. A width of 800 gives floor(884/100 + 1.4) =
		// floor(10.24) = 10, and a width of 1920 gives 21. The screen edges use integer division,
		// with the origin at the screen centre.
		final int zoomfactor = (int) Math.floor((Gdx.graphics.getWidth() + 84) / 100f + 1.4f);

		if (this.avatar != null) {
			// The avatar is scaled by twice the zoom factor. A 32-pixel region with zoom 10 and
			// scale 1 becomes 640 pixels, placed half its size plus a margin in from the chosen
			// edge.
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

		// With an avatar, the box is 15 units narrower to leave room for it. When the avatar is on
		// the left, the box is pushed against the right edge. At width 800 and zoom 10, bgWidth is
		// 650 and bgXOffset is 800 - 650 - 10 = 140.
		float bgWidth = Gdx.graphics.getWidth() - zoomfactor * 2;
		if (this.avatar != null)
			bgWidth = Gdx.graphics.getWidth() - zoomfactor * 15;
		float bgXOffset = zoomfactor * 1;
		float bgYOffset = zoomfactor * 1;

		if (this.avatar != null && !this.avatorRight)
			bgXOffset = Gdx.graphics.getWidth() - bgWidth - zoomfactor * 1;

		// The box holds two text lines plus a margin of one zoom unit above and below.
		final float bgHeight = this.textFont.getLineHeight() * 2 + zoomfactor * 2;
		this.bg.draw(sb, left + bgXOffset, bottom + bgYOffset, bgWidth, bgHeight);

		final float textXOffset = zoomfactor * 1 + bgXOffset + 10;
		// The zoom terms cancel, so the question's baseline sits one line height plus 10 pixels
		// below the box top.
		final float textYOffset = zoomfactor * 1 + bgHeight - this.textFont.getLineHeight() - zoomfactor * 1 - 10;
		final float textWidth = bgWidth - zoomfactor * 3;
		DrawUtils.drawTextWrapped(sb, this.textFont, this.text, left + textXOffset, bottom + textYOffset, textWidth,
				Align.center);

		// The positive answer starts a quarter screen width right of the text start. The B icon
		// sits just left of it, one icon width plus 10 pixels back.
		DrawUtils.draw(sb, this.buttonDesktopActionB, left + textXOffset + Gdx.graphics.getWidth() / 4
				- this.buttonDesktopActionB.getRegionWidth() - 10, bottom + textYOffset - this.buttonDesktopActionB.getRegionHeight());
		DrawUtils.drawText(sb, this.textFont, this.positiveText, left + textXOffset + Gdx.graphics.getWidth() / 4, bottom
				+ textYOffset - this.textFont.getLineHeight(), Align.left);

		// The negative answer starts a quarter screen width in from the text's right end, with the
		// A icon likewise to its left.
		DrawUtils.draw(sb, this.buttonDesktopActionA, left + textXOffset + textWidth - Gdx.graphics.getWidth() / 4
				- this.buttonDesktopActionA.getRegionWidth() - 10, bottom + textYOffset - this.buttonDesktopActionA.getRegionHeight());
		DrawUtils.drawText(sb, this.textFont, this.negativeText,
				left + textXOffset + textWidth - Gdx.graphics.getWidth() / 4, bottom + textYOffset
						- this.textFont.getLineHeight(), Align.left);
	}

	@Override
	public void input(IActionResolver ar) {
		IGamepadInput gamepadInput = ar.getGamepadInput();

		// The release check must read shootPressed before it is overwritten with this frame's
		// state; swapping the two blocks would mean a release is never seen.
		if (this.shootPressed && !gamepadInput.getShoot())
			this.shootReleased = true;
		else
			this.shootReleased = false;
		if (gamepadInput.getShoot())
			this.shootPressed = true;
		else
			this.shootPressed = false;

		if (this.jumpPressed && !gamepadInput.getJump())
			this.jumpReleased = true;
		else
			this.jumpReleased = false;
		if (gamepadInput.getJump())
			this.jumpPressed = true;
		else
			this.jumpPressed = false;

		// X or shoot is tested first, so if both answers are released in the same frame, True
		// wins. HUD's pause hook reads the finished flag to resume the script.
		if (InputUtils.isKeyReleased(Input.Keys.X) || this.shootReleased) {
			this.dso.setAnswer(ConditionSO.Condition.True);
			this.finished = true;
		} else if (InputUtils.isKeyReleased(Input.Keys.C) || this.jumpReleased) {
			this.dso.setAnswer(ConditionSO.Condition.False);
			this.finished = true;
		}
	}
}
