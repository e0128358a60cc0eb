/*
 * Tests, under Robolectric, that load.getSoPath fetches native engines from the local
 * DownloadServer and keeps them while their stored version matches, and that parse.getUrl sends
 * p2p links through ForceTV and letv links through CdeService. Before each test, main.init hands
 * the plug-in the application's context.
 */
package zalravo.hdpfans.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivelia.so.parser.Vst;
import com.drarilin.android.ForceTV;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.DownloadServer;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	/**
	 * serve points the JVM's HTTP proxy at the local server, so it must run before any download; a
	 * second call returns at once.
	 */
	@BeforeClass
	public static void serve() throws Exception {
		DownloadServer.serve();
	}

	@Before
	public void start() {
		main.init(RuntimeEnvironment.getApplication());
	}

	static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	@Test
	public void soPathDownloadsUnpacksAndKeepsEngines() throws Exception {
		byte[] engine = read("target/engine/libengine.so");
		String hdp = load.getSoPath(load.SO_HDP);
		assertTrue(hdp.endsWith("/libhdp.so"));
		assertArrayEquals(engine, read(hdp));
		// The stored version is kept under the engine's file name, and 6 is the value left after
		// the download.
		assertEquals(6, share.getInt(load.SO_HDP));
		assertArrayEquals(engine, read(load.getSoPath(load.SO_CDE)));
		// while the version in prefs matches, nothing is downloaded again
		tool.sf(hdp, "kept");
		assertEquals(hdp, load.getSoPath(load.SO_HDP));
		assertEquals("kept", new String(read(hdp)));
		// A stored version that differs from 6 makes the next call fetch the engine again,
		// replacing the "kept" content.
		share.putInt(load.SO_HDP, 5);
		assertArrayEquals(engine, read(load.getSoPath(load.SO_HDP)));
		// An engine name that load does not know yields null.
		assertNull(load.getSoPath("libother.so"));
	}

	@Test
	public void p2pLinksPlayThroughForceTVOnTheFirstFreePort() throws Exception {
		String url;
		// Holding 5906 while getUrl runs makes the engine start on a higher free port; the socket
		// is released when the try block ends.
		try (ServerSocket busy = new ServerSocket()) {
			busy.bind(new InetSocketAddress("127.0.0.1", 5906));
			url = parse.getUrl("p2p://1.2.3.4:9906/123.ts?k=v");
		}
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/123\\.ts"));
		int port = URI.create(url).getPort();
		assertTrue(port > 5906);
		assertTrue(tool.connection(url));
		// After stopPlay and close, the port is free again and a later getUrl returns an empty
		// string.
		ForceTV.stopPlay();
		ForceTV.close();
		assertFalse(tool.checkProt(port));
		assertEquals("", ForceTV.get().getUrl("p2p://1.2.3.4/124"));
	}

	@Test
	public void letvLinksPlayThroughCde() throws Exception {
		String live = parse.getUrl("letv://cctv1&splatid=1001&timeshift=30");
		assertTrue(live, live.matches("http://127\\.0\\.0\\.1:\\d+/play/live\\?stream_id=cctv1&splatid=1001&timeshift=30"));
		assertTrue(tool.connection(live));
		String engine = live.substring(0, live.indexOf("/play"));
		// Without splatid or timeshift, only stream_id follows, on the same engine base address.
		assertEquals(engine + "/play/live?stream_id=cctv2", parse.getUrl("letv://cctv2"));
		String cdn = "http://g3.letv.cn/vod/v1/abc.m3u8?platid=5";
		// A letv CDN http link goes to /play with the whole link URL-encoded, as get_baseUrl
		// builds it.
		assertEquals(engine + "/play?url=" + URLEncoder.encode(cdn, "UTF-8"), parse.getUrl(cdn));
	}

	@Test
	public void vstStartsItsEngine() {
		assertEquals(0, Vst.get().start("vst"));
	}
}
