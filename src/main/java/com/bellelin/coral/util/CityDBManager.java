/*
 * Looks up city records in a SQLite file shipped as a raw resource. The first time it is opened,
 * the file is copied into the app's data directory; after that it is opened in place. Lookups by
 * name or code reopen the database if needed, read the first matching row into a
 * CoralChooseCityInfo, and then close the database. queryAll posts to MyHandler, which runs a
 * full-table query in an AsyncTask and posts the cursor back to MyHandler, which then hands it to
 * the QueryComplete callback.
 */
package com.bellelin.coral.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.bellelin.coral.R;
import com.bellelin.coral.model.CoralChooseCityInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 描述:缓存查询城市信息
 */
public class CityDBManager {
    /**
     * Holds only the latest callback: a second queryAll before the first completes sends both
     * results to the newer callback.
     */
    private QueryComplete mQueryComplete;
    /**
     * Getting the data directory returns "/data", so this gives "/data/data/com.bellelin.coral". The
     * package name is written in by hand.
     */
    public final String DB_PATH = ("/data" + Environment.getDataDirectory().getAbsolutePath() +
            "/" + "com.bellelin.coral");
    private static final String DB_NAME = "city.db";//保存的数据库文件名
    private SQLiteDatabase mDatabase;
    private Context mContext;
    private static final String TAG = CityDBManager.class.getSimpleName();
    /**
     * The copy buffer is 2 MiB.
     */
    private static final int BUFFER_SIZE = 2 * 1024 * 1024;

    public CityDBManager(Context context) {
        mContext = context;
        // Handler's no-argument constructor needs the constructing thread to have a Looper, and
        // results are delivered on that thread.
        mHandler = new MyHandler();
    }

    /**
     * 打开SQL数据库
     */
    public void openSQLiteDatabase() {
        mDatabase = openSQLiteDatabase(mContext, DB_PATH + "/" + DB_NAME);
    }

