/*
 * Builds the list of sub-menu entries the current operator may open, and picks out those the
 * operator also saved as float-window shortcuts. addMenu and addMenuByParam fill the protected
 * list, checking each id against t_base_menulimit for Constants.OPERATORID. floatWindowMenus
 * instead takes its menus from GetAllMenu and matches them against t_sys_shortcutmenu rows joined
 * with the same limits. floatWindowMenusRecord returns those joined shortcut rows without the
 * matching.
 */
package com.nordenia.wlbmiddleware;

import android.content.Context;
import android.database.Cursor;

import com.nordenia.wlbmiddleware.model.SubmenuModel;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubMenusParent {
    protected Context mContext;
    /**
     * Filled only by addMenuByParam; floatWindowMenus does not read it and works on GetAllMenu's
     * result instead.
     */
    protected List<SubmenuModel> list;
    protected SQLiteTemplate db;


    public SubMenusParent(Context c) {
        mContext = c;
        list = new ArrayList<SubmenuModel>();
        db = SQLiteTemplate.getDBInstance();

    }

    public void addMenu(String id, int nameId, int resId, Class<?> cls) {
        // Uses -1 as the param.
        addMenuByParam(id, nameId, resId, cls, -1);
    }

    public void addMenuByParam(String id, int nameId, int resId, Class<?> cls, int param) {
        // A menu is kept when the operator has a limit row for it, or when its id is zero or
        // negative. For example, "-1" with no row is added while "5" with no row is dropped. The
        // id is parsed only when the count is zero, and a non-numeric id then throws
        // NumberFormatException.
        if (menuLimited(id) != 0 || Integer.valueOf(id) <= 0) {
            SubmenuModel sb = new SubmenuModel();
            sb.id = id;
            // The display name is resolved once, when the menu is added.
            sb.name = mContext.getResources().getString(nameId).toString();
            sb.image = resId;
            sb.cls = cls;
            sb.param = param;
            list.add(sb);
        }
    }

    /**
     * Counts t_base_menulimit rows for this menu and the logged-in operator; any positive count
     * grants the menu.
     */
    private int menuLimited(String id) {
        return db
                .getIntFromSQL(
                        " select count(1) from t_base_menulimit where menuid=? and loginid=? ",
                        new String[]{id, Constants.OPERATORID});
    }


    public List<HashMap<String, Object>> floatWindowMenus() {
        List<HashMap<String, Object>> sublist = new ArrayList<HashMap<String, Object>>();
        // This local list hides the field, so menus come only from GetAllMenu, which must be
        // overridden to return a non-null list.
        List<SubmenuModel> list = GetAllMenu();
        // The inner join keeps only shortcuts whose menu also has a t_base_menulimit row for the
        // same operator.
        List<HashMap<String, Object>> shortcutList = db
                .queryForList(
                        new SQLiteTemplate.RowMapper<HashMap<String, Object>>() {
                            @Override
                            public HashMap<String, Object> mapRow(Cursor cursor,
                                                                  int index) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("id", cursor.getString(cursor
                                        .getColumnIndex("menuid")));
                                map.put("name", cursor.getString(cursor
                                        .getColumnIndex("menuname")));
                                map.put("param", cursor.getString(cursor
                                        .getColumnIndex("param")));

                                return map;
                            }
                        },
                        "select t_sys_shortcutmenu.menuid,t_sys_shortcutmenu.menuname,"
                                + "t_sys_shortcutmenu.param from t_sys_shortcutmenu "
                                + "inner join t_base_menulimit "
                                + "on t_sys_shortcutmenu.menuid=t_base_menulimit.menuid "
                                + "and t_sys_shortcutmenu.loginid=t_base_menulimit.loginid "
                                + "where  t_sys_shortcutmenu.loginid=?  ",
                        new String[]{Constants.OPERATORID});
        // Output follows the order of GetAllMenu, not of the shortcut rows; a menu id that matches
        // two shortcut rows is added twice.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < shortcutList.size(); j++) {
                if (shortcutList.get(j).get("id").toString().equals(list.get(i).id)) {
                    {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // Id, name, param and cls all come from the menu model, so the shortcut
                        // row's own name and param strings are discarded.
                        map.put("id", list.get(i).id);
                        map.put("name", list.get(i).name);
                        map.put("param", list.get(i).param);
                        map.put("cls", list.get(i).cls);
                        sublist.add(map);
                    }
                }

            }
        }

        return sublist;
    }

    /**
     * Returns null here; floatWindowMenus calls size() on the result, so it needs an override that
     * returns a list.
     */
    protected List<SubmenuModel> GetAllMenu() {
        return null;
    }

    /**
     * Runs the same join as floatWindowMenus but returns the raw rows, with param as the stored
     * string and no cls entry.
     */
    public List<HashMap<String, Object>> floatWindowMenusRecord() {
        List<HashMap<String, Object>> shortcutList = db
                .queryForList(
                        new SQLiteTemplate.RowMapper<HashMap<String, Object>>() {
                            @Override
                            public HashMap<String, Object> mapRow(Cursor cursor,
                                                                  int index) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("id", cursor.getString(cursor
                                        .getColumnIndex("menuid")));
                                map.put("name", cursor.getString(cursor
                                        .getColumnIndex("menuname")));
                                map.put("param", cursor.getString(cursor
                                        .getColumnIndex("param")));

                                return map;
                            }
                        },
                        "select t_sys_shortcutmenu.menuid,t_sys_shortcutmenu.menuname,"
                                + "t_sys_shortcutmenu.param from t_sys_shortcutmenu "
                                + "inner join t_base_menulimit "
                                + "on t_sys_shortcutmenu.menuid=t_base_menulimit.menuid "
                                + "and t_sys_shortcutmenu.loginid=t_base_menulimit.loginid "
                                + "where  t_sys_shortcutmenu.loginid=?  ",
                        new String[]{Constants.OPERATORID});

        return shortcutList;
    }
}
