/*
 * Builds and draws on-screen ads for other apps, each a clickable image button with a text caption
 * under it. initAppAds turns ids of the form "store.app" into AppAd instances stacked in one
 * column by rank, and each carries a link built for its store and, where needed, the locale. After
 * construction, init must run first to create the layers. measureButton follows once the button
 * image has loaded, because buttonPressed and the caption position in handleIntitule both rely on
 * the measured button size. getUrl then gives the link to open on a press.
 */
package metro.lib;

import java.util.Collection;

import playn.core.AssetWatcher;
import playn.core.Canvas;
import playn.core.CanvasImage;
import playn.core.Color;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.TextFormat;
import playn.core.TextLayout;

public class AppAd {



    /**
     * Applied on both axes in init; measureButton folds it into the hit-test size.
     */
    public static final float SCALE_BOUTONS = 1.0f;
    /**
     * Vertical step between ads: rank r sits at Y_APP_ADS + r * 121, so rank 2 gives 200 + 242 =
     * 442.
     */
    public static final int INTERVALLE_Y_ICONES_ADS = 121;
    /**
     * Not final, so a new value only affects ads built by later factory calls; it is the top of
     * rank 0.
     */
    public static int Y_APP_ADS = 200;
    /**
     * Every factory uses this x, which keeps all ads in a single column.
     */
    public static final int X_APP_ADS = 760;

    /**
     * Button corner without AbstractMetroGame.Y_CORRECTION; the layers are drawn shifted by that
     * correction, while buttonPressed compares against these raw values.
     */
    private final int xButtonUpperLeft;
    private final int yButtonUpperLeft;

    /**
     * Key looked up in the message bundle by handleIntitule, and also the caption text when the
     * lookup returns null.
     */
    private final String intituleApp;
    private final String url;
    /**
     * Asset path of the button image loaded in init.
     */
    private final String boutonApp;

    private ImageLayer intituleLayer;
    private CanvasImage imageIntitule;
    private ImageLayer boutonLayer;

    /**
     * Both stay 0 until measureButton runs, and while they are 0 buttonPressed returns false.
     */
    private float heightButton;
    private float widthButton;

    public AppAd(int xButtonUpperLeft, int yButtonUpperLeft, 
            String intituleApp, String boutonApp, 
            String url) {

        this.xButtonUpperLeft = xButtonUpperLeft;
        this.yButtonUpperLeft = yButtonUpperLeft;
        this.intituleApp = intituleApp;
        this.url = url;
        this.boutonApp = boutonApp;
    }

    /**
     * Registers the button image and the caption canvas with the watcher, so the caller can tell
     * when they have loaded.
     */
    public void init(AssetWatcher watcher, float depth) {
        Image imageBouton = PlayN.assets().getImage(boutonApp);
        watcher.add(imageBouton);
        boutonLayer = PlayN.graphics().createImageLayer(imageBouton);
        PlayN.graphics().rootLayer().add(boutonLayer);
        // Only the drawn position gets Y_CORRECTION; the stored corner stays uncorrected.
        boutonLayer.setTranslation(xButtonUpperLeft, AbstractMetroGame.Y_CORRECTION + yButtonUpperLeft);
        boutonLayer.setDepth(depth);
        boutonLayer.setVisible(true);
        boutonLayer.setScale(SCALE_BOUTONS, SCALE_BOUTONS);
        
        // Caption canvas of fixed size 200 x 30; the text is drawn at its origin.
        imageIntitule = PlayN.graphics().createImage(200f, 30f);
        watcher.add(imageIntitule);
        intituleLayer = PlayN.graphics().createImageLayer(imageIntitule);
        PlayN.graphics().rootLayer().add(intituleLayer);
        // One level above the button, so the caption draws over it wherever the two overlap.
        intituleLayer.setDepth(depth + 1);
        // Hidden until handleIntitule has drawn text and placed it.
        intituleLayer.setVisible(false);
    }

    /**
     * Strict bounds in button coordinates: with x 760 and width 100, x = 760 misses and x = 800
     * hits.
     */
    public boolean buttonPressed(float xEvent, float yEvent) {
        return xEvent > xButtonUpperLeft
                && xEvent < xButtonUpperLeft + widthButton
                && yEvent > yButtonUpperLeft
                && yEvent < yButtonUpperLeft + heightButton;
    }

    public ImageLayer getBoutonLayer() {
        return boutonLayer;
    }

    public ImageLayer getIntituleLayer() {
        return intituleLayer;
    }

    /**
     * Reads the layer size times its scale; call it after the image has loaded, or the stored size
     * stays 0 and presses are never detected.
     */
    public void measureButton() {
        widthButton = boutonLayer.width() * boutonLayer.scaleX();
        heightButton = boutonLayer.height() * boutonLayer.scaleY();
    }

