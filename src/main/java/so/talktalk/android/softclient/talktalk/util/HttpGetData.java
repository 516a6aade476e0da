package so.talktalk.android.softclient.talktalk.util;

/**
 * GET helper of the chat screen. Session only creates it (its GETs go through HttpTools), so it
 * has no members yet.
 */
public class HttpGetData {
}
