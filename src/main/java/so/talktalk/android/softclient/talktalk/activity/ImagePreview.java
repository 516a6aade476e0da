/*
 * Full-screen viewer for a stored photo, taking the file name from the "imagename" intent extra,
 * joining it onto ConfigManager.PHOTO_PATH, and loading it into an ImageView with a multi-touch
 * listener attached for zoom and drag.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import so.talktalk.android.softclient.talktalk.config.ConfigManager;
import so.talktalk.android.softclient.talktalk.util.MulitPointTouchListener;
import so.talktalk.tt.R;

public class ImagePreview extends BaseFreeaTalkActivity {

	ImageView imageView;
	String imagName;
	
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.imagepreview);
		super.onCreate(savedInstanceState);
	}
	public void findViewByIds() {
		
		imageView = (ImageView)findViewById(R.id.imgview);
		imageView.setOnTouchListener(new MulitPointTouchListener(imageView));
		super.findViewByIds();
	}
	public void initParam() {
		imagName = getIntent().getStringExtra("imagename");
		super.initParam();
	}
	public void loadData() {
		// Depends on initParam having set imagName and findViewByIds having set imageView before
		// this runs.
		Uri uri = Uri.parse(ConfigManager.PHOTO_PATH+imagName);
		imageView.setImageURI(uri);
		super.loadData();
	}
}
