/*
 * Counts contacts with ground or backdrop fixtures; because GroundUserData extends this marker,
 * solid ground counts too.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Fixture;

import physics.userdata.GroundAndBackdropUserData;

public abstract class FixtureGroundAndBackdropContactHandler extends BeginEndContactHandler {
	public FixtureGroundAndBackdropContactHandler(Fixture own) {
		super(own);
	}
	
	@Override
	protected boolean accepts(Fixture own, Fixture other) {
		return other.getUserData() instanceof GroundAndBackdropUserData;
	}
}
