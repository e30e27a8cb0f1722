package stubs.gateway;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalmemex.airptt.client.wtConst;

import stubs.lsmp.LsmpServer;
import stubs.relay.RelayServer;

/**
 * Stand-in for the PTT gateway (HTTP, JSON): finds servers by IP, domain or name, logs users in
 * with their SHA-512 password hash and hands out the channel list (each URL carrying the user),
 * provisioning and a session token, and issues channel OTPs. It tells the media relay whom to let
 * into which channel, with which password and OTP. Servers, users and channels come from a data file
 * (stubs/gateway.json). Each login is made a user of the LSMP server (video PTT). It also stands in for
 * the web server of the provisioned logo (stubs/logo.png as image/png). Protocol: stubs/README.md, "PTT gateway".
 */
public class Gateway {
	private final HttpServer server;
	private final JSONArray servers;
	/** token -> "serverId\tuserId" */
	private final Map<String, String> sessions = new HashMap<String, String>();
	private volatile RelayServer relay = null;
	private volatile LsmpServer lsmp = null;
	/** The servers' logo (LogoImg), served as a web server serves a PNG. */
	private final File logo;

	public Gateway(int port, File dataFile) throws Exception {
		servers = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8")).getJSONArray("servers");
		logo = new File(dataFile.getParentFile(), "logo.png");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Channel URLs point at this media relay's port, and logins and OTPs are announced to it. */
	public void setRelay(RelayServer relay) {
		this.relay = relay;
	}

	/**
	 * Logins become users of this LSMP server (the videoPTTUrl of the provisioning), which asks for
	 * SHA-512 signatures, as the app signs in with the SHA-512 hash it holds.
	 */
	public void setLsmp(LsmpServer lsmp) {
		lsmp.authenticateDigest = "SHA-512";
		this.lsmp = lsmp;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : wtConst.GW_HTTP_PORT;
		Gateway gw = new Gateway(port, new File(args.length > 1 ? args[1] : "stubs/gateway.json"));
		System.out.println("PTT gateway on port " + gw.getPort());
	}

	private static Map<String, String> params(String query) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null)
			return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	private static JSONObject error(String code, String message) throws Exception {
		return new JSONObject().put("code", code).put("message", message);
	}

	private JSONObject findServer(String serverId) throws Exception {
		for (int i = 0; i < servers.length(); i++) {
			if (servers.getJSONObject(i).getString("serverId").equals(serverId))
				return servers.getJSONObject(i);
		}
		return null;
	}

	/** The channel's URL for a user: on the relay's port, with UserID and UserName. */
	private String channelUrl(String url, JSONObject user) throws Exception {
		URI uri = new URI(url);
		if (relay != null)
			url = new URI(uri.getScheme(), null, uri.getHost(), relay.getPort(), uri.getPath(), null, null).toString();
		return url + "?UserID=" + URLEncoder.encode(user.getString("userId"), "UTF-8") + "&UserName="
				+ URLEncoder.encode(user.optString("userName"), "UTF-8");
	}

