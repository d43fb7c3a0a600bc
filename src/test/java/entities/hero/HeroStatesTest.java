/*
 * Checks the hero states that specific entities start: a pull switch, a manual gate, a pipe, and
 * the sky elevator station and basket. Each test places the entity next to the hero in a new game,
 * acts as a player would with B, shoot or right, and waits through the state until it ends or a
 * sector change is pending. changingTo() reads the pending change from the screen.
 */
package entities.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import entities.ManualGate;
import entities.Pipe;
import entities.PullSwitch;
import entities.SkyElevatorBasket;
import entities.SkyElevatorMain;

import menu.GameDriver;

import persistence.player.SaveManager;

import script.objects.PositionSO;

import testsupport.GdxTestApp;

import world.World;

/** Each new hero state is entered through the entity that asks for it and ends as its sibling does. */
public class HeroStatesTest {
	private HeroPlay p;

	@Before
	public void start() {
		p = new HeroPlay();
	}

	@After
	public void end() {
		p.d.dispose();
	}

	/** The sector the screen is about to load, once the hero has left. */
	private World.SectorData changingTo() {
		// "toChange" is null while no sector change is pending, so the method returns null until
		// the hero has left.
		Object toChange = GameDriver.get(p.play, "toChange");
		return toChange == null ? null : (World.SectorData) GameDriver.get(toChange, "toSector");
	}

	@Test
	public void aTemporaryPullSwitchIsPulledOnceAndNotSaved() {
		PullSwitch ps = p.place(new PullSwitch.PullSwitchData(p.near(1, 0), 0, true));
		p.d.frame();
		p.pressB();
		p.until(() -> p.state() instanceof HeroStatePullSwitch);
		// The switch is one unit to his right, so pulling it leaves him facing right.
		assertTrue(p.hero.isFacingRight());
		p.until(() -> p.state() == null);
		assertTrue((Boolean) GameDriver.get(ps, "pulled"));
		// The switch counts as pulled, but SaveManager keeps no record of its sid.
		assertFalse(SaveManager.isPullSwitchSwitched(ps.getSID()));
	}

	@Test
	public void aManualGateRisesWhileBIsHeldAndSinksOnRelease() {
		// The gate sits 2 units right and 1.1 up from where the hero stands.
		ManualGate mg = p.place(new ManualGate.ManualGateData(p.near(2, 1.1f), 0));
		p.d.frame();
		p.press("getShoot");
		p.until(() -> p.state() instanceof HeroStateManualGate);
		p.until(() -> mg.getVelocity().y > 0);
		// The hero stays at his start x while the gate rises.
		assertEquals(p.at.x, p.position().x, 0.01f);
		p.release("getShoot");
		p.until(() -> p.state() == null);
		p.until(() -> mg.getVelocity().y < 0);
	}

	@Test
	public void aPipeCarriesTheHeroToItsMouthAndShootsHimOut() {
		// The path enters 2 units to his right, rises 6 units and runs 6 units further right to
		// its mouth.
		Vector2[] path = { p.near(2, 0), p.near(2, 6), p.near(8, 6) };
		p.place(new Pipe.PipeData(path[0], 0, path, true));
		p.press("getRight");
		p.until(() -> p.state() instanceof HeroStatePipe);
		p.release("getRight");
		p.until(() -> p.state() == null);
		Vector2 out = p.position();
		assertEquals(path[2].x, out.x, 0.3f);
		assertEquals(path[2].y, out.y, 0.3f);
		// He leaves the mouth within 0.3 of its point, moving right at exactly RUN_SPEED.
		assertEquals(Hero.RUN_SPEED, GdxTestApp.run(() -> p.hero.getVelocity().x), 0.01f);
	}

	@Test
	public void theMainStationTakesTheHeroDownOutOfTheSector() {
		World.SectorData here = (World.SectorData) GameDriver.get(p.play, "sd");
		SkyElevatorMain sem = p.place(new SkyElevatorMain.SkyElevatorMainData(p.near(0.5f, 0), 0, 0, 0));
		p.d.frame();
		p.pressB();
		p.until(() -> p.state() instanceof HeroStateSkyElevatorDown);
		p.until(() -> sem.getVelocityY() < 0);
		// During the ride down, his x follows the station's x to within 0.05.
		assertEquals(sem.getPosition().x, p.position().x, 0.05f);
		p.until(() -> changingTo() != null);
		// The change that follows points at the same sector data the screen already shows.
		assertSame(here, changingTo());
		assertTrue(p.state() instanceof HeroStateSkyElevatorDown);
	}

	@Test
	public void theBasketBringsAnArrivalDownAndTakesHimUpOnB() {
		World.SectorData here = (World.SectorData) GameDriver.get(p.play, "sd");
		SkyElevatorBasket seb = p.place(new SkyElevatorBasket.SkyElevatorBasketData(p.at, 0, 0));
		// Arriving as the screen spawns him at the basket's spawnpoint.
		GdxTestApp.run(() -> {
			PositionSO pso = new PositionSO();
			// Sid 1 addresses the hero, so the position object moves him to the basket's spawn
			// position before onSpawn starts the arrival.
			pso.sid = 1;
			pso.position = seb.getSpawnInfo().position;
			p.hero.actOn(pso);
			seb.getSpawnInfo().onSpawn();
		});
		p.until(() -> p.state() instanceof HeroStateSkyElevatorBasketDown);
		p.until(() -> p.state() == null);
		// The ride ends back at his start height, and he is not dying.
		assertEquals(p.at.y, p.position().y, 0.05f);
		assertFalse(p.hero.isDying());
		p.d.frame();
		p.pressB();
		p.until(() -> p.state() instanceof HeroStateSkyElevatorBasketUp);
		p.until(() -> changingTo() != null);
		assertSame(here, changingTo());
	}
}
