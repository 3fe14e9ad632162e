/*
 * Holds one level's setup (button position, train and line factories, star thresholds) and adds
 * three layers to the root layer: a scaled line button, a hidden high-score text image and a
 * hidden stars image. The button's hit box stays empty until measureButton runs after the image
 * loads, so buttonPressed and the placement in handleHighS depend on that call coming first.
 * handleHighS reads the stored best score, draws it and picks a star image; isLevelAchieved then
 * checks whether three stars were chosen.
 */
package metro.lib;

import java.util.Collection;
import java.util.Map;

import playn.core.AssetWatcher;
import playn.core.Canvas;
import playn.core.CanvasImage;
import playn.core.Color;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.Layer;
import playn.core.PlayN;
import playn.core.TextLayout;

public class GameConfiguration {
	final int xButtonUpperLeft;
	final int yButtonUpperLeft;
	final TrainFactory trainFactory;
	final AbstractLigneDeMetroFactory lineFactory;
	final ImageLayer boutonLigneLayer;
	final ImageLayer highScoreLayer;
	final ImageLayer starsLayer;
	final CanvasImage imageHighScore;
	public static final float SCALE_BOUTONS = 0.75f;
	private final AbstractMetroGame metro;
	/**
	 * Scaled button size, zero until measureButton runs; while zero, buttonPressed returns false
	 * for every point.
	 */
	private float heightButton;
	private float widthButton;
	/**
	 * Strict lower bounds on the stored score for three, two and one stars, tested in that order.
	 */
	private final int threeStarsThreshold;
	private final int twoStarsThreshold;
	private final int oneStarThreshold;
	private final Image image0Star;
	private final Image image1Star;
	private final Image image2Star;
	private final Image image3Star;
	private final Collection<TrainFactory> trainFactories;
	
	public GameConfiguration(AbstractMetroGame metro, int xButtonUpperLeft, int yButtonUpperLeft, 
			TrainFactory trainFactory, Collection<TrainFactory> trainFactories,
			AbstractLigneDeMetroFactory ligneDeMetroFactory, String boutonLigne, AssetWatcher watcher,
			float depth, int oneStarThreshold, int twoStarsThreshold, int threeStarsThreshold) {
		this.oneStarThreshold = oneStarThreshold;
		this.twoStarsThreshold = twoStarsThreshold;
		this.threeStarsThreshold = threeStarsThreshold;
		this.metro = metro;
		this.xButtonUpperLeft = xButtonUpperLeft;
		this.yButtonUpperLeft = yButtonUpperLeft;
		this.trainFactory = trainFactory;
		this.trainFactories = trainFactories;
		this.lineFactory = ligneDeMetroFactory;

		Image imageBouton = PlayN.assets().getImage(boutonLigne);
		// Registering with the watcher lets the caller wait for the load before calling
		// measureButton.
		watcher.add(imageBouton);

		boutonLigneLayer = PlayN.graphics().createImageLayer(imageBouton);
		PlayN.graphics().rootLayer().add(boutonLigneLayer);
		boutonLigneLayer.setTranslation(xButtonUpperLeft, AbstractMetroGame.Y_CORRECTION + yButtonUpperLeft);
		boutonLigneLayer.setDepth(depth);
		boutonLigneLayer.setVisible(true);
		boutonLigneLayer.setScale(SCALE_BOUTONS, SCALE_BOUTONS);

		// Fixed 200 by 30 image reused by every handleHighS call.
		imageHighScore = PlayN.graphics().createImage(200, 30);
		watcher.add(imageHighScore);
		highScoreLayer = PlayN.graphics().createImageLayer(imageHighScore);
		PlayN.graphics().rootLayer().add(highScoreLayer);
		highScoreLayer.setDepth(depth + 1f);
		highScoreLayer.setVisible(false);

		final Map<String, Image> imageCache = metro.getImageCache();
		// Star images come from the game's shared cache by path; a path missing from the map gives
		// null.
		image0Star = imageCache.get("images/star64-0.png");
		image1Star = imageCache.get("images/star64-1.png");
		image2Star = imageCache.get("images/star64-2.png");
		image3Star = imageCache.get("images/star64-3.png");

		starsLayer = PlayN.graphics().createImageLayer(image0Star);
		starsLayer.setScale(0.5f, 0.5f);
		PlayN.graphics().rootLayer().add(starsLayer);
		starsLayer.setScale(0.5f);
		starsLayer.setDepth(depth + 1);
		starsLayer.setVisible(false);
	}

