/*
 * Shows a swipeable, full-screen gallery of images and lets the user save the current one as a
 * JPEG. onCreate reads the picture path, name, start index and total count from the intent. For a
 * notice reply with a non-zero source id, it first asks the server to convert the notice images
 * and builds the pager only if the reply code is 0; otherwise it builds the pager at once.
 * initImagePagerAdapter builds the URL list that both the pager and the save action index by page
 * position. A page-change listener keeps mPageIndex and the "n/total" title in step.
 */
package com.nordenia.wlbcommon.oa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.photoview.PhotoView;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.CompressUtils;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The save action appears in one of two places, chosen by the theme: the flat title bar's reused
 * scan button, or an options-menu item. Both save the page at mPageIndex.
 */
public class ImageBrowseActivity extends ActivitySupportParent {

	public static final String EXTRA_IMAGES = "extra_images";

	public static final String EXTRA_INDEX = "extra_index";

	/**
	 * Zero-based index of the visible page. It starts from the "index" extra and is updated by
	 * onPageSelected. The title shows it as mPageIndex+1.
	 */
	private int mPageIndex = 0;

	private ImagePagerAdapter mImageAdapter  = null;

	/**
	 * Set to true only by firstloadData, after its pager has been built.
	 */
	private boolean mLoadComplete = false;

	private ViewPager mViewPager  = null;

	/**
	 * Drawables decoded from server strings by firstloadData, which passes them to initAdapter as
	 * the page source.
	 */
	private ArrayList<Drawable > bitmaplist=new ArrayList<Drawable >();

