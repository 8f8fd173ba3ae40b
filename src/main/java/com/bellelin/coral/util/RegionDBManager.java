/*
 * Gives callers asynchronous access to a bundled SQLite region table. On first open, the table is
 * copied from a raw resource into the app's data directory. queryAll opens the database if needed
 * and posts a start message to mHandler. The handler runs the query on a new thread, and the
 * result comes back through the same handler as a completion message. The QueryComplete callback
 * therefore runs on the thread whose Looper mHandler was bound to when the manager was built.
 * mDatabase is shared by all queries until closeDatabase clears it.
 */
package com.bellelin.coral.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.bellelin.coral.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

/**
 * sqlite 数据库管理类
 */

public class RegionDBManager {

    private static final String TAG = RegionDBManager.class.getSimpleName();

    /**
     * File name of the copied database, appended to DB_PATH in openSQLiteDatabase().
     */
    private static final String DB_NAME = "addresscode.db";


    private SQLiteDatabase mDatabase;
    private Context mContext;

    /**
     * Lazily created shared instance; getInstance has no locking, and the instance keeps the
     * Context passed on its first call.
     */
    private static RegionDBManager sManager;

    private static final int ASYNC_QUERY_START = 1;
    private static final int ASYNC_QUERY_COMPLETE = 2;

    /**
     * Copy buffer of 2 MB, so a database file smaller than that is copied in a single read/write
     * pass.
     */
    private static final int BUFFER_SIZE = 1024 * 1024 * 2;

    //数据库路径
    public final String DB_PATH = "/data"
            + Environment.getDataDirectory().getAbsolutePath()
            + "/com.bellelin.coral";

    public RegionDBManager(Context context) {
        this.mContext = context;
    }

    public static RegionDBManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new RegionDBManager(context);
        }

        return sManager;
    }

    /**
     * 打开数据库
     */
    public void openSQLiteDatabase() {
        // Stores the result even when it is null, so callers must check mDatabase afterwards, as
        // queryAll does.
        mDatabase = openSQLiteDatabase(mContext, DB_PATH + "/" + DB_NAME);
    }

    /**
     * Returns the opened database, or null when copying fails on a missing file or an I/O error.
     */
    private SQLiteDatabase openSQLiteDatabase(Context ctxt, String strDBPath) {
        SQLiteDatabase db = null;
        InputStream iStream = null;
        FileOutputStream fOutput = null;
        try {
            File dbFile = new File(strDBPath);
            // 首次使用时从 raw 资源复制数据库文件
            if (!dbFile.exists()) {
                // The copy only happens when no file exists at strDBPath, so an existing file is
                // reused as is, even if the raw resource has since changed.
                iStream = ctxt.getResources().openRawResource(R.raw.addresscode);
                fOutput = new FileOutputStream(strDBPath);
                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0;
                while ((count = iStream.read(buffer)) > 0) {
                    fOutput.write(buffer, 0, count);
                }
            }
            // Opens the copied file; if the copy was skipped because the file existed, the
            // existing file is opened.
            db = SQLiteDatabase.openOrCreateDatabase(strDBPath, null);
        } catch (FileNotFoundException e) {
            Timber.e(TAG, "File not found");
            e.printStackTrace();
        } catch (IOException e) {
            Timber.e(TAG, "IO exception");
            e.printStackTrace();
            // Removes a partly written copy so the next open sees no file and copies again instead
            // of opening a truncated database.
            new File(strDBPath).delete();
        } finally {
            try {
                if (fOutput != null)
                    fOutput.close();
                if (iStream != null)
                    iStream.close();
            } catch (Exception e) {
            }
        }
        return db;
    }

    /**
     * 关闭数据库
     */
    public void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
            // Clearing the reference makes the next queryAll reopen the database file.
            mDatabase = null;
        }
    }

    /**
     * 查询所有数据，开启线程直接查询所有
     *
     * @param queryComplete 查询回调接口
     */
    public void queryAll(QueryComplete queryComplete, String code) {
        // Opens lazily, so queryAll can be the first call made on a new instance.
        if (mDatabase == null) {
            openSQLiteDatabase();
        }
        // If opening failed, the request is dropped and the callback is never invoked.
        if (mDatabase == null) {
            return;
        }

        // Packs the callback and code into one Object[]; the handler unpacks them by position,
        // callback at index 0 and code at index 1.
        mHandler.obtainMessage(ASYNC_QUERY_START, new Object[]{queryComplete, code}).sendToTarget();
    }

    private void query(QueryComplete queryComplete, String code) {
        String sql = null;
        String[] selectionArgs = null;
        // A null or empty code selects the top-level rows, those with no fatherCode; any other
        // code selects that row's direct children.
        if (code == null || "".equals(code)) {
            sql = "select * from LSAddress where fatherCode is null";
        } else {
            // Binds code as a parameter rather than concatenating it into the SQL; SQLite's IS
            // compares like = but also treats two nulls as equal.
            sql = "select * from LSAddress where fatherCode is ?";
            selectionArgs = new String[]{code};
        }
        // The cursor is handed to the callback, and nothing in this class closes it.
        Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);
        if (cursor != null) {
            Message msg = new Message();
            msg.obj = new Object[]{queryComplete, cursor};
            msg.what = ASYNC_QUERY_COMPLETE;
            mHandler.sendMessage(msg);
        }
    }


    /**
     * 异步查询监听回调接口
     */
    public interface QueryComplete {
        void onQueryComplete(Cursor cursor);
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the manager; both message types are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ASYNC_QUERY_START:
                    final Object[] args = (Object[]) msg.obj;
                    // Each start message spawns its own thread, so several queryAll calls may run
                    // their queries at the same time on mDatabase.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            query((QueryComplete) args[0], (String) args[1]);
                        }
                    }).start();
                    break;
                case ASYNC_QUERY_COMPLETE:
                    // Completion messages carry the callback at index 0 and the Cursor at index 1,
                    // matching the array built in query().
                    Object[] result = (Object[]) msg.obj;
                    ((QueryComplete) result[0]).onQueryComplete((Cursor) result[1]);
                    break;
                default:
                    break;
            }
        }
    };

}
