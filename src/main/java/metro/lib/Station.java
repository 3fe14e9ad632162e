/*
 * A platform section that fills its decors with waiting riders when first opened and may add one
 * suspect. The passenger share is kept as a fraction, riders go from the last decor backwards, and
 * each is spaced at a random gap measured from the end of the usable platform. The station also
 * keeps a bonus total and flags for main station, terminus before the depot and suspect presence.
 */
package metro.lib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class Station extends Section {
	
	public static final int DISTANCE_USAGER_PIXEL = 50;

	private LigneDeMetro ligne;
	private boolean open;
	
	private final double pourcentagePassagers;
	private int index;
	private String name;

	private int bon;
	private boolean terminusAvantGarage = false;
	private boolean bomb;
	private boolean mainStation;
	
	public Station (final String name, final int pourcentagePassagers, final Decor... decors) {
		super(decors);
		this.name = name;
		for (final Decor decor : decors) {
			// Integer.MAX_VALUE from debutDecorDeQuai is treated as unset and replaced by 0 before
			// the decor is linked to this station.
			if (decor.debutDecorDeQuai() == Integer.MAX_VALUE) {
				decor.debutDecorDeQuai(0);
			}
			decor.setStation(this);
		}
		// A whole percentage becomes a fraction: 40 is stored as 0.4.
		this.pourcentagePassagers = ((double) pourcentagePassagers) / 100;
	}
	
	public boolean isOpen() {
		return open;
	}

	public boolean open(final ArrayList<Passager> usagers, final Random random, final int probabiliteSuspect, final Passager suspect) {
		// Opening happens once; later calls return false without placing anyone. An empty list
		// still marks the station open.
		if (open) {
			return false;
		}
		open = true;
		final int nombreUsagers = usagers.size();
		if (nombreUsagers == 0) {
			return false;
		}
		// The 125 px gap only sizes the first decor's count; after the first rider it is redrawn
		// between 75 and 124 px.
		int distanceInterPassagers = 5 * DISTANCE_USAGER_PIXEL / 2;
		// le premier decor n'accueille des usagers qu'a la premiere station de la ligne
		final int first = ligne.getStation(0) == this ? 0 : 1;
		final Iterator<Passager> iterator = usagers.iterator();
		for (int d = decors.length - 1; d >= first; d--) {
			final Decor decor = decors[d];
			// Usable length is the decor's background width or the maximum platform width minus
			// 220 plus the decor's platform start, whichever is smaller.
			final float longueurQuaiDecor = Math.min(decor.backgroundWidth(), ligne.getLargeurQuaiMax() - 220 + decor.debutDecorDeQuai());
			// With a usable length of 1000, a share of 0.4 and a 125 px gap: 1 + (int)(0.4 * 8) =
			// 4 riders. Each decor gets at least one while riders remain.
			final int nombreUsagersDuDecor = 1 + (int) (pourcentagePassagers * (longueurQuaiDecor / distanceInterPassagers));
			for (int j = 0; j < nombreUsagersDuDecor && iterator.hasNext(); j++) {
				final Passager usager = iterator.next();
				distanceInterPassagers = 3 * DISTANCE_USAGER_PIXEL / 2 + random.nextInt(50);
				// Riders are placed leftwards from the end of the usable length, j gaps back,
				// using the gap just drawn.
				decor.moveUsager(longueurQuaiDecor - j * distanceInterPassagers, usager);
			}
		}
		// A chance of probabiliteSuspect out of 100: with 10, ten of the hundred nextInt results
		// qualify. The suspect goes on the last decor with a 300 px margin instead of 220, and
		// only this path returns true.
		if (probabiliteSuspect > 0 && random.nextInt(100) < probabiliteSuspect) {
			// Le suspect est place au bout du dernier decor
			final Decor dernierDecor = decors[decors.length - 1];
			final float longueurQuaiDecor = Math.min(dernierDecor.backgroundWidth(), ligne.getLargeurQuaiMax() - 300 + dernierDecor.debutDecorDeQuai());
			dernierDecor.moveUsager(longueurQuaiDecor, suspect);
			bomb = true;
			return true;
		}
		return false;
	}

	public boolean hasSuspect () {
		return bomb;
	}
	
	public LigneDeMetro getLigne() {
		return ligne;
	}

	public void setLigne(final LigneDeMetro ligne) {
		this.ligne = ligne;
	}
	
	public long getNextArrival () {
		// Taken from the last decor's before(); 0 when the station has no decors.
		return decors.length == 0 ? 0L : decors[decors.length - 1].before();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public String getName () {
		return name;
	}

	public void addBPassager(int bon) {
		// Adds to the bonus, while setBonus overwrites it.
		this.bon += bon;
	}

	public int getBon() {
		return bon;
	}

	public boolean isTerminusAvantGarage() {
		return terminusAvantGarage;
	}

	public Station terminusAvantGarage(boolean t) {
		this.terminusAvantGarage = t;
		return this;
	}

	public void setBonus(int b) {
		this.bon = b;
	}

	public boolean isMainStation() {
		return mainStation;
	}

	public Station setMainStation(boolean mainStation) {
		this.mainStation = mainStation;
		return this;
	}
}
