/*
 * Robolectric tests for the group-message flow. A first-level unit picker, second-level unit pages
 * and a staff list all record ticked rows in the static GroupChatOrganOne.contactMap, whose keys
 * are unit numbers and staff numbers. The first test ticks a sub-unit and a staff member,
 * completes the choice and sends a message, then checks each recipient's store, the sender's chat
 * list and what the connected peers received. The second test checks the rules between levels:
 * ticking a unit drops its chosen sub-units and staff, and ticking a staff member drops the chosen
 * sub-units of that staff member's unit. Helpers build fresh pages and row views from the
 * adapters.
 */
package com.example.scalcontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.example.scalcontact.ChatTestCase;
import com.example.scalcontact.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GroupChatTest extends ChatTestCase {

	@Test
	public void groupMessageGoesToTheChosenUnitAndStaff() throws Exception {
		startWelcome();
		// The sender is logged in, and peer is called for both recipients, whose deliveries are
		// later counted in got.
		saveLogin("10008", "x");
		peer("10009");
		peer("10010");
		GroupChatOrganOne one = Robolectric.buildActivity(GroupChatOrganOne.class).setup().get();
		ListView units = one.findViewById(R.id.lv_organ);
		// row builds a fresh view from the adapter to pass to the click, and the same helper
		// serves for ticking.
		units.performItemClick(row(units, 2), 2, 2); // 维修基地
		GroupChatOrganTwo two = next(one, GroupChatOrganTwo.class);
		ListView subs = two.findViewById(R.id.lv1);
		// Ticking a sub-unit adds that unit's number, not its staff. The chosen list later shows
		// it under the unit's name.
		tick(row(subs, 1)); // 航材部: 10010
		subs.performItemClick(row(subs, 0), 0, 0); // 机务部
		GroupChatContact staff = next(two, GroupChatContact.class);
		tick(row(staff.findViewById(R.id.emplist), 0)); // 周杰 10009
		// Completing on the first-level page sends the choices made on every page, because all
		// pages write into the same static map.
		one.findViewById(R.id.complete).performClick();
		GroupChat chat = next(one, GroupChat.class);
		ListView chosen = chat.findViewById(R.id.emplist);
		// The list has two entries, the ticked sub-unit and the ticked staff member. The unit's
		// name sits in the same 姓名 column as a person's name.
		assertEquals(2, chosen.getCount());
		assertEquals("航材部", ((Map<?, ?>) chosen.getItemAtPosition(0)).get("姓名"));
		assertEquals("周杰", ((Map<?, ?>) chosen.getItemAtPosition(1)).get("姓名"));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("开会");
		chat.findViewById(R.id.btn_send).performClick();
		// The send result arrives later, so the test polls for the success dialog instead of
		// asserting at once.
		waitFor(() -> "群发消息发送成功！".equals(dialogMessage()));
		for (String to : new String[] { "10009", "10010" }) {
			assertTrue(stored(to, "开会"));
		}
		// The sender's chat list gets one entry per recipient, two here, not a single entry for
		// the group.
		assertEquals(2, chatList("10008").getChatList().size());
		waitFor(() -> got.size() == 2);
		assertEquals("开会", got.get(0).getString("message"));
	}

	@Test
	public void tickingUnitsAndStaffKeepsTheChoiceConsistent() {
		startWelcome();
		GroupChatOrganOne one = Robolectric.buildActivity(GroupChatOrganOne.class).setup().get();
		ListView units = one.findViewById(R.id.lv_organ);
		tick(row(units, 2)); // 维修基地
		// two builds a fresh second-level page for a unit number, so rows can be ticked on pages
		// the test never navigated to.
		GroupChatOrganTwo info = two("000001003");
		tick(row(info.findViewById(R.id.lv1), 0));
		tick(row(info.findViewById(R.id.lv1), 1));
		tick(row(info.findViewById(R.id.lv2), 0)); // 赵磊 of 000001003: its chosen sub-units go
		// Ticking a staff member whose unit has ticked sub-units removes those sub-units. The
		// earlier unit and the staff number remain.
		assertEquals(keys("000027", "10007"), GroupChatOrganOne.contactMap.keySet());
		info = two("000001003");
		// A rebuilt page reads its tick states back from the shared map, so the staff row shows
		// ticked and the removed sub-unit does not.
		assertTrue(checked(row(info.findViewById(R.id.lv2), 0)));
		assertFalse(checked(row(info.findViewById(R.id.lv1), 0)));
		tick(row(info.findViewById(R.id.lv1), 1));
		// Row 2 of the group's page is the information centre. At this point it has a ticked
		// sub-unit from the line above and a ticked staff member.
		View infoRow = row(two("000001").findViewById(R.id.lv1), 2);
		tick(infoRow); // 信息中心: its chosen sub-unit and staff go
		assertEquals(keys("000027", "000001003"), GroupChatOrganOne.contactMap.keySet());
		info = two("000001003");
		// Under a ticked parent, child rows show as ticked even though only the parent's key is
		// stored.
		assertTrue(checked(row(info.findViewById(R.id.lv1), 0)) && checked(row(info.findViewById(R.id.lv2), 0)));
		// A chosen child does not mark its parent, so the group row stays unticked.
		assertFalse(checked(row(units, 0)));
		// Ticking the same row again unticks it and removes the unit.
		tick(infoRow);
		assertEquals(keys("000027"), GroupChatOrganOne.contactMap.keySet());
		// cancel on a deeper page: the earlier copy of the page, back in front, closes too
		ActivityController<GroupChatOrganTwo> upper = Robolectric.buildActivity(GroupChatOrganTwo.class,
				new Intent(app(), GroupChatOrganTwo.class).putExtra("depNo", "000001")).setup().pause();
		two("000001003").findViewById(R.id.cancel).performClick();
		assertTrue(one.isFinishing());
		// isFinishing is checked only after resume, so the page closes when it comes back to the
		// front.
		assertTrue(upper.resume().get().isFinishing());
	}

	private static GroupChatOrganTwo two(String depNo) {
		Intent i = new Intent(app(), GroupChatOrganTwo.class).putExtra("depNo", depNo);
		return Robolectric.buildActivity(GroupChatOrganTwo.class, i).setup().get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static View row(ListView lv, int position) {
		// A null convertView makes the adapter inflate a new row, so each call reflects the
		// current state of the choice.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void tick(View row) {
		// The tick goes through the checkbox's own click, not the list's item click, which would
		// navigate instead.
		row.findViewById(R.id.checkbox).performClick();
	}

	private static boolean checked(View row) {
		return ((CheckBox) row.findViewById(R.id.checkbox)).isChecked();
	}

	private static HashSet<String> keys(String... k) {
		return new HashSet<>(Arrays.asList(k));
	}
}
