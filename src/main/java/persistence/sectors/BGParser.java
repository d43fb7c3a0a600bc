package persistence.sectors;

import bg.BGGreen;

import utils.FileUtils;

public class BGParser
{
	/**
	 * Falls back to a green background if b.xml can't be read or parsed.
	 */
	public BGContainer read(String foldername)
	{
		try
		{
			String src = FileUtils.internal("sectors/" + foldername + "/b.xml").readString("UTF-8");
			return FileUtils.getSerializer(true).read(BGContainer.class, src);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new BGContainer(new BGGreen());
		}
	}
}
