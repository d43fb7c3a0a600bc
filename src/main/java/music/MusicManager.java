package music;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;

import debug.DSM;

import utils.FileUtils;
import utils.Timer;

/**
 * Manages changing or playing music.
 */
public class MusicManager {
	/**
	 * The previous track, faded out while fadeTimer runs and then stopped and disposed in
	 * update().
	 */
	private static Music fadingMusic;
	private static float fadingMusicBaseVolume;

	// Whether the music is muted
	private static boolean musicMute;

	// Global volume of the music
	private static float musicVolume = 1.0f;

	// Current volume of the Music Choice (curMC)
	private static float curMCMusicVolume = 1.0f;

	// Current Music Choice
	private static MusicChoice curMC = null;

	// Current music file
	private static Music currentMusic = null;

	// Filename of current music file
	private static String currentMusicFilename = "";

	// Fade timer
	private static final Timer fadeTimer = new Timer(1.0f, true);

	/**
	 * Unloads any resources used by the MusicManager
	 */
	public static void unload() {
		if (currentMusic != null) {
			currentMusic.dispose();
		}
		currentMusic = null;
		currentMusicFilename = "";
	}

	/**
	 * Mutes or unmutes all music.
	 *
	 * @param mute  if the music should be muted
	 */
	public static void muteMusic(boolean mute) {
		// Stop first so the current track is cleared; while muted, playMusic() loads nothing.
		if (mute) {
			stopMusic();
		}
		musicMute = mute;
	}

	/**
	 * Takes the new music information for determining which music to play.
	 *
	 * @param mc    new music choice
	 */
	public static void takeMusicChoice(MusicChoice mc) {
		curMC = mc;
	}

	/**
	 * Stops the current music.
	 */
	public static void stopMusic() {
		// Only a playing track is cleared; a paused or finished one stays current.
		if (currentMusic != null && currentMusic.isPlaying()) {
			currentMusic.stop();
			currentMusic.dispose();
			currentMusic = null;
			currentMusicFilename = "";
		}
	}

	/**
	 * Plays the music with the given filename.
	 *
	 * @param filename  name of the music file
	 */
	private static void playMusic(String filename) {
		if (!musicMute) {
			String ext = SoundManager.getExtension(true);
			final String s = filename + ext;
			// Same file: keep the instance and resume it if stopped. stopMusic() clears the name,
			// so the next call loads a new instance.
			if (!currentMusicFilename.equals(s)) {
				// Restarting the timer begins the crossfade from the old track to the new one.
				fadeTimer.reset();
				if (currentMusic != null) {
					if (fadingMusic != null) {
						fadingMusic.stop();
						fadingMusic.dispose();
					}
					fadingMusic = currentMusic;
					// The old track fades from the volume it had at the switch.
					fadingMusicBaseVolume = fadingMusic.getVolume();
				}
				FileHandle fh = FileUtils.internal("music/" + SoundManager.getExtension(false) + "/" + s);
				currentMusic = Gdx.audio.newMusic(fh);
				currentMusic.play();
				currentMusicFilename = s;
				currentMusic.setLooping(true);
			} else if (currentMusic != null && !currentMusic.isPlaying()) {
				currentMusic.play();
			}
		}
	}

	/**
	 * Updates the music being played.
	 *
	 * @param dTime elapsed time
	 */
	public static void update(float dTime) {
		if (curMC != null && !DSM.isMusicDisabled()) {
			// An empty name means silence: a forced choice stops the music, otherwise the current
			// track is left alone.
			if (curMC.music.length() == 0) {
				if (curMC.forceMusic) {
					stopMusic();
				}
			} else if (curMC.forceMusic) {
				playMusic(curMC.music);
			} else if (currentMusic == null || (currentMusic != null && !currentMusic.isPlaying())) {
				playMusic(curMC.music);
			}
		}

		if (curMC != null) {
			// Ramps toward the choice's volume at 1.0 per second; at dTime 0.016 it moves 0.016
			// per frame, so 0 to 1 takes about a second.
			float diff = curMC.volume - curMCMusicVolume;
			if (Math.abs(diff) > 1.0f * dTime) {
				curMCMusicVolume += Math.signum(diff) * 1.0f * dTime;
			} else {
				curMCMusicVolume = curMC.volume;
			}
		} else {
			curMCMusicVolume = 0.0f;
		}

		// Example: musicVolume 1 and a level of 0.5 give 0.1.
		float vol = musicVolume * 0.2f;
		vol *= curMCMusicVolume;
		if (currentMusic != null) {
			currentMusic.setVolume(vol);
		}
		fadeTimer.update(dTime);
		if (!fadeTimer.isFinished()) {
			// Scaling the stored level keeps the new track quiet during the fade; the ramp above
			// raises it again afterwards.
			curMCMusicVolume *= fadeTimer.percentageFinished();
			if (fadingMusic != null) {
				fadingMusic.setVolume(fadingMusicBaseVolume * (1.0f - fadeTimer.percentageFinished()));
			}
		} else {
			if (fadingMusic != null) {
				fadingMusic.stop();
				fadingMusic.dispose();
				fadingMusic = null;
			}
		}
	}

	/**
	 * Sets the global volume for music.
	 *
	 * @param volume    volume for music
	 */
	public static void setMusicVolume(float volume) {
		musicVolume = volume;
	}
}
