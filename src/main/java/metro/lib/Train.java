/*
 * Contract each train model fulfils for the game: screen positions and images for the dashboard,
 * dial, controller and buttons; sounds; speed computation; door opening and closing; the
 * opposite-direction train; and rider boarding and alighting. Setup goes through the init methods
 * that take depths and an AssetWatcher, per-update state through the update and compute methods,
 * and per-frame drawing through the methods taking a float alpha.
 */
package metro.lib;

import java.util.Collection;
import java.util.Map;
import java.util.Random;

import playn.core.AssetWatcher;
import playn.core.CanvasImage;
import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.Sound;

public interface Train {
	public double getTauxMinimalDeRecouvrementDesPortes();

	public int getDoorWidth();

	public int getRayonCurrentPosition();

	public float getXLineMap(AbstractMetroGame metroGame);

	public float getYLineMap();

	public float getXFirstStation(AbstractMetroGame metroGame);

	public float getYFirstStation();

	public String[] getInverseMetroImagePath();

	public int getYMetro();

	public Image getMetroImage();

	public Image getImagePosteDeConduite();

	public int getXTableauDeBord();

	public int getYTableauDeBord();

	public void translateLayerCadran(ImageLayer layerCadran);

	public CanvasImage createImageCadran();

	public float getXCentreCadran();

	public float getYCentreCadran();

	public double getRayonCadran();

	/**
	 * Works out the new speed from the elapsed delta, the speed of the previous step, whether
	 * power is cut and whether reversing is allowed.
	 */
	public double computeSpeed(float delta,
			double previousSpeed, boolean panneDeCourant,
			boolean marcheArrierePossible);

	public double getXEcranManipulateur();

	public double getYEcranManipulateur();

	public int getXManipulateurNeutre();

	public int getYManipulateurNeutre();

	public int getNombreDeCrans();

	public int getPositionNeutre();

	public void initImagesManipulateur();

	public Image getImageManipulateur(int cran);

	public int[] getManipulateurDeltaX();

	public int[] getManipulateurDeltaY();

	public int getManipulateurOffsetY();

	public void scaleLayerManipulateur(ImageLayer layerManipulateur);

	/**
	 * Moves the controller by a signed number of notches; getCranManipulateur and
	 * setCranManipulateur read and set its position directly.
	 */
	public void gererManipulateur(int deltaCran);

	public int getCranManipulateur();

	public void setCranManipulateur(int cranManipulateur);

	public void reset();

	/**
	 * Builds the controller's layers inside the given group at the dashboard depth, with images
	 * registered on the watcher.
	 */
	public void initManipulateur(float depthTableauDeBord,
			GroupLayer manipulateurLayerGroup, AssetWatcher assetWatcher);

	public double getXEcranBoutonRouge();

	public double getYEcranBoutonRouge();

	public double getXEcranBoutonJaune();

	public double getYEcranBoutonJaune();

	public double getXEcranBoutonVert();

	public double getYEcranBoutonVert();

	public int getRayonBouton();

	public float getRayonRoue();

	public void rotateWheels(float deltaRotation);

	public long getDureeSonnerie();

	public float getVitessePorteFermeture();

	public float getVitessePorteOuverture();

	public Image getImageLeftDoor();

	public Image getImageRightDoor();

	public void initRoues(Map<String, Image> usagerImageCache,
			float scaleFactor, AssetWatcher assetWatcher);

	/**
	 * Returns a float after placing the foreground at the given depth and registering its assets.
	 */
	public float initForeground(float depth, AssetWatcher assetWatcher);

	public void initDoors(int yMetro, float depth,
			AssetWatcher assetWatcher);

	public float initInverseMetro(AssetWatcher assetWatcher, float depthDecor);

	public void initDoorStateAndPosition();

	public void initialTranslateMetroInverse();

	/**
	 * Computes the door state from the game's current situation, whereas getDoorState only returns
	 * the state already held.
	 */
	public DoorState evaluateDoorState(AbstractMetroGame metroGame);

	public DoorState getDoorState();

	/**
	 * Opening takes the current speed and how well the doors match the platform, along with the
	 * sound to play.
	 */
	public void manageDoorOpening(Sound soundOpening,
			double speed, double matching);

	public void manageDoorClosing(Sound closingDoorSound);

	public void destroy();

	public float getMaximumSpeed();

	public float getXMetroAvant();

	public String getName();

	public Sound getClosingDoorSound();

	public Sound getOpeningDoorSound();

	public Sound getStartingSound();

	public Sound getAcceleratingSound();

	public Sound getBrakingSound();

	public Sound getStoppingSound();

	public Sound getConstantBelow40Sound();

	public Sound getConstantBelow60Sound();

	public Sound getConstantBelow80Sound();

	public Sound getConstant80Sound();

	public Sound getInverseMetroSound();

	public Sound getAmbianceSound();

	public Sound getSparkSound();

	public float getSpeedInverseMetro();

	public void handleSound(boolean needScreech);

	public int getInverseMetroYOffset();

	public boolean isSparkPossible();

	public float sparkX();

	public float sparkY();

	public float getXMetroImage();

	public int getHandColor();

	public float getXInverseMotrice();

	public int getDeltaYRoue();

	public float computeDecorTranslation(float delta, double speed);

	/**
	 * Returns a float from the speed and power-cut flag; updateDoorsForTrainTranslation moves the
	 * doors by an x and y shift.
	 */
	public float updateTrainTranslationAndDoors(double speed, boolean panneDeCourant);

	public void updateDoorsForTrainTranslation(float deltaX,
			float deltaY);

	public void updateMetroInverse(double offset, int width, boolean panneDeCourant);

	/**
	 * The methods taking alpha paint positions for the current frame, separately from the update
	 * methods.
	 */
	public float translate(float alpha);

	public void translateDoors(float alpha);

	public float getDistanceInterRames();

	public void translateMetroInverse(float alpha);

	public float getYQuai();

	/**
	 * Takes a single rider on board; descendre returns the riders leaving, given a random source
	 * and whether a terrorism alert is active.
	 */
	public void monter(Passager passager);

	public Collection<Passager> descendre(Random random, boolean terrorismeAlert);

	public void preparerDescente();

	public void updatePassagers(float deltaX);

	public int getNombreDePassagers();

	/**
	 * Switches the power-cut state; computeSpeed, updateTrainTranslationAndDoors and
	 * updateMetroInverse also take the same flag per call.
	 */
	public void panneDeCourant(boolean state);

	public float getCentreCadranX();

	public float getCentreCadranY();

	public void fadingMontee();

	public Integer getCorrectSpeedColor();

	public int getTolerancEliminationFinDeQuai();

	public float getXMuseau();

	/**
	 * initPassagersPossibles prepares the collection that getPassagersPossibles returns.
	 */
	public void initPassagersPossibles();

	public Collection<Passager> getPassagersPossibles();

	public float getXLayerPositionDuTexte();

	public float getYLayerPositionDuTexte();

	public float getXLimitation();

	public float getYLimitation();

	public float getXFeuRouge();

	public float getYFeuRouge();

	/**
	 * Takes how well the doors match the platform along with the game.
	 */
	public boolean passengersCanEnter(AbstractMetroGame abstractMetroGame, double doorsMatching);

	public int[] getCranDeltaY();

	public void hide ();

	public long getBellStart();

	public float getPorteGaucheLaPlusADroiteX();

	public boolean peutReculer();

	public float getScalePassagers();

	public boolean hasBackgroundImages();
}
