/*
 * Stores ad records, video cache entries, frequency counters and package install records in a
 * local SQLite database through one shared instance. The constructor builds four CREATE TABLE
 * statements and passes them to DbHelper, together with the schema version and this object as the
 * upgrade listener. Each save method builds ContentValues and queries the table by its key column.
 * It then updates the matching rows or inserts a new one. Each getter copies the first matching
 * row into a model object, and the array and map fields of an ad are flattened into
 * delimiter-joined byte blobs by private serializers. Each database method ends its normal path
 * with dbHelper.close().
 */
package com.evtatro.android_independent_video_sdk.data.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dvx.db.DbHelper;
import com.dvx.db.DbUpgradeListener;
import com.evtatro.android_independent_video_sdk.model.AdInfo;
import com.evtatro.android_independent_video_sdk.model.DownloadRecord;
import com.evtatro.android_independent_video_sdk.model.FrequencyModel;
import com.evtatro.android_independent_video_sdk.model.VideoCacheModel;
import com.evtatro.android_independent_video_sdk.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements DbUpgradeListener so that onUpgrade receives the old and new schema versions when the
 * database is opened at a newer version.
 */
public class AdDatabase implements DbUpgradeListener
{
    /**
     * Declared volatile so that the double-checked locking in getInstance makes a fully
     * constructed object visible to other threads.
     */
    private static volatile AdDatabase instance = null;

    /**
     * Filled in by the constructor; these four strings are the only schema definitions passed to
     * DbHelper.
     */
    private String adTableSql = "";
    private String videoTableSql = "";
    private String frequencyTableSql = "";
    private String packageTableSql = "";

    /**
     * Schema version passed to DbHelper. Raising it changes the schema only if onUpgrade has a
     * case for the new number.
     */
    private int version = 3;
    private String dbName = "independent_video.db";
    private String adTableName = "Ad_Info";
    private String videoTableName = "Ad_Cache";
    private String frequencyTableName = "Ad_Frequency";
    private String packageTableName = "Ad_Package";

    public String getDbKey() {
        return "";
    }


    public String getDbPassword() {
        return "";
    }

    /**
     * Set once in the constructor. Every public method still checks it and returns early,
     * returning null or an empty string where it has a result, when it is missing.
     */
    private DbHelper dbHelper;

