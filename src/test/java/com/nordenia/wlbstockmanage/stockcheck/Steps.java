package com.nordenia.wlbstockmanage.stockcheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbstockmanage.TestHost;

import org.robolectric.Robolectric;

import java.util.Map;

/** Steps in the stock-check and inspection screens that their tests share (not a test itself). */
public final class Steps {

	/** Opens the screen the activity started last; as on Android, its extras are copies (through a Parcel). */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent it = shadowOf(from).peekNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, TestHost.parceled(it)).setup().get();
	}

	/** The screen (picker, scanner) that the activity started last returns OK with this result; returns its intent. */
	public static Intent answer(Activity from, Intent result) {
		Intent request = shadowOf(from).getNextStartedActivity();
		shadowOf(from).receiveResult(request, Activity.RESULT_OK, result);
		return request;
	}

	/** What a picker returns for a chosen row. */
	public static Intent picked(String typeid, String name, String userdefined01) {
		return new Intent().putExtra("typeid", typeid).putExtra("name", name).putExtra("userdefined01", userdefined01);
	}

	/** The row of a table list whose column has that value, or null. */
	public static Map<String, Object> row(Activity list, int id, String column, String value) {
		ListAdapter adapter = ((ListView) list.findViewById(id)).getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		for (Map<String, Object> r : ((TableAdapter) adapter).getListItem())
			if (value.equals(String.valueOf(r.get(column))))
				return r;
		return null;
	}
}
