/*
 * Shows the guide pictures one at a time in a single image view, with a row of dots under it where
 * the dot of the page on screen is highlighted. Each tap on the picture moves to the next page,
 * and a tap on the last page closes the screen. The page index is shared between showPage and the
 * tap listener. The dots can only be built after the dot area has been found, so initParam depends
 * on findViewByIds having run first.
 */
package so.talktalk.android.softclient.talktalk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import so.talktalk.android.softclient.framework.activity.BaseActivity;
import so.talktalk.tt.R;

/**
 * 说明: 新手引导，点击翻页，最后一页点击后关闭
 * 酷聊App客户端
 *
 */
public class NoviceGuideActivity extends BaseActivity {
	/**
	 * The order of the pages; its length sets both the number of dots and the index of the last
	 * page.
	 */
	private static final int[] GUIDES = { R.drawable.noviceguide0, R.drawable.noviceguide1 };
	private ImageView noviceguide_IV_guide;
	private LinearLayout noviceguide_LL_CircularListArea;
	private ImageView[] dots;
	/**
	 * Index of the page on screen; only showPage changes it.
	 */
	private int current = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups made during the base
		// class's own onCreate find these views.
		setContentView(R.layout.noviceguide);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByIds() {
		noviceguide_IV_guide = (ImageView) findViewById(R.id.noviceguide_IV_guide);
		noviceguide_LL_CircularListArea = (LinearLayout) findViewById(R.id.noviceguide_LL_CircularListArea);
	}

	@Override
	public void initParam() {
		// 每页一个圆点
		dots = new ImageView[GUIDES.length];
		for (int i = 0; i < GUIDES.length; i++) {
			dots[i] = new ImageView(this);
			dots[i].setPadding(5, 0, 5, 0);
			noviceguide_LL_CircularListArea.addView(dots[i]);
		}
		showPage(0);
	}

	@Override
	public void loadData() {
	}

	@Override
	public void releaseParam() {
	}

	@Override
	public void setButtonListener() {
		noviceguide_IV_guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With two pages, a tap on page 0 shows page 1, and a tap on page 1 (GUIDES.length
				// - 1) finishes the activity.
				if (current < GUIDES.length - 1) {
					showPage(current + 1);
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * page must be a valid index into GUIDES; the same index picks the highlighted dot.
	 */
	private void showPage(int page) {
		current = page;
		noviceguide_IV_guide.setImageResource(GUIDES[page]);
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == page ? R.drawable.noviceguide_dot_y : R.drawable.noviceguide_dot_n);
		}
	}
}
