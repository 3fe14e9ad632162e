/*
 * A track section that, in advanced mode only, can randomly report a power failure on each update,
 * with a per-second risk spread across updates.
 */
package metro.lib;

import java.util.Random;

public class Tunnel extends Voie {

	static final double RISQUE_PANNE_COURANT = 0.004;
	private double pourcentageRisquePanneDeCourant;
	
	public Tunnel (final Decor... decors) {
		super(decors);
		risquePanneDeCourant (RISQUE_PANNE_COURANT);
	}
	
	public Tunnel risquePanneDeCourant (final double pourcentageRisquePanneDeCourant) {
		// Scaled by 100000 to compare with an integer draw: the default 0.004 becomes 400.
		this.pourcentageRisquePanneDeCourant = 100000 * pourcentageRisquePanneDeCourant;
		return this;
	}

	@Override
	public boolean hasPanneDeCourant (final AbstractMetroGame metro, final Random random) {
    	// Le risque est reparti sur le nombre de mises a jour par seconde
    	if (pourcentageRisquePanneDeCourant != 0 && metro.isAdvancedMode()) {
	    	// If updateRate() returned 20 this is 400 / (1000 / 20) = 8, so each call fails with a
	    	// chance of 8 in 100000.
	    	double risk = pourcentageRisquePanneDeCourant / (1000.0 / metro.updateRate());
	    	double dice = random.nextInt(100000);
	    	return dice < risk;
    	} else {
    		return false;
    	}
	}

}
