/*
 * The start of the game with stand-ins for the Android host: Robolectric plays the Android system
 * and builds the real AndroidLauncher, whose onCreate creates the game; ShadowAndroidApplication
 * shows it in a desktop window. Meanwhile this thread runs the main looper, so the dialogs that
 * ActionResolverAndroid posts appear on the console and take their answer from standard input,
 * and each Intent that the Activity starts is printed there too. The run ends when the window
 * closes.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import nubs.imakegames.AndroidLauncher;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidApplication.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class Start {
	private static final int[] BUTTONS = { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL };

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		Set<Dialog> answered = new HashSet<>();
		while (ShadowAndroidApplication.window.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog.isShowing() && answered.add(dialog))
					answer((AlertDialog) dialog, in);
			for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;)
				System.out.println("== Started: " + intent.getAction() + " " + intent.getData() + " ==");
			Thread.sleep(20);
		}
	}

	/** Prints the dialog, then clicks the button whose letter is read; an empty line cancels. */
	static void answer(AlertDialog dialog, BufferedReader in) throws IOException {
		System.out.println();
		System.out.println("== " + shadowOf(dialog).getTitle() + " ==");
		System.out.println(shadowOf(dialog).getMessage());
		List<Button> buttons = new ArrayList<>();
		StringBuilder choices = new StringBuilder();
		for (int which : BUTTONS) {
			Button button = dialog.getButton(which);
			if (button != null && button.getText().length() > 0) {
				choices.append("[").append((char) ('a' + buttons.size())).append("] ").append(button.getText()).append("   ");
				buttons.add(button);
			}
		}
		System.out.println(choices + "(empty line: cancel)");
		String line = in.readLine();
		int index = line == null || line.trim().isEmpty() ? -1 : line.trim().charAt(0) - 'a';
		if (index >= 0 && index < buttons.size())
			buttons.get(index).performClick();
		else
			dialog.cancel();
	}
}
