/*
 * About screen: it shows one line built from two version strings and has no data to load, no
 * buttons and no listeners.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.os.Bundle;
import android.widget.TextView;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.tt.R;

/**
 * 说明: 关于，显示应用名、版本、网址和版权
 * 酷聊App客户端
 *
 */
public class AboutActivity extends BaseActivity {
	private TextView version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the version view exists when the base
		// class's onCreate runs.
		setContentView(R.layout.about);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByIds() {
		version = (TextView) findViewById(R.id.version);
	}

	@Override
	public void initParam() {
		// 版本号与升级检查、问题反馈用的是同一个字符串
		version.setText(getString(R.string.app_version) + getString(R.string.app_versionName));
	}

	@Override
	public void loadData() {
	}

	@Override
	public void releaseParam() {
	}

	@Override
	public void setButtonListener() {
	}
}
