package stubs.relay;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the media relay server of the poa engine (protocol: stubs/README.md, "Media relay").
 * Per channel it lets in the users it was told to expect (auth keys and OTP), keeps the members,
 * grants the channel talk lock and each group call's lock to one member at a time, relays audio,
 * text, custom and group-call messages to the others, answers keep-alives, and ends the older
 * connection of a user who joins the channel again.
 */
public class RelayServer implements Runnable {
	private final ServerSocket server;
	/** channelId + "\n" + userId -> { authKey1, authKey2, otp (null: none) } */
	private final Map<String, String[]> expected = new HashMap<String, String[]>();
	private final Map<String, Channel> channels = new HashMap<String, Channel>();
	private final List<Member> connections = new ArrayList<Member>();
	private int nextSession = 1;
	private int nextGroup = 1;

	public RelayServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(this, "RelayServer").start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Lets userId into channelId with these keys and OTP (null: no OTP asked). */
	public synchronized void expect(String channelId, String authKey1, String authKey2, String userId, String otp) {
		expected.put(channelId + "\n" + userId, new String[] { authKey1, authKey2, otp });
	}

	public synchronized void close() throws IOException {
		server.close();
		for (Member m : new ArrayList<Member>(connections)) m.close();
	}

	public void run() {
		try {
			while (true) {
				Member m = new Member(server.accept());
				synchronized (this) {
					connections.add(m);
				}
				new Thread(m, "RelayMember").start();
			}
		} catch (IOException e) {
			// server closed
		}
	}

	static class Group {
		final List<Member> members = new ArrayList<Member>();
		Member locker;
		String sdp = "", location = "", lockedTime = "";
	}

	static class Channel {
		final List<Member> members = new ArrayList<Member>();
		final Map<Integer, Group> groups = new HashMap<Integer, Group>();
		Member locker;
		String lockLocation, lockTot;

		Member find(String userId) {
			for (Member m : members) if (m.userId.equals(userId)) return m;
			return null;
		}
	}

	/** One client connection; after a granted JOIN, a member of its channel. */
	class Member implements Runnable {
		final Socket socket;
		final DataOutputStream out;
		Channel channel;
		String userId, userName;
		int session;