	public Collection<TrainFactory> getTrainFactories() {
		return trainFactories;
	}

	public int getThreeStarsThreshold() {
		return threeStarsThreshold;
	}

	public int getTwoStarsThreshold() {
		return twoStarsThreshold;
	}

	public int getOneStarThreshold() {
		return oneStarThreshold;
	}

	/** return yes if the event is a touch on the Line Button.
	 */
	public boolean buttonPressed(final float xEvent, float yEvent) {
		// Strict comparisons, so edge points miss; corner (10, 20) with size 90 by 30 accepts x in
		// (10, 100) and y in (20, 50).
		return (xEvent > xButtonUpperLeft) && (xEvent < xButtonUpperLeft + widthButton) &&
			   (yEvent > yButtonUpperLeft) && (yEvent < yButtonUpperLeft + heightButton);
	}

	/** Creates and returns a new instance of one subclass of
	 * AbstractLigneDeMetro
	 */
	public LigneDeMetro newLine() {
		return lineFactory.newLigneDeMetro();
	}

	public ImageLayer getBoutonLigneLayer() {
		return boutonLigneLayer;
	}

	public ImageLayer getHScoLayer() {
		return highScoreLayer;
	}

	/** Images associated to layers are not loaded 
	 * when the layer is created, so the button size is measured separately.
	 */
	public void measureButton() {
		// Image size times layer scale, so with SCALE_BOUTONS 0.75 a 120 pixel wide image gives a
		// 90 pixel hit box.
		widthButton = boutonLigneLayer.width() * boutonLigneLayer.scaleX();
		heightButton = boutonLigneLayer.height() * boutonLigneLayer.scaleY();
	}

	public void handleHighS(ResourceBundle messages) {
		// Stored as text under "line" plus the factory id; null when no score has been saved.
		final String localHS = PlayN.storage().getItem("line" + lineFactory.getId());
		
		final Canvas canvasHighScore = imageHighScore.canvas();
		// Clearing removes text drawn by an earlier call on the same image.
		canvasHighScore.clear();
		canvasHighScore.setFillColor(Color.rgb(0, 0, 0));
		final TextLayout formattedText = PlayN.graphics().layoutText(localHS != null ? messages.getString("hs") + localHS :
				"", metro.getMediumTextFormat());
		canvasHighScore.fillText(formattedText, 0, 0);
		highScoreLayer.setTranslation(xButtonUpperLeft, AbstractMetroGame.Y_CORRECTION + 
				yButtonUpperLeft + heightButton + 35);
		highScoreLayer.setVisible(true);
		// A missing score becomes -10000 and picks zero stars unless a threshold is lower;
		// non-numeric text makes parseInt throw NumberFormatException. With thresholds 100, 200,
		// 300, a score of 250 gets two stars.
		final int hs = localHS != null ? Integer.parseInt(localHS) : -10000;
		if (hs > threeStarsThreshold) {
			starsLayer.setImage(image3Star);
		} else if (hs > twoStarsThreshold) {
			starsLayer.setImage(image2Star);
		} else if (hs > oneStarThreshold) {
			starsLayer.setImage(image1Star);
		} else {
			starsLayer.setImage(image0Star);
		}
		starsLayer.setTranslation(xButtonUpperLeft, AbstractMetroGame.Y_CORRECTION + 
				yButtonUpperLeft + heightButton);
		starsLayer.setVisible(true);
	}

	public TrainFactory getTrainFactory() {
		return trainFactory;
	}

	public Layer getStarLayer() {
		return starsLayer;
	}

	public boolean isLevelAchieved() {
		// Reference comparison, true only after handleHighS chose the three-star image.
		return starsLayer.image() == image3Star;
	}
}
