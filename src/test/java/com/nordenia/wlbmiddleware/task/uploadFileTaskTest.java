/*
 * Uploads a small CSV file with uploadFileTask to the ERP stub and checks what the server stored.
 * The stored record holds the login id and the JSON parameter, and the stored file bytes must
 * match the local file. A request to an unknown function must end in the failure toast.
 */
package com.nordenia.wlbmiddleware.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbstockmanage.TestHost;

import erpstub.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class uploadFileTaskTest {

	/** The file and its parameter reach the stand-in, which stores them; a refused request says it failed. */
	@Test
	public void uploadedFileIsStoredByTheServer() throws Exception {
		Store store = TestHost.start().getStore();
		TestHost.open(TestHost.loginAsAdmin());
		Context app = WlbMiddlewareApplication.getInstance();
		// Sets ANDROID_ID to a fixed value so the device id is the same in every run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
		File file = File.createTempFile("stock", ".csv");
		Files.write(file.toPath(), "00001,可乐,12\n".getBytes("UTF-8"));
		// Upload records are appended, so the new record sits at index before.
		int before = store.query("srv_uploads", null).size();
		new uploadFileTask("UploadFile", null, file.getPath(), "{\"memo\":\"盘点表\"}", app).execute();
		assertTrue(TestHost.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.uploadright))));
		JSONObject stored = store.query("srv_uploads", null).get(before);
		// Login id "1" is the admin session opened above, and jsonparam is the parameter string
		// passed unchanged.
		assertEquals("1 {\"memo\":\"盘点表\"}", stored.getString("loginid") + " " + stored.getString("jsonparam"));
		assertArrayEquals(Files.readAllBytes(file.toPath()), store.getFile(stored.getString("name")));

		// The server refuses the unknown function name, and the task shows the upload-failed
		// toast.
		new uploadFileTask("NoSuchFunc", null, file.getPath(), "{}", app).execute();
		assertTrue(TestHost.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.uploadwrong))));
	}
}
