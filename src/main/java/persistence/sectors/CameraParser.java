package persistence.sectors;

import utils.FileUtils;

public class CameraParser
{
	/**
	 * Falls back to an empty container if c.xml can't be read or parsed.
	 */
	public CameraContainer read(String foldername)
	{
		try
		{
			String src = FileUtils.internal("sectors/" + foldername + "/c.xml").readString("UTF-8");
			return FileUtils.getSerializer(true).read(CameraContainer.class, src);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new CameraContainer(null, null);
		}
	}
}
