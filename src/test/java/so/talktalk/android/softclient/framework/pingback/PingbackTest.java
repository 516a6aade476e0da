/*
 * Logs in and switches between two tabs four times, then waits until the server has a pingback
 * that names the card tab. The last recorded pingback must then carry the account id in its ua
 * value and a str value in the key, at, success, size form.
 */
package so.talktalk.android.softclient.framework.pingback;

import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.tt.R;
import stub.server.State;

/** The usage points the screens record are sent in fives and arrive at the server with the account's id. */
public class PingbackTest extends AppTest {

	@Test
	public void pointsFromTheTabsArrive() {
		State.User alice = account("阿丽", "13800000001");
		login(alice);
		for (int tab : new int[] { R.id.radio_button2, R.id.radio_button3, R.id.radio_button2, R.id.radio_button3 }) {
			phone.top.findViewById(tab).performClick();
			phone.settle();
		}
		phone.until("a pingback with the card tab", () -> {
			// The scan holds the state lock so the list cannot change while it is being read.
			synchronized (state) {
				for (Map<String, String> p : state.pingbacks)
					if (p.get("str").contains("key=tab_card_in"))
						return true;
				return false;
			}
		});
		synchronized (state) {
			Map<String, String> last = state.pingbacks.get(state.pingbacks.size() - 1);
			assertTrue(last.get("ua"), last.get("ua").contains("|uid=" + alice.id + "|"));
			// For example, key=tab_card_in,at=1,success=true,size=0 matches; anything after size
			// must begin with |.
			assertTrue(last.get("str"), last.get("str").matches("key=\\w+,at=\\d+,success=\\w+,size=\\w+(\\|.*)?"));
		}
	}
}
