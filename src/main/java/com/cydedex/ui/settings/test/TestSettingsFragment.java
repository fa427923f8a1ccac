/*
 * Builds a debug settings screen whose switches each write one boolean to GlobalPrefs, and which
 * can copy the system ANR trace file into app storage. initViews looks up the items, attaches one
 * shared listener to all seven switches and the click handler to three views, and works out from
 * the version name whether this is a release build. initData then reads the stored flags back into
 * the switch states, so it depends on the switches that initViews assigned. A hidden tap counter
 * on the tips text reveals the md5 item on non-release builds. The ANR copy runs on a worker
 * thread and reports back through messageHandler, which shows toasts.
 */
package com.cydedex.ui.settings.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.CydedexApp;
import com.cydedex.R;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.storage.prefs.GlobalPrefs;
import com.cydedex.support.util.FileUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.LoadingSwitch;
import com.cydedex.support.widget.itemview.TextTextItemView;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class TestSettingsFragment extends BaseFragment implements View.OnClickListener
{
    private TextTextItemView copyAnrItem;// 拷贝anr
    private TextTextItemView md5Item;// md5加密的选项
    private TextView testTipsText;
    private LoadingSwitch md5Switch;// md5的选项
    private LoadingSwitch loggerSwitch;// 开关日志输出的选项
    private LoadingSwitch imageLogSwitch;
    private LoadingSwitch saveRawDataSwitch;// 保存视频原始数据
    private LoadingSwitch saveYDataSwitch;// 保存视频Y数据
    private LoadingSwitch browserDebugSwitch;// 浏览器调试
    private LoadingSwitch hideTimeStampSwitch;// 隐藏时间戳
    private TextTextItemView lanDevScanItem;
    /**
     * Set in initViews from the version name; when true, the tips-text counter never reveals the
     * md5 item.
     */
    private boolean isReleaseOnLine = false;// 是否是正式发布版本
    /**
     * Counts taps on the tips text and is reset to 0 only after the md5 item is revealed.
     */
    private int clickCount = 0;

    /**
     * One listener serves all seven switches and tells them apart by identity; state 1 is stored
     * as true and any other state as false.
     */
    private LoadingSwitch.OnCheckedChangedListener checkedChangedListener = new LoadingSwitch.OnCheckedChangedListener()
    {

        @Override
        public void onCheckedChanged(View v, int state)
        {
            if (v == md5Switch)
            {
                GlobalPrefs.putBoolean("key_is_close_md5", state == 1);
            }
            else if (v == loggerSwitch)
            {
                GlobalPrefs.putBoolean("key_is_force_open_log", state == 1);
                // After the flag is stored, Logger.updateConfig is called; no other switch
                // triggers a call like this.
                Logger.updateConfig();
            }
            else if (v == imageLogSwitch)
            {
                GlobalPrefs.putBoolean("key_is_open_image_log", state == 1);
            }
            else if (v == saveRawDataSwitch)
            {
                GlobalPrefs.putBoolean("key_is_save_raw_data", state == 1);
            }
            else if (v == saveYDataSwitch)
            {
                GlobalPrefs.putBoolean("key_is_save_y_data", state == 1);
            }
            else if (v == browserDebugSwitch)
            {
                GlobalPrefs.putBoolean("key_is_webview_debug", state == 1);
            }
            else if (v == hideTimeStampSwitch)
            {
                GlobalPrefs.putBoolean("key_is_hide_time_stamp", state == 1);
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        setTitle(R.string.setting_test);

        // Logs five of the stored flags before applying them; the Y-data and timestamp flags are
        // not logged.
        Logger.info("KEY_IS_CLOSE_MD5 = " + GlobalPrefs.getBoolean("key_is_close_md5", false));
        Logger.info("KEY_IS_FORCE_OPEN_LOGGER = " + GlobalPrefs.getBoolean("key_is_force_open_log", false));
        Logger.info("KEY_IS_IMAGE_LOGGER = " + GlobalPrefs.getBoolean("key_is_open_image_log", false));
        Logger.info("KEY_IS_SAVE_RAW_DATA = " + GlobalPrefs.getBoolean("key_is_save_raw_data", false));
        Logger.info("KEY_IS_WEBVIEW_DEBUG = " + GlobalPrefs.getBoolean("key_is_webview_debug", false));

        // Each switch is set from its key with false as the default, so with nothing stored every
        // switch shows state 0. These calls read the switch fields, so initViews must have
        // assigned them first.
        md5Switch.setState(GlobalPrefs.getBoolean("key_is_close_md5", false) ? 1 : 0);
        loggerSwitch.setState(GlobalPrefs.getBoolean("key_is_force_open_log", false) ? 1 : 0);
        imageLogSwitch.setState(GlobalPrefs.getBoolean("key_is_open_image_log", false) ? 1 : 0);
        saveRawDataSwitch.setState(GlobalPrefs.getBoolean("key_is_save_raw_data", false) ? 1 : 0);
        saveYDataSwitch.setState(GlobalPrefs.getBoolean("key_is_save_y_data", false) ? 1 : 0);
        browserDebugSwitch.setState(GlobalPrefs.getBoolean("key_is_webview_debug", false) ? 1 : 0);
        hideTimeStampSwitch.setState(GlobalPrefs.getBoolean("key_is_hide_time_stamp", false) ? 1 : 0);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.test_fragment_setting, null);
    }

    @Override
    protected void initViews()
    {
        testTipsText = (TextView) findViewById(R.id.test_tips);
        copyAnrItem = (TextTextItemView) findViewById(R.id.item_copy_anr);
        md5Item = (TextTextItemView) findViewById(R.id.item_md5);
        lanDevScanItem = (TextTextItemView) findViewById(R.id.item_lan_dev_scan);
        // md5Item is kept in a field so it can be hidden below and shown later by the tips
        // counter; the other switches are taken from their items without keeping the item.
        md5Switch = md5Item.getLoadingSwitchView();
        loggerSwitch = ((TextTextItemView) findViewById(R.id.item_logger)).getLoadingSwitchView();
        imageLogSwitch = ((TextTextItemView) findViewById(R.id.item_image_log)).getLoadingSwitchView();
        saveRawDataSwitch = ((TextTextItemView) findViewById(R.id.item_save_raw_video)).getLoadingSwitchView();
        saveYDataSwitch = ((TextTextItemView) findViewById(R.id.item_save_y_video)).getLoadingSwitchView();
        browserDebugSwitch = ((TextTextItemView) findViewById(R.id.item_browser_debug)).getLoadingSwitchView();
        hideTimeStampSwitch = ((TextTextItemView) findViewById(R.id.item_hide_time_stamp)).getLoadingSwitchView();

        md5Switch.setOnCheckedChangedListener(checkedChangedListener);
        loggerSwitch.setOnCheckedChangedListener(checkedChangedListener);
        imageLogSwitch.setOnCheckedChangedListener(checkedChangedListener);
        saveRawDataSwitch.setOnCheckedChangedListener(checkedChangedListener);
        saveYDataSwitch.setOnCheckedChangedListener(checkedChangedListener);
        browserDebugSwitch.setOnCheckedChangedListener(checkedChangedListener);
        hideTimeStampSwitch.setOnCheckedChangedListener(checkedChangedListener);

        copyAnrItem.setOnClickListener(this);
        testTipsText.setOnClickListener(this);
        lanDevScanItem.setOnClickListener(this);

        // The md5 item starts hidden; onClick makes it visible after ten taps on the tips text in
        // a non-release build.
        md5Item.setVisibility(View.GONE);

        // 判断是不是外网版本
        String versionName = CydedexApp.getVersionName();
        // split takes a regex, so the dot is escaped to split on literal periods.
        String[] splitArray = versionName.split("\\.");
        if (splitArray != null && splitArray.length > 0)
        {
            // Only the last version segment counts: a length of exactly 5 marks a non-release
            // build, and any other length a release. For example, "2.1.3" ends in "3" (length 1)
            // and is a release, while "2.1.12345" ends in a five-character segment and is not.
            String last = splitArray[splitArray.length - 1];
            isReleaseOnLine = last.length() != 5;
            Logger.info("isReleaseOnLine = " + isReleaseOnLine);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.item_copy_anr:// anr
                copyAnrTrace();
                break;
            case R.id.test_tips:
                // The counter grows on every tap, even in release builds, but only non-release
                // builds react to it.
                clickCount++;
                // Taps 1 to 6 are silent. From tap 7 each tap shows the count, and tap 10 reveals
                // the md5 item and sets the count back to 0, so the sequence starts over.
                if (clickCount >= 7 && !isReleaseOnLine)// 内网版本
                {
                    ToastUtil.showToast("按压次数：" + clickCount);

                    if (clickCount >= 10)
                    {
                        md5Item.setVisibility(View.VISIBLE);
                        clickCount = 0;
                    }
                }
                break;
            case R.id.item_lan_dev_scan:// 扫描局域网内的设备
                // Opens the LAN device scan screen with no arguments.
                startFragment(LanScanFragment.class, null);
                break;
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that creates the fragment. The copy thread sends what == 1 messages here so the
     * toasts are shown on that thread, not on the worker.
     */
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 1)
            {
                ToastUtil.showToast((String) msg.obj);
            }
        }
    };

    /**
     * 拷贝ANR文件到指定位置
     */
    private void copyAnrTrace()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // A millisecond timestamp in the file name normally gives each copy its own file
                // instead of overwriting the previous one.
                String targetPath = FileUtil.getStoragePath("/isa/crash/anr/") + "trace_" + System.currentTimeMillis() + ".txt";
                Logger.info("targetPath = " + targetPath);
                FileReader reader = null;
                FileWriter writer = null;
                try
                {
                    File originalFile = new File("/data/anr/traces.txt");
                    Logger.info("originalFile.exists() = " + originalFile.exists());
                    if (originalFile.exists())
                    {
                        Logger.info("originalFile.length() = " + originalFile.length());
                    }
                    // A missing or empty trace file ends the thread silently, with no toast sent.
                    if (!originalFile.exists() || originalFile.length() <= 0)
                    {
                        return;
                    }
                    // The found-file toast is sent before copying starts, so it appears even if
                    // the copy then fails.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = "存在Trace文件";
                    messageHandler.sendMessage(message);
                    reader = new FileReader(originalFile);
                    writer = new FileWriter(targetPath);
                    // Copies one character at a time until read returns -1 at end of file, logging
                    // a line for each character.
                    int ch = reader.read();
                    while (ch != -1)
                    {
                        Logger.info("正在copy ...");
                        writer.write(ch);
                        ch = reader.read();
                    }

                    Message message2 = new Message();
                    message2.what = 1;
                    message2.obj = "文件拷贝完成: " + targetPath;
                    messageHandler.sendMessage(message2);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // Any exception, including one while opening the target file, ends with a
                    // failure toast that names the target path.
                    messageHandler.obtainMessage(1, "文件拷贝失败: " + targetPath).sendToTarget();
                } finally
                {
                    // Reader and writer are closed in separate try blocks, so a failure closing
                    // one does not skip the other; closing the FileWriter also flushes what was
                    // written.
                    if (reader != null)
                    {
                        try
                        {
                            reader.close();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (writer != null)
                    {
                        try
                        {
                            writer.close();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }
}
