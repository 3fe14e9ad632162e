/*
 * The four states a signal can show, from green to solid red.
 */
package metro.lib;

public enum SemaphoreState {
	GREEN, ORANGE, RED_BLINKING, RED
}