    /**
     * Draws the localized caption in black and shows it directly below the button. It can be
     * called again, for example after a language change, because the canvas is cleared first.
     */
    public void handleIntitule(ResourceBundle messages, final TextFormat textFormat) {
        final Canvas canvasIntitule = imageIntitule.canvas();
        canvasIntitule.clear();
        canvasIntitule.setFillColor(Color.rgb(0, 0, 0));
        String localizedIntitule = messages.getString(intituleApp);
        // A missing translation falls back to the raw key as the caption.
        if (localizedIntitule == null) {
            localizedIntitule = intituleApp;
        }
        final TextLayout formattedText = PlayN.graphics().layoutText(localizedIntitule, textFormat);
        canvasIntitule.fillText(formattedText, 0, 0);
        // Sits heightButton below the button, so measureButton must have run first; otherwise the
        // caption overlaps the button.
        intituleLayer.setTranslation(xButtonUpperLeft, AbstractMetroGame.Y_CORRECTION + yButtonUpperLeft + heightButton);
        intituleLayer.setVisible(true);
    }

    public String getUrl() {
        return url;
    }

    private static AppAd initFoxGravityAdOnAppStore(int rang, String localeName) {
        final int xButtonUpperLeft = X_APP_ADS;
        final int yButtonUpperLeft = Y_APP_ADS + rang * INTERVALLE_Y_ICONES_ADS;
        final String intituleApp = "Fox Gravity";
        final String boutonApp = "images/gravity.png";
        final String country = extractCountry(localeName);
        final String url = "https://appsto.re/" + country + "/uFju4.i";
        PlayN.log().info("locale = " + localeName + ", url = " + url);
        return new AppAd(xButtonUpperLeft, yButtonUpperLeft,
                intituleApp, boutonApp, url);
    }

    private static AppAd initMetroAdOnAppStore(int rang, String localeName) {
        final int xButtonUpperLeft = X_APP_ADS;
        final int yButtonUpperLeft = Y_APP_ADS + rang * INTERVALLE_Y_ICONES_ADS;
        final String intituleApp = "Paris Metro Simulator";
        final String boutonApp = "images/metro.png";
        final String country = extractCountry(localeName);
        final String url = "https://appsto.re/" + country + "/agJtX.i";
        PlayN.log().info("locale = " + localeName + ", url = " + url);
        return new AppAd(xButtonUpperLeft, yButtonUpperLeft,
                intituleApp, boutonApp, url);
    }

    private static AppAd initSubwayAdOnAppStore(int rang, String localeName) {
        final int xButtonUpperLeft = X_APP_ADS;
        final int yButtonUpperLeft = Y_APP_ADS + rang * INTERVALLE_Y_ICONES_ADS;
        final String intituleApp = "NY Subway Driver";
        final String boutonApp = "images/subway.png";
        final String country = extractCountry(localeName);
        final String url = "https://appsto.re/" + country + "/jS8Zfb.i";
        PlayN.log().info("locale = " + localeName + ", url = " + url);
        return new AppAd(xButtonUpperLeft, yButtonUpperLeft,
                intituleApp, boutonApp, url);
    }

    private static AppAd initFoxGravityAdOnGooglePlay(int rang, boolean onMarket) {
        final int xButtonUpperLeft = X_APP_ADS;
        final int yButtonUpperLeft = Y_APP_ADS + rang * INTERVALLE_Y_ICONES_ADS;
        final String intituleApp = "Fox Gravity";
        final String boutonApp = "images/gravity.png";
        final String url = onMarket ? "market://details?id=gravity.android"
                : "http://play.google.com/store/apps/details?id=gravity.android";
        return new AppAd(xButtonUpperLeft, yButtonUpperLeft,
                intituleApp, boutonApp, url);
    }

    private static AppAd initBridgeTouchAdOnGooglePlay(int rang, boolean onMarket) {
        final int xButtonUpperLeft = X_APP_ADS;
        final int yButtonUpperLeft = Y_APP_ADS + rang * INTERVALLE_Y_ICONES_ADS;
        final String intituleApp = "BridgeTouch";
        final String boutonApp = "images/bridgetouch.png";
        final String url = onMarket ? "market://details?id=com.bridgetouch.android"
                : "http://play.google.com/store/apps/details?id=com.bridgetouch.android";
        return new AppAd(xButtonUpperLeft, yButtonUpperLeft,
                intituleApp, boutonApp, url);
    }

    private static AppAd initMetroAdOnGooglePlay(int rang, boolean onMarket) {
        final int xButtonUpperLeft = X_APP_ADS;
        final int yButtonUpperLeft = Y_APP_ADS + rang * INTERVALLE_Y_ICONES_ADS;
        final String intituleApp = "Paris Metro Simulator";
        final String boutonApp = "images/metro.png";
        final String url = onMarket ? "market://details?id=metro.android"
                : "http://play.google.com/store/apps/details?id=metro.android";
        return new AppAd(xButtonUpperLeft, yButtonUpperLeft,
                intituleApp, boutonApp, url);
    }

