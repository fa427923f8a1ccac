/*
 * Shows a QR code for the device to scan. The code holds the Wi-Fi name and password and, when a
 * resource flag is set, also the user id and the device count. It also offers a guide video link
 * and a Next button. onCreate reads the arguments, and initViews wires the views and starts
 * encoding in the background; the bitmap is shown once ready. Next moves on to WifiConnectFragment
 * with the shared status.
 */
package com.cydedex.ui.devadd.ezlink;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.AccountApi;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.ui.devadd.AddDeviceFragment2;

import common.barcode.qrcode.encoder.QrCodeEncoder;

public class QrCodeFragment extends AddDeviceFragment2 implements View.OnClickListener {

    private String wifiSsid;
    private String wifiPassword;
    private int deviceCount;

    private ImageView qrImage;
    private View videoView;
    private View nextView;
    private TextView guideText;

//> init
    public static QrCodeFragment newInstance(AddDeviceStatus status, String ssid, String pwd, int count) {
        QrCodeFragment f = new QrCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("status_info", status);
        bundle.putString("extra_wifi_ssid", ssid);
        bundle.putString("extra_wifi_pwd", pwd);
        bundle.putInt("extra_device_count", count);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Encodes the first parameter into a 600 by 600 bitmap off the UI thread and shows it on the
     * UI thread when finished.
     */
    private class QrBitmapTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            return QrCodeEncoder.encodeToBitmap(params[0], 600, 600, null);
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            // A null or recycled bitmap is skipped, leaving the image view as it was.
            if (null != bitmap && !bitmap.isRecycled()) {
                qrImage.setImageBitmap(bitmap);
            }
        }
    }

    private void generateQrCode() {
        QrBitmapTask qrTask = new QrBitmapTask();
        // Fields are separated by newlines. For example, ssid "Home", password "abc" and count 2
        // give "Home\nabc\n<user id>\n2" with the flag set, and only "Home\nabc" without it.
        if (ToastUtil.getBoolean(R.bool.qr_code_contains_userid)) {
            qrTask.execute(wifiSsid + "\n" + wifiPassword + "\n" + AccountApi.getUserId() + "\n" + deviceCount);
        } else {
            qrTask.execute(wifiSsid + "\n" + wifiPassword);
        }
    }

//> fragment life cycle
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_ezlink_fragment_qrcode, null);
    }

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        this.wifiSsid = stringFromArguments("extra_wifi_ssid");
        this.wifiPassword = stringFromArguments("extra_wifi_pwd");
        // The count falls back to 1 when the argument is missing.
        this.deviceCount = intFromArguments("extra_device_count", 1);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews() {
        qrImage = (ImageView) findViewById(R.id.iv_qrcode);
        videoView = findViewById(R.id.iv_video);
        nextView = findViewById(R.id.tv_next);
        guideText = (TextView) findViewById(R.id.txt_ezlink_guide_video);

        // Runs after qrImage is assigned, because onPostExecute writes the bitmap into it.
        generateQrCode();

        videoView.setOnClickListener(this);
        nextView.setOnClickListener(this);

        String string1 = getString(R.string.txt_ezlink_guide_video_1);
        String string2 = getString(R.string.txt_ezlink_guide_video_2);
        // The two strings are joined and coloured separately. If string1 has 10 characters and
        // string2 has 5, characters 0 to 9 get the black span and characters 10 to 14 get the
        // accent span.
        SpannableStringBuilder builder = new SpannableStringBuilder(string1 + string2);

        builder.setSpan(new ForegroundColorSpan(ToastUtil.getColor(R.color.text_color_black)),
                0, string1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(ToastUtil.getColor(R.color.color_accent)),
                string1.length(), string1.length() + string2.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        guideText.setText(builder);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_video) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The URL is the file-server host, then BASE_PATH, "?" and the link resource, opened
            // through ACTION_VIEW as video/mp4 so that another app plays it.
            String host = DeviceModelUtil.getHost(DeviceModelUtil.HostType.HOST_TYPE_FILE_SERVER);
            String path = DeviceModelUtil.BASE_PATH
                    + "?" + ToastUtil.getString(R.string.ezlink_guide_video_link);
            Logger.debug("host + path = " + host + path);
            Uri uri = Uri.parse(host + path);
            intent.setDataAndType(uri, "video/mp4");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_next) {
            // Next opens the scanning step, passing on the same status object.
            startFragment(WifiConnectFragment.newInstance(returnStatus), true);
        }
    }

}
