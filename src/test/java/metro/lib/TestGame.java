/*
 * Gives tests a concrete game whose init does nothing, so only the base class's star images get
 * loaded.
 */
package metro.lib;

/**
 * The smallest concrete game, on the headless platform, updated every 25 ms.
 */
class TestGame extends AbstractMetroGame {

	TestGame() {
		super(25);
	}

	@Override
	public void init() {
	}
}
