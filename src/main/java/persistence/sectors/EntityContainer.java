/*
 * Wraps a list of entity data so Simple XML can read and write it under one "list" element. The
 * constructor copies the given entities, and getList returns the held list itself.
 */
package persistence.sectors;

import entities.MyEntity;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class EntityContainer
{

	private final List<MyEntity.MyEntityData> list = new ArrayList<MyEntity.MyEntityData>();
	
	public EntityContainer(	@ElementList(name="list") List<MyEntity.MyEntityData> entities	)
	{
		list.addAll(entities);
	}
	
	@ElementList(name="list")
	public List<MyEntity.MyEntityData> getList()
	{
		return list;
	}
}
