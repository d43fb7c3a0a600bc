package physics;

import com.badlogic.gdx.physics.box2d.Fixture;

import entities.IActor;

/**
 * An action token handler with one fixed token. It asks to be dropped once its sensor is no longer
 * on its body.
 */
public class SimpleActionTokenContactHandler extends ActionTokenContactHandler {
	private final IActor.IActionToken token;
	
	public SimpleActionTokenContactHandler(Fixture sensor, Class<? extends IActor> actorClass, IActor.IActionToken token) {
		super(sensor, actorClass);
		this.token = token;
	}
	
	@Override
	public IActor.IActionToken getToken() {
		return token;
	}
	
	@Override
	public boolean removeMe() {
		return !getBody().getFixtureList().contains(sensor, true);
	}
}
