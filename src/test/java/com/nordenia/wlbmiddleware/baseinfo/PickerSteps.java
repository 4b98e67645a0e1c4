package com.nordenia.wlbmiddleware.baseinfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.model.BaseInfo;
import com.nordenia.wlbstockmanage.TestHost;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The steps a user takes in the base-info pickers, shared by their tests (not a test itself). */
final class PickerSteps {

	/** Opens the bill of this type with the intent its list builds for a new bill. */
	static <T extends Activity> T newBill(Class<T> bill, int vchtype) throws Exception {
		return TestHost.open(new Intent(RuntimeEnvironment.getApplication(), bill).putExtra("vchtype", vchtype));
	}

	/** The names the picker lists, as shown ("+" marks a class). */
	static List<String> rows(BaseInfoActivity picker) {
		List<String> names = new ArrayList<String>();
		for (BaseInfo row : picker.mList)
			names.add(row.getBaseFullName());
		return names;
	}

	static BaseInfo row(BaseInfoActivity picker, String name) {
		for (BaseInfo row : picker.mList)
			if (row.getBaseFullName().equals(name))
				return row;
		throw new AssertionError(name + " is not listed: " + rows(picker));
	}

	/** Taps the row with this name (a class opens, a leaf is picked or checked). */
	static void tap(BaseInfoActivity picker, String name) {
		int position = picker.mList.indexOf(row(picker, name));
		View view = picker.mListView.getAdapter().getView(position, null, picker.mListView);
		picker.mListView.performItemClick(view, position, position);
	}

	static void up(BaseInfoActivity picker) {
		shadowOf(picker).clickMenuItem(R.id.action_up);
	}

	static void search(BaseInfoActivity picker, String text) {
		((EditText) picker.findViewById(R.id.baseinfo_edittext_key)).setText(text);
		picker.findViewById(R.id.baseinfo_button_search).performClick();
	}

	/** Hands the picker's result back to the screen that started it. */
	static void answer(Activity caller, BaseInfoActivity picker) {
		assertTrue("the picker closes", picker.isFinishing());
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	/** Adds a class with one member to a local base table, as a download of such rows would. */
	static void addClass(String table, String typeid, String name, String member) {
		String sql = "insert into " + table + " (typeid, parid, sonnum, usercode, fullname) values (?, ?, ?, ?, ?)";
		TestHost.db().execSQL(sql, new Object[] { typeid, "00000", 1, "Z" + typeid, name });
		TestHost.db().execSQL(sql, new Object[] { typeid + "00001", typeid, 0, "Z" + typeid + "1", member });
	}

	static void setServerConfig(String name, String value) {
		TestHost.db().execSQL("update t_sys_serverconfig set value = ? where name = ?", new Object[] { value, name });
	}
}
