/*
 * Writes a blank one-cell sector folder at x, y through four serializers for its entities, map,
 * camera and background, each given empty content.
 */
package world;

import bg.BGGreen;

import camera.Camera;

import entities.MyEntity;

import java.util.ArrayList;

import map.Map;
import map.Tile;

import persistence.sectors.BGSerializer;
import persistence.sectors.CameraSerializer;
import persistence.sectors.EntitySerializer;
import persistence.sectors.MapSerializer;
import persistence.sectors.SectorSerializer;

import utils.IActionResolver;

public class WorldUtils
{
	/**
	 * Writes an empty one-cell sector at x, y into the sector folder.
	 */
	public static void createEmptySector(int x, int y, IActionResolver ar)
	{
		World.SectorData sd = new World.SectorData(x, y, 1, 1);
		// 63 by 63 tiles is one cell, so World.generate sizes the sector back as w 1, h 1. Each
		// tile gets only its i, j and zeros.
		Tile[][] tiles = new Tile[63][63];
		for (int i = 0; i < 63; i++)
		{
			for (int j = 0; j < 63; j++)
			{
				tiles[i][j] = new Tile(i, j, 0, 0, 0, 0, 0, 0, 0, 0);
			}
		}
		String folder = sd.getFoldername();
		new SectorSerializer(
				new EntitySerializer(folder, new ArrayList<MyEntity.MyEntityData>()),
				new MapSerializer(folder, new Map(sd, tiles, "", "", false), ar.createXMLWriter(false)),
				new CameraSerializer(folder, new ArrayList<Camera.PermanentAttractor>(), new ArrayList<Camera.Pusher>()),
				new BGSerializer(folder, new BGGreen())
		).serialize();
	}
}
