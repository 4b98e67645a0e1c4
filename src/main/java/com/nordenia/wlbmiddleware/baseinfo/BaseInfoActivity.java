/*
 * Base screen for picking records from a tree of base data shown in a paged list. onCreate reads
 * the starting parent id and the selection flags, and setupViews wires the buttons and the list.
 * Each load-more callback passes an offset to buildBaseData, which this class leaves empty; the
 * subclasses shown fill it with a query that appends one page to mList. The shared fields parid,
 * isList and SearchStr decide what that query returns. Tapping a row that has children moves down
 * the tree. Tapping a leaf either toggles its check box or returns the row to the caller through
 * setResult and finish.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.model.BaseInfo;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class BaseInfoActivity extends ActivitySupportParent
{
	public static class ViewHolder
	{
		private TextView tvFullName;
		private TextView tvUserCode;
		private TextView tvCustom1;
		private TextView tvParid;
		private TextView tvSonnum;
		private TextView tvTypeid;
		private TextView tvUserDefined01;
		private CheckBox tvCheck;
		private Button btnSelectClass;
	}

	/**
	 * Shared by the list view (via setListItem) and the adapter; subclasses append each loaded
	 * page here, and check state lives in these items.
	 */
	protected List<BaseInfo> mList = new ArrayList<BaseInfo>();// 列表数据
	protected int countPerPage = 20; // 每页的条目数
	protected LoadMoreListView mListView;
	protected CustomListAdapter mAdapter;
	protected String parid;
	/**
	 * A SQL LIKE pattern; "%%" matches any text, and a search term is wrapped as "%term%".
	 */
	protected String SearchStr = "%%";
	protected EditText mtxtSearch;
	protected Intent lastIntent;
	// 是否多选
	protected Boolean isMulSelect = false;

	// 是否可以选择类（如职员盘点）
	protected Boolean isSelectClass = false;
	// 是否模糊搜索
	protected boolean isList = false;
	private Button mbtnDel, mbtnSearch;
	// 多选完成按钮
	protected Button mbtnOk;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = new MenuInflater(this);
		menuInflater.inflate(R.menu.menu_tc, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			break;
		case R.id.action_up:
			returnPre();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.baseinfo);
		
		getActionBar().setTitle(R.string.abtn_title_search);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mContext = this;
		// A missing or empty parid falls back to "00000", which returnPre treats as the root and
		// refuses to go above.
		if (getIntent().getStringExtra("parid") != null && !getIntent().getStringExtra("parid").isEmpty())
		{
			parid = getIntent().getStringExtra("parid");
		}
		else
		{
			parid = "00000";
		}
		// Both flags are read before setupViews, which uses isMulSelect to show or hide the OK
		// button and whose adapter reads both when drawing rows.
		isMulSelect = getIntent().getBooleanExtra("isMulSelect", false);
		isSelectClass = getIntent().getBooleanExtra("isSelectClass", false);

		// 控件渲染方法
		setupViews();
		// 从上一个Activity处取得intent
		lastIntent = getIntent();
	}

	/**
	 * 控件渲染
	 */
	protected void setupViews()
	{
		// 取得输入框（查询条件）
		mtxtSearch = (EditText) findViewById(R.id.baseinfo_edittext_key);

		// 点击清空按钮，清空输入框
		mbtnDel = (Button) findViewById(R.id.baseinfo_button_delete);
		mbtnDel.setOnClickListener(new DelButtonOnClick());

		// 点击搜索按钮 listView 查询条件
		mbtnSearch = (Button) findViewById(R.id.baseinfo_button_search);
		mbtnSearch.setOnClickListener(new SearchButtonOnClick());

		// 多选 完成按钮
		mbtnOk = (Button) findViewById(R.id.baseinfo_button_ok);
		mbtnOk.setOnClickListener(new OkButtonOnClick());
		if (isMulSelect)
		{
			// 如果支持多选，则显示完成按钮
			mbtnOk.setVisibility(View.VISIBLE);
		}
		else
		{
			// 如果不支持多选，则隐藏完成按钮
			mbtnOk.setVisibility(View.GONE);
		}

		// 渲染ListView
		setupListView();
	}



	/**
	 * 渲染ListView
	 */
	private void setupListView()
	{
		// 创建一个Adapter的实例
		mAdapter = new CustomListAdapter(this);

		// 取得ListView
		mListView = (LoadMoreListView) findViewById(R.id.listView);
		// 给ListView传mList
		mListView.setListItem(mList);
		// 给ListView加Adapter
		mListView.setAdapter(mAdapter);
		// 给ListView添加监听事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			/**
			 * 选择一个Item的时候触发
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 取得ViewHolder的实例
				ViewHolder holder = (ViewHolder) view.getTag();
				/**
				 * 如果是非末级，点击时跳到下级菜单 如果有下级菜单，则点击时，遍历下级菜单
				 * 所点击的Item的下级菜单数量不为0
				 */
				if (holder.tvSonnum.getText().toString().compareTo("0") != 0)
				{
					// A non-"0" child count means a branch, so its typeid becomes the new parent
					// and the reload lists its children.
					parid = holder.tvTypeid.getText().toString();
					refreshListView();
					// Scrolls back to the top so the new level is seen from its first row.
					mListView.setSelection(0);
					/**
					 * 能多选的情况下，点击Item，更改Item被选中的状态 以最后一级的下级菜单数量为基准，最后一级数量都为0
					 */
				}
				else if (isMulSelect)
				{
					// 更新item被选中的状态
					boolean checked = !holder.tvCheck.isChecked();
					// Both the check box and the model item are updated: views are recycled, and
					// getView restores the check state from the item, not from the view.
					holder.tvCheck.setChecked(checked);
					mList.get(position).setChecking(checked);
					/**
					 * 当为末级，且可以选择类时，执行 DoClassOkClick 方法
					 */
				}
				else if (isSelectClass)
				{
					// Only leaf rows reach here; branch rows are chosen through the row's class
					// button instead.
					DoClassOkClick(holder.tvTypeid.getText().toString(), holder.tvUserCode.getText().toString(), holder.tvFullName.getText().toString());
					/**
					 * 当为末级，且一般业务选择，执行 DoOkClick 方法
					 */
				}
				else
				{
					DoOkClick(holder.tvTypeid.getText().toString(), holder.tvFullName.getText().toString(), holder.tvUserDefined01.getText().toString());
				}
			}
		});
		// 给本页面的ListView添加一个监听的方法
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore(int beginNum)
			{
				// beginNum is the offset the list asks for; buildBaseData must append that page
				// and then call loadComplete.
				buildBaseData(beginNum);
			}
		});
		// listView初始化
		refreshListView();
	}

	/**
	 * 刷新ListView
	 */
	protected void refreshListView()
	{
		// listView初始化
		mListView.refresh();
	}

	/**
	 * 创建基本信息
	 */
	protected void buildBaseData(int beginNum)
	{
	}

	/**
	 * 活动完成按钮动作
	 */
	protected void DoOkClick()
	{
	}

	/**
	 * 活动一般选择完成按钮动作
	 */
	protected void DoOkClick(String typeid, String name, String userdefined01)
	{
		// Keys the caller reads back: name, typeid and userdefined01.
		lastIntent.putExtra("name", name);
		lastIntent.putExtra("typeid", typeid);
		lastIntent.putExtra("userdefined01", userdefined01);
		// The caller's own intent is returned with the chosen values added.
		setResult(RESULT_OK, lastIntent);
		finish();
	}

	/**
	 * 选择类完成按钮动作
	 */
	private void DoClassOkClick(String id, String usercode, String name)
	{
		// The usercode argument is replaced: the code sent back is whatever getAutoBaseUserCode
		// builds from the id.
		usercode = getAutoBaseUserCode(id);
		lastIntent.putExtra("code", usercode);
		lastIntent.putExtra("name", name);
		lastIntent.putExtra("partypeid", id);
		setResult(RESULT_OK, lastIntent);
		finish();
	}

	/**
	 * Hook for the code returned on class selection; here it is just the id, so id "00001" returns
	 * "00001".
	 */
	protected String getAutoBaseUserCode(String id)
	{
		return id;
	}


	/**
	 * 点返回按钮动作
	 */
	protected void returnPre()
	{
		/**
		 * 如果支持模糊查询，按下返回是否回到上级菜单
		 */
		if (isList)
		{
			/**
			 * 模糊查询，提示
			 */
			ToastUtil.showMessage(mContext, getRString(R.string.BaseInfoActivity_msg_fuzzy_noback));
		}
		else if (parid.compareTo("00000") == 0)
		{
			/**
			 * 当为根菜单时，点击返回，提示，不回上级菜单
			 */
			ToastUtil.showMessage(mContext, getRString(R.string.BaseInfoActivity_msg_noback));
		}
		else
		{
			/**
			 * 改变上级菜单ID
			 * 刷新listView的数据
			 * 跳回listView顶层
			 */
			parid = returnPreParid();
			// parid now holds whatever returnPreParid returned, so the reload shows that level.
			refreshListView();
			mListView.setSelection(0);
		}
	}

	/**
	 * 这个方法主要用来获得上级菜单的ID
	 */
	protected String returnPreParid()
	{
		// Base version returns an empty string; the subclasses shown override it to look up the
		// current parent's own parent.
		return "";
	}

	public class CustomListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public CustomListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// Reads mList live, so rows appended by buildBaseData are counted on the next redraw.
			return mList.size();
		}

		@Override
		public BaseInfo getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Views and listeners are created once per recycled row; the listeners find their item
			// through the view's tag, which is reset to the current position on every bind.
			if (null == convertView)
			{
				convertView = mInflater.inflate(R.layout.baseinfolist, null);
				holder = new ViewHolder();

				holder.tvFullName = (TextView) convertView.findViewById(R.id.tvFullName);
				holder.tvUserCode = (TextView) convertView.findViewById(R.id.tvUserCode);
				holder.tvCustom1 = (TextView) convertView.findViewById(R.id.tvCustom1);
				holder.tvSonnum = (TextView) convertView.findViewById(R.id.tvSonnum);
				holder.tvParid = (TextView) convertView.findViewById(R.id.tvParid);
				holder.tvTypeid = (TextView) convertView.findViewById(R.id.tvTypeid);
				holder.tvUserDefined01 = (TextView) convertView.findViewById(R.id.tvUserDefined01);
				holder.tvCheck = (CheckBox) convertView.findViewById(R.id.tvCheck);

				holder.btnSelectClass = (Button) convertView.findViewById(R.id.btnSelectClass);

				holder.tvCheck.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View checkView)
					{
						// The tag is the position set at each bind, so a reused row updates the
						// item it now shows.
						mList.get((Integer) (checkView.getTag())).setChecking(((CheckBox) checkView).isChecked());
					}
				});

				holder.btnSelectClass.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View buttonView)
					{
						BaseInfo infomodel = mList.get((Integer) (buttonView.getTag()));
						String name = infomodel.getBaseFullName();
						// The "+" is prepended by subclasses only to rows that have children, and
						// this button shows only on such rows (see the visibility check below), so
						// that marker, when present, is dropped. For example, "+Sales" becomes "Sales".
						DoClassOkClick(infomodel.getBaseTypeid(), infomodel.getBaseUserCode(), name.startsWith("+") ? name.substring(1, name.length()) : name);
					}
				});
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			BaseInfo aim = mList.get(position);

			holder.tvFullName.setText(aim.getBaseFullName());
			holder.tvUserCode.setText(aim.getBaseUserCode());
			holder.tvCustom1.setText(aim.getBaseCustom1());
			holder.tvSonnum.setText(aim.getBaseSonnum());
			holder.tvParid.setText(aim.getBaseParid());
			holder.tvTypeid.setText(aim.getBaseTypeid());
			holder.tvUserDefined01.setText(aim.getuserDefined01());
			// Must be set on every bind, not only at inflation, or a recycled check box would
			// point at its old position.
			holder.tvCheck.setTag(position);
			if (isMulSelect)
			{
				// In multi-select mode only leaves (child count "0") get a visible check box;
				// branches use INVISIBLE, which keeps the layout spacing.
				if (aim.getBaseSonnum().compareTo("0") == 0)
				{
					holder.tvCheck.setChecked(aim.isChecking());
					holder.tvCheck.setVisibility(View.VISIBLE);
					holder.btnSelectClass.setVisibility(View.GONE);
				}
				else
				{
					holder.tvCheck.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				holder.tvCheck.setVisibility(View.INVISIBLE);
			}
			holder.btnSelectClass.setTag(position);
			// Class selection puts a select button on branch rows and removes the check box there.
			// For example, a row with child count "3" shows the button, while a row with "0" hides
			// it.
			if (isSelectClass && aim.getBaseSonnum().compareTo("0") != 0)
			{
				holder.btnSelectClass.setVisibility(View.VISIBLE);
				holder.tvCheck.setVisibility(View.GONE);
			}
			else
			{
				holder.btnSelectClass.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class OkButtonOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Calls the no-argument DoOkClick, which does nothing in this class.
			DoOkClick();
		}
	}

	/**
	 * 点击清空按钮
	 * 清空输入框
	 */
	class DelButtonOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			mtxtSearch.setText("");
		}
	}

	/**
	 * 点击搜索按钮
	 * listView 查询条件
	 */
	class SearchButtonOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			String search = mtxtSearch.getText().toString().trim();
			// Runs when there is text, or when a search is already active, so an empty box ends
			// the search. For example, with isList true and an empty box, isList becomes false,
			// parid resets to root and SearchStr becomes "%%". With an empty box and no active
			// search, nothing happens.
			if (isList || search.compareTo("") != 0)
			{
				isList = search.compareTo("") == 0 ? false : true;
				if (!isList)
				{
					parid = "00000";
				}
				// For example, "abc" becomes "%abc%", a substring match in LIKE.
				SearchStr = "%" + search + "%";

				refreshListView();
			}
		}
	}

	class ReturnButtonOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	}

	class ReturnPreButtonOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Same three-way check as returnPre: no moving up during a search or at root "00000",
			// otherwise step up one level and reload.
			if (isList)
			{
				ToastUtil.showMessage(mContext, getRString(R.string.BaseInfoActivity_msg_fuzzy_noback));
			}
			else if (parid.compareTo("00000") == 0)
			{
				ToastUtil.showMessage(mContext, getRString(R.string.BaseInfoActivity_msg_noback));
			}
			else
			{
				parid = returnPreParid();
				refreshListView();
				mListView.setSelection(0);
			}
		}
	}
}
