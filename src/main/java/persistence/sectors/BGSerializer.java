/*
 * Writes a background, wrapped in BGContainer, to b.xml in the sector's folder, which is the file
 * BGParser reads.
 */
package persistence.sectors;

import bg.BG;

public class BGSerializer
{
	private final String foldername;
	private final BG bg;
	
	public BGSerializer(String foldername, BG bg)
	{
		this.foldername = foldername;
		this.bg = bg;
	}
	
	public void write(String folder)
	{
		// folder is joined to foldername directly, so it must already end in a path separator.
		SectorSerializer.writeXML(new BGContainer(bg), folder + foldername + "/b.xml");
	}
}
