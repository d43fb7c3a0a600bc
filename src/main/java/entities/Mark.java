package entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import script.objects.ShowMarkSO;

import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;

/**
 * An image shown above a character for a while, as a script asks.
 */
public class Mark {
	/** Height above the owner's position, in world units. */
	private static final float HEIGHT = 2f;
	private final TextureRegion image;
	private final float offsetY;
	private float ttl;
	private final Vector2 position = new Vector2();

	public Mark(ShowMarkSO so) {
		this(so, 0);
	}

	/**
	 * @param offsetY extra height above the usual place, in world units
	 */
	public Mark(ShowMarkSO so, float offsetY) {
		this.image = TextureLoader.loadPacked("entities", so.image);
		this.ttl = so.ttl;
		this.offsetY = offsetY;
	}

	/**
	 * @return false once the mark is over
	 */
	public boolean update(float dTime, Vector2 ownerPosition) {
		position.set(ownerPosition.x, ownerPosition.y + HEIGHT + offsetY);
		ttl -= dTime;
		return ttl > 0;
	}

	public void draw(MySpriteBatch sb) {
		DrawUtils.draw(sb, image, position.x * 8, position.y * 8, 0);
	}
}
