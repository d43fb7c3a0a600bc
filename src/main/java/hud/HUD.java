/*
 * A screen overlay driven by script objects. actOn receives each object and adds a control tip or
 * speech bubble, opens or clears a dialog, or turns on the end logo. For dialogs it returns a hook
 * that keeps the script paused until the current dialog is finished. update ages control tips by
 * real time, and bubbles, the dialog and the collect animation by in-game time. input forwards to
 * the dialog, and two draw methods render screen-space and world-space elements. Fonts and the
 * logo are created in resize, which the first drawScreenSpace call triggers.
 */
package hud;

import camera.Camera;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import debug.DSM;

import entities.Diamond;
import entities.EntityManager;
import entities.ISpeaker;
import entities.Key;
import entities.MyEntity;

import java.util.ArrayList;
import java.util.List;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.ControlTipSO;
import script.objects.DialogQuestionSO;
import script.objects.DialogSO;
import script.objects.EndDialogSO;
import script.objects.EventSO;
import script.objects.SpeechBubbleSO;

import servicelocator.SL;

import utils.DrawUtils;
import utils.EasingUtils;
import utils.IActionResolver;
import utils.TextureLoader;

public class HUD implements IScriptable {

	private BitmapFont fpsFont;
	private Texture logo;

	private final List<ControlTip> controlTips = new ArrayList<ControlTip>();
	private final List<SpeechBubble> bubbles = new ArrayList<SpeechBubble>();
	private CollectAnimation ca = null;

	private Dialog dialog = null;
	private boolean showLogo = false;
	private float logoFade = 0;

	private final StringBuilder strB = new StringBuilder();
	private boolean initialResize = false;
	private final IActionResolver ar;

	public HUD(IActionResolver ar) {
		this.ar = ar;
	}

	/**
	 * A new tip takes an index one past the highest existing index; tips with indexes 0 and 2 give
	 * 3. Every older tip's remaining life is cut to at most 0.5 s, while the new tip lives 5 s.
	 */
	private void addControlTip(ControlTip.ControlTipType type, ControlTip.ControlTipButton button, String text) {
		int index = 0;

		for (ControlTip ct : controlTips) {
			index = Math.max(index, ct.index + 1);
			ct.ttl = Math.min(ct.ttl, 0.5f);
		}

		controlTips.add(new ControlTip(5.0f, type, button, text, index));
	}

	/**
	 * Replaces any collect animation still running.
	 */
	public void setCollectDiamondAnimation(Diamond d) {
		ca = new CollectAnimationDiamond(d);
	}

	public void setCollectKeyAnimation(Key key) {
		ca = new CollectAnimationKey(key);
	}

	private void addSpeechBubble(ISpeaker s, String image, float ttl, SpeechBubbleSO.Type type) {
		bubbles.add(new SpeechBubble(image, s, ttl, type));
	}

	public void input() {
		if (dialog != null) {
			dialog.input(ar);
		}
	}

	public void update(float realDTime, float ingameDTime) {
		// After a removal, i and s are both decremented so the element shifted into slot i is
		// checked next and the loop bound stays correct.
		int s = this.controlTips.size();
		for (int i = 0; i < s; i++) {
			final ControlTip ct = this.controlTips.get(i);
			// Tips age by real time and bubbles by in-game time, so tips keep expiring even when
			// in-game time is slowed or stopped.
			ct.ttl -= realDTime;
			if (ct.ttl <= 0) {
				this.controlTips.remove(i);
				i--;
				s--;
			}
		}

		s = this.bubbles.size();
		for (int i = 0; i < s; i++) {
			final SpeechBubble sb = this.bubbles.get(i);
			sb.ttl -= ingameDTime;
			if (sb.ttl <= 0) {
				this.bubbles.remove(i);
				i--;
				s--;
			}
		}

		if (dialog != null)
			dialog.update(ingameDTime);

		if (ca != null) {
			ca.update(ingameDTime);
			if (ca.isFinished()) {
				ca = null;
			}
		}

		// logoFade counts real seconds since the logo was switched on.
		if (showLogo)
			logoFade += realDTime;
	}

