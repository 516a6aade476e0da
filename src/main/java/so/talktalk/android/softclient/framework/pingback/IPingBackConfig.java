/*
 * Supplies the carrier WAP proxy host and port to IHttpCore, and passes on the ConfigManager
 * constants such as the channel id.
 */
package so.talktalk.android.softclient.framework.pingback;

import so.talktalk.android.softclient.talktalk.config.ConfigManager;

interface IPingBackConfig extends ConfigManager{
	
	public static final String proxyStrData = "10.0.0.172";
	public static final int    proxyPort = 80;

}
