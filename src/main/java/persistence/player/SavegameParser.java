package persistence.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

import xml.java.JavaEncryptionUtils;

public class SavegameParser
{
	/**
	 * Reads and decrypts the passed savegame file from external storage.
	 * Falls back to a new savegame if the file is missing or unreadable.
	 */
	public SavegameContainer read(String fullFilename)
	{
		Serializer serializer = 	FileUtils.getSerializer(true);
		FileHandle file = 			Gdx.files.external(fullFilename);
		
		SavegameContainer container;
		
		if (!file.exists())
		{
			container = createDefaultSavegame();
		}
		else
		{	

			try
			{
				Class<SavegameContainer> c = 	SavegameContainer.class;
				
				// The file holds cipher output, not XML text, and is decrypted whole before
				// parsing.
				byte[] src = 					file.readBytes();
				byte[] bytes = 					JavaEncryptionUtils.getDecryptCipher().doFinal(src);
				
				// new String uses the platform default charset.
				container = serializer.read(c, new String(bytes));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any failure, such as a bad cipher block or malformed XML, yields a new game
				// instead of an exception.
				container = createDefaultSavegame();
			}
		}
		return container;
	}
	
	private SavegameContainer createDefaultSavegame()
	{
		return new SavegameContainer();
	}
	
}
