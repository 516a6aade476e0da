/*
 * Settings screen that shows the ui_setting layout without a title bar; its lifecycle hooks have
 * no bodies, and its click handler reads the view id without using it.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.tt.R;

public class ISettingActivity  extends BaseActivity implements View.OnClickListener{
	
	private static final String mTag = "ISettingActivity";
	Context mContext;


	
	@Override
	public void onCreate(Bundle icicle) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
		setContentView(R.layout.ui_setting);
		super.onCreate(icicle);
		// mContext is set only after super.onCreate returns, so it is null during any callbacks
		// made inside that call.
		mContext = this;
		
	}

	@Override
	public void initParam() {


	}

	@Override
	public void findViewByIds() {

	}

	@Override
	public void setButtonListener() {

	}

	@Override
	public void loadData() {
		
				
	}

	@Override
	public void releaseParam() {

	}

	@Override
	public void onClick(View v) {
		v.getId();
		
	}

}
