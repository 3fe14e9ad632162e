/*
 * Answers every setting AbstractTrain asks for with round numbers, so TrainTest can predict
 * positions, speeds and door timings exactly. Most images are blank ones created in memory and
 * need no file. The inverse-train paths and the wheel image go through the AssetWatcher passed to
 * the init methods. Each internal sound getter creates a new CountingSound and records it in
 * loadedSounds. TrainTest checks that each getter runs once and that destroy releases each sound
 * once.
 */
package metro.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import playn.core.AssetWatcher;
import playn.core.CanvasImage;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.Sound;
import playn.core.util.Callback;

/**
 * The smallest concrete train, with small numbers: a 400 x 100 train at y 300 that stands at
 * x -100 when stopped and at 0 at its top speed of 100, two doors of 30 px, a lever of five
 * notches around the neutral one, and sounds that count their loads, plays and releases.
 */
class TestTrain extends AbstractTrain {

	/**
	 * Package-visible, so tests can find layers by image identity.
	 */
	final Image metroImage = PlayN.graphics().createImage(400, 100);
	final Image leftDoorImage = PlayN.graphics().createImage(30, 60);
	final Image rightDoorImage = PlayN.graphics().createImage(30, 60);
	final Image roueImage = PlayN.graphics().createImage(20, 20);
	/**
	 * Indexed by notch plus the neutral position, so notches -2 to 2 map to 0 to 4.
	 */
	final Image[] imagesManipulateur = new Image[5];
	/**
	 * One entry per call to an internal sound getter; TrainTest expects 13, one per sound.
	 */
	final List<CountingSound> loadedSounds = new ArrayList<CountingSound>();
	/**
	 * Returned directly by getScreechSound, not through load, so it is counted apart from
	 * loadedSounds.
	 */
	final CountingSound screech = new CountingSound();

	@Override public int getDoorWidth() { return 30; }
	/**
	 * Left edges relative to the train's x; TrainTest boards passengers at -100 + 100 + 5 and -100
	 * + 250 + 5, the 5 coming from their Passager constructor.
	 */
	@Override public int[] getClosedDoorsLeftX() { return new int[] {100, 250}; }
	@Override protected int getXMetro() { return -100; }
	@Override public int getYMetro() { return 300; }
	@Override protected int getDeltaYDoors() { return 10; }
	/**
	 * In TrainTest, speed 60 puts the train 60 px past -100, at -40, and speed 80 at -20;
	 * translate(0.5) then draws it halfway, at -30.
	 */
	@Override protected double getMaximalTranslationForSpeed() { return 100; }
	@Override public float getMaximumSpeed() { return 100; }
	/**
	 * TrainTest expects 10 + 20 - 0.001 x 10 x 10 for notch 2 over 1000 ms from speed 10, which
	 * uses K1 x 2 = 20 and K2 = 0.001 times the speed squared.
	 */
	@Override protected double getK1() { return 10; }
	@Override protected double getK2() { return 0.001; }
	@Override protected double getK3() { return 5; }
	@Override public Image getMetroImage() { return metroImage; }
	@Override public Image getImageLeftDoor() { return leftDoorImage; }
	@Override public Image getImageRightDoor() { return rightDoorImage; }
	@Override public long getDureeSonnerie() { return 0; }
	@Override public float getVitessePorteFermeture() { return 10; }
	@Override public float getVitessePorteOuverture() { return 10; }
	@Override public String[] getInverseMetroImagePath() { return new String[] {"images/inverse.png", "images/inverse.png"}; }
	@Override public int getInverseMetroYOffset() { return 20; }
	/**
	 * After passing, the oncoming train comes back 50000 px further on, as oncomingTrain shows.
	 */
	@Override public float getDistanceInterRames() { return 50000; }
	@Override public int getNombreDeCrans() { return 5; }
	/**
	 * Neutral is index 2 of the five notches, so notches run from -2 to 2, and
	 * gererManipulateur(10) stops at 2.
	 */
	@Override public int getPositionNeutre() { return 2; }
	@Override public int getXManipulateurNeutre() { return 700; }
	@Override public int getYManipulateurNeutre() { return 500; }
	@Override public int[] getManipulateurDeltaX() { return new int[] {0, 0, 0, 0, 0}; }
	@Override public int[] getManipulateurDeltaY() { return new int[] {-20, -10, 0, 10, 20}; }
	/**
	 * cran + 2 turns a notch from -2 to 2 into an index from 0 to 4; any other notch throws.
	 */
	@Override public Image getImageManipulateur(int cran) { return imagesManipulateur[cran + getPositionNeutre()]; }
	@Override public float getRayonRoue() { return 10; }
	@Override public int getDeltaYRoue() { return 100; }
	@Override public String getName() { return "test"; }

