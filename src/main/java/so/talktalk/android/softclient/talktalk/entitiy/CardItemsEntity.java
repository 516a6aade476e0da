/*
 * Holds one row of the card list: a label, a value, an icon, an association string and a
 * background resource id, all given to the constructor. Every field except backGround has a
 * setter, so the background stays as constructed.
 */
package so.talktalk.android.softclient.talktalk.entitiy;

import android.graphics.drawable.Drawable;

/**
 * 名片列表的一行（手机、邮箱）
 */
public class CardItemsEntity {
	private String title;
	private String content;
	private Drawable icon;
	private String association;
	/**
	 * An int resource id, read back only through getBackGround.
	 */
	private int backGround;

	public CardItemsEntity(String title, String content, Drawable icon,
			String association, int backGround) {
		this.title = title;
		this.content = content;
		this.icon = icon;
		this.association = association;
		this.backGround = backGround;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getAssociation() {
		return association;
	}

	public void setAssociation(String association) {
		this.association = association;
	}

	public int getBackGround() {
		return backGround;
	}
}
