package testsupport;

import com.badlogic.gdx.Gdx;

import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import control.IGamepadInput;

import nubs.ActionResolverMobile;

/**
 * The platform bridge for tests that run the game without Robolectric: files go under the test's
 * user.home, and the dialogs it is asked to open are recorded so a test can answer them.
 */
public class TestActionResolver extends ActionResolverMobile {
	public volatile String lastDialogTitle;
	public volatile IDialogCB optionA;
	public volatile IDialogCB optionB;
	public volatile IDialogCB cancel;
	public volatile int ratePagesOpened;
	/** Gamepad buttons a test holds down, by IGamepadInput method name ("getJump", "getPause", ...). */
	public final Set<String> gamepad = ConcurrentHashMap.newKeySet();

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
		return (IGamepadInput) Proxy.newProxyInstance(IGamepadInput.class.getClassLoader(), new Class<?>[] { IGamepadInput.class },
				(proxy, method, args) -> gamepad.contains(method.getName()));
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
		optionA = optionACB;
		optionB = optionBCB;
		cancel = cancelCB;
	}

	@Override
	public void openInformationDialog(String title, String message, String buttonText) {
		lastDialogTitle = title;
	}

	@Override
	public float getControlButtonWidthCM() {
		return getSettings().getButtonWidth();
	}
}
