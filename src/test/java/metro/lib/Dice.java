/*
 * Makes chance fixed in tests; the bound is ignored, so a value outside it comes back unchanged.
 */
package metro.lib;

import java.util.Random;

/**
 * A Random whose every nextInt(bound) is the same value.
 */
class Dice extends Random {

	private final int value;

	Dice(final int value) {
		this.value = value;
	}

	@Override
	public int nextInt(int bound) {
		return value;
	}
}
