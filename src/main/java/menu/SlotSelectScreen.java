/*
 * Shows four save slots, each as a button labelled new game or continue with its completion
 * percentage, plus a delete button for slots that hold a save. Choosing a slot calls
 * SaveManager.setup for it and then builds a loading screen for the spawn sector, using the saved
 * spawnpoint when one exists. Deleting asks for confirmation in a two-way dialog, then removes the
 * slot and rebuilds the whole menu so the labels and delete buttons match the new state.
 */
package menu;

import I18n.I18nManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ingame.IngameScreen;
import ingame.LoadingScreen;

import persistence.player.SaveManager;

import utils.IActionResolver;
import utils.MySpriteCache;
import utils.Screen;

import world.World;

public class SlotSelectScreen extends UIScreen {

	public SlotSelectScreen(IActionResolver ar_, Background bg_) {
		super(ar_, bg_);
		// Building the layout here means the screen is ready as soon as it is constructed.
		reload();
	}

	private String getSlotButtonText(int slot) {
		String text;

		if (SaveManager.slotEmpty(slot, ar)) {
			text = I18nManager.getMenu("newGame");
		} else {
			// Completion is floored, so 99.7 shows as 99% and a slot reads 100% only when fully
			// complete.
			int perc = (int) Math.floor(SaveManager.getPercentageComplete(slot, ar));
			text = I18nManager.getMenu("continue") + " ("
			+ String.valueOf(perc) + "%)";
		}
		
		return text;
	}
	
	private void selectSlot(int slot) {
		SaveManager.setup(slot, ar);
		// setup must run first, because createGameScreen queries spawnpoint data without a slot
		// number, from the save set up here.
		screen = createGameScreen();
	}

	@Override
	protected void reload() {
		super.reload();
		Label title = new Label(I18nManager.getMenu("selectSlot"), skin,
				"header1");
		Button back = new TextButton(I18nManager.getMenu("back"), skin);
		back.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				screen = new MainmenuScreen(ar, bg);
			}
		});

		int vPad = getPercentageHeight(0.015f);

		// Create inner container
		Table innerC = new Table();
		// Slot numbers run from 0 to 3, and each iteration adds one table row.
		for (int i = 0; i < 4; i++) {
			addSlotRow(innerC, i, vPad);
		}

		// Draw menu UI
		window.clear();
		window.add(title).pad(15, 0, 0, 0);
		window.align(Align.top);

		Table container = new Table();
		container.setWidth(getPercentageWidth(0.9f));
		container.add(innerC).width(getPercentageWidth(0.9f)).top().colspan(2);
		container.row();
		container.add(back).width(getPercentageWidth(0.3f)).pad(vPad*4, 0, 0, 0)
			.height(getPercentageHeight(0.1f)).align(Align.left);
		// An empty cell balances the back button in the second column.
		container.add().width(getPercentageWidth(0.3f)).pad(vPad*4, 0, 0, 0)
			.height(getPercentageHeight(0.1f)).align(Align.right);

		window.row();
		window.add(container).expand().fill()
			.align(Align.center);

		bg.setCameraPosition(20, 40);
	}
	
	/**
	 * Rows for empty slots have one cell and rows for used slots have two, with the delete button
	 * to the right of the slot button.
	 */
	private void addSlotRow(Table innerC, final int slot, float vPad) {
		Button slotButton = new TextButton(getSlotButtonText(slot), skin);
		slotButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				selectSlot(slot);
			}
		});
		innerC.add(slotButton)
			.width(getPercentageWidth(0.5f)).pad(0, 0, vPad, 0)
			.height(getPercentageHeight(0.14f));
		
		if (!SaveManager.slotEmpty(slot, ar)) {
			Button deleteButton = new TextButton("X", skin);
			deleteButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Only the confirm choice has a callback; the cancel choice passes null and
					// leaves the slot untouched.
					ar.openTwoWayDialog(
						I18nManager.getMenu("deleteSlotHeader"), 
						I18nManager.getMenu("deleteSlotMessage"),
						I18nManager.getMenu("yesDelete"),
						new IActionResolver.IDialogCB() {
							@Override
							public void onSelect() {
								// The dialog answers on the platform's UI thread; the stage is
								// rebuilt on the render thread.
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										// Deleting before reload lets the rebuilt row show the
										// slot as a new game with no delete button.
										SaveManager.deleteSlot(slot, ar);
										reload();
									}
								});
							}
						},
						I18nManager.getMenu("noCancel"), null, null);
				}
			});
			innerC.add(deleteButton).pad(0, vPad, vPad, 0).height(getPercentageHeight(0.14f));
		}
		
		innerC.row();
	}

	/**
	 * Back leads to the main menu, like the back button.
	 */
	@Override
	protected Screen onBackPressed() {
		return new MainmenuScreen(ar, bg);
	}
	
	private LoadingScreen createGameScreen() {
		// Spawn player in sector 1/30 (default) or at a saved spawnpoint
		int sx = 1;
		int sy = 30;
		if (SaveManager.hasSpawnpoint()) {
			sx = SaveManager.getSpawnSX();
			sy = SaveManager.getSpawnSY();
		}
		
		// Sector data is resolved once when the loading screen is created, and the callback reuses
		// it while loading.
		final World.SectorData sectorData = World.getSectorData(sx, sy);
		return new LoadingScreen(this, new LoadingScreen.LoadCallback() {
			@Override
			public Screen load(SpriteBatch spriteBatch, MySpriteCache spriteCache) {
				// The spawnpoint check is repeated at load time to choose between respawn data
				// from the save and the default spawn.
				if (SaveManager.hasSpawnpoint()) {
					return new IngameScreen(ar, sectorData, 
						new IngameScreen.RespawnData(SaveManager.getSpawnpoint()), true, false);
				} else {
					return new IngameScreen(ar, sectorData, 
							new IngameScreen.DefaultSpawnData(), true, false);
				}
			}
		}, ar, null, sectorData);
	}

}
