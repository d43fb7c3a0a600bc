/*
 * Declares what a platform layer supplies to the game: tracing hooks, screen and gamepad setup, a
 * device identifier, dialogs, settings, controls, XML readers and writers, and in-app purchases.
 * Results that come back later are delivered through the nested callback interfaces rather than
 * return values.
 */
package utils;

import com.badlogic.gdx.pay.PurchaseManagerConfig;

import control.Control;
import control.IGamepadInput;

import iap.IAPWrapperGdxPay;

import menu.Background;

import settings.ISettings;

import xml.IXMLReader;
import xml.IXMLWriter;

/**
 * What the game needs from the platform it runs on.
 */
public interface IActionResolver {
	public void startMethodTracing(String name);

	public void stopMethodTracing();

	public float convertMMtoPixels(float mm);

	public void lightsOut();

	public void setupScreen();

	public String getExternalPrefix();

	public void packTextures(String outputDirectory);

	public void setupGamepad();

	public void bringDownGamepad();

	public IGamepadInput getGamepadInput();

	public String getDeviceIdentifier();

	public void openRatePage();

	/**
	 * Each of the two options and the cancel case takes its own IDialogCB, so the caller learns
	 * which one was chosen through onSelect.
	 */
	public void openTwoWayDialog(String title, String message, String optionAText, IDialogCB optionACB, String optionBText, IDialogCB optionBCB,
			IDialogCB cancelCB);

	public void openInformationDialog(String title, String message, String buttonText);

	public Screen getOptionsScreen(Background bg);

	public ISettings getSettings();

	public Control getControls();

	/**
	 * The flag picks whether the reader decrypts; createXMLWriter's flag likewise picks whether
	 * the writer encrypts.
	 */
	public IXMLReader createXMLReader(boolean decrypt);

	public IXMLWriter createXMLWriter(boolean encrypt);

	public IAPWrapperGdxPay getIAP();

	public static interface IDialogCB {
		public void onSelect();
	}

	/**
	 * Prices and purchases are addressed by SKU string; install, purchase and restore report back
	 * through callbacks instead of return values.
	 */
	public static interface IIAPWrapper {
		public boolean isInstalled();

		public void setup(PurchaseManagerConfig config);

		public void install(IAPWrapperGdxPay.IInstallResultCB cb);

		public String getPrice(String sku);

		public void purchase(String sku, IPurchaseResultCB cb);

		public void restore(IRestoreResultCB cb);

		/**
		 * A purchase can report error, completion or cancel; the restore callback below has no
		 * cancel case.
		 */
		public static interface IPurchaseResultCB {
			public void onError();

			public void onComplete();

			public void onCancel();
		}

		public static interface IRestoreResultCB {
			public void onError();

			public void onComplete();
		}
	}
}
