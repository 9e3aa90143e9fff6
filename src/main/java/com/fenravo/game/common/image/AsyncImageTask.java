/*
 * Downloads an image from the URL passed as the task's first parameter into a cache file under
 * savePath, named by the MD5 of that URL, and reuses the file if it is already there.
 * doInBackground runs on a worker thread: it sets the shared name field, then calls getImageURI,
 * which either returns the cached file or streams the HTTP response into it. onPostExecute runs on
 * the UI thread and reports the name to the manager only when a Uri came back. getImageURI reads
 * name, so it depends on doInBackground having set it first.
 */
package com.fenravo.game.common.image;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.fenravo.game.Global;
import com.fenravo.game.common.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
    
    private String name;
    private String savePath;
    private ImageTaskManager manager;
    
    public AsyncImageTask(ImageTaskManager manager, String savePath) {
        super();
        this.manager = manager;
        this.savePath = savePath;
    }

    @Override
    protected Uri doInBackground(String... params) {
        Uri uri = null;
        try {
            // The hash must be set before getImageURI, because it is the cache file name.
            name = MD5.getMD5(params[0]);
            Log.d(Global.TAG, "------ begin load Image --- name=" + name + ",url=" + params[0]);
            uri = getImageURI(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
   
    }
    
    @Override
    protected void onPostExecute(Uri result) {
        if (result != null) {
            Log.d(Global.TAG, "------- load Image finish --- name=" + name + ",path=" + result.getPath());
            manager.taskFinish(name);
        }
        super.onPostExecute(result);
    }

    public Uri getImageURI(String path) throws Exception {
        File file = new File(savePath, name);
        
        File pFile = file.getParentFile();
        if(!pFile.exists()){
            pFile.mkdirs();
        }
        
        Log.d(Global.TAG, "------- load image path=" + file.getAbsolutePath() + ",from web path=" + path);
        Uri uri = null;
        // On a cache hit the method returns without opening a connection.
        if (file.exists()) {
            uri = Uri.fromFile(file);
            return uri;
        }

        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);

        // Any status other than 200 returns null without creating the file.
        if (conn.getResponseCode() == 200) {
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                // uri is assigned only after the whole stream has been copied, and the finally
                // block relies on that.
                uri = Uri.fromFile(file);
            } finally {
                fos.close();
                // A download cut short leaves no file, so the next attempt fetches it again.
                if (uri == null) file.delete();
                is.close();
                conn.disconnect();
            }

        }
        return uri;
    }

}
