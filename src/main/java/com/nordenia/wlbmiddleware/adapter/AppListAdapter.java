/*
 * Binds a list of app entries to rows showing a name, a description, an icon and buttons that
 * download, open or uninstall the app. getView reuses recycled rows through a ViewHolder kept as
 * the row's tag, and attaches new click listeners holding the row's current model on every bind.
 * Icons load through AsyncImageLoader; each ImageView is tagged with its URL so the asynchronous
 * callback can find, through the ListView, the view that still shows that URL. A download builds a
 * save path under Constants.apkSavepath and checks that it resolves inside that directory. It then
 * runs DownloadAsyncTask with a DownloadInstall callback.
 */
package com.nordenia.wlbmiddleware.adapter;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.model.ApkInfo;
import com.nordenia.wlbmiddleware.model.AppListModel;
import com.nordenia.wlbmiddleware.task.AsyncImageLoader;
import com.nordenia.wlbmiddleware.update.DownloadAsyncTask;
import com.nordenia.wlbmiddleware.update.DownloadCallback;
import com.nordenia.wlbmiddleware.update.DownloadInstall;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AppListAdapter extends ArrayAdapter<AppListModel> {
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<AppListModel> list;
	private AsyncImageLoader asyncImageLoader;
	private ListView listView;
	public AppListAdapter(Context context, ArrayList<AppListModel> appList, ListView lv) {
		// Resource id 0 is passed because getView inflates R.layout.item_app itself.
		super(context, 0,appList);
		this.list = appList;
		this.mContext = context;
		this.listView=lv;
		this.mInflater = LayoutInflater.from(this.mContext);
		asyncImageLoader = new AsyncImageLoader(true);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final AppListModel app = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_app, null);
			ViewHolder viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

		// A recycled view always carries the holder set when it was first inflated, so the child
		// lookups run only once per row view.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.appName.setText(app.appname);
		viewHolder.discription.setText(app.discription);
		// Listeners are replaced on each bind so a recycled row acts on the app it shows now, not
		// the one it was created for.
		viewHolder.downApp.setOnClickListener(new DownAppClickListener(app));
		viewHolder.openApp.setOnClickListener(new OpenAppClickListener(app));
		viewHolder.uninstallapp.setOnClickListener(new UnInstallClickListener(app));
		
		// An empty URL shows the bundled default image and skips the loader.
		if (app.imageurl.equals(""))
			viewHolder.image.setImageResource(R.drawable.defualt_image);
		else {
			viewHolder.image.setTag(app.imageurl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(app.imageurl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
												String imageUrl) {
								// The view is looked up by URL rather than through
								// viewHolder.image, so only a view still tagged with this URL is
								// updated; if the row was recycled for another app, null comes
								// back and nothing is drawn.
								ImageView imageViewByTag = (ImageView)listView
										.findViewWithTag(imageUrl);
							if (imageViewByTag != null && imageDrawable!=null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cachedImage == null) {
				// With no cached image the launcher icon stays as a placeholder until the callback
				// sets the loaded one.
				viewHolder.image.setImageResource(R.drawable.ic_launcher);
			}else{
				viewHolder.image.setImageDrawable(cachedImage);
			}

		}
		return convertView;
	}

	class UnInstallClickListener implements View.OnClickListener		{
			private AppListModel app;
			public UnInstallClickListener(AppListModel app){
				this.app = app;
			}
			public  void onClick(View v){
				// A "package:" URI with ACTION_DELETE makes the system show its uninstall prompt
				// for that package.
				Uri packageURI = Uri.parse("package:" + this.app.pakagename);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
				mContext.startActivity(uninstallIntent);
			}
	}
	class DownAppClickListener implements View.OnClickListener {
		private AppListModel app;

		public DownAppClickListener(AppListModel appModel) {
			this.app = appModel;
		}

		public void onClick(View v) {
			final ApkInfo apkinfo = new ApkInfo(app.downurl, app.version, app.apksize, app.apkcode, app.apkname, app.apklog);
			final String apkPath = Constants.apkSavepath + File.separator + apkinfo.getApkName();
			// The apk name comes from the model, so a name such as "../x.apk" would resolve
			// outside the save directory; such paths are refused and the click does nothing.
			if (!isInsideSaveDir(Constants.apkSavepath, apkPath)) {
				return;
			}
			DownloadCallback downCallback = new DownloadInstall(mContext, apkPath, apkinfo.getApkVersion(), apkinfo.getApkCode());
			DownloadAsyncTask request = new DownloadAsyncTask(downCallback);
			request.execute(apkinfo.getDownloadUrl(),apkPath);
		}

		/**
		 * Compares canonical paths, which resolve "." and ".." segments. The base gets a trailing
		 * separator so that base "/d/apk" does not match target "/d/apk2/x", and the length check
		 * requires a name after the prefix. An IOException counts as outside.
		 */
		private boolean isInsideSaveDir(String baseDir, String path) {
			try {
				String basePath = new File(baseDir).getCanonicalPath();
				String targetPath = new File(path).getCanonicalPath();
				String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
				return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
			} catch (IOException e) {
				return false;
			}
		}
	}

	class OpenAppClickListener implements View.OnClickListener {
		private AppListModel app;

		public OpenAppClickListener(AppListModel appModel) {
			this.app = appModel;
		}

		public void onClick(View v) {
			// With package "a.b" and startactivity "Main" the class becomes "a.b.Main", so
			// startactivity must be given relative to the package.
			final ComponentName componetName = new ComponentName(
					//class名全称加包名
					this.app.pakagename, this.app.pakagename+"."+this.app.startactivity);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// A fixed string is passed under the key "arge1" for the started activity to read.
			bundle.putString("arge1", "这是跳转过来的！来自apk1");
			intent.putExtras(bundle);
			
			intent.setComponent(componetName);
			// startActivity throws ActivityNotFoundException when the target package or activity
			// is not installed; the user is then asked to download it first.
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, R.string.plugin_notinstalled, Toast.LENGTH_SHORT).show();
			}

		}
	}

	public class ViewHolder {
		
		public TextView appName;
		public TextView discription;
		public ImageView image;
		public Button openApp;
		public Button downApp;
		public Button uninstallapp;
		public ViewHolder(View view) {
			appName = (TextView) view.findViewById(R.id.item_appname);
			discription = (TextView) view.findViewById(R.id.item_discription);
			openApp = (Button) view.findViewById(R.id.item_openapp);
			downApp = (Button) view.findViewById(R.id.item_downapp);
			uninstallapp = (Button) view.findViewById(R.id.item_uninstallapp);
			image = (ImageView) view.findViewById(R.id.item_image);
		}
	}

	@Override
	public AppListModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