    private AdDatabase(Context context)
    {
        // SQLite derives column affinity from the declared type name, so the "var CHAR" and "VAR
        // CHAR" columns get text affinity and the DOUBLE columns get real affinity. The table
        // declares no primary key or unique constraint, so only the query-then-update logic in
        // saveAd keeps each adid to one row.
        adTableSql = "CREATE TABLE IF NOT EXISTS " + adTableName + " (\n" +
                "[adid] var CHAR,\n" +//广告id
                "[appid] var CHAR,\n" + //应用id
                "[cid] INTEGER,\n" +
                "[orid] var CHAR,\n" +
                "[unitName] var CHAR,\n" +//广告单元名称
                "[vorid] var CHAR,\n" +
                "[sid] var CHAR,\n" +
                "[dmid] var CHAR,\n" +
                "[point] DOUBLE,\n" +
                "[tr] TEXT,\n" +
                "[autoClose] INTEGER,\n" +//是否自动关闭
                "[prompt] var CHAR,\n" +
                "[impMin] DOUBLE,\n" +
                "[freq] BLOB,\n" +
                "[detail] BLOB,\n" +//广告内容
                "[detailType] var CHAR,\n" +//广告内容类型
                "[impProgress] BLOB,\n" +
                "[expire] DOUBLE,\n" +
                "[ts] DOUBLE,\n" +
                "[state] INTEGER,\n" +
                "[url] VAR CHAR,\n" +
                "[ad_open_type] INTEGER,\n" +
                "[ad_itunes_id] VAR CHAR,\n" +
                "[clk_trackings] BLOB,\n" +//点击事件通知
                "[download_trackings] BLOB,\n" +
                "[video_trackings] BLOB,\n" +
                "[video_template_id] INTEGER,\n" +
                "[win_notice_urls] BLOB)";


        // Rows are keyed by rid in saveVideoCache and updateVideoState, but getVideoCache looks
        // them up by url.
        videoTableSql = "CREATE TABLE IF NOT EXISTS[" + videoTableName + "](\n" +
                "[rid] VAR CHAR," +
                "[type] INTEGER," +
                "[url] VAR CHAR," +
                "[state] INTEGER," +
                "[creatTime] DOUBLE," +
                "[expireTime] DOUBLE," +
                "[sid] VAR CHAR," +
                "[width] DOUBLE," +
                "[height] DOUBLE," +
                "[size] DOUBLE," +
                "[updateTime] DOUBLE);";

        // frequencyId is the lookup key used by saveFrequency and getFrequency. The counters and
        // limits are stored exactly as the caller sets them.
        frequencyTableSql = "CREATE TABLE IF NOT EXISTS [" + frequencyTableName + "](\n" +
                "[frequencyId] VARCHAR(128), \n" +
                "[impNumber] INTEGER, \n" +
                "[impMaxNumber] INTEGER, \n" +
                "[clickNumber] INTEGER, \n" +
                "[clickMaxNumber] INTEGER, \n" +
                "[updateTime] DOUBLE, \n" +
                "[expireTime] DOUBLE);";//有效期

        // Holds one row per package name, kept unique only by the upsert in savePackage.
        packageTableSql = "CREATE TABLE IF NOT EXISTS [" + packageTableName + "](\n" +
                "[packageName] var CHAR,\n" +
                "[state] INTEGER,\n" +
                "[time_download] DOUBLE,\n" +//下载时间
                "[time_added] DOUBLE,\n" +//安装时间
                "[time_removed] DOUBLE,\n" +//删除应用时间
                "[time_update] DOUBLE,\n" +//更新应用时间
                "[updateTime] DOUBLE);";


        // All four statements use IF NOT EXISTS, so running them against an existing database
        // leaves its current tables as they are.
        String[] tableSqls = new String[]{adTableSql, videoTableSql, frequencyTableSql, packageTableSql};
        dbHelper = new DbHelper(context, dbName, tableSqls, version, this);
    }

