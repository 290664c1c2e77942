/*
 * Shows departments (Organ) and employees in one checkbox list for choosing group chat members.
 * The selection lives in the static GroupChatOrganOne.contactMap, keyed by department number or
 * employee cid, with the display name as value; the local state map only mirrors which positions
 * are ticked. Before the ticked key is added, ticking a department drops chosen entries that fall
 * under its number. Ticking an employee drops entries whose key starts with the employee's
 * department number.
 */
package com.example.scalcontact.tool;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.scalcontact.R;
import com.example.scalcontact.activity.GroupChatOrganOne;
import com.example.scalcontact.dao.DBHelper;
import com.example.scalcontact.model.Employee;
import com.example.scalcontact.model.Organ;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactAdapter extends BaseAdapter {
	private List list;
	private LayoutInflater mInflater;
	private DBHelper dbHelper;

	/**
	 * Maps a position to true while its box is ticked; unticked positions are removed, so a null
	 * lookup means unticked.
	 */
	HashMap<Integer, Boolean> state = new HashMap<>();

	public ContactAdapter(Context ctx, List list) {
		this.list = list;
		mInflater = LayoutInflater.from(ctx);
		// The database helper is built on GroupChatOrganOne.INSTANCE, not on ctx, so that activity
		// instance must be set before this adapter is created.
		dbHelper = new DBHelper(GroupChatOrganOne.INSTANCE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.organ_list_item_group,
					parent, false);
			new ViewHolder(convertView);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();

		// The listener is replaced before any setChecked below. The change events those calls
		// raise, including ticks from contactMap membership, are therefore recorded in state under
		// this row's current position.
		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (holder.checkBox.isChecked()) {
							state.put(position, isChecked);
						} else {
							state.remove(position);
						}
					}
				});

		holder.checkBox.setChecked(state.get(position) != null);

		// A department row is ticked when ContactUtil finds its number in contactMap; an employee
		// row is ticked when its department or its own cid is found.
		if (getItem(position) instanceof Organ) {
			holder.tv_id.setText(((Organ) getItem(position)).getDepNo());
			holder.tv_name.setText(((Organ) getItem(position)).getDepName());
			if (ContactUtil.isDepExsits(GroupChatOrganOne.contactMap,
					((Organ) getItem(position)).getDepNo())) {
				holder.checkBox.setChecked(true);
			}
		} else if (getItem(position) instanceof Employee) {
			holder.tv_id.setText(((Employee) getItem(position)).getCid());
			holder.tv_name.setText(((Employee) getItem(position)).getName());
			holder.imageView.setVisibility(View.GONE);
			if (ContactUtil.isDepExsits(GroupChatOrganOne.contactMap,
					((Employee) getItem(position)).getDepNo())
					|| ContactUtil.isEmpExsits(GroupChatOrganOne.contactMap,
							((Employee) getItem(position)).getCid())) {
				holder.checkBox.setChecked(true);
			}
		}

		final Object obj = getItem(position);
		// A click toggles the box before this listener runs, so isChecked here gives the new
		// state.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<String> list = new ArrayList<String>();
				if (holder.checkBox.isChecked()) {
					if (obj instanceof Organ) {
						Organ organ = ((Organ) obj);
						if (GroupChatOrganOne.contactMap != null
								&& GroupChatOrganOne.contactMap.size() > 0) {
							// Each key is classified by a department lookup. A department key is
							// matched on its own text; any other key is treated as a cid, and its
							// employee's department number is matched. For example, ticking 01
							// removes 0102 and an employee in 0103. Keys are gathered first and
							// removed after the loop, so the key set is not changed while being
							// iterated.
							for (String tmp : GroupChatOrganOne.contactMap
									.keySet()) {
								if (dbHelper.getOrganByDepNo(tmp) != null) {
									if (tmp.startsWith(organ.getDepNo())) {
										list.add(tmp);
									}
								} else {
									Employee e = dbHelper.getEmpByCid(tmp);
									if (e.getDepNo().startsWith(
											organ.getDepNo())) {
										list.add(tmp);
									}
								}
							}
						}
						for (String tmp : list) {
							GroupChatOrganOne.contactMap.remove(tmp);
						}
						GroupChatOrganOne.contactMap.put(organ.getDepNo(),
								organ.getDepName());
					}

					if (obj instanceof Employee) {
						Employee emp = ((Employee) obj);
						if (GroupChatOrganOne.contactMap != null
								&& GroupChatOrganOne.contactMap.size() > 0) {
							// The keys are copied first so entries can be removed inside the loop.
							// An employee in 0102 removes 0102, 010203 and any other key beginning
							// with 0102.
							for (String tmp : new ArrayList<String>(GroupChatOrganOne.contactMap
									.keySet())) {
								if (tmp.startsWith(emp.getDepNo())) {
									GroupChatOrganOne.contactMap.remove(tmp);
								}
							}
						}
						GroupChatOrganOne.contactMap.put(emp.getCid(),
								emp.getName());
					}
				} else {
					// Unticking removes only this item's own key; entries for its department or
					// its members stay selected.
					if (obj instanceof Organ) {
						Organ organ = ((Organ) obj);
						GroupChatOrganOne.contactMap.remove(organ.getDepNo());
					}

					if (obj instanceof Employee) {
						Employee emp = ((Employee) obj);
						GroupChatOrganOne.contactMap.remove(emp.getCid());
					}
				}
				Log.i("listener-adapter", ""
						+ GroupChatOrganOne.contactMap.size());
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView tv_id;
		TextView tv_name;
		CheckBox checkBox;
		ImageView imageView;

		public ViewHolder(View view) {
			tv_id = (TextView) view.findViewById(R.id.tv2);
			tv_name = (TextView) view.findViewById(R.id.tv1);
			checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			imageView = (ImageView) view.findViewById(R.id.imageView1);
			view.setTag(this);

		}
	}

}
