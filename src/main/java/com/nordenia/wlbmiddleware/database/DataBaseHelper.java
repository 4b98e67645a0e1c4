/*
 * Builds and migrates the app's local SQLite database. onCreate issues the full current schema in
 * one pass, seeds settings, document types and lookup lists, and then calls doOACreate and
 * doUpdateBillDetail for the remaining tables. onUpgrade walks an older database forward through
 * steps 4, 5, 6, 7 and 8; each step runs only when the old version is below its threshold and the
 * new version is at or above it. The probes checkColumnExists, tabbleIsExist, sysconfigIsExist and
 * sysdetailconfigIsExist let most steps add a column, table, setting or seed block only when it is
 * absent. Several display names in the seed data come from the application's string arrays, read
 * by position.
 */
package com.nordenia.wlbmiddleware.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

/**
 * 描述：创建数据库
 */
public class DataBaseHelper extends SDCardSQLiteOpenHelper {
    private static DataBaseHelper helper = null;
    Context mContext;
    int version;
    String name;
    SQLiteDatabase.CursorFactory factory;

    /**
     * Passes all four arguments straight to the parent helper. The CursorFactory may be null,
     * which is what both shorter overloads pass up.
     */
    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Equivalent to the four-argument form with a null CursorFactory, so only the name and version
     * vary.
     */
    public DataBaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Fixes the version at 1. Every block in onUpgrade needs a new version of at least 4, so if
     * this number reached onUpgrade as the new version, it would match none of the migration
     * steps.
     */
    public DataBaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    /**
     * Builds the whole schema on an empty database. Order matters only where a later statement
     * needs an earlier one: t_sys_config, t_base_vchtype and t_base_vchconfig must exist before
     * their seed inserts. The tables here already carry every column that onUpgrade later adds
     * with alter table, so a freshly created database needs none of those steps. Any failing
     * statement makes execSQL throw SQLException, which ends the method partway through.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Login users. _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns rising ids and
        // does not reuse ids after deletes. The columns from cpartype onward are the ones
        // onUpgrade adds at versions 5 and 7. The NOT NULL ones carry defaults, so an insert that
        // leaves them out still satisfies the constraint.
        db.execSQL("CREATE TABLE [t_sys_loginuser] "
                + " ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
                + " [loginid] nvarchar(100), [loginname] nvarchar(66),[password] nvarchar(120) ," +
                "cpartype nvarchar(66) default '', cpartypeid nvarchar(25) default '',cparcode nvarchar" +
                "(26) default '',dfullname nvarchar(50)" +
                "\tnot null default '',dtypeid nvarchar(50) not null default '',tel nvarchar(50) not null default '',email nvarchar" +
                "(50) not null default '',picname nvarchar(4000) not null default '',picpath nvarchar" +
                "(4000) not null default '',logincode nvarchar(50) not null default '',ismanager int not null" +
                " default 0)");
        // Products, keyed by the text typeid. The columns typeid, parid, sonnum, usercode,
        // fullname, updatetag and deleted recur in the btype, employee, stock, department and
        // atypecw tables below. Declarations such as numeric(18, 4) or nvarchar(66) only set
        // SQLite type affinity; SQLite enforces neither the length nor the scale. bblockno is the
        // column that version 4 adds on upgrade.
        db.execSQL("CREATE TABLE [t_base_ptype] ([typeid] nvarchar(50) PRIMARY KEY,[parid] nvarchar(50),[sonnum] integer,[usercode] nvarchar(50),[fullname] nvarchar(66),[standard] nvarchar(120)," +
                "[name] nvarchar(30),[type] nvarchar(20),[barcode] nvarchar(50),[preprice1] numeric(18, 4),[preprice2] numeric(18, 4),[preprice3] numeric(18, 4),[preprice4] numeric(18, 4),[preprice5] numeric(18, 4)" +
                ",[preprice6] numeric(18, 4),[qty] numeric(18, 4), [unit1] nvarchar(8), [unit2] nvarchar(8), [updatetag] integer, [deleted] bit,[unitrate1] numeric(18, 8),[namepy] nvarchar(66), [bblockno] int default 0)");
        // typeid is a text primary key here as well. Inserting a second row with an existing
        // typeid fails unless the insert uses a replace or ignore conflict clause.
        db.execSQL("CREATE TABLE [t_base_btype] ([typeid] nvarchar(25) PRIMARY KEY,[parid] nvarchar(25), [sonnum] integer,[usercode] nvarchar("
                + "26),[fullname] nvarchar(66),[name] nvarchar(30), [isclient] integer, [area] nvarchar" +
                "(100),[updatetag] integer, [deleted] bit, [preprice] integer,[telandaddress] nvarchar" +
                "(66),[fax] nvarchar(30),[person] nvarchar(50),[email] nvarchar(100),[comment] nvarchar(" +
                "256),[namepy] nvarchar(66))");
        // Same key rule as the tables above. tel is the only column specific to this table.
        db.execSQL("CREATE TABLE [t_base_employee] ([typeid] nvarchar(25) PRIMARY KEY,[parid] nvarchar(25), [sonnum] integer,[usercode] nvarchar"
                + "(26),[fullname] nvarchar(66),[name] nvarchar(30),[tel] nvarchar(20), [updatetag] integer, [deleted] bit,[namepy] nvarchar(66))");
        // The smallest of the typeid tables: only the shared columns plus name and namepy.
        db.execSQL("CREATE TABLE [t_base_stock] ([typeid] nvarchar(25) PRIMARY KEY,[parid] nvarchar(25), [sonnum] integer,[usercode] nvarchar(26)," +
                "[fullname] nvarchar(66),[name] nvarchar(30), [updatetag] integer, [deleted] bit,[namepy] nvarchar(66))");
        // Has no name column, unlike the other typeid tables, and declares fullname and namepy
        // with length 50 rather than 66.
        db.execSQL("CREATE TABLE [t_base_department] ([typeid] nvarchar(25) PRIMARY KEY,[parid] nvarchar(25), [sonnum] integer,"
                + "[usercode] nvarchar(26)," +
                "[fullname] nvarchar(50), [updatetag] integer, [deleted] bit,[namepy] nvarchar(50))");
        // cashorbank defaults to 0. It is also the column that version 4 adds to older databases.
        db.execSQL("CREATE TABLE [t_base_atypecw] ([typeid] nvarchar(50) PRIMARY KEY,[parid] nvarchar(50), [sonnum] integer,[usercode] nvarchar(50),[fullname] nvarchar"
                + "(66), [name] nvarchar(30), [updatetag] integer, [deleted] bit, [cashorbank] bit default 0)");
        // Menu list with a surrogate _id. menuid is plain text with no uniqueness rule, so the
        // same menuid can appear in more than one row.
        db.execSQL("CREATE TABLE [t_base_menu] "
                + " ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
                + " [menuid] nvarchar(25),[menuname] nvarchar(100))");
        // Shortcut entries per loginid. Here menuid is declared integer, not text as in
        // t_base_menu, so values stored in it take integer affinity. sys is the column added at
        // version 6.
        db.execSQL("CREATE TABLE [t_sys_shortcutmenu] "
                + " ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
                + " [menuid] integer,[loginid] nvarchar(25),[menuname] nvarchar(100),[param] integer,sys nvarchar(50))");
        // The four *limit tables share one shape: a surrogate _id, an id column and a loginid. No
        // unique constraint covers the pair, so nothing in the schema stops the same pair from
        // being stored twice.
        db.execSQL("CREATE TABLE [t_base_menulimit] "
                + " ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
                + " [menuid] nvarchar(25),[loginid] nvarchar(25))");
        db.execSQL("CREATE TABLE [t_base_ptypelimit] "
                + " ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
                + " [typeid] nvarchar(25),[loginid] nvarchar(25))");
        db.execSQL("CREATE TABLE [t_base_btypelimit] "
                + " ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
                + " [typeid] nvarchar(25),[loginid] nvarchar(25))");
        db.execSQL("CREATE TABLE [t_base_stocklimit] "
                + " ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
                + " [typeid] nvarchar(25),[loginid] nvarchar(25))");
        // Holds a tablename and an int timestamp per row. tablename is not declared unique, so one
        // table name can have several rows.
        db.execSQL("CREATE TABLE [t_base_update] "
                + " ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
                + " [tablename] nvarchar(25),[timestamp] int)");
        // Name/value pairs shaped like t_sys_config below. Nothing in this class seeds it.
        db.execSQL("CREATE TABLE [t_sys_serverconfig] "
                + " ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + " [name] nvarchar(100), [value] nvarchar(100))");
        // Application settings stored as text name/value pairs. name has no unique constraint, so
        // onUpgrade calls sysconfigIsExist before inserting a setting; without that check, an
        // upgrade could add a second row for a name that is already present.
        db.execSQL("CREATE TABLE [t_sys_config] "
                + " ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + " [name] nvarchar(50), [value] nvarchar(50))");
        // Seeds 35 default settings in a single INSERT ... SELECT whose rows are chained with
        // UNION ALL, so they all go in with one statement. Every value is text: booleans are
        // stored as 'true' or 'false' and numbers as strings, such as '5' for ispacetime. Settings
        // seeded with an empty string start with no preset value.
        db.execSQL("insert into [t_sys_config](name,value) "
                + " select 'bautogetinfo', 'true' UNION All "
                + " select 'bautosign', 'true' UNION All "
                + " select 'barriveschedule','true' UNION ALL "
                + " select 'barrivetask','true' UNION ALL  "
                + " select 'btimelyprice', 'false' UNION All "
                + " select 'savecompanymsg', 'true' UNION All "
                + " select 'blinkbluetooth', 'false' UNION All "
                + " select 'bpricechange', 'false' UNION All "
                + " select 'bautoaddup', 'false' UNION All "
                + " select 'idefaultunit', '0' UNION All "
                + " select 'ipapersize', '0' UNION All "
                + " select 'idriveplan', '0' UNION All "
                + " select 'ispacetime', '5' UNION All "
                + " select 'etype', '' UNION All "
                + " select 'ctype', '' UNION All "
                + " select 'btype', '' UNION All "
                + " select 'inktype', '' UNION All "
                + " select 'outktype', '' UNION All "
                + " select 'recommendmaxrec', '0' UNION All "
                + " select 'promotionmaxrec', '0' UNION All "
                + " select 'noticemaxrec', '0' UNION All "
                + " select 'printcode', 'false' UNION All "
                + " select 'printname', 'true' UNION All "
                + " select 'printbarcode', 'false' UNION All "
                + " select 'printstandard', 'false' UNION All "
                + " select 'printblockno', 'false' UNION All "
                + " select 'printprodate', 'false' UNION All "
                + " select 'printunit', 'false' UNION All "
                + " select 'previousblockno', 'true' UNION All "
                + " select 'bautodeletesumbitbill', 'true' UNION All "
                + " select 'usediffupdate', 'true' UNION All "
                + " select 'useprompteprint', 'false' UNION All "
                + " select 'prompteprintimmediately', 'false' UNION All "
                + " select 'receiveaccount', '' UNION All "
                + " select 'payaccount', '' ");
        // Document types keyed by the integer vchtype. type and saletype are plain integers that
        // the seed insert below fills in.
        db.execSQL("CREATE TABLE [t_base_vchtype] ([vchtype] integer PRIMARY KEY, [vchname] nvarchar(50), "
                + "[type] integer, [saletype] integer)");
        // Field settings per document type. The composite primary key (vchtype, datatype) allows
        // one row per pair. If the seed insert below ever listed the same pair twice, the whole
        // statement would fail.
        db.execSQL("CREATE TABLE [t_base_vchconfig] ([vchtype] integer, [datatype] integer,"
                + "[titlename] nvarchar(50),[visible] bit,"
                + "constraint pk_vchconfig primary key (vchtype,datatype))");
        // Document headers, keyed by the autoincrement vchcode. bakdly has a vchcode column of the
        // same type, but no foreign key is declared, so SQLite neither enforces the link nor
        // cascades deletes. Dates are nvarchar(10) text. The columns from account onward, and
        // isar, are the ones version 4 adds on upgrade.
        db.execSQL("CREATE TABLE [dlyndx] ([vchcode] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "[vchtype] integer, [date] nvarchar(10), [arrivedate] nvarchar(10), [loginid] nvarchar(100), "
                + "[btypeid] nvarchar(25), [dtypeid] nvarchar(25), [etypeid] nvarchar(25), [ktypeid] nvarchar(25), "
                + "[ktypeid2] nvarchar(25),[userdefined01] nvarchar(50),[userdefined02] nvarchar(50), "
                + "[userdefined03] nvarchar(50), [submitcount] integer, summary nvarchar(256), "
                + "system nvarchar(50), account nvarchar(50) default '', accounttotal decimal(18,2) default 0, "
                + "wipezerototal decimal(18,2) default 0, realtotal decimal(18,2) default 0, isar bit default 0)");
        // Document lines, with their own autoincrement key dlyorder. qty, price and discount are
        // declared with 4 decimals and total with 2, but SQLite applies only numeric affinity, so
        // any rounding is up to whatever code writes the rows.
        db.execSQL("CREATE TABLE [bakdly] ([dlyorder] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "[vchcode] integer, [ptypeid] nvarchar(50),[atypeid] nvarchar(50),[qty] decimal(18,4), "
                + "price decimal(18,4), discount decimal(18,4), total decimal(18,2), unit int, comment nvarchar(255), "
                + "blockno nvarchar(20) default '',prodate nvarchar(10) default '', goodsno int default 0,[userdefined01]" +
                " nvarchar(50) default '',[userdefined02] nvarchar(50) default '',freedom01 nvarchar(60) default '', freedom02 nvarchar" +
                "(60) default '', freedom03 nvarchar(60) default '')");
        // Template headers: the same columns as dlyndx plus templetname, which defaults to an
        // empty string. The version 8 step in onUpgrade creates an identical table with if not
        // exists, so both paths end with the same definition.
        db.execSQL("CREATE TABLE [dlyndxtemplet] ([vchcode] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "[vchtype] integer, [templetname] nvarchar(25) default '', [date] nvarchar(10), [arrivedate] nvarchar(10), [loginid] nvarchar(100), "
                + "[btypeid] nvarchar(25), [dtypeid] nvarchar(25), [etypeid] nvarchar(25), [ktypeid] nvarchar(25), "
                + "[ktypeid2] nvarchar(25),[userdefined01] nvarchar(50),[userdefined02] nvarchar(50), "
                + "[userdefined03] nvarchar(50), [submitcount] integer, summary nvarchar(256), "
                + "system nvarchar(50), account nvarchar(50) default '', accounttotal decimal(18,2) default 0, "
                + "wipezerototal decimal(18,2) default 0, realtotal decimal(18,2) default 0, isar bit default 0)");
        // Template lines, with the same columns, types and defaults as bakdly, including the three
        // freedom columns.
        db.execSQL("CREATE TABLE [bakdlytemplet] ([dlyorder] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "[vchcode] integer, [ptypeid] nvarchar(50),[atypeid] nvarchar(50),[qty] decimal(18,4), "
                + "price decimal(18,4), discount decimal(18,4), total decimal(18,2), unit int, comment nvarchar(255), "
                + "blockno nvarchar(20) default '',prodate nvarchar(10) default '', goodsno int default 0,[userdefined01]" +
                " nvarchar(50) default '',[userdefined02] nvarchar(50) default '',freedom01 nvarchar(60) default '', freedom02 nvarchar" +
                "(60) default '', freedom03 nvarchar(60) default '')");
        //单据类型及单据配置，名称取自资源
        String[] t_base_vchtypeList = WlbMiddlewareApplication.getInstance().getResources()
                .getStringArray(R.array.t_base_vchtype);
        // Both arrays are read by fixed index below. t_base_vchtype needs at least 15 entries and
        // t_base_vchconfig at least 121. A shorter array throws ArrayIndexOutOfBoundsException
        // while its statement is being built, before that statement runs.
        String[] t_base_vchconfigList = WlbMiddlewareApplication.getInstance().getResources()
                .getStringArray(R.array.t_base_vchconfig);
        // Fifteen document types. Each array entry supplies the display name for the vchtype code
        // beside it: entry 0 names 11, entry 7 names 10000 and entry 14 names 150. Array position
        // is therefore tied to this code order; reordering the resource would attach names to the
        // wrong codes.
        db.execSQL("insert into [t_base_vchtype](vchtype,vchname,type,saletype)"
                + "select 11, '" + t_base_vchtypeList[0] + "',0,1 union all "
                + "select 45, '" + t_base_vchtypeList[1] + "',0,1 union all "
                + "select 34, '" + t_base_vchtypeList[2] + "',0,-1 union all "
                + "select 6, '" + t_base_vchtypeList[3] + "',0,-1 union all "
                + "select 21, '" + t_base_vchtypeList[4] + "',0,0 union all "
                + "select 151, '" + t_base_vchtypeList[5] + "',0,1 union all "
                + "select 4, '" + t_base_vchtypeList[6] + "',0,1 union all "
                + "select 10000, '" + t_base_vchtypeList[7] + "',2,-1 union all "
                + "select 10001, '" + t_base_vchtypeList[8] + "',2,-1 union all "
                + "select 10002, '" + t_base_vchtypeList[9] + "',2,-1 union all "
                + "select 10003, '" + t_base_vchtypeList[10] + "',2,1 union all "
                + "select 10004, '" + t_base_vchtypeList[11] + "',2,1 union all "
                + "select 10005, '" + t_base_vchtypeList[12] + "',2,1 union all "
                + "select 500, '" + t_base_vchtypeList[13] + "',1,0 union all "
                + "select 150, '" + t_base_vchtypeList[14] + "',0,-1");
        // 121 settings rows, using entries 0 through 120 of t_base_vchconfig. Most types get
        // datatype 3 or 4, then 7, 8, 5 or 6, 11, 17, 18 and 19, with 10 added for 10000, 10003,
        // 151 and 150. The last six rows add datatypes 14, 15 and 16 for type 11, and 14 for types
        // 45, 34 and 6. As with the type names, each array position is bound to its (vchtype,
        // datatype) pair.
        db.execSQL("insert into [t_base_vchconfig](vchtype,datatype,titlename,visible) select 11,3,'" + t_base_vchconfigList[0] + "',1 union all "
                + "select 11,7,'" + t_base_vchconfigList[1] + "',0 union all "
                + "select 11,8,'" + t_base_vchconfigList[2] + "',0 union all "
                + "select 11,5,'" + t_base_vchconfigList[3] + "',1 union all "
                + "select 11,11,'" + t_base_vchconfigList[4] + "',1 union all "
                + "select 11,17,'" + t_base_vchconfigList[5] + "',0 union all "
                + "select 11,18,'" + t_base_vchconfigList[6] + "',0 union all "
                + "select 11,19,'" + t_base_vchconfigList[7] + "',0 union all "
                + "select 45,3,'" + t_base_vchconfigList[8] + "',1 union all "
                + "select 45,7,'" + t_base_vchconfigList[9] + "',0 union all "
                + "select 45,8,'" + t_base_vchconfigList[10] + "',0 union all "
                + "select 45,5,'" + t_base_vchconfigList[11] + "',1 union all "
                + "select 45,11,'" + t_base_vchconfigList[12] + "',1 union all "
                + "select 45,17,'" + t_base_vchconfigList[13] + "',0 union all "
                + "select 45,18,'" + t_base_vchconfigList[14] + "',0 union all "
                + "select 45,19,'" + t_base_vchconfigList[15] + "',0 union all "
                + "select 34,4,'" + t_base_vchconfigList[16] + "',1 union all "
                + "select 34,7,'" + t_base_vchconfigList[17] + "',0 union all "
                + "select 34,8,'" + t_base_vchconfigList[18] + "',0 union all "
                + "select 34,5,'" + t_base_vchconfigList[19] + "',1 union all "
                + "select 34,11,'" + t_base_vchconfigList[20] + "',1 union all "
                + "select 34,17,'" + t_base_vchconfigList[21] + "',0 union all "
                + "select 34,18,'" + t_base_vchconfigList[22] + "',0 union all "
                + "select 34,19,'" + t_base_vchconfigList[23] + "',0 union all "
                + "select 6,4,'" + t_base_vchconfigList[24] + "',1 union all "
                + "select 6,7,'" + t_base_vchconfigList[25] + "',0 union all "
                + "select 6,8,'" + t_base_vchconfigList[26] + "',0 union all "
                + "select 6,5,'" + t_base_vchconfigList[27] + "',1 union all "
                + "select 6,11,'" + t_base_vchconfigList[28] + "',1 union all "
                + "select 6,17,'" + t_base_vchconfigList[29] + "',0 union all "
                + "select 6,18,'" + t_base_vchconfigList[30] + "',0 union all "
                + "select 6,19,'" + t_base_vchconfigList[31] + "',0 union all "
                + "select 21,7,'" + t_base_vchconfigList[32] + "',0 union all "
                + "select 21,8,'" + t_base_vchconfigList[33] + "',0 union all "
                + "select 21,5,'" + t_base_vchconfigList[34] + "',1 union all "
                + "select 21,6,'" + t_base_vchconfigList[35] + "',1 union all "
                + "select 21,11,'" + t_base_vchconfigList[36] + "',1 union all "
                + "select 21,17,'" + t_base_vchconfigList[37] + "',0 union all "
                + "select 21,18,'" + t_base_vchconfigList[38] + "',0 union all "
                + "select 21,19,'" + t_base_vchconfigList[39] + "',0 union all "
                + "select 10001,4,'" + t_base_vchconfigList[40] + "',1 union all "
                + "select 10001,7,'" + t_base_vchconfigList[41] + "',0 union all "
                + "select 10001,8,'" + t_base_vchconfigList[42] + "',0 union all "
                + "select 10001,6,'" + t_base_vchconfigList[43] + "',1 union all "
                + "select 10001,11,'" + t_base_vchconfigList[44] + "',1 union all "
                + "select 10001,17,'" + t_base_vchconfigList[45] + "',0 union all "
                + "select 10001,18,'" + t_base_vchconfigList[46] + "',0 union all "
                + "select 10001,19,'" + t_base_vchconfigList[47] + "',0 union all "
                + "select 10000,3,'" + t_base_vchconfigList[48] + "',1 union all "
                + "select 10000,7,'" + t_base_vchconfigList[49] + "',0 union all "
                + "select 10000,8,'" + t_base_vchconfigList[50] + "',0 union all "
                + "select 10000,10,'" + t_base_vchconfigList[51] + "',1 union all "
                + "select 10000,5,'" + t_base_vchconfigList[52] + "',1 union all "
                + "select 10000,11,'" + t_base_vchconfigList[53] + "',1 union all "
                + "select 10000,17,'" + t_base_vchconfigList[54] + "',0 union all "
                + "select 10000,18,'" + t_base_vchconfigList[55] + "',0 union all "
                + "select 10000,19,'" + t_base_vchconfigList[56] + "',0 union all "
                + "select 10002,3,'" + t_base_vchconfigList[57] + "',1 union all "
                + "select 10002,7,'" + t_base_vchconfigList[58] + "',0 union all "
                + "select 10002,8,'" + t_base_vchconfigList[59] + "',0 union all "
                + "select 10002,5,'" + t_base_vchconfigList[60] + "',1 union all "
                + "select 10002,11,'" + t_base_vchconfigList[61] + "',1 union all "
                + "select 10002,17,'" + t_base_vchconfigList[62] + "',0 union all "
                + "select 10002,18,'" + t_base_vchconfigList[63] + "',0 union all "
                + "select 10002,19,'" + t_base_vchconfigList[64] + "',0 union all "
                + "select 10004,3,'" + t_base_vchconfigList[65] + "',1 union all "
                + "select 10004,7,'" + t_base_vchconfigList[66] + "',0 union all "
                + "select 10004,8,'" + t_base_vchconfigList[67] + "',0 union all "
                + "select 10004,5,'" + t_base_vchconfigList[68] + "',1 union all "
                + "select 10004,11,'" + t_base_vchconfigList[69] + "',1 union all "
                + "select 10004,17,'" + t_base_vchconfigList[70] + "',0 union all "
                + "select 10004,18,'" + t_base_vchconfigList[71] + "',0 union all "
                + "select 10004,19,'" + t_base_vchconfigList[72] + "',0 union all "
                + "select 10003,3,'" + t_base_vchconfigList[73] + "',1 union all "
                + "select 10003,7,'" + t_base_vchconfigList[74] + "',0 union all "
                + "select 10003,8,'" + t_base_vchconfigList[75] + "',0 union all "
                + "select 10003,10,'" + t_base_vchconfigList[76] + "',1 union all "
                + "select 10003,5,'" + t_base_vchconfigList[77] + "',1 union all "
                + "select 10003,11,'" + t_base_vchconfigList[78] + "',1 union all "
                + "select 10003,17,'" + t_base_vchconfigList[79] + "',0 union all "
                + "select 10003,18,'" + t_base_vchconfigList[80] + "',0 union all "
                + "select 10003,19,'" + t_base_vchconfigList[81] + "',0 union all "
                + "select 10005,3,'" + t_base_vchconfigList[82] + "',1 union all "
                + "select 10005,7,'" + t_base_vchconfigList[83] + "',0 union all "
                + "select 10005,8,'" + t_base_vchconfigList[84] + "',0 union all "
                + "select 10005,6,'" + t_base_vchconfigList[85] + "',1 union all "
                + "select 10005,11,'" + t_base_vchconfigList[86] + "',1 union all "
                + "select 10005,17,'" + t_base_vchconfigList[87] + "',0 union all "
                + "select 10005,18,'" + t_base_vchconfigList[88] + "',0 union all "
                + "select 10005,19,'" + t_base_vchconfigList[89] + "',0 union all "
                + "select 151,3,'" + t_base_vchconfigList[90] + "',1 union all "
                + "select 151,7,'" + t_base_vchconfigList[91] + "',0 union all "
                + "select 151,8,'" + t_base_vchconfigList[92] + "',0 union all "
                + "select 151,10,'" + t_base_vchconfigList[93] + "',1 union all "
                + "select 151,5,'" + t_base_vchconfigList[94] + "',1 union all "
                + "select 151,11,'" + t_base_vchconfigList[95] + "',1 union all "
                + "select 151,17,'" + t_base_vchconfigList[96] + "',0 union all "
                + "select 151,18,'" + t_base_vchconfigList[97] + "',0 union all "
                + "select 151,19,'" + t_base_vchconfigList[98] + "',0 union all "
                + "select 4,3,'" + t_base_vchconfigList[99] + "',1 union all "
                + "select 4,7,'" + t_base_vchconfigList[100] + "',0 union all "
                + "select 4,8,'" + t_base_vchconfigList[101] + "',0 union all "
                + "select 4,11,'" + t_base_vchconfigList[102] + "',1 union all "
                + "select 4,17,'" + t_base_vchconfigList[103] + "',0 union all "
                + "select 4,18,'" + t_base_vchconfigList[104] + "',0 union all "
                + "select 4,19,'" + t_base_vchconfigList[105] + "',0 union all "
                + "select 150,4,'" + t_base_vchconfigList[106] + "',1 union all "
                + "select 150,7,'" + t_base_vchconfigList[107] + "',0 union all "
                + "select 150,8,'" + t_base_vchconfigList[108] + "',0 union all "
                + "select 150,10,'" + t_base_vchconfigList[109] + "',1 union all "
                + "select 150,5,'" + t_base_vchconfigList[110] + "',1 union all "
                + "select 150,11,'" + t_base_vchconfigList[111] + "',1 union all "
                + "select 150,17,'" + t_base_vchconfigList[112] + "',0 union all "
                + "select 150,18,'" + t_base_vchconfigList[113] + "',0 union all "
                + "select 150,19,'" + t_base_vchconfigList[114] + "',0 union all "
                + "select 11,14,'" + t_base_vchconfigList[115] + "',0 union all "
                + "select 11,15,'" + t_base_vchconfigList[116] + "',0 union all "
                + "select 11,16,'" + t_base_vchconfigList[117] + "',0 union all "
                + "select 45,14,'" + t_base_vchconfigList[118] + "',0 union all "
                + "select 34,14,'" + t_base_vchconfigList[119] + "',0 union all "
                + "select 6,14,'" + t_base_vchconfigList[120] + "',0");

        // Rows tied to a loginid and btypeid, holding a picture path and name, a text date,
        // mobileno, baidux and baiduy as text, and an address.
        db.execSQL("CREATE TABLE [t_store_displaypromotional] "
                + " ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
                + " [loginid] nvarchar(25), [btypeid] nvarchar(25),"
                + "[cname] nvarchar(25),[details] nvarchar(25), [picpath] nvarchar(255), [picname] nvarchar"
                + "(255),[date] nvarchar(25), [mobileno] nvarchar(50), [baidux] nvarchar(50), [baiduy] "
                + "nvarchar(50),[address] nvarchar(255))");
        // Same columns as t_store_displaypromotional except cname.
        db.execSQL("CREATE TABLE [t_store_competingproducts] "
                + " ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
                + " [loginid] nvarchar(25),[btypeid] nvarchar(25),[details] nvarchar(25), [picpath]"
                + " nvarchar(255), [picname] nvarchar(255), [date] nvarchar(25), [mobileno] "
                + "nvarchar(50), [baidux] nvarchar(50), [baiduy] nvarchar(50),[address] nvarchar(255))");
        // Sign-in rows. date is declared datetime here, whereas the two tables above use
        // nvarchar(25). ctypeid, vchcode, vchtype and signfrom are the four columns that version 4
        // adds on upgrade.
        db.execSQL("CREATE TABLE [t_store_signin] "
                + " ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
                + " [loginid] nvarchar(25),[loginname] nvarchar(25),[details] nvarchar(255),"
                + "[address] nvarchar(255), [date] datetime, [mobileno] nvarchar(50), [baidux] nvarchar(50), [baiduy] "
                + "nvarchar(50),[ctypeid] nvarchar(50),[vchcode] int,[vchtype] int, [signfrom] nvarchar(50))");
        // Keyed by the text rec, so each rec value holds one autosigntime. A second insert with
        // the same rec fails unless a conflict clause replaces the row.
        db.execSQL("CREATE TABLE [t_store_signintimer] "
                + " ([rec] nvarchar(20) PRIMARY KEY , "
                + " [autosigntime] nvarchar(25))");
        //通知、推荐、促销表
        db.execSQL("CREATE TABLE [t_sys_notice] "
                + " ([rec] INTEGER NOT NULL PRIMARY KEY, [title] nvarchar(200),"
                + "[comment] nvarchar(4000),[time] datetime,[efullname] nvarchar(50),[picname] "
                + "nvarchar(4000),[picpath] nvarchar(4000), announcementtype int not null default 0, " +
                "operatorid nvarchar(50) not null default '',noticerid nvarchar(4000) not null default " +
                "'', prioritytype nvarchar(50) not null default 'ordinary', noticefrom nvarchar(50) " +
                "not null default 'mobile',modifytime [datetime] not null default '',modifyid nvarchar" +
                "(50) not null default '',sourceid int not null default 0,replaycount int not null default" +
                " 0,iscmsend int not null default 0 )");
        // rec is an INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid and a given
        // rec value can be stored directly. t_sys_notice above and t_sys_promotion below follow
        // the same rule.
        db.execSQL("CREATE TABLE [t_sys_recommend] "
                + " ([rec] INTEGER NOT NULL PRIMARY KEY, [title] nvarchar(200),"
                + "[comment] nvarchar(4000),[time] datetime,[pfullname] nvarchar(4000),[price] "
                + "float,[picname] nvarchar(100),[picpath] nvarchar(200),[efullname] nvarchar(50))");
        // itemdate is a second datetime column alongside time. As in the notice and recommend
        // tables, rows hold picname and picpath text rather than image data.
        db.execSQL("CREATE TABLE [t_sys_promotion] "
                + " ([rec] INTEGER NOT NULL PRIMARY KEY, [title] nvarchar(200), "
                + " [comment] nvarchar(4000),[time] datetime,[efullname] nvarchar(50),[itemdate] "
                + "datetime,[picname] nvarchar(100),[picpath] nvarchar(200))");
        //质检表
        db.execSQL("CREATE TABLE [inspectiondlyndx] \n"
                + " ([vchcode] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [vchtype] "
                + "integer,[sourcevchtype] integer,[sourcevchcode] integer, [date]"
                + " nvarchar(10) default '', [arrivedate] nvarchar(10) default "
                + "'', [loginid] nvarchar(100) default '', [btypeid] nvarchar(25)"
                + " default '', [dtypeid] nvarchar(25) default '', [etypeid] nvarch"
                + "ar(25) default '', [ktypeid] nvarchar(25) default '', [ktypeid2"
                + "] nvarchar(25) default '',[userdefined01] nvarchar(50) default "
                + "'',[userdefined02] nvarchar(50)  default '', [userdefined03] nva"
                + "rchar(50) default '', [submitcount] integer  default 0, summary"
                + " nvarchar(256)  default '', [over] integer  default 1, [number]"
                + " nvarchar(60) default '',[inspectiondate] nvarchar(50)  default"
                + " '',[inspecterid] nvarchar(100) default '',[inspectionsummary] "
                + "nvarchar(256) default '',[inspectionktypeid] nvarchar(25) defau"
                + "lt '',[qtyall] decimal(18,4) default 0,[inspectedqty] decimal(1"
                + "8,4) default 0,[inspectqty] decimal(18,4) default 0,[pubufts] i"
                + "nteger default 0 )");
        // Inspection lines. Besides their own vchcode and vchtype they carry sourcevchcode,
        // sourcevchtype and sourcedlyorder. No foreign keys are declared, so those values are not
        // checked against any table. prodate is the column version 4 adds on upgrade.
        db.execSQL("CREATE TABLE [inspectionbakdly] \n"
                + "([dlyorder] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [vchco"
                + "de] integer,[vchtype] integer, [sourcevchcode] integer,[sourcevchtype] integer,"
                + "[sourcedlyorder] integer  default 0,[ptypeid] nvarchar(50)  def"
                + "ault '',[needinspectqty] decimal(18,4)  default 0, [inspectedqty"
                + "] decimal(18,4)  default 0,[qty] decimal(18,4) default 0,[inspe"
                + "ctqty] decimal(18,4) default 0, unit int default 0, comment nva"
                + "rchar(255) default '', blockno nvarchar(255) default '',prodate nvarchar(10) default '',rownum integer default 0, isdownload integer default 0,[downloaddate] nvarchar(10) default '')");
        // A reduced copy of inspectionbakdly: the same columns up to inspectqty, without qty,
        // unit, comment, blockno, prodate, rownum, isdownload and downloaddate.
        db.execSQL("CREATE TABLE [inspectionbakdlytemp] \n"
                + " ([dlyorder] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [vchco"
                + "de] integer,[vchtype] integer, [sourcevchcode] integer,[sourcevchtype] integer,"
                + "[sourcedlyorder] integer  default 0,[ptypeid] nvarchar(50)  def"
                + "ault '',[needinspectqty] decimal(18,4)  default 0, [inspectedqty"
                + "] decimal(18,4)  default 0,[inspectqty] decimal(18,4) default 0"
                + " )");
        //商品库存表
        db.execSQL("CREATE TABLE [goodsstocks] \n"
                + " ([ptypeid] nvarchar(50) default '', [ktypeid] nvarchar(25) "
                + "default '',[qty] decimal(18,4) default 0, [qtyother] decimal(18,4)"
                + " default 0,[custom1] nvarchar(66) default '',[custom2] nvarchar"
                + "(66) default '',[blockno] nvarchar(20) default '', [prodate] n"
                + "varchar(10) default '', [custom3] nvarchar(50) default ''"
                + ", [custom4] nvarchar(50) default '',"
                + "[goodsorder]  int default 0,[custom1typeid]"
                + " nvarchar(50) default '',[custom2typeid] nvarchar(50) default '')");
        //OA 相关表创建
        doOACreate(db);
        //创建开单模版详情选项
        doUpdateBillDetail(db);
    }

    /**
     * Applies each step whose threshold lies above oldVersion and at or below newVersion, oldest
     * first, so one call can span several steps. For example, old 3 and new 8 run the blocks for
     * 4, 5, 6, 7 and 8 in that order, while old 6 and new 8 run only 7 and 8. Every test requires
     * oldVersion to be below the threshold, so a downgrade, where old is above new, matches no
     * block.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 4 && newVersion >= 4) {
            // Before adding any columns, version 4 empties the document headers and lines, the
            // product list, the sign-ins and the inspection lines. Those rows are lost and nothing
            // here restores them. inspectiondlyndx is not emptied; only its lines table is.
            db.execSQL("delete from dlyndx");
            db.execSQL("delete from bakdly");
            db.execSQL("delete from t_base_ptype");
            db.execSQL("delete from t_store_signin");
            db.execSQL("delete from inspectionbakdly");
            // Each column is added only when checkColumnExists does not find it, so this step also
            // works on databases that already have some of the columns. SQLite's ALTER TABLE ADD
            // appends the column at the end of the table and gives existing rows the default
            // value.
            if (checkColumnExists(db, "dlyndx", "account") == false) {
                db.execSQL("alter table dlyndx add account nvarchar(50) default '' ");
            }
            if (checkColumnExists(db, "dlyndx", "accounttotal") == false) {
                db.execSQL("alter table dlyndx add accounttotal decimal(18,2) default 0 ");
            }
            if (checkColumnExists(db, "dlyndx", "wipezerototal") == false) {
                db.execSQL("alter table dlyndx add wipezerototal decimal(18,2) default 0 ");
            }
            if (checkColumnExists(db, "dlyndx", "realtotal") == false) {
                db.execSQL("alter table dlyndx add realtotal decimal(18,2) default 0 ");
            }
            // These bakdly columns use the same types and defaults as the bakdly definition in
            // onCreate.
            if (checkColumnExists(db, "bakdly", "blockno") == false) {
                db.execSQL("alter table bakdly add blockno nvarchar(20) default '' ");
            }
            if (checkColumnExists(db, "bakdly", "prodate") == false) {
                db.execSQL("alter table bakdly add prodate nvarchar(10) default '' ");
            }
            if (checkColumnExists(db, "bakdly", "goodsno") == false) {
                db.execSQL("alter table bakdly add goodsno int default 0 ");
            }
            if (checkColumnExists(db, "bakdly", "userdefined01") == false) {
                db.execSQL("alter table bakdly add userdefined01 nvarchar(50) default '' ");
            }
            if (checkColumnExists(db, "bakdly", "userdefined02") == false) {
                db.execSQL("alter table bakdly add userdefined02 nvarchar(50) default '' ");
            }
            // goodsstocks is created here only when tabbleIsExist reports it missing. The
            // statement matches the one in onCreate, so both paths produce the same table.
            if (tabbleIsExist(db, "goodsstocks") == false) {
                db.execSQL("CREATE TABLE [goodsstocks] \n"
                        + " ([ptypeid] nvarchar(50) default '', [ktypeid] nvarchar(25) "
                        + "default '',[qty] decimal(18,4) default 0, [qtyother] decimal(18,4)"
                        + " default 0,[custom1] nvarchar(66) default '',[custom2] nvarchar"
                        + "(66) default '',[blockno] nvarchar(20) default '', [prodate] n"
                        + "varchar(10) default '', [custom3] nvarchar(50) default ''"
                        + ", [custom4] nvarchar(50) default '',"
                        + "[goodsorder]  int default 0,[custom1typeid]"
                        + " nvarchar(50) default '',[custom2typeid] nvarchar(50) default '')");
            }
            // The product and account tables were not both emptied above: t_base_ptype is empty at
            // this point, while existing t_base_atypecw rows receive the defaults 0.
            if (checkColumnExists(db, "t_base_ptype", "bblockno") == false) {
                db.execSQL("alter table t_base_ptype add bblockno int default 0 ");
            }
            if (checkColumnExists(db, "t_base_atypecw", "cashorbank") == false) {
                db.execSQL("alter table t_base_atypecw add cashorbank bit default 0 ");
            }
            if (checkColumnExists(db, "dlyndx", "isar") == false) {
                db.execSQL("alter table dlyndx add isar bit default 0 ");
            }
            // t_store_signin was emptied above, so these four columns start with no existing rows
            // to fill.
            if (checkColumnExists(db, "t_store_signin", "ctypeid") == false) {
                db.execSQL("alter table t_store_signin add ctypeid nvarchar(50) default '' ");
            }
            if (checkColumnExists(db, "t_store_signin", "vchcode") == false) {
                db.execSQL("alter table t_store_signin add vchcode  int default 0 ");
            }
            if (checkColumnExists(db, "t_store_signin", "vchtype") == false) {
                db.execSQL("alter table t_store_signin add vchtype   int default 0 ");
            }
            if (checkColumnExists(db, "t_store_signin", "signfrom") == false) {
                db.execSQL("alter table t_store_signin add signfrom  varchar(50) default '' ");
            }
            if (checkColumnExists(db, "inspectionbakdly", "prodate") == false) {
                db.execSQL("alter table inspectionbakdly add prodate nvarchar(10) default '' ");
            }
            // Only printblockno is checked, but its absence triggers the insert of all five
            // settings. If printblockno is already present, none of the five is added, even if
            // some of the others are missing.
            if (!sysconfigIsExist(db, "printblockno")) {
                db.execSQL("insert into [t_sys_config](name,value)"
                        + " select 'printblockno', 'false' UNION All "
                        + " select 'printprodate', 'false' UNION All "
                        + " select 'previousblockno', 'true' UNION All "
                        + " select 'receiveaccount', '' UNION All "
                        + " select 'payaccount', '' ");
            }
        }
        // Version 5 adds the bautodeletesumbitbill setting and three t_sys_loginuser columns, each
        // behind its own check.
        if (oldVersion < 5 && newVersion >= 5) {
            if (!sysconfigIsExist(db, "bautodeletesumbitbill")) {
                db.execSQL("insert into [t_sys_config](name,value)"
                        + " select 'bautodeletesumbitbill', 'true' ");
            }
            if (checkColumnExists(db, "t_sys_loginuser", "cpartype") == false) {
                db.execSQL("alter table t_sys_loginuser add cpartype nvarchar(66) default '' ");
            }
            if (checkColumnExists(db, "t_sys_loginuser", "cpartypeid") == false) {
                db.execSQL("alter table t_sys_loginuser add cpartypeid nvarchar(25) default '' ");
            }
            if (checkColumnExists(db, "t_sys_loginuser", "cparcode") == false) {
                db.execSQL("alter table t_sys_loginuser add cparcode nvarchar(26) default '' ");
            }
        }
        // Version 6 adds the sys column to t_sys_shortcutmenu and three settings. Each setting is
        // checked and inserted on its own, so an existing row for one name does not block the
        // others.
        if (oldVersion < 6 && newVersion >= 6) {
            if (checkColumnExists(db, "t_sys_shortcutmenu", "sys") == false) {
                db.execSQL("alter table t_sys_shortcutmenu add sys nvarchar(50) default '' ");
            }
            if (!sysconfigIsExist(db, "printunit")) {
                db.execSQL("insert into [t_sys_config](name,value)"
                        + " select 'printunit', 'false' ");
            }
            if (!sysconfigIsExist(db, "savecompanymsg")) {
                db.execSQL("insert into [t_sys_config](name,value)"
                        + " select 'savecompanymsg', 'true' ");
            }
            if (!sysconfigIsExist(db, "usediffupdate")) {
                db.execSQL("insert into [t_sys_config](name,value)"
                        + " select 'usediffupdate', 'true' ");
            }
        }
        //添加OA相关表，修改公告表
        if (oldVersion < 7 && newVersion >= 7) {
            // doOAUpgrade decides for itself whether anything needs doing, based on whether
            // t_app_messages exists.
            doOAUpgrade(db);
        }
        //创建并修改开单模版相关表
        if (oldVersion < 8 && newVersion >= 8) {
            //创建开单模版详情选项
            doUpdateBillDetail(db);
            //开单模版主表，比dlyndx多一个templetname字段
            db.execSQL("CREATE TABLE if not exists [dlyndxtemplet] ([vchcode] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                    + "[vchtype] integer,[templetname] nvarchar(25) default '', [date] nvarchar(10), [arrivedate] nvarchar(10), [loginid] nvarchar(100), "
                    + "[btypeid] nvarchar(25), [dtypeid] nvarchar(25), [etypeid] nvarchar(25), [ktypeid] nvarchar(25), "
                    + "[ktypeid2] nvarchar(25),[userdefined01] nvarchar(50),[userdefined02] nvarchar(50), "
                    + "[userdefined03] nvarchar(50), [submitcount] integer, summary nvarchar(256), "
                    + "system nvarchar(50), account nvarchar(50) default '', accounttotal decimal(18,2) default 0, "
                    + "wipezerototal decimal(18,2) default 0, realtotal decimal(18,2) default 0, isar bit default 0)");
            //开单模版明细表
            db.execSQL("CREATE TABLE if not exists  [bakdlytemplet] ([dlyorder] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                    + "[vchcode] integer, [ptypeid] nvarchar(50),[atypeid] nvarchar(50),[qty] decimal(18,4), "
                    + "price decimal(18,4), discount decimal(18,4), total decimal(18,2), unit int, comment nvarchar(255), "
                    + "blockno nvarchar(20) default '',prodate nvarchar(10) default '', goodsno int default 0,[userdefined01]" +
                    " nvarchar(50) default '',[userdefined02] nvarchar(50) default '',freedom01 nvarchar(60) default '', freedom02 nvarchar" +
                    "(60) default '', freedom03 nvarchar(60) default '')");
            //bakdly加freedom01、freedom02、freedom03字段
            if (checkColumnExists(db, "bakdly", "freedom01") == false) {
                // With the three freedom columns, bakdly gets the same columns as bakdlytemplet
                // and as the onCreate definition of bakdly.
                db.execSQL("alter table bakdly add freedom01 nvarchar(60) default '' ");
            }
            if (checkColumnExists(db, "bakdly", "freedom02") == false) {
                db.execSQL("alter table bakdly add freedom02 nvarchar(60) default '' ");
            }
            if (checkColumnExists(db, "bakdly", "freedom03") == false) {
                db.execSQL("alter table bakdly add freedom03 nvarchar(60) default '' ");
            }
            // One check on useprompteprint governs both inserted settings, so
            // prompteprintimmediately is added only together with it.
            if (!sysconfigIsExist(db, "useprompteprint")) {
                db.execSQL("insert into [t_sys_config](name,value)"
                        + " select 'useprompteprint', 'false' union all "
                        + " select 'prompteprintimmediately', 'false' ");
            }
        }
    }

    /**
     * Reports whether t_base_vchconfigdetail already has a row whose titlename equals configname.
     * The query returns the constant 1 for each matching row, so moveToNext succeeds exactly when
     * at least one row matches, and the count test then sees 1. A null name returns false without
     * a query, as does any query error, such as a missing table.
     */
    public boolean sysdetailconfigIsExist(SQLiteDatabase db, String configname) {
        boolean result = false;
        if (null != configname) {
            Cursor cursor = null;
            try {
                String sql = "select 1 from t_base_vchconfigdetail where titlename =? ";
                cursor = db.rawQuery(sql, new String[]{configname});
                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        result = true;
                    }
                }
            } catch (Exception e) {
                // The exception is swallowed rather than passed up, so a failed probe does not
                // abort the create or upgrade. The caller then treats the rows as absent.
                result = false;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    //创建开单模版详情选项
    public void doUpdateBillDetail(SQLiteDatabase db) {
        // Creates the detail settings table only when it is absent, so the same method works in
        // onCreate and in the version 8 step. It has the same shape and composite key (vchtype,
        // datatype) as t_base_vchconfig, so each pair may appear only once.
        db.execSQL("CREATE TABLE if not exists [t_base_vchconfigdetail] ([vchtype] integer, [datatype] integer,"
                + "[titlename] nvarchar(50),[visible] bit,"
                + "constraint pk_vchconfig primary key (vchtype,datatype))");
        // The insert below reads entries 0 through 79, so this array needs at least 80 entries. A
        // shorter one throws ArrayIndexOutOfBoundsException while the statement is being built.
        String[] t_base_vchconfigdetailList = WlbMiddlewareApplication.getInstance().getResources().getStringArray(R.array.t_base_vchconfigdetail);
        // The whole 80-row seed is skipped once any row carries this literal title. Running the
        // method again therefore does not insert duplicate pairs, but if such a row exists,
        // missing rows are not filled in either.
        if (!sysdetailconfigIsExist(db, "批号")) {
            // Eighty rows in one UNION ALL insert. Types 11, 45, 34, 6, 151 and 150 get datatypes
            // 0 through 7; type 21 gets 0, 1 and 3 through 7; types 10000 through 10005 get 0, 1,
            // 3 and 4; type 4 gets only datatype 4. Datatypes 2 and 3 are marked visible wherever
            // they appear, and every other row, including type 4's single row, is hidden.
            db.execSQL(
                    "insert into [t_base_vchconfigdetail](vchtype,datatype,titlename,visible) select 11,0,'" + t_base_vchconfigdetailList[0] + "',0 union all "
                            + "select 11,1,'" + t_base_vchconfigdetailList[1] + "',0 union all "
                            + "select 11,2,'" + t_base_vchconfigdetailList[2] + "',1 union all "
                            + "select 11,3,'" + t_base_vchconfigdetailList[3] + "',1 union all "
                            + "select 11,4,'" + t_base_vchconfigdetailList[4] + "',0 union all "
                            + "select 11,5,'" + t_base_vchconfigdetailList[5] + "',0 union all "
                            + "select 11,6,'" + t_base_vchconfigdetailList[6] + "',0 union all "
                            + "select 11,7,'" + t_base_vchconfigdetailList[7] + "',0 union all "


                            + "select 45,0,'" + t_base_vchconfigdetailList[8] + "',0 union all "
                            + "select 45,1,'" + t_base_vchconfigdetailList[9] + "',0 union all "
                            + "select 45,2,'" + t_base_vchconfigdetailList[10] + "',1 union all "
                            + "select 45,3,'" + t_base_vchconfigdetailList[11] + "',1 union all "
                            + "select 45,4,'" + t_base_vchconfigdetailList[12] + "',0 union all "
                            + "select 45,5,'" + t_base_vchconfigdetailList[13] + "',0 union all "
                            + "select 45,6,'" + t_base_vchconfigdetailList[14] + "',0 union all "
                            + "select 45,7,'" + t_base_vchconfigdetailList[15] + "',0 union all "


                            + "select 34,0,'" + t_base_vchconfigdetailList[16] + "',0 union all "
                            + "select 34,1,'" + t_base_vchconfigdetailList[17] + "',0 union all "
                            + "select 34,2,'" + t_base_vchconfigdetailList[18] + "',1 union all "
                            + "select 34,3,'" + t_base_vchconfigdetailList[19] + "',1 union all "
                            + "select 34,4,'" + t_base_vchconfigdetailList[20] + "',0 union all "
                            + "select 34,5,'" + t_base_vchconfigdetailList[21] + "',0 union all "
                            + "select 34,6,'" + t_base_vchconfigdetailList[22] + "',0 union all "
                            + "select 34,7,'" + t_base_vchconfigdetailList[23] + "',0 union all "


                            + "select 6,0,'" + t_base_vchconfigdetailList[24] + "',0 union all "
                            + "select 6,1,'" + t_base_vchconfigdetailList[25] + "',0 union all "
                            + "select 6,2,'" + t_base_vchconfigdetailList[26] + "',1 union all "
                            + "select 6,3,'" + t_base_vchconfigdetailList[27] + "',1 union all "
                            + "select 6,4,'" + t_base_vchconfigdetailList[28] + "',0 union all "
                            + "select 6,5,'" + t_base_vchconfigdetailList[29] + "',0 union all "
                            + "select 6,6,'" + t_base_vchconfigdetailList[30] + "',0 union all "
                            + "select 6,7,'" + t_base_vchconfigdetailList[31] + "',0 union all "


                            + "select 21,0,'" + t_base_vchconfigdetailList[32] + "',0 union all "
                            + "select 21,1,'" + t_base_vchconfigdetailList[33] + "',0 union all "
                            + "select 21,3,'" + t_base_vchconfigdetailList[34] + "',1 union all "
                            + "select 21,4,'" + t_base_vchconfigdetailList[35] + "',0 union all "
                            + "select 21,5,'" + t_base_vchconfigdetailList[36] + "',0 union all "
                            + "select 21,6,'" + t_base_vchconfigdetailList[37] + "',0 union all "
                            + "select 21,7,'" + t_base_vchconfigdetailList[38] + "',0 union all "


                            + "select 10001,0,'" + t_base_vchconfigdetailList[39] + "',0 union all "
                            + "select 10001,1,'" + t_base_vchconfigdetailList[40] + "',0 union all "
                            + "select 10001,3,'" + t_base_vchconfigdetailList[41] + "',1 union all "
                            + "select 10001,4,'" + t_base_vchconfigdetailList[42] + "',0 union all "


                            + "select 10000,0,'" + t_base_vchconfigdetailList[43] + "',0 union all "
                            + "select 10000,1,'" + t_base_vchconfigdetailList[44] + "',0 union all "
                            + "select 10000,3,'" + t_base_vchconfigdetailList[45] + "',1 union all "
                            + "select 10000,4,'" + t_base_vchconfigdetailList[46] + "',0 union all "


                            + "select 10002,0,'" + t_base_vchconfigdetailList[47] + "',0 union all "
                            + "select 10002,1,'" + t_base_vchconfigdetailList[48] + "',0 union all "
                            + "select 10002,3,'" + t_base_vchconfigdetailList[49] + "',1 union all "
                            + "select 10002,4,'" + t_base_vchconfigdetailList[50] + "',0 union all "


                            + "select 10004,0,'" + t_base_vchconfigdetailList[51] + "',0 union all "
                            + "select 10004,1,'" + t_base_vchconfigdetailList[52] + "',0 union all "
                            + "select 10004,3,'" + t_base_vchconfigdetailList[53] + "',1 union all "
                            + "select 10004,4,'" + t_base_vchconfigdetailList[54] + "',0 union all "


                            + "select 10003,0,'" + t_base_vchconfigdetailList[55] + "',0 union all "
                            + "select 10003,1,'" + t_base_vchconfigdetailList[56] + "',0 union all "
                            + "select 10003,3,'" + t_base_vchconfigdetailList[57] + "',1 union all "
                            + "select 10003,4,'" + t_base_vchconfigdetailList[58] + "',0 union all "


                            + "select 10005,0,'" + t_base_vchconfigdetailList[59] + "',0 union all "
                            + "select 10005,1,'" + t_base_vchconfigdetailList[60] + "',0 union all "
                            + "select 10005,3,'" + t_base_vchconfigdetailList[61] + "',1 union all "
                            + "select 10005,4,'" + t_base_vchconfigdetailList[62] + "',0 union all "


                            + "select 151,0,'" + t_base_vchconfigdetailList[63] + "',0 union all "
                            + "select 151,1,'" + t_base_vchconfigdetailList[64] + "',0 union all "
                            + "select 151,2,'" + t_base_vchconfigdetailList[65] + "',1 union all "
                            + "select 151,3,'" + t_base_vchconfigdetailList[66] + "',1 union all "
                            + "select 151,4,'" + t_base_vchconfigdetailList[67] + "',0 union all "
                            + "select 151,5,'" + t_base_vchconfigdetailList[68] + "',0 union all "
                            + "select 151,6,'" + t_base_vchconfigdetailList[69] + "',0 union all "
                            + "select 151,7,'" + t_base_vchconfigdetailList[70] + "',0 union all "


                            + "select 4,4,'" + t_base_vchconfigdetailList[71] + "',0 union all "


                            + "select 150,0,'" + t_base_vchconfigdetailList[72] + "',0 union all "
                            + "select 150,1,'" + t_base_vchconfigdetailList[73] + "',0 union all "
                            + "select 150,2,'" + t_base_vchconfigdetailList[74] + "',1 union all "
                            + "select 150,3,'" + t_base_vchconfigdetailList[75] + "',1 union all "
                            + "select 150,4,'" + t_base_vchconfigdetailList[76] + "',0 union all "
                            + "select 150,5,'" + t_base_vchconfigdetailList[77] + "',0 union all "
                            + "select 150,6,'" + t_base_vchconfigdetailList[78] + "',0 union all "
                            + "select 150,7,'" + t_base_vchconfigdetailList[79] + "',0 ");
        }
    }

    //创建OA相关表
    public void doOACreate(SQLiteDatabase db) {
        // Creates the OA tables and seeds three fixed lookup lists; it is called from onCreate and
        // from doOAUpgrade. The CREATE TABLE statements have no if not exists clause, so running
        // this where one of the tables already exists makes execSQL throw. doOAUpgrade calls it
        // only when t_app_messages is missing. In t_app_messages, msgcount is text that defaults
        // to '0', not an integer.
        db.execSQL("create table [t_app_messages]"
                + "([_id] integer not null primary key autoincrement,"
                + "msgtype int not null default 0, "
                + "msgcount nvarchar(50) not null default '0', "
                + "msgtypefullname nvarchar(50) not null default '',"
                + "createtime nvarchar(50) not null default '',"
                + "content nvarchar(250) not null default '',"
                + "msgtypename nvarchar(50) not null default ''"
                + ")");
        // Individual messages. rec is decimal(18,0) with default 0 rather than a key. sender,
        // receiver, content, type and typename are NOT NULL with no default, so every insert must
        // supply them; all other NOT NULL columns have defaults.
        db.execSQL("CREATE TABLE [t_app_message] "
                + "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
                + "[rec] decimal(18,0) NOT NULL default 0, "
                + "[createtime] [datetime] not null default '',"
                + "[sender] [nvarchar](25) not null,"
                + "[receiver] [nvarchar](25) not null,"
                + "[content] [nvarchar](500) not null,"
                + "[type] [int] not null,"
                + "[typename] [nvarchar](20) not null,"
                + "[readtime] [datetime] not null default '',"
                + "[vchcode] [int] not null default 0,"
                + "[vchtype] [int] not null default 0,"
                + "[msgrec] [int] not null default 0,"
                + "picname nvarchar(4000) not null default ''  ,"
                + "picpath nvarchar(4000) not null default '', "
                + "[msgfrom] [nvarchar](20) not null default 'wlbserver',"
                + "sourceid decimal(18,0) not null default 0,"
                + "iscmsend int not null default 0,"
                + "issend int not null default 0 "
                + ")");
        // _id is the row key, while typeid holds the codes 0 to 5 written by the seed below. rec
        // stays at its default 0 for seeded rows.
        db.execSQL("CREATE TABLE [t_app_repeattype] "
                + "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
                + "[rec] INTEGER NOT NULL default 0, "
                + "[typeid] int not null default 1, "
                + "name nvarchar(50) not null default '' "
                + ") ");
        // Six fixed options in one statement. The labels are stored exactly as written, and typeid
        // runs from 0 to 5 in the listed order.
        db.execSQL("insert into [t_app_repeattype](typeid,name)"
                + " select 0,'永不'  UNION All "
                + " select 1,'每天'  UNION All "
                + " select 2,'每周'  UNION All "
                + " select 3,'每两周'  UNION All "
                + " select 4,'每月' UNION ALL "
                + " select 5,'每年' ");
        // Same shape as t_app_repeattype: _id, rec, typeid and name.
        db.execSQL("CREATE TABLE [t_app_remindtype] "
                + "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
                + "[rec] INTEGER NOT NULL default 0, "
                + "[typeid] int not null default 1, "
                + "name nvarchar(50) not null default '' "
                + ") ");
        // Ten options with typeid 0 to 9, inserted in the listed order.
        db.execSQL("insert into [t_app_remindtype](typeid,name)"
                + " select 0,'无'   UNION All "
                + " select 1,'事件发生时'   UNION All "
                + " select 2,'5分钟前'   UNION All "
                + " select 3,'15分钟前'   UNION All "
                + " select 4,'30分钟前' UNION ALL "
                + " select 5,'1小时前' UNION ALL "
                + " select 6,'2小时前' UNION ALL "
                + " select 7,'1天前'  UNION ALL "
                + " select 8,'2天前'  UNION ALL "
                + " select 9,'1周前'   ");
        // Stores a text date together with its year, month and day as separate integers, all
        // defaulting to an empty string or 0.
        db.execSQL("CREATE TABLE [t_app_tempscheduledatetag] "
                + "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
                + "[date] nvarchar(25) NOT NULL default '', "
                + "[year] int not null default 0, "
                + "month int not null default 0,"
                + "day int not null default 0"
                + ") ");
        // operatorid is the only NOT NULL column without a default, so every insert must supply
        // it. repeattype and remindtype default to 1, and the datetime columns default to the
        // empty string.
        db.execSQL("CREATE TABLE [t_app_schedule] "
                + "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
                + "[rec] decimal(18,0) NOT NULL default 0, "
                + "[createtime] [datetime] not null default '', "
                + "[starttime] [datetime] not null default '', "
                + "[endtime] [datetime] not null default '', "
                + "repeattype int not null default 1, "
                + "repeatenddate [datetime] not null default '', "
                + "[title] [nvarchar](500) not null default '',"
                + "[content] [nvarchar](500) not null default '',"
                + "remindtype int not null default 1, "
                + "schedulefrom [nvarchar](20) not null default 'schedule', "
                + "operatorid [nvarchar](25) not null, "
                + "modifytime [datetime] not null default '',"
                + "modifyid nvarchar(50) not null default '',"
                + "iscmsend int not null default 0, "
                + "sourceid decimal(18,0) not null default 0, "
                + "idtag nvarchar(10) not null default '' "
                + ") ");
        // Replies are tied to a row elsewhere only through the value in noticerec. No foreign key
        // is declared, so deleting the row they point to leaves the replies in place.
        db.execSQL("CREATE TABLE [t_app_noticereplay] "
                + "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
                + "[rec] decimal(18,0) NOT NULL default 0, "
                + "[replayid] nvarchar(50) not null default '', "
                + "replaytime [datetime] not null default '', "
                + "content nvarchar(255) not null default '',"
                + "noticerec decimal(18,0) not null default 0, "
                + "picname nvarchar(4000) not null default '',"
                + "picpath nvarchar(4000) not null default '',"
                + "secoundreplay nvarchar(50) not null default '',"
                + "replayfrom nvarchar(50) not null default '',"
                + "iscmsend int not null default 0,"
                + "sourceid decimal(18,0) not null default 0 "
                + ") ");
        // Same shape as the other lookup tables: _id, rec, typeid and name.
        db.execSQL("CREATE TABLE [t_app_taskremindtype] "
                + "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
                + "[rec] INTEGER NOT NULL default 0, "
                + "[typeid] int not null default 1, "
                + "[name] nvarchar(50) not null default '' "
                + ") ");
        // Ten options with typeid 0 to 9. The clock times in some labels are only part of the
        // stored text; nothing in this class schedules anything from them.
        db.execSQL("insert into [t_app_taskremindtype](typeid,name)"
                + " select 0,'开始时(8:30)'   UNION All "
                + " select 1,'开始1小时前'   UNION All "
                + " select 2,'开始2小时前'   UNION All "
                + " select 3,'开始1天前(8:30)' UNION ALL "
                + " select 4,'开始2天前(8:30)' UNION ALL "
                + " select 5,'结束时(17:30)' UNION ALL "
                + " select 6,'结束1小时前'  UNION ALL "
                + " select 7,'结束2小时前'  UNION ALL "
                + " select 8,'结束1天前(17:30)' UNION ALL "
                + " select 9,'结束2天前(17:30)'  ");
        // Tasks. Every column except _id is NOT NULL with a default, so an insert may leave any of
        // them out. isover defaults to 1 and prioritytype to 'middle'.
        db.execSQL("CREATE TABLE [t_app_task] "
                + "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
                + "[rec] decimal(18,0) NOT NULL default 0, "
                + "operatorid nvarchar(25) not null default '',"
                + "operatorname nvarchar(25) not null default '',"
                + "title nvarchar(500) not null default '',"
                + "[content] nvarchar(500) not null\t"
                + "default '', executor nvarchar(25) not null default '',"
                + "executorname nvarchar(500) not null default '',"
                + "createtime nvarchar(50) not null default '',"
                + "userpicname nvarchar(25) not null default '',"
                + "userpicpath nvarchar(25) not null default '',"
                + "starttime [datetime] not null default '',"
                + "endtime [datetime] not null default '',"
                + "remindtype int not null default 1,"
                + "prioritytype nvarchar(50) not null default 'middle',"
                + "isover int not null default 1,"
                + "hasschedule int not null default 0,"
                + "picname nvarchar(4000) not null default '',"
                + "picpath nvarchar(4000) not null default '',"
                + "taskfrom [nvarchar](50) not null default '',"
                + "sourceid decimal(18,0) not null default 0,"
                + "modifytime [datetime] not null default '',"
                + "modifyid nvarchar(50) not null default '',"
                + "iscmsend int not null default 0,"
                + "replaycount int not null default 0,"
                + "baffix int not null default 0 "
                + ") ");
        // The same columns as t_app_noticereplay plus operatorid, createtime and title. The link
        // column here is also named noticerec.
        db.execSQL("CREATE TABLE [t_app_taskreplay] "
                + "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
                + "[rec] decimal(18,0) NOT NULL default 0, "
                + "operatorid nvarchar(25) not null default '', "
                + "createtime datetime not null default '',"
                + "replayid nvarchar(50) not null\tdefault\t'', "
                + "replaytime [datetime] not null default '',"
                + "title nvarchar(500) not null default '',"
                + "content nvarchar(255) not null default '',"
                + "noticerec decimal(18,0) not null default 0,"
                + "picname nvarchar(4000) not null default '',"
                + "picpath nvarchar(4000) not null default '',"
                + "secoundreplay nvarchar(50) not null default '',"
                + "replayfrom [nvarchar](50) not null default '',"
                + "iscmsend int not null default 0,"
                + "sourceid decimal(18,0) not null default 0"
                + ") ");
        // Created empty. Unlike t_app_repeattype, t_app_remindtype and t_app_taskremindtype, this
        // table gets no seed rows in this method.
        db.execSQL("CREATE TABLE [t_app_activitytype] "
                + "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
                + "[rec] INTEGER NOT NULL default 0, "
                + "[typeid] int not null default 1, "
                + "name nvarchar(50) not null default '',"
                + "memo nvarchar(255) not null default '' "
                + ") ");
        // auditor and agree are nvarchar(4000) text with empty defaults. isover defaults to 0
        // here, not to 1 as in t_app_task.
        db.execSQL("CREATE TABLE [t_app_activities] "
                + "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
                + "[rec] decimal(18,0) NOT NULL default 0, "
                + "activitytype int not null default 0, "
                + "content nvarchar(500) not null default '',"
                + "auditor nvarchar(4000) not null default '',"
                + "picname nvarchar(4000) not null default '',"
                + "picpath nvarchar(4000) not null default '', "
                + "operatorid nvarchar(50) not null default '',"
                + "createtime [datetime] not null default '',"
                + "modifytime [datetime] not null default '',"
                + "modifyid nvarchar(50) not null default '',"
                + "activityfrom [nvarchar](50) not null default 'mobile',"
                + "sourceid decimal(18,0) not null default 0,"
                + "agree nvarchar(4000) not null default '',"
                + "\tisover int not null default 0,"
                + "replaycount int not null default 0"
                + ") ");
        // A smaller reply table without picture, secoundreplay or iscmsend columns. replayfrom
        // defaults to 'mobile'.
        db.execSQL("CREATE TABLE [t_app_activityreplay] "
                + "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
                + "[rec] decimal(18,0) NOT NULL default 0, "
                + "replayid nvarchar(50) not null default '', "
                + "replaytime [datetime] not null default '',"
                + "content nvarchar(255) not null default '', "
                + "noticerec decimal(18,0) not null default 0,"
                + "replayfrom [nvarchar](50) not null default 'mobile',"
                + "sourceid decimal(18,0) not null default 0 "
                + ") ");
        // Apart from _id, every column in this table is nullable and none has a default.
        db.execSQL("CREATE TABLE [t_common_loginuser] "
                + "([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,"
                + "[rec] nvarchar(25) ,"
                + "[usercode] nvarchar(26), "
                + "[type] nvarchar(25),"
                + "operator nvarchar(25),"
                + "[count] integer"
                + ")");
    }

    /**
     * Runs the version 7 migration only when t_app_messages is missing. A database that already
     * has that table is left unchanged by this method, including the loginuser columns, the notice
     * table and the settings. When the migration runs, doOACreate goes first, then the loginuser
     * columns, the notice rebuild and the three settings.
     */
    public void doOAUpgrade(SQLiteDatabase db) {
        if (tabbleIsExist(db, "t_app_messages") == false) {
            doOACreate(db);
            // All eight loginuser columns depend on one probe for dfullname: if dfullname exists,
            // none is added, and if it is missing, all eight are added in sequence.
            if (checkColumnExists(db, "t_sys_loginuser", "dfullname") == false) {
                // NOT NULL columns can be added to a table that already has rows because each one
                // has a non-null default, which SQLite requires for ADD COLUMN with NOT NULL.
                db.execSQL("alter table t_sys_loginuser add dfullname nvarchar(50)\tnot null default '' ");
                db.execSQL("alter table t_sys_loginuser add dtypeid nvarchar(50) not null default '' ");
                db.execSQL("alter table t_sys_loginuser add tel nvarchar(50) not null default '' ");
                db.execSQL("alter table t_sys_loginuser add email nvarchar(50) not null default '' ");
                db.execSQL("alter table t_sys_loginuser add picname nvarchar(4000) not null default '' ");
                db.execSQL("alter table t_sys_loginuser add picpath nvarchar(4000) not null default '' ");
                db.execSQL("alter table t_sys_loginuser add logincode nvarchar(50) not null default '' ");
                db.execSQL("alter table t_sys_loginuser add ismanager int not null default 0 ");
            }
            // When t_sys_notice lacks announcementtype, the table is rebuilt rather than altered.
            if (checkColumnExists(db, "t_sys_notice", "announcementtype") == false) {
                // Dropping the table discards every stored notice, and the new table starts empty.
                // It matches the onCreate definition except that efullname is declared
                // nvarchar(66) instead of 50, a length SQLite enforces in neither case.
                db.execSQL("DROP TABLE t_sys_notice ");
                db.execSQL("CREATE TABLE [t_sys_notice] "
                        + " ([rec] INTEGER NOT NULL PRIMARY KEY, [title] nvarchar(200),"
                        + "[comment] nvarchar(4000),[time] datetime,[efullname] nvarchar(66),[picname] "
                        + "nvarchar(4000),[picpath] nvarchar(4000), announcementtype int not null default 0, " +
                        "operatorid nvarchar(50) not null default '',noticerid nvarchar(4000) not null default " +
                        "'', prioritytype nvarchar(50) not null default 'ordinary', noticefrom nvarchar(50) " +
                        "not null default 'mobile',modifytime [datetime] not null default '',modifyid nvarchar" +
                        "(50) not null default '',sourceid int not null default 0,replaycount int not null default" +
                        " 0,iscmsend int not null default 0 )");
            }
            //补充 bautosign、barriveschedule、barrivetask 3个设置项
            if (!sysconfigIsExist(db, "bautosign")) {
                // Three settings inserted together, guarded only by the check for bautosign.
                db.execSQL("insert into [t_sys_config](name,value) "
                        + " select 'bautosign', 'true' UNION ALL  "
                        + "select 'barriveschedule','true' UNION ALL  "
                        + "select 'barrivetask','true' ");
            }
        }
    }

    // 按实际列名判断，避免表名或其他列名中含有该字符串时误判
    private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        // Reads the column names from a zero-row query. limit 0 returns no rows, but the cursor
        // still carries the table's column names, and getColumnIndex returns -1 for a name that is
        // absent. For example, on a dlyndx table without isar the index is -1 and the method
        // returns false, so onUpgrade issues the alter. A missing table makes rawQuery throw; the
        // exception is caught and reported as false.
        boolean result = false;
        Cursor cursor = null;
        try {
            // The table name is built into the SQL text because SQLite cannot bind identifiers as
            // ? parameters.
            String sql = "select * from " + tableName + " limit 0";
            cursor = db.rawQuery(sql, null);
            result = null != cursor && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            result = false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Checks sqlite_master for a table entry with exactly this name. count(*) always yields one
     * row, so moveToNext succeeds even when nothing matches, and the decision rests on the count:
     * 0 gives false and anything above 0 gives true. The type filter ignores views and indexes
     * with the same name. A null name returns false before any query runs, and query errors also
     * give false.
     */
    public boolean tabbleIsExist(SQLiteDatabase db, String tableName) {
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tableName});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            result = false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same pattern as sysdetailconfigIsExist, applied to t_sys_config.name. It returns true once
     * at least one row with that name exists, and false for a null name, no match, or a query
     * error such as a missing table. Only the first row is read, so duplicate names do not change
     * the result.
     */
    public boolean sysconfigIsExist(SQLiteDatabase db, String configname) {
        boolean result = false;
        if (null != configname) {
            Cursor cursor = null;
            try {
                String sql = "select 1 from t_sys_config where name =? ";
                cursor = db.rawQuery(sql, new String[]{configname});
                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        result = true;
                    }
                }
            } catch (Exception e) {
                result = false;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    // 数据库每次被打开时执行
    @Override
    public void onOpen(SQLiteDatabase db) {
        // Only delegates to the parent's onOpen; this class adds no per-open work.
        super.onOpen(db);
    }
}
