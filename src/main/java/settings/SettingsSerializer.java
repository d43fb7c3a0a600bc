/*
 * Holds one settings object and, on write, stores it under the external-storage prefix that the
 * resolver supplies.
 */
package settings;

import com.badlogic.gdx.Gdx;

import java.io.ByteArrayOutputStream;

import utils.FileUtils;
import utils.IActionResolver;

/**
 * Writes plain XML to the file MobileSettingsParser reads.
 */
public class SettingsSerializer
{
	private final ISettings settings;
	
	public SettingsSerializer(ISettings settings)
	{
		this.settings = settings;
	}
	
	public void write(IActionResolver ar)
	{
		// Serialising into memory first means a serializer exception skips the file write, leaving
		// any existing file as it was.
		ByteArrayOutputStream tmp = new ByteArrayOutputStream();
		try
		{
			FileUtils.getSerializer(true).write(settings, tmp);
			// false replaces the file contents rather than appending to them.
			Gdx.files.external(ar.getExternalPrefix() + MobileSettingsParser.FILENAME).writeBytes(tmp.toByteArray(), false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
