/*
 * Shows the base details of one department record in eight text views, filled from a JSONObject
 * that the host passes to updateView. onCreateView must have run first, because updateView writes
 * to the views it looks up there. Each value goes through handleNoData, which turns a missing key,
 * an empty value or the text null into a single space before it is displayed.
 */
package com.nordenia.wlbcommon.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragmentDeptBaseInfo extends BaseFragment {

    private static SearchFragmentDeptBaseInfo instance;
    View v;
    private TextView tv_id, tv_name, tv_phone, tv_address, tv_email, tv_contacts, tv_remark, tv_fax;

    /**
     * Created on the first call; every later call returns the same fragment until it is destroyed.
     */
    public static SearchFragmentDeptBaseInfo getInstance() {
        if (instance == null) {
            instance = new SearchFragmentDeptBaseInfo();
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
        // Inflates with no parent, so the root layout parameters in the XML are not resolved
        // against container; the result is kept in v and returned as the fragment's view.
        v = inflater.inflate(R.layout.wlb_layout_searchdept_baseinfo, null);
        tv_id = (TextView) v.findViewById(R.id.tv_id);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        tv_address = (TextView) v.findViewById(R.id.tv_address);
        tv_email = (TextView) v.findViewById(R.id.tv_email);
        tv_contacts = (TextView) v.findViewById(R.id.tv_contancts);
        tv_remark = (TextView) v.findViewById(R.id.tv_remark);
        tv_phone = (TextView) v.findViewById(R.id.tv_phone);
        tv_fax = (TextView) v.findViewById(R.id.tv_fax);
        return v;
    }

    /**
     * Returns the value as a string, but gives a single space for a missing key, an empty value or
     * the literal text null. For example, {"fax":"null"} gives " " for fax. If the lookup throws,
     * the initial empty string is returned instead.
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

    @Override
    void updateView(Object obj) {
        // The caller must pass a JSONObject; any other type fails this cast with
        // ClassCastException before any view changes.
        JSONObject jObj = (JSONObject) obj;
        tv_id.setText(handleNoData(jObj, "usercode"));
        tv_name.setText(handleNoData(jObj, "fullname"));
        tv_address.setText(handleNoData(jObj, "telandaddress"));
        tv_phone.setText(handleNoData(jObj, "area"));
        tv_fax.setText(handleNoData(jObj, "fax"));
        tv_contacts.setText(handleNoData(jObj, "person"));
        tv_email.setText(handleNoData(jObj, "email"));
        tv_remark.setText(handleNoData(jObj, "comment"));
    }

}
