/*
 * Turns a SavegameContainer into XML in memory, encrypts the whole byte array with one doFinal
 * call, and writes the result over a file in external storage. The filename is fixed per instance,
 * and the folder is given on each write.
 */
package persistence.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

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
		OutputStream 		os = 			null;
		// The XML goes to a memory buffer first because doFinal needs the full plaintext before
		// any bytes go to disk.
		ByteArrayOutputStream tmp	= 			new ByteArrayOutputStream();
		
		try
		{
			serializer.write(sc, tmp);
			
			byte[] bytes = 					JavaEncryptionUtils.getEncryptCipher().doFinal(tmp.toByteArray());
			
			// Folder and filename are joined with no separator, so the folder must end with one,
			// as in "saves/" + "slot1". write(false) replaces any existing file. A failure is only
			// printed.
			os = 	Gdx.files.external(folder + filename).write(false);
			os.write(bytes);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			StreamUtils.closeQuietly(os);
		}
	}
	
}
