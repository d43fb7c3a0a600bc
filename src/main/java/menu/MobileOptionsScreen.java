/*
 * Builds the mobile options menu: sliders for sound volume, music volume and on-screen button
 * width, plus back, restore-purchases and save buttons laid out in one table. reload reads the
 * current MobileSettings into the sliders, and each slider's change listener keeps a text label
 * beside it in step with its value. Save copies the slider values back into the same settings
 * object, writes them through SettingsSerializer, pushes the volumes to the music and sound
 * managers and then sets the screen field to a new main menu. Restore first sends an HTTP GET as a
 * connectivity probe and asks the in-app purchase wrapper to restore only when that request gets a
 * response.
 */
package menu;

import I18n.I18nManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import music.MusicManager;
import music.SoundManager;

import settings.MobileSettings;
import settings.SettingsSerializer;

import utils.IActionResolver;
import utils.Screen;

public class MobileOptionsScreen extends UIScreen {

	/**
	 * The three sliders are fields rather than locals because the save listener, created in reload
	 * before the sliders exist, reads their values when clicked.
	 */
	private Slider buttonWidthSlider;
	private Slider musicVolumeSlider;
	private Slider soundVolumeSlider;

	public MobileOptionsScreen(IActionResolver ar_, Background bg_) {
		super(ar_, bg_);
	}

