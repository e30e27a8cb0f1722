package stubs.license;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the tblockrtc2 licence server (POST /terminal, XML in and out). It holds no
 * licences, so it refuses every request: the answer has isError N and a result code other than
 * RC00001, which LicenseClient caches as "not licensed".
 */
public class LicenseServer {
	public static final int PORT = 48080;
	static final String REFUSED = "RC00004";

	private final HttpServer server;

	public LicenseServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/terminal", this::terminal);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void terminal(HttpExchange exchange) throws IOException {
		String request;
		try (InputStream in = exchange.getRequestBody()) {
			request = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher app = Pattern.compile("<accessToken>(.*?)</accessToken>").matcher(request);
		Matcher pkg = Pattern.compile("<packageName>(.*?)</packageName>").matcher(request);
		String message = "No licence for " + (app.find() ? app.group(1) : "?") + " / " + (pkg.find() ? pkg.group(1) : "?");
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><isError>N</isError><Code>" + REFUSED
				+ "</Code><Message>" + message.replace("&", "&amp;").replace("<", "&lt;") + "</Message></response>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		new LicenseServer(port);
		System.out.println("licence server (always refuses) on 127.0.0.1:" + port);
	}
}
