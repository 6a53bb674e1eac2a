/*
 * Holds a tab's stack of running states; getStates returns the one stack created with the object,
 * so callers change it in place.
 */
package obbetra.filexpert.pagertab.client.state;

import java.util.Stack;

import obbetra.filexpert.FeRunningState;

public class DefaultStateClient implements StateClient {

    private Stack<FeRunningState> mStates = new Stack<FeRunningState>();

    @Override
    public Stack<FeRunningState> getStates() {
        return mStates;
    }
}
