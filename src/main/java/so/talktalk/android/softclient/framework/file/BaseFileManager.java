/*
 * Declares an empty public class with no fields or methods.
 */
package so.talktalk.android.softclient.framework.file;

public class BaseFileManager {

}
