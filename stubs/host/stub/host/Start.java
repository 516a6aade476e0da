// The start runner: does the host's part and no more. Starts the server replacement, applies the proxy setting,
// installs and launches the app under Robolectric as the phone would, and prints the screen it reaches.
// Run by the README's start command: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
package stub.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		TestServer server = TestServer.start();
		Phone phone = new Phone();
		phone.services = true;
		phone.launch();
		System.out.println("\n=== Screen reached ===\n" + phone.screen() + "\n======================");
		// off() is not called here, so the service's poll loops outlive this run.
		server.stop();
	}
}
