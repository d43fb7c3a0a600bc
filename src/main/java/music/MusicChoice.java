package music;

/**
 * What a screen or entity wants to hear. A null field has no opinion; MusicManager needs all three
 * set. An empty music name means silence.
 */
public class MusicChoice {
    public String music;
    public Boolean forceMusic = false;
    public Float volume = 1f;

    public MusicChoice() {
        this("");
    }

    public MusicChoice(String music) {
        this.music = music;
    }

    public void copy(MusicChoice other) {
        music = other.music;
        forceMusic = other.forceMusic;
        volume = other.volume;
    }
}
