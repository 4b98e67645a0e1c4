// Stand-in for the Umeng feedback SDK (not served by Maven Central): the entry point of the
// feedback feature. The default conversation lives in memory for the life of the process.
// startFeedbackActivity opens com.umeng.fb.ConversationActivity by name, as the real SDK does,
// so the app's feedback screen must be that class and be declared in the manifest.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private static Conversation sDefaultConversation;

	private Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public Conversation getDefaultConversation() {
		if (sDefaultConversation == null)
			sDefaultConversation = new Conversation();
		return sDefaultConversation;
	}

	/** Syncs the default conversation without waiting for it. */
	public void sync() {
		getDefaultConversation().sync(null);
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent();
		intent.setClassName(mContext, "com.umeng.fb.ConversationActivity");
		mContext.startActivity(intent);
	}
}
