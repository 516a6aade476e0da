/*
 * Declares an empty public class with no fields or methods.
 */
package so.talktalk.android.softclient.framework.download;

public class BaseDownloadManager {

}
