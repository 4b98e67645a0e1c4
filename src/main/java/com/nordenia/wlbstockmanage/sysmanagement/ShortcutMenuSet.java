/*
 * Lets the current operator pick which menus appear as shortcuts, using two lists: available menus
 * and chosen menus. onCreate builds both table adapters in InitView and then fills them in
 * LoadListData from the full menu list and the menu ids already saved for this operator and
 * connected system. Tapping a row in either list moves its map to the other list; both lists are
 * shared fields that the click handlers and save() read directly. Choosing the save action
 * rewrites the stored rows and closes the activity.
 */
package com.nordenia.wlbstockmanage.sysmanagement;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.model.SubmenuModel;
import com.nordenia.wlbmiddleware.service.FloatWindowService;
import com.nordenia.wlbstockmanage.R;
import com.nordenia.wlbstockmanage.StockManageParent;
import com.nordenia.wlbstockmanage.SubMenus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShortcutMenuSet extends StockManageParent {
    /**
     * Every menu returned by SubMenus; it is filled in InitView and read by LoadListData, so
     * InitView must run first.
     */
    List<SubmenuModel> listAll = new ArrayList<SubmenuModel>();
    private ListView listviewUnSelected;
    private ListView listviewSelected;
    private TableAdapter adapterUnSelected;
    private TableAdapter adapterSelected;
    private List<Map<String, Object>> listUnSelected = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> listSelected = new ArrayList<Map<String, Object>>();
    /**
     * Menu ids already stored for this operator and system, used only to decide which list each
     * menu starts in.
     */
    private List<Integer> listMenuId;

    protected void onStart() {
        super.onStart();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWlbMiddlewareApplication().addActivity(this);
        // 加载布局
        this.setContentView(R.layout.activity_shortcutmenu);
        getActionBar().setTitle(R.string.userconfig_shortcutmenu);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The order matters: LoadListData hands its lists to the adapters that InitView creates.
        InitView();
        LoadListData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(mContext);
        menuInflater.inflate(R.menu.menu_billconfig, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Other items still go to the superclass after save, which may already have called
        // finish().
        if (id == R.id.actionbar_billconfig_save) {
            save();
        }
        return super.onOptionsItemSelected(item);
    }

    private void InitView() {

        SubMenus subMenus = new SubMenus(this);
        listAll = subMenus.GetAllMenu();
        // 初始化view
        listviewUnSelected = (ListView) findViewById(R.id.shortmenu_listview1);
        listviewSelected = (ListView) findViewById(R.id.shortmenu_listview2);


        adapterUnSelected = new TableAdapter(mContext, listviewUnSelected, true);
        adapterUnSelected.addField("name", getRString(R.string.ShortcutMenuSet_sub_fieldname), 150);

        adapterSelected = new TableAdapter(mContext, listviewSelected, true);
//        显示字段
        adapterSelected.addField("name", getRString(R.string.ShortcutMenuSet_sub_fieldname), 150);

    }

    private void LoadListData() {
        listMenuId = db.queryForList(new SQLiteTemplate.RowMapper<Integer>() {
            @Override
            public Integer mapRow(Cursor rs, int rowNum) {
                return rs.getInt(rs.getColumnIndex("menuid"));
            }
        }, "select menuid from t_sys_shortcutmenu where loginid=? and sys=?", new String[]{Constants.OPERATORID, Constants.CONNECTSYS});
        for (int i = 0; i < listAll.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The id is converted to Integer so that indexOf can compare it by value with the
            // Integer ids read from the table.
            Integer menuid = Integer.valueOf(listAll.get(i).id);
            map.put("id", menuid);
            map.put("name", listAll.get(i).name);
            map.put("param", listAll.get(i).param);
            // Menus with a negative id go in neither list, so they can never be chosen or saved.
            if (menuid >= 0) {
                if (listMenuId.indexOf(menuid) < 0) {
                    listUnSelected.add(map);
                } else {
                    listSelected.add(map);
                }
            }
        }

        adapterUnSelected.setTableData(listUnSelected);// 设置表格数据;
        listviewUnSelected.setAdapter(adapterUnSelected);
        adapterSelected.setTableData(listSelected);// 设置表格数据;
        listviewSelected.setAdapter(adapterSelected);
        // Listeners are set only after both lists are filled, so a tap always indexes a populated
        // list.
        listviewUnSelected.setOnItemClickListener(new UnSelectedOnItemClick());
        listviewSelected.setOnItemClickListener(new SelectedOnItemClick());
    }

    private void save() {
        try {

            // Old rows are deleted first, so saving replaces the whole set rather than merging
            // with it.
            db.execSQL("delete from t_sys_shortcutmenu where loginid=? and sys=? ", new Object[]{Constants.OPERATORID, Constants.CONNECTSYS});
            // With nothing selected, the delete alone is the save; the floating window service is
            // stopped because no shortcuts are left to show.
            if (listSelected.size() == 0) {
                Toast.makeText(mContext, R.string.ServerConfig_msg_savesuccess,
                        Toast.LENGTH_LONG).show();
                Intent intentService = new Intent(mContext, FloatWindowService.class);
                mContext.stopService(intentService);
                finish();
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("insert into t_sys_shortcutmenu(menuid,loginid,menuname,param,sys) ");
            List<Object> args = new ArrayList<Object>();
            Map<String, Object> map;
            // For each selected map this appends one "select" clause and five arguments in column
            // order, so two selected menus give two clauses and ten arguments.
            for (int i = 0; i < listSelected.size(); i++) {
                map = listSelected.get(i);
                sb.append(" select ?,?,?,?,?  UNION All");
                args.add(map.get("id"));
                args.add(Constants.OPERATORID);
                args.add(map.get("name").toString());
                args.add(map.get("param"));
                args.add(Constants.CONNECTSYS);
            }

            // 去掉末尾的 UNION All
            String sql = sb.toString();
            // Removes the trailing " UNION All", which is exactly ten characters, leaving one
            // insert that adds every row in a single statement.
            sql = sql.substring(0, sql.length() - 10);

            db.execSQL(sql, args.toArray());
            Toast.makeText(mContext, R.string.ServerConfig_msg_savesuccess,
                    Toast.LENGTH_LONG).show();

            // The last argument is true when at least one shortcut row now exists for this
            // operator and system, as read back from the table.
            industrytradeApplication.startService(false, getConfigByBoolean("bautogetinfo"), db.getIntFromSQL("select count(1) from t_sys_shortcutmenu where loginid=? and sys=? ", new String[]{Constants.OPERATORID, Constants.CONNECTSYS}) > 0);

            finish();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    class CancelOnClick implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Handles taps in the selected list. The position indexes listSelected directly, so the
     * adapter must show that list in its own order.
     */
    class SelectedOnItemClick implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            Map<String, Object> map = listSelected.get(position);
            listSelected.remove(position);
            listUnSelected.add(map);
            // Both adapters are notified because the map has left one backing list and joined the
            // other.
            adapterUnSelected.notifyDataSetChanged();
            adapterSelected.notifyDataSetChanged();

        }

    }

    /**
     * Handles taps in the available list in the same way; a moved map always goes to the end of
     * the selected list.
     */
    class UnSelectedOnItemClick implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            Map<String, Object> map = listUnSelected.get(position);
            listUnSelected.remove(position);
            listSelected.add(map);
            adapterUnSelected.notifyDataSetChanged();
            adapterSelected.notifyDataSetChanged();

        }

    }
}
