package persistence.player;

import org.simpleframework.xml.Attribute;

/**
 * Sector cell coordinates of a sector the player has been in.
 */
public class VisitedSector
{
	@Attribute(name="x")
	public final int x;
	@Attribute(name="y")
	public final int y;
	
	public VisitedSector(	@Attribute(name="x") int x, @Attribute(name="y") int y	)
	{
		this.x = x;
		this.y = y;
	}
}
