/*
 * Abstract track section that only passes its decors to Section.
 */
package metro.lib;

public abstract class Voie extends Section {

	public Voie (final Decor... decors) {
		super(decors);
	}
	
}
