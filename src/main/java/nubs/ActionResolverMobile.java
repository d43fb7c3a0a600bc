/*
 * Provides shared mobile behaviour for the action resolver: settings parsed lazily, a touch
 * control sized from the platform's button width, XML reader and writer factories, and a single
 * in-app purchase wrapper created with the resolver. Subclasses supply the button width in
 * centimetres and the remaining platform hooks.
 */
package nubs;

import com.badlogic.gdx.Gdx;

import control.Control;
import control.MobileControl;

import iap.IAPWrapperGdxPay;

import menu.Background;
import menu.MobileOptionsScreen;

import settings.MobileSettings;
import settings.MobileSettingsParser;

import utils.IActionResolver;
import utils.Screen;

import xml.IXMLReader;
import xml.IXMLWriter;
import xml.java.JavaXMLReader;
import xml.java.JavaXMLWriter;

public abstract class ActionResolverMobile implements IActionResolver {
	private MobileSettings settings = null;
	
	private final IAPWrapperGdxPay iap = new IAPWrapperGdxPay(this);
	
	@Override
	public Screen getOptionsScreen(Background background) {
		return new MobileOptionsScreen(this, background);
	}


	@Override
	public MobileSettings getSettings() {
		// Settings are parsed on the first request and cached, so later calls return the same
		// object.
		if (settings == null) {
			MobileSettingsParser settingsParser = new MobileSettingsParser();
			settings = settingsParser.read(this, MobileSettings.class);
		}
		return settings;
	}

	@Override
	public Control getControls() {
		// Multiplying centimetres by 10 gives millimetres; for example, 1.5 cm becomes 15 mm. The
		// pixel size is then capped at a quarter of the screen width.
		final float mobileButtonSize = getControlButtonWidthCM() * 10;
		return new MobileControl(Math.min(convertMMtoPixels(mobileButtonSize), Gdx.graphics.getWidth() / 4));
	}

	@Override
	public IXMLReader createXMLReader(boolean decrypt) {
		return new JavaXMLReader(this, decrypt);
	}

	@Override
	public IXMLWriter createXMLWriter(boolean encrypt) {
		return new JavaXMLWriter(encrypt);
	}
	
	@Override
	public IAPWrapperGdxPay getIAP() {
		return iap;
	}
	
	public abstract float getControlButtonWidthCM();
}
