package testsupport;

import com.badlogic.gdx.Gdx;

import control.IGamepadInput;

import nubs.ActionResolverMobile;

/**
 * The platform bridge for tests that run the game without Robolectric: files go under the test's
 * user.home, and the dialogs it is asked to open are recorded so a test can answer them.
 */
public class TestActionResolver extends ActionResolverMobile {
	public String lastDialogTitle;
	public String lastDialogMessage;
	public IDialogCB optionA;
	public IDialogCB optionB;
	public IDialogCB cancel;
	public int ratePagesOpened;

	@Override
	public void startMethodTracing(String name) {
	}

	@Override
	public void stopMethodTracing() {
	}

	@Override
	public float convertMMtoPixels(float mm) {
		return Gdx.graphics.getPpcX() * mm / 10;
	}

	@Override
	public void lightsOut() {
	}

	@Override
	public void setupScreen() {
	}

	@Override
	public String getExternalPrefix() {
		return ".nubs/";
	}

	@Override
	public void packTextures(String outputDirectory) {
	}

	@Override
	public void bringDownGamepad() {
	}

	@Override
	public void setupGamepad() {
	}

	@Override
	public IGamepadInput getGamepadInput() {
		return null;
	}

	@Override
	public String getDeviceIdentifier() {
		return "test-device";
	}

	@Override
	public void openRatePage() {
		ratePagesOpened++;
	}

	@Override
	public void openTwoWayDialog(String title, String message, String optionAText, IDialogCB optionACB, String optionBText, IDialogCB optionBCB, IDialogCB cancelCB) {
		lastDialogTitle = title;
		lastDialogMessage = message;
		optionA = optionACB;
		optionB = optionBCB;
		cancel = cancelCB;
	}

	@Override
	public void openInformationDialog(String title, String message, String buttonText) {
		lastDialogTitle = title;
		lastDialogMessage = message;
	}

	@Override
	public float getControlButtonWidthCM() {
		return getSettings().getButtonWidth();
	}
}
