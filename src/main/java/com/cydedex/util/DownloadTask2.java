package com.cydedex.util;

import android.content.Context;
import android.os.Handler;

import com.cydedex.net.DeviceModelUtil;
import com.cydedex.net.DownloadManager;
import com.cydedex.net.DownloadRequest;
import com.cydedex.net.ResultCodes;

import java.io.File;

/**
 * Downloads a firmware file into a directory for the LAN upgrade and tells handler: what 1000
 * with the file name when it is there, 2700 when it failed.
 */
public class DownloadTask2 {

    public void download(String url, String dir, final String name, final Handler handler, Context context,
                         boolean mandatory, long delay) {
        DownloadRequest request = new DownloadRequest(DeviceModelUtil.HostType.HOST_TYPE_NULL, url, mandatory);
        DownloadManager.startDownload(request, new File(dir, name).getPath(), new DownloadManager.DownloadCallback() {
            @Override
            public void onProgress(long totalSize, long loadSize) {
            }

            @Override
            public void onDownloaded(int resultCode, File file) {
                if (ResultCodes.isSuccess(resultCode)) {
                    handler.sendMessage(handler.obtainMessage(1000, name));
                } else {
                    handler.sendEmptyMessage(2700);
                }
            }
        });
    }
}
