/*
 * Declares one no-argument callback, onProgressDone, for implementers to receive.
 */
package obbetra.filexpert.view.customview.progressbutton;

interface ProgressListener {
    void onProgressDone();
}
