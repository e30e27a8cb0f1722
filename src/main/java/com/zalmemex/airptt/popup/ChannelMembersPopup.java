package com.zalmemex.airptt.popup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.core.MemberInfoList;
import com.zalmemex.airptt.core.PTTContext;
import com.zalmemex.airptt.core.PTTContextManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the channel members that answered the member search the main screen sent before opening
 * it (PTTContext.getMemberInfoList). Answers keep coming in, so the list is read again every
 * second while shown; the search field narrows it to names that contain the text. A member
 * picked is called in a group call.
 */
public class ChannelMembersPopup extends RootPopupActivity implements View.OnClickListener, Runnable, AdapterView.OnItemClickListener {
	final Handler refreshHandler = new Handler(Looper.getMainLooper());
	ArrayAdapter<String> memberAdapter;
	TextView textTitle;
	EditText editSearch;
	final List<String> memberIds = new ArrayList<String>();
	String filter = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_channel_members);

		textTitle = (TextView)findViewById(R.id.text_popup_title);
		editSearch = (EditText)findViewById(R.id.ed_search);
		memberAdapter = new ArrayAdapter<String>(this, R.layout.popup_list_channel_members, R.id.text_member_name, new ArrayList<String>());
		((ListView)findViewById(R.id.listview_members)).setAdapter(memberAdapter);
		((ListView)findViewById(R.id.listview_members)).setOnItemClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		run();
	}

	@Override
	protected void onPause() {
		refreshHandler.removeCallbacks(this);
		super.onPause();
	}

	/** Shows the members whose name holds the search text, then comes back in a second. */
	@Override
	public void run() {
		List<String> names = new ArrayList<String>();
		memberIds.clear();
		PTTContext context = PTTContextManager.getInstance().getCurrentPTTContext();
		if (context != null)
		{
			MemberInfoList members = context.getMemberInfoList();
			synchronized (members)
			{
				for (java.util.Map.Entry<String, String> member : members.entrySet())
				{
					if (member.getValue().toLowerCase().contains(filter))
					{
						memberIds.add(member.getKey());
						names.add(member.getValue());
					}
				}
			}
		}
		memberAdapter.clear();
		memberAdapter.addAll(names);
		textTitle.setText(getString(R.string.member_title) + " (" + names.size() + ")");
		refreshHandler.removeCallbacks(this);
		refreshHandler.postDelayed(this, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PTTContext context = PTTContextManager.getInstance().getCurrentPTTContext();
		if (context != null && position < memberIds.size())
			context.getGroupChannel().invite(memberIds.get(position), memberAdapter.getItem(position));
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_search)
		{
			filter = editSearch.getText().toString().trim().toLowerCase();
			run();
		}
		else
		{
			finish();
		}
	}
}
