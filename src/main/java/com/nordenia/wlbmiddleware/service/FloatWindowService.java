/*
 * A started service that places overlay windows through WindowManager: either a small button at
 * the right edge, or a centred list of shortcuts in its place. At most one of the two is attached
 * at a time, because every switch calls removeWindows first. removeWindows also runs on each start
 * command and on destroy. Choosing a shortcut starts its activity and brings back the small
 * button. The menus list read at start is shared by the list adapter and the click handler.
 */
package com.nordenia.wlbmiddleware.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbstockmanage.SubMenus;

import java.util.HashMap;
import java.util.List;

/**
 * The floating shortcut window: a small button over other screens that opens the list of the
 * operator's shortcut menus (SubMenusParent.floatWindowMenus); tapping one opens its screen with
 * its pageparam. Each start reads the shortcuts again; with none left the service stops itself.
 */
public class FloatWindowService extends Service {

	private WindowManager windowManager;
	private View smallWindow;
	private View bigWindow;
	private List<HashMap<String, Object>> menus;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		removeWindows();
		// Each entry is a map: "name" labels the row, and openMenu reads "cls" and "param".
		menus = new SubMenus(this).floatWindowMenus();
		if (menus.size() == 0)
			stopSelf();
		else
			showSmallWindow();
		// If the process is killed, the service is not restarted until something starts it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		removeWindows();
		super.onDestroy();
	}

	private WindowManager.LayoutParams windowParams(int gravity) {
		// A wrap-content overlay that never takes key focus, so keys keep going to the screen
		// underneath; the gravity argument decides where it sits.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = gravity;
		return params;
	}

	private void showSmallWindow() {
		smallWindow = LayoutInflater.from(this).inflate(R.layout.float_window_small, null);
		smallWindow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBigWindow();
			}
		});
		windowManager.addView(smallWindow, windowParams(Gravity.END | Gravity.CENTER_VERTICAL));
	}

	private void showBigWindow() {
		removeWindows();
		bigWindow = LayoutInflater.from(this).inflate(R.layout.float_window_big, null);
		ListView lv = (ListView) bigWindow.findViewById(R.id.fastmenu);
		lv.setAdapter(new SimpleAdapter(this, menus, R.layout.float_window_big_item,
				new String[] { "name" }, new int[] { R.id.submenu_text }));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openMenu(menus.get(position));
			}
		});
		bigWindow.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeWindows();
				showSmallWindow();
			}
		});
		windowManager.addView(bigWindow, windowParams(Gravity.CENTER));
	}

	private void openMenu(HashMap<String, Object> menu) {
		Intent intent = new Intent(this, (Class<?>) menu.get("cls"));
		// A param of -1 means the screen gets no pageparam extra; any other value is passed as an
		// int.
		int param = (Integer) menu.get("param");
		if (param != -1)
			intent.putExtra("pageparam", param);
		// A service has no activity task of its own, so the activity is started in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		removeWindows();
		showSmallWindow();
	}

	private void removeWindows() {
		if (smallWindow != null)
			windowManager.removeView(smallWindow);
		if (bigWindow != null)
			windowManager.removeView(bigWindow);
		// Clearing both references turns a second call into a no-op, since only views that are
		// still referenced get removed.
		smallWindow = null;
		bigWindow = null;
	}
}
