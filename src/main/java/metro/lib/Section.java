/*
 * Base for a stretch of line made of decors; the constructor links each decor back to its section,
 * and by default a section never triggers a power failure.
 */
package metro.lib;

import java.util.Random;

public abstract class Section {

	Decor[] decors;
	protected Section (final Decor[] decors) {
		this.decors = decors;
		if (decors != null) {
			for (final Decor decor : decors) {
				decor.setSection(this);
			}
		}
	}
	public Decor[] decors() {
		return decors;
	}
	public boolean hasPanneDeCourant(AbstractMetroGame metro, Random random) {
		return false;
	}
}
