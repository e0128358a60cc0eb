/*
 * Tests the plug-in's helpers under Robolectric: share's preference storage, tool's query parsing,
 * hashing and playable-link check, and parse.getUrl's signing of proxy links. main.init runs
 * before each test, and isBesideForce is reset after each one.
 */
package zalravo.hdpfans.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

	@Before
	public void start() {
		main.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * isBesideForce is static, so a value set in one test would otherwise carry into later ones.
	 */
	@After
	public void reset() {
		main.isBesideForce = false;
	}

	@Test
	public void initKeepsThePlayersContextAndSettings() {
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), main.PN);
		// Keys never set read back as 0, null and false.
		assertEquals(0, share.getInt("ver"));
		assertNull(share.getString("name"));
		assertFalse(share.getBoolean("flag"));
		share.putInt("ver", 6);
		share.putString("name", "hdp");
		share.setBoolean("flag", true);
		assertEquals(6, share.getInt("ver"));
		assertEquals("hdp", share.getString("name"));
		assertTrue(share.getBoolean("flag"));
		// share writes to the "so_main" preferences of main.ctx.
		assertEquals(6, main.ctx.getSharedPreferences("so_main", 0).getInt("ver", 0));
	}

	@Test
	public void setRequestSplitsQueries() {
		// Trace: "a=1" is kept, "b= 2 " is trimmed to "2", and "c#d=4" loses its fragment, leaving
		// "c" with no = to split, so 2 entries remain.
		tool.setRequest("http://h/p?a=1&b= 2 &c#d=4");
		assertEquals("1", tool.Request.get("a"));
		assertEquals("2", tool.Request.get("b"));
		assertEquals(2, tool.Request.size());
		tool.setRequest("http://h/p?id=7.ts");
		assertEquals("7.ts", tool.Request.get("id"));
		assertEquals(1, tool.Request.size());
		// Only the first = splits a pair, so splatid keeps "1=2"; a string with no = at all leaves
		// Request empty.
		tool.setRequest("stream_id=9&splatid=1=2");
		assertEquals("9", tool.Request.get("stream_id"));
		assertEquals("1=2", tool.Request.get("splatid"));
		tool.setRequest("x=1#y=2");
		assertEquals(1, tool.Request.size());
		tool.setRequest("plain");
		assertTrue(tool.Request.isEmpty());
	}

	@Test
	public void helpersHashEncodeAndTellPlayableLinks() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", tool.md5("abc"));
		assertEquals("aGRwPj4/", tool.base64_encode("hdp>>?"));
		assertEquals("hdp>>?", tool.base64_decode("aGRwPj4/"));
		assertTrue(tool.is_play("rtmp://a/b"));
		assertTrue(tool.is_play("http://127.0.0.1:5906/1.ts"));
		assertFalse(tool.is_play("http://example.com/1.ts"));
	}

	@Test
	public void getUrlLeavesPlainLinksAndSignsProxyLinks() {
		assertEquals("http://example.com/live.m3u8", parse.getUrl("http://example.com/live.m3u8"));
		String link = "http://proxy.example/letv/cctv1";
		String signed = parse.getUrl(link);
		long t = signedTime(signed);
		// Signed form: link?t=seconds&key=md5 of the link followed by t.
		assertEquals(link + "?t=" + t + "&key=" + tool.md5(link + t), signed);
		assertTrue(Math.abs(t - System.currentTimeMillis() / 1000) < 5);
		// Setting stime to 1000000000 shifts the signed time by about 1000000 seconds, so stime
		// acts as a millisecond offset to the clock.
		tool.stime = 1000000000L;
		try {
			assertTrue(Math.abs(signedTime(parse.getUrl(link)) - t - 1000000) < 5);
		} finally {
			tool.stime = 0L;
		}
		// With isBesideForce set, a p2p link comes back unchanged.
		main.isBesideForce = true;
		assertEquals("p2p://1.2.3.4:9906/123.ts", parse.getUrl("p2p://1.2.3.4:9906/123.ts"));
	}

	private static long signedTime(String signed) {
		// Pulls the digits after ?t= out of a signed link.
		return Long.parseLong(signed.replaceAll(".*\\?t=(\\d+)&key=.*", "$1"));
	}
}
