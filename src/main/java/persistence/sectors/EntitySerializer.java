/*
 * Writes a list of entity data as XML, wrapped in an EntityContainer, to the absolute path
 * <folder><filename>/e.xml. It uses the same e.xml name that EntityParser reads.
 */
package persistence.sectors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.StreamUtils;

import entities.MyEntity;

import java.io.OutputStream;
import java.util.List;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class EntitySerializer
{
	private final String filename;
	private final List<MyEntity.MyEntityData> entityData;
	
	public EntitySerializer(	String filename, List<MyEntity.MyEntityData> entityData	)
	{
		this.filename =		filename;
		this.entityData = 	entityData;
	}
	
	public void write(String folder)
	{
		Serializer serializer = FileUtils.getSerializer(true);
		
		// The stream is opened before the try, so a failure to open the file propagates out of
		// write. Serialization errors are printed, and the stream is closed quietly either way.
		OutputStream os = Gdx.files.absolute(folder + filename + "/e.xml").write(false);
		
		try 
		{
			serializer.write(new EntityContainer(entityData), os);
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
