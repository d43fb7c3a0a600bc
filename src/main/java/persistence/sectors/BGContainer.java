package persistence.sectors;

import bg.BG;

import org.simpleframework.xml.Element;

/**
 * Root of a sector's background file b.xml.
 */
public class BGContainer
{
	@Element(name="bg")
	public final BG bg;
	
	public BGContainer(	@Element(name="bg") BG bg	)
	{
		this.bg = bg;
	}
}
