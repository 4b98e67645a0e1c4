// Stand-in for the Umeng feedback SDK (not served by Maven Central): the entry point of the
// feedback feature. The default conversation lives in memory for the life of the process.
// startFeedbackActivity opens the app's own feedback screen (sysmanagement.UserFreedBack) by
// name, in place of the SDK's conversation screen, which is not rebuilt.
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
		intent.setClassName(mContext, "com.nordenia.wlbmiddleware.sysmanagement.UserFreedBack");
		mContext.startActivity(intent);
	}
}
