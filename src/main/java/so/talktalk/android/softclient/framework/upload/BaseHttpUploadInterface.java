/*
 * Supplies the key-value data for one upload, keyed by BaseHttpUplaodParams names.
 */
package so.talktalk.android.softclient.framework.upload;

import java.util.Map;

/**
 * 建造上传数据接口
 */
public interface BaseHttpUploadInterface {
	public Map buildUploadData();
}
