/*
 * Collects a new customer's details in a form, posts them to the server and copies the accepted
 * record into the local database. onCreate builds the views, fills the parent customer class from
 * the launching Intent through getCParInfo and setCParInfo, and then decides from local tables
 * whether the parent controls and the mobile field are available. The submit menu item checks the
 * full name and calls Submit, which sends the compressed JSON from packageData. A reply code of
 * -1000 asks the user and, on Yes, calls Submit again with "true". A code of 0 writes the local
 * rows and calls NewCtype to reset the form with the server's defaults. The parent fields and
 * isaskdialog are shared state across these steps.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.CompressUtils;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加客户
 */
public class AddCtypeActivity extends ActivitySupportParent {
    private TextView tv_partype;//上级往来单位
    private EditText et_fullname;//往来单位全名
    private EditText et_usercode;//往来单位编号
    private EditText et_address;//地址
    private EditText et_person;//联系人
    private EditText et_mobile;//手机
    private EditText et_tel;//电话
    private LinearLayout ll_mobile;//手机号的layout
    private EditText et_email;//电子邮箱
    private EditText et_ctypememo;//备注
    private Button btn_deletepar;//去掉上级往来单位的按钮

    /**
     * The three parent values are set from the launching Intent, from the picker result, from the
     * server defaults in NewCtype, or by the clear button. setCParInfo shows cpartype and
     * cparcode, and packageData sends cpartypeid and cpartype.
     */
    private String cpartypeid = ""; // 客户父级ID
    private String cparcode = ""; // 客户编号
    private String cpartype = ""; // 客户父级名称
    /**
     * "false" on the first submit and "true" once the user has accepted the duplicate prompt;
     * packageData sends it to the server as isaskdialog.
     */
    String isaskdialog = "false";//提交时是否已确认过重复提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addctype);

        mContext = this;
        //设置Action Bar标题和返回按钮
        getActionBar().setTitle(R.string.addctype);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        //初始化控件
        initView();
        //获取上级往来单位信息
        getCParInfo();
        //没有菜单106的权限时不能修改上级往来单位
        if(!db.getIntFromSQL("select 1 from t_base_menulimit where menuid = ? and loginid = ? ", new String[]{"106", Constants.OPERATORID})
                .equals(1)){
            // Reached when the permission lookup for menu 106 and the current operator does not
            // equal Integer 1, so the parent can be neither picked nor cleared, while the code
            // field stays editable.
            tv_partype.setEnabled(false);
            btn_deletepar.setEnabled(false);
        }
        //服务端版本低于14.5时隐藏手机号
        try {
            // A stored value such as 14.4 hides the mobile row, and any exception from the lookup
            // or the comparison also hides it, so the row stays visible only when a value of at
            // least 14.5 is read.
            Double version = db.getDoubleFromSQL("select value from t_sys_serverconfig where name = 'CMGMVersion' ", null);
            if (version < 14.5){
                ll_mobile.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ll_mobile.setVisibility(View.GONE);
        }
    }

    //清空界面数据
    private void ClearData() {
        // Resets every input and all three parent values. Its only caller is NewCtype's success
        // handler, which then applies the server defaults.
        tv_partype.setText("");
        et_fullname.setText("");
        et_usercode.setText("");
        et_address.setText("");
        et_person.setText("");
        et_mobile.setText("");
        et_tel.setText("");
        et_email.setText("");
        et_ctypememo.setText("");
        cpartypeid= "";
        cparcode= "";
        cpartype= "";
    }

