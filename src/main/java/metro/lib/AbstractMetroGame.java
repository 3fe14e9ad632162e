/*
 * Holds what every screen of a metro game shares. It passes the update rate to PlayN's
 * Game.Default and fills an image cache with the four star images. It also keeps a text format and
 * a ding sound, both built on first use, plus the advanced-mode flag, the ads and an optional
 * analytics listener. Subclasses write init and call startLine to turn a GameConfiguration into a
 * line, which also reports the line's id. The constructor and the lazy getters call PlayN.assets()
 * and PlayN.graphics(), so they only work once a platform is set.
 */
package metro.lib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import playn.core.AssetWatcher;
import playn.core.Font;
import playn.core.Game;
import playn.core.Image;
import playn.core.PlayN;
import playn.core.Platform;
import playn.core.Sound;
import playn.core.TextFormat;

/**
 * Base of every metro game: PlayN's host calls its init, update and paint. It holds the image
 * cache, the text format of the high scores, the advanced mode, the doors' ding, the ads and the
 * analytics listener. The platform must be registered before a game is built.
 */
public abstract class AbstractMetroGame extends Game.Default {

	/**
	 * Every layer's y is shifted by this; the touch tests compare unshifted y.
	 */
	public static final int Y_CORRECTION = 0;

	/**
	 * The same value handed to super, kept so it can be read back through updateRate().
	 */
	private final int updateRate;
	/**
	 * Keyed by asset path; getImageCache returns this map itself, so callers share it and can add
	 * to it.
	 */
	private final Map<String, Image> imageCache = new HashMap<String, Image>();
	/**
	 * Grows with every initAppAds call and keeps ads in the order they were built.
	 */
	private final Collection<AppAd> appAds = new ArrayList<AppAd>();
	private TextFormat mediumTextFormat;
	private boolean advancedMode;
	private Sound ding;
	private AnalyticsListener analyticsListener;

	/**
	 * The star images go to the cache at once, so that GameConfiguration finds them.
	 */
	protected AbstractMetroGame(final int updateRate) {
		super(updateRate);
		this.updateRate = updateRate;
		// Runs for 0, 1, 2 and 3 inclusive, so four paths, star64-0.png to star64-3.png, are
		// cached; the images may still be loading when the constructor returns.
		for (int stars = 0; stars <= 3; stars++) {
			final String path = "images/star64-" + stars + ".png";
			imageCache.put(path, PlayN.assets().getImage(path));
		}
	}

	public int updateRate() {
		return updateRate;
	}

	/**
	 * True only for Android and iOS; every other platform type, including the Java one the tests
	 * run on, counts as not mobile.
	 */
	public static boolean isMobileDevice() {
		final Platform.Type type = PlayN.platformType();
		return type == Platform.Type.ANDROID || type == Platform.Type.IOS;
	}

	public Map<String, Image> getImageCache() {
		return imageCache;
	}

	public TextFormat getMediumTextFormat() {
		// Built on the first call and reused, so every caller shares one instance.
		if (mediumTextFormat == null) {
			final Font font = PlayN.graphics().createFont("Calibri", Font.Style.PLAIN, 20);
			mediumTextFormat = new TextFormat(font, true);
		}
		return mediumTextFormat;
	}

	/**
	 * Only in advanced mode can tunnels have power cuts.
	 */
	public boolean isAdvancedMode() {
		return advancedMode;
	}

	public void setAdvancedMode(final boolean advancedMode) {
		this.advancedMode = advancedMode;
	}

	/**
	 * The doors-closed ding, loaded once.
	 */
	public Sound getDing() {
		// Later calls return the same Sound, so isPlaying reflects the last play from anywhere in
		// the game.
		if (ding == null) {
			ding = PlayN.assets().getSound("sounds/ding");
		}
		return ding;
	}

	/**
	 * Builds the ads from "store.app" ids, such as "googleplay.metro", for the locale name, such
	 * as "fr_FR", and shows their icons.
	 */
	public void initAppAds(final Collection<String> appAdIds, final String localeName, final AssetWatcher watcher, final float depth) {
		// A fresh list lets init run only on this call's ads, not on ones added earlier. With ids
		// googleplay, steam, itunes and html under fr_FR, MenuTest gets three ads back, so ids
		// AppAd.initAppAds does not take are dropped.
		final Collection<AppAd> built = new ArrayList<AppAd>();
		AppAd.initAppAds(appAdIds, built, localeName);
		for (final AppAd appAd : built) {
			appAd.init(watcher, depth);
		}
		appAds.addAll(built);
	}

	public Collection<AppAd> getAppAds() {
		return appAds;
	}

	public void setAnalyticsListener(final AnalyticsListener analyticsListener) {
		this.analyticsListener = analyticsListener;
	}

	/**
	 * Builds the configuration's line and tells the analytics listener, if any, the line's id.
	 */
	public LigneDeMetro startLine(final GameConfiguration configuration) {
		// The line is built before the listener hears of it, so a throwing newLine reports
		// nothing. In MenuTest, a factory built with 3 and "bis" reports the id "3bis".
		final LigneDeMetro ligne = configuration.newLine();
		if (analyticsListener != null) {
			analyticsListener.startLine(configuration.lineFactory.getId());
		}
		return ligne;
	}
}
