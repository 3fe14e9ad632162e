/*
 * Lets tests load real PlayN assets without a display. registerOnce installs one headless platform
 * for the whole JVM. runUntil pumps its run queue until a condition holds, and layers filters the
 * root layer's direct children. Tests call registerOnce in setup, build objects that request
 * images, then call runUntil until widths are non-zero or a watcher is done.
 */
package metro.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.Layer;
import playn.core.PlayN;
import playn.java.JavaPlatform;

/**
 * PlayN's own Java platform, registered once per test JVM without a window or native library,
 * with a way to run its queued callbacks: images finish loading, and AssetWatcher listeners fire,
 * only when the run queue executes.
 */
final class HeadlessPlatform extends JavaPlatform {

	private static HeadlessPlatform instance;

	private HeadlessPlatform(final Config config) {
		super(config);
	}

	/**
	 * Synchronized and cached, so repeated setups never register a second platform.
	 */
	static synchronized HeadlessPlatform registerOnce() {
		if (instance == null) {
			final Config config = new Config();
			config.headless = true;
			config.storageFileName = "metro-lib-tests";
			instance = new HeadlessPlatform(config);
			PlayN.setPlatform(instance);
		}
		return instance;
	}

	/**
	 * Runs the queued callbacks until done, such as an image loaded, for ten seconds at most.
	 */
	static void runUntil(final BooleanSupplier done) throws InterruptedException {
		final long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// The queue runs before the first check, so callbacks already queued count; the 5 ms
			// sleep gives loading time between passes.
			registerOnce().runQueue.execute();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("not done in time");
			}
			Thread.sleep(5);
		}
	}

	/**
	 * The root layer's image layers that match.
	 */
	static List<ImageLayer> layers(final Predicate<ImageLayer> which) {
		final List<ImageLayer> layers = new ArrayList<ImageLayer>();
		final GroupLayer root = PlayN.graphics().rootLayer();
		// Only direct children are scanned; image layers inside nested groups are not found.
		for (int i = 0; i < root.size(); i++) {
			final Layer layer = root.get(i);
			if (layer instanceof ImageLayer && which.test((ImageLayer) layer)) {
				layers.add((ImageLayer) layer);
			}
		}
		return layers;
	}
}
