/*
 * Runs a sample of the library in a 960 x 640 desktop window. init draws an off-white backdrop,
 * seeds a stored score for "line1", and builds a line button, three ads and a yes/no dialog, all
 * on one AssetWatcher. Once the watcher is done, the button and ads are measured and labelled. A
 * tap goes to the dialog first, then the line button, then the ads. A yes records the line's first
 * station, and update opens it with five passengers once both of its decor images have loaded.
 */
package metro.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

import metro.lib.AbstractLigneDeMetroFactory;
import metro.lib.AbstractMetroGame;
import metro.lib.AppAd;
import metro.lib.Decor;
import metro.lib.DialogBox;
import metro.lib.GameConfiguration;
import metro.lib.LigneDeMetro;
import metro.lib.Passager;
import metro.lib.ResourceBundle;
import metro.lib.Station;
import playn.core.AssetWatcher;
import playn.core.CanvasImage;
import playn.core.Color;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.Pointer;
import playn.java.JavaPlatform;

/**
 * An example game in PlayN's window: one line's menu button with its high score and stars, the
 * ads, and a dialog that starts the line. Its art is blank placeholders.
 */
public class MetroExample extends AbstractMetroGame {

	/**
	 * A one-entry bundle in the key=value form, passed to the button and ads when their labels are
	 * drawn.
	 */
	private final ResourceBundle messages = new ResourceBundle("hs=High score: ");
	private GameConfiguration configuration;
	private DialogBox dialog;
	/**
	 * Set by a yes in the dialog and cleared by update after opening; null means nothing is
	 * waiting.
	 */
	private Station stationToOpen;

	public MetroExample() {
		super(25);
	}

	@Override
	public void init() {
		final CanvasImage background = PlayN.graphics().createImage(PlayN.graphics().width(), PlayN.graphics().height());
		background.canvas().setFillColor(Color.rgb(250, 250, 240)).fillRect(0, 0, background.width(), background.height());
		final ImageLayer backgroundLayer = PlayN.graphics().createImageLayer(background);
		// Depth -1 keeps the backdrop below layers added at depth 0 or above.
		backgroundLayer.setDepth(-1);
		PlayN.graphics().rootLayer().add(backgroundLayer);

		// Seeded only when absent, so a score kept from an earlier run survives. The key follows
		// the factory's 1 and empty suffix. With the thresholds 100, 200 and 300, a score of 250
		// shows the two-star image, as scores from 201 to 300 do in MenuTest.
		if (PlayN.storage().getItem("line1") == null) {
			PlayN.storage().setItem("line1", "250");
		}
		final AssetWatcher watcher = new AssetWatcher(new AssetWatcher.Listener() {
			@Override
			public void done() {
				// Runs only after every registered asset has loaded, when image sizes are known
				// and the hit areas can be measured.
				configuration.measureButton();
				configuration.handleHighS(messages);
				for (final AppAd appAd : getAppAds()) {
					appAd.measureButton();
					appAd.handleIntitule(messages, getMediumTextFormat());
				}
			}

			@Override
			public void error(Throwable e) {
				PlayN.log().warn("asset not loaded", e);
			}
		});
		// The button's top-left corner is (100, 100), just as MenuTest's (100, 50) starts its hit
		// area there. 100, 200 and 300 are strict star thresholds, so three stars need a score
		// above 300.
		configuration = new GameConfiguration(this, 100, 100, null, null, new AbstractLigneDeMetroFactory(1, "") {
			@Override
			protected LigneDeMetro newLigneDeMetro(int rank) {
				// A new line is built each time one starts; 1000 is its longest platform, the
				// width of the widest decor.
				return new LigneDeMetro(1000,
						new Station("Premiere", 30, new Decor("images/decor-1000.png", 60), new Decor("images/decor-600.png", 90)),
						new Station("Seconde", 30, new Decor("images/decor-600.png", 60), new Decor("images/decor-1000.png", 90)));
			}
		}, "images/bouton.png", watcher, 5, 100, 200, 300);
		// Locale.toString gives names such as "en_GB", the form initAppAds takes.
		initAppAds(Arrays.asList("googleplay.metro", "itunes.subway", "html.metro"), Locale.getDefault().toString(), watcher, 5);
		dialog = new DialogBox(watcher, 300, 150, 20, "Start line 1?", "Yes", "No", Color.rgb(255, 255, 255));
		// Started only after the button, ads and dialog have all added their assets, so done fires
		// when all of them have loaded.
		watcher.start();

		// The lambda stands in for AnalyticsListener, whose one method gets the line id.
		setAnalyticsListener(lineId -> PlayN.log().info("line started: " + lineId));
		PlayN.pointer().setListener(new Pointer.Adapter() {
			@Override
			public void onPointerEnd(Pointer.Event event) {
				// Acts on release, so each tap is handled once.
				touched(event.x(), event.y());
			}
		});
	}

	private void touched(final float x, final float y) {
		if (dialog.isVisible()) {
			// click returns null outside both answers, TRUE for yes and FALSE for no, as MenuTest
			// shows; comparing with TRUE treats null and no alike.
			if (Boolean.TRUE.equals(dialog.click(x, y))) {
				stationToOpen = startLine(configuration).getStation(0);
			}
		} else if (configuration.buttonPressed(x, y)) {
			dialog.setVisible(true);
		} else {
			for (final AppAd appAd : getAppAds()) {
				if (appAd.buttonPressed(x, y)) {
					PlayN.log().info("ad: " + appAd.getUrl());
				}
			}
		}
	}

	/**
	 * Opens the started line's first station once its decors have loaded.
	 */
	@Override
	public void update(int delta) {
		// Both decor widths must be non-zero because open lays passengers out by decor width.
		// Waiting here, not in the tap, lets the images load over several frames.
		if (stationToOpen != null && stationToOpen.decors()[0].backgroundWidth() > 0
				&& stationToOpen.decors()[1].backgroundWidth() > 0) {
			final ArrayList<Passager> usagers = new ArrayList<Passager>();
			for (int i = 0; i < 5; i++) {
				usagers.add(new Passager("images/usager.png", "images/usager.png", 0, 0));
			}
			stationToOpen.open(usagers, new Random(), 0, null);
			for (final Passager usager : usagers) {
				PlayN.log().info(usager + " waits at x = " + usager.getX());
			}
			// Cleared so the station opens once rather than on every frame.
			stationToOpen = null;
		}
	}

	public static void main(String[] args) {
		final JavaPlatform.Config config = new JavaPlatform.Config();
		config.width = 960;
		config.height = 640;
		JavaPlatform.register(config);
		PlayN.run(new MetroExample());
	}
}