		Member(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					String[] header = in.readUTF().split("\t", -1);
					byte[] body = new byte[in.readInt()];
					in.readFully(body);
					handle(this, header, body);
				}
			} catch (IOException e) {
				synchronized (RelayServer.this) {
					leave(this, true);
					connections.remove(this);
				}
				close();
			}
		}

		void send(byte[] body, Object... fields) {
			StringBuilder header = new StringBuilder(String.valueOf(fields[0]));
			for (int i = 1; i < fields.length; i++) header.append('\t').append(fields[i]);
			try {
				synchronized (out) {
					out.writeUTF(header.toString());
					out.writeInt(body == null ? 0 : body.length);
					if (body != null) out.write(body);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static void broadcast(List<Member> to, Member except, byte[] body, Object... fields) {
		for (Member m : to) if (m != except) m.send(body, fields);
	}

	private static void sendGroup(Member to, String op, String a, String b, int groupId, int code, String data, Group group) {
		to.send(null, "GROUP", op, a, b, groupId, code, data, group.location, group.lockedTime);
	}

	private synchronized void handle(Member m, String[] h, byte[] body) {
		Channel ch = m.channel;
		if (h[0].equals("JOIN")) {
			if (ch == null) join(m, h);
			return;
		}
		if (h[0].equals("PING")) m.send(null, "PONG");
		if (ch == null) return;
		switch (h[0]) {
		case "LEAVE":
			leave(m, true);
			break;
		case "LOCK":
			if (ch.locker == null || ch.locker == m) {
				ch.locker = m;
				ch.lockTot = h[1];
				ch.lockLocation = h[2];
				broadcast(ch.members, null, null, "LOCKED", 1, m.userId, m.userName, h[2], h[1]);
			} else {
				m.send(null, "LOCKED", 0, ch.locker.userId, ch.locker.userName, ch.lockLocation, ch.lockTot);
			}
			break;
		case "UNLOCK":
			if (ch.locker == m) unlock(ch);
			break;
		case "AUDIO":
			Group group = ch.groups.get(Integer.parseInt(h[1]));
			if (h[1].equals("0") ? ch.locker == m : group != null && group.locker == m)
				broadcast(h[1].equals("0") ? ch.members : group.members, m, body, (Object[]) h);
			break;
		case "TEXT":
			if (ch.members.size() < 2) m.send(null, "ERR", "E0032", "No user received the message");
			else broadcast(ch.members, m, body, "TEXT", m.userId, m.userName);
			break;
		case "CUSTOM":
			for (Member to : ch.members)
				if (to != m && (h[2].length() == 0 || h[2].equals(to.userId))) to.send(body, "CUSTOM", h[1], m.userId);
			break;
		case "GROUP":
			group(m, ch, h);
			break;
		}
	}

	/** JOIN uri authKey1 authKey2: checks the keys and OTP expected for the URI's channel and UserID. */
	private void join(Member m, String[] h) {
		URI uri = URI.create(h[1]);
		Map<String, String> query = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String channelId = uri.getPath().substring(1);
		String userId = query.get("UserID");
		String[] keys = expected.get(channelId + "\n" + userId);
		if (keys == null || !keys[0].equals(h[2]) || !keys[1].equals(h[3]) || (keys[2] != null && !keys[2].equals(query.get("OTP")))) {
			m.send(null, "ERR", "E0030", "Channel authentication failed");
			m.close();
			return;
		}
		Channel ch = channels.get(channelId);
		if (ch == null) channels.put(channelId, ch = new Channel());
		Member old = ch.find(userId);
		if (old != null) {
			old.send(null, "DUPLICATED");
			leave(old, false);
			old.close();
		}
		m.channel = ch;
		m.userId = userId;
		m.userName = query.containsKey("UserName") ? query.get("UserName") : userId;
		m.session = nextSession++;
		ch.members.add(m);
		m.send(null, "OK", m.userId, m.userName, m.session);
		broadcast(ch.members, null, null, "JOINED", m.userId, m.userName, ch.members.size(), m.session);
	}

	/** Takes m out of its channel and group calls, freeing the locks it holds. */
	private void leave(Member m, boolean announce) {
		Channel ch = m.channel;
		if (ch == null) return;
		m.channel = null;
		ch.members.remove(m);
		if (ch.locker == m) unlock(ch);
		for (Map.Entry<Integer, Group> e : ch.groups.entrySet()) {
			if (e.getValue().members.remove(m) && e.getValue().locker == m) unlockGroup(e.getValue(), e.getKey());
		}
		if (announce) broadcast(ch.members, null, null, "LEFT", m.userId, m.userName, ch.members.size(), m.session);
	}

	private void unlock(Channel ch) {
		Member locker = ch.locker;
		ch.locker = null;
		broadcast(ch.members, null, null, "UNLOCKED", locker.userId, locker.userName);
	}

	private void unlockGroup(Group group, int groupId) {
		Member locker = group.locker;
		group.locker = null;
		for (Member to : group.members) sendGroup(to, "UNLOCKED", locker.userId, locker.userName, groupId, 0, "", group);
	}

	/** GROUP op target groupId code data [location]: group calls inside the channel. */
	private void group(Member m, Channel ch, String[] h) {
		int groupId = Integer.parseInt(h[3]);
		int code = Integer.parseInt(h[4]);
		Member other = ch.find(h[2]);
		if (h[1].equals("CREATE")) {
			Group group = new Group();
			group.members.add(m);
			ch.groups.put(groupId = nextGroup++, group);
			sendGroup(m, "CREATE", m.userId, m.userName, groupId, 200, "", group);
			return;
		}
		Group group = ch.groups.get(groupId);
		if (group == null) return;
		switch (h[1]) {
		case "INVITE":
			if (other != null) sendGroup(other, "INVITED", m.userId, m.userName, groupId, 0, "", group);
			sendGroup(m, "INVITE", m.userId, h[2], groupId, other != null ? 200 : 404, "", group);
			break;
		case "CANCEL":
			if (other != null) sendGroup(other, "CANCELED", m.userId, m.userName, groupId, 0, "", group);
			sendGroup(m, "CANCEL", m.userId, h[2], groupId, other != null ? 200 : 404, "", group);
			break;
		case "ACK":
			if (code == 200 && !group.members.contains(m)) {
				for (Member to : group.members) sendGroup(to, "NOTIFY", m.userId, m.userName, groupId, 1, "", group);
				group.members.add(m);
			}
			if (other != null) sendGroup(other, "ACK", m.userId, m.userName, groupId, code, h[5], group);
			break;
		case "BYE":
			for (Member to : group.members) sendGroup(to, "BYE", m.userId, m.userName, groupId, 0, "", group);
			if (group.members.remove(m) && group.locker == m) unlockGroup(group, groupId);
			break;
		case "LOCK":
			if (!group.members.contains(m)) break;
			if (group.locker == null || group.locker == m) {
				group.locker = m;
				group.sdp = h[5];
				group.location = h[6];
				group.lockedTime = String.valueOf(System.currentTimeMillis());
				for (Member to : group.members) sendGroup(to, "LOCKED", m.userId, m.userName, groupId, 0, group.sdp, group);
			} else {
				sendGroup(m, "LOCKFAIL", group.locker.userId, group.locker.userName, groupId, 0, "", group);
			}
			break;
		case "UNLOCK":
			if (group.locker == m) unlockGroup(group, groupId);
			break;
		case "LOCKINFO":
			if (group.locker == null) sendGroup(m, "LOCKINFO", "", "", groupId, 404, "", group);
			else sendGroup(m, "LOCKINFO", group.locker.userId, group.locker.userName, groupId, 200, group.sdp, group);
			break;
		}
	}

	/** Runs the relay on the port given (default 8554) until the process ends. */
	public static void main(String[] args) throws IOException {
		RelayServer relay = new RelayServer(args.length > 0 ? Integer.parseInt(args[0]) : 8554);
		System.out.println("media relay on 127.0.0.1:" + relay.getPort());
	}
}
