/*
 * Checks the library's menu pieces on the headless platform. Each test builds its objects on a
 * shared AssetWatcher; load() then starts it and pumps callbacks until it is done, before anything
 * is measured or read. The line factory records every rank it is asked for and always returns the
 * same one-station line. The stored score key "line3bis" is removed before each test, so no
 * earlier score carries over.
 */
package metro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import playn.core.AssetWatcher;
import playn.core.Font;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.TextFormat;

/**
 * The menu's jobs: line buttons, starting a line, train choice, ads, the dialog and translations.
 */
public class MenuTest {

	/**
	 * A one-entry bundle in the key=value form ResourceBundle parses.
	 */
	private static final ResourceBundle MESSAGES = new ResourceBundle("hs=Record : ");

	private TestGame game;
	private AssetWatcher watcher;
	private final List<Integer> ranks = new ArrayList<Integer>();
	/**
	 * Returned for every rank, so startLine can be checked by identity.
	 */
	private final LigneDeMetro ligne = new LigneDeMetro(1000, new Station("A", 30));

	/**
	 * Built with 3 and "bis", which give the id "3bis" and the stored score key "line3bis" that
	 * the tests set and remove.
	 */
	private final AbstractLigneDeMetroFactory lineFactory = new AbstractLigneDeMetroFactory(3, "bis") {
		@Override
		protected LigneDeMetro newLigneDeMetro(int rank) {
			ranks.add(rank);
			return ligne;
		}
	};

	@Before
	public void setUp() {
		HeadlessPlatform.registerOnce();
		// The platform and its root layer outlive each test, so layers left by earlier tests are
		// cleared.
		PlayN.graphics().rootLayer().destroyAll();
		game = new TestGame();
		watcher = new AssetWatcher();
		// Removes any score a previous test stored, so every test starts with none.
		PlayN.storage().removeItem("line3bis");
	}

	private void load() throws InterruptedException {
		// Started after all assets are added, so isDone only turns true once each one has loaded.
		watcher.start();
		HeadlessPlatform.runUntil(watcher::isDone);
	}

	private GameConfiguration lineButton() throws InterruptedException {
		final GameConfiguration configuration = new GameConfiguration(game, 100, 50, null, null, lineFactory,
				"images/bouton.png", watcher, 5, 100, 200, 300);
		load();
		// Measured only after loading, as the game does in its watcher's done.
		configuration.measureButton();
		return configuration;
	}

	private ImageLayer stars(final GameConfiguration configuration, final String score) {
		PlayN.storage().setItem("line3bis", score);
		// Reads the score just stored and updates the star and high-score layers from it.
		configuration.handleHighS(MESSAGES);
		return (ImageLayer) configuration.getStarLayer();
	}

	@Test
	public void lineButtonShowsHighScoreAndStars() throws Exception {
		final GameConfiguration configuration = lineButton();
		// 200 x 80 at scale 0.75
		assertTrue(configuration.buttonPressed(101, 51));
		// 200 x 0.75 = 150 and 80 x 0.75 = 60, so the area runs from x 100 to 250 and y 50 to 110.
		// (249, 109) is inside, (251, 70) is past the right edge and (120, 111) is below the
		// bottom.
		assertTrue(configuration.buttonPressed(249, 109));
		assertFalse(configuration.buttonPressed(251, 70));
		assertFalse(configuration.buttonPressed(120, 111));

		// 301 is above the top threshold, 300, so the three-star image shows, the very one cached
		// by the game's constructor.
		assertSame(game.getImageCache().get("images/star64-3.png"), stars(configuration, "301").image());
		assertTrue(configuration.isLevelAchieved());
		assertTrue(configuration.getHScoLayer().visible());
		// The stars start right under the 60 px tall button at y 50, and the high score sits 35 px
		// lower.
		assertEquals(50 + 60 + 35, configuration.getHScoLayer().ty(), 0);
		assertEquals(50 + 60, configuration.getStarLayer().ty(), 0);
		assertTrue(configuration.getStarLayer().visible());
	}

	@Test
	public void starsFollowStrictThresholds() throws Exception {
		final GameConfiguration configuration = lineButton();
		// A score equal to a threshold stays in the band below: 300 gives two stars, 200 one and
		// 100 none, while 201 and 101 already reach two and one.
		final String[][] cases = {{"300", "2"}, {"201", "2"}, {"200", "1"}, {"101", "1"}, {"100", "0"}};
		for (final String[] scoreAndStars : cases) {
			// The score is the assertion message, so a failure names its case.
			assertSame(scoreAndStars[0], game.getImageCache().get("images/star64-" + scoreAndStars[1] + ".png"),
					stars(configuration, scoreAndStars[0]).image());
			assertFalse(configuration.isLevelAchieved());
		}
		// With no score stored at all, the button falls back to zero stars.
		PlayN.storage().removeItem("line3bis");
		configuration.handleHighS(MESSAGES);
		assertSame(game.getImageCache().get("images/star64-0.png"), ((ImageLayer) configuration.getStarLayer()).image());
	}

	@Test
	public void startLineBuildsTheLineAndTellsItsId() throws Exception {
		final List<String> ids = new ArrayList<String>();
		// The listener records every id, so both the value and the count can be checked.
		game.setAnalyticsListener(ids::add);
		assertSame(ligne, game.startLine(lineButton()));
		// The factory was asked once, for its own rank, 3.
		assertEquals(Arrays.asList(3), ranks);
		assertEquals(Arrays.asList("3bis"), ids);
	}

