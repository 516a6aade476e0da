/*
 * Holds one shared list of activities that callers push as they open, so clean can finish every
 * one still running at once and popActivity can finish a single one.
 */
package so.talktalk.android.softclient.framework.util;

import android.app.Activity;

import java.util.List;
import java.util.Stack;

public class ActivityStack {
	private List<Activity> stack = new Stack<Activity>();
	private static ActivityStack manager;

	public static ActivityStack getInstance() {
		if (manager == null) {
			manager = new ActivityStack();
		}
		return manager;
	}

	public void clean() {
		for (Activity activity : stack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		stack.clear();
	}

	public void popActivity(Activity activity) {
		// An activity that was never pushed is left running.
		if (stack.contains(activity)) {
			stack.remove(activity);
			activity.finish();
		}
	}

	public void pushActivity(Activity activity) {
		stack.add(activity);
	}
}
