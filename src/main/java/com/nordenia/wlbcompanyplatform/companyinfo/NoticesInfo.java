package com.nordenia.wlbcompanyplatform.companyinfo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.wlbcommon.oa.ImageBrowseActivity;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbcompanyplatform.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One notice of t_sys_notice: title, author and time, text and its first picture (a tap on the
 * picture opens the picture viewer). Extra "rec" names the notice; without it the newest one is
 * shown (the notification of a new notice opens this screen without extras).
 */
public class NoticesInfo extends ActivitySupportParent {
	private String picpath, picname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticedetail);
		getActionBar().setTitle(R.string.menu_detail_noticeinfo);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		String rec = getIntent().hasExtra("rec") ? String.valueOf(getIntent().getIntExtra("rec", 0))
				: db.getStringFromSQL("select max(rec) from t_sys_notice", null);
		String[] notice = db.queryForObject(new SQLiteTemplate.RowMapper<String[]>() {
			@Override
			public String[] mapRow(Cursor cursor, int index) {
				String[] row = new String[cursor.getColumnCount()];
				for (int i = 0; i < row.length; i++)
					row[i] = cursor.getString(i);
				return row;
			}
		}, "select title, efullname, time, comment, picpath, picname from t_sys_notice where rec = ?",
				new String[] { rec });
		if (notice == null) {
			showToast(R.string.nodatafound);
			return;
		}
		((TextView) findViewById(R.id.noticedetail_title)).setText(notice[0]);
		((TextView) findViewById(R.id.noticedetail_info)).setText(infoLine(notice[1], notice[2]));
		((TextView) findViewById(R.id.noticedetail_comment)).setText(notice[3]);
		picpath = notice[4];
		picname = notice[5];
		ArrayList<String> urls = CommonUtil.getImageUrlList(mContext, picpath, picname);
		ImageView image = (ImageView) findViewById(R.id.noticedetail_image);
		if (urls.isEmpty()) {
			image.setVisibility(View.GONE);
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_thumb).cacheInMemory(true).build();
		ComFunc.imageloaderinit(options, mContext);
		ImageLoader.getInstance().displayImage(urls.get(0), image, options);
		final int count = urls.size();
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImageBrowseActivity.class);
				intent.putExtra("picpath", picpath);
				intent.putExtra("picname", picname);
				intent.putExtra("index", 0);
				intent.putExtra("piclength", count);
				startActivity(intent);
			}
		});
	}

	/**
	 * A notice's author and time, as the list and this screen show them. The time is kept as epoch
	 * milliseconds; shown as yyyy-MM-dd HH:mm.
	 */
	public static String infoLine(String efullname, String time) {
		String shown;
		try {
			shown = DisPlayUtil.millisToFormatDate(time);
		} catch (NumberFormatException e) {
			shown = time == null ? "" : time;
		}
		return efullname + "  " + shown;
	}
}
