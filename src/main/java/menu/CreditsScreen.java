/*
 * Shows the credits. reload stacks a header, two titled credit entries and a back control in the
 * shared window, and moves the shared background camera to (20,20). The back key and the back
 * control both open a new main menu.
 */
package menu;

import I18n.I18nManager;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import utils.IActionResolver;
import utils.Screen;

public class CreditsScreen extends UIScreen {

	public CreditsScreen(IActionResolver ar, Background bg) {
		super(ar, bg);
	}
	
	@Override
	protected Screen onBackPressed() {
		return new MainmenuScreen(ar, bg);
	}

	@Override
	public void reload() {
		super.reload();
		
		// All sizes below are fractions of the viewport world size, so at 1280x720 the back button
		// is 384x108.
		float vpHeight = viewport.getWorldHeight();
		float vpWidth = viewport.getWorldWidth();
		
		//Top
		Table tblTop = new Table();
		tblTop.row().space(vpHeight * 0.01f);
		Label lblCredits = new Label(I18nManager.getMenu("creditsHeader"), skin, "header1");
		tblTop.add(lblCredits);
		// The padding is 2% of the height at top and bottom and 2% of the width at the sides.
		window.add(tblTop).top().pad(vpHeight * 0.02f, vpWidth * 0.02f, vpHeight * 0.02f, vpWidth * 0.02f);
		
		//Center		
		Table tblCenter = new Table();
		tblCenter.row();
		Label lblImplementationHeader = new Label(I18nManager.getMenu("implementationHeader"), skin, "very-small");
		tblCenter.add(lblImplementationHeader);
		tblCenter.row();
		Label lblImplementation = new Label("Alex Example", skin);
		tblCenter.add(lblImplementation);
		
		tblCenter.row();
		Label lblSFXHeader = new Label(I18nManager.getMenu("musicSoundHeader"), skin, "very-small");
		// A top padding of a tenth of the viewport height, 72 at a height of 720, separates the
		// two credit entries.
		tblCenter.add(lblSFXHeader).pad(vpHeight * 0.1f,0,0,0);
		tblCenter.row();
		Label lblSFX = new Label("Sam Sample (Example Audio)", skin);
		tblCenter.add(lblSFX);
		
		window.row();
		window.add(tblCenter).expandY();
		
		//Bottom
		Table tblBottom = new Table();
		tblBottom.row().space(vpHeight * 0.01f);
		TextButton btnBack = new TextButton(I18nManager.getMenu("back"), skin);
		tblBottom.add(btnBack).width(vpWidth * 0.3f).height(vpHeight * 0.15f);
		// The listener sits on the bottom table, so a click anywhere in it, the back button
		// included, opens the main menu.
		tblBottom.addListener(new ClickListener() {			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new MainmenuScreen(ar, bg);
			}
		});
		
		window.row();
		window.add(tblBottom).expandX().align(Align.left).pad(vpHeight * 0.02f, vpWidth * 0.02f, vpHeight * 0.02f, vpWidth * 0.02f);
		
		bg.setCameraPosition(20f,20f);
	}
}
