/*
 * Drives a TestTrain through the train's main jobs with explicit calls in place of game frames.
 * setUp builds the lever, wheels, foreground and oncoming train on one watcher and waits until it
 * is done. It then resets the train and runs one zero-speed update, so every layer sits at its
 * stopped place. Tests call computeSpeed, updateTrainTranslationAndDoors and translate as a frame
 * would, and read positions back from layers found by image or depth. Door and fading checks sleep
 * real milliseconds, since those steps advance with elapsed time.
 */
package metro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;

import playn.core.AssetWatcher;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.Sound;

public class TrainTest {

	private TestGame game;
	private TestTrain train;

	/**
	 * Builds the train as a game does, and waits for its images.
	 */
	@Before
	public void setUp() throws Exception {
		HeadlessPlatform.registerOnce();
		PlayN.graphics().rootLayer().destroyAll();
		game = new TestGame();
		train = new TestTrain();
		final AssetWatcher watcher = new AssetWatcher();
		train.initManipulateur(10, PlayN.graphics().rootLayer(), watcher);
		train.initRoues(game.getImageCache(), 1, watcher);
		train.initForeground(1, watcher);
		train.initInverseMetro(watcher, 1);
		watcher.start();
		HeadlessPlatform.runUntil(watcher::isDone);
		// Runs after runUntil, once the images have loaded; reset then puts the lever at neutral,
		// as driving checks.
		train.initialTranslateMetroInverse();
		train.reset();
		// A zero-speed update puts the train and doors at their stopped places before each test.
		train.updateTrainTranslationAndDoors(0, false);
	}

	/**
	 * The train's own layer, not its small preview.
	 */
	private ImageLayer metroLayer() {
		// The preview layer shows metroImage too but at another scale, so scaleX == 1 tells them
		// apart.
		return HeadlessPlatform.layers(layer -> layer.image() == train.metroImage && layer.scaleX() == 1).get(0);
	}

	private Passager passagerAt(final float x) throws Exception {
		final Passager passager = new Passager("images/usager.png", "images/usager.png", 5, 0);
		final AssetWatcher watcher = new AssetWatcher();
		// Each passenger gets its own watcher and waits on it, since setUp's watcher is already
		// done.
		passager.init(game.getImageCache(), watcher, 2, 3, 1);
		watcher.start();
		HeadlessPlatform.runUntil(watcher::isDone);
		passager.setX(x);
		passager.makeUsagerVisible();
		return passager;
	}

	@Test
	public void driving() {
		// Notches stop at the ends, so 10 and -10 give 2 and -2.
		train.gererManipulateur(10);
		assertEquals(2, train.getCranManipulateur());
		train.gererManipulateur(-10);
		assertEquals(-2, train.getCranManipulateur());
		train.reset();
		assertEquals(0, train.getCranManipulateur());

		train.gererManipulateur(2);
		final double accelerated = train.computeSpeed(1000, 10, false, false);
		// Over 1000 ms at notch 2: 10 + 20 - 0.1 = 29.9.
		assertEquals(10 + 20 - 0.001 * 10 * 10, accelerated, 1e-9);
		// Capped at the top speed, 100, however long the update.
		assertEquals(100, train.computeSpeed(10000, 99, false, false), 1e-9);
		assertEquals(4.6, train.computeDecorTranslation(69, 4.6), 1e-6);

		// Speed 60 puts the train 60 px right of its stopped x, -100, at -40.
		train.updateTrainTranslationAndDoors(60, false);
		train.translate(1);
		assertEquals(-40, metroLayer().tx(), 1e-6);
		assertEquals(300, metroLayer().ty(), 1e-6);
		train.updateTrainTranslationAndDoors(80, false);
		// Halfway between -40 and the -20 of speed 80 is -30.
		train.translate(0.5f);
		assertEquals(-30, metroLayer().tx(), 1e-6);
	}

	@Test
	public void brakingPowerCutAndReverse() {
		// At notch -2, 1000 ms from speed 50 loses 10, and a long update cannot go below 0.
		train.gererManipulateur(-2);
		assertEquals(50 - 10, train.computeSpeed(1000, 50, false, false), 1e-9);
		assertEquals(0, train.computeSpeed(10000, 50, false, false), 1e-9);
		train.gererManipulateur(4);
		// At notch 2 with the power cut, the train slows instead of speeding up: 1000 ms from 50
		// ends at 20.
		assertEquals(50 - 30, train.computeSpeed(1000, 50, true, false), 1e-9);
		assertEquals(0, train.computeSpeed(10000, 0, true, true), 1e-9);
		train.gererManipulateur(-4);
		// Without the last flag, braking from 0 stays at 0.
		assertEquals(0, train.computeSpeed(1000, 0, false, false), 1e-9);
		// With the last flag true, braking from 0 goes negative: -5 after 500 ms, and a long
		// update stops at -9.
		assertEquals(-5, train.computeSpeed(500, 0, false, true), 1e-9);
		assertEquals(-9, train.computeSpeed(10000, 0, false, true), 1e-9);
	}