    /**
     * Prepares the form for the next entry. With no network it shows a toast and leaves the
     * just-submitted values in place. Otherwise it requests FuncType getaddctypedefaultvalue, and
     * on success it clears the form and shows the returned parent name and code. A JSONException
     * after ClearData leaves the form cleared with only the parent values read so far.
     */
    private void NewCtype()//新增函数
    {
        if (!ComFunc.isNetworkAvailable(mContext)) {
            showToast(R.string.check_connection);
            return;
        }

        HttpUtils.httpGetObject(
                mContext,
                new String[]{"FuncType"},
                new String[]{"getaddctypedefaultvalue"},
                -1,
                new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
                    @Override
                    public void doHttpSucess(JSONObject result) {
                        try {
                            ClearData();
                            cpartype = result.getString("cpartype");
                            cparcode = result.getString("cparcode");
                            cpartypeid = result.getString("cpartypeid");
                            setCParInfo();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new HttpAsyncTaskBase.OnHttpProcessListener() {
                    @Override
                    public boolean doHttpProcess(List<NameValuePair> requestValue) {

                        // Adds no request values beyond the FuncType pair.
                        return true;
                    }
                },
                new HttpAsyncTaskBase.OnHttpErroListener() {
                    @Override
                    public void doHttpError() {
                        showToast(R.string.connect_error);
                    }
                }, false
        );
    }

    //初始化控件
    private void initView() {
        //上级往来单位选择
        tv_partype = (TextView) findViewById(R.id.tv_partype);
        // Tapping the parent label opens the class picker. Its result comes back through
        // onActivityResult.
        tv_partype.setOnClickListener(new OnPartypeClickListener());
        //全名输入框的监听
        et_fullname = (EditText) findViewById(R.id.et_fullname);
        // Each text field gets its own watcher, so characters that stringBaseInfoFilter2 removes
        // are stripped as they are typed. ll_mobile is only the container row and gets none.
        et_fullname.addTextChangedListener(new InputTextWatcher(et_fullname));
        et_usercode = (EditText) findViewById(R.id.et_usercode);
        et_usercode.addTextChangedListener(new InputTextWatcher(et_usercode));
        et_address = (EditText) findViewById(R.id.et_address);
        et_address.addTextChangedListener(new InputTextWatcher(et_address));
        et_person = (EditText) findViewById(R.id.et_person);
        et_person.addTextChangedListener(new InputTextWatcher(et_person));
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_mobile.addTextChangedListener(new InputTextWatcher(et_mobile));
        ll_mobile = (LinearLayout) findViewById(R.id.ll_mobile);
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_tel.addTextChangedListener(new InputTextWatcher(et_tel));
        et_email = (EditText) findViewById(R.id.et_email);
        et_email.addTextChangedListener(new InputTextWatcher(et_email));
        et_ctypememo = (EditText) findViewById(R.id.et_ctypememo);
        et_ctypememo.addTextChangedListener(new InputTextWatcher(et_ctypememo));

        btn_deletepar = (Button) findViewById(R.id.btn_deletepar);
        btn_deletepar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the chosen parent: name and code are emptied and the id is set to the
                // same value that is passed to AutoBaseUserCode below.
                cpartypeid = "00000";
                cparcode = "";
                cpartype = "";
                // Replaces whatever code the user typed with one generated from t_base_btype for
                // that id, limited to rows with isclient = 1.
                et_usercode.setText(ComFunc.AutoBaseUserCode("t_base_btype" , "00000" ,  "isclient = 1"));
                tv_partype.setText("");
            }
        });
    }
    //获取上级往来单位id
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to TO_SELECT_CUSTOMERCLASS updates the parent, using the extras
        // partypeid, code and name. A cancelled picker leaves the current parent unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_SELECT_CUSTOMERCLASS:
                    cpartypeid = data.getExtras().getString("partypeid");
                    cparcode = data.getExtras().getString("code");
                    cpartype = data.getExtras().getString("name");
                    setCParInfo();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //从之前的界面中获取上级往来单位名称
    private void getCParInfo() {
        // getStringExtra returns null for a missing extra, and setCParInfo calls toString on
        // cpartype and cparcode. The launching Intent must therefore carry both of these extras.
        cpartype = getIntent().getStringExtra("cpartype");
        cparcode = getIntent().getStringExtra("cparcode");
        cpartypeid = getIntent().getStringExtra("cpartypeid");
        setCParInfo();
    }

    private void setCParInfo() {
        // The parent code becomes the starting user code, so picking or resetting a parent
        // overwrites the code field.
        tv_partype.setText(cpartype.toString());
        et_usercode.setText(cparcode.toString());
    }

    //actionbar显示更多菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Adds the submit action whose clicks are handled in onOptionsItemSelected.
        MenuInflater menuInflater=new MenuInflater(this);
        menuInflater.inflate(R.menu.menu_submit,menu);
        return super.onCreateOptionsMenu(menu);
    }

    // 处理更多菜单的点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.action_submit: {
                // Hides the soft keyboard before a toast or dialog appears.
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // A full name made only of spaces is rejected here. No other field is checked
                // locally, and the server does the rest of the validation.
                if (et_fullname.getText().toString().trim().equals("")) {
                    ToastUtil.showMessage(mContext, "全名不能为空");
                    return super.onOptionsItemSelected(item);
                } else {
                    // The first attempt always sends "false", so the server can answer -1000 to
                    // ask for a duplicate confirmation.
                    Submit("false");
                }
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    //监听EditText输入字段是否包含特殊符号
    class InputTextWatcher implements TextWatcher {

        private EditText mEditText;

        public InputTextWatcher(EditText editText) {
            this.mEditText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filters the whole field text, not just the changed span. setText fires this watcher
            // again, and the equality check ends that loop once filtering leaves the text
            // unchanged.
            String editString = mEditText.getText().toString();
            String filterString = ComFunc.stringBaseInfoFilter2(editString);
            if(!editString.equals(filterString)){
                mEditText.setText(filterString);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * 选择上级往来单位
     */
    class OnPartypeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens BtypeInfoActivity to select a class rather than an item, limited to clients,
            // with an empty search.
            Intent intent = new Intent(mContext, BtypeInfoActivity.class);
            // 只选择客户的父级
            intent.putExtra("isclient", "1");
            // 是否是选择的分类信息
            intent.putExtra("isSelectClass", true);
            intent.putExtra("searchtext", "");
            startActivityForResult(intent, TO_SELECT_CUSTOMERCLASS);
        }
    }

    //提交
    private void Submit(String askDialog)//上级往来单位，往来单位全名，往来单位编号，地址，联系人，手机，电话，电子邮箱，备注，是否判重
    {
        // Stored before the request because packageData, which runs inside doHttpProcess, reads
        // this field.
        isaskdialog = askDialog;//判断前面是否已经判过重了
        HttpUtils.httpPostObject(
                mContext,
                new String[]{"FuncType"},
                new String[]{"addctypesubmit"},
                R.string.submiting,
                0,
                new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
                    @Override
                    public void doHttpSucess(JSONObject result) {
                        try {
                            // Code 0 means the server accepted the record. A non-empty server
                            // message is shown in place of the default success text.
                            if (result.getInt("code") == 0) {// 服务端提交数据返回成功
                                if(result.getString("message").compareTo("") != 0){
                                    ToastUtil.showMessage(mContext,result.getString("message"));
                                } else {
                                    ToastUtil.showMessage(mContext,R.string.submit_success);
                                }
                                //将增加的客户信息存入到本地数据库
                                ContentValues contentvalues = new ContentValues();
                                // The local row combines server-issued ids with the current field
                                // texts, so it must be built before NewCtype clears the form. The
                                // phone is stored in area, the address in telandaddress, and the
                                // mobile number is not stored locally.
                                contentvalues.put("typeid",result.getString("typeid"));
                                contentvalues.put("parid",result.getString("partypeid"));
                                contentvalues.put("sonnum",0);
                                contentvalues.put("usercode",et_usercode.getText().toString());
                                contentvalues.put("fullname",et_fullname.getText().toString());
                                contentvalues.put("name","");
                                contentvalues.put("isclient",1);
                                contentvalues.put("area",et_tel.getText().toString());
                                contentvalues.put("updatetag",0);
                                contentvalues.put("deleted",0);
                                contentvalues.put("preprice",result.getString("preprice"));
                                contentvalues.put("telandaddress",et_address.getText().toString());
                                contentvalues.put("fax","");
                                contentvalues.put("person",et_person.getText().toString());
                                contentvalues.put("email",et_email.getText().toString());
                                contentvalues.put("comment",et_ctypememo.getText().toString());
                                contentvalues.put("namepy",result.getString("namepy"));
                                db.insert("t_base_btype",contentvalues);
                                //修改父级对应的sonnum
                                db.execSQL("update t_base_btype set sonnum=sonnum+1 where typeid=?",new Object[]{result.getString("partypeid")});
                                //向t_base_btypelimit表插入指定typeid和loginid
                                ContentValues values = new ContentValues();
                                // The parent's sonnum has just been raised by one to count the new
                                // child. This row then gives the current operator access to the
                                // new typeid in t_base_btypelimit.
                                values.put("typeid",result.getString("typeid"));
                                values.put("loginid",Constants.OPERATORID);
                                db.insert("t_base_btypelimit",values);
                                //当负责人不是自己的时候,也给负责人添加权限
                                if(!result.getString("managerrec").equals(Constants.OPERATORID)){
                                    // managerrec is compared as a string but stored as an int. The
                                    // second access row is added only when the manager is not the
                                    // operator, so the same pair is never inserted twice here.
                                    ContentValues values2 = new ContentValues();
                                    values2.put("typeid",result.getString("typeid"));
                                    values2.put("loginid",result.getInt("managerrec"));
                                    db.insert("t_base_btypelimit",values2);
                                }
                                //新增完成后重置界面为默认值
                                NewCtype();
                            } else {
                                // -1000 means the server found a matching customer. Yes resubmits
                                // with "true" and No does nothing, so the form keeps its values
                                // for editing.
                                if(result.getInt("code") == -1000){//查询客户匹配
                                    new AlertDialog.Builder(mContext).setTitle(result.getString("message"))
                                            .setPositiveButton(getRString(R.string.yes),new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Submit("true");
                                                }
                                            })
                                            .setNegativeButton(getRString(R.string.no),new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).show();
                                } else {
                                    // Any other code is a failure. The server message is shown
                                    // when present, otherwise the generic failure text.
                                    if (result.getString("message").compareTo("") != 0) {
                                        ToastUtil.showMessage(mContext, result.getString("message"));
                                    } else {
                                        ToastUtil.showMessage(mContext, R.string.submit_fail);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new HttpAsyncTaskBase.OnHttpProcessListener() {
                    @Override
                    public boolean doHttpProcess(List<NameValuePair> requestValue) {
                        try {
                            // The body is the packageData JSON, compressed and sent under the key
                            // "json". If compression throws, the value is not added, but the
                            // method still returns true.
                            requestValue.add(new BasicNameValuePair("json", CompressUtils.compressString(packageData().toString())));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        return true;
                    }
                },
                false
        );
    }

    private JSONObject packageData() {
        // Sends the parent id and name along with the raw text of every field, including mobile
        // even when its row is hidden. A JSONException is logged and whatever was put so far is
        // returned.
        JSONObject data = new JSONObject();

        try {
            data.put("cpartypeid",cpartypeid);
            data.put("cpartype",cpartype);
            data.put("fullname",et_fullname.getText().toString());
            data.put("usercode",et_usercode.getText().toString());
            data.put("address",et_address.getText().toString());
            data.put("person",et_person.getText().toString());
            data.put("mobile",et_mobile.getText().toString());
            data.put("tel",et_tel.getText().toString());
            data.put("email",et_email.getText().toString());
            data.put("ctypememo",et_ctypememo.getText().toString());
            data.put("isaskdialog",isaskdialog);//是否判重

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

}
