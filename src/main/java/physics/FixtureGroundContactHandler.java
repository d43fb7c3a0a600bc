/*
 * Counts contacts only with solid ground fixtures, so a fixture marked only as backdrop never
 * makes isHitting true.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Fixture;

import physics.userdata.GroundUserData;

public abstract class FixtureGroundContactHandler extends BeginEndContactHandler {
	public FixtureGroundContactHandler(Fixture own) {
		super(own);
	}
	
	@Override
	protected boolean accepts(Fixture own, Fixture other) {
		return other.getUserData() instanceof GroundUserData;
	}
}
