/*
 * Reuses the archive preview hand-off to the main screen, changing only the counted event and the
 * action type passed on.
 */
package obbetra.filexpert.view.activity.archive;

import obbetra.filexpert.stats.StatsCollector;

public class ArchiveExtractActivity extends ArchivePreviewActivity {
    @Override
    protected void logPreviewEvent() {
        StatsCollector.countEvent(415);
    }

    @Override
    protected int getActionType() {
        return 3;
    }
}
