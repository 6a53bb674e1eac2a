/*
 * Snapshots a CircularProgressButton's enabled flag and progress so they can be reapplied later;
 * captureProgress refreshes only the progress.
 */
package obbetra.filexpert.view.customview.progressbutton;

class ButtonState {
    private boolean enabled;
    private int progress;

    public ButtonState(CircularProgressButton button) {
        enabled = button.isEnabled();
        progress = button.getProgress();
    }

    public void captureProgress(CircularProgressButton button) {
        progress = button.getProgress();
    }

    public boolean getEnabled() {
        return enabled;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Applies at most one change per call: the progress if it differs, otherwise the enabled flag,
     * so when both differ it takes two calls.
     */
    public void restoreState(CircularProgressButton button) {
        if (button.getProgress() != getProgress()) {
            button.setProgress(getProgress());
        } else if(button.isEnabled() != getEnabled()) {
            button.setEnabled(getEnabled());
        }
    }
}
