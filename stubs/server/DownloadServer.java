/*
 * Stand-in for the download servers that the plug-in's fixed URLs name (cdn.example,
 * g3.letv.cn), which can't be had here: serves the files of one folder by the request's path
 * on 127.0.0.1, and points Java's http.proxyHost/http.proxyPort at itself, so that those URLs
 * reach it unchanged (127.0.0.1 stays direct). The Maven build lays the files out in target/served.
 * One server serves the whole test run.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DownloadServer {

	public static final File ROOT = new File("target/served");

	private static HttpServer server;

	public static synchronized void serve() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(ROOT, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}
}
