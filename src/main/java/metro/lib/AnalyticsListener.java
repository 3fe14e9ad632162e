/*
 * Callback through which code reports that the line with the given id starts.
 */
package metro.lib;

public interface AnalyticsListener {

    void startLine(String lineId);
}
