package persistence.player;

import com.badlogic.gdx.Gdx;

import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

import xml.java.JavaEncryptionUtils;

/**
 * Serialize a new savegame
 */
public class SavegameSerializer
{
	
	private final String filename;
	private final SavegameContainer sc;
	
	public SavegameSerializer(String filename, SavegameContainer sc)
	{
		this.filename = filename;
		this.sc = sc;
	}
	
	/**
	 * Write my savegame data, encrypted, to an external file
	 */
	public void write(String folder)
	{
		Serializer serializer = 	FileUtils.getSerializer(true);
		ByteArrayOutputStream tmp	= 			new ByteArrayOutputStream();
		
		try
		{
			// The XML is built in memory first because the cipher encrypts it in one doFinal call.
			// The file is only opened after that, so a failure leaves the old savegame.
			serializer.write(sc, tmp);
			
			byte[] bytes = 					JavaEncryptionUtils.getEncryptCipher().doFinal(tmp.toByteArray());
			
			Gdx.files.external(folder + filename).writeBytes(bytes, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
