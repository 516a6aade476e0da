/*
 * Shows the signed-in user's profile card: head image, nickname, gender, account number, and phone
 * and email binding rows, all read from the local account table. Each edit starts in a dialog from
 * onCreateDialog and sends a POST through HttpTaskQueue. The reply comes back in
 * taskComplete(BaseEntity), which writes the changed columns into the table and calls loadData to
 * redraw. A new head image goes from camera or gallery through onActivityResult and a crop to the
 * file named by DataBase.fileName. startServer then uploads it, taskComplete(int) posts the icon
 * update, and IHttpImageCache reloads the picture on a worker thread. LoadComplete hands that
 * picture to messageHandler, which sets it on the main thread.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.android.softclient.framework.entity.BaseEntity;
import so.talktalk.android.softclient.framework.http.HttpTaskQueue;
import so.talktalk.android.softclient.framework.loadserver.BaseLoadTask;
import so.talktalk.android.softclient.framework.loadserver.BaseLoadTaskParam;
import so.talktalk.android.softclient.framework.parser.BaseParserInterface;
import so.talktalk.android.softclient.framework.parser.TaskParam;
import so.talktalk.android.softclient.framework.pingback.IFeedBackPoint;
import so.talktalk.android.softclient.framework.util.ActivityStack;
import so.talktalk.android.softclient.framework.util.BaseCommon;
import so.talktalk.android.softclient.framework.util.BaseFileUtil;
import so.talktalk.android.softclient.framework.util.BaseUtil;
import so.talktalk.android.softclient.framework.util.ChineseString;
import so.talktalk.android.softclient.framework.util.DataBase;
import so.talktalk.android.softclient.login.activity.EntranceActivity;
import so.talktalk.android.softclient.login.activity.LoginActivity;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import so.talktalk.android.softclient.login.parser.HttpDataHandlePhoneNO;
import so.talktalk.android.softclient.login.parser.HttpDataRegister;
import so.talktalk.android.softclient.login.parser.HttpTaskType;
import so.talktalk.android.softclient.talktalk.activity.parser.NickNameParser;
import so.talktalk.android.softclient.talktalk.activity.parser.SexParser;
import so.talktalk.android.softclient.talktalk.activity.parser.UserInfoParser;
import so.talktalk.android.softclient.talktalk.adapter.Card_userMessage_adapter;
import so.talktalk.android.softclient.talktalk.entitiy.CardItemsEntity;
import so.talktalk.android.softclient.talktalk.login.GroupEntity;
import so.talktalk.android.softclient.talktalk.login.LoginEntity;
import so.talktalk.android.softclient.talktalk.login.ProcessListener;
import so.talktalk.android.softclient.talktalk.util.FileService;
import so.talktalk.android.softclient.talktalk.util.IHttpImageCache;
import so.talktalk.android.softclient.talktalk.util.ILoadImageComplete;
import so.talktalk.android.softclient.talktalk.util.CreateRoundedCornerBitmap;
import so.talktalk.tt.R;

/**
 * Acts as its own click listener, as the ProcessListener that receives both HTTP results
 * (taskComplete with an entity) and upload results (taskComplete with an int), and as the
 * ILoadImageComplete target for downloaded head images.
 */
public class CardActivity extends BaseActivity implements View.OnClickListener,ProcessListener,ILoadImageComplete{

	private ActivityStack stack;
	private CardActivity current;
	/**
	 * Static, so every instance shares it; messageHandler writes the rounded head bitmap into
	 * whichever view findViewByIds bound last.
	 */
	public static ImageView img_HeadImg;
	/**
	 * Static and set through setLoginEntity; taskComplete(int) copies it into DataBase.loginEntity
	 * just before the icon update request is sent.
	 */
	public static LoginEntity loginEntity;
	
	/**
	 * Colour list loaded in onCreate and applied again in loadData each time the nickname or
	 * gender text is replaced.
	 */
	ColorStateList csl ;
	/**
	 * Static download address for the head image, rebuilt in initParam and after a successful head
	 * update; it carries the screen width, token, user id and stored file name.
	 */
	public static String urlValue = "";

	

	/**
	 * Dialog ids handed to showDialog and dispatched by the switch in onCreateDialog; each must be
	 * distinct, or two dialogs would share one case.
	 */
	private static final int DIALOG_LIST_HeadImage = 5;
	
	private static final int DIALOG_SINGLE_CHOICE  = 1;//编辑性别对话框标识
	private static final int DIALOG_TEXT_ENTRY = 2;//编辑昵称对话框标识
	private static final int DIALOG_TEXT_EMAIL = 3;//编辑邮箱对话框标识
	private static final int DIALOG_TEXT_PHONENUMBER = 4;//编辑手机号对话框标识
	
	/**
	 * These two are positions in the select_dialog_items_editHead list (0 = camera, 1 = gallery),
	 * not dialog ids, even though their values overlap with the ids above.
	 */
	private static final int DIALOG_LIST_HeadImage_camera = 0;//头像编辑列表对话框
	private static final int DIALOG_LIST_HeadImage_local = 1;//头像编辑列表对话框
	
	/**
	 * Task type codes passed first into each TaskParam and read back with result.getTaskType() in
	 * taskComplete to pick the branch that stores the reply.
	 */
	private static final int HttpTask_ModifyNickName = 0; //昵称修改标识
	private static final int HttpTask_ModifySex = 1; //性别修改标识
	private static final int HttpTask_ModifyVertify = 2; //验证手机修改标识
	
	
	Button view_NickName;
	Button view_Sex;

	ImageView view_Sign;//加V标志
	
	private ArrayAdapter<String> adapter;//列表数据适配器
	
	/**
	 * Gender choice: false matches list index 0 and is shown as male, true matches index 1; it is
	 * sent as the text "false"/"true" and stored as-is in the Gender column.
	 */
	boolean mSexIndex = false;
	
	FrameLayout headTipsLayout;
	FrameLayout nameTipsLayout;
	FrameLayout cardGroupLayout;
	
	EditText edt_Name = null;     //编辑昵称输入框
	EditText edt_phoneNumber = null;     //编辑手机号码输入框
	
	/**
	 * Filled in initParam from the register record and used only to build urlValue.
	 */
	String strUserId = "";
	String strToken = "";
	
	/**
	 * startServer always sets this to 0, and taskComplete(int) acts only on case 0.
	 */
	private int currentTaskType;
	/**
	 * Taken from the application object in startServer and sent as the id of the icon update;
	 * distinct from strUserId above.
	 */
	private String strUserID;
	
	TextView view_TTNumber;
	
	/**
	 * Must be set before an upload completes, because startServerUpdateUser_framework and the
	 * head-update branch of taskComplete call getImg() on it.
	 */
	private GroupEntity upload;//上传时用来接受从数据里取得的数据	
	/**
	 * Written by LoadComplete on the loader thread and read by messageHandler on the main thread.
	 */
	Bitmap mHeadBitmap;														//用来获取服务器返回的位图
	
	private ListView lsit_card_userMessage;
	/**
	 * Always holds exactly two rows, phone first and email second; the positions 0 and 1 in the
	 * item click listener depend on this order.
	 */
	private List<CardItemsEntity> list_cardItemEntities;
	
	private Card_userMessage_adapter adapterUserMessage;
	
	private String[] countries = {"手机号", "邮箱",};
	
	private CardItemsEntity cardItems_phone;
	private CardItemsEntity cardItems_email;
	private CardItemsEntity cardItems_TT;
	
	private ListView list_items;
	
	/**
	 * Set to true before a capture without an output file, and back to false when that capture's
	 * result is handled.
	 */
	public boolean useCamera = false;//使用拍照或者从相册中取图片
	
