/*
 * Names the phases the game can be in, with no data or behaviour.
 */
package metro.lib;

public enum GameState {
	
	PRESENTATION, LOADING, JEU, GAMEOVER, PAUSE
}
