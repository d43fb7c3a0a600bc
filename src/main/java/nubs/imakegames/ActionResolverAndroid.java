/*
 * Android implementation of the mobile action resolver. Several platform hooks are empty, and the
 * gamepad is a stub that never reports input. The active parts convert millimetres to pixels using
 * screen density, read the device identifier, open the store rating page and show alert dialogs.
 * Dialogs are posted to a Handler and report the user's choice through the given callbacks, each
 * skipped when null. The button width comes from the settings loaded by the base class.
 */
package nubs.imakegames;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Debug;
import android.os.Handler;
import android.provider.Settings;

import com.badlogic.gdx.Gdx;

import control.IGamepadInput;

import nubs.ActionResolverMobile;

import utils.IActionResolver;

public class ActionResolverAndroid extends ActionResolverMobile {
	/**
	 * Gamepad stub that reports every input as not pressed; getGamepadInput returns it.
	 */
	private final IGamepadInput fauxGamepad = new IGamepadInput() {
		@Override
		public boolean getUp() {
			return false;
		}

		@Override
		public boolean getDown() {
			return false;
		}

		@Override
		public boolean getLeft() {
			return false;
		}

		@Override
		public boolean getRight() {
			return false;
		}

		@Override
		public boolean getJump() {
			return false;
		}

		@Override
		public boolean getShoot() {
			return false;
		}

		@Override
		public boolean getPause() {
			return false;
		}

		@Override
		public boolean getMinimap() {
			return false;
		}
	};
	/**
	 * A Handler created with no arguments binds to the looper of the thread that constructs this
	 * resolver, so dialog code posted to it runs on that thread.
	 */
	private final Handler uiThread = new Handler();

	private final AndroidLauncher al;
	
	public ActionResolverAndroid(AndroidLauncher androidLauncher) {
		al = androidLauncher;
	}

	@Override
	public void startMethodTracing(String name) {
		// The second argument is the trace buffer size in bytes.
		Debug.startMethodTracing(name, 10000000);
	}

	@Override
	public void stopMethodTracing() {
		Debug.stopMethodTracing();
	}

	@Override
	public float convertMMtoPixels(float mm) {
		// getPpcX gives pixels per centimetre, so dividing the millimetres by 10 converts them
		// first; at 160 px/cm, 15 mm gives 240 px.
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
		return fauxGamepad;
	}

	@Override
	public float getControlButtonWidthCM() {
		// This width, in centimetres, feeds getControls in the base class.
		return getSettings().getButtonWidth();
	}

	@Override
	public String getDeviceIdentifier() {
		String did = Settings.Secure.getString(al.getContentResolver(), Settings.Secure.ANDROID_ID);
		// If the secure ID is null, a fixed constant is returned so callers always receive a
		// non-null string.
		if (did == null)
			did = "asd896as7dbasd8asd";
		return did;
	}

	@Override
	public void openRatePage() {
		// Tries the store app's URI scheme first. If no activity can handle it, the same package
		// page is opened over HTTP instead.
		Uri uri = Uri.parse("market://details?id=" + al.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// NO_HISTORY keeps the store activity out of the back stack, and NEW_DOCUMENT with
		// MULTIPLE_TASK opens it in a task of its own.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			al.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Intent goToMarket1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + al.getPackageName()));
			goToMarket1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			al.startActivity(goToMarket1);
		}
	}

	@Override
	public void openTwoWayDialog(final String title, final String message, final String optionAText, final IActionResolver.IDialogCB optionACB, final String optionBText, final IActionResolver.IDialogCB optionBCB,
			final IActionResolver.IDialogCB cancelCB) {
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(al);
				alert.setTitle(title);
				alert.setCancelable(true);
				alert.setMessage(message);
				// Option A is the negative button and option B the positive one. Because the
				// dialog is cancelable, back or an outside tap fires cancelCB instead.
				alert.setNegativeButton(optionAText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (optionACB != null)
							optionACB.onSelect();
					}
				});
				alert.setPositiveButton(optionBText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (optionBCB != null)
							optionBCB.onSelect();
					}
				});
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (cancelCB != null)
							cancelCB.onSelect();
					}
				});
				Dialog d = alert.create();
				d.show();
			}
		});
	}

	@Override
	public void openInformationDialog(final String title, final String message, final String buttonText) {
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(al);
				// The neutral button's listener is empty, so tapping it only dismisses the dialog.
				alert.setTitle(title).setMessage(message).setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
			}
		});
	}
}