	/**
	 * Created as a field initializer, so it binds to the looper of the thread that builds the
	 * activity, which is the main thread; views may only be touched there, so LoadComplete posts
	 * here instead of setting the image itself. msg.what is not read.
	 */
	private Handler messageHandler = new Handler(){
		public void handleMessage(Message msg) {
			Log.d("CardActivity", "LoadComplete============== 222222222222222222222222");
			img_HeadImg.setImageBitmap(getRoundedCornerBitmap(mHeadBitmap));
		}
	};
	/**
	 * The no-title feature is requested before setContentView, as Android requires it to be
	 * requested before content is added. The activity is pushed onto ActivityStack, and the colour
	 * list is applied to the two buttons, which must already be bound at that point.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_personcard_listview);
		super.onCreate(icicle);
		
		stack = ActivityStack.getInstance();
		stack.pushActivity(this);
		
		current = this;
		
		csl = getBaseContext().getResources().getColorStateList(R.color.tab_font_selectorcard);
	    if(csl != null){
	      System.out.println("card text color ============== 1111111111111111111");
	      view_NickName.setTextColor(csl);
	      view_Sex.setTextColor(csl);
	    }
	}
	
	public void initCardList(){
		// Fills the list with placeholder phone and email rows (hidden value, warning icon,
		// unbound) so the adapter has data before refreshList replaces both rows with the stored
		// values.
		lsit_card_userMessage = (ListView)findViewById(R.id.card_list);
        
        cardItems_phone = new CardItemsEntity("手机", "不可见",getResources().getDrawable(R.drawable.warning),"未绑定", R.drawable.list_bg_mid_selector);
        cardItems_email = new CardItemsEntity("邮箱", "不可见",getResources().getDrawable(R.drawable.warning),"未绑定", R.drawable.list_bg_down_selector);
        
        list_cardItemEntities = new ArrayList<CardItemsEntity>();
        list_cardItemEntities.add(cardItems_phone);
        list_cardItemEntities.add(cardItems_email);
        adapterUserMessage = new Card_userMessage_adapter(list_cardItemEntities, this);
        lsit_card_userMessage.setAdapter(adapterUserMessage);
	}
	
	@Override
	public void findViewByIds() {
		// initCardList runs first so that lsit_card_userMessage exists before setButtonListener
		// attaches its item listener.
		initCardList();
		img_HeadImg = (ImageView)findViewById(R.id.card_headimg);
		view_NickName = (Button)findViewById(R.id.txt_nickname);
		view_Sex = (Button)findViewById(R.id.txt_gender);
		view_TTNumber = (TextView)findViewById(R.id.card_ttnumber);
		view_Sign = (ImageView)findViewById(R.id.card_sign);
		headTipsLayout = (FrameLayout)findViewById(R.id.tips_layout1);
		nameTipsLayout = (FrameLayout)findViewById(R.id.tips_layout2);
		cardGroupLayout = (FrameLayout)findViewById(R.id.cardGroupLayout);
		
		
		//首次进入时显示提示并打开新手引导
		DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(this);
		RegisterEntity registerEntity = userData.readRegisterInfos();
		userData.close();
		// When LoginActivity reports a first entry for this user id, the two tip overlays are
		// shown, "0" is stored under the user id through updateUserData, and the beginner guide is
		// launched.
		if(registerEntity != null && !TextUtils.isEmpty(String.valueOf(registerEntity.getId())) && LoginActivity.getTT_register((String.valueOf(registerEntity.getId())),mContext))  {
			headTipsLayout.setVisibility(View.VISIBLE);
			nameTipsLayout.setVisibility(View.VISIBLE);
			DBOperatorInterfaceLogin mDbs = DBFactoryLogin.NewDbOperator(mContext);
			mDbs.updateUserData(String.valueOf(registerEntity.getId()), "0");
			mDbs.close();
			
			 Intent intent = new Intent(mContext, NoviceGuideActivity.class);
			 startActivity(intent);
		}
	

	}
	
	@Override
	public void setButtonListener() {
		// The click targets here must already have been bound by findViewByIds.
		img_HeadImg.setOnClickListener(this);
        view_NickName.setOnClickListener(this);
        view_Sex.setOnClickListener(this);
        cardGroupLayout.setOnClickListener(this);
        
        lsit_card_userMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view,
					int position, long id) {
				Log.i(TAG, "列表position::"+position+"::id::"+id);
				// Position 0 is the phone row and 1 the email row. removeDialog comes before
				// showDialog because Android caches managed dialogs; removing it forces
				// onCreateDialog to rebuild the dialog from the current database values.
				switch (position) {
				case 0:
					if(!haveInternet()){
            	   		BaseUtil.showToastHint(mContext, "无可用网络,请稍后再试!");
            		}else{
            			removeDialog(DIALOG_TEXT_PHONENUMBER);
            	      	showDialog(DIALOG_TEXT_PHONENUMBER);
            		}
					break;
				case 1:
					if(!haveInternet()){
            	   		BaseUtil.showToastHint(mContext, "无可用网络,请稍后再试!");
            		}else{
            			removeDialog(DIALOG_TEXT_EMAIL);
            	      	showDialog(DIALOG_TEXT_EMAIL);
            		}
					break;
				default:
					break;
				}

			}

        });
        
	}

	
	@Override
	public void onStart(){
		super.onStart();
	
	}

	@Override
	public void initParam() {
		// Reads the register record for the token and user id, then starts the head image download
		// only when a stored file name exists. For example, width 480 and name a.jpg give a URL
		// ending resolution=480&imgtype=b&token=...&userId=...&fileName=a.jpg and a cache name of
		// head_a.jpg.
		DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(this);
		RegisterEntity registerEntity = userData.readRegisterInfos();
		if(registerEntity!=null){
			strToken = registerEntity.getToken();
			strUserId = String.valueOf(registerEntity.getId());
		}
		userData.close();
		 
		if(registerEntity!=null)
			System.out.println("onStart #########################:"+registerEntity.getHeadImg());			

		if(registerEntity!=null&&!TextUtils.isEmpty(registerEntity.getHeadImg())){		
			System.out.println("initParam =============== 拍照获取的真实照片地址:===============" + registerEntity.getHeadImg());
			urlValue = "http://api.chat.example/a/app/talkbox/download?resolution=" + width
					+ "&imgtype=b&token=" + strToken + "&userId="
					+ strUserId+"&fileName=" + registerEntity.getHeadImg();
			System.out.println("initParam =============== 获取的头像地址是:===============" + urlValue);
			// mContext is cast to ILoadImageComplete, so it must be this activity; onResume sets
			// mContext = this before calling initParam. The result arrives in LoadComplete on the
			// new thread.
			new Thread(new IHttpImageCache(mContext, (ILoadImageComplete) mContext, urlValue, "head_"
					+ registerEntity.getHeadImg())).start();
			
		}
	}

	//获取数据库loginAccountTable表的数据
	@Override
	public void loadData() {
		// Reads the account table, which is a separate query from the register record used in
		// initParam, and redraws the header fields; the list rows are rebuilt by refreshList,
		// which reads the table again.
		DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(this);
		RegisterEntity userEntity = userData.queryAccountTable();
		userData.close();

		if(userEntity!=null){

			if(!TextUtils.isEmpty(userEntity.getNickname())){
				view_NickName.setText("昵称: "+userEntity.getNickname());
				if(csl != null){
					System.out.println("card text color ============== 1111111111111111111");
					view_NickName.setTextColor(csl);
				}
			}
			if(!TextUtils.isEmpty(userEntity.getGender())){
				// Only the exact text "false" shows male; any other non-empty value shows female.
				if("false".equals(userEntity.getGender())){
					view_Sex.setText("性别: "+"男");
				}else{
					view_Sex.setText("性别: "+"女");
				}
				if(csl != null){
					System.out.println("card text color ============== 1111111111111111111");
					view_Sex.setTextColor(csl);
				}
			}

			if(!TextUtils.isEmpty(String.valueOf(userEntity.getSn()))){
				view_TTNumber.setText(String.valueOf(userEntity.getSn()));
			}
			
			refreshList();
		}
	}
	

	public void refreshList(){
		// Builds both list rows again from the account table. Each row gets a bound/unbound label,
		// a tick or warning icon, and the stored value, or the hidden placeholder when that value
		// is empty.
		DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(this);
		RegisterEntity userEntity = userData.queryAccountTable();
		userData.close();
		
		if (userEntity != null) {
			
			Drawable icon_phoneDrawable = null;
			
			String association = null;
			// Phone status comes from the verify code text: "false" means unbound with a warning
			// icon, and any other non-empty text means bound with a tick. When the text is empty,
			// the label and icon stay null.
			if (!TextUtils.isEmpty(String.valueOf(userEntity.getVertifyCode()))) {
				if ("false".equals(String.valueOf(userEntity.getVertifyCode()))) {
					association = "未绑定";
					icon_phoneDrawable = getResources().getDrawable(R.drawable.warning);
				} else {
					association = "已绑定";
					icon_phoneDrawable = getResources().getDrawable(R.drawable.tick);
				}
			}

			String phone;
			if(userEntity.getPhoneNumber()!=null&&!"".equals(userEntity.getPhoneNumber())){
				phone = userEntity.getPhoneNumber();
			}else{
				phone = "不可见";
			}
			cardItems_phone = new CardItemsEntity("手机:", phone,icon_phoneDrawable,association , R.drawable.list_bg_mid_selector);
			
			// Email status is not derived from the email column. It comes from the separate
			// MAILBING user-data key, which is true only when it stores "true".
			boolean emailBing =  getEmailBing(MAILBING,mContext);
			Log.i(TAG, "emailBing::"+emailBing);
			String association_mail;
			Drawable icon_email;
			if(!emailBing){
				association_mail = "未绑定";
				icon_email = getResources().getDrawable(R.drawable.warning);
			}else{
				association_mail = "已绑定";
				icon_email = getResources().getDrawable(R.drawable.tick);
			}
			Log.i(TAG, "loadData::Email::"+userEntity.getEmail());
			String email;
			if(userEntity.getEmail()!=null&&!"".equals(userEntity.getEmail())){
				email = userEntity.getEmail();
			}else{
				email = "不可见";
			}
			
			cardItems_email = new CardItemsEntity("邮箱:", email, icon_email, association_mail, R.drawable.list_bg_down_selector);
			// The list is cleared and refilled in a fixed order (phone, then email) so the click
			// positions stay valid; notifyDataSetChanged redraws the adapter from the same list
			// object.
			list_cardItemEntities.clear();
			list_cardItemEntities.add(cardItems_phone);
			list_cardItemEntities.add(cardItems_email);
			adapterUserMessage.notifyDataSetChanged();
			
		}

		
	}
	
	@Override
	public void releaseParam() {
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		System.out.println("onDestroy =================================================");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both checks return before handleActivityResult. With no network or no SD card, a
		// capture, pick or crop result is dropped, and the user has to start over from the head
		// image dialog.
		if(!haveInternet()){
   	 		BaseUtil.showToastHint(mContext, "无可用网络,请稍后再试!");
   	 		return;
		}
		
		if(!BaseUtil.checkSDcardExist()){
			BaseUtil.showToastHint(mContext, "SD存储卡不存在");
			return;
		}
		
		Log.i(TAG, "拍照方式useCamera::"+useCamera);

		handleActivityResult(requestCode, resultCode,data);
		
	}

	@Override
	public void onClick(View view) {
		
		// Tapping the card background hides both first-entry tip overlays. Nickname and gender
		// edits open only when a network is active, otherwise a toast is shown.
		switch (view.getId()) {
		case R.id.card_headimg:      //用户头像
			removeDialog(DIALOG_LIST_HeadImage);
			showDialog(DIALOG_LIST_HeadImage);
			break;
		
		case R.id.cardGroupLayout:      //隐藏提示
			headTipsLayout.setVisibility(View.GONE);
			nameTipsLayout.setVisibility(View.GONE);
			break;
			
		case R.id.txt_nickname:        //昵称
	   		if(!haveInternet()){
	   	 		BaseUtil.showToastHint(mContext, "无可用网络,请稍后再试!");
	   	 	}else{
	   	 		removeDialog(DIALOG_TEXT_ENTRY);
					showDialog(DIALOG_TEXT_ENTRY);
	   	 	}
			break;
			
		case R.id.txt_gender:      //性别
		   		if(!haveInternet()){
		   	 		BaseUtil.showToastHint(mContext, "无可用网络,请稍后再试!");
		   	 	}else{
		   	 		removeDialog(DIALOG_SINGLE_CHOICE);
		   	 		showDialog(DIALOG_SINGLE_CHOICE);
		   	 	}
			break;
		}
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returns false for every key without calling super, so the default Activity key handling,
		// such as Back, does not run here.
		return false;
	}

	/**
	 * 对话框设置
	 * 先从数据库的loginAccountTable表读取用户数据
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Legacy managed dialog factory. The account table is read once at the top, and the
		// anonymous listeners capture that record, so it reflects the state when the dialog was
		// built. Some branches show their dialog here and break, returning it already visible; the
		// others return a built dialog for showDialog to show.
		DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(this);
		RegisterEntity userEntity = userData.queryAccountTable();
		userData.close();
		AlertDialog.Builder builder;
		AlertDialog alertDialog;
		
		switch (id) {
			
		case DIALOG_TEXT_PHONENUMBER:
			RegisterEntity userEntitys = DBFactoryLogin.NewDbOperator(mContext).queryAccountTable();
			userData.close();
			// Phone counts as bound only when the verify code text is exactly "true"; in that case
			// only an unbind confirmation is offered.
			if (!TextUtils.isEmpty(String.valueOf(userEntitys.getVertifyCode())) && "true".equals(String.valueOf(userEntity.getVertifyCode()))) {

				builder = new AlertDialog.Builder(mContext);
				alertDialog = builder.setTitle(getString(R.string.card_dialog_removePhoneNO)).setMessage(getString(R.string.card_dialog_removePhoneNO_tip))
						.setPositiveButton(R.string.bt_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Sends the unbind request; its result lands in the phone unbind
								// branch of taskComplete.
								startHttpTask_phoneNO_solutionTied();
							}
						}).setNegativeButton(R.string.bt_cancle, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						}).create();
				alertDialog.show();
					alertDialog.setCancelable(false);
				break;
			}else{
				// 加载手机号输入框布局
				LayoutInflater factory_phoneNumber = LayoutInflater.from(this);
				final View textEntryView_phoneNumber = factory_phoneNumber.inflate(R.layout.dialog_editphonenumber_entry, null);
				edt_phoneNumber=(EditText) textEntryView_phoneNumber.findViewById(R.id.phoneNumber_edit);
				
				// Pre-fills the input with the stored number when one exists.
				if (userEntitys.getPhoneNumber() != null) {
					edt_phoneNumber.setText(userEntitys.getPhoneNumber());
				}
	
				return new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_editphonenumber)  
				.setView(textEntryView_phoneNumber)  
				.setPositiveButton(R.string.dialog_yes, 
						new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.i(TAG, "11111111111111");
						String newPhoneNumber = edt_phoneNumber.getText().toString().trim();
						// Input is checked in order: empty, then the mobile number format. Only a
						// valid number is stored in dataGlobal, because
						// startHttpTask_phoneNO_binding reads the number from there and not from
						// the field.
						if(TextUtils.isEmpty(newPhoneNumber)){
							BaseUtil.showToastHint(mContext, "输入不能为空!");
						}else{
							Log.i(TAG, "2222222222");
		     	 	   	 		if(!BaseUtil.chekcMobileNumber(newPhoneNumber)){
		     	 	   	 			BaseUtil.showToastHint(mContext, "输入手机号非法!");
		     	 	   	 		}else{
		     	 	   	 			Log.i(TAG, "33333333333");

		     	 	   	 		dataGlobal.setPhonenumber(newPhoneNumber);
								//判断手机号是否绑定
								DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(mContext);
								RegisterEntity userEntity = userData.queryAccountTable();
								userData.close();
						// The account table is read again at click time, and the bind request is
						// sent only while the verify code is "false"; any other stored value sends
						// nothing.
						if (!TextUtils.isEmpty(String.valueOf(userEntity.getVertifyCode())) && "false".equals(String.valueOf(userEntity.getVertifyCode()))) {
									// 绑定
										startHttpTask_phoneNO_binding();
						}

		     	 	   	 	}
						}
						
					}
				})
				.setNegativeButton(R.string.dialog_cancle,  
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				})
				.create();

			}

		case DIALOG_TEXT_EMAIL:
			// The email row is treated as bound according to the MAILBING flag, so a bound flag
			// leads straight to the unbind confirmation.
			if(getEmailBing(MAILBING,mContext)){

				builder = new AlertDialog.Builder(mContext);
				alertDialog = builder.setTitle(getString(R.string.card_dialog_removeEmail)).setMessage(getString(R.string.card_dialog_removeEmail_tip))
						.setPositiveButton(R.string.bt_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								startHttpTask_mailBox_solutionTied();
							}
						}).setNegativeButton(R.string.bt_cancle, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						}).create();
				alertDialog.show();
				alertDialog.setCancelable(false);
				break;

			}else{
				// 加载邮箱输入框布局
				LayoutInflater factoryEmail = LayoutInflater.from(this);
				final View textEntryEmailView = factoryEmail.inflate(R.layout.dialog_editemail_entry, null);
				final EditText edt_Email=(EditText) textEntryEmailView.findViewById(R.id.email_edit); 
				
		    	DBOperatorInterfaceLogin user = DBFactoryLogin.NewDbOperator(mContext);
		    	RegisterEntity userDataEntity = user.queryAccountTable();
				user.close();
				if(userDataEntity.getEmail() != null){
					edt_Email.setText(userDataEntity.getEmail());
				}
	
				return new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_editemail)  
				.setView(textEntryEmailView)  
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) {
	
						Log.i(TAG, "11111111111111");
						String email = edt_Email.getText().toString().trim();
						// Empty input and a malformed address only show a toast. A valid address
						// is put into dataGlobal first, since startHttpTask_mailBox_binding reads
						// it from there.
						if(TextUtils.isEmpty(email)){
							BaseUtil.showToastHint(mContext, "输入不能为空!");
						}else{
							Log.i(TAG, "2222222222");
		     	 	   	 		if(!BaseUtil.isEmail(email)){
		     	 	   	 			BaseUtil.showToastHint(mContext, "输入邮箱地址非法!");
		     	 	   	 		}else{
		     	 	   	 			Log.i(TAG, "33333333333");
		     	 	   	 		
		     	 	   	 		dataGlobal.setEmail(email);
		     	 	   	 		
								//绑定邮箱
 	 	   	 		 		startHttpTask_mailBox_binding();
		     	 	   	 	}
						}
	
					}
				})
				.setNegativeButton(R.string.dialog_cancle, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
	
					}
				})
				.create();
				
			}
			
		case DIALOG_TEXT_ENTRY:
			System.out.println("modify nickname ============================= -1-1-1-1");
			LayoutInflater factory = LayoutInflater.from(this); 
			final View textEntryView = factory.inflate(R.layout.dialog_editname_entry, null); 
			edt_Name=(EditText) textEntryView.findViewById(R.id.username_edit);
			
			System.out.println("modify nickname ============================= 000000000000000000000");
			
			// Pre-fills the editor with the current nickname when one is stored.
			if(userEntity!=null&&!TextUtils.isEmpty(userEntity.getNickname())){
				edt_Name.setText(userEntity.getNickname());
				System.out.println("modify nickname ============================= 1111111111111111111111111");
			}
			
			System.out.println("modify nickname ============================= 2222222222222222222222222");

			return new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_editname)  
			.setView(textEntryView)  
			.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) { 
							
					// Checks run in order: empty text, text that becomes empty after
					// filterSignText (for example "!!" becomes ""), then a missing user id. Only
					// after these is the length checked.
					if(TextUtils.isEmpty(edt_Name.getText().toString())){
			 	   	 		BaseUtil.showToastHint(mContext, "输入不能为空!");
			 	   	 	}else if(TextUtils.isEmpty(filterSignText(edt_Name.getText().toString()))){
			 	   			BaseUtil.showToastHint(mContext, "输入不能为特殊字符!");
			 	   		}else if(userEntity==null||TextUtils.isEmpty(String.valueOf(userEntity.getId()))){
			 	   			BaseUtil.showToastHint(mContext, "userid 不能为空!");
			 	   		}else{
			 	   			
			 	   			// The length is measured on the raw text, while the name sent is the
			 	   			// filtered one. Accepted sizes are 2 through 12 inclusive; anything
			 	   			// else shows an alert and sends nothing.
			 	   			int size = ChineseString.length(edt_Name.getText().toString());
							   	if(size >= 2 && size <= 12){
							   		
								   	BaseParserInterface nickNameData = new NickNameParser();
								   	TaskParam taskParam = new TaskParam();
								   	List<NameValuePair> list = new ArrayList<NameValuePair>();
								   	list.add(new BasicNameValuePair("name", filterSignText(edt_Name.getText().toString())));
								   	list.add(new BasicNameValuePair("id", String.valueOf(userEntity.getId())));
								   	// TaskParam is filled in a fixed order used by every request
								   	// here: task type, connection type, address, then the form
								   	// pairs.
								   	taskParam.addParam(HttpTask_ModifyNickName);
								   	taskParam.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
								   	taskParam.addParam("http://api.chat.example/a/app/talkbox/updateName.do");
								   	taskParam.addParam(list);
								   	new HttpTaskQueue(mContext,taskParam,nickNameData).execute();
							   		
							   	}else{
							   		BaseUtil.showAlertDailog("注册提示","请输入2-12个字母或1-6个汉字", mContext);
							   	}

			 	   		}

				}
			})
			.setNegativeButton(R.string.dialog_cancle,  
					new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			})
			.show();
			
		case DIALOG_SINGLE_CHOICE:
			
			System.out.println("modify sex ============================= -1-1-1-1");

			// The initial selection follows the stored gender: "false" gives index 0, any other
			// non-empty value gives index 1, and no stored value leaves index 0 without touching
			// mSexIndex.
			int sexIndex = 0;
			if(userEntity!=null&&!TextUtils.isEmpty(userEntity.getGender())){
				if("false".equals(userEntity.getGender())){
					sexIndex = 0;
					mSexIndex = false;
					System.out.println("modify sex ============================= 00000000000000");
				}else{
					sexIndex = 1;
					mSexIndex = true;
					System.out.println("modify sex ============================= 11111111111111");
				}
			}
			System.out.println("modify sex ============================= 222222222      "+sexIndex);
			
			return new AlertDialog.Builder(this) 
			.setTitle(R.string.dialog_editsex)        
			.setSingleChoiceItems(R.array.sexArray, sexIndex, 
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					
					// Picking an item only updates mSexIndex; nothing is sent until the positive
					// button is pressed.
					if(whichButton==0){
						mSexIndex = false;
					}else{
						mSexIndex = true;
					}

				}
			})
			.setPositiveButton(R.string.dialog_yes,  
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {

					if(userEntity==null||TextUtils.isEmpty(String.valueOf(userEntity.getId()))){
		 	   			BaseUtil.showToastHint(mContext, "userid 不能为空!");
		 	   		}else{
		 	   			
					BaseParserInterface sexData = new SexParser();
					TaskParam taskParam = new TaskParam();
					
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					// mSexIndex is sent as "true" or "false"; on success taskComplete stores that
					// same value in the Gender column.
					list.add(new BasicNameValuePair("gender", String.valueOf(mSexIndex)));
					list.add(new BasicNameValuePair("id", String.valueOf(userEntity.getId())));
					
					taskParam.addParam(HttpTask_ModifySex);
					taskParam.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
					taskParam.addParam("http://api.chat.example/a/app/talkbox/updateGender.do");
					taskParam.addParam(list);
					
					new HttpTaskQueue(mContext,taskParam,sexData).execute();
		 	   		}

				}
			})
			.setNegativeButton(R.string.dialog_cancle,  
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
			
			case DIALOG_LIST_HeadImage:
            
      	  alertDialog = new AlertDialog.Builder(mContext)
      	  .setItems(R.array.select_dialog_items_editHead, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					  // A new file name is chosen before either route. The camera output, crop
					  // result and upload all use DataBase.fileName, so it must not change until
					  // startServer has read it.
					  DataBase.fileName = getFileName();
					switch (which) {
					case DIALOG_LIST_HeadImage_camera:
						// When EntranceActivity.checkModel() is true, the capture is started
						// without an output file, the photo comes back as a bitmap in the result
						// extras, and useCamera is set to true. Otherwise startCamera_photo asks
						// the camera to write the file directly.
						if (EntranceActivity.checkModel()) {
							changetakePhotoModel(true);
							Intent intentHead = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intentHead, PHOTOHRAPH);
						}else {
							startCamera_photo();
						}
						break;

					case DIALOG_LIST_HeadImage_local:
						startFiles_photo();
						break;
					}
				}
			})
			.create();
      	  break;
      	  
      	default:
      		// Unknown ids produce a null dialog.
      		alertDialog = null;
          break;
      }

		return alertDialog;

	}
	
	
	
	@Override
	public void setProcessText(String text) {
		
	}

	@Override
	public void taskComplete(BaseEntity result) {
		Log.i(TAG, "taskComplete::");
		// Only a connect code of 0 together with HTTP 200 reaches the branches below; anything
		// else only shows a network error toast.
		if(result.getConnectCode()==0&&result.getResposeCode()==HttpStatus.SC_OK){

			// Head update: with status 1 and a successful reply, the new HeadImg is saved, the
			// download URL is rebuilt from the uploaded name, and the image is reloaded. A failed
			// reply offers a retry dialog. Any status other than 1 resends the update at once, and
			// each further non-1 status sends it again.
			if(result.getTaskType()==HttpTaskType.HTTPTYPE_MODIFYHEAD){
				if(result.getStatus() == 1){
					if(HttpDataRegister.getRegisterEntity().getIssuccess()){
						
						DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(this);
						userData.updateTokenData("loginAccountTable", "HeadImg", 
								HttpDataRegister.getRegisterEntity().getHeadImg());
						userData.close();
						urlValue = "http://api.chat.example/a/app/talkbox/download?resolution=" + width
								+ "&imgtype=b&token=" + strToken + "&userId="
								+ strUserId+"&fileName=" + getUpload().getImg();
						new Thread(new IHttpImageCache(mContext, (ILoadImageComplete) mContext, urlValue, "head_"
								+ getUpload().getImg())).start();
						IFeedBackPoint.pingback(this, "click_editphoto", 1);
					    System.out.println("taskcomplete image over ========" + getUpload().getImg()+"&imgtype=b&resolution="+BaseActivity.width);
					}else {
						AlertDialog alertDialog;
					
						alertDialog = new AlertDialog.Builder(mContext)
				       	 .setTitle("更新提示")
				       	 .setMessage("头像更新失败，请重试更新！")	 
						 .setNegativeButton(R.string.bt_ok,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
										startServerUpdateUser_framework();
									}
							})

				        .create();
				        alertDialog.show();
					    alertDialog.setCancelable(false);
					}
				}
				else {
					
					startServerUpdateUser_framework();
				}
			}else 
				if(result.getTaskType()==HttpTask_ModifyNickName){

				// The saved nickname is filtered again from edt_Name, so that field must still
				// hold the submitted text when the reply arrives. loadData runs whether or not the
				// update succeeded.
				if(((RegisterEntity)result.getObjectData().get(0)).getIssuccess()){

					DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(this);
					userData.updateTokenData("loginAccountTable", "NickName", filterSignText(edt_Name.getText().toString()));
					userData.close();
					BaseUtil.showToastHint(mContext, "更新成功!");
					IFeedBackPoint.pingback(this, "click_editname", 1);
				}
				loadData();
			}else if(result.getTaskType()==HttpTask_ModifySex){

				// On success both Gender and HeadImg are stored from the reply's icon, and
				// initParam downloads the head image again, so the picture follows the new icon
				// value.
				if(((RegisterEntity)result.getObjectData().get(0)).getIssuccess()){

					DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(this);
					userData.updateTokenData("loginAccountTable", "Gender", String.valueOf(mSexIndex));
					userData.updateTokenData("loginAccountTable", "HeadImg", 
							(((RegisterEntity)result.getObjectData().get(0)).getIcon()));
					userData.close();
					BaseUtil.showToastHint(mContext, "更新成功!");
					IFeedBackPoint.pingback(this, "click_editsex", 1);
					initParam();
				}
				loadData();
			}else if(result.getTaskType()==HttpTask_ModifyVertify){
				// Reply to the user-info request sent from onResume: verify code, phone, email and
				// head image are copied into the account table, and the email bound flag is
				// refreshed from the parser's static record when present.
				DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(this);
				
				userData.updateTokenData("loginAccountTable", "VertifyCode", 
						(((RegisterEntity)result.getObjectData().get(0)).getVertifyCode()));
				userData.updateTokenData("loginAccountTable", "PhoneNumber", 
						(((RegisterEntity)result.getObjectData().get(0)).getPhoneNumber()));
				
				userData.updateTokenData("loginAccountTable", "Email", 
						(((RegisterEntity)result.getObjectData().get(0)).getEmail()));
				
				userData.updateTokenData("loginAccountTable", "HeadImg", 
						(((RegisterEntity)result.getObjectData().get(0)).getIcon()));
				
				userData.close();
				
				if(UserInfoParser.registerEntity.emailbing!= null){
					uppdataEmailBing(MAILBING, UserInfoParser.registerEntity.emailbing,mContext);
				}
				
				loadData();
			}else
				
				if(result.getTaskType()==HttpTaskType.HANDLEPHONENO_BINDING){//绑定手机号
				
				// The number saved on success is the one put into dataGlobal before the request.
				// The server's text is shown for any status-1 reply, whether or not it succeeded.
				if (result.getStatus() == 1) {
					if (HttpDataHandlePhoneNO.getCardHandlePhoneNOEntity().getIssuccess()) {

						DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(this);
						
						userData.updateTokenData("loginAccountTable", "PhoneNumber",
							dataGlobal.getPhonenumber());
					userData.close();
				}

				IFeedBackPoint.pingback(mContext, "base_card_phonebing", 1);
					BaseUtil.showAlertDailog("绑定手机号", HttpDataHandlePhoneNO.getCardHandlePhoneNOEntity().getShowtext(), mContext);
				}
				loadData();

			}else if(result.getTaskType()==HttpTaskType.HANDLEPHONENO_SOLUTIONTIED){//解绑手机号
				if (result.getStatus() == 1) {
					Log.i(TAG, "解绑手机号::"+HttpDataHandlePhoneNO.getCardHandlePhoneNOEntity().getIssuccess());
					// On success the verify code becomes "false" and the phone column is cleared,
					// so refreshList shows the row as unbound.
					if (HttpDataHandlePhoneNO.getCardHandlePhoneNOEntity().getIssuccess()) {
						DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(this);
						userData.updateTokenData("loginAccountTable", "VertifyCode","false");
						userData.updateTokenData("loginAccountTable", "PhoneNumber", null);
						userData.close();
					}
					IFeedBackPoint.pingback(mContext, "base_card_phonesolutiontied", 1);
					BaseUtil.showAlertDailog("解除绑定", HttpDataHandlePhoneNO.getCardHandlePhoneNOEntity().getShowtext(),
							mContext);
				}

				loadData();

			}else if(result.getTaskType()==HttpTaskType.HANDLEMAILBOX_BINDING){//绑定邮箱号
				if (result.getStatus() == 1) {
					// Only the email column is stored here; the MAILBING flag is not changed, so
					// the row's bound mark follows the next user-info refresh.
					if (HttpDataHandlePhoneNO.getCardHandlePhoneNOEntity().getIssuccess()) {
						IFeedBackPoint.pingback(mContext, "base_card_emailbing", 1);
						DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(this);
						
						userData.updateTokenData("loginAccountTable", "Email", 
								dataGlobal.getEmail());
						
						userData.close();
					}
					BaseUtil.showAlertDailog(getString(R.string.dialog_checkemail), HttpDataHandlePhoneNO.getCardHandlePhoneNOEntity().getShowtext(), mContext);	
					Log.i(TAG, "Issuccess::"+HttpDataHandlePhoneNO.getCardHandlePhoneNOEntity().getIssuccess()+"::dataGlobal.getEmail()::"+dataGlobal.getEmail());
				}

				loadData();

			}else if(result.getTaskType()==HttpTaskType.HANDLEMAILBOX_SOLUTIONTIED){//解绑邮箱号
				if (result.getStatus() == 1) {
					BaseUtil.showAlertDailog("解绑邮箱", HttpDataHandlePhoneNO.getCardHandlePhoneNOEntity().getShowtext(), mContext);	
					// On success the email column is set to "" and MAILBING to "false", which
					// makes refreshList show the row as unbound right away.
					if (HttpDataHandlePhoneNO.getCardHandlePhoneNOEntity().getIssuccess()) {
						IFeedBackPoint.pingback(mContext, "base_card_emailsolutiontied", 1);
						DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(this);
						userData.updateTokenData("loginAccountTable", "Email","");
						
						userData.close();
						uppdataEmailBing(MAILBING,"false",mContext);
					}

				}

				loadData();
			}
			
		}else{	
			Toast.makeText(mContext, getString(R.string.http_parser_networkError), Toast.LENGTH_SHORT).show();
		}

	}
	

	
	private void updataPhoneNoAndVertidy(BaseEntity result) {
		// Copies the verify code and phone number from the first object of a reply into the
		// account table, then logs the verify code.
		DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(this);
		
		userData.updateTokenData("loginAccountTable", "VertifyCode", 
				(((RegisterEntity)result.getObjectData().get(0)).getVertifyCode()));
		userData.updateTokenData("loginAccountTable", "PhoneNumber", 
				(((RegisterEntity)result.getObjectData().get(0)).getPhoneNumber()));
		
		userData.close();
		System.out.println("((RegisterEntity) result.getObjectData().get(0)).getVertifyCode()::"+((RegisterEntity) result.getObjectData().get(0)).getVertifyCode());
	}

	@Override
	protected void onRestart() {
		// The screen is refilled from the database before the base class runs its restart
		// handling.
		loadData();
		super.onRestart();
	}




	/**
	 * 图片等比例缩小   用于拍照的小图片使用
	 */
	public void initImageView_Thumbnail(){
		// Scales the saved photo file against the screen width, loads its thumbnail, and resizes
		// that bitmap to two thirds of the screen size in the orientation given by comparativeWH.
		// For example, with height 800 and width 480 on the true branch, the call receives 533 and
		// 320. Exceptions are written to the log file and the stack trace.
		Bitmap b = null;
		try {
			
			BaseCommon.reSizeBitmapFile((DataBase.sdPath) + "/TalkTalk/photo" + "/", DataBase.fileName,
					width, 4);
			
			b = BaseCommon.getThumbnailBitmap((DataBase.sdPath)
					+ "/TalkTalk/photo" + "/" + DataBase.fileName);

			if (b != null) {
				int flieWidth = b.getWidth();
				Log.i(TAG, "flieWidth::"+flieWidth);
				
				if (b != null) {
					int h, w;
					if (BaseCommon.comparativeWH(b)) {
						h = height;
						w = width;
					} else {
						h = width;
						w = height;
					}
					BaseCommon.ResizeBitmap(b, (h * 2 / 3), (w * 2 / 3));
				}

			}
		} catch (Exception e) {
			new FileService();
			FileService.logFile(e.toString(), "log");
			e.printStackTrace();
		}

	}
	
