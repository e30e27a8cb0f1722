/*
 * Sending builds a frame from a packet's String fields; receiving takes one frame the receiver has
 * filled, creates the packet for its command, fills the fields that match XML elements by name,
 * reads any extra data, then posts the packet to the handler. Both directions use the same
 * reflective field list, so a packet's String field names must match the element names on the
 * wire. Connect and auth replies change the shared ServerConnection singleton inside decode,
 * before the packet reaches the handler. Failures never reach the handler; they go to the
 * dispatcher as 900401 or 900301 codes instead.
 */
package com.zalmemex.lookietalkie.lsmp.client.old;

import android.os.Handler;
import android.os.Message;

import com.zalmemex.lookietalkie.lsmp.client.ClientMessageDispatcher;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AcceptChatPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AckChatMessageReceivedPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AckNotificationMessagePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AddContactGroupPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AddContactPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AuthOnlyPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AuthPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.BasePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.CancelInvitingChatPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ChatInviteAcceptedPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ChatInviteCancelledPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ChatInviteRejectedPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ChatInvitedPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ChatLeftPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ChatMessageAckPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ChatMessageReceivedPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ChatRemovedPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ConnectPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.CustomStringDataPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.DeleteContactGroupPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.DeleteContactPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.DisconnectPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.DisconnectedEventPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.EnterChatRoomPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.EventC2SCustomMessagePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.EventCustomMessagePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ExpireAuthKeyPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.GetChatMemberListPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.GetChatRoomListPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.GetContactGroupListPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.GetContactListPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.GetFileTransferInfoPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.GetUserProfilePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.InviteAddChatPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.InviteChatPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.KeepAlivePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.LeaveChatPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.MessageReadCompletePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.MessageReadCompletedPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.NotificationMessagePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.PacketData;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.PresencePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.RejectChatPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.RingPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.RingedPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.SearchUserListPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.SendC2SCustomMessagePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.SendChatMessagePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.SendCustomMessagePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.SendNotificationMessagePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.SetPushTokenPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.UpdateContactGroupNamePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.UpdateContactPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.UpdatePresencePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.UpdateUserProfilePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.UserProfileUpdatedPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.UserPropertiesPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.util.DebugLogger;
import com.zalmemex.tblock.android.common.ErrorObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Turns packets into frames and frames into packets, and posts each packet it reads to the handler
 * (what = command).
 * <pre>
 * header: [0] command, [1] kind (1 request, 2 response, 3 event, -103 error), [2] flags (0x10: extra
 *         data follows), [3] 0, [4..7] body length, big-endian
 * body:   UTF-8 XML, root &lt;lsmp&gt;, one element for each String field of the packet class,
 *         named after the field, then a 0 byte; with flag 0x10: [type byte][length int][bytes]
 * </pre>
 * An error reply carries errorCode and errorMessage. A connect reply carries the server's settings
 * as &lt;setting&gt;&lt;name/&gt;&lt;value/&gt;&lt;/setting&gt; and starts the session here, on the
 * receive thread, before anyone hears of it; a successful auth marks the connection authenticated.
 */
public final class PacketCodec {

	/**
	 * Target of every packet decoded without error; the message's what is the command byte and its
	 * obj is the packet.
	 */
	private final Handler handler;

