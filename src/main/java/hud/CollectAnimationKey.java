package hud;

import entities.Key;

import persistence.player.SaveManager;

import utils.TextureLoader;

/**
 * Shows how many keys of this kind are held, the new one already counted.
 */
public class CollectAnimationKey extends CollectAnimation {

	public CollectAnimationKey(Key key) {
		super(TextureLoader.loadPacked("entities", key.getType() == Key.KeyData.Type.Blue ? "blueKey" : "key"),
				key.getPosition(), SaveManager.getNumKeys(key.getType()));
	}
}
