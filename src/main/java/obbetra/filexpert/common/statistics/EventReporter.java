package obbetra.filexpert.common.statistics;

import obbetra.filexpert.stats.StatsCollector;

/**
 * Counts a user event about a place in an account (the account and path only tell which place the
 * user acted on; the count is kept by event code).
 */
public class EventReporter {
    public static void report(int event, int accountId, String accountName, String path) {
        StatsCollector.countEvent(event);
    }
}