	public PacketCodec(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Returns the whole frame in a buffer whose backing array is exactly the frame, or null when the
	 * packet cannot be written.
	 */
	public final ByteBuffer encode(BasePacket packet) {
		try {
			StringBuilder xml = new StringBuilder("<lsmp>");
			// This is the same reflective list decode uses. A null field writes no element and
			// decode leaves a missing element's field alone, so on the wire null and absent look
			// the same.
			for (Field field : fields(packet.getClass())) {
				// fields keeps only String-typed fields, so this cast cannot fail.
				String value = (String) field.get(packet);
				if (value != null) {
					// Only the value is escaped; the element name is the Java field name as it
					// stands.
					xml.append('<').append(field.getName()).append('>').append(escape(value)).append("</").append(field.getName()).append('>');
				}
			}
			xml.append("</lsmp>");

			// Lengths are counted in UTF-8 bytes, not chars, so a value "é" adds 2 bytes to the
			// body.
			byte[] body = xml.toString().getBytes("UTF-8");
			PacketData extra = packet.getExtraData();
			// The 1 is the body's terminating 0 and the 5 is the extra data's type byte plus its
			// length int. A 20-byte body with no extra data gives 20 + 1 = 21; with 3 extra bytes
			// it gives 20 + 1 + 5 + 3 = 29.
			int length = body.length + 1 + (extra != null ? 5 + extra.getBytes().length : 0);

			// The buffer holds 8 header bytes plus length, so it is exactly full after the puts;
			// for example, 8 + 29 = 37.
			ByteBuffer buf = ByteBuffer.allocate(8 + length);
			// putInt writes big-endian, ByteBuffer's default order, which matches the header
			// layout.
			buf.put(packet.getCommand().code).put(packet.getResponseType()).put((byte) (extra != null ? 0x10 : 0)).put((byte) 0).putInt(length);
			buf.put(body).put((byte) 0);
			if (extra != null) {
				// Extra data follows the body's 0 byte with no padding, and its length is taken
				// from the byte array itself.
				buf.put(extra.getType()).putInt(extra.getBytes().length).put(extra.getBytes());
			}
			// Position is left at the end, equal to the limit, so whoever sends the buffer must
			// flip it or use the backing array.
			return buf;

		} catch (Exception e) {
			// Any failure, such as a field that cannot be read, yields no frame at all, so callers
			// must handle null.
			DebugLogger.error(getClass().getSimpleName(), "encode Exception", e);
			return null;
		}
	}

	/**
	 * Reads one frame (header and body, as the receiver filled the buffer) and posts its packet. An
	 * unknown command posts 900401 and a frame that cannot be read posts 900301.
	 */
	public final BasePacket decode(ByteBuffer buf) {
		// flip assumes the receiver left the position just after the last byte it wrote; after the
		// flip, reading starts at the header's first byte.
		buf.flip();
		byte command = buf.get();
		byte kind = buf.get();
		byte flags = buf.get();
		// The reserved byte and the body length are skipped, because the buffer limit set by the
		// receiver already marks where the frame ends.
		buf.get();
		buf.getInt();

		// An unknown command stops here before any body is read: the dispatcher gets 900401 along
		// with the command, and the handler gets nothing.
		BasePacket packet = create(command);
		if (packet == null) {
			ClientMessageDispatcher.postMessage(900401, command, null);
			return null;
		}

		try {
			packet.setCommand(command);
			packet.setResponseType(kind);

			// An empty body (e.g. a bare keep-alive reply) has no fields.
			XmlNode root = buf.hasRemaining() ? new XmlNode(ClientMessageDispatcher.readCString(buf), "lsmp") : null;
			// Elements with no matching field, such as the setting entries, are ignored here, and
			// a field with no matching element keeps whatever value the packet was created with.
			if (root != null) {
				for (Field field : fields(packet.getClass())) {
					XmlNode child = root.getChild(field.getName());
					if (child != null) {
						field.set(packet, child.getText());
					}
				}
			}

			// Extra data is read right after the body, so its type byte lines up only if reading
			// the body consumed the body's 0 terminator.
			if (ClientMessageDispatcher.isFlagSet(flags)) {
				PacketData extra = new PacketData();
				extra.setType(buf.get());
				// A negative length makes the array allocation throw, and a length past the
				// remaining bytes makes get throw; both end in 900301.
				extra.setLength(buf.getInt());
				byte[] bytes = new byte[extra.getLength()];
				buf.get(bytes);
				extra.setBytes(bytes);
				packet.setExtraData(extra);
			}

			// An error reply only gets an ErrorObject and never starts a session, even for a
			// connect command.
			if (-103 == kind) {
				packet.setError(new ErrorObject(text(root, "errorCode"), text(root, "errorMessage")));
			} else if (2 == kind) {
				// Only response-kind packets reach startSession; requests and events (kinds 1 and
				// 3) pass through untouched.
				startSession(packet, root);
			}

		} catch (Exception e) {
			DebugLogger.error(getClass().getSimpleName(), "decode Exception", e);
			// A frame that fails part-way posts 900301, and nothing reaches the handler even if
			// the header and the fields were already read.
			ClientMessageDispatcher.postMessage(900301, command, null);
			return null;
		}

		if (DebugLogger.isDebugEnabled()) {
			DebugLogger.debug(getClass().getSimpleName(), "decode packet=" + packet);
		}
		// The packet is posted only after session setup, so when the main thread sees a connect
		// reply, the session id, settings and keep-alive are already in place.
		Message.obtain(handler, command, packet).sendToTarget();
		return packet;
	}

	/**
	 * The connect reply gives the connection its session id and settings, then keep-alive and the
	 * socket timeout follow those settings. A successful auth moves the connection to state 3.
	 */
	private void startSession(BasePacket packet, XmlNode root) {
		// The singleton is changed, not a connection passed in, so every codec instance shares one
		// connection state.
		ServerConnection connection = ServerConnection.getInstance();

		if (packet instanceof ConnectPacket) {
			List<Map<String, String>> settings = new ArrayList<Map<String, String>>();
			if (root != null) {
				// Each setting element becomes a one-entry map from name to value. A missing name
				// or value puts null on that side, and duplicate names stay as separate entries in
				// order.
				for (Object setting : root.getChildren("setting")) {
					settings.add(Collections.singletonMap(text((XmlNode) setting, "name"), text((XmlNode) setting, "value")));
				}
			}

			// The session id is set first; DisconnectTask keeps waiting only while the session id
			// it captured is still the current one.
			connection.setSessionId(((ConnectPacket) packet).sessionId);
			connection.loadSettings(settings);
			connection.updateSocketTimeout();
			connection.startKeepAliveThread();

		} else if (packet instanceof AuthPacket || packet instanceof AuthOnlyPacket) {
			// The state is set on the receive thread before the packet is posted, so listeners
			// already find state 3.
			connection.setConnectionState(3);
		}
	}

	private static BasePacket create(byte command) {
		// Commands are signed bytes, so values above 127 on the wire arrive as negatives; for
		// example 0x81 reads as -127.
		switch (command) {
		case 1:
			return new ConnectPacket();
		case 2:
			return new AuthPacket();
		case 3:
			return new ExpireAuthKeyPacket();
		case 4:
			return new DisconnectPacket();
		case 5:
			return new AuthOnlyPacket();
		case 17:
			return new GetContactGroupListPacket();
		case 18:
			return new AddContactGroupPacket();
		case 19:
			return new UpdateContactGroupNamePacket();
		case 20:
			return new DeleteContactGroupPacket();
		case 21:
			return new GetContactListPacket();
		case 22:
			return new AddContactPacket();
		case 23:
			return new UpdateContactPacket();
		case 24:
			return new DeleteContactPacket();
		case 25:
			return new SearchUserListPacket();
		case 32:
			return new SetPushTokenPacket();
		case 33:
			return new AckChatMessageReceivedPacket();
		case 34:
			return new MessageReadCompletePacket();
		case 49:
			return new InviteChatPacket();
		case 50:
			return new RejectChatPacket();
		case 51:
			return new AcceptChatPacket();
		case 52:
			return new GetChatMemberListPacket();
		case 53:
			return new LeaveChatPacket();
		case 54:
			return new CancelInvitingChatPacket();
		case 55:
			return new SendChatMessagePacket();
		case 56:
			return new RingPacket();
		case 64:
			return new InviteAddChatPacket();
		case 65:
			return new EnterChatRoomPacket();
		case 69:
			return new UserPropertiesPacket();
		case 70:
			return new GetUserProfilePacket();
		case 71:
			return new UpdateUserProfilePacket();
		case 81:
			return new SendNotificationMessagePacket();
		case 82:
			return new AckNotificationMessagePacket();
		case 97:
			return new GetChatRoomListPacket();
		case 98:
			return new CustomStringDataPacket();
		case 112:
			return new UserProfileUpdatedPacket();
		case 114:
			return new GetFileTransferInfoPacket();
		case -11:
			return new EventCustomMessagePacket();
		case -12:
			return new SendCustomMessagePacket();
		case -13:
			return new EventC2SCustomMessagePacket();
		case -14:
			return new SendC2SCustomMessagePacket();
		case -79:
			return new DisconnectedEventPacket();
		case -94:
			return new PresencePacket();
		case -95:
			return new UpdatePresencePacket();
		case -109:
			return new MessageReadCompletedPacket();
		case -111:
			return new NotificationMessagePacket();
		case -112:
			return new ChatMessageAckPacket();
		case -120:
			return new ChatRemovedPacket();
		case -121:
			return new ChatLeftPacket();
		case -122:
			return new ChatMessageReceivedPacket();
		case -123:
			return new ChatInviteCancelledPacket();
		case -124:
			return new ChatInviteRejectedPacket();
		case -125:
			return new ChatInviteAcceptedPacket();
		case -126:
			return new RingedPacket();
		case -127:
			return new ChatInvitedPacket();
		case -15:
		// Two commands, -15 and 115, both decode to a keep-alive packet.
		case 115:
			return new KeepAlivePacket();
		case -119:
		// Commands -119 and 113 decode to a bare BasePacket, which holds only the base class's
		// String fields.
		case 113:
			return new BasePacket();
		default:
			// A null here makes decode post 900401 and drop the frame.
			return null;
		}
	}

	/**
	 * The String fields of a packet class and its superclasses: the packet's body.
	 */
	private static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		// The walk goes up to but not including Object, so inherited String fields join the body
		// too.
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// Static constants and synthetic fields are skipped, so only instance data goes on
				// the wire.
				if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
					// This lets private fields be read and written. It is repeated on every call
					// because the list is built fresh each time and never cached.
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static String text(XmlNode node, String name) {
		// Tolerates a null node as well as a missing child, so a packet with an empty body yields
		// null for every lookup.
		XmlNode child = node != null ? node.getChild(name) : null;
		return child != null ? child.getText() : null;
	}

	/**
	 * Escapes markup, and CR, which an XML reader would otherwise drop.
	 */
	private static String escape(String value) {
		// & is replaced first so the entities added after it are not escaped twice; for example,
		// "a<b&c" becomes "a&lt;b&amp;c".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
	}
}
