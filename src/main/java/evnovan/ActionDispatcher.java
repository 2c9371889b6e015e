/*
 * Turns a request callback into a yes/no result: the action list given at construction goes back
 * to the listener with true or false.
 */
package evnovan;

import java.util.List;

import pelmelix.wup.taf.jce.JceStruct;

public class ActionDispatcher implements ActionCallback {
    public List<ActionModel> actions;
    public ResultListener listener;

    public interface ResultListener {
        void onResult(List<ActionModel> actions, boolean result);
    }

    public ActionDispatcher(List<ActionModel> actions, ResultListener listener) {
        this.actions = actions;
        this.listener = listener;
    }

    @Override
    public void onResponse(int errorCode, JceStruct rspBody) {
        // Success needs both a zero error code and a non-null body, so a zero code with a null
        // body still reports false.
        if (errorCode == 0 && rspBody != null) {
            listener.onResult(actions, true);
        } else {
            listener.onResult(actions, false);
        }
    }
}