	@Test
	public void suspensionOnlyAtSpeed() {
		// Run 100 times because the shake is random; at least one non-zero value must appear.
		boolean shaken = false;
		for (int i = 0; i < 100; i++) {
			// At speed 80 the suspension is always 0; at 99.5 it lies between 0 and 2.
			assertEquals(0, train.updateTrainTranslationAndDoors(80, false), 0);
			final float suspension = train.updateTrainTranslationAndDoors(99.5, false);
			assertTrue(suspension >= 0 && suspension <= 2);
			shaken |= suspension > 0;
		}
		assertTrue(shaken);
	}

	@Test
	public void doorsCloseWithTheBellAndOpenAtTheStation() throws Exception {
		// After reset the doors are open; passengersCanEnter is true for 0.5 and false for 0.4.
		assertEquals(DoorState.OPEN, train.evaluateDoorState(game));
		assertTrue(train.passengersCanEnter(game, 0.5));
		assertFalse(train.passengersCanEnter(game, 0.4));
		// The ding only plays once the doors finish closing.
		assertFalse(game.getDing().isPlaying());

		final TestTrain.CountingSound bell = new TestTrain.CountingSound();
		train.manageDoorClosing(bell);
		assertEquals(DoorState.CLOSING, train.getDoorState());
		assertEquals(1, bell.plays);
		boolean halfOpen = false;
		boolean halfClosed = false;
		final long deadline = System.currentTimeMillis() + 5000;
		// Steps 20 ms at a time until the doors stop closing, and gives up after 5 seconds.
		while (train.evaluateDoorState(game) == DoorState.CLOSING && System.currentTimeMillis() < deadline) {
			// The closed door's x is -100 + 100 = 0; boarding is allowed while it is left of 0 -
			// 15, more than half its 30 px width open.
			final boolean moreThanHalfOpen = train.getPorteGaucheLaPlusADroiteX() < -100 + 100 - 15;
			assertEquals(moreThanHalfOpen, train.passengersCanEnter(game, 1));
			halfOpen |= moreThanHalfOpen;
			halfClosed |= !moreThanHalfOpen;
			Thread.sleep(20);
			train.updateTrainTranslationAndDoors(0, false);
		}
		// Both halves of the closing must have been seen.
		assertTrue(halfOpen && halfClosed);
		assertEquals(DoorState.CLOSE, train.getDoorState());
		// The game's shared ding plays once the doors shut.
		assertTrue(game.getDing().isPlaying());
		assertFalse(train.passengersCanEnter(game, 1));

		final TestTrain.CountingSound opening = new TestTrain.CountingSound();
		// Speed 100 keeps the doors shut even at 1, and 0.4 keeps them shut even at speed 0; speed
		// 99 with 0.5 starts opening.
		train.manageDoorOpening(opening, 100, 1);
		train.manageDoorOpening(opening, 0, 0.4);
		assertEquals(DoorState.CLOSE, train.getDoorState());
		train.manageDoorOpening(opening, 99, 0.5);
		assertEquals(DoorState.OPENING, train.getDoorState());
		assertEquals(1, opening.plays);
		assertFalse(train.passengersCanEnter(game, 1));
		// Three updates at 10 px each take the door from 0 to -30, fully open.
		for (int i = 0; i < 3; i++) {
			train.updateTrainTranslationAndDoors(0, false);
		}
		assertEquals(-30, train.getPorteGaucheLaPlusADroiteX(), 0);
		assertEquals(DoorState.OPEN, train.evaluateDoorState(game));
		// Already open, so the opening sound does not play again.
		train.manageDoorOpening(opening, 0, 1);
		assertEquals(DoorState.OPEN, train.getDoorState());
		assertEquals(1, opening.plays);
	}

	@Test
	public void boardingAndAlighting() throws Exception {
		final Passager first = passagerAt(0);
		final Passager second = passagerAt(200);
		final Passager third = passagerAt(200);
		train.monter(first);
		train.monter(second);
		train.monter(third);
		// The first passenger goes to the door at 100 and the second to the one at 250, each
		// offset by -100 and the 5 given to Passager.
		assertEquals(-100 + 100 + 5, first.getX(), 0);
		assertEquals(-100 + 250 + 5, second.getX(), 0);
		// Boarding starts the passenger layer at alpha 0; after 800 ms fadingMontee shows it at 1
		// and hides the waiting layer.
		assertEquals(0, second.passagerLayer.alpha(), 0);
		assertTrue(second.passagerLayer.visible());
		Thread.sleep(800);
		train.fadingMontee();
		assertEquals(1, second.passagerLayer.alpha(), 0);
		assertFalse(second.usagerLayer.visible());

		// Passengers on board move with the train: speed 20 adds 20 to both x and the layer.
		train.updateTrainTranslationAndDoors(20, false);
		train.translate(1);
		assertEquals(-100 + 250 + 5 + 20, second.getX(), 1e-6);
		assertEquals(-100 + 250 + 5 + 20, second.passagerLayer.tx(), 1e-6);

		// Nobody gets off before preparerDescente.
		assertNull(train.descendre(new Dice(0), false));
		train.preparerDescente();
		// Returns 29, 30 and 99 in order and throws past the third; with these draws only the
		// first passenger gets off.
		final Random dice = new Random() {
			private final int[] values = {29, 30, 99};
			private int next;

			@Override
			public int nextInt(int bound) {
				return values[next++];
			}
		};
		final Collection<Passager> descendus = train.descendre(dice, false);
		assertEquals(1, descendus.size());
		assertSame(first, descendus.iterator().next());
		assertEquals(2, train.getNombreDePassagers());
		// Without another preparerDescente, a second call returns null again.
		assertNull(train.descendre(new Dice(0), false));
		// fadingDescente is true while the fade runs and false once it ends, when the layer is
		// hidden.
		assertTrue(first.fadingDescente());
		Thread.sleep(800);
		assertFalse(first.fadingDescente());
		assertFalse(first.passagerLayer.visible());

		// With the last flag true, both remaining passengers get off even on a draw of 99.
		assertEquals(2, train.descendre(new Dice(99), true).size());
		assertEquals(0, train.getNombreDePassagers());
	}

