package obbetra.filexpert.statistics;

/**
 * What StatisticsHelper counts.
 */
public interface Constants {
}
