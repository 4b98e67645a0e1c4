/*
 * Shows notices from the local t_sys_notice table and keeps the list current: loadNotices rebuilds
 * the shared mList from the database and notifies the adapter, once when the screen opens and
 * again when NewMessageHelper reports that it downloaded new notices. A tap starts NoticesInfo
 * with the notice's rec.
 */
package com.nordenia.wlbcommon.oa;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcompanyplatform.companyinfo.NoticesInfo;
import com.nordenia.wlbcompanyplatform.messages.NewMessageHelper;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.database.RemoteTableToLocalTableHelper;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The company notices (t_sys_notice), newest first. On opening, the notices the server has beyond
 * noticemaxrec are downloaded and the list is shown again. A tap opens the notice.
 */
public class NoticesListActivity extends ActivitySupportParent {
	/**
	 * The adapter holds this same list object, so loadNotices refills it in place; assigning a new
	 * list would leave the adapter showing the old rows.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private SimpleAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticesinfo);
		getActionBar().setTitle(R.string.menu_detail_noticeinfo);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		ListView listView = (ListView) findViewById(R.id.noticeinfo_listview);
		// The empty view shows whenever mList is empty, including when the database has no notices
		// yet.
		listView.setEmptyView(findViewById(R.id.noticeinfo_empty));
		mAdapter = new SimpleAdapter(mContext, mList, R.layout.item_noticeinfo,
				new String[] { "title", "info", "comment", "pic" },
				new int[] { R.id.noticeinfo_title, R.id.noticeinfo_info, R.id.noticeinfo_comment,
						R.id.noticeinfo_image });
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, NoticesInfo.class);
				// rec is put as an Integer in loadNotices, so this cast matches and the extra is
				// an int.
				intent.putExtra("rec", (Integer) mList.get(position).get("rec"));
				startActivity(intent);
			}
		});
		// Local notices are shown first so the list is filled while the download runs.
		loadNotices();
		new NewMessageHelper(mContext).refreshNewMessage("GetNotice", "t_sys_notice", "notice",
				new RemoteTableToLocalTableHelper.OnLoadOver() {
					@Override
					public void onLoaded(int count) {
						// A reload happens only when the download reports at least one new notice.
						if (count > 0)
							loadNotices();
					}
				});
	}

	private void loadNotices() {
		mList.clear();
		mList.addAll(db.queryForList(new SQLiteTemplate.RowMapper<Map<String, Object>>() {
			@Override
			public Map<String, Object> mapRow(Cursor cursor, int index) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Columns are read by index, so the select list order (rec, title, efullname,
				// time, comment, picname) must stay as written.
				map.put("rec", cursor.getInt(0));
				map.put("title", cursor.getString(1));
				map.put("info", NoticesInfo.infoLine(cursor.getString(2), cursor.getString(3)));
				map.put("comment", cursor.getString(4));
				// The image slot takes a drawable id: 0 leaves it without an image, so only
				// notices with a non-empty picname show pic_thumb.
				map.put("pic", cursor.getString(5).equals("") ? 0 : R.drawable.pic_thumb);
				return map;
			}
		}, "select rec, title, efullname, time, comment, picname from t_sys_notice order by rec desc", null));
		mAdapter.notifyDataSetChanged();
	}
}
