package persistence.sectors;

import com.badlogic.gdx.Gdx;

import debug.DSM;

import java.io.ByteArrayOutputStream;

import utils.FileUtils;

/**
 * Writes all four files of a sector into the sector folder.
 */
public class SectorSerializer
{
	private final EntitySerializer es;
	private final MapSerializer ms;
	private final CameraSerializer cs;
	private final BGSerializer bs;
	
	public SectorSerializer(EntitySerializer es, MapSerializer ms, CameraSerializer cs, BGSerializer bs)
	{
		this.es = es;
		this.ms = ms;
		this.cs = cs;
		this.bs = bs;
	}
	
	public void serialize()
	{
		String folder = DSM.getAbsoluteSectorPath();
		es.write(folder);
		ms.write(folder);
		cs.write(folder);
		bs.write(folder);
	}
	
	/**
	 * Serializes o to plain XML in memory first, so a failure leaves the old file.
	 */
	static void writeXML(Object o, String absolutePath)
	{
		ByteArrayOutputStream tmp = new ByteArrayOutputStream();
		try
		{
			FileUtils.getSerializer(true).write(o, tmp);
			Gdx.files.absolute(absolutePath).writeBytes(tmp.toByteArray(), false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