    private SQLiteDatabase openSQLiteDatabase(Context context, String sqldbPath) {
        SQLiteDatabase db = null;
        InputStream resourceStream = null;
        FileOutputStream bos = null;
        try {
            /** 已经存储在数据库, 不需要存储 */
            if (new File(sqldbPath).exists()) {
            } else {
                /** 把应用数据库从raw资源复制到DB_PATH目录下 */
                resourceStream = context.getResources().openRawResource(R.raw.city_id);
                // Copies to a .tmp file and renames it only after the full copy, so an interrupted
                // copy never leaves a partial city.db that the exists() check would accept.
                bos = new FileOutputStream(sqldbPath + ".tmp");
                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0;
                // read returns -1 at the end of the stream, which stops the loop.
                while ((count = resourceStream.read(buffer)) > 0) {
                    bos.write(buffer, 0, count);
                }
                bos.close();
                new File(sqldbPath + ".tmp").renameTo(new File(sqldbPath));
            }

            // If the copy failed and the file is missing, this opens an empty new database.
            db = SQLiteDatabase.openOrCreateDatabase(sqldbPath, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Streams are closed again here so they are released even when an exception skipped
            // the close above.
            try {
                if (bos != null) {
                    bos.close();
                }
                if (resourceStream != null) {
                    resourceStream.close();
                }
            } catch (Exception e) {
            }
        }
        return db;
    }

    /**
     * 关闭SQL数据库
     */
    public void closeDatabase() {
        if (null != mDatabase && mDatabase.isOpen()) {
            mDatabase.close();
        }
    }

    /**
     * 数据库表对应的字段
     */
    public interface City {
        /**
         * Column names of the CityId table, used in the SQL and in query's column lookups.
         */
        String NAME = "name"; //名称
        String SHORT_NAME = "shortName";//简称
        String CODE = "code"; //城市编码
        String ALPHABETACAL = "alphabetical";//拼音
        String ALPHABETACAL_FIRST_ALPHABET = "alphabeticalFirstAlphabet"; //首字母
        String EXPIRE_DATE = "expireDate";//过期时间
        String ID = "_id";//id
    }

    /**
     * Unlike the single lookups, this leaves the database open; the cursor delivered later depends
     * on it.
     */
    public void queryAll(QueryComplete complete) {
        if (null == mDatabase || !mDatabase.isOpen()) {
            openSQLiteDatabase();
        }
        mQueryComplete = complete;
        mHandler.sendEmptyMessage(ASYNC_QUERY_START);
    }


    public interface QueryComplete {
        void onQueryComplete(Cursor cursor);
    }

    /**
     * 根据城市名查询城市
     */
    public CoralChooseCityInfo queryCityName(String mCityName) {
        CoralChooseCityInfo mCityInfo = null;
        if (null == mDatabase || !mDatabase.isOpen()) {
            openSQLiteDatabase();
        }
        // The value is bound through the ? placeholder rather than concatenated into the SQL.
        String SQL = "select * from CityId where " + City.NAME + " = ?";
        mCityInfo = query(SQL, new String[]{String.valueOf(mCityName)});
        return mCityInfo;
    }

    /**
     * 根据城市编码查询城市
     */
    public CoralChooseCityInfo queryCityCode(String mCityCode) {
        CoralChooseCityInfo mCityInfo = null;
        if (null == mDatabase || !mDatabase.isOpen()) {
            openSQLiteDatabase();
        }
        String SQL = "select * from CityId where " + City.CODE + " = ?";
        mCityInfo = query(SQL, new String[]{String.valueOf(mCityCode)});
        return mCityInfo;
    }

    /**
     * 根据SQL进行查询, 查询后关闭数据库
     *
     * @param sql sql语句
     * @param selectionArgs sql语句中的参数
     */
    private CoralChooseCityInfo query(String sql, String[] selectionArgs) {
        CoralChooseCityInfo mCityInfo = null;
        // query closes the database after every lookup, so each call reopens it (the copy is
        // skipped once the file exists).
        Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
        if (null != cursor) {
            // Only the first matching row is read; with no match the method returns null.
            if (cursor.moveToNext()) {
                mCityInfo = new CoralChooseCityInfo();
                mCityInfo.id = cursor.getString(cursor.getColumnIndex(City.ID));
                mCityInfo.pinyin = cursor.getString(cursor.getColumnIndex(City
                        .ALPHABETACAL));
                mCityInfo.zimu = cursor.getString(cursor.getColumnIndex(City
                        .ALPHABETACAL_FIRST_ALPHABET));
                mCityInfo.code = cursor.getString(cursor.getColumnIndex(City
                        .CODE));
                mCityInfo.cityName = cursor.getString(cursor.getColumnIndex(City
                        .NAME));
                mCityInfo.showCityName = cursor.getString(cursor.getColumnIndex
                        (City.SHORT_NAME));
                mCityInfo.time = cursor.getString(cursor.getColumnIndex(City.EXPIRE_DATE));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            // The database is closed only when a cursor was returned.
            closeDatabase();
        }
        return mCityInfo;
    }

    private Handler mHandler;

    private static final int ASYNC_QUERY_START = 1;//开始查询
    private static final int ASYNC_QUERY_COMPLETE = 2; //结束查询

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ASYNC_QUERY_START:
                    AsyncTaskCompat.execute(new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            String SQL = "select * from CityId";
                            // Runs off the handler thread; the open cursor goes back through
                            // mHandler so the callback runs on the handler's thread.
                            Cursor cursor = mDatabase.rawQuery(SQL, null);
                            if (null != cursor) {
                                Message message = new Message();
                                message.obj = cursor;
                                message.what = ASYNC_QUERY_COMPLETE;
                                mHandler.sendMessage(message);
                            }
                            return null;
                        }
                    });
                    break;

                case ASYNC_QUERY_COMPLETE:
                    Cursor cursor = (Cursor) msg.obj;
                    // The callback receives an open cursor and becomes responsible for closing it;
                    // queryAll always sets mQueryComplete before posting the start message.
                    mQueryComplete.onQueryComplete(cursor);
                    break;
            }
        }
    }
}