	/**
	 * Denominator of the "n/total" title, taken from the "piclength" extra or from the length of
	 * the server array in firstloadData.
	 */
	int countAll=0;
	/**
	 * firstloadData's error handler sets this to false. onPrepareOptionsMenu then disables the
	 * save item once and sets it back to true.
	 */
	boolean canMenubeUse=true;
	ProgressBar loading;
	/**
	 * module and sourceid default to "" and "0" when their extras are missing. Only firstloadData
	 * sends id.
	 */
	private String id,module,sourceid;
	String picpath,picname;
	/**
	 * Stays null until initImagePagerAdapter runs, and save returns early while it is null.
	 */
	ArrayList<String > pathList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browse);
		System.gc();

		mViewPager = (ViewPager) findViewById(R.id.image_vp);
		loading=(ProgressBar) findViewById(R.id.loading);

        Intent intent = getIntent();
        picpath = intent.getStringExtra("picpath");
        picname =intent.getStringExtra("picname");
        // The index is zero-based, so an "index" of 2 with a "piclength" of 5 gives the title
        // "3/5".
        mPageIndex = intent.getIntExtra("index", 0);
        countAll=intent.getIntExtra("piclength", 0);
        // The flat theme uses the custom title bar, whose button does the saving. Other themes use
        // the action bar, with an up arrow and the menu's save item.
        if(Constants.THEMES.equals("flattheme")){
            initBOTitleBar();
        }else{
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle((mPageIndex+1)+"/"+countAll);
        }

        module=getIntent().hasExtra("module")?getIntent().getStringExtra("module"):"";
        //公告回复用参数
        sourceid=getIntent().hasExtra("sourceid")?getIntent().getStringExtra("sourceid"):"0";
        // On this branch the pager appears only after the server conversion succeeds. Until then
        // pathList is null and save does nothing.
        if(module.equals("noticereply")&&!sourceid.equals("0"))
            getCMNetNoticeImage();
        else
            initImagePagerAdapter();
	}
    @SuppressLint("ResourceAsColor")
    private void initBOTitleBar() {
        // The + operators run left to right, so mPageIndex+1 is added as numbers before the string
        // is joined: with index 0 and a count of 4, this gives "1/4", not "01/4".
        FlatTitleWithScan(mPageIndex+1+"/"+countAll);
        // The scan button is reused as a black-text save button with no background.
        getScanButton().setText("保存");
        getScanButton().setTextColor(getResources().getColor(R.color.black));
        getScanButton().setBackgroundDrawable(null);
        getScanButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPageIndex is read when the button is clicked, so the page saved is the one
                // showing at that moment.
                save(mPageIndex);
            }
        });
    }
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// After a load error, the save item is disabled for this one menu preparation. The flag is
		// then reset, so the next preparation leaves the item as inflated.
		MenuItem mSaveItem = menu.findItem(R.id.action_savepicture);
		if(!canMenubeUse)
		{
			mSaveItem.setEnabled(false);
			canMenubeUse=true;
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = new MenuInflater(mContext);
		inflater.inflate(R.menu.menu_savepicture, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int iId = item.getItemId();

		// The home arrow strips the pager's views and finishes the activity. The save item saves
		// the current page.
		if (iId == R.id.action_savepicture) {
			save(mPageIndex);
			System.gc();
		} else if (iId == android.R.id.home) {
			mViewPager.removeAllViews();
			System.gc();
			finish();
		}
		return super.onOptionsItemSelected(item);
	}


    /**
     * 请求服务器转换公告图片，成功后加载图片列表
     */
    private void getCMNetNoticeImage() {
        // Sends FuncType=ConvertCMNetNoticeImage. The pager's image list is read only after this
        // conversion reports success.
        HttpUtils.httpGetObject(
                mContext,
                new String[] { "FuncType" },
                new String[] { "ConvertCMNetNoticeImage" },
                -1,

                new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

                    @Override
                    public void doHttpSucess(JSONObject result) {
                        try {
                            // Only code 0 builds the pager. Any other code, or a reply without
                            // "code", leaves the screen empty with no message.
                            if (result.getInt("code") == 0) {
                                initImagePagerAdapter();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new HttpAsyncTaskBase.OnHttpProcessListener() {
                    @Override
                    public boolean doHttpProcess(List<NameValuePair> mDatas) {
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("module", module);
                            jo.put("sourceid", sourceid);

                            // The request body is one "json" pair holding the compressed {module,
                            // sourceid} object. If building it throws, no pair is added, but
                            // returning true still lets the request go ahead.
                            mDatas.add(new BasicNameValuePair("json",
                                    CompressUtils.compressString(jo.toString())));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        return true;
                    }
                }, new HttpAsyncTaskBase.OnHttpErroListener() {

                    @Override
                    public void doHttpError() {

                        // A transport failure only shows the load-error toast and leaves the pager
                        // unbuilt.
                        ToastUtil.showMessage(mContext,
                                getRString(R.string.err_loadimg));
                    }
                }, false);
    }

	/**
	 * 保存指定位置的图片
	 *
	 * @param posion
	 *            图片列表中的位置
	 */
	private void save(int posion) {



        // pathList is filled only by initImagePagerAdapter, so nothing is saved before the pager
        // is built. posion must be a valid index into pathList.
        if (pathList == null)
            return;
        // The bitmap is fetched again from the URL through the shared ImageLoader instead of being
        // read from the PhotoView. The callbacks are asynchronous, so save returns before any file
        // is written. A failed or cancelled load saves nothing and shows nothing.
        ImageLoader.getInstance().loadImage(pathList.get(posion), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if(bitmap!=null){
                    java.util.Calendar nowCal = java.util.Calendar.getInstance();
                    // The file name is the current time in milliseconds plus ".jpg", so separate
                    // saves get distinct names unless they fall in the same millisecond.
                    String strFileName = String.valueOf(nowCal.getTimeInMillis()) + ".jpg";
                    String strPath = ImageTools.getSavePictureCachePath(mContext);
                    // An empty path means no save location is available. The error toast is then
                    // formatted with that empty path.
                    if (strPath.equals(""))
                        ToastUtil.showMessage(
                                mContext,
                                String.format(
                                        getRString(R.string.image_msg_savepatherror),
                                        strPath));
                    else {
                        FileOutputStream fos = null;
                        try {
                            File destDir = new File(strPath);
                            // The result of mkdirs is not checked. A directory that could not be
                            // created shows up as an exception when the stream is opened.
                            if (!destDir.exists())
                                destDir.mkdirs();
                            File imageFile = new File(strPath + "/" + strFileName);
                            imageFile.createNewFile();
                            fos = new FileOutputStream(imageFile);
                            // The image is always re-encoded as JPEG at quality 50, whatever
                            // format the source was.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                            fos.flush();
                            fos.close();
                            ToastUtil.showMessage(
                                    mContext, String.format(
                                            getRString(R.string.image_msg_savepathhint),
                                            strPath));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            ToastUtil.showMessage(mContext, String.format(getRString(R.string.image_msg_savepatherror), strPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // FileNotFoundException is a subclass of IOException, so Java requires
                            // it to be caught first. Only the general IOException branch deletes
                            // the partly written file.
                            new File(strPath + "/" + strFileName).delete();
                            ToastUtil.showMessage(mContext, String.format(getRString(R.string.image_msg_savepatherror), strPath));
                        } finally {
                            // This runs on every path, so the stream is closed even when an
                            // exception skipped the explicit close. Closing it again after a
                            // successful close has no further effect.
                            IOUtils.closeQuietly(fos);
                        }
                    }
                }

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
	}
	
	/**
	 * Writes the drawable's bitmap with the same steps as save, but synchronously and under a file
	 * name chosen by the caller. A null drawable returns silently with no toast.
	 */
	public void saveImage(String strFileName, BitmapDrawable drawable) {
		if (null == drawable)
			return;
		String strPath = ImageTools.getSavePictureCachePath(mContext);
		if (strPath.equals(""))
			ToastUtil.showMessage(
					mContext,
					String.format(
							getRString(R.string.image_msg_savepatherror),
							strPath));
		else {
			Bitmap bitmap = drawable.getBitmap();
			FileOutputStream fos = null;
			try {
				File destDir = new File(strPath);
				if (!destDir.exists())
					destDir.mkdirs();
				File imageFile = new File(strPath + "/" + strFileName);
				imageFile.createNewFile();
				fos = new FileOutputStream(imageFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				fos.flush();
				fos.close();
				ToastUtil.showMessage(
						mContext, String.format(
								getRString(R.string.image_msg_savepathhint),
								strPath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ToastUtil.showMessage(mContext, String.format(getRString(R.string.image_msg_savepatherror), strPath));
			} catch (IOException e) {
				e.printStackTrace();
				new File(strPath + "/" + strFileName).delete();
				ToastUtil.showMessage(mContext, String.format(getRString(R.string.image_msg_savepatherror), strPath));
			} finally {
				IOUtils.closeQuietly(fos);
			}
		}
	}

	private void initImagePagerAdapter(){
		// The list is kept in the field, so save and the adapter index the same URLs by page
		// position.
		pathList=CommonUtil.getImageUrlList(mContext,picpath,picname );
		mImageAdapter = new ImagePagerAdapter(mContext,pathList);
		mViewPager.setAdapter(mImageAdapter);
		// The start page is set before the listener is attached, so this jump cannot fire
		// onPageSelected. The title for it was already set in onCreate or initBOTitleBar.
		mViewPager.setCurrentItem(mPageIndex);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				mPageIndex = arg0;
				changeTitle();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	/**
	 * Builds the pager from bitmaplist through the drawable constructor. firstloadData calls it
	 * after decoding the server images.
	 */
	@Deprecated
	private void initAdapter() {
		mImageAdapter = new ImagePagerAdapter(bitmaplist);
		mViewPager.setAdapter(mImageAdapter);
		mViewPager.setCurrentItem(mPageIndex);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				mPageIndex = arg0;
				changeTitle();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

    private void changeTitle(){
        // countAll comes from the intent or the server, not from the adapter's own size.
        String title = (mPageIndex+1)+"/"+countAll;
        if(Constants.THEMES.equals("flattheme")){
            txt_title.setText(title);
        }else{
            getActionBar().setTitle(title);
        }
    }
	class ViewCache {
		PhotoView view;
	}

	/**
	 * Creates one PhotoView per page when asked and removes it when destroyed. The view itself is
	 * the page key, which is why isViewFromObject compares by identity.
	 */
	public class ImagePagerAdapter extends PagerAdapter {
		ArrayList<Drawable> mData;
		private DisplayImageOptions options;
		Context mContext;
		 ArrayList<String > pathList;

		public ImagePagerAdapter() {
		}

		public ImagePagerAdapter(ArrayList<Drawable> data) {
			mData = data;
		}
		/**
		 * Builds its own URL list and shows the pic_thumb drawable while each image loads.
		 */
		public ImagePagerAdapter(Context context,String picpath,String picname) {
			mContext=context;
			pathList= CommonUtil.getImageUrlList(context,picpath,picname );

			// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888. IN_SAMPLE_INT decodes
			// images scaled down by whole-number factors, which keeps large pictures within
			// memory.
			options = new DisplayImageOptions.Builder()//imageloader的基本操作参数
					.showImageOnLoading(R.drawable.pic_thumb)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT) //图片分辨率参数
					.bitmapConfig(Bitmap.Config.RGB_565)//设置最低配置
					.build();//构建完成
			ComFunc.imageloaderinit(options,ImageBrowseActivity.this);
		}
		/**
		 * Uses the caller's list as is and sets no loading placeholder.
		 */
		public ImagePagerAdapter(Context context,ArrayList<String > pathlist) {
			mContext=context;
			pathList= pathlist;

			options = new DisplayImageOptions.Builder()//imageloader的基本操作参数

					.cacheInMemory(true)
					.cacheOnDisc(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT) //图片分辨率参数
					.bitmapConfig(Bitmap.Config.RGB_565)//设置最低配置
					.build();//构建完成
			ComFunc.imageloaderinit(options,ImageBrowseActivity.this);
		}
		@Override
		public int getCount() {
			return pathList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// The default returns POSITION_UNCHANGED, so existing pages are not rebuilt when the
			// data set changes.
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			photoView.setBackgroundColor(getResources().getColor(R.color.imgbg_lightblack));
			ComFunc.imageloaderinit(options,mContext);
			ImageLoader.getInstance().displayImage(pathList.get(position), photoView, options,new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// The activity has a single progress bar shared by every page. Its visibility
					// follows whichever page's load event arrived last.
					loading.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					ToastUtil.showMessage(
							mContext,
							mContext.getResources().getString(
									R.string.err_loadimg));
					loading.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loading.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current,
											 int total) {
				}
			});
			// The view must be added to the container before it is returned. ViewPager only
			// positions the object that instantiateItem hands back.
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}
	}

	/**
	 * Fetches the images as encoded strings, with FuncType=GetServerImageList and the module, id
	 * and sourceid sent as compressed JSON. On success it decodes them into bitmaplist and builds
	 * the pager with initAdapter.
	 */
	public void firstloadData(final int index) {
		HttpUtils.httpGetArray(
				mContext,
				new String[] { "FuncType" },
				new String[] { "GetServerImageList" },
				R.string.loading,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {

					@Override
					public void doHttpSucess(JSONArray result) {
						// An empty array returns early, leaving the title, list and flags as they
						// were.
						if (result.length() == 0) {
							return;
						}
						canMenubeUse=true;
						countAll = result.length();
						// The title is refreshed before the pager exists, using the current
						// mPageIndex and the new count.
						changeTitle();
						// An entry whose "ResString" cannot be read is skipped, so bitmaplist can
						// end up shorter than countAll.
						for(int i=0;i<result.length();i++)
						{
							try {
								String resString=result.getJSONObject(i).getString("ResString");
								Drawable drawable=ImageTools.stringtoDefaultDrawable(resString);
								bitmaplist.add(drawable);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							
						}
						initAdapter();
						mLoadComplete=true;
					}
				},
				new HttpAsyncTaskBase.OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(List<NameValuePair> mDatas) {
						JSONObject jo = new JSONObject();
						try {
							jo.put("module", module);
							jo.put("id", id);
							jo.put("sourceid", sourceid);

							mDatas.add(new BasicNameValuePair("json",
									CompressUtils.compressString(jo.toString())));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {

					@Override
					public void doHttpError() {
						// The menu is invalidated so onPrepareOptionsMenu runs again and disables
						// the save item.
						canMenubeUse = false;
						invalidateOptionsMenu();
						ToastUtil.showMessage(mContext, getRString(R.string.err_loadimg));
					}
				}, false);
	}
	
}
