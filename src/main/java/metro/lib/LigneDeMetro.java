/*
 * Keeps a fixed array of stations and links each one back to this line with its position;
 * StationTest checks the indexes 0 and 1.
 */
package metro.lib;

/**
 * A line: its stations in order, and its longest platform in px.
 */
public class LigneDeMetro {

	private final int largeurQuaiMax;
	private final Station[] stations;

	/**
	 * Each station gets this line and its index in it.
	 */
	public LigneDeMetro (final int largeurQuaiMax, final Station... stations) {
		this.largeurQuaiMax = largeurQuaiMax;
		// The varargs array is kept, not copied; a null station throws at setLigne, and getStation
		// throws on an out-of-range index.
		this.stations = stations;
		for (int i = 0; i < stations.length; i++) {
			stations[i].setLigne(this);
			stations[i].setIndex(i);
		}
	}

	public Station getStation(final int index) {
		return stations[index];
	}

	public int getLargeurQuaiMax() {
		return largeurQuaiMax;
	}
}
