package com.example.scalcontact;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;

import com.example.scalcontact.DB.ChatListDB;
import com.example.scalcontact.DB.ChatMsgDB;
import com.example.scalcontact.activity.AppCenter;
import com.example.scalcontact.activity.ChatlistActivity;
import com.example.scalcontact.model.ChatListEntity;
import com.example.scalcontact.model.ChatMsgEntity;
import com.example.scalcontact.service.RegisterIntentService;
import com.example.scalcontact.tool.SocketUtil;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;

/** Chat tests: peers on the chat server, the app's chat registration, the chat databases. */
public abstract class ChatTestCase extends AppTestCase {
	private final List<Socket> peers = new ArrayList<>();
	/** The message_received payloads the peers got. */
	protected final List<JSONObject> got = Collections.synchronizedList(new ArrayList<>());

	@After
	public void dropPeers() {
		for (Socket s : peers) {
			s.disconnect();
		}
	}

	/** A second chat client, registered on the server as user id when this returns. */
	protected Socket peer(String id) throws Exception {
		Socket s = IO.socket(SocketUtil.URL, IO.Options.builder().setForceNew(true).build());
		peers.add(s);
		s.on("message_received", a -> got.add((JSONObject) a[0]));
		s.on("unread_messages", a -> ((Ack) a[a.length - 1]).call());
		call(s.connect(), "user_register", new JSONObject().put("id", id).put("name", id));
		return s;
	}

	/** Emits and waits until the server has handled it. */
	protected static void call(Socket s, String event, JSONObject data) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		s.emit(event, new Object[] { data }, a -> done.countDown());
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	protected static void say(Socket peer, String from, String to, String text) throws Exception {
		call(peer, "message_sent", new JSONObject().put("fromID", from).put("fromName", "P" + from).put("toID", to)
				.put("toName", to).put("messageType", "text").put("message", text).put("date", "2024-05-01 08:00:00.000"));
	}

	/** cid logged in with the staff database copied, at AppCenter; the task list shows another screen on top. */
	protected static AppCenter appCenter(String cid) {
		startWelcome();
		saveLogin(cid, "x");
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app(), ChatlistActivity.class);
		shadowOf(app().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
		AppCenter center = Robolectric.buildActivity(AppCenter.class).setup().get();
		idle(100);
		return center;
	}

	/** Runs the RegisterIntentService start the app made, then waits until the app's user is online. */
	protected static void runRegister() throws Exception {
		Intent i;
		do {
			i = shadowOf(app()).getNextStartedService();
		} while (!i.getComponent().getClassName().equals(RegisterIntentService.class.getName()));
		Robolectric.buildIntentService(RegisterIntentService.class, i).create().handleIntent();
		// the server handles one connection's events in order: once an empty group send is answered, so is the registration
		CountDownLatch done = new CountDownLatch(1);
		SocketUtil.instance.getSocket().emit("groupmessages_sent", a -> done.countDown(), new JSONObject().put("to", new JSONArray()));
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	protected static ChatListDB chatList(String cid) {
		ChatListDB db = new ChatListDB(app(), cid);
		db.openDatabase();
		return db;
	}

	protected static ChatMsgDB chatMsg(String with) {
		ChatMsgDB db = new ChatMsgDB(app(), with);
		db.openDatabase();
		return db;
	}

	protected static boolean stored(String with, String text) {
		for (ChatMsgEntity m : chatMsg(with).getChatList()) {
			if (text.equals(m.getMessage())) {
				return true;
			}
		}
		return false;
	}

	protected static ChatListEntity row(String from, String name, String msg, String date) {
		ChatListEntity e = new ChatListEntity();
		e.setFromID(from);
		e.setFromName(name);
		e.setMsgContent(msg);
		e.setDate(date);
		return e;
	}

	protected static ChatMsgEntity msg(String incoming, String from, String to, String text) {
		ChatMsgEntity e = new ChatMsgEntity();
		e.setIsComMeg(incoming);
		e.setFromID(from);
		e.setFromName("N" + from);
		e.setToID(to);
		e.setToName("N" + to);
		e.setMessageType("text");
		e.setMessage(text);
		e.setDate("2024-05-01 07:00:00.000");
		return e;
	}
}
