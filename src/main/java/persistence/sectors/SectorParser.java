/*
 * Loads one sector folder by running four parsers in turn: map, entities, camera and background.
 * The results come back together in a SectorParseResult. The parsers are passed in, so repeated
 * parse calls reuse the same instances and their state.
 */
package persistence.sectors;

import entities.MyEntity;

import java.util.List;

import map.Map;

import world.World;

/**
 * Can be used to load multiple sectors or multiple copies of the same sector or whatever. 
 * Because it isn't implemented as a singleton
 */
public class SectorParser
{
	private final MapParser 	mp;
	private final EntityParser 	ep;
	private final CameraParser 	cp;
	private final BGParser 		bp;
	
	public SectorParser(final MapParser mp, final EntityParser ep, final CameraParser cp, final BGParser bp)
	{
		this.mp = mp;
		this.ep = ep;
		this.cp = cp;
		this.bp = bp;
	}
	
	/**
	 * Only parse can create this, because the constructor is private. ed is null when EntityParser
	 * could not read or parse the entity file.
	 */
	public class SectorParseResult
	{
		public final Map 							m;
		public final List<MyEntity.MyEntityData> 	ed;
		public final CameraContainer 				cc;
		public final BGContainer 					bgc;
		
		private SectorParseResult(final Map m, final List<MyEntity.MyEntityData> ed, CameraContainer cc, final BGContainer bgc)
		{
			this.m = 	m;
			this.ed = 	ed;
			this.cc = 	cc;
			this.bgc = 	bgc;
		}
		
	}
	
	public SectorParseResult parse(World.SectorData sd)
	{
		// read must run before createMap, which builds the map from the fields that read fills.
		mp.read(sd.getFoldername());
		final Map m = mp.createMap(sd);
		
		final List<MyEntity.MyEntityData> ed = ep.read(sd.getFoldername());
		
		final CameraContainer cc = cp.read(sd.getFoldername());
		
		final BGContainer bgc = bp.read(sd.getFoldername());
		
		return new SectorParseResult(m, ed, cc, bgc);
	}
	
}
