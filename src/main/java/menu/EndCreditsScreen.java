/*
 * Closing screen with a header and three text blocks. The continue control and the back key both
 * lead to a new main menu, and reload centres the shared background camera at (30,30).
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

public class EndCreditsScreen extends UIScreen {

	public EndCreditsScreen(IActionResolver ar, Background bg) {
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
		Label lblCredits = new Label(I18nManager.getMenu("endCreditsHeader"), skin, "header1");
		// A bottom padding of 20 keeps a fixed gap under the header.
		tblCenter.add(lblCredits).pad(0,0,20,0);
		tblCenter.row();
		Label text1 = new Label(I18nManager.getMenu("endCreditsText1"), skin);
		tblCenter.add(text1).pad(0, 0, 10, 0);
		
		tblCenter.row();
		Label text2 = new Label(I18nManager.getMenu("endCreditsText2"), skin, "very-small");
		tblCenter.add(text2).width(vpWidth * 0.6f);
		// Wrapping needs both the cell width and the label width; the two long texts wrap at 60%
		// of the viewport, which is 768 at a width of 1280.
		text2.setWidth(vpWidth * 0.6f);
		text2.setWrap(true);
		
		tblCenter.row();
		Label text3 = new Label(I18nManager.getMenu("endCreditsText3"), skin, "very-small");
		text3.setWidth(vpWidth * 0.6f);
		text3.setWrap(true);
		tblCenter.add(text3).width(vpWidth * 0.6f);
		
		window.row();
		// The centre column gets the same 60% width as the wrapped labels.
		window.add(tblCenter).expandY().width(vpWidth * 0.60f);
		
		//Bottom
		Table tblBottom = new Table();
		tblBottom.row().space(vpHeight * 0.01f);
		TextButton btnBack = new TextButton(I18nManager.getMenu("continue"), skin);
		tblBottom.add(btnBack).width(vpWidth * 0.3f).height(vpHeight * 0.15f).align(Align.right);
		// Clicks anywhere in the bottom table reach this listener, not only clicks on the button.
		tblBottom.addListener(new ClickListener() {			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new MainmenuScreen(ar, bg);
			}
		});
		
		window.row();
		window.add(tblBottom).expandX().align(Align.left).pad(vpHeight * 0.02f, vpWidth * 0.02f, vpHeight * 0.02f, vpWidth * 0.02f);
		
		bg.setCameraPosition(30f, 30f);
	}
	
}
