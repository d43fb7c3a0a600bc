/*
 * The XML attribute names are fixed, so renaming a field does not change the stored file. The
 * field initialisers are the defaults that MobileSettingsParser falls back to when the file cannot
 * be read. Setters store values as given, with no clamping to the 0 to 1 range.
 */
package settings;

import org.simpleframework.xml.Attribute;

/**
 * Volumes from 0 to 1, button width in centimetres.
 */
public class MobileSettings implements ISettings
{
	@Attribute(name="soundVolume")
	private float soundVolume = 1f;
	
	@Attribute(name="musicVolume")
	private float musicVolume = 1f;
	
	@Attribute(name="buttonWidth")
	private float buttonWidth = 1.5f;
	
	@Override
	public float getSoundVolume()
	{
		return soundVolume;
	}
	
	public void setSoundVolume(float soundVolume)
	{
		this.soundVolume = soundVolume;
	}
	
	@Override
	public float getMusicVolume()
	{
		return musicVolume;
	}
	
	public void setMusicVolume(float musicVolume)
	{
		this.musicVolume = musicVolume;
	}
	
	public float getButtonWidth()
	{
		return buttonWidth;
	}
	
	public void setButtonWidth(float buttonWidth)
	{
		this.buttonWidth = buttonWidth;
	}
}
