/*
 * Four callbacks: prepare, complete, and get or set an int status.
 */
package obbetra.filexpert.presenter.operation;

public interface OperationView {
    void onPrepare();

    int getStatus();

    void setStatus(int state);

    void onComplete();
}
