package menu;

import I18n.I18nManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import utils.IActionResolver;
import utils.MySpriteBatch;

/**
 * Ingame Menu
 * Fullscreen menu shown during the game.
 */
public class IngameMenu {

	/**
	 * The camera used to render the menu
	 */
	private final Camera camera;

	/**
	 * The viewport of the menu
	 */
	protected final Viewport viewport;

	/**
	 * The stage is the root of the GUI
	 */
	protected final Stage stage;
	
	/**
	 * The previous input processor
	 */
	private final InputProcessor prevIP;

    /**
     * Window Table - contains all GUI elements
     */
    protected final Table window;
    
    /**
     * Callback
     */
    private final ICallback callback;

    /**
     * A callback for the ingamemenu.
     */
    public interface ICallback {
    	
    	/**
    	 * The resume button has been clicked.
    	 */
		void onResume();
		
		/**
		 * The exit button has been clicked.
		 */
		void onExit();
    }

    /**
     * Creates a new ingame menu.
     */
    public IngameMenu(IActionResolver ar, ICallback callback) {
    	// The stage takes over all input from here until dispose restores the previous processor,
    	// so every menu created must be disposed.
    	this.callback = callback;
    	
    	//camera & stage
    	camera = new OrthographicCamera();
		viewport = new ScreenViewport(camera);
		stage = new Stage(viewport);
		prevIP = Gdx.input.getInputProcessor(); //backup previous inputprocessor
		Gdx.input.setInputProcessor(stage); //set stage as current inputprocessor

		//Window
		window = new Table();
		window.setFillParent(true);
		stage.addActor(window);
		
		// Sizes come from the viewport's world size at this moment. Resize updates the viewport
		// and rebuilds with the new size.
		reload();
	}
    
    /**
     * Reloads the window-content. Should be called when resized.
     */
	protected void reload() {
		// Cleared first so repeated reloads replace the buttons instead of stacking them.
		window.clear();
		final Skin skin = SkinLoader.load();
		float vpHeight = viewport.getWorldHeight();
		float vpWidth = viewport.getWorldWidth();
		
		TextButton btnExit = new TextButton(I18nManager.getMenu("exitToMainMenu"), skin);
		window.add(btnExit).width(vpWidth * 0.5f).height(vpHeight * 0.13f).space(vpWidth * 0.03f);
		btnExit.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				callback.onExit();
			}
		});
		
		window.row();
		TextButton btnResume = new TextButton(I18nManager.getMenu("resume"), skin);
		window.add(btnResume).width(vpWidth * 0.5f).height(vpHeight * 0.13f).space(vpWidth * 0.03f);
		btnResume.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				callback.onResume();
			}
		});
		
    }

    /**
     * Draws the menu.
     */
	public void draw(MySpriteBatch spriteBatch, float dTime) {
		// The caller's batch is ended while the stage draws with its own batch, then begun again
		// so the caller can continue drawing.
		spriteBatch.end();
		stage.draw();    //draw gui		
		spriteBatch.begin();
	}

    /**
     * Used to resize the menu.
     */
	public void resize(int width, int height) {
		// Centering puts the world origin at the screen's bottom-left corner. The reload after it
		// picks up the new world size.
		stage.getViewport().update(width, height, true);		
		reload();
	}

    /**
     * Called before this menu is about to be destroyed
     */
	public void dispose() {
		stage.dispose(); //stage.clear() is called inside of here
		Gdx.input.setInputProcessor(prevIP); //return old input processor
	}

}
