/*
 * Main menu and hub of the menu screens. reload builds a column of a logo and buttons, whose set
 * depends on the platform and the purchase state, and each button assigns the next screen. Start
 * either sets up slot 0 and goes straight to a loading screen when no save exists, or opens slot
 * selection. createGameScreen picks the start sector from the saved spawnpoint and leaves building
 * the game screen to the loading callback.
 */
package menu;

import I18n.I18nManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import iap.IAPData;

import ingame.IngameScreen;
import ingame.LoadingScreen;

import persistence.player.SaveManager;

import utils.IActionResolver;
import utils.MySpriteCache;
import utils.Screen;
import utils.TextureLoader;

import world.World;

public class MainmenuScreen extends UIScreen {

	public MainmenuScreen(IActionResolver ar, Background bg) {
		super(ar, bg);
	}

	@Override
	protected Screen onBackPressed() {
		// Returning this keeps the main menu in place when back is pressed.
		return this;
	}

	@Override
	public void reload() {
		super.reload();

		float vpHeight = viewport.getWorldHeight();
		float vpWidth = viewport.getWorldWidth();

		// Center
		Table tblCenter = new Table();
		Texture logo = TextureLoader.load("menu/logo.png");
		// Linear filtering keeps the logo smooth when Scaling.fit resizes it.
		logo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		Image imgLogo = new Image(logo);
		imgLogo.setScaling(Scaling.fit);
		tblCenter.add(imgLogo).pad(vpHeight * 0.03f, 0, vpHeight * 0.03f, vpHeight * 0.01f);

		tblCenter.row().space(vpHeight * 0.01f);
		TextButton btnStart = new TextButton(I18nManager.getMenu("startHeader"), skin);
		tblCenter.add(btnStart).width(vpWidth * 0.50f).height(vpHeight * 0.12f);
		btnStart.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// With every slot empty there is nothing to choose, so slot 0 is set up and the
				// game loads directly.
				if (SaveManager.allSlotsEmpty(ar)) {
					SaveManager.setup(0, ar);
					screen = createGameScreen();
				} else {
					screen = new SlotSelectScreen(ar, bg);
				}
			}
		});

		tblCenter.row().space(vpHeight * 0.03f);
		TextButton btnOptions = new TextButton(I18nManager.getMenu("optionsHeader"), skin);
		tblCenter.add(btnOptions).width(vpWidth * 0.50f).height(vpHeight * 0.10f);
		btnOptions.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = ar.getOptionsScreen(bg);
			}
		});

		tblCenter.row().space(vpHeight * 0.03f);
		TextButton btnCredits = new TextButton(I18nManager.getMenu("creditsHeader"), skin);
		tblCenter.add(btnCredits).width(vpWidth * 0.50f).height(vpHeight * 0.10f);
		btnCredits.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new CreditsScreen(ar, bg);
			}
		});

		// The rate and purchase buttons appear only on platforms other than desktop.
		if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
			float bw = vpWidth * 0.5f;
			TextButton btnRate = new TextButton(I18nManager.getMenu("rateHeader"), skin);
			btnRate.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					ar.openRatePage();
				}
			});
			tblCenter.row().space(vpHeight * 0.03f);
			boolean displayIAPFull = true;
			final IAPData data = ar.getIAP().getData();
			// Once the full version is bought, its button is dropped and the rate button takes the
			// whole row at 50% width.
			if(data.boughtFullVersion) {
				displayIAPFull = false;
			}

			if (displayIAPFull) {
				// The two buttons share the row at 40% each plus 1% inner padding: at a width of
				// 1280 each is 512 wide plus 12.8, against 640 for the rate button alone.
				bw = vpWidth * 0.4f;
				TextButton btnFull = new TextButton(I18nManager.getMenu("fullHeader"), skin);
				btnFull.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						screen = new BuyFullScreen(ar, bg);
					}
				});
				Table tblTmp = new Table();
				tblTmp.add(btnRate).width(bw).height(vpHeight * 0.1f).pad(0, 0, 0, vpWidth * 0.01f);
				tblTmp.add(btnFull).width(bw).height(vpHeight * 0.10f).pad(0, vpWidth * 0.01f, 0, 0);
				tblCenter.add(tblTmp);
			} else {
				tblCenter.add(btnRate).width(bw).height(vpHeight * 0.10f);
			}
		}

		// iOS gets no exit button; on other platforms the exit button sets screen to null.
		if (Gdx.app.getType() != Application.ApplicationType.iOS) {
			tblCenter.row().space(vpHeight * 0.03f);
			TextButton btnExit = new TextButton(I18nManager.getMenu("exitHeader"), skin);
			tblCenter.add(btnExit).width(vpWidth * 0.50f).height(vpHeight * 0.10f);
			btnExit.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					screen = null;
				}
			});
		}

		window.add(tblCenter).expandY();
		window.row().space(10);
		Label lblCopyright = new Label("\u00a9 2015 Example Studio", skin, "very-small");
		window.add(lblCopyright);

		// Each screen repositions the shared background; the main menu returns it to its start
		// point.
		bg.resetCameraPosition();
	}

	/**
	 * Creates a loading screen that loads the gamescreen at the saved spawnpoint or the default start
	 * 
	 * @return the loading screen
	 */
	private LoadingScreen createGameScreen() {
		// The default start is sector (1,30) unless a spawnpoint is saved.
		int sx = 1;
		int sy = 30;
		if (SaveManager.hasSpawnpoint()) {
			sx = SaveManager.getSpawnSX();
			sy = SaveManager.getSpawnSY();
		}
		final World.SectorData sd = World.getSectorData(sx, sy);

		return new LoadingScreen(this, new LoadingScreen.LoadCallback() {
			@Override
			public Screen load(SpriteBatch spriteBatch, MySpriteCache spriteCache) {
				// The spawnpoint is checked again when loading runs, which picks respawn data from
				// the save or the default spawn data.
				return SaveManager.hasSpawnpoint() ? new IngameScreen(ar, sd, new IngameScreen.RespawnData(SaveManager.getSpawnpoint()), true, false)
						: new IngameScreen(ar, sd, new IngameScreen.DefaultSpawnData(), true, false);
			}
		}, ar, null,
				sd);
	}
}
