/*
 * A WorkManager worker scans every row from SupportAppUpdateDao and downloads the icon for each
 * row whose ready flag is not 1 into the app files directory. It sets ready to 1 only after a
 * download succeeds. A failed row stays unready for a later run, and the worker reports success
 * either way.
 */
package com.oplus.obteRo.worker;

import database.SupportAppUpdateDao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadIconWorker extends Worker {
    /**
     * One DAO per worker instance, used both to read rows and to mark them ready.
     */
    private final SupportAppUpdateDao updateDao;

    public DownLoadIconWorker(Context context,WorkerParameters workerParams){
        super(context,workerParams);
        updateDao = new SupportAppUpdateDao(context);
    }

    private boolean downloadImage(String urlString,String fileName){
        try{
            File baseDir = getApplicationContext().getFilesDir();
            File file = new File(baseDir, fileName);
            // Canonical paths resolve "..", so a name like "../x.png" that escapes filesDir is
            // rejected. The trailing separator also rejects a name that resolves to filesDir
            // itself.
            if (!file.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
                Log.e("obteRo_DownLoadIconWorker", "Icon file name outside files dir: " + fileName);
                return false;
            }

            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // Both streams and the connection are closed even when the read or write fails.
            try (InputStream is = connection.getInputStream();
                 FileOutputStream fos = new FileOutputStream(file)) {

                byte[] buffer = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            } finally {
                connection.disconnect();
            }

            Log.d("obteRo_DownLoadIconWorker", "Image downloaded to: " + file.getAbsolutePath());
            return true;
        }catch(Exception e){
            Log.e("obteRo_DownLoadIconWorker", "Error downloading image", e);
        }
        return false;
    }

    @Override
    public Result doWork(){
        Cursor cursor = updateDao.queryAll();
        if(cursor != null){
            try{
                if(cursor.moveToFirst()){
                    do{
                        // Column indexes are looked up again for each row.
                        int idIdx = cursor.getColumnIndex("iconDownloadUri");
                        int fileIdx = cursor.getColumnIndex("iconFileName");
                        int readyIdx = cursor.getColumnIndex("ready");

                        String downloadUri = cursor.getString(idIdx);
                        String fileName = cursor.getString(fileIdx);
                        int readyValue = cursor.getInt(readyIdx);

                        // Any value other than 1, not only 0, triggers a download.
                        if(readyValue != 1){
                            if(downloadImage(downloadUri,fileName)){
                                ContentValues values = new ContentValues();
                                values.put("ready", 1);
                                // The update is keyed by download URI, so every row sharing that
                                // URI is marked ready at once.
                                String whereClause = "iconDownloadUri = ?";
                                String[] whereArgs = {downloadUri};
                                updateDao.updateWhere(values,whereClause,whereArgs);
                            }
                        }
                    }while(cursor.moveToNext());
                }
            }finally{
                cursor.close();
            }
        }
        return Result.success();
    }
}
