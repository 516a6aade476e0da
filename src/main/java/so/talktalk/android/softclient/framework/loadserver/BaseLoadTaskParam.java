package so.talktalk.android.softclient.framework.loadserver;

import java.util.Vector;

/**
 * Task type and parameters passed to a BaseLoadTask.
 * 
 */
public class BaseLoadTaskParam {

	/**
	 * Service task type
	 */
	private int taskType = 0;

	/**
	 * params data
	 */
	private Vector<Object> params = new Vector<Object>();

	public BaseLoadTaskParam() {
	}

	/**
	 * @category setting task type
	 * @param type
	 */
	public void setTaskType(int type) {
		taskType = type;
	}

	/**
	 * @category getting task type
	 * @return
	 */
	public int getTaskType() {
		return taskType;
	}

	/**
	 * @category binding param data
	 * @param params
	 */
	public void setParams(Vector<Object> params) {
		// Keeps the caller's vector itself, so later addParam or reset calls change that vector
		// too.
		this.params = params;
	}

	/**
	 * @category getting binded params data
	 * @return
	 */
	public Vector<Object> getParams() {
		return params;
	}

	/**
	 * @category add value
	 * @param object
	 */
	public void addParam(Object object) {
		params.add(object);
	}

	/**
	 * @category get value
	 * @param index
	 * @return
	 */
	public Object getParam(int index) {
		Object value = null;
		// An index past the end yields null. A negative index reaches elementAt and throws.
		if (index < params.size()) {
			value = params.elementAt(index);
		}
		return value;

	}

	public int getIntParam(int index) {
		int value = 0;
		if (index < params.size())
			try {
				// A non-numeric value yields 0. For example, "12" gives 12, while "abc" or a null
				// element gives 0.
				value = Integer.parseInt("" + params.elementAt(index));
			} catch (Exception e) {
				e.printStackTrace();
			}
		return value;
	}

	public String getStrParam(int index) {
		String value = "";
		if (index < params.size())
			try {
				// A null element becomes "null". An index past the end gives "".
				value = String.valueOf(params.elementAt(index));
			} catch (Exception e) {
				e.printStackTrace();
			}
		return value;
	}

	/**
	 * @category 恢复初始化
	 */
	public void reset() {
		taskType = 0;
		params.removeAllElements();
	}
}