	private void expect(JSONObject ch, String userId, String otp) throws Exception {
		if (relay != null)
			relay.expect(ch.getString("chId"), "airptt", ch.optString("password"), userId, otp);
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		JSONObject answer;
		if (ex.getRequestURI().getPath().equals("/logo.png")) {
			reply(ex, status, "image/png", Files.readAllBytes(logo.toPath()));
			return;
		}
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				InputStream is = ex.getRequestBody();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				is.transferTo(bos);
				p.putAll(params(bos.toString("UTF-8")));
			}
			if (path.equals("/server")) {
				answer = servers(p);
			} else if (path.equals("/login")) {
				answer = login(p);
			} else if (path.equals("/otp") || path.equals("/otpurl")) {
				answer = otp(p, path.equals("/otpurl"));
			} else {
				answer = error("E00404", "no such path");
			}
			if (answer.has("code"))
				status = answer.getString("code").equals("E00404") ? 404 : 401;
		} catch (Exception e) {
			status = 400;
			answer = new JSONObject();
		}
		reply(ex, status, "application/json; charset=UTF-8", answer.toString().getBytes("UTF-8"));
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** Servers by ip, domain or (part of) name; all servers without a parameter. */
	private JSONObject servers(Map<String, String> p) throws Exception {
		JSONArray found = new JSONArray();
		for (int i = 0; i < servers.length(); i++) {
			JSONObject s = servers.getJSONObject(i);
			boolean match;
			if (p.containsKey("ip"))
				match = s.optString("ip").equals(p.get("ip"));
			else if (p.containsKey("domain"))
				match = s.optString("domain").equalsIgnoreCase(p.get("domain"));
			else if (p.containsKey("name"))
				match = (s.getString("server_name") + " " + s.optJSONObject("serverNameLocal")).toLowerCase().contains(p.get("name").toLowerCase());
			else
				match = true;
			if (match) {
				JSONObject pub = new JSONObject(s.toString());
				for (String key : new String[] { "ip", "domain", "users", "channels", "provision" })
					pub.remove(key);
				found.put(pub);
			}
		}
		if (found.length() == 0)
			return error("E00404", "no server found");
		return new JSONObject().put("servers", found);
	}

	/** 404 unknown server, 401 E00006 unknown user, 401 E00004 wrong password. */
	private JSONObject login(Map<String, String> p) throws Exception {
		JSONObject s = findServer(p.get("serverId"));
		if (s == null)
			return error("E00404", "no server found");
		JSONObject user = null;
		JSONArray users = s.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("userId").equals(p.get("userId")))
				user = users.getJSONObject(i);
		}
		if (user == null)
			return error("E00006", "unknown user");
		if (!LsmpServer.hex("SHA-512", user.getString("password")).equals(p.get("userPwd")))
			return error("E00004", "wrong password");
		if (lsmp != null)
			lsmp.addUser(user.getString("userId"), user.getString("password"), user.optString("userName"));
		String token = UUID.randomUUID().toString();
		synchronized (this) {
			sessions.put(token, s.getString("serverId") + "\t" + user.getString("userId"));
		}
		JSONArray channels = new JSONArray(s.getJSONArray("channels").toString());
		for (int i = 0; i < channels.length(); i++) {
			JSONObject ch = channels.getJSONObject(i);
			if (!"1".equals(ch.optString("authType")) && !"2".equals(ch.optString("authType")))
				expect(ch, user.getString("userId"), null);
			ch.put("chUrl", channelUrl(ch.getString("chUrl"), user));
			ch.remove("password");
		}
		return new JSONObject().put("channels", channels).put("provision", s.getJSONObject("provision")).put("token", token)
				.put("userName", user.optString("userName"));
	}

	/** A new OTP (pair) for a channel of the session's server, or the channel URL carrying it. */
	private synchronized JSONObject otp(Map<String, String> p, boolean asUrl) throws Exception {
		String session = sessions.get(p.get("token"));
		if (session == null || !session.startsWith(p.get("serverId") + "\t"))
			return error("E00006", "no session");
		JSONObject s = findServer(p.get("serverId"));
		JSONArray channels = s.getJSONArray("channels");
		String userId = session.substring(session.indexOf('\t') + 1);
		JSONArray users = s.getJSONArray("users");
		JSONObject user = null;
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("userId").equals(userId))
				user = users.getJSONObject(i);
		}
		for (int i = 0; i < channels.length(); i++) {
			JSONObject ch = channels.getJSONObject(i);
			if (ch.getString("chId").equals(p.get("chId"))) {
				String otp = UUID.randomUUID().toString().substring(0, 8);
				expect(ch, userId, otp);
				if (asUrl)
					return new JSONObject().put("otpURL", channelUrl(ch.getString("chUrl"), user) + "&OTP=" + otp);
				return new JSONObject().put("otp", otp).put("otp2", userId);
			}
		}
		return error("E00404", "no such channel");
	}
}
