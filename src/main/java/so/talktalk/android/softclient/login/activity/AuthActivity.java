/*
 * Start screen offering register and login buttons. On creation it calls the static AuthListener.
 * On first run, when no "timeid" is stored, it saves a marker and asks the launcher for a
 * home-screen shortcut if the favorites table has none titled with the app name. loadData finishes
 * the screen when the local account table already holds an entry. Otherwise the buttons open
 * RegisterActivity or LoginActivity and close this screen. Menu, Home, Search and Power key-downs
 * are reported as unhandled.
 */
package so.talktalk.android.softclient.login.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.android.softclient.framework.util.PushSharePreference;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.login.others.AuthListener;
import so.talktalk.tt.R;

/**
 * 功能：启动之后的界面 <br>
 */
public class AuthActivity extends BaseActivity {
	Button auth_BT_Registered, auth_BT_Login;
	ImageView  image_animation;
	/**
	 * Static and set through setAuthListeners. onCreate calls it without a null check, so it must
	 * be set before this activity is created, or onCreate throws NullPointerException.
	 */
	private static AuthListener authListener;
	private PushSharePreference preference;

	public static void setAuthListeners(AuthListener authListeners) {
		AuthActivity.authListener = authListeners;
	}

	@Override
	public void onCreate(Bundle icicle) {
		Log.i(TAG, "AuthActivity::");
		setContentView(R.layout.authactivity);
		
		super.onCreate(icicle);

		authListener.doOnce();
		
		preference = new PushSharePreference(this);
		if (preference.getFirstEntrance().equals("")) {//如果发现是第一次访问。添加快捷方式并保存键值对
			// The launcher is queried twice. Only the second result decides whether to add the
			// shortcut; firstCome is just printed.
			boolean firstCome = judgeShoutcutInstalled(this);
			System.out.println("judgeShoutcutInstalled(this)==============================="+firstCome);
			// The marker is saved before the shortcut attempt, so the check and the broadcast
			// happen at most once until the "timeid" key is removed, whatever the launcher does
			// with the request.
			preference.saveFirstEntrance("123");
			if (!judgeShoutcutInstalled(this)) {
				addShortcut();
			}
		}
	}

	@Override
	public void findViewByIds() {
		image_animation = (ImageView) findViewById(R.id.anth_IV_animation);
		auth_BT_Registered = (Button) findViewById(R.id.auth_BT_Registered);
		auth_BT_Login = (Button) findViewById(R.id.auth_BT_Login);
	}

	@Override
	public void initParam() {
	}

	@Override
	public void loadData() {
		// Each branch closes the database. When an account row exists, the screen finishes instead
		// of waiting for a button press.
		DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(mContext);
		Log.i(TAG, "LoginActivity" + "mDb.ifOpen()::" + mDb.ifOpen());
		RegisterEntity entity = mDb.queryAccountTable();
		if (entity != null) {
			
			mDb.close();//关闭数据库 
			
			finish();
		} else {
			mDb.close();
		}
	}

	@Override
	public void releaseParam() {
	}

	private void playAnimation() {
	}
	
	@Override
	public void setButtonListener() {
		ButtonListener buttonListener = new ButtonListener();
		auth_BT_Registered.setOnClickListener(buttonListener);
		auth_BT_Login.setOnClickListener(buttonListener);
	}
	
	@Override
	public void taskComplete(BaseEntity result) {
		
	}
	
	/**
	 * description:判断快捷方式是否安装
	 * @param context
	 * @return
	 */
	private boolean judgeShoutcutInstalled(Context context) {
		// Queries the launcher favorites provider for a row titled with app_name. A null cursor or
		// zero rows counts as not installed, which leads onCreate to add the shortcut.
		boolean isInstallShortcut = false;
		final ContentResolver cr = context.getContentResolver();
		final Uri CONTENT_URI = Uri
				.parse("content://com.android.launcher.settings/favorites?notify=true");
		Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" },
				"title=?",
				new String[] { getResources().getString(R.string.app_name) }, null);
		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		return isInstallShortcut;
	}
	
	/**
	 * description:添加快捷方式
	 */
	private void addShortcut() {
		// Sends the launcher's INSTALL_SHORTCUT broadcast for a MAIN/LAUNCHER intent to
		// EntranceActivity with the appicon drawable. Whether a shortcut appears depends on the
		// launcher acting on this broadcast.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		
		// 快捷方式的名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// 是否允许重复创建
		shortcut.putExtra("duplicate", false);
		
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setClass(this, EntranceActivity.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.appicon);
		// 设置图标
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		
		// 发送广播
		sendBroadcast(shortcut);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keyCode::"+keyCode);
		// Returning false for these keys skips super.onKeyDown, so the activity does not handle
		// them. Every other key, including Back, goes to the base handling.
		if(keyCode==KeyEvent.KEYCODE_MENU||keyCode==KeyEvent.KEYCODE_HOME||keyCode==KeyEvent.KEYCODE_SEARCH||keyCode==KeyEvent.KEYCODE_POWER){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	};
	/**
	 * 功能：注册按钮和登录按钮监听器 <br>
	 */
	private class ButtonListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// Only the two buttons registered in setButtonListener reach this listener, so each
			// click sets a target class. The screen then finishes, so Back from the next screen
			// does not return here.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.auth_BT_Registered:
				intent.setClass(mContext, RegisterActivity.class);
				break;
			case R.id.auth_BT_Login:
				intent.setClass(mContext, LoginActivity.class);
				break;
			}
			startActivity(intent);
			AuthActivity.this.finish();
		}
	}
}
