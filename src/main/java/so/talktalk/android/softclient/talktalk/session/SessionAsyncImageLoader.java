package so.talktalk.android.softclient.talktalk.session;

/**
 * Image loader of the session list. The adapter only creates it and loads its pictures itself,
 * so it has no members yet.
 */
public class SessionAsyncImageLoader {
}