	@Override
	public void initImagesManipulateur() {
		for (int i = 0; i < imagesManipulateur.length; i++) {
			imagesManipulateur[i] = PlayN.graphics().createImage(20, 40);
		}
	}

	@Override
	public void initRoues(Map<String, Image> usagerImageCache, float depth, AssetWatcher assetWatcher) {
		// Added to the watcher so setUp waits for it like any loaded image.
		assetWatcher.add(roueImage);
		// The single wheel layer is the one powerCutHideDestroyAndSounds expects gone after
		// destroy.
		roues.add(initRoue(roueImage, 50, depth));
	}

	@Override
	protected void setWheelsVisibility(boolean showWheelLayers) {
		for (final ImageLayer roue : roues) {
			roue.setVisible(showWheelLayers);
		}
	}

	@Override public void initPassagersPossibles() { }

	private Sound load() {
		// A new sound per call, so any second load would show up as an extra entry in
		// loadedSounds.
		final CountingSound sound = new CountingSound();
		loadedSounds.add(sound);
		return sound;
	}

	@Override protected Sound getClosingDoorSoundInternal() { return load(); }
	@Override protected Sound getOpeningDoorSoundInternal() { return load(); }
	@Override protected Sound getStartingSoundInternal() { return load(); }
	@Override protected Sound getAcceleratingSoundInternal() { return load(); }
	@Override protected Sound getBrakingSoundInternal() { return load(); }
	@Override protected Sound getStoppingSoundInternal() { return load(); }
	@Override protected Sound getConstantBelow40SoundInternal() { return load(); }
	@Override protected Sound getConstantBelow60SoundInternal() { return load(); }
	@Override protected Sound getConstantBelow80SoundInternal() { return load(); }
	@Override protected Sound getConstant80SoundInternal() { return load(); }
	@Override protected Sound getInverseMetroSoundInternal() { return load(); }
	@Override protected Sound getAmbianceSoundInternal() { return load(); }
	@Override protected Sound getSparkSoundInternal() { return load(); }
	@Override public Sound getScreechSound() { return screech; }

	// Nothing in the jobs under test reads the dashboard, the line map or the buttons.
	@Override public int getRayonCurrentPosition() { return 0; }
	@Override public Image getImagePosteDeConduite() { return null; }
	@Override public int getXTableauDeBord() { return 0; }
	@Override public int getYTableauDeBord() { return 0; }
	@Override public void translateLayerCadran(ImageLayer layerCadran) { }
	@Override public CanvasImage createImageCadran() { return null; }
	@Override public float getXCentreCadran() { return 0; }
	@Override public float getYCentreCadran() { return 0; }
	@Override public double getRayonCadran() { return 0; }
	@Override public double getXEcranManipulateur() { return 0; }
	@Override public double getYEcranManipulateur() { return 0; }
	@Override public void scaleLayerManipulateur(ImageLayer layerManipulateur) { }
	@Override public double getXEcranBoutonRouge() { return 0; }
	@Override public double getYEcranBoutonRouge() { return 0; }
	@Override public double getXEcranBoutonJaune() { return 0; }
	@Override public double getYEcranBoutonJaune() { return 0; }
	@Override public double getXEcranBoutonVert() { return 0; }
	@Override public double getYEcranBoutonVert() { return 0; }
	@Override public int getRayonBouton() { return 0; }
	@Override public void rotateWheels(float deltaRotation) { }
	@Override public float getSpeedInverseMetro() { return 0; }
	@Override public int getHandColor() { return 0; }
	@Override public float getCentreCadranX() { return 0; }
	@Override public float getCentreCadranY() { return 0; }
	@Override public Integer getCorrectSpeedColor() { return null; }

	/**
	 * A train's sound that counts what the train does with it.
	 */
	static class CountingSound implements Sound {
		/**
		 * Package-visible so tests read the counts directly.
		 */
		int plays;
		int releases;
		private boolean playing;

		@Override public boolean prepare() { return true; }
		/**
		 * playing is set by play and cleared only by stop, so isPlaying follows the train's calls,
		 * not real audio.
		 */
		@Override public boolean play() { plays++; playing = true; return true; }
		@Override public void stop() { playing = false; }
		@Override public void setLooping(boolean looping) { }
		@Override public float volume() { return 1; }
		@Override public void setVolume(float volume) { }
		@Override public boolean isPlaying() { return playing; }
		/**
		 * Counts every call, so a double release would read 2.
		 */
		@Override public void release() { releases++; }
		@Override public void addCallback(Callback<? super Sound> callback) { }
	}
}
