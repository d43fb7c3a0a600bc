package entities.hero;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;

import java.util.function.BooleanSupplier;

import entities.EntityManager;
import entities.MyEntity;
import entities.factories.EntityAssembler;

import ingame.IngameScreen;

import menu.GameDriver;

import rail.RailCart;

import servicelocator.SL;

import testsupport.GdxTestApp;

/** A new game in the starting sector, its hero standing on the ground, driven by gamepad buttons. */
class HeroPlay {
	final GameDriver d = new GameDriver();
	IngameScreen play;
	Hero hero;
	/** Where the hero stood at the start. */
	Vector2 at;

	HeroPlay() {
		d.click("startHeader");
		play = d.frameUntil(IngameScreen.class);
		hero = GdxTestApp.run(() -> (Hero) SL.get(EntityManager.class).get(1L));
		until(() -> state() == null && ((RailCart) GameDriver.get(hero, "rc")).isAttached());
		at = GdxTestApp.run(() -> hero.getPosition().cpy());
	}

	/** Renders frames until the condition, read on the GL thread, holds; for at most 30 s. */
	void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!GdxTestApp.run(() -> condition.getAsBoolean()) && System.currentTimeMillis() < end)
			d.frame();
		assertTrue(GdxTestApp.run(() -> condition.getAsBoolean()));
	}

	Object state() {
		return GameDriver.get(hero, "state");
	}

	Object get(String field) {
		return GameDriver.get(hero, field);
	}

	Vector2 position() {
		return GdxTestApp.run(() -> hero.getPosition().cpy());
	}

	Vector2 near(float dx, float dy) {
		return new Vector2(at.x + dx, at.y + dy);
	}

	/** Assembles the entity as a sector file's entry is assembled. */
	@SuppressWarnings("unchecked")
	<T extends MyEntity<?>> T place(MyEntity.MyEntityData data) {
		return GdxTestApp.run(() -> {
			T e = (T) SL.get(EntityAssembler.class).assemble(data);
			SL.get(EntityManager.class).tick();
			return e;
		});
	}

	void press(String button) {
		d.ar.gamepad.add(button);
	}

	void release(String button) {
		d.ar.gamepad.remove(button);
	}

	/** Presses and releases B as the gamepad's shoot button does. */
	void pressB() {
		press("getShoot");
		until(() -> (Boolean) get("actionB"));
		release("getShoot");
		until(() -> !(Boolean) get("actionB"));
	}
}
