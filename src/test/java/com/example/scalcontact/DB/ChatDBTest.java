/*
 * Exercises the two chat databases directly. ChatListDB is opened per owner id and keeps a row per
 * sender plus a per-user chat state. ChatMsgDB holds one conversation per partner id and reads
 * back only its newest messages.
 */
package com.example.scalcontact.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.scalcontact.ChatTestCase;
import com.example.scalcontact.model.ChatListEntity;
import com.example.scalcontact.model.ChatMsgEntity;

import java.util.List;

import org.junit.Test;

public class ChatDBTest extends ChatTestCase {

	@Test
	public void chatListKeepsOneRowPerSenderNewestFirstAndTheChatState() {
		ChatListDB db = chatList("10005");
		// A user with no stored state reads 0.
		assertEquals(0, db.getChatState("10005"));
		db.updateChatState("10005", 1);
		assertEquals(1, db.getChatState("10005"));
		assertEquals(0, db.getChatState("10006"));
		db.replaceChatList(row("10006", "杨帆", "一", "2024-05-01 09:00"));
		db.replaceChatList(row("10007", "赵磊", "二", "2024-05-03 09:00"));
		// A second row from 10006 replaces its first one. Rows come back newest date first, so
		// 10007's later date puts it ahead of 10006.
		db.replaceChatList(row("10006", "杨帆", "三", "2024-05-02 09:00"));
		List<ChatListEntity> rows = db.getChatList();
		assertEquals(2, rows.size());
		assertEquals("二", rows.get(0).getMsgContent());
		assertEquals("三", rows.get(1).getMsgContent());
		// The list belongs to owner 10005, so 10006's own list is empty.
		assertTrue(chatList("10006").getChatList().isEmpty());
		db.deleteChatItem(rows.get(0));
		assertEquals("10006", db.getChatList().get(0).getFromID());
		assertEquals(1, db.getChatList().size());
		db.deleteAllChatItem();
		assertTrue(db.getChatList().isEmpty());
	}

	@Test
	public void chatMsgStoresAConversationAndDropsIt() {
		ChatMsgDB db = chatMsg("10006");
		db.insertChatInfo(msg("true", "10006", "10005", "早"));
		db.insertChatInfo(msg("false", "10005", "10006", "好"));
		// A message stored under another partner must not appear in 10006's conversation.
		chatMsg("10007").insertChatInfo(msg("true", "10007", "10005", "在"));
		List<ChatMsgEntity> l = db.getChatList();
		assertEquals(2, l.size());
		ChatMsgEntity m = l.get(0);
		// Every field survives the round trip, and messages come back in insertion order.
		assertEquals("true|10006|N10006|10005|N10005|text|早|2024-05-01 07:00:00.000", String.join("|", m.getIsComMeg(),
				m.getFromID(), m.getFromName(), m.getToID(), m.getToName(), m.getMessageType(), m.getMessage(), m.getDate()));
		assertEquals("好", l.get(1).getMessage());
		db.deleteChatting();
		assertTrue(db.getChatList().isEmpty());
		assertEquals(1, chatMsg("10007").getChatList().size());
	}

	@Test
	public void aLongConversationGivesItsNewestHundredAndAServiceCloseLetsTheListOpenAgain() {
		ChatMsgDB db = chatMsg("10008");
		for (int i = 1; i <= 101; i++) {
			db.insertChatInfo(msg("true", "10008", "10005", "m" + i));
		}
		List<ChatMsgEntity> l = db.getChatList();
		// With 101 inserted and 100 read back, m1 falls off and the rest stay oldest first, from
		// m2 to m101.
		assertEquals(100, l.size());
		assertEquals("m2", l.get(0).getMessage());
		assertEquals("m101", l.get(99).getMessage());
		ChatListDB service = new ChatListDB(app(), "10005");
		service.openDatabaseForService();
		// Opening and closing for the service must leave the list able to open again afterwards.
		service.closeDatabaseForService();
		assertTrue(chatList("10005").getChatList().isEmpty());
	}
}