	public void drawScreenSpace(SpriteBatch sb, Camera c) {
		// The first frame forces a resize so the FPS font and logo exist before anything is drawn.
		if (!initialResize) {
			resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), c);
			initialResize = true;
		}

		final float top = Gdx.graphics.getHeight() / 2;
		float x = 0;
		float y = top;
		// Every tip receives the same origin: the horizontal centre at the top edge.
		for (ControlTip ct : this.controlTips) {
			ct.draw(sb, c, x, y);
		}

		if (dialog != null) {
			dialog.drawScreenSpace(sb, c);
		}

		if (ca != null) {
			ca.drawScreenSpace(sb, c);
		}

		// The shared builder is cleared after drawing so the FPS text does not pile up across
		// frames.
		if (DSM.isShowFps()) {
			this.strB.append(Gdx.graphics.getFramesPerSecond());
			this.strB.append(", ");
			this.strB.append(Gdx.graphics.getRawDeltaTime());
			DrawUtils.drawText(sb, this.fpsFont, this.strB.toString(), -Gdx.graphics.getWidth() / 2 + 10,
					Gdx.graphics.getHeight() / 2 - 25, Align.left);
			this.strB.setLength(0);
		}

		if (showLogo) {
			final float w = Gdx.graphics.getWidth() / 1.5f;
			// The logo is two thirds of the screen width, keeps its aspect ratio and is centred.
			final float h = w / logo.getWidth() * logo.getHeight();
			// Alpha eases from 0 to 1 over three seconds, then stays at full opacity. The batch
			// colour is reset to white afterwards so later draws are not tinted.
			final float a = EasingUtils.inQuad(0, 1, Math.min(1, logoFade / 3));
			sb.setColor(1, 1, 1, a);
			DrawUtils.drawStretched(sb, this.logo, -w / 2, -h / 2, w, h);
			sb.setColor(Color.WHITE);
		}
	}

	public void drawWorldSpace(SpriteBatch sb, Camera c) {
		for (SpeechBubble s : this.bubbles) {
			s.draw(sb, c);
		}

		if (ca != null) {
			ca.drawWorldSpace(sb, c);
		}
	}

	public void resize(float w, float h, Camera c) {
		// The FPS font is made once, but the logo texture is loaded again on every resize.
		if (this.fpsFont == null)
			this.fpsFont = new BitmapFont();
		this.logo = TextureLoader.load("menu/logo.png");

		if (dialog != null) {
			dialog.resize();
		}

		if (ca != null) {
			ca.resize(w, h);
		}
	}

	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		if (so instanceof ControlTipSO) {
			ControlTipSO ctso = (ControlTipSO) so;
			addControlTip(ctso.type, ctso.button, ctso.text);
		} else if (so instanceof SpeechBubbleSO) {
			SpeechBubbleSO sbso = (SpeechBubbleSO) so;

			// The speaker is looked up by id. If the result is not an ISpeaker, including null,
			// the bubble is skipped without error.
			MyEntity<?> e = SL.get(EntityManager.class).get(sbso.sid);
			if (e instanceof ISpeaker) {
				ISpeaker s = (ISpeaker) e;
				addSpeechBubble(s, sbso.image, sbso.ttl, sbso.type);
			}
		} else if (so instanceof DialogQuestionSO) {
			DialogQuestionSO dso = (DialogQuestionSO) so;
			final float avatarScalefactor;
			// A missing scale factor defaults to 1.
			if (dso.avatarScalefactor != null)
				avatarScalefactor = dso.avatarScalefactor;
			else
				avatarScalefactor = 1;

			// The desktop variant is used only on a desktop build and when mobile controls are not
			// forced by the debug setting.
			if (Gdx.app.getType() == Application.ApplicationType.Desktop && !DSM.forceMobileControls()) {
				dialog = new DialogQuestionDesktop(dso.id, dso.avatarRight, dso.avatar, dso.avatarName,
						avatarScalefactor, dso, ar.getIAP());
			} else {
				dialog = new DialogQuestionMobile(dso.id, dso.avatarRight, dso.avatar, dso.avatarName, avatarScalefactor,
						dso, ar.getIAP());
			}

			// The hook reads the dialog field each time it is polled, not the dialog created here,
			// so a later replacement changes what it checks.
			return new ScriptManager.IPauseScriptHook() {

				@Override
				public boolean canContinue() {
					return dialog.isFinished();
				}
			};
		} else if (so instanceof DialogSO) {
			DialogSO dso = (DialogSO) so;

			final float f;
			if (dso.avatarScalefactor != null)
				f = dso.avatarScalefactor;
			else
				f = 1;

			dialog = new Dialog(dso.id, dso.avatarRight, dso.avatar, dso.avatarName, f, dso.autoContinueAfter, ar.getIAP());

			return new ScriptManager.IPauseScriptHook() {

				@Override
				public boolean canContinue() {
					return dialog.isFinished();
				}
			};
		} else if (so instanceof EndDialogSO) {
			// Removes the dialog; no hook is returned, so the script does not wait.
			dialog = null;
		} else if (so instanceof EventSO) {
			EventSO eso = (EventSO) so;

			// Only the "theEnd" event is handled here; other event values are ignored.
			if (eso.value.equals("theEnd")) {
				showLogo = true;
			}
		}

		// Returning null lets the script continue without pausing.
		return null;
	}

	public boolean isShowingDialog() {
		return dialog != null;
	}
}
