/*
 * Lists the tiered prices of one product from the local SQLite database as a table with row
 * number, price type and price. When updateView is called with shouldSearch true, it installs the
 * list listeners and refreshes the list. The load-more listener calls getListData, which reads the
 * key typed in the host activity's search box, looks the product up by usercode through searchMsg
 * and appends one row per price tier. The search box is found in onAttach, so the host activity
 * must contain baseinfo_edittext_key. The adapter and the list view share the mListPriceMsg
 * instance, and added rows are announced with notifyDataSetChanged.
 */
package com.nordenia.wlbcommon.search;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;
import com.nordenia.wlbmiddleware.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragmentPriceMsg extends BaseFragment {

    private static SearchFragmentPriceMsg instance;
    View v;
    /**
     * 横向滚动条
     */
    MyHorizontalScrollView sView;
    /**
     * 价格区间ListView
     */
    LoadMoreListView mListViewPriceMsg;

    /**
     * 价格区间Adapter
     */
    private TableAdapter mAdapterPriceMsg;

    EditText baseinfo_edittext_key;

    /**
     * The one list instance given to both adapter and list view in initListView; getListData
     * appends rows to it.
     */
    private List<Map<String, Object>> mListPriceMsg = new ArrayList<Map<String, Object>>();
    /**
     * 是否控制商品权限
     */
    private boolean isContorlPtype = false;

    String typeid = "";
    String fullname = "";
    String qtytypeid = "";
    String qtybarcode = "";

    public static SearchFragmentPriceMsg getInstance() {
        if (instance == null) {
            instance = new SearchFragmentPriceMsg();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // Looks the view up in the host activity, not in this fragment's layout, before
        // super.onAttach and before onCreateView. getListData needs this to be non-null, so the
        // activity must contain the id.
        baseinfo_edittext_key = (EditText) activity.findViewById(R.id.baseinfo_edittext_key);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.wlb_layout_search_pricemsg, null);
        sView = (MyHorizontalScrollView) v.findViewById(R.id.HorizontalScrollView01);
        if (sView != null) {
            sView.canSlide(false);
        }

        mListViewPriceMsg = (LoadMoreListView) v.findViewById(R.id.listView);
        mAdapterPriceMsg = new TableAdapter(getActivity(), mListViewPriceMsg,false);
        addTableFiled(mAdapterPriceMsg);
        mAdapterPriceMsg.initAdapter((LinearLayout) v.findViewById(R.id.title_layout));
        initListView(mListViewPriceMsg, mAdapterPriceMsg, mListPriceMsg);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next screen gets a new fragment, so none keeps this one and its destroyed activity.
        instance = null;
    }

    /**
     * Hands the same list object to the adapter and the list view, so getListData can add to it
     * and call notifyDataSetChanged without supplying a new list.
     */
    private void initListView(LoadMoreListView listView, TableAdapter adapter, List<Map<String, Object>> list) {
        adapter.setTableData(list);
        listView.setAdapter(adapter);
        listView.setListItem(list);
    }

    /**
     * The keys rownum, pricetype and price must match the keys that getListData puts in each row
     * map.
     */
    private void addTableFiled(TableAdapter adapter) {
        adapter.addField("rownum", getActivity().getString(R.string.searchproject_row), 100);
        adapter.addField("pricetype", getActivity().getString(R.string.searchproject_pricetype), 300);
        adapter.addField("price", getActivity().getString(R.string.recommend_price), 200);
    }

    /**
     * 初始化listview的监听器并刷新
     */
    private void setupListView(LoadMoreListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
        });

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int offset) {
                // The offset is ignored; every load-more event repeats the lookup using the
                // current search box text.
                getListData();
            }
        });

        refreshListView(listView);
    }

    /**
     * 刷新制定listview
     */
    private void refreshListView(LoadMoreListView listView) {
        listView.refresh();
    }

    /**
     * 从本地数据库获取价格数据
     */
    private List<Map<String, Object>> getListData() {
        // readcount is never changed, so loadComplete always receives 0.
        int readcount = 0;
        // A blank or whitespace-only key ends the load at once, with no database lookup and no
        // toast.
        if ("".equals(baseinfo_edittext_key.getText().toString().trim())) {
            mListViewPriceMsg.loadComplete(readcount);
            return mListPriceMsg;
        }
        JSONObject jObj = searchMsg("usercode", baseinfo_edittext_key.getText().toString().trim());
        // A null result and an empty object both count as no data: the two qty fields are reset
        // and a short toast is shown.
        if (jObj == null || jObj.length() == 0) {
            qtytypeid = "";
            qtybarcode = "";
            Toast.makeText(getActivity(), R.string.search_nodata, Toast.LENGTH_SHORT).show();
        } else {
            try {
                // With a six-entry wholesale array, the loop makes rows 1 to 5. Rows 1 to 3 take
                // preprice1 to preprice3, and rows 4 and 5 skip ahead to preprice5 and preprice6
                // (index i + 1). The row after the loop pairs label six with preprice4. The array
                // needs at least six entries for listPrice[5].
                String[] listPrice = getResources().getStringArray(R.array.wholesale);
                Map<String, Object> map = new HashMap<String, Object>();
                int priceIndex = 0;
                for (int i = 1; i < listPrice.length; i++) {
                    map = new HashMap<String, Object>();
                    map.put("rownum", i);
                    map.put("pricetype", listPrice[i - 1]);
                    priceIndex = i;
                    if (i > 3) {
                        priceIndex = i + 1;
                    }
                    map.put("price", jObj.getString("preprice" + priceIndex));
                    this.mListPriceMsg.add(map);
                }
                map = new HashMap<String, Object>();
                map.put("rownum", 6);
                map.put("pricetype", listPrice[5]);
                map.put("price", jObj.getString("preprice4"));
                this.mListPriceMsg.add(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mAdapterPriceMsg.notifyDataSetChanged();
        mListViewPriceMsg.loadComplete(readcount);
        return mListPriceMsg;
    }
    /**
     * @param key      查询的字段
     * @param value    字段对应的值
     * @return 查询到的商品各级价格
     */
    public JSONObject searchMsg(String key, String value) {
        SQLiteTemplate db = SQLiteTemplate.getDBInstance();
        // The bound values follow the order of the ? marks: operator id for the limit join, the
        // search value, then '1' or '0'. With '0' the last clause is true for every row; with '1'
        // a product passes only if the left join found a t_base_ptypelimit row for this operator.
        JSONObject jObj = db.queryForObject(new SQLiteTemplate.RowMapper<JSONObject>() {

            @Override
            public JSONObject mapRow(Cursor cursor, int index) {
                // The starting zeros are overwritten from the cursor, which must hold all six
                // preprice columns; the SELECT supplies exactly these.
                JSONObject jObj = new JSONObject();
                Double preprice1 = Double.valueOf(0);
                Double preprice2 = Double.valueOf(0);
                Double preprice3 = Double.valueOf(0);
                Double preprice4 = Double.valueOf(0);
                Double preprice5 = Double.valueOf(0);
                Double preprice6 = Double.valueOf(0);

                preprice1 = cursor.getDouble(cursor.getColumnIndex("preprice1"));
                preprice2 = cursor.getDouble(cursor.getColumnIndex("preprice2"));
                preprice3 = cursor.getDouble(cursor.getColumnIndex("preprice3"));
                preprice4 = cursor.getDouble(cursor.getColumnIndex("preprice4"));
                preprice5 = cursor.getDouble(cursor.getColumnIndex("preprice5"));
                preprice6 = cursor.getDouble(cursor.getColumnIndex("preprice6"));

                try {
                    jObj.put("preprice1", preprice1);
                    jObj.put("preprice2", preprice2);
                    jObj.put("preprice3", preprice3);
                    jObj.put("preprice4", preprice4);
                    jObj.put("preprice5", preprice5);
                    jObj.put("preprice6", preprice6);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jObj;
            }
        }, "SELECT a.[preprice1],a.[preprice2],a.[preprice3],a.[preprice4],a.[preprice5],a.[preprice6]" +
                " FROM [t_base_ptype] a" +
                " left join t_base_ptypelimit pl on a.typeid = pl.typeid and pl.loginid=?" +
                " WHERE a.sonnum = 0 and a."
                + key
                + " = ?" +
                " and (?='0' or not pl.rowid is null)", new String[]{Constants.OPERATORID, value, isContorlPtype ? "1" : "0"}); // 查询
        // Whatever queryForObject yields is returned as is; getListData treats null and an empty
        // object alike.
        return jObj;
    }


    @Override
    void updateView(Object obj) {
        // obj must be a JSONObject with a boolean shouldSearch. A missing key throws
        // JSONException, which is caught, so nothing is loaded or completed.
        JSONObject object = (JSONObject) obj;
        try {
            if (!object.getBoolean("shouldSearch")) {
                // Ends the load with a count of 0 without querying the database.
                mListViewPriceMsg.loadComplete(0);
            } else {
                setupListView(mListViewPriceMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
