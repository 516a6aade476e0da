package so.talktalk.android.softclient.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import so.talktalk.android.softclient.AppTest;
import so.talktalk.android.softclient.login.db.DBFactoryLogin;
import so.talktalk.android.softclient.login.db.DBOperatorInterfaceLogin;
import so.talktalk.android.softclient.login.entitiy.RegisterEntity;
import stub.server.State;

/** Logging in from the start with a server account. */
public class LoginTest extends AppTest {

	@Test
	public void loginStoresTheAccountAndReachesTheMainTabs() {
		State.User alice = account("阿丽", "13800000001");
		login(alice);
		assertTrue(alice.online);
		DBOperatorInterfaceLogin db = DBFactoryLogin.NewDbOperator(phone.app);
		RegisterEntity stored = db.queryAccountTable();
		db.close();
		assertEquals(alice.id, stored.getId());
		assertEquals(alice.token, stored.getToken());
	}
}
