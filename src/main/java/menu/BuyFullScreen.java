/*
 * Offers the full-version in-app purchase. reload lays out a header, a price text, a scaled image
 * and two buttons, and the yes button starts buyFullVersion, which installs the purchase service
 * if needed and then calls purchase. The isBuying flag stays set for the whole request and every
 * result callback clears it; while it is set, both buttons ignore clicks. A completed purchase
 * marks the stored data as bought, saves it and switches to the main menu.
 */
package menu;

import I18n.I18nManager;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import iap.IAPData;
import iap.IAPWrapperGdxPay;

import utils.IActionResolver;
import utils.Screen;
import utils.TextureLoader;

public class BuyFullScreen extends UIScreen {

	private TextButton btnYes;
	/**
	 * True from the yes click until a purchase or install callback answers; it stops both buttons
	 * from sending repeated requests.
	 */
	boolean isBuying = false;
	
	public BuyFullScreen(IActionResolver ar, Background bg) {
		super(ar, bg);
	}
	
	@Override
	protected Screen onBackPressed() {
		return new MainmenuScreen(ar, bg);
	}
	
	@Override
	public void reload() {
		super.reload();
		
		float vpHeight = viewport.getWorldHeight();
		float vpWidth = viewport.getWorldWidth();
		
		//Center		
		Table tblCenter = new Table();
		tblCenter.row();
		Label lblCredits = new Label(I18nManager.getMenu("buyFullHeader"), skin, "header1");
		tblCenter.add(lblCredits).pad(0,0,20,0);
		
		tblCenter.row();
		Label text1 = new Label(getMoneyText(), skin, "small");
		text1.setWidth(vpWidth * 0.6f);
		text1.setWrap(true);
		tblCenter.add(text1).pad(0, 0, 10, 0).width(vpWidth * 0.6f);
		
		tblCenter.row();
		Table tblImg = new Table();
		TextureRegion trNubs = new TextureRegion(TextureLoader.load("menu/nubsGateDiamond.png"));
		Image nubs = new Image(trNubs);
		// A whole-number scale makes the image fill about half the viewport height: a viewport 720
		// high with a 100-pixel region gives floor(3.6) = 3.
		float scale = (int)Math.floor(vpHeight * 0.5f / trNubs.getRegionHeight());
		nubs.setScale(scale);
		nubs.setOrigin(Align.center);
		tblImg.add(nubs);
		tblCenter.add(tblImg).width(vpWidth * 1.0f).height(vpHeight * 0.5f);
		
		window.row();
		window.add(tblCenter).expandY().width(vpWidth * 0.60f);
		
		//Bottom
		Table tblBottom = new Table();
		tblBottom.row().space(vpHeight * 0.010f);
		
		TextButton btnNo = new TextButton(I18nManager.getMenu("maybeLater"), skin);
		btnNo.addListener(new ClickListener() {			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isBuying)
					screen = new MainmenuScreen(ar, bg);
			}
		});
		btnYes = new TextButton(I18nManager.getMenu("yes"), skin);
		btnYes.addListener(new ClickListener() {			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!isBuying)
					buyFullVersion();
			}
		});
		tblBottom.add(btnNo).width(vpWidth * 0.4f).height(vpHeight * 0.13f).align(Align.left);
		tblBottom.add(btnYes).width(vpWidth * 0.4f).height(vpHeight * 0.13f).align(Align.right).fillX().expandX();
		
		
		window.row();
		window.add(tblBottom).expandX().fillX().pad(vpHeight * 0.02f, vpWidth * 0.02f, vpHeight * 0.02f, vpWidth * 0.02f);
		
		bg.setCameraPosition(20f,30f);
	}

	private void buyFullVersion() {
		isBuying = true;
		btnYes.setText(I18nManager.getMenu("btnWaiting"));
		// The data is read before any install, so the same object reaches purchase and is updated
		// there.
		final IAPData data = ar.getIAP().getData();
		
		// When the service is not installed, purchase runs only from the install success callback.
		// An install error shows the failure dialog and re-enables the buttons.
		if(!ar.getIAP().isInstalled()) {
			ar.getIAP().install(new IAPWrapperGdxPay.IInstallResultCB() {
				@Override
				public void onSuccess() {
					purchase(data);
				}
				
				@Override
				public void onError() {
					ar.openInformationDialog(I18nManager.getMenu("purchaseFailedHeader"), 
							 				 I18nManager.getMenu("purchaseFailedMessage"), 
							 				 I18nManager.getMenu("ok"));
					isBuying = false;
					btnYes.setText(I18nManager.getMenu("yes"));
				}
			});
		} else {
			purchase(data);
		}
	}
	
	private void purchase(final IAPData data) {
		ar.getIAP().purchase("unlock_full_game", new IActionResolver.IIAPWrapper.IPurchaseResultCB() {
			@Override
			public void onError() {
				ar.openInformationDialog(I18nManager.getMenu("purchaseFailedHeader"), 
										 I18nManager.getMenu("purchaseFailedMessage"), 
										 I18nManager.getMenu("ok"));
				isBuying = false;
				btnYes.setText(I18nManager.getMenu("yes"));
			}
			
			@Override
			public void onComplete() {
				// The flag is set on the data read earlier and handed to setDataAndSave; the main
				// menu reads boughtFullVersion to hide its full-version button.
				data.boughtFullVersion = true;
				ar.getIAP().setDataAndSave(data);
				ar.openInformationDialog(I18nManager.getMenu("purchaseSuccessHeader"), 
						 				 I18nManager.getMenu("purchaseSuccessMessage"), 
						 				 I18nManager.getMenu("ok"));
				isBuying = false;
				btnYes.setText(I18nManager.getMenu("yes"));
				screen = new MainmenuScreen(ar, bg);
			}
			
			@Override
			public void onCancel() {
				// A cancel only restores the button text and the flag; it shows no dialog.
				isBuying = false;
				btnYes.setText(I18nManager.getMenu("yes"));
			}
		});
	}
	
	private String getMoneyText() {
		IAPWrapperGdxPay iapWrapper = ar.getIAP();
		
		String text;
		String t = I18nManager.getMenu("buyFullText");
		// Replaces the %money placeholder with the store price, or with nothing when the service
		// or the price is missing. For example, a price of " 1.99 " turns "Buy %money" into "Buy
		// for 1.99".
		if(t.contains("%money")) {
			if(iapWrapper != null) {
				String money = iapWrapper.getPrice("unlock_full_game");
				if(money != null) {
					text = t.replace("%money", "for " + money.trim());
				} else {
					text = t.replace("%money", "");
				}
			} else {
				text = t.replace("%money", "");
			}
		} else {
			text = t;
		}
		
		return text;
	}
}
