package settings;

/**
 * Volumes are fractions from 0 to 1.
 */
public interface ISettings
{
	public float getMusicVolume();
	
	public float getSoundVolume();
}
