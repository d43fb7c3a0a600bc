/*
 * Reads a sector's entity data from the internal file sectors/<folder>/e.xml, parses it through
 * EntityContainer, and sorts it by persistence priority, highest first. A missing file or a parse
 * error is printed, and the method returns null instead of throwing.
 */
package persistence.sectors;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import entities.MyEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

public class EntityParser
{
	public List<MyEntity.MyEntityData> read(String foldername)
	{	
		List<MyEntity.MyEntityData> list = null;
		
		Serializer serializer = FileUtils.getSerializer(true);

		FileHandle file = FileUtils.internal("sectors/" + foldername + "/e.xml");
		
		try
		{
			String src = file.readString();
			
			EntityContainer container;
			try
			{
				container = serializer.read(EntityContainer.class, src);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return list;
			}
			
			List<MyEntity.MyEntityData> entities = container.getList();
			
			// highest persistence priority first
			Collections.sort(entities, new Comparator<MyEntity.MyEntityData>() 
			{
				@Override
				public int compare(MyEntity.MyEntityData ed1, MyEntity.MyEntityData ed2)
				{
					// Subtracting in reverse gives descending order. For priorities 5 and 2,
					// compare returns 2 - 5 = -3, so 5 sorts first.
					return ed2.getPersistencePriority() - ed1.getPersistencePriority();
				}
			});
			
			// This is the same list that was just sorted in place.
			list = container.getList();
		}
		catch (GdxRuntimeException e)
		{
			e.printStackTrace();
		}
		
		return list;
	}
}
