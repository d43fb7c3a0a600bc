/*
 * Builds a collect animation for a diamond. The texture region is chosen by diamond type, and any
 * type other than One, Two or Five shows the red diamond.
 */
package hud;

import entities.Diamond;

import persistence.player.SaveManager;

import utils.TextureLoader;

/**
 * Shows the collected money, the diamond already counted.
 */
public class CollectAnimationDiamond extends CollectAnimation {

	public CollectAnimationDiamond(Diamond d) {
		super(TextureLoader.loadPacked("entities", region(d.getType())), d.getPosition(), SaveManager.getMoney(true));
	}

	private static String region(Diamond.DiamondData.Type type) {
		switch (type) {
			case One:
				return "diamondGreen";
			case Two:
				return "diamondBlue";
			case Five:
				return "diamondYellow";
			default:
				return "diamondRed";
		}
	}
}
