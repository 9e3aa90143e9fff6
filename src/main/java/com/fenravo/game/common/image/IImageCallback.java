/*
 * Notified when an ImageTaskManager has no pending image names left.
 */
package com.fenravo.game.common.image;

public interface IImageCallback {
    public void finishDownload();
}
