/*
 * Callback for a view change, identified by an int type code.
 */
package obbetra.filexpert.eventlistener;

public interface  OnViewChangeListener {

    void OnViewChange(int type);	
}
