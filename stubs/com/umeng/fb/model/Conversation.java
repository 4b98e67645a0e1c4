// Stand-in for the Umeng feedback SDK (not served by Maven Central): the feedback service is not
// rebuilt. A conversation keeps the user's replies in memory; sync marks the ones not yet sent
// as sent and, on the main thread, tells the listener so, with no new developer replies.
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> devReplies);

		void onSendUserReply(List<Reply> replies);
	}

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private List<Reply> mReplies = new ArrayList<Reply>();
	private int mSentCount = 0;

	public void addUserReply(String content) {
		mReplies.add(new Reply(content));
	}

	public List<Reply> getReplyList() {
		return new ArrayList<Reply>(mReplies);
	}

	/** listener may be null. */
	public void sync(final SyncListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				List<Reply> sent = new ArrayList<Reply>(mReplies.subList(mSentCount, mReplies.size()));
				mSentCount = mReplies.size();
				if (listener != null) {
					listener.onReceiveDevReply(new ArrayList<DevReply>());
					listener.onSendUserReply(sent);
				}
			}
		});
	}
}
