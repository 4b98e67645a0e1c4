/*
 * Tests the notice screens reached from menu 803. It covers the list loading notices from the
 * store that TestHost.start() returns, posting one through SendNoticeTask, and the picture viewer
 * a notice opens. Both tests seed or read the store, open the list through openNotices, and poll
 * with TestHost.waitFor until the screens show the expected rows and toasts. The second test also
 * opens the viewer again with a copied intent marked as a notice reply.
 */
package com.nordenia.wlbcommon.oa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcompanyplatform.companyinfo.NoticesInfo;
import com.nordenia.wlbcompanyplatform.task.SendNoticeTask;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbstockmanage.TestHost;

import erpstub.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NoticesListActivityTest {

	/**
	 * Folder of notice pictures in the store, used as picpath and as the prefix of file keys.
	 */
	static final String PICS = "Pics/PlatformNotice/";

	/** Menu 803 of the main menu, after a first login. */
	static NoticesListActivity openNotices() throws Exception {
		return TestHost.open(TestHost.openMenu(TestHost.loginAsAdmin(),
				com.nordenia.wlbstockmanage.R.id.btn_companyplatform, "803"));
	}

	static Map<?, ?> row(ListView list, int position) {
		return (Map<?, ?>) list.getAdapter().getItem(position);
	}

	/** The list downloads the stand-in's notices; SendNoticeTask posts one with a picture, listed first. */
	@Test
	public void listsTheServersNoticesAndAPostedOne() throws Exception {
		Store store = TestHost.start().getStore();
		NoticesListActivity notices = openNotices();
		ListView list = (ListView) notices.findViewById(R.id.noticeinfo_listview);
		// The list is expected to show as many rows as the store has notices.
		int count = store.query("t_sys_notice", null).size();
		assertNotNull(TestHost.waitFor(() -> list.getAdapter().getCount() == count));

		// A name unique to this run, so the file check below reads only this upload.
		String picname = "posted" + System.nanoTime() + ".png";
		File picture = File.createTempFile("notice", ".png");
		// The upload is a copy of the store's newproduct.png written to a temp file.
		Files.write(picture.toPath(), store.getFile(PICS + "newproduct.png"));
		Settings.Secure.putString(notices.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
		// One-slot holder that the callback can fill, since a lambda cannot assign a local
		// variable.
		String[] reply = new String[1];
		new SendNoticeTask("SendNotice", null, picture.getPath(), new JSONObject().put("title", "盘点通知")
				.put("context", "周五盘点总仓").put("picname", picname).toString(), notices, r -> reply[0] = r).execute();
		assertEquals(notices.getString(R.string.sumbitnoticeright), TestHost.waitFor(() -> reply[0]));
		// The store holds the uploaded bytes under the new name.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), store.getFile(PICS + picname));

		// A second screen started from the same intent loads the list again.
		NoticesListActivity again = TestHost.open(notices.getIntent());
		ListView list2 = (ListView) again.findViewById(R.id.noticeinfo_listview);
		assertEquals(count + 1, list2.getAdapter().getCount());
		assertEquals("盘点通知", row(list2, 0).get("title"));
		// The new notice comes first, and its row shows the pic_thumb drawable.
		assertEquals(R.drawable.pic_thumb, row(list2, 0).get("pic"));
	}

	/**
	 * A tap shows the notice's text and picture; the picture opens the viewer, which pages,
	 * saves the shown picture to the picture folder and shows its error text for a picture the server lacks.
	 * Opened for a notice reply, the viewer saves nothing before its pages are built.
	 */
	@Test
	public void noticeShowsItsPicturesInTheViewer() throws Exception {
		Store store = TestHost.start().getStore();
		int rec;
		// rec is read and the notice inserted under the store's lock, so no other writer holding
		// that lock takes the same rec in between; a max of 7 gives 8.
		synchronized (store) {
			rec = store.max("t_sys_notice", "rec") + 1;
			store.putFile(PICS + "shelf1.png", store.getFile(PICS + "newproduct.png"));
			store.putFile(PICS + "shelf2.png", store.getFile(PICS + "newproduct.png"));
			// Three picture names are stored; gone.png has no file in the store.
			store.insert("t_sys_notice", new JSONObject().put("rec", rec).put("title", "货架调整").put("comment", "见附图")
					.put("time", System.currentTimeMillis()).put("efullname", "超级管理员").put("picpath", PICS)
					.put("picname", "shelf1.png,shelf2.png,gone.png"));
		}
		NoticesListActivity notices = openNotices();
		ListView list = (ListView) notices.findViewById(R.id.noticeinfo_listview);
		assertNotNull(TestHost.waitFor(() -> list.getAdapter().getCount() > 0 && row(list, 0).get("rec").equals(rec)));
		shadowOf(list).performItemClick(0);
		NoticesInfo info = TestHost.open(shadowOf(notices).getNextStartedActivity());
		assertEquals("见附图", ((TextView) info.findViewById(R.id.noticedetail_comment)).getText().toString());
		View picture = info.findViewById(R.id.noticedetail_image);
		assertEquals(View.VISIBLE, picture.getVisibility());

		picture.performClick();
		ImageBrowseActivity viewer = TestHost.open(shadowOf(info).getNextStartedActivity());
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_vp);
		// One page for each picture name.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals("2/3", viewer.getActionBar().getTitle());
		String folder = ImageTools.getSavePictureCachePath(viewer);
		shadowOf(viewer).clickMenuItem(R.id.action_savepicture);
		assertNotNull(TestHost.waitFor(() -> ShadowToast.showedToast(
				String.format(viewer.getString(R.string.image_msg_savepathhint), folder))));
		// Exactly one non-empty file was saved for the shown page.
		assertEquals(1, new File(folder).listFiles().length);
		assertTrue(new File(folder).listFiles()[0].length() > 0);
		// The page for gone.png shows the load-error text.
		assertNotNull(TestHost.waitFor(() -> ShadowToast.showedToast(viewer.getString(R.string.err_loadimg))));

		// A copy of the viewer's intent, marked as a notice reply for this rec.
		ImageBrowseActivity reply = TestHost.open(new Intent(viewer.getIntent()).putExtra("module", "noticereply")
				.putExtra("sourceid", String.valueOf(rec)));
		shadowOf(reply).clickMenuItem(R.id.action_savepicture);
		// Saving here adds no file, and the folder still holds one.
		assertEquals(1, new File(folder).listFiles().length);
	}
}
