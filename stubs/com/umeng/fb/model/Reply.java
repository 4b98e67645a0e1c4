// Stand-in for the Umeng feedback SDK (not served by Maven Central): one message of a feedback
// conversation; a plain Reply is the user's own.
package com.umeng.fb.model;

public class Reply {
	private String mContent;

	Reply(String content) {
		mContent = content;
	}

	public String getContent() {
		return mContent;
	}
}
