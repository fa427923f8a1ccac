/*
 * Static helpers for firmware updates. Two methods make sure a shared CloudSession exists in
 * AppState, building one from the current user's credentials if needed, and then request info for
 * a device id. getFileName scans the firmware directory for an image of a given type whose version
 * is no older than the given one. downloadFile reuses such a file or starts a download named
 * version_type.img. isVersionNewer compares dotted versions segment by segment.
 */
package com.cydedex.ui.firmwareupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cydedex.core.cloud.CloudSession;
import com.cydedex.util.AppState;
import com.cydedex.util.DownloadTask2;
import com.cydedex.support.util.Logger;

import java.io.File;

public class FirmwareUpdateHelper {

    private static String  TAG = "Firmware_Update  ";
    public static void getIpuInfo(int msgWhat, String ipuId, Handler handler,
                                  Context context, String flag) {
        Logger.info(TAG + "getIpuInfo", flag + " http  getIpuInfo");
        Message message = new Message();
        message.what = msgWhat;
        // The session is created lazily and kept in AppState.currentConfig, so later calls here or
        // in ipuUpdatePercent reuse it.
        if (AppState.currentConfig == null) {
            AppState.currentConfig = new CloudSession(
                    context, AppState.getCurrentUser(TAG).getTels(),
                    AppState.getCurrentUser(TAG).getPassWord(), AppState.getCurrentUser(TAG).getCountryCode());
        }
        AppState.currentConfig.requestIpuInfo(context, "", ipuId);
    }

    /**
     * 获取路由器新升级文件名称
     */
    public static String getFileName(String type, String strLatest) {
        Logger.info(TAG+"getFileName", "type="+type + " lastVersion="+strLatest);
        File firmwareDir = new File(AppState.firmwareDir);
        String name = "";
        String fileName = "";
        File[] listFiles = firmwareDir.listFiles();
        // 目录不存在或无法读取时视为没有本地文件
        if (listFiles == null)
            return name;
        for (int i = 0; i < listFiles.length; i++) {
            fileName = listFiles[i].getName().replace(".img","");
            if(fileName.endsWith(type)){
                int index = fileName.indexOf("_");
                if(index != -1) {
                    String localNam = fileName.substring(0, index);
                    Logger.debug(TAG,"localNam==="+localNam + " latestversion===="+strLatest);
                    if(localNam.equals(strLatest))
                    {
                        Logger.debug(TAG+"getFileName","localNam=="+localNam + " latestversion=="+strLatest);
                        name = localNam+"_"+type;
                    }
                    else {
                        if(!isVersionNewer(localNam, strLatest, 4, 0))
                        {
                            name = localNam+"_"+type;
                        }
                    }
                }
            }
        }
        // With several matches the last one in listing order wins, and listFiles guarantees no
        // order.
        return name;
    }

    public static String downloadFile(String strLatest, String strType, String url, Handler dlhandler, Context context, boolean mandatory) {
        String  name = "";
        Logger.info(TAG+"downLoadFile", "version==" + strLatest);
        Logger.info(TAG+"downLoadFile", "url==" + url);
        Logger.info(TAG+"downLoadFile", "type==" + strType);
        name = getFileName(strType, strLatest);
        // A found file is returned as name.img with no download; otherwise the method returns an
        // empty string after handing the download to DownloadTask2 with dlhandler.
        if (!name.equals("")) {
            Logger.info(TAG+"downLoadFile", "we have this Name=" + name);
            File file = new File(AppState.firmwareDir, name + ".img");
            if (file.exists()) {
                Logger.info(TAG+"downLoadFile", "we have this file " + name);
                return name+".img";
            }
            // If the matched name has no file on disk, the latest version is downloaded instead.
            name = strLatest + "_" + strType + ".img";
        } else {
            name = strLatest + "_" + strType + ".img";
            Logger.info(TAG+"downLoadFile", "have no file");
        }
        new DownloadTask2().download(url, AppState.firmwareDir, name, dlhandler, context, mandatory, 0L);
        return "";
    }

    /**
     * 检查version2是否比version1版本高
     * @param version1 当前版本号
     * @param version2 服务器上抓到的版本号
     * @param length 版本号的段数
     * @param index 当前比较的段
     * @return version2更高时返回true
     */
    public static boolean isVersionNewer(String version1, String version2, int length, int index) {
        try {
            String[] s1 = version1.split("\\.");
            String[] s2 = version2.split("\\.");
            if(s1.length != length || s2.length != length) {
                return false;
            }

            if(length == index) {
                // Every segment was equal, so version2 is not newer.
                return false;
            }

            int v1Index = Integer.parseInt(s1[index]);
            int v2Index = Integer.parseInt(s2[index]);
            //当前版本高于服务器的版本
            if(v1Index > v2Index) {
                return false;
            }
            //当前版本等于服务器的版本
            else if(v1Index == v2Index) {
                return isVersionNewer(version1,version2,length,index+1);
            }
            //当前版本小于服务器的版本
            else if(v1Index < v2Index) {
                return true;
            }
        } catch (Exception e) {
            // A non-numeric segment makes parseInt throw, which ends here and yields false.
            e.printStackTrace();
        }
        return false;
    }

    public static void ipuUpdatePercent(int msgWhat, Context context, Handler handler,String flag) {

        Logger.info(TAG + "ipuUpdatepercent", flag + " http set ipu update");
        Message message = new Message();
        message.what = msgWhat;
        if (AppState.currentConfig == null) {
            AppState.currentConfig = new CloudSession(
                    context, AppState.getCurrentUser(TAG).getTels(),
                    AppState.getCurrentUser(TAG).getPassWord(), AppState.getCurrentUser(TAG).getCountryCode());
        }
        // Sends the same request as getIpuInfo, but for the current device taken from AppState
        // rather than a given id.
        AppState.currentConfig.requestIpuInfo(context, "",
                AppState.getCurrentIpu(TAG).getIpuID());
    }
}
