/*
 * Wraps the inflated title row and colours its moremsg text with the tab_font_selectormsg
 * colour-state list at construction. The context passed in must be a ContextWrapper, because the
 * colours are looked up through its base context.
 */
package so.talktalk.android.softclient.talktalk.session;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import so.talktalk.tt.R;

public class SessionViewTitleCache {
	private View baseView;
	private TextView moremsg;
	ColorStateList csl;

	public SessionViewTitleCache(View baseView, Context context) {
		this.baseView = baseView;
		moremsg = (TextView) baseView.findViewById(R.id.moremsg);
		csl = ((ContextWrapper) context).getBaseContext().getResources()
				.getColorStateList(R.color.tab_font_selectormsg);
		if (csl != null) {
			moremsg.setTextColor(csl);
		}
	}
	
	public TextView getMoremsg() {
		if (moremsg == null) {
			moremsg = (TextView) baseView.findViewById(R.id.moremsg);
		}
		return moremsg;
	}
}
