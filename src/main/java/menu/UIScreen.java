package menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import utils.IActionResolver;
import utils.MySpriteBatch;
import utils.MySpriteCache;
import utils.Screen;

/**
 * Base of the menu screens: a stage with one fill-parent window table over the shared
 * background. Listeners set screen to the next screen (null exits); input and update return it.
 */
public abstract class UIScreen extends Screen {

	protected final Background bg;

	protected Screen screen = this;

	protected final Viewport viewport;

	protected final Stage stage;

	protected final Skin skin;

	protected final Table window;

	public UIScreen(IActionResolver ar, Background bg) {
		super(ar);
		this.bg = bg;
		viewport = new ScreenViewport(new OrthographicCamera());
		stage = new Stage(viewport);
		skin = SkinLoader.load();
		window = new Table();
		window.setFillParent(true);
		stage.addActor(window);
	}

	/**
	 * Rebuilds the window content; subclasses add their layout after calling this.
	 */
	protected void reload() {
		window.clear();
	}

	protected abstract Screen onBackPressed();

	protected int getPercentageWidth(float f) {
		return (int) (viewport.getWorldWidth() * f);
	}

	protected int getPercentageHeight(float f) {
		return (int) (viewport.getWorldHeight() * f);
	}

	@Override
	public void setup() {
		Gdx.input.setInputProcessor(stage);
		reload();
	}

	@Override
	public Screen input() {
		if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
			return onBackPressed();
		}
		return screen;
	}

	@Override
	public Screen update(float dTime) {
		bg.update(dTime);
		stage.act(dTime);
		return screen;
	}

	@Override
	public void draw(MySpriteCache sc, MySpriteBatch sb, float dTime) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		sb.begin();
		bg.draw(sb);
		sb.end();
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		viewport.update(width, height, true);
		bg.resize(width, height);
		reload();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void cleanup() {
		// The stage is disposed, so it must not stay installed as the input processor.
		if (Gdx.input.getInputProcessor() == stage) {
			Gdx.input.setInputProcessor(null);
		}
		stage.dispose();
	}

	@Override
	public void dispose() {
		cleanup();
	}
}