    private static AppAd initSubwayAdOnGooglePlay(int rang, boolean onMarket) {
        final int xButtonUpperLeft = X_APP_ADS;
        final int yButtonUpperLeft = Y_APP_ADS + rang * INTERVALLE_Y_ICONES_ADS;
        final String intituleApp = "NY Subway Driver";
        final String boutonApp = "images/subway.png";
        final String url = onMarket ? "market://details?id=subway.android"
                : "http://play.google.com/store/apps/details?id=subway.android";
        return new AppAd(xButtonUpperLeft, yButtonUpperLeft,
                intituleApp, boutonApp, url);
    }

    /**
     * Fixed link that ignores the store and the locale.
     */
    private static AppAd initMetroAdOnline(int rang) {
        final int xButtonUpperLeft = X_APP_ADS;
        final int yButtonUpperLeft = Y_APP_ADS + rang * INTERVALLE_Y_ICONES_ADS;
        final String intituleApp = "Paris Metro Simulator";
        final String boutonApp = "images/metro.png";
        final String url = "http://game-one.example/";
        return new AppAd(xButtonUpperLeft, yButtonUpperLeft,
                intituleApp, boutonApp, url);
    }

    private static AppAd initSubwayAdOnline(int rang) {
        final int xButtonUpperLeft = X_APP_ADS;
        final int yButtonUpperLeft = Y_APP_ADS + rang * INTERVALLE_Y_ICONES_ADS;
        final String intituleApp = "NY Subway Driver";
        final String boutonApp = "images/subway.png";
        final String url = "http://game-two.example/";
        return new AppAd(xButtonUpperLeft, yButtonUpperLeft,
                intituleApp, boutonApp, url);
    }
    
    /**
     * Format of the web link :
     * http://www.amazon.com/gp/mas/dl/android?asin=B00ZDWNFJS
     * Format of the app deep link :
     * amzn://apps/android?asin=B00ZDWNFJS
     * @param rang
     * @param onMarket true for the app deep link, false for the web link.
     * @param localeName
     * @return 
     */
    private static AppAd initFoxGravityAdOnAmazonAppShop(int rang, boolean onMarket, String localeName) {
        // The domain is computed even for the deep link, which does not use it.
        final int xButtonUpperLeft = X_APP_ADS;
        final int yButtonUpperLeft = Y_APP_ADS + rang * INTERVALLE_Y_ICONES_ADS;
        final String intituleApp = "Fox Gravity";
        final String boutonApp = "images/gravity.png";
        String domain = extractAmazonDomain(localeName);
        final String asin = "B00ZDWNFJS";
        final String url = 
                (onMarket ? "amzn://apps/android?asin=" : "http://www.amazon." + domain + "/gp/mas/dl/android?asin=") 
                + asin;
        return new AppAd(xButtonUpperLeft, yButtonUpperLeft,
                intituleApp, boutonApp, url);
    }

    /**
     * Maps the locale's country to an Amazon top-level domain and defaults to "com". Examples:
     * "ja" becomes "jp" and then "co.jp"; "en_GB" gives "co.uk"; "nl" gives "com".
     */
    private static String extractAmazonDomain(String localeName) {
        String country = extractCountry(localeName);
        String domain = "com";
        // Both the language form and the country form are accepted, because extractCountry returns
        // the bare lowercased name when there is no separator.
        if ("ja".equals(country) || "jp".equals(country)) {
            domain = "co.jp";
        } else if ("gb".equals(country) || "uk".equals(country)) {
            domain = "co.uk";
        } else if ("au".equals(country)) {
            domain = "co.au";
        } else if ("br".equals(country)) {
            domain = "co.br";
        } else if ("ca".equals(country) || "cn".equals(country)
                || "fr".equals(country) || "de".equals(country)
                || "it".equals(country) || "es".equals(country)) {
            // Countries whose domain is the plain country code.
            domain = country;
        } 
        return domain;
    }
    private static AppAd initMetroAdOnAmazonAppShop(int rang, boolean onMarket, String localeName) {
        final int xButtonUpperLeft = X_APP_ADS;
        final int yButtonUpperLeft = Y_APP_ADS + rang * INTERVALLE_Y_ICONES_ADS;
        final String intituleApp = "Paris Metro Simulator";
        final String boutonApp = "images/metro.png";
        String domain = extractAmazonDomain(localeName);
        final String asin = "B00K0TRE6Y";
        final String url = 
                (onMarket ? "amzn://apps/android?asin=" : "http://www.amazon." + domain + "/gp/mas/dl/android?asin=")
                + asin;
        return new AppAd(xButtonUpperLeft, yButtonUpperLeft,
                intituleApp, boutonApp, url);
    }

