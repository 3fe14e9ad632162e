/*
 * Two-valued flag for whether a spark is present.
 */
package metro.lib;

public enum SparkState {
	NO, YES
}
