/*
 * Provides the sale-order editor, which can also act as a template editor when the intent carries
 * "isBillTemplet". In template mode, the display SQL reads from dlyndxtemplet and bakdlytemplet,
 * and the options menu can delete the template being edited. Saving a template goes from
 * saveTemplet through checkSavetemplet (fewer than 5 other templates of this vchtype, valid title
 * data), then a name dialog with empty and duplicate checks, then saveTempletToLocal, which writes
 * header and rows in one transaction. Deleting removes both header and detail rows for the current
 * vchcode, then resets the form and closes with RESULT_OK.
 */
package com.nordenia.wlbcommon.bills;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.Date;
import java.util.HashMap;

/**
 * XSDD
 */
public class SaleOrderBill extends AllBillParent {

    /**
     * Current template name. It fills the name dialog and is written into the template header on
     * both insert and update.
     */
    private String templetName;
    private boolean isBillTemplet = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // In view mode no menu is inflated. The delete item stays hidden unless an existing
        // template is being edited.
        if(!isView) {
            MenuInflater inflater = new MenuInflater(getApplicationContext());
            inflater.inflate(R.menu.menu_billtemplet, menu);

            if(!isBillTemplet)
            {
                menu.findItem(R.id.abtn_overflowmenu_deletetemplet).setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.abtn_overflowmenu_savetemplet) {
            saveTemplet();
        } else if (id == R.id.abtn_overflowmenu_deletetemplet) {
            deleteTemplet();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Both extras are read before super.onCreate, so these fields are set before any
        // base-class setup runs.
        isBillTemplet = getIntent().getBooleanExtra("isBillTemplet", false);
        templetName = getIntent().hasExtra("templetName") ?
                getIntent().getStringExtra("templetName") : "";

        super.onCreate(savedInstanceState);
    }

    /**
     * 是否支持远程打印
     * @return
     */
    @Override
    protected boolean isSupportRemotePrint(){
        return getConfigByBoolean("useprompteprint");
    }

    private void deleteTemplet(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // On confirm, detail rows are deleted before the header row, both matched by vchcode.
        builder.setTitle(R.string.deletebilltemplet_hint_message ).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // 删除单据数据
                db.deleteByField("bakdlytemplet", "vchcode",String.valueOf(vchcode));
                db.deleteByField("dlyndxtemplet","vchcode",String.valueOf(vchcode));

                // 初始化编辑窗体
                clearData();
                submitOver();

                // 完成，退出
                ToastUtil.showMessage(mContext, R.string.deletesuccess);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    private void saveTemplet(){
        // restoreGatherCheckBox runs before validation, so the checks and the save see the
        // restored state.
        restoreGatherCheckBox();


        if(checkSavetemplet()){
            final EditText editer=new EditText(this);
            // Template names are limited to 15 characters on one line.
            editer.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            editer.setMaxLines(1);
            editer.setText(templetName);
            final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

            AlertDialog.Builder ad=new AlertDialog.Builder(this);
            ad.setTitle("模板名称");
            ad.setView(editer);
            ad.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = editer.getText().toString().trim();
                    // The name is trimmed first. An empty or duplicate name only shows a toast;
                    // the standard AlertDialog button closes the dialog anyway, so the user must
                    // start the save again.
                    if (name.equals("")) {
                        ToastUtil.showMessage(mContext, R.string.billtempletnameisempty);
                    } else if (isExistBillTempletName(name)) {
                        ToastUtil.showMessage(mContext, R.string.billtempletnameisexist);
                    } else {
                        // The name is set before saving because both the insert and the update
                        // paths write templetName.
                        templetName = name;
                        if (saveTempletToLocal()){
                            // 初始化编辑窗体
                            clearData();
                            submitOver();

                            // 完成，退出
                            ToastUtil.showMessage(mContext, R.string.savesuccess);
                            setResult(RESULT_OK, getIntent());
                            finish();
                            imm.showSoftInput(editer, InputMethodManager.SHOW_FORCED);
                        }
                    }
                }
            }).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    imm.showSoftInput(editer, InputMethodManager.SHOW_FORCED);
                }
            });
            final AlertDialog dialog=ad.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    imm.showSoftInput(editer, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            dialog.show();
            editer.requestFocus();
        }
    }

    private boolean saveTempletToLocal(){
        // 开始新的事务
        SQLiteDatabase database = SQLiteTemplate.getDBInstance().getDatabase();

        // Sync is turned off only for this write and set back to NORMAL in finally. If any step
        // throws, setTransactionSuccessful is never reached, endTransaction rolls back, and the
        // exception propagates; otherwise the method returns true.
        database.execSQL("PRAGMA synchronous=OFF");
        database.beginTransaction();

        try {
            // An existing template keeps its vchcode: the header is updated and all of its detail
            // rows are deleted, then every current row is inserted again. A new template inserts a
            // fresh header with the template flag set.
            if(isBillTemplet && vchcode > 0){
                updateDataBaseTempletNdxData(database);
                database.delete("bakdlytemplet", "vchcode = ?", new String[]{String.valueOf(vchcode)});
            }else{
                insertDataBaseNdxData(database, true);
            }

            for(HashMap<String, Object> map : listItem){
                insertDatabaseRowData(database, map, true);
            }
            isChanged = false;
            database.setTransactionSuccessful();

            return true;
        }finally{
            database.endTransaction();
            database.execSQL("PRAGMA synchronous=NORMAL");
        }
    }

    /**
     * 向模板单据信息表的插入值中写入模板名称
     * @param values 插入用的字段值
     */
    @Override
    protected void insertDataBaseTempletNdxData(ContentValues values){
        values.put("templetname", templetName);
    }

    /**
     * 从本地数据库查询单据主表信息的sql
     * @return
     */
    @Override
    protected String getDisplayNdxDataSQL() {

        // In template mode, the header is read from dlyndxtemplet with display names joined in for
        // the customer, both stocks, the department and the employee. The single "?" takes the
        // vchcode.
        return isBillTemplet ? "select a.date, a.arrivedate,a.btypeid,b.fullname as bfullname,a.ktypeid," +
                "c.fullname as kfullname,a.userdefined01,a.userdefined02,a.userdefined03,a.summary," +
                "a.account,a.accounttotal,a.wipezerototal,a.realtotal,isar,a.submitcount," +
                "a.ktypeid2,d.fullname as kfullname2,a.dtypeid,e.fullname as dfullname,a.etypeid," +
                "f.fullname as efullname" +
                " from dlyndxtemplet a " +
                "left join t_base_btype b on a.btypeid=b.typeid " +
                "left join t_base_stock c on c.typeid=a.ktypeid " +
                "left join t_base_stock d on d.typeid=a.ktypeid2 " +
                "left join t_base_department e on e.typeid=a.dtypeid " +
                "left join t_base_employee f on f.typeid=a.etypeid " +
                "where a.vchcode = ?" : super.getDisplayNdxDataSQL();
    }

    /**
     * 从本地数据库查询单据商品信息 的sql
     * @return
     */
    @Override
    protected String getDetailDataSQL() {
        return isBillTemplet ? "select a.ptypeid,a.atypeid,b.usercode as pusercode,b.fullname as pfullname,c.usercode as ausercode," +
                "c.fullname as afullname,a.total,a.price,a.qty,a.discount,a.unit,a.comment," +
                "b.unit1,b.unit2,b.unitrate1,b.barcode,b.standard,b.type, a.blockno,a.prodate," +
                "a.goodsno,a.userdefined01,a.userdefined02,b.bblockno,a.freedom01,a.freedom02,a.freedom03 " +
                " from bakdlytemplet a left join t_base_ptype b on a.ptypeid=b.typeid" +
                " left join t_base_atypecw c on c.typeid=a.atypeid where a.vchcode = ?" : super.getDetailDataSQL();
    }

    /**
     * 重写保存前执行方法，非模板不删除情况
     * @param database
     */
    @Override
    protected void beforeSaveClearData(SQLiteDatabase database){
        // Saving a template skips the base pre-save clearing.
        if(!isBillTemplet)
        {
            super.beforeSaveClearData(database);
        }
    }

    /**
     * 用当前界面数据更新模板单据信息表
     */
    private void updateDataBaseTempletNdxData(SQLiteDatabase database) {
        // The template date is reset to now and submitcount to 0 on each update. outktypeid goes
        // to ktypeid and inktypeid to ktypeid2.
        Date mdate = new Date();
        ContentValues mContentValuesNdx = new ContentValues();
        mContentValuesNdx.put("vchtype", vchtype);
        mContentValuesNdx.put("date", ComFunc.DateToString(mdate));
        mContentValuesNdx.put("arrivedate", textview_arivedate.getText().toString());
        mContentValuesNdx.put("loginid", Constants.OPERATORID);
        mContentValuesNdx.put("btypeid", btypeid);
        mContentValuesNdx.put("dtypeid", dtypeid);
        mContentValuesNdx.put("etypeid", etypeid);
        mContentValuesNdx.put("ktypeid", outktypeid);
        mContentValuesNdx.put("ktypeid2", inktypeid);
        mContentValuesNdx.put("userdefined01", textview_userdefined01.getText().toString());
        mContentValuesNdx.put("userdefined02", textview_userdefined02.getText().toString());
        mContentValuesNdx.put("userdefined03", textview_userdefined03.getText().toString());
        mContentValuesNdx.put("submitcount", 0);
        mContentValuesNdx.put("summary", textview_summary.getText().toString());
        mContentValuesNdx.put("system", Constants.CONNECTSYS);
        mContentValuesNdx.put("templetname", templetName);
        database.update("dlyndxtemplet", mContentValuesNdx, "vchcode = ?", new String[]{String.valueOf(vchcode)});
    }


    /**
     * 保存模板验证 判断单据模板数量不能大于等于5个
     * @return
     */
    private boolean checkSavetemplet()
    {
        // Example: with 5 templates of this vchtype, editing one of them counts 4 and passes,
        // while saving a new one counts 5 and is refused.
        if (getBillTempletCount() >= 5) {
            ToastUtil.showMessage(mContext, getRString(R.string.overMaxbilltemplet));
        }
        else
        {
            return checkTitleData();
        }

        return false;
    }

    /**
     * 得到单据模板数量
     * @return
     */
    private Integer getBillTempletCount(){
        // When editing a template, its own vchcode is excluded so it does not count against the
        // limit. New templates pass "0" in its place.
        return db.getIntFromSQL("select COUNT(1) FROM dlyndxtemplet where vchtype=? and vchcode<>?", new String[]{String.valueOf(vchtype), isBillTemplet ? String.valueOf(vchcode) : "0"});
    }


    /**
     * 判断保存模板名称是否重复
     */
    private boolean isExistBillTempletName(String name)
    {
        // Uses the same exclusion as the count, so re-saving a template under its own name is not
        // a duplicate.
        return db.getIntFromSQL("select COUNT(1) FROM dlyndxtemplet where vchtype=? and vchcode<>? and templetname=?",
                new String[]{String.valueOf(vchtype), isBillTemplet ? String.valueOf(vchcode) : "0", name}) > 0;
    }

    @Override
    protected void displaySelfBillTitle(Cursor c){
        textview_arivedate.setTag(ComFunc.StringToDate(c.getString(c.getColumnIndex("arrivedate"))));
        textview_arivedate.setText(c.getString(c.getColumnIndex("arrivedate")));
    }

    @Override
    protected void setSelfDefaultData(){
        // Arrival date defaults to now and the second stock is cleared. Customer and outgoing
        // stock are kept only if the CommonUtil limit check allows them, in which case their names
        // are shown; otherwise they are cleared.
        mDate = new Date();
        SetAriveDate(mDate);

        inktypeid = "";

        if (btypeid.compareTo("") != 0 ) {
            if(CommonUtil.hasCtypeLimit(db, btypeid, isContorlBtype)) {
                textview_bfullname.setText(db.getStringFromSQL("select fullname from t_base_btype where typeid = ?", new String[]{btypeid}));
            } else {
                btypeid = "";
            }
        }

        if (outktypeid.compareTo("") != 0 ) {
            if(CommonUtil.hasKtypeLimit(db, outktypeid, isContorlKtype)) {
                textview_kfullname.setText(db.getStringFromSQL("select fullname from t_base_stock where typeid = ?", new String[]{outktypeid}));
            } else {
                outktypeid = "";
            }
        }
    }

    @Override
    protected void setSelfVisible(){
        // Order bills use a single stock, so the second stock row is hidden.
        ll_kfullname2.setVisibility(View.GONE);
    }

    @Override
    protected boolean checkTitleData(){
        // Replaces the base title check: a visible customer row needs a customer, and a visible
        // date row needs an arrival date no earlier than the fixed minimum. If the date cannot be
        // parsed, the exception is printed and that check is skipped; the row check then decides
        // the result.
        if (ll_customer.getVisibility() == View.VISIBLE && btypeid.compareTo("") == 0) {
            showToast(getRString(R.string.BillParent_msg_enterctype));
            return false;
        } else {
            // 到货日期不能早于最小日期
            try {
                Date mindate = ComFunc.StringToDate("1989-12-30");
                Date date = ComFunc.StringToDate(textview_arivedate.getText().toString());
                if (ll_date.getVisibility() == View.VISIBLE && ComFunc.daysBetween(mindate, date) < 0) {
                    showToast(getRString(R.string.BillParent_msg_dateerror));
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return checkDetailData();
        }
    }
}
