/*
 * Elevated track section with nothing beyond what Voie provides.
 */
package metro.lib;

public class VoieAerienne extends Voie {

	public VoieAerienne (final Decor... decors) {
		super(decors);
	}
	
}
