/*
 * Builds a table inside a ListView from a list of column definitions and from rows held as
 * Map<String, Object>, creating every header and row view in code. Callers add columns with
 * addField, call initAdapter to stretch the columns to the screen width and attach the header,
 * then pass rows to setTableData. Each column's fieldName is the map key its cells read. For a
 * CHECK column the header checkbox is tagged with that key and row checkboxes read and write the
 * same key, so the header selects all rows and mirrors whether all are checked. Row selection
 * through onItemClick stores an index that notifyDataSetChanged clears.
 */
package com.nordenia.wlbmiddleware.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;
import com.nordenia.wlbmiddleware.view.ListViewCheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TableAdapter extends BaseAdapter implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	// 表格列类型定义
	public enum ColType {
		STRING, /* 字符串 */
		IMAGE, /* 图片 */
		CHECK /* 复选框 */
	}

	// 类内部类
	class Columns extends ArrayList<Column> {

		private static final long serialVersionUID = -8464035781485269124L;

		// 取最后显示列
		public Column getLastVisibleColumn() {
			// Scans from the end and stops at the first visible column; if none is visible it
			// returns the column at index 0, and null when the list is empty.
			Column temp = null;
			for (int i = size() - 1; i >= 0; i--) {
				temp = get(i);
				if (temp.visible) {
					break;
				}
			}
			return temp;
		}

		// 返回可见列的个数
		public int getVisibleColumnCount() {
			int counter = 0;
			for (Column col : this) {
				if (col.visible)
					counter++;
			}
			return counter;
		}
	}

	// 类内部类
	class Column {
		public ColType colType;
		public String fieldName;
		public String titleCaption;
		/**
		 * titleWidth sizes the header cell and colWidth the row cells; addField sets both equal,
		 * and initAdapter can make them differ.
		 */
		public int titleWidth;
		public int colWidth;
		public boolean visible;
	}

	private Context mContext;
	/**
	 * These feed setMinimumHeight and setPadding, which take raw pixels.
	 */
	private final int MINI_ROW_HEIGHT = 54;
	private final int TITLE_MARGIN = 4;
	private final int TITLE_PADDING = 8;
	private ListView mListView;
	private Columns mColumns = new Columns();
	protected List<Map<String, Object>> mListItem;
	/**
	 * -1 means no row is selected, and getSelectedRowData then returns null.
	 */
	private int mSelectedIndex = -1;
	/**
	 * Set by createTitleView when a CHECK column exists. Its tag is the row map key for the check
	 * state, read by onClick, setRowData and the checked-row methods.
	 */
	private CheckBox mTitleCheckBox = null;
	private boolean mCanRowSelected = false;
	private boolean mCanUnitSelected = false; // 单元格是否可选择
	private boolean mSelector = false;// 选择行
	protected int currentPosition = 1;
	private int viewWidth; // 标题栏宽度
	int widthToRight = 0;

	public TableAdapter(Context context, final ListView listView,
			boolean canRowSelected, boolean CanUnitSelected) {
		mContext = context;
		mListView = listView;
		mCanRowSelected = canRowSelected;
		mCanUnitSelected = CanUnitSelected;
		mListView.setOnItemClickListener(this);
		mListView.setSelector(mContext.getResources().getDrawable(
				R.color.transparent));
		mListView.setDivider(mContext.getResources().getDrawable(
				R.color.wlb_table_divider_lightgray));
		mListView.setDividerHeight(1);
		// The shorter constructors set this back to false so that row clicks reach onItemClick.
		mListView.setItemsCanFocus(true);
	}

	public TableAdapter(Context context, ListView listView,
			boolean canRowSelected) {
		this(context, listView, canRowSelected, false);
		mListView.setItemsCanFocus(false);
	}

	public TableAdapter(Context context, ListView listView) {
		this(context, listView, false, false);
		mSelector = true;
		mListView.setItemsCanFocus(false);
	}

	@Override
	public int getCount() {
		return mListItem.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return mListItem.get(position);
	}

	@Override
         public View getView(final int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored and a fresh row is built on every call, so each bind gets new
		// views and new position tags.
		View ret = createRowView(position, getItem(position));
		setRowData((ViewGroup) ret, position, getItem(position));
		ret.setBackgroundResource(R.drawable.wlb_listview_item_fedback);// 设置背景

		return ret;// 返回View用于显示
	}

	@Override
	public void onClick(View v) {
		// When the header is clicked, its checked state is copied into every row under its tag
		// key, then the list redraws.
		if (v == mTitleCheckBox) {
			for (Map<String, Object> data : mListItem) {
				data.put((String) mTitleCheckBox.getTag(),
						((CheckBox) v).isChecked());
			}

			notifyDataSetChanged();
		} else if (v instanceof ListViewCheckBox) {
			// A row checkbox's tag is its row position, which selects the map to update. With
			// three rows, checking the last unchecked one makes the count 3 and checks the header;
			// with two of three checked the header stays unchecked.
			mListItem.get((Integer) v.getTag()).put(
					(String) mTitleCheckBox.getTag(),
					((ListViewCheckBox) v).isChecked());
			int counter = getCheckedItemCount();
			if (counter == 0) {
				mTitleCheckBox.setChecked(false);
			} else if (mListItem.size() == counter) {
				mTitleCheckBox.setChecked(true);
			} else {
				mTitleCheckBox.setChecked(false);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row clicks are ignored unless row selection was enabled in the constructor.
		if (!mCanRowSelected)
			return;
		if (mSelectedIndex == position) {
			return; // 选中状态无改变时不执行任何操作
		} else {
			mSelectedIndex = position;
			// notifyDataSetInvalidated is used rather than the overridden notifyDataSetChanged,
			// which would reset mSelectedIndex to -1 straight away.
			notifyDataSetInvalidated();
		}
	} 

	// 清空数据
	public void clearForm() {
		// Both lists are emptied in place, so the row list the caller passed to setTableData is
		// emptied too.
		if (mColumns != null && mColumns.size() > 0) {
			mColumns.removeAll(mColumns);
		}
		if (mListItem != null && mListItem.size() > 0) {
			mListItem.removeAll(mListItem);
		}
	}

	/**
	 * 添加列信息
	 * 
	 * @param colType
	 *            :列数据展示类型 字符、图片、选择框
	 * @param fieldName
	 *            :字段名
	 * @param colCaption
	 *            : 标题信息
	 * @param colWidth
	 *            : 列宽度
	 * @param visible
	 *            : 是否可见
	 */
	public void addField(ColType colType, String fieldName, String colCaption,
			int colWidth, boolean visible) {
		Column col = new Column();
		col.colType = colType;
		col.fieldName = fieldName;
		col.titleCaption = colCaption;
		col.titleWidth = colWidth;
		col.colWidth = colWidth;
		col.visible = visible;
		mColumns.add(col);
	}

	/**
	 * 添加列信息
	 * 
	 * @param fieldName
	 * @param colCaption
	 */
	public void addField(String fieldName, String colCaption) {
		addField(ColType.STRING, fieldName, colCaption, 180, true);
	}

	/**
	 * 添加列信息
	 * 
	 * @param fieldName
	 * @param colCaption
	 * @param colWidth
	 */
	public void addField(String fieldName, String colCaption, int colWidth) {
		addField(ColType.STRING, fieldName, colCaption, colWidth, true);
	}

	// 清空标题栏
	public void clearTitleView(LinearLayout convertView) {
		if (convertView.getChildCount() > 0) {
			convertView.removeAllViews();
		}
	}

	// 初始化控件
	public void initAdapter(LinearLayout convertView) {
		// 1、调整尾列的宽度，实现铺满屏幕
		int cellWidthActual = 0;
		// Run this after all addField calls. Rows later draw the filler column it may add, and the
		// header it builds is what sets mTitleCheckBox.
		for (Column col : mColumns) {
			if (col.visible) {
				cellWidthActual += col.titleWidth;
			}
		}
		Column last = mColumns.getLastVisibleColumn();
		// Widths sum titleWidth of visible columns. A narrower table gets a filler column: with
		// 180 + 180 = 360 and a 720 screen width, the filler header is 360 and its cells
		// are 8 less. The filler's field "temp" is absent from rows, so its cells show "".
		if (cellWidthActual < DisPlayUtil.getScreenWidth(mContext)) {
			Column tempColumn = new Column();
			tempColumn.visible = true;
			tempColumn.colType = ColType.STRING;
			tempColumn.titleWidth = DisPlayUtil.getScreenWidth(mContext) - cellWidthActual;
			tempColumn.colWidth = tempColumn.titleWidth - TITLE_PADDING;
			tempColumn.fieldName = "temp";
			mColumns.add(tempColumn);
		} else {
			// When the columns already fill the screen, only the last visible header is widened by
			// TITLE_PADDING; its row cells keep colWidth.
			last.titleWidth = last.titleWidth + TITLE_PADDING;
		}
		// The stored width is the sum before any filler column is added, not the screen width.
		viewWidth = cellWidthActual;
		convertView.addView(createTitleView());
	}

	// 获取表头的宽度
	public int getViewWidth() {
		return viewWidth;
	}

	// 设置表数据
	public void setTableData(List<Map<String, Object>> listItem) {
		// The list is kept by reference, not copied, and the header checkbox is synced with it.
		mListItem = listItem;
		setTitleChecked();
	}

	// 对表头复选框选中状态进行复位处理
	private void setTitleChecked() {
		if (mTitleCheckBox != null) {
			int counter = getCheckedItemCount();
			if (counter == 0) {
				mTitleCheckBox.setChecked(false);
			} else if (mListItem.size() == counter) {
				mTitleCheckBox.setChecked(true);
			} else {
				mTitleCheckBox.setChecked(false);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Every data change clears the row selection and resyncs the header checkbox before the
		// views refresh.
		mSelectedIndex = -1;// 重置选中索引
		setTitleChecked();
		super.notifyDataSetChanged();
	}

	// 获取指定行、字段的值
	public Object getCellValue(String fieldName, int rowIndex) {
		return getItem(rowIndex).get(fieldName);
	}

	// 获取指定行、字段的值(String)
	public String getCellValueByString(String fieldName, int rowIndex) {
		return (String) getCellValue(fieldName, rowIndex);
	}

	// 获取指定行、字段的值(float)
	public double getCellValueByFloat(String fieldName, int rowIndex) {
		// The cell must hold a Double; any other type, such as a Float, throws ClassCastException.
		return (Double) getCellValue(fieldName, rowIndex);
	}

	// 获取指定行、字段的值(int)
	public int getCellValueByInt(String fieldName, int rowIndex) {
		// The cell must hold an Integer.
		return (Integer) getCellValue(fieldName, rowIndex);
	}

	// 判断当前行是否已选中
	public boolean getRowIsChecked(int rowIndex) {
		return (Boolean) getCellValue((String) mTitleCheckBox.getTag(),
				rowIndex);
	}

	// 获取已选中行的个数
	public int getCheckedItemCount() {
		String keyName = (String) mTitleCheckBox.getTag();
		int counter = 0;
		for (Map<String, Object> data : mListItem) {
			// Every row must hold a non-null Boolean under the check key, or unboxing throws.
			if ((Boolean) data.get(keyName)) {
				counter++;
			}
		}
		return counter;
	}

	// 是否有行被选中
	public boolean getHasItemChecked() {
		return getCheckedItemCount() > 0;
	}

	// 返回当前选中行
	public Map<String, Object> getSelectedRowData() {
		return (mSelectedIndex < 0) ? null : getItem(mSelectedIndex);
	}

	// 返回列表集合
	public List<Map<String, Object>> getListItem() {
		return mListItem;
	}

	// 创建标题栏对象
	private LinearLayout createTitleView() {
		LinearLayout ret = new LinearLayout(mContext);
		LinearLayout.LayoutParams param = null;
		ret.setOrientation(LinearLayout.HORIZONTAL);

		ret.setMinimumHeight(MINI_ROW_HEIGHT);
		ret.setPadding(0, TITLE_PADDING, 0, TITLE_PADDING);
		ret.setGravity(Gravity.CENTER);

		for (Column col : mColumns) {
			if (!col.visible) {
				continue;
			}
			param = new LinearLayout.LayoutParams(col.titleWidth,
					LinearLayout.LayoutParams.FILL_PARENT);
			if (col.colType == ColType.CHECK) {
				// 视图组
				LinearLayout linearLayout = new LinearLayout(mContext);
				LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				CheckBox cBox = new CheckBox(mContext);
				cBox.setGravity(Gravity.CENTER_VERTICAL);
				cBox.setButtonDrawable(R.drawable.checkbox);

				cBox.setOnClickListener(this);
				cBox.setTag(col.fieldName);

				linearLayout.addView(cBox, linearLayoutParam);
				ret.addView(linearLayout, param);
				// With more than one CHECK column, the last one built becomes the header checkbox.
				mTitleCheckBox = cBox;
			} else {
				TextView textCell = new TextView(mContext);
				textCell.setGravity(Gravity.CENTER);
				textCell.setTextColor(Color.WHITE);
				textCell.setText(col.titleCaption);
				textCell.setTextSize(16);
				textCell.setLayoutParams(param);
				ret.addView(textCell, param);
			}
		}
		ret.setBackgroundResource(R.color.wlb_tableheader_lightshiningblue);// 设置背景
		return ret;
	}

	/**
	 * Empty here. setRowData calls it for text cell clicks when cells are selectable, so a
	 * subclass can override it to react.
	 */
	public void onTextCellClickAction(View v, int position) {

	}

	// 创建一行的数据
	private LinearLayout createRowView(final int position,
			Map<String, Object> map) {
		LinearLayout ret = new LinearLayout(mContext);
		ret.setBackgroundResource(R.drawable.wlb_listview_item_fedback);
		ret.setOrientation(LinearLayout.HORIZONTAL);
		ret.setMinimumHeight(MINI_ROW_HEIGHT);
		// Rows are padded vertically by TITLE_MARGIN (4), the header by TITLE_PADDING (8).
		ret.setPadding(0, TITLE_MARGIN, 0, TITLE_MARGIN);
		ret.setGravity(Gravity.CENTER);
		for (Column col : mColumns) {
			if (!col.visible) {
				continue;
			}
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					col.colWidth, LinearLayout.LayoutParams.FILL_PARENT);
			if (col.colType == ColType.STRING) {
				TextView textCell = new TextView(mContext);
				textCell.setGravity(Gravity.CENTER);
				textCell.setTextSize(16);
				textCell.setTextColor(Color.BLACK);
				// The field name tag is how setRowData finds this cell's value in the row map.
				textCell.setTag(col.fieldName);
				ret.addView(textCell, param);
			} else if (col.colType == ColType.IMAGE) {
				ImageView imgCell = new ImageView(mContext);
				imgCell.setTag(col.fieldName);
				ret.addView(imgCell, param);
			} else if (col.colType == ColType.CHECK) {
				LinearLayout linearLayout = new LinearLayout(mContext);
				LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				ListViewCheckBox mListViewCheckBox = new ListViewCheckBox(
						mContext);
				mListViewCheckBox.setButtonDrawable(R.drawable.checkbox);
				mListViewCheckBox.setOnClickListener(this);
				mListViewCheckBox.setTag(position);
				// Kept non-focusable so the row itself stays clickable in the ListView.
				mListViewCheckBox.setFocusable(false);
				mListViewCheckBox.setFocusableInTouchMode(false);
				linearLayout.addView(mListViewCheckBox, linearLayoutParam);
				ret.addView(linearLayout, param);
			}
		}
		return ret;
	}

	// 设置行数值
	private void setRowData(ViewGroup convertView, final int position,
			Map<String, Object> map) {
		// 每一个TextView都注册事件，导致响应事件被截获，将不响应列表项的点击事件
		for (int i = 0; i < convertView.getChildCount(); i++) {
			View view = convertView.getChildAt(i);
			// Classes are compared exactly, so only plain TextView, ImageView and LinearLayout
			// children match these branches. A null value, as for the filler column's "temp"
			// field, shows as an empty string, and an IMAGE cell's value must be an Integer
			// resource id.
			if (view.getClass() == TextView.class) {
				((TextView) view).setText(map.get(view.getTag()) == null ? "" : String.valueOf(map.get(view.getTag())));
				if (mCanUnitSelected) {
					((TextView) view)
							.setBackgroundResource(R.drawable.wlb_listview_item_fedback);
					((TextView) view).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onTextCellClickAction(v, position);
						}
					});
				}
			} else if (view.getClass() == ImageView.class) {
				((ImageView) view).setImageResource((Integer) map.get(view
						.getTag()));
			} else if (view.getClass() == LinearLayout.class) {
				// A CHECK cell is the checkbox wrapped in a LinearLayout. It takes its state from
				// the row map under the header's key and is re-tagged with this row's position.
				for (int j = 0; j < ((LinearLayout) view).getChildCount(); j++) {
					if (((LinearLayout) view).getChildAt(j).getClass() == ListViewCheckBox.class) {
						((ListViewCheckBox) ((LinearLayout) view).getChildAt(j)).setChecked((Boolean) map
								.get(mTitleCheckBox.getTag()));
								
						((ListViewCheckBox) ((LinearLayout) view).getChildAt(j)).setTag(position);
					}
				}

			}
		}

	}
	
	class ViewHolder{
		View view;
		int position;
	}

}
