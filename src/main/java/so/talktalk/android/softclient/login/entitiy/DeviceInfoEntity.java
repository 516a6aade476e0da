/*
 * A plain holder for two strings, IMEI and Translation, each starting as an empty string rather
 * than null.
 */
package so.talktalk.android.softclient.login.entitiy;

public class DeviceInfoEntity {
	public String IMEI="";
	public String Translation="";

	public String getTranslation() {
		return Translation;
	}

	public void setTranslation(String translation) {
		Translation = translation;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}
}
