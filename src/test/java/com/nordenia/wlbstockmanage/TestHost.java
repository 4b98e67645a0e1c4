package com.nordenia.wlbstockmanage;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.sysmanagement.LinkSetParentActivity;
import com.nordenia.wlbmiddleware.model.SubmenuModel;

import erpstub.ErpServer;
import erpstub.Store;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.Supplier;

/**
 * The host that the app runs in under Robolectric: mounted external storage (the app keeps its
 * databases there and exits without it) and the ERP server stand-in, started once on the port
 * that the demo server setting names.
 */
public final class TestHost {

	private static ErpServer server;

	public static synchronized ErpServer start() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (server == null) {
			if (System.getProperty("erpstub.port") == null) {
				try (ServerSocket socket = new ServerSocket(0)) {
					System.setProperty("erpstub.port", String.valueOf(socket.getLocalPort()));
				}
			}
			server = new ErpServer(Integer.getInteger("erpstub.port"));
			server.start();
		}
		Constants.CURRSERVERGUID = "";
		return server;
	}

	/** Starts the stand-in anew with only its seed data, for tests that sum what it holds. */
	public static synchronized ErpServer startFresh() throws IOException {
		if (server != null)
			server.stop();
		server = null;
		return start();
	}

	/**
	 * Runs the main looper until the supplier gives a value (background tasks such as HTTP
	 * requests finish on their own threads), at most ten seconds.
	 */
	public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.get();
			if (result != null && !Boolean.FALSE.equals(result))
				return result;
			Thread.sleep(10);
		}
		return null;
	}

	/**
	 * Logs in as a new user would: the login screen seeds the demo server, and the first login
	 * downloads its base data from the stand-in and opens the main menu. Returns that intent.
	 */
	public static Intent loginAsAdmin() throws Exception {
		start();
		LoginSysActivity login = Robolectric.buildActivity(LoginSysActivity.class).setup().get();
		login.findViewById(R.id.login_btn_login).performClick();
		Intent main = waitFor(() -> shadowOf(login).getNextStartedActivity());
		assertNotNull("the main menu opens", main);
		return main;
	}

	/**
	 * Opens the main menu with the login's intent, taps the category button and then the entry
	 * with that menu id in the list it shows, as a user would. Returns the intent the entry starts.
	 */
	public static Intent openMenu(Intent main, int button, String menuid) {
		StockManageMainActivity menu = mainMenu(main);
		menu.findViewById(button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter entries = dialog.getListView().getAdapter();
		for (int i = 0; i < entries.getCount(); i++)
			if (menuid.equals(((SubmenuModel) entries.getItem(i)).id))
				shadowOf(dialog).clickOnItem(i);
		return shadowOf(menu).getNextStartedActivity();
	}

	/** Opens the main menu with the login's intent. */
	public static StockManageMainActivity mainMenu(Intent main) {
		return Robolectric.buildActivity(StockManageMainActivity.class, main).setup().get();
	}

	/** Taps a date field, sets the date (month 1-12) in the dialog it opens and confirms it. */
	public static void pickDate(View field, int year, int month, int day) {
		field.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(com.nordenia.wlbmiddleware.R.id.datePicker)).updateDate(year, month - 1, day);
		String confirm = field.getContext().getString(com.nordenia.wlbmiddleware.R.string.confirm);
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			Button button = dialog.getButton(which);
			if (button != null && confirm.contentEquals(button.getText()))
				button.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A copy of the intent (null for none), marshalled through a Parcel as the system hands it over. */
	public static Intent parceled(Intent intent) {
		if (intent == null)
			return null;
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	/** The intent of the screen the activity started last, for a result. */
	public static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** Builds and shows the activity that an intent names, as the system would start it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Opens the connection settings through the login screen's link, as the user does. */
	public static LinkSetParentActivity openSettings() throws IOException {
		start();
		LoginSysActivity login = Robolectric.buildActivity(LoginSysActivity.class).setup().get();
		login.findViewById(R.id.login_btn_settings).performClick();
		return Robolectric.buildActivity(LinkSetParentActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
	}

	/** The demo server's database, which the logins here use. */
	public static SQLiteTemplate db() {
		return SQLiteTemplate.getDBInstance(Constants.TESTSERVERGUID);
	}

	public static void type(Activity a, int field, String text) {
		((EditText) a.findViewById(field)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the positive button of the dialog shown last; the dialog hands the click on through the main looper. */
	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stand-in's stock of a product in a warehouse. */
	public static double stock(Store store, String ptypeid, String ktypeid) throws JSONException {
		double qty = 0;
		for (JSONObject r : store.query("goodsstocks",
				r -> ptypeid.equals(r.optString("ptypeid")) && ktypeid.equals(r.optString("ktypeid"))))
			qty += r.getDouble("qty");
		return qty;
	}

	/** Picks the entry with this text in the list of the dialog shown last; false when it isn't listed. */
	public static boolean pick(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
			if (text.equals(dialog.getListView().getAdapter().getItem(i).toString())) {
				shadowOf(dialog).clickOnItem(i);
				return true;
			}
		return false;
	}
}
