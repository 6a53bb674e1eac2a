/*
 * Callback pair that DeleteConfirmDialog calls from its confirm button.
 */
package obbetra.filexpert.view.activity.photo;

public interface DeleteCallback {
    void onConfirm();

    void onCancel();
}
