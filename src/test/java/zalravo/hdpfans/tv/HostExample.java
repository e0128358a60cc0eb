package zalravo.hdpfans.tv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.DownloadServer;

// The player's part, and no more: prints each link of -Dlinks beside what parse.getUrl returns.
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void resolveLinks() throws Exception {
		DownloadServer.serve();
		main.init(RuntimeEnvironment.getApplication());
		for (String link : System.getProperty("links", "").split(","))
			if (!link.isEmpty())
				System.out.println(link + " -> " + parse.getUrl(link));
	}
}
