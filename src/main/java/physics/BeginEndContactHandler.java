package physics;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

/**
 * Counts the contacts of one fixture with the fixtures that accepts() takes. Box2D reports each
 * fixture pair once, so several touching fixtures give a count above one.
 */
public abstract class BeginEndContactHandler extends ContactHandler {
	private final Fixture own;
	private final Body body;
	private int count = 0;
	
	public BeginEndContactHandler(Fixture own) {
		this.own = own;
		this.body = own.getBody();
	}
	
	protected abstract boolean accepts(Fixture own, Fixture other);
	
	public boolean isHitting() {
		return count > 0;
	}
	
	protected void onBegin(Contact c, Fixture a, Fixture b) {
		count++;
	}
	
	protected void onEnd(Contact c, Fixture a, Fixture b) {
		count--;
	}
	
	private Fixture other(Contact c) {
		Fixture other = c.getFixtureA() == own ? c.getFixtureB() : c.getFixtureB() == own ? c.getFixtureA() : null;
		return other != null && accepts(own, other) ? other : null;
	}
	
	@Override
	void beginContact(Contact c) {
		Fixture other = other(c);
		if (other != null) {
			onBegin(c, own, other);
		}
	}
	
	@Override
	void endContact(Contact c) {
		Fixture other = other(c);
		if (other != null) {
			onEnd(c, own, other);
		}
	}
	
	@Override
	Body getBody() {
		return body;
	}
}
