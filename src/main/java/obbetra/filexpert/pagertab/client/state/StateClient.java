/*
 * Contract for objects that expose a stack of running states.
 */
package obbetra.filexpert.pagertab.client.state;

import java.util.Stack;

import obbetra.filexpert.FeRunningState;

public interface StateClient {
    public Stack<FeRunningState> getStates();
}