    private static AppAd initSubwayAdOnAmazonAppShop(int rang, boolean onMarket, String localeName) {
        final int xButtonUpperLeft = X_APP_ADS;
        final int yButtonUpperLeft = Y_APP_ADS + rang * INTERVALLE_Y_ICONES_ADS;
        final String intituleApp = "NY Subway Driver";
        final String boutonApp = "images/subway.png";
        String domain = extractAmazonDomain(localeName);
        final String asin = "B01N8R64T1";
        final String url = 
                (onMarket ? "amzn://apps/android?asin=" : "http://www.amazon." + domain + "/gp/mas/dl/android?asin=")
                + asin;
        return new AppAd(xButtonUpperLeft, yButtonUpperLeft,
                intituleApp, boutonApp, url);
    }

    /**
     * Returns the lowercased part after the first '_' or, failing that, the first '-'. With no
     * separator it returns the whole name, with a few languages mapped to countries.
     */
    private static String extractCountry(String localeName) {        
        if (StringUtils.isEmpty(localeName)) {
            // Null or empty input is treated as "en_us" and yields "us".
            localeName = "en_us";
        }
        int index = localeName.indexOf('_');
        if (index < 0) {
            // '_' is tried before '-', so "pt-BR" and "pt_BR" both give "br".
            index = localeName.indexOf('-');
        }
        String country = index < 0 ? "" : localeName.substring(index + 1).toLowerCase();
        if (StringUtils.isEmpty(country)) {
            // No separator: "fr" stays "fr", while "en" and "default" become "us", "ko" becomes
            // "kr" and "ja" becomes "jp".
            country = localeName.toLowerCase();
            if ("en".equals(country) || "default".equals(country)) {
                country = "us";
            } else if ("ko".equals(country)) {
                country = "kr";
            } else if ("ja".equals(country)) {
                country = "jp";
            }
        }
        return country;
    }

    /**
     * Appends to appAds, in input order, one ad for each known store and app pair; unknown pairs
     * are skipped. Only a built ad advances the rank, so skipped ids leave no gap:
     * ["amazon.metro", "itunes.bridgetouch", "itunes.subway"] puts metro at rank 0 and subway at
     * rank 1, y 321.
     */
    static void initAppAds(Collection<String> appAdIds, Collection<AppAd> appAds, String language) {
        int rang = 0;
        for (String appAdId : appAdIds) {
            // An id with no '.' gives -1 here, and substring(0, -1) then throws
            // StringIndexOutOfBoundsException.
            int separatorIndex = appAdId.indexOf('.');
            final String store = appAdId.substring(0, separatorIndex);
            final String app = appAdId.substring(separatorIndex + 1);
            AppAd appAd = null;
            // Logs the rank before any increment, also for ids that produce no ad.
            PlayN.log().info("AppAd : " + app + " on " + store + " at rank " + rang);
            if ("googleplay".equals(store)) {
                if ("foxgravity".equals(app)) {
                    appAd = initFoxGravityAdOnGooglePlay(rang++, false);
                } else if ("bridgetouch".equals(app)) {
                    appAd = initBridgeTouchAdOnGooglePlay(rang++, false);
                } else if ("metro".equals(app)) {
                    appAd = initMetroAdOnGooglePlay(rang++, false);
                } else if ("subway".equals(app)) {
                    appAd = initSubwayAdOnGooglePlay(rang++, false);
                }
            } else if ("amazon".equals(store)) {
                if ("foxgravity".equals(app)) {
                    // language is passed as the locale name for the store links.
                    appAd = initFoxGravityAdOnAmazonAppShop(rang++, false, language);
                } else if ("metro".equals(app)) {
                    appAd = initMetroAdOnAmazonAppShop(rang++, false, language);
                } else if ("subway".equals(app)) {
                    appAd = initSubwayAdOnAmazonAppShop(rang++, false, language);
                }
            } else if ("itunes".equals(store)) {
                if ("foxgravity".equals(app)) {
                    appAd = initFoxGravityAdOnAppStore(rang++, language);
                } else if ("metro".equals(app)) {
                    appAd = initMetroAdOnAppStore(rang++, language);
                } else if ("subway".equals(app)) {
                    appAd = initSubwayAdOnAppStore(rang++, language);
                }
            } else if ("html".equals(store)) {
                if ("metro".equals(app)) {
                    appAd = initMetroAdOnline(rang++);
                } else if ("subway".equals(app)) {
                    appAd = initSubwayAdOnline(rang++);
                }
            }
            if (appAd != null) {
                appAds.add(appAd);
            }
        }

    }
}
