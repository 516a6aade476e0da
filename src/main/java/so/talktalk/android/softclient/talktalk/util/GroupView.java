/*
 * Shows a 2x2 grid of avatars. It inflates the groupview layout, finds its four ImageViews and
 * sets each non-null drawable from a four-slot array as the background of the matching view. The
 * four-drawable constructor uses the drawables at full size. setImages first shrinks each one to
 * 70% through getSamllDrawable. The three standard constructors leave images empty until setImages
 * runs.
 */
package so.talktalk.android.softclient.talktalk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import so.talktalk.tt.R;

/**
 * 显示多人会话图标的自定义控件：由四个图标组成
 * 若少于四人，则有几张就显示几张，头像顺序为：左上、右上、左下、右下
 */
public class GroupView extends RelativeLayout {

	/**
	 * Slots 0 to 3 belong to the most recently inflated layout.
	 */
	private	ImageView[] images = new ImageView[4];  //头像们
	private View view;

	public GroupView(Context context) {
		super(context);
	}

	public GroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
		
	//多人会话，初始化
	public GroupView(Context context,Drawable[] drawables) {
		super(context);
		   view= LayoutInflater.from(context).inflate(R.layout.groupview, null);
		   images[0] = (ImageView) view.findViewById(R.id.leftTop);
		   images[1] = (ImageView) view.findViewById(R.id.rightTop);
		   images[2] = (ImageView) view.findViewById(R.id.leftBtm);
		   images[3] = (ImageView) view.findViewById(R.id.rightBtm);	   
		   
		   // The array needs at least four entries, otherwise ArrayIndexOutOfBoundsException is
		   // thrown; a null entry leaves that slot unchanged.
		   for(int j= 0; j<4; j++){
			   if(drawables[j] != null){
				   images[j].setBackgroundDrawable(drawables[j]);
			   }
			   
		   }	   
		   
		   this.addView(view);
	}
	
	public void setImages(Context context, Drawable[] drawables){
		
		// Each call inflates and adds a fresh copy of the layout without removing earlier
		// children, so images then points only at the newest copy.
		view= LayoutInflater.from(context).inflate(R.layout.groupview, null);
		images[0] = (ImageView) view.findViewById(R.id.leftTop);
		images[1] = (ImageView) view.findViewById(R.id.rightTop);
		images[2] = (ImageView) view.findViewById(R.id.leftBtm);
		images[3] = (ImageView) view.findViewById(R.id.rightBtm);
		   
		   for(int j= 0; j<4; j++){
		       if(drawables[j] != null){
		    	   
		    	   images[j].setBackgroundDrawable(getSamllDrawable(drawables[j]));
		       }
				
		   }	 
		   this.setBackgroundColor(9);
		   this.addView(view);
		   this.invalidate(); //刷新
		   this.postInvalidate();
	}
	
	//将大图资源缩小
	private Drawable getSamllDrawable(Drawable drawable){
		// The cast requires a BitmapDrawable; any other Drawable type throws ClassCastException.
		BitmapDrawable bitmapDrawable =  (BitmapDrawable)drawable;
		Bitmap bitmap = bitmapDrawable.getBitmap();
		int bitmapWidth = bitmap.getWidth();  
		int bitmapHeight = bitmap.getHeight();
		float scaleWidth = 1.0F;  
		float scaleHeight = 1.0F;  
		// Both factors end at 0.7, so a 100x80 bitmap becomes 70x56; passing true to createBitmap
		// filters the scaled pixels.
		scaleWidth *= 0.7; 
		scaleHeight *= 0.7; 
		Matrix matrix = new Matrix();  
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newBitmap = Bitmap.createBitmap(bitmap,0,0,bitmapWidth,bitmapHeight, matrix, true);  
		return new BitmapDrawable(newBitmap);
	}

}
