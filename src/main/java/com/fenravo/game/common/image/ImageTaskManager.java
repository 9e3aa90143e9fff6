/*
 * Tracks pending image downloads by name and runs the callback when none remain. addImageTask
 * records the name and starts an AsyncImageTask, which calls taskFinish with that same name on
 * success. When the list empties, finishDownload runs.
 */
package com.fenravo.game.common.image;

import com.fenravo.game.common.utils.MD5;

import java.util.ArrayList;
import java.util.List;

public class ImageTaskManager {
    
    private List<String> list = new ArrayList<String>();
    private IImageCallback callback;
    
    public ImageTaskManager(IImageCallback callback) {
        super();
        this.callback = callback;
    }

    public void addImageTask(String url, String savePath){
        String name = MD5.getMD5(url);
        list.add(name);
        AsyncImageTask task = new AsyncImageTask(this, savePath);
        task.execute(url);
    }
    
    public void taskFinish(String name){
        // A URL added twice leaves two entries, and each success removes only one of them.
        list.remove(name);
        if(list.size() == 0){
            callback.finishDownload();
        }
    }
    
}
