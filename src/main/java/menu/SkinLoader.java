/*
 * Builds one shared scene2d Skin on first use and caches it in a static field. load adds the menu
 * atlas regions and five generated fonts before reading menu.json, so the JSON styles can refer to
 * them by name. unload disposes the skin so the next load builds it again.
 */
package menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class SkinLoader {
	
	private static Skin skin = null;

	public static Skin load() {
		if (skin == null) {
			skin = new Skin();
			TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("menu/menu.atlas"));
			skin.addRegions(atlas);
			skin.add("menu-atlas", atlas);

			// Load fonts, scaled relative to an 800px wide screen
			FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(
					Gdx.files.internal("fonts/monofonto.ttf"));
			FreeTypeFontGenerator.FreeTypeFontParameter fontParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
			// Sizes are given for an 800 pixel wide screen; on a 1600 pixel screen the factor is 2
			// and the default font becomes 60 pixels.
			float fontScaleFactor = (float) Gdx.graphics.getWidth() / 800.0f;
			
			fontParam.size = Math.round(40 * fontScaleFactor);
			skin.add("very-big-font", fontGenerator.generateFont(fontParam));
			
			fontParam.size = Math.round(32 * fontScaleFactor);
			skin.add("big-font", fontGenerator.generateFont(fontParam));
			
			fontParam.size = Math.round(30 * fontScaleFactor); // Default font
			skin.add("default-font", fontGenerator.generateFont(fontParam));
			
			fontParam.size = Math.round(15 * fontScaleFactor);
			skin.add("very-small-font", fontGenerator.generateFont(fontParam));
			
			fontParam.size = Math.round(20 * fontScaleFactor); // Slightly smaller than default
			skin.add("small-font", fontGenerator.generateFont(fontParam));
			
			// The generator is needed only to produce the fonts; the generated fonts stay
			// registered in the skin.
			fontGenerator.dispose();

			skin.newDrawable(new NinePatchDrawable(
					atlas.createPatch("buttonActive")));

			skin.load(Gdx.files.internal("menu/menu.json"));
		}
		return skin;
	}
	
	public static void unload() {
		if (skin != null) {
			skin.dispose();
		}
		// Clearing the field makes the next load call rebuild the skin instead of returning the
		// disposed one.
		skin = null;
	}

}
