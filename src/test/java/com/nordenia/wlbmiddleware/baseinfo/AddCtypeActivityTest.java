/*
 * Fills the add-customer form and follows a new customer to the server and the local tables. A
 * blank name is refused before anything is sent. Picking a class proposes that class's next code.
 * A successful submit stores the customer on both sides and then resets the form. A second submit
 * first hits the code already used and then, with a new code, a confirmation about the name before
 * it is stored. named counts the server rows by exact name, and it is checked before and after
 * each submit.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import static com.nordenia.wlbmiddleware.baseinfo.PickerSteps.*;
import static com.nordenia.wlbstockmanage.TestHost.db;
import static com.nordenia.wlbstockmanage.TestHost.started;
import static com.nordenia.wlbstockmanage.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbstockmanage.TestHost;

import erpstub.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddCtypeActivityTest {

	/**
	 * Focus is set on the field and also recorded as the activity's current focus before typing,
	 * so the screen treats the text as entered into a focused field.
	 */
	private static void type(AddCtypeActivity screen, int id, String text) {
		EditText field = (EditText) screen.findViewById(id);
		field.requestFocus();
		shadowOf(screen).setCurrentFocus(field);
		field.setText(text);
	}

	private static List<JSONObject> named(Store store, String fullname) {
		// Rows without a fullname give an empty string from optString and never match.
		return store.query("t_base_btype", r -> fullname.equals(r.optString("fullname")));
	}

	@Test
	public void aNewCustomerIsStoredByTheServerAndLocally() throws Exception {
		Store store = TestHost.start().getStore();
		TestHost.loginAsAdmin();
		AddCtypeActivity screen = TestHost.open(new Intent(RuntimeEnvironment.getApplication(), AddCtypeActivity.class)
				.putExtra("cpartype", "客户").putExtra("cparcode", "C").putExtra("cpartypeid", "00001"));
		int before = store.query("t_base_btype", null).size();
		// Two spaces count as an empty name, so the check trims, and the server row count stays
		// unchanged.
		type(screen, R.id.et_fullname, "  ");
		shadowOf(screen).clickMenuItem(R.id.action_submit);
		assertEquals("全名不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("nothing sent", before, store.query("t_base_btype", null).size());

		screen.findViewById(R.id.tv_partype).performClick();
		BtypeInfoActivity classes = TestHost.open(started(screen));
		assertEquals(Arrays.asList("+客户"), rows(classes));
		// The class row is found in mList so that its select button can be pressed on the
		// adapter's view at that position. answer then hands the choice back to the form.
		int position = classes.mList.indexOf(row(classes, "+客户"));
		classes.mListView.getAdapter().getView(position, null, classes.mListView).findViewById(R.id.btnSelectClass).performClick();
		answer(screen, classes);
		assertEquals("客户", text(screen, R.id.tv_partype));
		assertEquals("the next code in the class", "C003", text(screen, R.id.et_usercode));
		// The bar is dropped before storing, as the stored fullname without it shows.
		type(screen, R.id.et_fullname, "东方|便利店");
		type(screen, R.id.et_tel, "020-81110000");
		type(screen, R.id.et_address, "东门路20号");
		shadowOf(screen).clickMenuItem(R.id.action_submit);
		// The name field is emptied only after a successful submit, so that is polled for.
		assertNotNull(TestHost.waitFor(() -> text(screen, R.id.et_fullname).isEmpty() ? true : null));
		JSONObject stored = named(store, "东方便利店").get(0);
		assertEquals("00001", stored.getString("parid"));
		assertEquals("C003", stored.getString("usercode"));
		assertEquals("the form starts over from the server's defaults", "C", text(screen, R.id.et_usercode));
		String typeid = stored.getString("typeid");
		// Locally the phone is kept in area and the address in telandaddress.
		assertEquals("东方便利店|00001|C003|020-81110000|东门路20号", db().getStringFromSQL(
				"select fullname || '|' || parid || '|' || usercode || '|' || area || '|' || telandaddress from t_base_btype where typeid = ?",
				new String[] { typeid }));
		// The new customer is granted to loginid 1.
		assertEquals("1", db().getStringFromSQL("select loginid from t_base_btypelimit where typeid = ?", new String[] { typeid }));
		// The parent's sonnum counts its child entries, which reach 3 with this one.
		assertEquals("3", db().getStringFromSQL("select sonnum from t_base_btype where typeid = ?", new String[] { "00001" }));

		type(screen, R.id.et_fullname, "东方便利店");
		type(screen, R.id.et_usercode, "C003");
		shadowOf(screen).clickMenuItem(R.id.action_submit);
		assertEquals("refused by the server: the code is used", "编号C003已被使用",
				TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("编号") ? ShadowToast.getTextOfLatestToast() : null));
		type(screen, R.id.et_usercode, "C004");
		shadowOf(screen).clickMenuItem(R.id.action_submit);
		// A name already in use brings up a confirmation dialog. It is told apart from other
		// dialogs by its title holding that name.
		AlertDialog ask = TestHost.waitFor(() -> {
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			return d != null && String.valueOf(shadowOf(d).getTitle()).contains("东方便利店") ? d : null;
		});
		assertEquals("only the second submit stores it", 1, named(store, "东方便利店").size());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming stores the second row with the same name.
		assertNotNull(TestHost.waitFor(() -> named(store, "东方便利店").size() == 2));
	}
}
