/*
 * Screen for choosing how to recover a password. The phone-number text opens RetrievePWActivity,
 * the mailbox text opens RetrievePWActivity_mailbox, and the back button finishes. onCreate loads
 * the layout and a color state list, and initParam applies that list to both texts. Each created
 * instance is stored in the public static choiceActivity field, where other classes can reach it.
 */
package so.talktalk.android.softclient.login.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.tt.R;

public class ChoiceActivity extends BaseActivity{
	private Button choiceretrievePW_BT_back;
	private TextView choiceretrievePW_TV_phoneNO,choiceretrievePW_TV_mailBox;
	ColorStateList  csl;
	/**
	 * Reassigned on every onCreate and never cleared in this class, so it points to the last
	 * created instance even after that screen has finished.
	 */
	public static ChoiceActivity choiceActivity;
	@Override
	public void onCreate(Bundle icicle) {
		setContentView(R.layout.choiceretrieve_pw);
		// If this lookup yields null, initParam leaves both texts in their layout colors.
		csl = getBaseContext().getResources().getColorStateList( R.color.tab_font_selectorcard );
		super.onCreate(icicle);
		choiceActivity = this;
		
		
	}
	
	@Override
	public void findViewByIds() {
		choiceretrievePW_BT_back = (Button) findViewById(R.id.choiceretrievePW_BT_back);
		choiceretrievePW_TV_phoneNO = (TextView) findViewById(R.id.choiceretrievePW_TV_phoneNO);
		choiceretrievePW_TV_mailBox = (TextView) findViewById(R.id.choiceretrievePW_TV_mailBox);
	}

	@Override
	public void initParam() {
		//对TextView颜色列表赋值 
		if(csl!=null){
			choiceretrievePW_TV_phoneNO.setTextColor(csl);
			choiceretrievePW_TV_mailBox.setTextColor(csl);
		}
	}

	@Override
	public void loadData() {
		
	}

	@Override
	public void releaseParam() {
		
	}

	@Override
	public void setButtonListener() {
		ButtonListener buttonListener = new ButtonListener();
		choiceretrievePW_BT_back.setOnClickListener(buttonListener);
		choiceretrievePW_TV_phoneNO.setOnClickListener(buttonListener);
		choiceretrievePW_TV_mailBox.setOnClickListener(buttonListener);
	}
	
	protected class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Log.i(TAG, "v.getId()::" + v.getId());
			switch (v.getId()) {
			case R.id.choiceretrievePW_BT_back:
				finish();
				break;
			case R.id.choiceretrievePW_TV_phoneNO:
				Intent intentphoneNO = new Intent();
				intentphoneNO.setClass(mContext, RetrievePWActivity.class);
				// This screen stays open underneath, unlike the AuthActivity buttons, so Back from
				// either recovery screen returns here.
				startActivity(intentphoneNO);
				break;
			case R.id.choiceretrievePW_TV_mailBox:
				Intent intent_mailBox = new Intent();
				intent_mailBox.setClass(mContext, RetrievePWActivity_mailbox.class);
				startActivity(intent_mailBox);
				break;
			}
		}
	}
	
	
}
