/*
 * Holds one inflated chat row and finds its child views by id lazily: each getter calls
 * findViewById on the first request and then reuses the stored view. The adapter builds one per
 * row, stores it as the row's tag, and asks only for the views the current layout needs. A getter
 * returns null when the row's layout lacks that id, and the lookup is then repeated on the next
 * call.
 */
package so.talktalk.android.softclient.talktalk.session;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import so.talktalk.tt.R;

public class SessionViewCache {
	private View baseView;
	private ImageView imageView;
	private TextView textIsUnread;
	private TextView textSeconds;
	private TextView textTime;
	private TextView textId;
	private ImageView imageVoiceView;
	private TextView textAmr;
	private TextView textMsgid;
	private TextView textToast;
	private ImageView imageToast;
	private TextView textStatus;
	private ImageView imageLoading;
	private TextView textName;

	public SessionViewCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getTextAmr() {
		if (textAmr == null) {
			textAmr = (TextView) baseView.findViewById(R.id.amr);
		}
		return textAmr;
	}

	public TextView getTextToast() {
		if (textToast == null) {
			textToast = (TextView) baseView.findViewById(R.id.textToast);
		}
		return textToast;
	}
	
	public ImageView getImageToast() {
		if (imageToast == null) {
			imageToast = (ImageView) baseView.findViewById(R.id.imageToast);
		}
		return imageToast;
	}

	public TextView getTextTime() {
		if (textTime == null) {
			textTime = (TextView) baseView.findViewById(R.id.time);
		}
		return textTime;
	}

	public TextView getTextId() {
		if (textId == null) {
			textId = (TextView) baseView.findViewById(R.id.id);
		}
		return textId;
	}

	public ImageView getImageView() {
		if (imageView == null) {
			imageView = (ImageView) baseView.findViewById(R.id.img);
		}
		return imageView;
	}

	public TextView getTextIsUnread() {
		if (textIsUnread == null) {
			textIsUnread = (TextView) baseView.findViewById(R.id.isread);
		}
		return textIsUnread;
	}

	public TextView getTextSeconds() {
		if (textSeconds == null) {
			textSeconds = (TextView) baseView.findViewById(R.id.seconds);
		}
		return textSeconds;
	}

	public TextView getTextMsgid() {
		if (textMsgid == null) {
			textMsgid = (TextView) baseView.findViewById(R.id.msgid);
		}
		return textMsgid;
	}

	public ImageView getImageVoiceView() {
		if (imageVoiceView == null) {
			imageVoiceView = (ImageView) baseView
					.findViewById(R.id.list_content_sound);
		}
		return imageVoiceView;
	}

	/**
	 * Backed by the imageLoading field and the loading id; the adapter uses it as the voice row's
	 * progress indicator.
	 */
	public ImageView getImageProgressView() {
		if (imageLoading == null) {
			imageLoading = (ImageView) baseView.findViewById(R.id.loading);
		}
		return imageLoading;
	}

	public TextView getTextStatus() {// 消息状态
		if (textStatus == null) {
			textStatus = (TextView) baseView
					.findViewById(R.id.status);
		}
		return textStatus;
	}

	
	/**
	 * Only the group-session path asks for this view, and it checks for null because a row layout
	 * may lack a sessionName view.
	 */
	public TextView getTextName() {
		if (textName == null) {
			textName = (TextView) baseView.findViewById(R.id.sessionName);
		}
		return textName;
	}
}
