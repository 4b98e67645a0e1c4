/*
 * Shows the fund details of one department. updateView receives a type id, and a non-empty id
 * starts a POST with FuncType GetOneAR and a json parameter built by postParams. The success
 * callback hands the returned JSONArray to the handleResult Handler, which reads the first element
 * and fills five text views through handleNoData. typeid is kept in a field so that postParams can
 * read it when the request parameters are assembled.
 */
package com.nordenia.wlbcommon.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragmentDeptFundMsg extends BaseFragment {

    private static SearchFragmentDeptFundMsg instance;
    View v;
    private TextView tv_bank, tv_account, tv_taxnumber, tv_preartotal, tv_artotal;

    /**
     * Returns the cached fragment, so typeid and the found views carry over between calls until
     * onDestroy clears the cache.
     */
    public static SearchFragmentDeptFundMsg getInstance() {
        if (instance == null) {
            instance = new SearchFragmentDeptFundMsg();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next screen gets a new fragment, so none keeps this one and its destroyed activity.
        instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.wlb_layout_searchdept_fundmsg, null);
        tv_bank = (TextView) v.findViewById(R.id.tv_bank);
        tv_account = (TextView) v.findViewById(R.id.tv_account);
        tv_taxnumber = (TextView) v.findViewById(R.id.tv_taxnumber);
        tv_preartotal = (TextView) v.findViewById(R.id.tv_preartotal);
        tv_artotal = (TextView) v.findViewById(R.id.tv_artotal);
        return v;
    }

    /**
     * A missing key, an empty value or the text null becomes a single space; if the lookup throws,
     * the initial empty string is returned.
     */
    private String handleNoData(JSONObject jObj, String key) {
        String temp = "";
        try {
            if (jObj.has(key)) {
                temp = jObj.getString(key);
            } else {
                temp = " ";
            }
            if ("".equals(temp)) {
                temp = " ";
            }
            if ("null".equals(temp)) {
                temp = " ";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return temp;
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the fragment, and results are applied to the views on that thread.
     */
    private Handler handleResult = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // msg.obj is turned back into text and reparsed. An empty array makes
                // getJSONObject(0) throw; that is caught and leaves the views as they were.
                JSONObject jObj = new JSONArray(msg.obj + "").getJSONObject(0);
                tv_bank.setText(handleNoData(jObj, "bankandacount"));
                tv_account.setText(handleNoData(jObj, "BankAcount"));
                tv_taxnumber.setText(handleNoData(jObj, "taxnumber"));
                tv_preartotal.setText(handleNoData(jObj, "preartotal"));
                tv_artotal.setText(handleNoData(jObj, "artotal"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    String typeid = "";


    private void getDataFromNet() {

        HttpUtils.httpPostArray(getActivity(), new String[]{"FuncType"}, new String[]{"GetOneAR"}, R.string.uploading, R.string.submit_fail, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {

            @Override
            public void doHttpSucess(JSONArray result) {
                // Reuses a pooled Message; what is set to 2, but handleMessage does not read it.
                Message msg = handleResult.obtainMessage();
                msg.what = 2;
                msg.obj = result;
                handleResult.sendMessage(msg);
            }
        }, new HttpAsyncTaskBase.OnHttpProcessListener() {

            @Override
            public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
                // Adds one form field, json, whose value is read from postParams at request time,
                // e.g. {"btypeid":"00012"} for typeid 00012.
                nameValuePairs.add(new BasicNameValuePair("json", postParams()));
                return true;
            }
        }, false);
    }

    protected String postParams() {
        JSONObject row = new JSONObject();
        try {
            row.put("btypeid", typeid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return row.toString();
    }

    @Override
    void updateView(Object obj) {
        // obj must be a String. An empty id skips the request and leaves the previous values on
        // screen.
        typeid = (String) obj;
        if (!"".equals(typeid)) {
            getDataFromNet();
        }
    }

}