    /**
     * Creates the shared instance lazily with double-checked locking. Only the context from the
     * first call is used; contexts passed in later calls are ignored.
     */
    public static AdDatabase getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (AdDatabase.class)
            {
                if (instance == null)
                {
                    instance = new AdDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * 保存广告
     */
    public void saveAd(AdInfo ad) {
        if (ad == null) {
            Logger.e("---->", "insert ad is null");
            return;
        }
        if (dbHelper == null) {
            return;
        }

        // state and ts are not part of these values. Re-saving an existing ad therefore keeps the
        // state and timestamp last written by updateAdState, while a newly inserted ad has both
        // columns null until that method runs.
        ContentValues values = new ContentValues();
        values.put("adid", ad.adId);
        values.put("appid", ad.appId);
        values.put("cid", ad.cid);
        values.put("orid", ad.orid);
        values.put("unitName", ad.unitName);
        values.put("vorid", ad.vorid);
        values.put("sid", ad.sid);
        values.put("dmid", ad.dmid);
        values.put("point", ad.point);
        values.put("tr", ad.tr);
        // Booleans are stored as 1 or 0, and getAd treats only 1 as true.
        values.put("autoClose", ad.autoClose ? 1 : 0);
        values.put("prompt", ad.prompt);
        values.put("impMin", ad.impMin);
        // String arrays go through serializeArray, so {"a","b"} is stored as the bytes of
        // "a===b===".
        values.put("freq", serializeArray(ad.freq));
        try {
            // detail is stored as UTF-8 bytes in a BLOB column, and getAd decodes it with the same
            // charset.
            values.put("detail", ad.detail.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        values.put("detailType", ad.detailType);
        values.put("impProgress", serializeMap(ad.impProgress));
        values.put("download_trackings", serializeMap(ad.downloadTrackings));
        values.put("video_trackings", serializeMap(ad.videoTrackings));
        values.put("expire", ad.expire);
        values.put("url", ad.url);
        values.put("ad_open_type", ad.adOpenType);
        values.put("ad_itunes_id", ad.adItunesId);
        values.put("clk_trackings", serializeArray(ad.clkTrackings));
        values.put("video_template_id", ad.videoTemplateId);
        values.put("win_notice_urls", serializeArray(ad.winNoticeUrls));
        Cursor cursor = null;
        try
        {
            // Upsert: if at least one row already has this adid, all such rows get the new values;
            // otherwise one new row is inserted. Exceptions from the query, update or insert are
            // caught and logged, so the caller never sees a failure.
            cursor = dbHelper.query(adTableName, null, "adid=?", new String[]{ad.adId}, null);
            if (cursor != null && cursor.moveToNext())
            {
                dbHelper.update(adTableName, values, "adid=?", new String[]{ad.adId});
                cursor.close();
            } else
            {
                dbHelper.insert(adTableName, values);
            }

        } catch (Exception ex)
        {
            Log.e("----->IDbHelper", "insertAdModel:" + ex.toString());
        }
        // Reached on both branches and after a caught exception.
        if (cursor != null)
        {
            cursor.close();
        }
        dbHelper.close();
    }

    /**
     * Looks an ad up by its cid, not its adid, and returns the first matching row. It returns null
     * when no row matches or there is no helper.
     */
    public AdInfo getAd(int cid) {
        if (dbHelper == null) {
            return null;
        }

        AdInfo adModel = null;
        // The int cid is bound as a string argument, so 15 becomes "15".
        Cursor cursor = dbHelper.query(adTableName, null, "cid=?", new String[]{cid + ""}, null);
        if (cursor != null && cursor.moveToFirst())
        {
            adModel = new AdInfo();
            adModel.adId = cursor.getString(cursor.getColumnIndex("adid"));
            adModel.appId = cursor.getString(cursor.getColumnIndex("appid"));
            adModel.cid = cursor.getInt(cursor.getColumnIndex("cid"));
            adModel.orid = cursor.getString(cursor.getColumnIndex("orid"));
            adModel.unitName = cursor.getString(cursor.getColumnIndex("unitName"));
            adModel.vorid = cursor.getString(cursor.getColumnIndex("vorid"));
            adModel.sid = cursor.getString(cursor.getColumnIndex("sid"));
            adModel.point = cursor.getDouble(cursor.getColumnIndex("point"));
            adModel.dmid = cursor.getString(cursor.getColumnIndex("dmid"));
            adModel.tr = cursor.getString(cursor.getColumnIndex("tr"));
            adModel.autoClose = cursor.getInt(cursor.getColumnIndex("autoClose")) == 1;
            adModel.prompt = cursor.getString(cursor.getColumnIndex("prompt"));
            adModel.impMin = cursor.getDouble(cursor.getColumnIndex("impMin"));
            // Each blob is decoded by the inverse of its serializer. An array that was null or
            // empty when saved comes back as null.
            adModel.freq = deserializeArray(cursor.getBlob(cursor.getColumnIndex("freq")));
            try {
                adModel.detail = new String(cursor.getBlob(cursor.getColumnIndex("detail")), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            adModel.detailType = cursor.getString(cursor.getColumnIndex("detailType"));
            adModel.expire = cursor.getDouble(cursor.getColumnIndex("expire"));
            // saveAd never writes state; this value comes from updateAdState.
            adModel.state = cursor.getInt(cursor.getColumnIndex("state"));
            adModel.url = cursor.getString(cursor.getColumnIndex("url"));
            adModel.adOpenType = cursor.getInt(cursor.getColumnIndex("ad_open_type"));
            adModel.adItunesId = cursor.getString(cursor.getColumnIndex("ad_itunes_id"));
            adModel.videoTemplateId = cursor.getInt(cursor.getColumnIndex("video_template_id"));
            adModel.clkTrackings = deserializeArray(cursor.getBlob(cursor.getColumnIndex("clk_trackings")));
            adModel.winNoticeUrls = deserializeArray(cursor.getBlob(cursor.getColumnIndex("win_notice_urls")));
            adModel.impProgress = deserializeMap(cursor.getBlob(cursor.getColumnIndex("impProgress")));
            adModel.downloadTrackings = deserializeMap(cursor.getBlob(cursor.getColumnIndex("download_trackings")));
            adModel.videoTrackings = deserializeMap(cursor.getBlob(cursor.getColumnIndex("video_trackings")));
            cursor.close();
            dbHelper.close();
        }
        else
        {
            if (cursor != null)
            {
                cursor.close();
            }
            dbHelper.close();
        }
        return adModel;
    }

    /**
     * Upserts one video cache row keyed by rid, using the same query-then-update-or-insert steps
     * as saveAd.
     */
    public void saveVideoCache(VideoCacheModel cacheModel) {
        if (cacheModel == null) {
            Logger.e("----->", "video cache is null");
            return;
        }

        if (dbHelper == null) {
            return;
        }

        // state is not included, so a re-save keeps the state written by updateVideoState, and a
        // fresh insert leaves it null until that method runs.
        ContentValues values = new ContentValues();
        values.put("rid", cacheModel.rid);
        values.put("type", cacheModel.type);
        values.put("url", cacheModel.url);
        values.put("creatTime", cacheModel.creatTime);
        values.put("expireTime", cacheModel.expireTime);
        values.put("sid", cacheModel.sid);
        values.put("width", cacheModel.width);
        values.put("height", cacheModel.height);
        values.put("size", cacheModel.size);
        values.put("updateTime", cacheModel.updateTime);
        // If several rows share this rid, all of them are updated; if none match, a new row is
        // inserted.
        Cursor cursor = dbHelper.query(videoTableName, null, "rid=?", new String[]{cacheModel.rid}, null);
        if (cursor != null && cursor.moveToNext())
        {
            dbHelper.update(videoTableName, values, "rid=?", new String[]{cacheModel.rid});
        }
        else
        {
            dbHelper.insert(videoTableName, values);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        dbHelper.close();
    }

    /**
     * Returns the first cached video whose url equals the argument. It returns null for an empty
     * url, a missing helper or no match.
     */
    public VideoCacheModel getVideoCache(String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.e("---->", "getvideocache url is null");
            return null;
        }

        if (dbHelper == null) {
            return null;
        }

        VideoCacheModel cacheModel = null;
        Cursor cursor = dbHelper.query(videoTableName, null, "url=?", new String[]{url}, null);
        if (cursor != null && cursor.moveToFirst())
        {
            cacheModel = new VideoCacheModel();
            cacheModel.rid = cursor.getString(cursor.getColumnIndex("rid"));
            cacheModel.type = cursor.getInt(cursor.getColumnIndex("type"));
            cacheModel.url = cursor.getString(cursor.getColumnIndex("url"));
            cacheModel.state = cursor.getInt(cursor.getColumnIndex("state"));
            cacheModel.creatTime = cursor.getDouble(cursor.getColumnIndex("creatTime"));
            cacheModel.expireTime = cursor.getDouble(cursor.getColumnIndex("expireTime"));
            cacheModel.sid = cursor.getString(cursor.getColumnIndex("sid"));
            cacheModel.width = cursor.getDouble(cursor.getColumnIndex("width"));
            cacheModel.height = cursor.getDouble(cursor.getColumnIndex("height"));
            cacheModel.size = cursor.getDouble(cursor.getColumnIndex("size"));
            cacheModel.updateTime = cursor.getDouble(cursor.getColumnIndex("updateTime"));
            cursor.close();
            dbHelper.close();
        }
        else
        {
            if (cursor != null)
            {
                cursor.close();
            }
            dbHelper.close();
        }
        return cacheModel;
    }

    /**
     * Changes only the state column of the rows with this rid; getCompletedVideoIds selects rows
     * whose state is 2. An empty rid is ignored.
     */
    public void updateVideoState(String rid, int state) {
        if (dbHelper == null || TextUtils.isEmpty(rid)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("state", state);
        dbHelper.update(videoTableName, values, "rid=?", new String[]{rid});
        dbHelper.close();
    }

    /**
     * Sets state together with ts, the current time in whole seconds, on every row with this adid.
     * getPlayableAdIds lists ads with state 1 and reports this ts for each one.
     */
    public void updateAdState(String adId, int state) {
        if (dbHelper == null || TextUtils.isEmpty(adId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("state", state);
        // Integer division drops the milliseconds, so 1234567 ms becomes 1234.
        values.put("ts", System.currentTimeMillis() / 1000);
        dbHelper.update(adTableName, values, "adid=?", new String[]{adId});
        dbHelper.close();
    }

    /**
     * Removes every row with this adid.
     */
    public void deleteAd(String adId) {
        if (dbHelper != null) {
            dbHelper.delete(adTableName, "adid=?", new String[]{adId});
            dbHelper.close();
        }
    }

    /**
     * Upserts a frequency row keyed by frequencyId. Before writing, it sets the model's updateTime
     * to the current time in seconds, so the caller's object also holds the new value.
     */
    public void saveFrequency(FrequencyModel frequencyModel) {
        if (frequencyModel == null) {
            Logger.e("---->", "frequency is null");
            return;
        }

        if (dbHelper == null) {
            return;
        }

        frequencyModel.updateTime = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put("frequencyId", frequencyModel.frequencyId);
        values.put("clickMaxNumber", frequencyModel.clickMaxNumber);
        values.put("clickNumber", frequencyModel.clickNumber);
        values.put("expireTime", frequencyModel.expireTime);
        values.put("impMaxNumber", frequencyModel.impMaxNumber);
        values.put("impNumber", frequencyModel.impNumber);
        values.put("updateTime", frequencyModel.updateTime);
        Cursor cursor = dbHelper.query(frequencyTableName, null, "frequencyId=?", new String[]{frequencyModel.frequencyId}, null);
        if (cursor != null && cursor.moveToNext())
        {
            dbHelper.update(frequencyTableName, values, "frequencyId=?", new String[]{frequencyModel.frequencyId});
        }
        else
        {
            dbHelper.insert(frequencyTableName, values);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        dbHelper.close();
    }

    /**
     * Uses the same upsert as saveFrequency, keyed by packageName, and also sets updateTime on the
     * passed model.
     */
    public void savePackage(DownloadRecord packageModel) {
        if (packageModel == null) {
            Logger.e("---->", "packageModel is null");
            return;
        }
        if (dbHelper == null) {
            return;
        }

        packageModel.updateTime = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put("packageName", packageModel.packageName);
        values.put("state", packageModel.state);
        values.put("time_download", packageModel.timeDownload);
        values.put("time_added", packageModel.timeAdded);
        values.put("time_removed", packageModel.timeRemoved);
        values.put("time_update", packageModel.timeUpdate);
        values.put("updateTime", packageModel.updateTime);
        Cursor cursor = dbHelper.query(packageTableName, null, "packageName=?", new String[]{packageModel.packageName}, null);
        if (cursor != null && cursor.moveToNext())
        {
            dbHelper.update(packageTableName, values, "packageName=?", new String[]{packageModel.packageName});
        }
        else
        {
            dbHelper.insert(packageTableName, values);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        dbHelper.close();
    }

    /**
     * Returns the first row for the package name. It returns null when the name is empty, the
     * helper is missing or no row matches.
     */
    public DownloadRecord getPackage(String packageName) {
        if (TextUtils.isEmpty(packageName) || dbHelper == null) {
            return null;
        }
        DownloadRecord packageModel = null;
        Cursor cursor = dbHelper.query(packageTableName, null, "packageName=?", new String[]{packageName}, null);
        if (cursor != null && cursor.moveToFirst())
        {
            packageModel = new DownloadRecord();
            packageModel.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
            packageModel.state = cursor.getInt(cursor.getColumnIndex("state"));
            packageModel.updateTime = cursor.getDouble(cursor.getColumnIndex("updateTime"));
            packageModel.timeAdded = cursor.getDouble(cursor.getColumnIndex("time_added"));
            packageModel.timeDownload = cursor.getDouble(cursor.getColumnIndex("time_download"));
            packageModel.timeRemoved = cursor.getDouble(cursor.getColumnIndex("time_removed"));
            packageModel.timeUpdate = cursor.getDouble(cursor.getColumnIndex("time_update"));
            cursor.close();
            dbHelper.close();
        }
        else
        {
            if (cursor != null)
            {
                cursor.close();
            }
            dbHelper.close();
        }
        return packageModel;
    }

    /**
     * Reads the stored counters and limits for one frequencyId. It returns null under the same
     * conditions as getPackage.
     */
    public FrequencyModel getFrequency(String frequencyId) {
        if (TextUtils.isEmpty(frequencyId) || dbHelper == null) {
            return null;
        }
        FrequencyModel frequencyModel = null;
        Cursor cursor = dbHelper.query(frequencyTableName, null, "frequencyId=?", new String[]{frequencyId}, null);
        if (cursor != null && cursor.moveToFirst())
        {
            frequencyModel = new FrequencyModel();
            frequencyModel.frequencyId= cursor.getString(cursor.getColumnIndex("frequencyId"));
            frequencyModel.clickMaxNumber = cursor.getInt(cursor.getColumnIndex("clickMaxNumber"));
            frequencyModel.clickNumber = cursor.getInt(cursor.getColumnIndex("clickNumber"));
            frequencyModel.impMaxNumber = cursor.getInt(cursor.getColumnIndex("impMaxNumber"));
            frequencyModel.impNumber = cursor.getInt(cursor.getColumnIndex("impNumber"));
            frequencyModel.updateTime = cursor.getDouble(cursor.getColumnIndex("updateTime"));
            frequencyModel.expireTime = cursor.getDouble(cursor.getColumnIndex("expireTime"));
            cursor.close();
            dbHelper.close();
        }
        else
        {
            if (cursor != null)
            {
                cursor.close();
            }
            dbHelper.close();
        }
        return frequencyModel;
    }

    /**
     * Acts only when the version rises, and picks its work by the target version alone because
     * each case ends in break. For example, going from 2 to 3 runs case 3 and nothing else, so
     * every step needed to reach a version must sit in that version's case.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            switch (newVersion) {
                case 3:
                    try {
                        // Adds the two tracking columns that saveAd writes. Tables created from
                        // the current CREATE statement already have them, and a failing ALTER,
                        // such as one adding a column that already exists, is caught and logged.
                        sqLiteDatabase.execSQL("ALTER TABLE " + adTableName + " ADD download_trackings BLOB;");
                        sqLiteDatabase.execSQL("ALTER TABLE " + adTableName + " ADD video_trackings BLOB;");
                    } catch (Exception ex) {
                        Log.e("----->DbHelper", "onUpgrade:" + ex.toString());
                    }
                    Logger.e("----->", "db update :3");
                    break;
                // Cases 4 and 5 only log and do not change the schema.
                case 4:
                    Logger.e("----->", "db update :4");
                    break;
                case 5:
                    Logger.e("----->", "db update :5");
                    break;
            }
        }
    }

    /**
     * 对map里的数据进行序列化
     */
    private byte[] serializeMap(Map<String, String[]> map) {
        // Writes each entry as the key and "&&&&", then each value followed by "####", then
        // "@@@@". For example, {"start": {"a","b"}, "end": null} becomes
        // "start&&&&a####b####@@@@end&&&&@@@@", with entries in the map's key iteration order. A
        // null map gives empty bytes.
        String backStr = "";
        if (map != null) {
            for (String key : map.keySet()) {
                backStr += key + "&&&&";
                String[] array = map.get(key);
                if (array != null) {
                    for (String subStr : array) {
                        backStr += subStr + "####";
                    }
                }
                backStr += "@@@@";
            }
        }
        // getBytes without a charset uses the platform default, and deserializeMap decodes with
        // the same default.
        return backStr.getBytes();
    }

    /**
     * 反序列化map数据
     */
    private Map<String, String[]> deserializeMap(byte[] data) {
        // Returns null only for a null blob; empty data yields an empty map.
        Map<String, String[]> map = null;
        if (data != null) {
            String str = new String(data);
            // String.split drops trailing empty strings, so the final "@@@@" does not add an extra
            // entry.
            String[] array = str.split("@@@@");
            map = new HashMap<String, String[]>();
            for (String s : array) {
                String[] temp = s.split("&&&&");
                String key = "";
                // For example, "start&&&&a####b####" splits into "start" and "a####b####", and
                // splitting the second part on "####" gives {"a","b"}. An entry written from a
                // null or empty array, such as "end&&&&", splits to just "end", so its value comes
                // back as null.
                if (temp.length > 0) {
                    key = temp[0];
                }

                String[] value = null;
                if (temp.length > 1) {
                    value = temp[1].split("####");
                }
                // Entries with an empty key are skipped, including the single "" produced from
                // empty data.
                if (!TextUtils.isEmpty(key)) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * 序列化数组数据
     */
    private byte[] serializeArray(String[] array) {
        // Appends "===" after every element, so {"x","y"} becomes "x===y===". A null element is
        // written as the text "null".
        String backStr = "";
        if (array == null) {
            // A null array is stored as empty bytes, which deserializeArray turns back into null.
            return "".getBytes();
        }

        for (String s : array) {
            backStr += s + "===";
        }
        return backStr.getBytes();
    }

    /**
     * Reverses serializeArray: "x===y===" splits into {"x","y"} because split drops the trailing
     * empty piece. Null or empty data gives null.
     */
    private String[] deserializeArray(byte[] data) {
        String[] array = null;
        if (data != null) {
            String value = new String(data);
            if (!TextUtils.isEmpty(value)) {
                array = value.split("===");
            }
        }

        return array;
    }


    /**
     * 获取state为2的视频rid，以逗号分隔
     */
    public String getCompletedVideoIds()
    {
        // Returns "" when there is no helper or no video row has state 2.
        if (dbHelper == null) {
            return "";
        }

        Cursor cursor = dbHelper.rawQuery("select rid from " + videoTableName + " where state=2", null);
        String ids = "";
        if (cursor != null && cursor.moveToFirst())
        {
            do
            {
                // Each rid is followed by a comma, so two rows give "r1,r2," with a trailing
                // comma.
                ids += cursor.getString(cursor.getColumnIndex("rid")) + ",";
            }
            while (cursor.moveToNext());
            cursor.close();
        }
        if (cursor != null)
        {
            cursor.close();
        }
        dbHelper.close();
        return ids;
    }

    /**
     * 获取state为1的广告id(adid:ts，以逗号分隔，按expire降序最多10条)
     */
    public String getPlayableAdIds()
    {
        // Returns "" when the helper is missing or no ad row matches.
        if (dbHelper == null) {
            return "";
        }

        Cursor cursor = dbHelper.rawQuery("select adid,ts from " + adTableName + " where state=1" + " order by expire desc limit 10", null);
        String ids = "";
        if (cursor != null && cursor.moveToFirst())
        {
            do
            {
                // ts is read as a double, so an ad "a1" with ts 1234 contributes "a1:1234.0,".
                // Entries are separated and ended by commas, as in getCompletedVideoIds.
                ids += cursor.getString(cursor.getColumnIndex("adid")) + ":" + cursor.getDouble(cursor.getColumnIndex("ts")) + ",";
            }
            while (cursor.moveToNext());
            cursor.close();
        }
        if (cursor != null)
        {
            cursor.close();
        }
        dbHelper.close();
        return ids;
    }



}
