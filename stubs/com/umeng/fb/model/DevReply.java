// Stand-in for the Umeng feedback SDK (not served by Maven Central): a message from the
// developers. The feedback service is not rebuilt, so none ever arrives.
package com.umeng.fb.model;

public class DevReply extends Reply {
	DevReply(String content) {
		super(content);
	}
}
