/*
 * Holds a task type and an ordered list of untyped parameters. Its index getters return null, 0 or
 * "" instead of throwing when the index is at or past the end.
 */
package so.talktalk.android.softclient.framework.parser;

import java.util.Vector;

public class TaskParam {
    private int taskType = 0;

    private Vector<Object> params = new Vector<Object>();

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setParams(Vector<Object> params) {
        this.params = params;
    }

    public Vector<Object> getParams() {
        return params;
    }

    public void addParam(Object param) {
        params.add(param);
    }

    public Object getParam(int nPos) {
        Object param = null;
        // Only the upper bound is checked, so nPos must be non-negative.
        if (nPos < params.size()) {
            param = params.elementAt(nPos);
        }
        return param;
    }

    public int getIntParam(int nPos) {
        int result = 0;
        if (nPos < params.size()) {
            try {
                // Goes through text, so both Integer 7 and "7" give 7, while "7.5" or a null
                // element fails parsing and leaves 0.
                result = Integer.parseInt("" + params.elementAt(nPos));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String getStrParam(int nPos) {
        String result = "";
        if (nPos < params.size()) {
            try {
                // A null element gives the text "null".
                result = String.valueOf(params.elementAt(nPos));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void reset() {
        taskType = 0;
        // Empties the vector in place, so a vector handed in through setParams is cleared for its
        // other holders too.
        params.removeAllElements();
    }

}