	@Test
	public void oncomingTrain() {
		// The oncoming train starts 40000 px ahead.
		assertEquals(40000, train.getXInverseMotrice(), 0);
		// Moves 100 px closer per call; with the last flag true it does not move.
		train.updateMetroInverse(100, 1000, false);
		assertEquals(39900, train.getXInverseMotrice(), 0);
		train.updateMetroInverse(100, 1000, true);
		assertEquals(39900, train.getXInverseMotrice(), 0);
		train.translateMetroInverse(1);
		// Its two layers sit 300 px apart, at the train's 300 raised by the 20 px offset.
		assertEquals(2, HeadlessPlatform.layers(layer -> layer.ty() == 300 - 20 && (layer.tx() == 39900 || layer.tx() == 40200)).size());

		// 39900 - 42000 - 300 = -2400; the next call puts the train 50000 ahead instead of moving
		// it.
		train.updateMetroInverse(42000, 1000, false);
		train.updateMetroInverse(300, 1000, false);
		assertEquals(-2400, train.getXInverseMotrice(), 0);
		train.updateMetroInverse(300, 1000, false);
		assertEquals(-2400 + 50000, train.getXInverseMotrice(), 0);
	}

	@Test
	public void powerCutHideDestroyAndSounds() throws Exception {
		final Passager passager = passagerAt(200);
		train.monter(passager);
		final Predicate<ImageLayer> tinted = layer -> layer == metroLayer() || layer == passager.passagerLayer
				|| layer.image() == train.leftDoorImage || layer.image() == train.rightDoorImage
				|| layer.image() == train.roueImage || layer.depth() == 0.5f;
		train.panneDeCourant(true);
		final List<ImageLayer> tintedLayers = HeadlessPlatform.layers(tinted);
		// 1 + 1 + 4 + 1 + 2 = 9: the train, the passenger, four door layers, the wheel and two
		// layers at depth 0.5.
		assertEquals(1 + 1 + 4 + 1 + 2, tintedLayers.size());
		for (final ImageLayer layer : tintedLayers) {
			assertEquals(AbstractTrain.TEINTE_PANNE_DE_COURANT, layer.tint());
		}
		train.panneDeCourant(false);
		for (final ImageLayer layer : tintedLayers) {
			// Ending the cut restores plain white.
			assertEquals(0xFFFFFFFF, layer.tint());
		}

		train.handleSound(true);
		train.handleSound(true);
		// Repeated true does not replay the screech: one play.
		assertEquals(1, train.screech.plays);
		assertTrue(train.screech.isPlaying());
		train.handleSound(false);
		assertFalse(train.screech.isPlaying());

		train.hide();
		// hide leaves no visible layer in the root.
		assertTrue(HeadlessPlatform.layers(layer -> layer.visible()).isEmpty());

		final List<Sound> sounds = new ArrayList<Sound>();
		for (int i = 0; i < 2; i++) {
			// Each getter is called twice; the second round returns the same objects, so each
			// sound loads once.
			sounds.addAll(Arrays.asList(train.getClosingDoorSound(), train.getOpeningDoorSound(), train.getStartingSound(),
					train.getAcceleratingSound(), train.getBrakingSound(), train.getStoppingSound(),
					train.getConstantBelow40Sound(), train.getConstantBelow60Sound(), train.getConstantBelow80Sound(),
					train.getConstant80Sound(), train.getInverseMetroSound(), train.getAmbianceSound(), train.getSparkSound()));
		}
		assertEquals(13, train.loadedSounds.size());
		assertEquals(train.loadedSounds, sounds.subList(13, 26));
		assertEquals(sounds.subList(0, 13), sounds.subList(13, 26));
		train.destroy();
		// Calling destroy twice still releases each sound once, and clears the passenger's layer
		// and the wheel.
		train.destroy();
		for (final TestTrain.CountingSound sound : train.loadedSounds) {
			assertEquals(1, sound.releases);
		}
		assertEquals(1, train.screech.releases);
		assertNull(passager.passagerLayer);
		assertTrue(HeadlessPlatform.layers(layer -> layer.image() == train.roueImage).isEmpty());
	}
}
