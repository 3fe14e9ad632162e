/*
 * Tests Station.open on a two-station line whose decor images load before any station is built.
 * Dice makes every random draw return one number. Each open places a list of passengers on the
 * station's decors and may place a suspect, and assertPlaces checks both x and px of each. The
 * last test checks power-cut odds for a tunnel and for aerial track, with the advanced mode off
 * and on.
 */
package metro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

/**
 * Stations filling their platforms, and power cuts in tunnels.
 */
public class StationTest {

	/**
	 * A line with a 1000 px longest platform: its first station's decors are 1000 and 600 px
	 * wide, its second's 600 and 1000, the last one's platform starting at 100.
	 */
	private Station first;
	private Station second;

	@Before
	public void setUp() throws Exception {
		HeadlessPlatform.registerOnce();
		final Decor[] decors = {new Decor("images/decor-1000.png", 1), new Decor("images/decor-600.png", 2),
				new Decor("images/decor-600.png", 3), new Decor("images/decor-1000.png", 4).debutDecorDeQuai(100)};
		// Stations are built only once every width is known, since open lays passengers out by
		// decor width.
		HeadlessPlatform.runUntil(() -> {
			for (final Decor decor : decors) {
				if (decor.backgroundWidth() == 0) {
					return false;
				}
			}
			return true;
		});
		first = new Station("Premiere", 30, decors[0], decors[1]);
		second = new Station("Seconde", 30, decors[2], decors[3]);
		// Built for its side effect: it links both stations to the line and gives them the indexes
		// 0 and 1.
		new LigneDeMetro(1000, first, second);
	}

	private static ArrayList<Passager> usagers(final int count) {
		final ArrayList<Passager> usagers = new ArrayList<Passager>();
		for (int i = 0; i < count; i++) {
			usagers.add(new Passager("images/usager.png", "images/usager.png", 0, 0));
		}
		return usagers;
	}

	private static void assertPlaces(final ArrayList<Passager> usagers, final float... places) {
		for (int i = 0; i < places.length; i++) {
			assertEquals(places[i], usagers.get(i).getX(), 0);
			// px must equal x, so no placement leaves a slide pending.
			assertEquals(places[i], usagers.get(i).px, 0);
		}
	}

	@Test
	public void firstStationFillsEveryDecorFromTheLast() {
		final ArrayList<Passager> usagers = usagers(5);
		// The suspect is a separate passenger, not one of the five.
		final Passager suspect = usagers(1).get(0);
		// with a Dice of 0, every spacing after the first passenger is 75 px, and every chance is taken
		assertTrue(first.open(usagers, new Dice(0), 100, suspect));
		// the last decor, 600 px wide, takes 1 + (int) (0.3 * 600 / 125) = 2; the first one, up to
		// 1000 - 220, the other 3
		assertPlaces(usagers, 600, 525, 780, 705, 630);
		// With a chance of 100 and every draw 0, a suspect appears, at the last decor's first
		// place, 600.
		assertTrue(first.hasSuspect());
		assertEquals(600, suspect.getX(), 0);
		assertEquals(2, first.getNextArrival());
		assertEquals(0, first.getIndex());
		assertEquals(1, second.getIndex());
		assertEquals(first.getLigne(), second.getLigne());

		final ArrayList<Passager> late = usagers(1);
		// Opening again returns false and leaves the late passenger at -100, the x given to
		// passengers left off the platform, as in the next test.
		assertFalse(first.open(late, new Dice(0), 100, suspect));
		assertPlaces(late, -100);
	}

	@Test
	public void laterStationLeavesItsFirstDecorEmpty() {
		final ArrayList<Passager> usagers = usagers(5);
		final Passager suspect = usagers(1).get(0);
		// Nobody goes on the second station's first decor; its second decor, 1000 px wide with the
		// platform starting at 100, takes three.
		assertTrue(second.open(usagers, new Dice(0), 100, suspect));
		// 1 + (int) (0.3 * (1000 - 220 + 100) / 125) = 3, and none on the first decor
		assertPlaces(usagers, 880, 805, 730, -100, -100);
		// The suspect lands at 800, not at the first passenger's 880.
		assertEquals(1000 - 300 + 100, suspect.getX(), 0);
	}

	@Test
	public void suspectOnlyByChanceAndWithPassengers() {
		final Passager suspect = usagers(1).get(0);
		// A chance of 0 never yields a suspect, even with passengers present.
		assertFalse(first.open(usagers(3), new Dice(0), 0, suspect));
		assertFalse(first.hasSuspect());
		// With no passengers, even a chance of 100 yields no suspect, and the suspect stays at
		// -100.
		assertFalse(second.open(usagers(0), new Dice(0), 100, suspect));
		assertFalse(second.hasSuspect());
		assertEquals(-100, suspect.getX(), 0);
	}

	@Test
	public void tunnelsCutPowerOnlyInAdvancedMode() {
		final TestGame game = new TestGame();
		final Tunnel tunnel = new Tunnel();
		// 0.4 % a second spread over 40 updates: 10 chances in 100000 each
		assertFalse(tunnel.hasPanneDeCourant(game, new Dice(0)));
		game.setAdvancedMode(true);
		// In advanced mode, draws 0 to 9 out of 100000 cut the power: 9 does, 10 does not.
		assertTrue(tunnel.hasPanneDeCourant(game, new Dice(9)));
		assertFalse(tunnel.hasPanneDeCourant(game, new Dice(10)));
		// risquePanneDeCourant returns the tunnel for chaining; a risk of 0 prevents a cut even on
		// a draw of 0.
		assertFalse(tunnel.risquePanneDeCourant(0).hasPanneDeCourant(game, new Dice(0)));
		// Aerial track never cuts power, even in advanced mode.
		assertFalse(new VoieAerienne().hasPanneDeCourant(game, new Dice(0)));
	}
}