	@Test
	public void trainChoice() throws Exception {
		// The same font and flag as the game's medium text format.
		final TextFormat format = new TextFormat(PlayN.graphics().createFont("Calibri", Font.Style.PLAIN, 20), true);
		final TrainFactory factory = new TrainFactory(0.5f, "MP 89", "images/vignette.png", watcher, 50, 400, 5, format) {
			@Override
			public Train newTrain() {
				return null;
			}
		};
		load();
		final ImageLayer vignette = layerAt(50, 400);
		final ImageLayer label = layerAt(350, 415);
		// Both layers stay hidden until setVignetteVisible(true).
		assertFalse(vignette.visible() || label.visible());
		factory.setVignetteVisible(true);
		assertTrue(vignette.visible() && label.visible());
		// 120 x 60 at scale 0.5: left and top edges out, right and bottom in
		assertTrue(factory.click(110, 430));
		assertFalse(factory.click(50, 415));
		assertFalse(factory.click(80, 400));
		assertFalse(factory.click(111, 415));
		// the 200 x 30 label
		assertTrue(factory.click(550, 445));
		assertFalse(factory.click(200, 415));
	}

	private static ImageLayer layerAt(final float x, final float y) {
		// Matches the exact position and takes the first match; throws when no layer is there.
		return HeadlessPlatform.layers(layer -> layer.tx() == x && layer.ty() == y).get(0);
	}

	@Test
	public void adsAreRankedWithTheirStoreAndLocaleUrls() throws Exception {
		// Four ids give three ads: "steam.metro" is not among them.
		game.initAppAds(Arrays.asList("googleplay.metro", "steam.metro", "itunes.subway", "html.metro"), "fr_FR", watcher, 5);
		load();
		final List<AppAd> ads = new ArrayList<AppAd>(game.getAppAds());
		assertEquals(3, ads.size());
		// The ads keep the order of their ids, each with its store's URL. The App Store link
		// carries "fr" from "fr_FR", as "en_GB" gives "gb" below.
		assertTrue(ads.get(0).getUrl().startsWith("http://play.google.com/store/apps/details?id="));
		assertTrue(ads.get(1).getUrl().startsWith("https://appsto.re/fr/"));
		assertEquals("http://game-one.example/", ads.get(2).getUrl());
		for (int rank = 0; rank < 3; rank++) {
			final AppAd ad = ads.get(rank);
			// Each ad sits one fixed interval below the one before it.
			final float y = AppAd.Y_APP_ADS + rank * AppAd.INTERVALLE_Y_ICONES_ADS;
			assertEquals(y, ad.getBoutonLayer().ty(), 0);
			// Titles stay hidden until handleIntitule runs after measuring.
			assertFalse(ad.getIntituleLayer().visible());
			ad.measureButton();
			ad.handleIntitule(MESSAGES, game.getMediumTextFormat());
			assertTrue(ad.getIntituleLayer().visible());
			// the 100 x 100 icon, and the title below it
			assertEquals(y + 100, ad.getIntituleLayer().ty(), 0);
			// The hit area is the 100 px icon with its far edges excluded: y + 100 and x + 100 are
			// both outside, unlike the train vignette's far corner.
			assertTrue(ad.buttonPressed(AppAd.X_APP_ADS + 50, y + 50));
			assertFalse(ad.buttonPressed(AppAd.X_APP_ADS + 50, y + 100));
			assertFalse(ad.buttonPressed(AppAd.X_APP_ADS + 100, y + 50));
		}

		// A separate game has its own ad collection, so the first game's ads do not appear in it.
		final TestGame british = new TestGame();
		british.initAppAds(Arrays.asList("amazon.subway", "itunes.metro"), "en_GB", watcher, 5);
		final List<AppAd> britishAds = new ArrayList<AppAd>(british.getAppAds());
		// Under "en_GB" the Amazon link uses its UK site and the App Store link uses "gb".
		assertTrue(britishAds.get(0).getUrl().startsWith("http://www.amazon.co.uk/gp/mas/dl/android?asin="));
		assertTrue(britishAds.get(1).getUrl().startsWith("https://appsto.re/gb/"));
	}

	@Test
	public void dialogAnswersYesOrNo() throws Exception {
		final DialogBox dialog = new DialogBox(watcher, 100, 100, 20, "Quitter ?", "Oui", "Non", 0xFFFFFFFF);
		load();
		assertFalse(dialog.isVisible());
		dialog.setVisible(true);
		// A tap on the box away from both answers returns null and leaves the dialog open.
		assertNull(dialog.click(110, 110));
		assertTrue(dialog.isVisible());
		// yes ends near a quarter of the 273 px box, no near three quarters, 100 px below its top
		assertEquals(Boolean.TRUE, dialog.click(170, 245));
		// Either answer hides the dialog.
		assertFalse(dialog.isVisible());
		dialog.setVisible(true);
		assertEquals(Boolean.FALSE, dialog.click(310, 245));
		assertFalse(dialog.isVisible());
	}

	@Test
	public void translations() {
		// Each entry splits at its first '=', so "a=b ?" keeps the second one, and a repeated key
		// takes the later value.
		final ResourceBundle bundle = new ResourceBundle("yes=Oui", "question=a=b ?", "yes=Si");
		assertEquals("a=b ?", bundle.getString("question"));
		assertEquals("Si", bundle.getString("yes"));
		// An unknown key gives null rather than throwing.
		assertNull(bundle.getString("no"));
	}
}