	@Override
	protected void reload() {
		super.reload();
		// The cast requires the action resolver to hand out MobileSettings here; this one object
		// is read to fill the sliders and mutated on save.
		final MobileSettings settings = (MobileSettings)ar.getSettings();
		
		Button save = new TextButton(I18nManager.getMenu("save"), skin);
		save.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Save settings
				settings.setSoundVolume(soundVolumeSlider.getValue());
				settings.setMusicVolume(musicVolumeSlider.getValue());
				settings.setButtonWidth(buttonWidthSlider.getValue());
				
				// Persist settings
				SettingsSerializer serializer = new SettingsSerializer(settings);
				// The values are stored into settings before this write, so the serialized copy
				// holds the new slider positions.
				serializer.write(ar);
				
				// Apply new volumes
				MusicManager.setMusicVolume(settings.getMusicVolume());
				SoundManager.setSoundVolume(settings.getSoundVolume());

				// Save and back both end on a fresh main menu screen, the same target
				// onBackPressed returns.
				screen = new MainmenuScreen(ar, bg);
			}
		});
		Button back = new TextButton(I18nManager.getMenu("back"), skin);
		back.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				screen = new MainmenuScreen(ar, bg);
			}
		});

		final TextButton btnRestorePurchases = new TextButton(
				I18nManager.getMenu("restorePurchases"), skin);
		btnRestorePurchases.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Check whether we have Internet connection
				btnRestorePurchases.setText(I18nManager.getMenu("btnWaiting"));
				
				Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);
				httpGet.setUrl("http://www.google.com");
				// The timeout is 400 milliseconds, so a connection slower than that takes the
				// failed path and no restore is attempted.
				httpGet.setTimeOut(400);
				
				Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {

					@Override
					public void handleHttpResponse(Net.HttpResponse httpResponse) {
						// Any HTTP response counts as connected; the status code is not looked at
						// before the restore starts.
						ar.getIAP().restore(new IActionResolver.IIAPWrapper.IRestoreResultCB() {

							@Override
							public void onError() {
								ar.openInformationDialog(
										I18nManager.getMenu("restoreFailedHeader"),
										I18nManager.getMenu("restoreFailedMessage"),
										I18nManager.getMenu("ok"));
								btnRestorePurchases.setText(
										I18nManager.getMenu("restorePurchases"));
							}

							@Override
							public void onComplete() {
								ar.openInformationDialog(
										I18nManager.getMenu("restoreSuccessHeader"), 
										I18nManager.getMenu("restoreSuccessMessage"),
										I18nManager.getMenu("ok"));
								btnRestorePurchases.setText(
										I18nManager.getMenu("restorePurchases"));
							}
							
						});
					}

					@Override
					public void failed(Throwable t) {
						ar.openInformationDialog(
								I18nManager.getMenu("restoreFailedHeader"), 
								I18nManager.getMenu("restoreFailedMessage"), 
								I18nManager.getMenu("ok"));
						btnRestorePurchases.setText(I18nManager.getMenu("restorePurchases"));
					}

					@Override
					public void cancelled() {
						// Cancellation only resets the label and shows no dialog.
						btnRestorePurchases.setText(I18nManager.getMenu("restorePurchases"));
					}
					
				});
			}

		});

		Label lblAudio = new Label(I18nManager.getMenu("audio") + ":", skin);
		Label lblSound = new Label(I18nManager.getMenu("sound"), skin);
		Label lblMusic = new Label(I18nManager.getMenu("music"), skin);

		// Volumes are stored as fractions from 0 to 1 and shown as whole percentages, e.g. 0.35
		// times 100 rounds to 35 for "35%"; Math.round absorbs float error such as 34.9999.
		int valSound = Math.round(settings.getSoundVolume() * 100);
		final Label lblSoundPerc = new Label(
				String.valueOf(valSound) + "%", skin);
		int valMusic = Math.round(settings.getMusicVolume() * 100);
		final Label lblMusicPerc = new Label(
				String.valueOf(valMusic) + "%", skin);

		// The range 0 to 1 with step 0.05 gives 21 positions, so dragging moves the percentage
		// label in steps of 5.
		musicVolumeSlider = new Slider(0, 1, .05f, false, skin);
		musicVolumeSlider.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				int val = Math.round(musicVolumeSlider.getValue() * 100);
				String valT = String.valueOf(val) + "%";
				lblMusicPerc.setText(valT);
			}
		});
		soundVolumeSlider = new Slider(0, 1, .05f, false, skin);
		soundVolumeSlider.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				int val = Math.round(soundVolumeSlider.getValue() * 100);
				String valT = String.valueOf(val) + "%";
				lblSoundPerc.setText(valT);
			}
		});
		
		Label lblButtonWidth = new Label(I18nManager.getMenu("buttonWidth"), skin);
		// Width in centimetres from 0.5 to 4.5 in steps of 0.5, nine positions; the label prints
		// the raw float, e.g. "2.5 cm".
		buttonWidthSlider = new Slider(.5f, 4.5f, .5f, false, skin);
		Label lblControls = new Label(I18nManager.getMenu("controls") + ":", skin);
		
		// This is read before the stored width is applied, so the first text is the slider
		// minimum, 0.5 cm; the listener below replaces it when setValue changes the slider.
		float val = buttonWidthSlider.getValue();
		final Label lblButtonWidthValue = new Label(String.valueOf(val) + " cm", skin);
		buttonWidthSlider.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				float val = buttonWidthSlider.getValue();
				String valT = String.valueOf(val) + " cm";
				lblButtonWidthValue.setText(valT);
			}
		});
		
		// Read settings
		float musicVolume = settings.getMusicVolume();
		float soundVolume = settings.getSoundVolume();
		float buttonWidth = settings.getButtonWidth();

		// The listeners are attached before these calls, so when the sliders report these
		// programmatic changes the percentage and centimetre labels follow the stored values.
		musicVolumeSlider.setValue(musicVolume);
		soundVolumeSlider.setValue(soundVolume);
		buttonWidthSlider.setValue(buttonWidth);

		// Draw menu UI
		window.clear();
		window.align(Align.center | Align.top);

		// The container is a three-column grid: the header and both settings rows span all three
		// columns, and the last row holds back, restore and save side by side.
		Table container = new Table();
		container.setWidth(getPercentageWidth(1));
		container.setHeight(getPercentageHeight(1));

		Label header = new Label(I18nManager.getMenu("options"), skin, "header1");
		header.setAlignment(Align.center);
		container.add(header).colspan(3).center().width(getPercentageWidth(0.96f)).pad(getPercentageWidth(0.02f));
		container.row();
		// Paddings scale with the screen: 2 percent of its width horizontally and 4 percent of its
		// height vertically.
		int hPad = getPercentageWidth(0.02f);
		int vPad = getPercentageHeight(0.04f);
		
		Table innerAudio = new Table();
		innerAudio.add(lblAudio).pad(vPad, hPad, vPad, hPad)
			.align(Align.left);
		Table innerSound = new Table();
		innerSound.add(lblSoundPerc);
		innerSound.row();
		innerSound.add(soundVolumeSlider)
			.pad(0, hPad, 0, hPad)
			.expandX()
			.width(getPercentageWidth(0.25f));
		innerSound.row();
		innerSound.add(lblSound);
		innerAudio.add(innerSound)
			.expandX()
			.align(Align.left);
		Table innerMusic = new Table();
		innerMusic.add(lblMusicPerc);
		innerMusic.row();
		innerMusic.add(musicVolumeSlider)
			.pad(0, hPad, 0, hPad)
			.expandX()
			.width(getPercentageWidth(0.25f));
		innerMusic.row();
		innerMusic.add(lblMusic);
		innerAudio.add(innerMusic)
			.expandX()
			.align(Align.left);
		innerSound.align(Align.left);
		
		Table innerControls = new Table();
		innerControls.add(lblControls).pad(vPad, hPad, vPad, hPad)
			.align(Align.left);
		Table innerButtonWidth = new Table();
		innerButtonWidth.add(lblButtonWidthValue);
		innerButtonWidth.row();
		innerButtonWidth.add(buttonWidthSlider)
			.pad(0, hPad, 0, hPad)
			.expandX()
			.width(getPercentageWidth(0.25f));
		innerButtonWidth.row();
		innerButtonWidth.add(lblButtonWidth);
		innerControls.add(innerButtonWidth)
			.expandX()
			.align(Align.left);
		
		// The audio row gets 90 percent of the width for its label and two slider groups, the
		// controls row 55 percent for its single group; expandY spreads both rows over the spare
		// height.
		container.add(innerAudio).colspan(3).expandY()
			.width(getPercentageWidth(0.9f));
		container.row();
		container.add(innerControls).colspan(3).expandY()
			.width(getPercentageWidth(0.55f));
		container.row();
		
		// Back and restore share uniformX so they get equal widths, while save also fills and
		// expands to take the remaining width at the right.
		container.add(back)
			.width(getPercentageWidth(0.3f))
			.pad(vPad, hPad, vPad, hPad)
			.height(getPercentageHeight(0.15f))
			.align(Align.left)
			.uniformX();
		container.add(btnRestorePurchases)
			.width(getPercentageWidth(0.3f))
			.pad(vPad, hPad, vPad, hPad)
			.height(getPercentageHeight(0.15f))
			.align(Align.center)
			.uniformX();
		container.add(save)
			.width(getPercentageWidth(0.3f))
			.pad(vPad, hPad, vPad, hPad)
			.height(getPercentageHeight(0.15f))
			.align(Align.right)
			.fillX().expandX();
		
		window.row();
		window.add(container)
			.expand().fill()
			.align(Align.center);
		
		bg.setCameraPosition(40, 40);
	}

	/**
	 * Leaving this way goes to the main menu without touching the settings, like the back button.
	 */
	@Override
	protected Screen onBackPressed() {
		return new MainmenuScreen(ar, bg);
	}

}
