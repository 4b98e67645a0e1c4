/*
 * Shows where one product's stock is held, as a table of warehouse, block number, production date
 * and quantity fetched from the server. updateView stores typeid and blockno from a JSONObject; a
 * non-empty typeid installs the list listeners and refreshes the list, while an empty one clears
 * the rows. The load-more listener calls getListData, which sends a GET with FuncType
 * GetOneStorage and a json parameter from postParams. On success the array goes to setListData; on
 * failure the load is ended and a no-data toast is shown. Rows live in mListStockSpread, the list
 * object given to both the adapter and the list view.
 */
package com.nordenia.wlbcommon.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;
import com.nordenia.wlbmiddleware.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragmentStockSpread extends BaseFragment {

    private static SearchFragmentStockSpread instance;
    View v;
    /**
     * 库存分布ListView
     */
    private LoadMoreListView mListViewStockSpread;
    /**
     * 库存分布Adapter
     */
    private TableAdapter mAdapterStockSpread;

    private List<Map<String, Object>> mListStockSpread = new ArrayList<Map<String, Object>>();

    /**
     * Returns the cached fragment, so typeid, blockno and the collected rows carry over between
     * calls until onDestroy clears the cache.
     */
    public static SearchFragmentStockSpread getInstance() {
        if (instance == null) {
            instance = new SearchFragmentStockSpread();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.wlb_layout_search_stockspread, null);
        mListViewStockSpread = (LoadMoreListView) v.findViewById(R.id.listView1);
        MyHorizontalScrollView  sView = (MyHorizontalScrollView) v.findViewById(R.id.HorizontalScrollView01);
        if (sView != null) {
            sView.canSlide(false);
        }

        mAdapterStockSpread = new TableAdapter(getActivity(), mListViewStockSpread,false);
        addTableFiled(mAdapterStockSpread);
        mAdapterStockSpread.initAdapter((LinearLayout) v.findViewById(R.id.title_layout1));
        initListView(mListViewStockSpread, mAdapterStockSpread, mListStockSpread);
        return v;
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
     * Gives the adapter and the list view the same list, which setListData and updateView then
     * change in place.
     */
    private void initListView(LoadMoreListView listView, TableAdapter adapter, List<Map<String, Object>> list) {
        adapter.setTableData(list);
        listView.setAdapter(adapter);
        listView.setListItem(list);
    }

    /**
     * These keys must match the map keys set in setListData: rownum, stock, blockno, prodate and
     * number.
     */
    private void addTableFiled(TableAdapter adapter) {
        adapter.addField("rownum", getActivity().getString(R.string.searchproject_row), 100);
        adapter.addField("stock", getActivity().getString(R.string.stock), 200);
        adapter.addField("blockno", getActivity().getString(R.string.title_blockno), 200);
        adapter.addField("prodate", getActivity().getString(R.string.prodate), 250);
        adapter.addField("number", getActivity().getString(R.string.searchproject_amount), 100);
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
                // The offset is ignored; each load-more event requests the full list for the
                // stored typeid and blockno.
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
     * 库存分布--获取Nerworkdata
     */
    private void getListData() {
        // This is a GET with an error listener, and the json field is read from postParams when
        // the request parameters are built.
        HttpUtils.httpGetArray(getActivity(), new String[]{"FuncType"}, new String[]{"GetOneStorage"},
                R.string.uploading, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {

                    @Override
                    public void doHttpSucess(JSONArray result) {
                        System.out.println("库存分布--" + result);
                        setListData(result);
                    }
                }, new HttpAsyncTaskBase.OnHttpProcessListener() {

                    @Override
                    public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
                        nameValuePairs.add(new BasicNameValuePair("json", postParams()));
                        return true;
                    }
                }, new HttpAsyncTaskBase.OnHttpErroListener() {

                    @Override
                    public void doHttpError() {
                        // On error the load is ended with 0 and a toast is shown; rows from
                        // earlier loads stay in the list.
                        mListViewStockSpread.loadComplete(0);
                        ToastUtil.showMessage(SearchFragmentStockSpread.this.getActivity(), R.string.nodatafound);
                    }
                }, false);
    }

    String typeid = "";
    String blockno = "";

    protected String postParams() {
        JSONObject row = new JSONObject();
        try {
            // Example: typeid 00012 and an empty blockno give {"ptypeid":"00012","blockno":""}.
            row.put("ptypeid", typeid);
            row.put("blockno", blockno);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return row.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Adds one row per array element after any rows already in the list. rownum comes from the
     * array index, so an element missing kfullname, qty, blockno or prodate is skipped but still
     * uses up its number. With three elements where the second lacks qty, the rows are numbered 1
     * and 3. recordcount is never raised, so loadComplete always receives 0.
     */
    protected void setListData(JSONArray result) {
        int recordcount = 0;
        Map<String, Object> map;
        for (int i = 0; i < result.length(); i++) {
            try {
                JSONObject jsonObject = result.getJSONObject(i);
                map = new HashMap<String, Object>();
                map.put("rownum", i + 1);
                map.put("stock", jsonObject.getString("kfullname"));
                map.put("number", jsonObject.getString("qty"));
                map.put("blockno", jsonObject.getString("blockno"));
                map.put("prodate", jsonObject.getString("prodate"));
                this.mListStockSpread.add(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mAdapterStockSpread.notifyDataSetChanged();
        mListViewStockSpread.loadComplete(recordcount);
    }

    @Override
    void updateView(Object obj) {
        JSONObject jObj = (JSONObject) obj;
        try {
            // Both keys must be present. If blockno is missing, typeid has already been updated,
            // but no load starts and nothing is cleared.
            typeid = jObj.getString("typeid");
            blockno = jObj.getString("blockno");

            if (!typeid.equals("")) {
                setupListView(mListViewStockSpread);
            } else {
                // Removing the list from itself empties it; the load is then ended with 0.
                mListStockSpread.removeAll(mListStockSpread);
                mListViewStockSpread.loadComplete(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
