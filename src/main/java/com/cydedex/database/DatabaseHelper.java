/*
 * Manages a local SQLite database at schema version 4 through Android's SQLiteOpenHelper. When the
 * file is new, onCreate runs createTables, which builds every table. When the file holds an older
 * version, onUpgrade adds the missing columns with ALTER TABLE. All methods share one connection
 * in the database field: createTables stores the helper's handle there, executeStatement replaces
 * it with a writable handle and closes it, runQuery reuses it if it is still open or else opens a
 * readable one, and close() shuts it. A Cursor from runQuery reads through that shared handle, so
 * closing the handle affects callers still reading.
 */
package com.cydedex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydedex.support.util.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

    Context context = null;

    // Set once an upgrade to version 4 has added the home id columns.
    public static boolean columnsAdded = false;

    /**
     * Shared handle read and replaced by createTables, executeStatement and runQuery. It may be
     * null or closed, so runQuery and close() check isOpen() before use.
     */
    public SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        // Passing version 4 means SQLiteOpenHelper calls onCreate for a new file and onUpgrade
        // when the stored version is lower. The null factory selects the default cursor.
        super(context, "iSmartAlarm.DB", null, 4);
        this.context = context;
    }

    @Override
    public void close() {
        try {
            if (database != null
                    && database.isOpen()) {
                // If a transaction is still open, endTransaction ends it before the close. Without
                // setTransactionSuccessful, that rolls the transaction back. Exceptions are only
                // logged, so close() never throws.
                if (database.inTransaction()) {
                    database.endTransaction();
                }
                database.close();
            }
        } catch (Exception e) {
            Logger.error("DataBaseClassclose", "" + e.getMessage());
        }
    }


    /**
     * Runs the CREATE statements in order on the handle it is given and keeps that handle in the
     * database field. IF NOT EXISTS lets a rerun skip tables that already exist. One try covers
     * every statement, so a SQLException stops the remaining statements, is logged and swallowed,
     * and onCreate still returns normally.
     */
    private void createTables(SQLiteDatabase db) {
        try {
            Logger.info("DataBaseClass","createTables begin");
            database = db;
            // SQLite ignores the length arguments and derives affinity from the type name. For
            // example, varchar(128,0) contains CHAR and gets TEXT affinity, and int(4,0) contains
            // INT and gets INTEGER affinity. Because the type is not exactly INTEGER, countryId is
            // a unique key, not a rowid alias.
            String sql = " CREATE TABLE IF NOT EXISTS TB_CountryInfo (countryId   int(4,0) PRIMARY KEY , countryName varchar(128,0), countryTelNum varchar(20,0), countryForShort varchar(128,0), isAvaiable varchar(10,0) , deviceEdition varchar(128,0) );";
            database.execSQL(sql);

            sql = " CREATE TABLE IF NOT EXISTS TB_IPUVersionInfo (IPUVerId   int(4,0) PRIMARY KEY , Ver varchar(50,0), Ip varchar(20,0), isOpened varchar(10,0));";
            database.execSQL(sql);


            sql = " CREATE TABLE IF NOT EXISTS TB_logoInfo (hostKey varchar(50,0)  PRIMARY KEY , remoteUrl varchar(256,0), localPath varchar(256,0), Ts int(8,0) default 0);";
            database.execSQL(sql);

            // Fresh databases get deviceType and homeID here. Older databases get them only
            // through onUpgrade.
            sql = " CREATE TABLE IF NOT EXISTS TB_PushMessageInfo (messageID varchar(128,0) PRIMARY KEY , Content varchar(512,0), IPUID varchar(20,0), readstatus int(4,0) default 0, happenTime int(8,0) default 0, receiveTime int(8,0) default 0 , userTel varchar(20,0) ,messageName varchar(512,0) ,deviceType varchar(20,0) default 0 ,homeID varchar(128,0) );";
            database.execSQL(sql);

            sql = " CREATE TABLE IF NOT EXISTS TB_IPUDairy (date   int(8,0) default 0 , action varchar(10,0), IPUID varchar(20,0), logType int(4,0), sensorName varchar(64,0) , operator varchar(128,0) ,sensorType int(4,0), sensorID varchar(20,0), userID varchar(20,0) , profileid varchar(10,0) , profileName varchar(256,0) );";
            database.execSQL(sql);

            sql = " CREATE TABLE IF NOT EXISTS TB_SensorDairy (sensorID varchar(20,0)  , date int(8,0) default 0, action varchar(512,0), conectStatus int(4,0), model varchar(128,0),operator varchar(64,0),name varchar(256,0),logtype varchar(10,0));";
            database.execSQL(sql);

            sql = " CREATE TABLE IF NOT EXISTS TB_CameraDairy (cameraID varchar(20,0)  , date int(8,0) default 0, userName varchar(64,0), logType int(4,0));";
            database.execSQL(sql);

            sql = " CREATE TABLE IF NOT EXISTS TB_ISC3Dairy (iSC3Id varchar(20,0)  , logType int(4,0)  , date int(8,0) default 0, action varchar(512,0), alarmType int(4,0));";
            database.execSQL(sql);

            // Only the exact type INTEGER PRIMARY KEY makes id the rowid. AUTOINCREMENT then keeps
            // ids from being reused after deletes.
            sql = " CREATE TABLE IF NOT EXISTS TB_screenshotsInfo (id  INTEGER PRIMARY KEY AUTOINCREMENT  , cameraMac varchar(20,0), picPath varchar(256,0), userTel varchar(64,0), ts int(8,0) default 0);";
            database.execSQL(sql);

            sql = " CREATE TABLE IF NOT EXISTS TB_userDairy (id varchar(20,0)  , date int(8,0) default 0, action varchar(64,0) , nickname varchar(256,0) ,ipuid varchar(20,0) );";
            database.execSQL(sql);

            sql="CREATE TABLE IF NOT EXISTS TB_ISC3VideoInfo(id   INTEGER PRIMARY KEY AUTOINCREMENT , ISC3ID  varchar(20,0) , ipuMac varchar(20,0), videoUrl  varchar(512,0),  picUrl  varchar(512,0),  isc3Timezone  varchar(20,0),  ipuFileGroup varchar(20,0) , isc3FileGroup varchar(20,0) ,  localVideoPath  varchar(512,0),  localPicPath varchar(512,0) , ts int(8,0) , accessTs int(8,0),  readStatus  varchar(20,0) );";
            database.execSQL(sql);

            sql="CREATE TABLE IF NOT EXISTS TB_userInfo(tel   varchar(20,0)  , id  varchar(20,0) , name varchar(256,0),  pwd  varchar(512,0),  email  varchar(512,0),  language  varchar(20,0),  ts int(8,0) , countryCode varchar(20,0) ,  jurisdiction  varchar(10,0),  inhome varchar(10,0) , remoteControl varchar(10,0)); ";
            database.execSQL(sql);

            // This statement declares no homeid column. On TB_ipuInfo, TB_isc3Info and TB_camera,
            // that column exists only in databases that went through the version 4 upgrade.
            sql="CREATE TABLE IF NOT EXISTS TB_ipuInfo(id   varchar(20,0)  PRIMARY KEY , name  varchar(256,0) , hardwareVersion varchar(20,0),  firmwareVersion  varchar(20,0),  productModel  varchar(20,0),  ip  varchar(64,0),  timezone   varchar(20,0)  , displayName  varchar(256,0) , workBegin varchar(20,0),  workEnd  varchar(20,0),  ssid  varchar(512,0),  panicStatus  varchar(8,0),  longitude   varchar(128,0)  , latitude  varchar(128,0) , productNum varchar(20,0),  address  varchar(512,0),  updateStatus  varchar(8,0),  regional  varchar(128,0),  spectrum   varchar(128,0)  , locking  varchar(8,0) , phones varchar(512,0),  hasEnr  int(4,0),  enr  varchar(20,0),  isBound  int(4,0),  runningProfileId varchar(20,0) , displayProfileId varchar(20,0) ,  unReadMsgNum  varchar(20,0),  updateRate varchar(10,0) ); ";
            database.execSQL(sql);

            sql="CREATE TABLE IF NOT EXISTS TB_sensorInfo(mac   varchar(20,0) PRIMARY KEY , name  varchar(256,0) , type int(8,0),  id   varchar(20,0)  , status  varchar(8,0) , power varchar(8,0),  ts  varchar(20,0),  connectStatus  varchar(8,0),  model  varchar(20,0),  ledStatus varchar(8,0) , color varchar(8,0) ,  custom  varchar(256,0),  synStatus varchar(8,0) , ipuId varchar(20,0) , armType varchar(8,0) ,  modifyStatus  varchar(8,0) ) ";
            database.execSQL(sql);

            sql = " CREATE TABLE IF NOT EXISTS TB_profileInfo (id varchar(20,0) PRIMARY KEY , name varchar(256,0), runStatus varchar(8,0) , displayStatus varchar(8,0) ,ipuId varchar(20,0) );";
            database.execSQL(sql);

            sql="CREATE TABLE IF NOT EXISTS TB_isc3Info(id   varchar(20,0) PRIMARY KEY , nickName  varchar(256,0) , enr varchar(20,0),  uid  varchar(20,0),  ssid  varchar(256,0),  ip  varchar(64,0),  soundAlarm varchar(8,0) , moveAlarm varchar(8,0) ,  pushSwitch  varchar(8,0),  distinguishAbility varchar(8,0) , lightStatus varchar(8,0) , soundSensitivity varchar(8,0) ,  moveSensitivity  varchar(8,0),  ipuId varchar(20,0) , hardwareVersion varchar(32,0) , firmwareVersion varchar(32,0) ,  productModel  varchar(32,0),  productNum varchar(32,0) , tcpPort int(8,0)); ";
            database.execSQL(sql);

            sql = " CREATE TABLE IF NOT EXISTS TB_camera (id varchar(20,0) PRIMARY KEY , argue varchar(256,0), nickName varchar(512,0) , cameraDNS varchar(512,0) ,cameraType varchar(20,0) ,cameraIP varchar(256,0), cameraPort INT(8,0) , cameraUserName varchar(512,0) ,password varchar(512,0) ,ipuId varchar(20,0) );";
            database.execSQL(sql);

            sql = " CREATE TABLE IF NOT EXISTS TB_profileIcamera (id INTEGER PRIMARY KEY AUTOINCREMENT , icameraId varchar(20,0), profileId varchar(20,0) , icameraType varchar(8,0) ,soundAlarm varchar(20,0) ,motionAlarm varchar(20,0), icameraNickName varchar(512,0));";
            database.execSQL(sql);

            sql = " CREATE TABLE IF NOT EXISTS TB_profileSensor (id INTEGER PRIMARY KEY AUTOINCREMENT , sensorId varchar(20,0), profileId varchar(20,0) , sensorStatus varchar(8,0) ,sensorType int(8,0) ,sensorNickName varchar(512,0));";
            database.execSQL(sql);

            sql = " CREATE TABLE IF NOT EXISTS TB_user_ipu (id INTEGER PRIMARY KEY AUTOINCREMENT , tel varchar(20,0), ipuId varchar(20,0) , permission varchar(20,0));";
            database.execSQL(sql);

            sql = " CREATE TABLE IF NOT EXISTS TB_user_icamera (id INTEGER PRIMARY KEY AUTOINCREMENT , tel varchar(20,0) , cameraMac varchar(20,0));";
            database.execSQL(sql);

            sql = " CREATE TABLE IF NOT EXISTS TB_updatedevice (id INTEGER PRIMARY KEY AUTOINCREMENT , mac varchar(20,0), firmversion varchar(20,0), updatetime varchar(20,0) , isneedupdate varchar(20,0));";
            database.execSQL(sql);

        } catch (SQLException e) {
            e.printStackTrace();
            Logger.error("DataBaseClass",
                    "dbCreate error");
            Logger.error("DataBaseClass", e.getMessage());
        }
    }

    /**
     * Opens a writable handle, runs one statement and returns true only if execSQL did not throw.
     * getWritableDatabase sits outside the try, so a failure to open reaches the caller instead of
     * yielding false. The finally block closes the shared handle, so the next runQuery opens a
     * fresh one.
     */
    public Boolean executeStatement(String sql) {
        Boolean result = false;
        database = getWritableDatabase();

        try {
            // execSQL runs a single statement with no result rows. Text after the first statement
            // may not run.
            database.execSQL(sql);
            result = true;
        } catch (SQLException e) {
            Logger.error("DataBaseClass",
                    "execNonSQL error");
            Logger.error("DataBaseClass", e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return result;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
            Logger.debug("DataBaseClass", "db onCreate()");
            createTables(db);
    }

    /**
     * Each ALTER gets its own try, so a failure such as a duplicate column is logged without
     * stopping the ALTERs after it. The callers add columns with no type, which gives them BLOB
     * affinity, so values are stored as given.
     */
    private void addColumn(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            Logger.error("DataBaseClass", "" + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("DataBaseClass", "oldVersion=" + oldVersion + ",newVersion=" + newVersion);
        // Every upgrade to version 4 is routed by the stored version. From 3 or 2, the first
        // branch runs four ALTERs. From 1, the second branch runs five, adding deviceType first.
        if (newVersion == 4) {
        try{
            Logger.debug("DataBaseClass", "------------updateversion oldeversion=" + oldVersion + ",newversion=" + newVersion);
            // This branch assumes deviceType already exists. Adding a column that already exists
            // fails only that statement, and the remaining columns are still added.
            if (oldVersion >= 2) {
                Logger.info("DataBaseClass","oldVersion>=2");
                addColumn(db, "ALTER TABLE TB_PushMessageInfo ADD COLUMN homeID ; ");

                addColumn(db, "ALTER TABLE TB_ipuInfo ADD COLUMN homeid ; ");
                addColumn(db, "ALTER TABLE TB_isc3Info ADD COLUMN homeid ; ");
                addColumn(db, "ALTER TABLE TB_camera ADD COLUMN homeid ; ");
                // Set once all the attempts have run, whether or not each ALTER succeeded, because
                // addColumn swallows its own errors. The field is static, so every instance in the
                // process sees it.
                columnsAdded = true;
            } else if (oldVersion < 2) {
                // Version 1 also lacks the deviceType column.
                Logger.info("DataBaseClass","oldVersion<2");
                // Version 1 lacks deviceType, so that column is added before homeID. Each column
                // is added through addColumn, so one failure does not block the rest.
                addColumn(db, "ALTER TABLE TB_PushMessageInfo ADD COLUMN deviceType ; ");
                addColumn(db, "ALTER TABLE TB_PushMessageInfo ADD COLUMN homeID ; ");
                addColumn(db, "ALTER TABLE TB_ipuInfo ADD COLUMN homeid ; ");
                addColumn(db, "ALTER TABLE TB_isc3Info ADD COLUMN homeid ; ");
                addColumn(db, "ALTER TABLE TB_camera ADD COLUMN homeid ; ");
                columnsAdded = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.error("DataBaseClass",
                    "onUpgrade 2 to 3 dropTable error");
            Logger.error("DataBaseClass", e.getMessage());
        }
        }
        else if (oldVersion == 1&&newVersion==2) {
            try {
                Logger.debug("DataBaseClass", "------------updateversion");
                // Adds only deviceType, unlike the version 4 path. A failure is logged, and the
                // version change still completes.
                db.execSQL("ALTER TABLE TB_PushMessageInfo ADD COLUMN deviceType ; ");

            } catch (SQLException e) {
                e.printStackTrace();
                Logger.error("DataBaseClass",
                        "dropTable error");
                Logger.error("DataBaseClass", e.getMessage());
            }
        }
    }


    /**
     * Returns a Cursor for a complete SQL text, or null if opening or querying throws. In that
     * case the shared handle is also closed. The caller owns the Cursor and must close it, and
     * must finish with it before anything closes the shared handle.
     */
    public Cursor runQuery(String query) {
        Cursor result = null;
        try {
            // The empty branch keeps the handle that is already open. Only a null or closed handle
            // leads to getReadableDatabase, which may return a writable handle and can trigger
            // onCreate or onUpgrade.
            if (database != null && database.isOpen()) {

            } else {
                database = getReadableDatabase();
            }
            // No selection arguments are bound, so the query text must already contain every
            // value.
            result = database.rawQuery(query, null);
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
            if (database != null) {
                database.close();
            }
            Logger.error(
                    "DataBaseClass",
                    "rawQuery error");
            Logger.error("DataBaseClass",
                    "SQLiteCantOpenDatabaseException: " + e.getMessage());
        } catch (SQLiteException e) {
            e.printStackTrace();
            if (database != null) {
                database.close();
            }
            Logger.error(
                    "DataBaseClass",
                    "rawQuery error");
            Logger.error("DataBaseClass", "SQLiteException: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            if (database != null) {
                database.close();
            }
            Logger.error("DataBaseClass",
                    "rawQuery error");
            Logger.error("DataBaseClass", e.getMessage());
        }

        return result;
    }
}
