package entities.hero;

import com.badlogic.gdx.math.Vector2;

/**
 * Implemented by anything a Boomerang can hit or aim at. hit receives the Boomerang and the angle
 * of impact.
 */
public interface IBoomerangTarget {
	/**	called whenever Boomerang hits the target.<br>
	 * 
	 * @param b	Boomerang instance.
	 * @param impactAngle	impact angle.<br>
	 */
	public boolean hit( Boomerang b, float impactAngle );
	/**	@return	position of this <code>IBoomerangTarget</code>.<br>
	 * @see #isAimableAt(Vector2)
	 */
	public Vector2 getPosition();
	/**	determines whether this <code>IBoomerangTarget</code> can be aimed at a certain position.<br>
	 * 
	 * @param position	position to check.<br>
	 * @return	<code>true</code> if this <code>IBoomerangTarget</code> can be aimed at <code>position</code>.<br>
	 * @see #getPosition()
	 */
	public boolean isAimableAt( Vector2 position );
}