	/**
	 * 图片等比例缩小   用于本地图片使用
	 */
	public void initFile_JPG(){
		// Same flow as initImageView_Thumbnail, but it lowers the file's quality first and decodes
		// the full file. The finally block recycles the decoded bitmap and requests a collection,
		// whether or not an exception was thrown.
		Log.i(TAG, "initFile_JPG::");
		Bitmap b = null;
		try {
			
			BaseCommon.downQualityFile((DataBase.sdPath) + "/TalkTalk/photo" + "/", DataBase.fileName, width, 80);
			b = BaseCommon.fileToBitmap((DataBase.sdPath) + "/TalkTalk/photo" + "/" + DataBase.fileName);
			
			Log.i(TAG, "initFile_JPG::2222");
			if (b != null) {
				int flieWidth = b.getWidth();
				Log.i(TAG, "flieWidth::"+flieWidth);
				
				if (b != null) {
					Log.i(TAG, "initFile_JPG::333");
					int h, w;
					if (BaseCommon.comparativeWH(b)) {
						h = height;
						w = width;
					} else {
						h = width;
						w = height;
					}
					BaseCommon.ResizeBitmap(b, (h * 2 / 3), (w * 2 / 3));
				}
			}
			
			Log.i(TAG, "initFile_JPG::44");
		} catch (Exception e) {
			new FileService();
			FileService.logFile(e.toString(), "log");
			e.printStackTrace();
		}finally {
			Log.i(TAG, "initFile_JPG::55");
			if (b!=null&&!b.isRecycled()) {
				b.recycle();
			}
			System.gc();
		}

	}


