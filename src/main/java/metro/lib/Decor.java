/*
 * Pairs one background image with a long value that before() returns, and links to a section and a
 * station that are set after construction. The image is requested in the constructor, so its width
 * reads 0 until it loads. Callers such as StationTest wait for a non-zero backgroundWidth before
 * laying out passengers.
 */
package metro.lib;

import playn.core.Image;
import playn.core.PlayN;

/**
 * One background image of a section. A station's decors are its platform.
 */
public class Decor {

	private final Image background;
	/**
	 * Only stored and returned by before(); nothing in this class reads it.
	 */
	private final long before;
	private Section section;
	private Station station;
	/**
	 * Where the platform starts in the image; Integer.MAX_VALUE until set.
	 */
	private int debutDecorDeQuai = Integer.MAX_VALUE;

	public Decor (final String backgroundPath, final long before) {
		background = PlayN.assets().getImage(backgroundPath);
		this.before = before;
	}

	public void setSection(final Section section) {
		this.section = section;
	}

	public void setStation(final Station station) {
		this.station = station;
	}

	public int debutDecorDeQuai() {
		return debutDecorDeQuai;
	}

	/**
	 * Returns this so the setting chains onto the constructor, as in new
	 * Decor(...).debutDecorDeQuai(100).
	 */
	public Decor debutDecorDeQuai(final int debutDecorDeQuai) {
		this.debutDecorDeQuai = debutDecorDeQuai;
		return this;
	}

	/**
	 * 0 until the image has loaded.
	 */
	public float backgroundWidth() {
		return background.width();
	}

	/**
	 * Puts a waiting passenger at x along the decor, with no slide from its previous place.
	 */
	public void moveUsager(final float x, final Passager usager) {
		// Setting px with x keeps the two equal, which StationTest checks for every placed
		// passenger.
		usager.setX(x);
		usager.setPx(x);
	}

	public long before() {
		return before;
	}
}
