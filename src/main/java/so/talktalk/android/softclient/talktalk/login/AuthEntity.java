/*
 * A write-only holder for the reply's isreg and icon values, which have no getters.
 */
package so.talktalk.android.softclient.talktalk.login;

/**
 * The data part of LoginEntity.
 */
public class AuthEntity {
	private String isreg;
	private String icon;

	public void setIsreg(String isreg) {
		this.isreg = isreg;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