	@Override
	public void startServer() {
		// Starts the file upload. The params are added in order: upload path from setParameters,
		// the current DataBase.fileName, and the screen width in pixels. BaseLoadTask reports back
		// to this activity through taskComplete(int) with currentTaskType 0.
		Log.i(TAG, "startServer::33d33");
		
		application = (FreeTalkApplication)getApplicationContext();
		strUserID = application.getStrUserID();
		
		currentTaskType = 0;
		BaseLoadTaskParam taskParam = new BaseLoadTaskParam();
		taskParam.setTaskType(0);
		taskParam.addParam(setParameters());
		taskParam.addParam(DataBase.fileName);
		taskParam.addParam(application.getWidthPixels());
		new BaseLoadTask(current,current, true).execute(taskParam);
		
		
	}


	@Override
	public String setParameters() {
		// The device id only decides the branch, and its value is overwritten. A non-null id gives
		// a path like uploadServlet?id=42 for login user 42. A null id shows an alert and falls
		// back to a path with no id.
		String Parameters;
		if (getDeviceInfo() != null) {
			Parameters = getDeviceInfo();
			Parameters = "uploadServlet?id=" + dataGlobal.getLoginUserId();
		} else {
			BaseFreeaTalkActivity.showAlertDailog("获取设备信息异常", "您的移动设备无法获得唯一标示无法注册！", current);
			Parameters = "UploadServlet?";
		}

		return Parameters;
	}
	public String getDeviceInfo() {
		// Returns "" if getDeviceId throws; otherwise it returns whatever getDeviceId gives, which
		// can be null and sends setParameters to its fallback.
		String imei = "";
		TelephonyManager telephonemanage = (TelephonyManager) getWindow().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			imei = telephonemanage.getDeviceId();
		} catch (Exception e) {
			String eString = e.getMessage();
			if (imei == null) {
				imei = "";
			}
		}

