package settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import utils.FileUtils;
import utils.IActionResolver;

public class MobileSettingsParser
{
	static final String FILENAME = "settings";
	
	/**
	 * Falls back to type's defaults if the file is missing or unreadable; never returns null.
	 */
	public <T extends ISettings> T read(IActionResolver ar, Class<T> type)
	{
		FileHandle file = Gdx.files.external(ar.getExternalPrefix() + FILENAME);
		
		if (file.exists())
		{
			try
			{
				return FileUtils.getSerializer(true).read(type, file.readString("UTF-8"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		try
		{
			return type.getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
