/*
 * Runs the chat feature end to end against the chat server, with peers from ChatTestCase acting as
 * other users. The tests cover the chat switch on AppCenter and its saved state, and the chat
 * list's swipe delete, clear, search and forced-logout notice. They also cover a conversation
 * screen sending and receiving, and messages queued while offline and counted on arrival. Finally
 * they cover the screen broadcasts dropping and restoring the connection. Most checks wait on the
 * databases or SocketUtil, since the server answers on other threads.
 */
package com.example.scalcontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.scalcontact.ChatTestCase;
import com.example.scalcontact.DB.ChatListDB;
import com.example.scalcontact.R;
import com.example.scalcontact.model.ChatListEntity;
import com.example.scalcontact.service.RegisterIntentService;
import com.example.scalcontact.tool.SocketUtil;
import com.example.scalcontact.tool.SwitchButton;

import io.socket.SocketIO;
import io.socket.client.Socket;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends ChatTestCase {

	@Test
	public void chatSwitchRegistersTheUserAndTurnsChatOff() throws Exception {
		AppCenter center = appCenter("10005");
		Socket peer = peer("10006");
		SwitchButton sb = center.findViewById(R.id.wiperSwitch1);
		// Chat starts off for a user with no saved state.
		assertFalse(sb.getStatus());
		sb.performClick();
		assertTrue(AppCenter.FLAG);
		// Turning chat on saves state 1 under the user's own id and starts the registration
		// service that runRegister runs.
		assertEquals(1, chatList("10005").getChatState("10005"));
		runRegister();
		say(peer, "10006", "10005", "在吗");
		waitFor(() -> stored("10006", "在吗"));
		// the app started again with chat left on: a new process, the chat and the statics gone
		SocketUtil.offline();
		resetStatics();
		SwitchButton reopened = Robolectric.buildActivity(AppCenter.class).setup().get().findViewById(R.id.wiperSwitch1);
		// A fresh AppCenter reads the saved state back, starts with chat on and asks for
		// registration again.
		assertTrue(reopened.getStatus());
		runRegister();
		say(peer, "10006", "10005", "还在吗");
		waitFor(() -> stored("10006", "还在吗"));
		// The sender's list row holds the latest message.
		assertEquals("还在吗", chatList("10005").getChatList().get(0).getMsgContent());
		// The first screen's switch still shows on, so this click turns chat off: the flag is
		// cleared, the state goes to 0, the socket is gone, the service is stopped and a toast is
		// shown.
		sb.performClick();
		assertFalse(AppCenter.FLAG);
		assertEquals(0, chatList("10005").getChatState("10005"));
		assertNull(SocketUtil.instance);
		assertEquals(RegisterIntentService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertEquals("关闭私信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chatListDeletesClearsSearchesAndShowsTheLogoutNotice() {
		startWelcome();
		saveLogin("10005", "x");
		ChatListDB db = chatList("10005");
		db.replaceChatList(row("10006", "杨帆", "旧", "2024-05-01 09:00"));
		db.replaceChatList(row("10007", "赵磊", "新", "2024-05-02 09:00"));
		chatMsg("10007").insertChatInfo(msg("true", "10007", "10005", "新"));
		// A count of 2 for 10007 makes that sender's row show its unread badge.
		AppCenter.userMessageCount = new HashMap<>();
		AppCenter.userMessageCount.put("10007", 2);
		ActivityController<ChatlistActivity> c = Robolectric.buildActivity(ChatlistActivity.class).setup();
		ChatlistActivity a = c.get();
		idle(100);
		ListView lv = a.findViewById(R.id.listView);
		assertEquals(2, lv.getCount());
		// 10007's row comes first because its date is newer.
		assertEquals("赵磊", ((ChatListEntity) lv.getItemAtPosition(0)).getFromName());
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.msg_count).getVisibility());
		// swipe the first row left, then tap its delete item
		float y = lv.getChildAt(0).getHeight() / 2f, w = lv.getWidth();
		touch(lv, MotionEvent.ACTION_DOWN, w - 10, y);
		touch(lv, MotionEvent.ACTION_MOVE, w - 60, y);
		touch(lv, MotionEvent.ACTION_MOVE, w - 200, y);
		touch(lv, MotionEvent.ACTION_UP, w - 200, y);
		// This tap lands on the delete item revealed near the right edge.
		touch(lv, MotionEvent.ACTION_DOWN, w - 20, y);
		touch(lv, MotionEvent.ACTION_UP, w - 20, y);
		assertEquals(1, lv.getCount());
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.msg_count).getVisibility()); // 10006 has no count
		assertEquals("10006", db.getChatList().get(0).getFromID());
		assertEquals(1, db.getChatList().size());
		// Deleting the row also drops that sender's stored conversation.
		assertFalse(stored("10007", "新"));
		a.findViewById(R.id.clear).performClick();
		// Here the negative button is the one that clears the list.
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertEquals(0, lv.getCount());
		assertTrue(db.getChatList().isEmpty());
		a.findViewById(R.id.moreView).performClick();
		((EditText) a.findViewById(R.id.et_input)).setText("1000");
		ListView found = a.findViewById(R.id.lv_search);
		assertEquals(8, found.getCount()); // staff of 000024 and 000027003 are left out
		found.performItemClick(null, 0, 0);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("张伟", ((ChatListEntity) chat.getSerializableExtra("chatlist")).getFromName());
		// The app's broadcast carrying logout_message makes the list show the forced-logout
		// dialog.
		app().sendBroadcast(new Intent("cn.com.scal.chatlist").putExtra("logout_message", "下线"));
		idle(100);
		assertTrue(dialogMessage().contains("被迫下线"));
		c.destroy(); // as on rotation: destroyed without finish()
		// The receiver must be gone after destroy, even though finish was never called.
		assertFalse(listening("cn.com.scal.chatlist"));
	}

	private static boolean listening(String action) {
		for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
			if (w.getIntentFilter().hasAction(action)) {
				return true;
			}
		}
		return false;
	}

	private static void touch(View v, int action, float x, float y) {
		// Uses down time and event time 0 with no meta state. Each event is recycled after
		// dispatch, and the looper is idled so posted scrolls run.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		idle(20);
	}

	@Test
	public void conversationShowsHistorySendsReceivesAndUpdatesTheList() throws Exception {
		startWelcome();
		saveLogin("10005", "x");
		chatMsg("10006").insertChatInfo(msg("true", "10006", "10005", "早"));
		chatMsg("10006").insertChatInfo(msg("false", "10005", "10006", "早上好"));
		Socket peer = peer("10006");
		// Starts the service that runRegister then finds, runs and waits on.
		RegisterIntentService.startActionRegisterAndOnline(app());
		runRegister();
		Intent open = new Intent(app(), ChattingActivity.class).putExtra("chatlist", row("10006", "杨帆", null, null));
		ChattingActivity a = Robolectric.buildActivity(ChattingActivity.class, open).setup().get();
		ListView lv = a.findViewById(R.id.listview);
		ListAdapter ad = lv.getAdapter();
		assertEquals(2, ad.getCount());
		// View type 0 is an incoming message, and type 1 is one this user sent.
		assertEquals(0, ad.getItemViewType(0));
		assertEquals(1, ad.getItemViewType(1));
		assertEquals("早上好", ((TextView) ad.getView(1, null, lv).findViewById(R.id.tv_chatcontent)).getText().toString());
		((EditText) a.findViewById(R.id.et_sendmessage)).setText("午饭?");
		a.findViewById(R.id.btn_send).performClick();
		// The sent message shows at once and is stored before the peer gets it.
		assertEquals(3, ad.getCount());
		assertTrue(stored("10006", "午饭?"));
		waitFor(() -> got.size() == 1);
		assertEquals("午饭?", got.get(0).getString("message"));
		assertEquals("10005", got.get(0).getString("fromID"));
		say(peer, "10006", "10005", "好");
		waitFor(() -> ad.getCount() == 4);
		// The peer's reply arrives as a fourth, incoming row.
		assertEquals(0, ad.getItemViewType(3));
		a.findViewById(R.id.btn_back).performClick();
		// Going back writes the partner's name and the conversation's last message to the list.
		ChatListEntity last = chatList("10005").getChatList().get(0);
		assertEquals("杨帆", last.getFromName());
		assertEquals("好", last.getMsgContent());
	}

	@Test
	public void backgroundMessagesAreStoredAndCountedAndALogoutTurnsChatOff() throws Exception {
		AppCenter center = appCenter("10007");
		Socket peer = peer("10008");
		say(peer, "10008", "10007", "一");
		say(peer, "10008", "10007", "二"); // kept while 10007 is offline
		center.findViewById(R.id.wiperSwitch1).performClick();
		runRegister();
		waitFor(() -> stored("10008", "二"));
		// Both queued messages arrive once 10007 registers, and both are counted.
		assertEquals(2, center.getCount());
		assertTrue(stored("10008", "一"));
		say(peer, "10008", "10007", "三");
		waitFor(() -> center.getCount() == 3);
		assertTrue(stored("10008", "三"));
		assertEquals("三", chatList("10007").getChatList().get(0).getMsgContent());
		GridView grid = center.findViewById(R.id.gridview);
		// Grid child 1 shows the running count, padded with spaces.
		assertEquals(" 3 ", ((TextView) grid.getChildAt(1).findViewById(R.id.msg_count)).getText().toString());
		peer("10007"); // the same user comes online elsewhere
		// A second registration of 10007 elsewhere turns chat off here: the flag is cleared, the
		// state goes to 0 and the socket is gone.
		waitFor(() -> !AppCenter.FLAG);
		assertEquals(0, chatList("10007").getChatState("10007"));
		assertNull(SocketUtil.instance);
	}

	@Test
	public void screenOffDropsTheChatAndScreenOnRegistersAgain() throws Exception {
		AppCenter center = appCenter("10009");
		center.findViewById(R.id.wiperSwitch1).performClick();
		runRegister();
		// Kept so its disconnect can still be checked after SocketUtil has let go of it.
		SocketIO socket = SocketUtil.instance.getSocket();
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(100);
		// Screen off drops the instance at once, while the socket itself closes a little later.
		assertNull(SocketUtil.instance);
		waitFor(() -> !socket.isConnected());
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle(100);
		// Screen on starts registration again, which runRegister finds and runs.
		runRegister();
	}
}