		return imei;
	}
	public void startServerUpdateUser_framework() {
		// Posts the uploaded file name as the new icon under HTTPTYPE_MODIFYHEAD, so the reply
		// reaches the head branch of taskComplete. String concatenation turns a null id or image
		// into the text "null".
		Log.i(TAG, "发送数据::::updateIcon.do::id::"+strUserID+"::icon::"+getUpload().getImg());
		BaseParserInterface httpDataSetUpdateUser = new HttpDataRegister();
		TaskParam taskParamUpdateUser = new TaskParam();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("id", ""+strUserID));
		list.add(new BasicNameValuePair("icon", ""+getUpload().getImg()));
		taskParamUpdateUser.addParam(HttpTaskType.HTTPTYPE_MODIFYHEAD);
		taskParamUpdateUser.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamUpdateUser.addParam("http://api.chat.example/a/app/talkbox/updateIcon.do");
		taskParamUpdateUser.addParam(list);
		new HttpTaskQueue(mContext,taskParamUpdateUser,httpDataSetUpdateUser).execute();
	}

	public GroupEntity getUpload() {
		return upload;
	}

	public void setUpload(GroupEntity upload) {
		this.upload = upload;
	}
	
	 public LoginEntity getLoginEntity() {
		 return loginEntity;
	 }
	 /**
	  * Writes the static field, so the value is visible to every instance and to later uploads.
	  */
	 public void setLoginEntity(LoginEntity loginEntity) {
		 CardActivity.loginEntity = loginEntity;
	 }

	@Override
	public void taskComplete(int result) {
		// Only result 0 is acted on. For the upload task, the icon update is sent only when the
		// upload entity holds a non-empty file name; otherwise only a log line is written.
		if (result == 0) {
			switch (currentTaskType) {

			case 0:

				if (getUpload() != null) {
					Log.i(TAG, "1111111111");
					if (getUpload().getImg() != null && !"".equals(getUpload().getImg())) {

						Log.i(TAG, "22222222222222");
						
						DataBase.loginEntity = getLoginEntity();

						Log.d("Test", "jinqu le " + getUpload().getImg());

						startServerUpdateUser_framework();
					} else {
						Log.i(TAG, "33333333333333");
					}
				}

				break;
			}

		}

	}
	
	/**
	 * 过滤签名输入内容里面的特殊符号
	 * @param value
	 * @return
	 */
	private String filterSignText(String value){
		Pattern p = Pattern.compile("[^a-zA-Z0-9\u4E00-\u9FA5]"); 
		return p.matcher(value).replaceAll(""); 
	}
	



	
	@Override
	protected void onResume() {
		// mContext must be set to this before the request and before initParam, which casts it to
		// the image-load callback. Each resume asks the server for the user record under
		// HttpTask_ModifyVertify, and that reply rewrites the local columns.
		IFeedBackPoint.pingback(this,"tab_card_in",1);
		
		mContext = this;
		Log.d("cardActivity", "Recent---------------onResume");
		System.out.println("cardActivity  ---------------onResume");
		DBOperatorInterfaceLogin userData = DBFactoryLogin.NewDbOperator(this);
		RegisterEntity userEntity = userData.queryAccountTable();
		userData.close();
		System.out.println("################################## userEntity==="
				+ userEntity + "  userEntity.getVertifyCode()==== "
				+ (userEntity != null ? userEntity.getVertifyCode() : null));
		if (userEntity != null
				&& !TextUtils.isEmpty(String.valueOf(userEntity.getId()))) {
			System.out.println("验证手机是否已经绑定#################################################");
		    BaseParserInterface userInfoData = new UserInfoParser();
			TaskParam taskParam = new TaskParam();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("id", String.valueOf(userEntity
					.getId())));
			taskParam.addParam(HttpTask_ModifyVertify);
			taskParam.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
			taskParam.addParam("http://api.chat.example/a/app/talkbox/user.do");
			taskParam.addParam(list);
			new HttpTaskQueue(mContext, taskParam, userInfoData).execute();
		}

		initParam();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Records the tab-leave point to match the tab-enter point recorded in onResume.
		Log.d("cardActivity", "cardActivity ---------------onPause");
		IFeedBackPoint.pingback(this,"tab_card_out");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d("cardActivity", "cardActivity ---------------onStop");
		super.onStop();
	}
	
	private boolean haveInternet(){
		// True when an active network exists and reports connected; roaming only changes the log
		// line, not the result.
		ConnectivityManager cwjManager =
			(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cwjManager.getActiveNetworkInfo();
			if(info != null && info.isConnected()){
				if(info.isRoaming()){
					System.out.println("haveInternet  "+"@@@@@@@@@ "+true);
				}else{
					System.out.println("haveInternet  "+"########### "+true);
				}
			return true;
		}else{
			System.out.println("haveInternet  "+"----------- "+false);
			return false;
		}
	}
	
	
	/**
	 * 用于头像的拍照
	 */
	public void startCamera_photo() {

		// The camera writes the full image to the shared photo file through EXTRA_OUTPUT, so
		// handleActivityResult reads that file instead of the returned data.
		IFeedBackPoint.pingback(mContext, "base_cameraphoto", 1);

		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(
				MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File((DataBase.sdPath) + "/TalkTalk/photo" + "/"
						+ DataBase.fileName)));
		startActivityForResult(intent, PHOTOHRAPH);
	}

	/**
	 * 本地相册取图片
	 */
	public void startFiles_photo() {
		// Opens the image picker on external storage. The chosen image's Uri comes back in
		// data.getData() under PHOTOZOOM and is then cropped.
		IFeedBackPoint.pingback(mContext, "base_localphoto", 1);
		Intent intent = new Intent(Intent.ACTION_PICK, null);

		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);

		startActivityForResult(intent, PHOTOZOOM);
	}
	
	
	
	/** 
     * 裁剪图片方法实现 
     * @param uri 
     */
    public void startPhotoZoom(Uri uri) {
    	
    	// Starts the system crop at a 1:1 ratio with an output side of half the screen width; a
    	// 720-pixel-wide screen gives 360 by 360. return-data makes the crop come back as a bitmap
    	// in the "data" extra under PHOTORESOULT. Screen height is only logged.
    	DisplayMetrics metric = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metric);
    	int ScreenWidth = metric.widthPixels;
    	int ScreenHeight = metric.heightPixels;
    	
    	Log.i("testActivity", "ScreenWidth::"+ScreenWidth);
    	Log.i("testActivity", "ScreenHeight::"+ScreenHeight);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁 
        intent.putExtra("crop", "true"); 
        // aspectX aspectY 是宽高的比例，这里设置正方形 
        intent.putExtra("aspectX", 1); 
        intent.putExtra("aspectY", 1); 
        
        // outputX outputY 是剪裁图片的宽高 
        intent.putExtra("outputX", ScreenWidth/2); 
        intent.putExtra("outputY", ScreenWidth/2); 
        
        intent.putExtra("return-data", true); 
        startActivityForResult(intent, PHOTORESOULT);
    }
    

    /**
     * resultCode 0 equals the platform's cancel code, so a cancelled step does nothing. Capture
     * results are turned into the shared file and cropped; picked images are cropped from their
     * Uri; crop results are saved to the file and uploaded.
     */
    private void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
    	
    	 // resultCode为NONE(0)表示用户取消
        if(resultCode != NONE) { 
        	
        	if (requestCode == PHOTOHRAPH) {
        		
        		if (EntranceActivity.checkModel()) {
        			changetakePhotoModel(false);
        			// In this mode the capture returns only an inline bitmap. It is saved at
        			// quality 100 to the shared file before cropping, and a result without a
        			// "data" extra ends handling.
        			Bundle extras = data.getExtras();
            		if (extras != null && extras.containsKey("data")) {
            			Bitmap photo = (Bitmap) extras.get("data"); 
            			if(photo!=null){
            				BaseFileUtil.makeFileByBitmap_changeQuality(photo, (DataBase.sdPath)+"/TalkTalk/photo"+"/",
            						DataBase.fileName, 100);
            			}
            			
            			File picture = new File((DataBase.sdPath)+"/TalkTalk/photo"+"/"+DataBase.fileName); 
        		    	startPhotoZoom(Uri.fromFile(picture));
            			
            		} else {
            			return;
            		}
        		}else {
        			IFeedBackPoint.pingback(mContext, "base_upload_cameraPhoto", 1);
        			File picture = new File((DataBase.sdPath)+"/TalkTalk/photo"+"/"+DataBase.fileName); 
        	    	startPhotoZoom(Uri.fromFile(picture));
				}
            	 
    	   }
        	
        	 // These checks run after the capture branch as well, but a capture request code
        	 // matches neither of them, so only pick and crop results act here.
        	 if (data != null) {
        		 if (requestCode == PHOTOZOOM) { 
        			 
        			 IFeedBackPoint.pingback(mContext, "base_upload_localPhoto", 1);
        			 startPhotoZoom(data.getData());
        		 }
        		 
        		 if (requestCode == PHOTORESOULT) { 
        			 Bundle extras = data.getExtras();
                     if (extras != null) {
                         Bitmap photo = extras.getParcelable("data");
                         
                         BaseFileUtil.makeFileByBitmap_changeQuality(photo, (DataBase.sdPath)+"/TalkTalk/photo"+"/",
         						DataBase.fileName, 100);
                     }
                     // The upload starts even when the crop returned no extras, in which case it
                     // uses whatever the shared file already holds.
                     startServer();
                     return;
        		 }
        	 }
        }
		
	}
	
	
	public void startHttpTask_phoneNO_binding(){

		// Phone and email bind and unbind requests all use the HttpDataHandlePhoneNO parser, whose
		// static result entity is what taskComplete reads. Each sends the application's user id,
		// plus the number or address from dataGlobal when binding.
		BaseParserInterface cardInterface = new HttpDataHandlePhoneNO();

		TaskParam taskParamUpdateUser = new TaskParam(); 
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userId", ""+application.getStrUserID()));
		list.add(new BasicNameValuePair("tel", ""+dataGlobal.getPhonenumber()));

		taskParamUpdateUser.addParam(HttpTaskType.HANDLEPHONENO_BINDING);
		taskParamUpdateUser.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamUpdateUser.addParam("http://api.chat.example/a/app/framework/bindtel.do");
		taskParamUpdateUser.addParam(list);
		new HttpTaskQueue(mContext,taskParamUpdateUser,cardInterface).execute();
	
	}
	
	
	public void startHttpTask_phoneNO_solutionTied(){
		// Sends only the user id; the reply is handled by the phone unbind branch of taskComplete.
		BaseParserInterface cardInterface = new HttpDataHandlePhoneNO(); 

		TaskParam taskParamUpdateUser = new TaskParam();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userId", ""+application.getStrUserID()));

		taskParamUpdateUser.addParam(HttpTaskType.HANDLEPHONENO_SOLUTIONTIED);
		taskParamUpdateUser.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamUpdateUser.addParam("http://api.chat.example/a/app/framework/removetel.do");
		taskParamUpdateUser.addParam(list);
		new HttpTaskQueue(mContext,taskParamUpdateUser,cardInterface).execute();
	
	}
	
	public void startHttpTask_mailBox_binding(){

		// Binds the address previously stored in dataGlobal; the reply reaches the email binding
		// branch.
		BaseParserInterface cardInterface = new HttpDataHandlePhoneNO();  

		TaskParam taskParamUpdateUser = new TaskParam();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userId", ""+application.getStrUserID()));
		list.add(new BasicNameValuePair("mail", ""+dataGlobal.getEmail()));
		taskParamUpdateUser.addParam(HttpTaskType.HANDLEMAILBOX_BINDING);
		taskParamUpdateUser.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamUpdateUser.addParam("http://api.chat.example/a/app/framework/bindmail.do");
		taskParamUpdateUser.addParam(list);
		new HttpTaskQueue(mContext,taskParamUpdateUser,cardInterface).execute();

	}
	
	public void startHttpTask_mailBox_solutionTied(){

		// Sends only the user id; on success taskComplete clears the email column and the MAILBING
		// flag.
		BaseParserInterface cardInterface = new HttpDataHandlePhoneNO(); 

		TaskParam taskParamUpdateUser = new TaskParam();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userId", ""+application.getStrUserID()));

		taskParamUpdateUser.addParam(HttpTaskType.HANDLEMAILBOX_SOLUTIONTIED);
		taskParamUpdateUser.addParam(HttpTaskType.HTTPCONNECTTYPE_POST);
		taskParamUpdateUser.addParam("http://api.chat.example/a/app/framework/removemail.do");
		taskParamUpdateUser.addParam(list);
		new HttpTaskQueue(mContext,taskParamUpdateUser,cardInterface).execute();
	
	}
	
	public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * NONE equals the platform's cancel result code; the three request codes below must stay
     * distinct so handleActivityResult can tell capture, pick and crop apart.
     */
    public static final int NONE = 0;
	/**
	 * User-data key whose stored text "true" or "false" marks the email as bound.
	 */
	public static final String MAILBING = "mailbind";
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    public static String userId;
	public static void uppdataEmailBing(String key_emailBing, String value_mailbind,Context context){
			// Upsert into user data: an existing key is updated and a missing key is inserted, so
			// calling it twice with the same key leaves one entry.
			DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(context);
			String emailbingDB = mDb.queryUserData(key_emailBing);
			if(emailbingDB != null){
				mDb.updateUserData(key_emailBing, value_mailbind);
			}
			else{
				mDb.insertUserData(key_emailBing, value_mailbind);
			}
			mDb.close();
	}
	public static boolean getEmailBing(String key_emailBing,Context context){
		// True only when the stored text equals "true" exactly; a missing key or any other value
		// gives false.
		boolean emailBing = false;
		DBOperatorInterfaceLogin mDb = DBFactoryLogin.NewDbOperator(context);
		String emailbingDB = mDb.queryUserData(key_emailBing);
		if(emailbingDB != null){
			if(emailbingDB.equals("true")){
				emailBing  = true;
			}
		}
		mDb.queryUserData(key_emailBing);
		mDb.close();
		return emailBing;
	}

	@Override
	public void LoadComplete(Bitmap bitmap) {
		Log.d("CardActivity", "LoadComplete============== 00000000000000000000");
		// A null bitmap is ignored and the old image stays. Otherwise the bitmap is kept in a
		// field and a message is posted so the view is set on the main thread.
		if(bitmap != null){
			mHeadBitmap = bitmap;
			Log.d("CardActivity", "LoadComplete============== 11111111111111111111111111");
			Message msg = new Message();
			msg.what =1;
			messageHandler.sendMessage(msg);
		}
	}
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// Delegates to the shared helper that rounds the corners of the bitmap for the card.
		return CreateRoundedCornerBitmap.getRoundedCornerCardBitmap(bitmap);
	}
	
    public void changetakePhotoModel(boolean useCameraModel){
    	// Stores the capture mode and logs it; onActivityResult logs the same flag before handling
    	// a result.
    	useCamera = useCameraModel;
    	Log.i(TAG, "set拍照方式useCamera::"+useCamera);
    }
    
    private boolean getuseCamera(){
    	return useCamera;
    }
	
}
