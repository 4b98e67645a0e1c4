/*
 * Checks that both fields are filled, joins them into one message and syncs it through the
 * feedback agent's default conversation. The screen stays open until the send callback fires.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * User feedback: the user enters a phone number and a suggestion, which are sent as one reply of
 * the feedback agent's default conversation. The screen closes once the reply has been sent.
 */
public class UserFreedBack extends ActivitySupportParent {

	private EditText etPhone;
	private EditText etSuggest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userfeedback);
		getActionBar().setTitle(R.string.menu_detail_userfreedback);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		etPhone = (EditText) findViewById(R.id.userfreedback_phone);
		etSuggest = (EditText) findViewById(R.id.userfreedback_suggest);
		findViewById(R.id.userfreedback_btnsend).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		String phone = etPhone.getText().toString().trim();
		String suggest = etSuggest.getText().toString().trim();
		// Both fields are trimmed first, so input of only spaces is rejected as empty.
		if (phone.equals("")) {
			showToast(R.string.userfeedback_no_phone);
			return;
		}
		if (suggest.equals("")) {
			showToast(R.string.userfeedback_no_suggest);
			return;
		}
		Conversation conversation = new FeedbackAgent(mContext).getDefaultConversation();
		// One reply: the phone label, ": ", the number, a newline, then the suggestion text.
		conversation.addUserReply(getRString(R.string.userfreedback_phone) + ": " + phone + "\n" + suggest);
		conversation.sync(new Conversation.SyncListener() {
			// Developer replies fetched by the sync are ignored here.
			public void onReceiveDevReply(List<DevReply> devReplies) {
			}

			// The screen closes only here, so a sync that never sends leaves the form and its text
			// in place.
			public void onSendUserReply(List<Reply> replies) {
				showToast(R.string.userfeedback_over_hint);
				finish();
			}
		});
	}
}
