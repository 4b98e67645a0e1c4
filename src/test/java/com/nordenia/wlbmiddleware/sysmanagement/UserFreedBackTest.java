package com.nordenia.wlbmiddleware.sysmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbstockmanage.TestHost;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserFreedBackTest {

	/** Job 52: feedback (-504) needs a phone and a text, then sends them through the feedback agent and closes. */
	@Test
	public void job52_feedbackIsSentThroughTheAgent() throws Exception {
		UserFreedBack screen = TestHost.open(TestHost.openMenu(TestHost.loginAsAdmin(),
				com.nordenia.wlbstockmanage.R.id.btn_sysmanagement, "-504"));
		screen.findViewById(R.id.userfreedback_btnsend).performClick();
		assertEquals(screen.getString(R.string.userfeedback_no_phone), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.userfreedback_phone)).setText("13900000000");
		screen.findViewById(R.id.userfreedback_btnsend).performClick();
		assertEquals(screen.getString(R.string.userfeedback_no_suggest), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.userfreedback_suggest)).setText("job52 扫码再快些");
		screen.findViewById(R.id.userfreedback_btnsend).performClick();
		assertFalse("sent when the agent syncs", screen.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.userfeedback_over_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		List<Reply> replies = new FeedbackAgent(screen).getDefaultConversation().getReplyList();
		assertEquals("联系电话: 13900000000\njob52 扫码再快些", replies.get(replies.size() - 1).getContent());
	}
}
