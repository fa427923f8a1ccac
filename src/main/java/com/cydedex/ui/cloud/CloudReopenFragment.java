/*
 * Shows the reopen-cloud screen for one device: a message followed by a clickable link, and a
 * submit button. The device travels in the arguments bundle written by newInstance and read in
 * createView, which binds the views that initViews fills in. The link opens the general
 * subscription screen. The button opens the subscription flow for this device's physical id, but
 * only when the device is owned.
 */
package com.cydedex.ui.cloud;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cydedex.CydedexApp;
import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.widget.LoadingBtn;
import com.cydedex.ui.fragment.CloudSubscribeNavigator;

public class CloudReopenFragment extends BaseFragment  implements View.OnClickListener {
    private TextView messageView;
    private LoadingBtn submitButton;

    private DeviceItem deviceItem;

    public static CloudReopenFragment newInstance(DeviceItem deviceItem) {
        CloudReopenFragment cloudReopenFragment = new CloudReopenFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device_item", deviceItem);
        cloudReopenFragment.setArguments(bundle);
        return cloudReopenFragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Localised text chosen in initViews; linkText also sets the end of the clickable span.
     */
    private String messageText;
    private String linkText;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        deviceItem = (DeviceItem)serializeFromArguments("device_item");
        View rootView = inflater.inflate(R.layout.fragment_reopen_cloud, null);
        messageView = (TextView) rootView.findViewById(R.id.mTv_http);
        submitButton = (LoadingBtn)rootView.findViewById(R.id.mBt_submit);
        return rootView;
    }

    @Override
    protected void initViews() {
        String selectLanguge = CydedexApp.getLanguageCode();
        // "zh" selects the Chinese text; any other language code uses English.
        if("zh".equals(selectLanguge)){
            messageText = "开通订阅服务,你可以随时查看你的云存储视频.";
            linkText = "了解更多";
        }else{
            messageText = "With Acmecam cloud service, you can get continuous\n" +
                    " cloud recording and access your footage\n" +
                    " from anywhere.";
            linkText = "Learn more";
        };
        messageView.setText(messageText);


        // The span covers linkText from index 0 to its length, so every character is clickable.
        // For the English "Learn more" that is 0 to 10.
        SpannableString string = new SpannableString(linkText);

        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the general subscription screen, not one tied to this device.
                CloudSubscribeNavigator.openSubscription(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link drawing, then recolours it with the accent colour and
                // forces an underline.
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_accent));
                ds.setUnderlineText(true);
            }
        }, 0, linkText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // A transparent highlight stops a pressed-link background from showing over the text.
        messageView.setHighlightColor(Color.TRANSPARENT);
        // Appended after setText, so the link follows the message in the same TextView.
        messageView.append(string);
        // Without LinkMovementMethod the ClickableSpan would be drawn but would never receive
        // taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        // Greys the button for non-owners but keeps it clickable, so onClick can show the
        // permission message.
        if (!deviceItem.isOwned()) {
            submitButton.setBackgroundResource(R.drawable.adddev_btn_disable);
            submitButton.setTextColor(getResources().getColor(R.color.text_color_gray));
        }

        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An owned device opens the subscribe flow for its physical id; anyone else gets the
        // permission toast.
        if (deviceItem.isOwned()) {
            CloudSubscribeNavigator.openCloudSubscribe(activity, deviceItem.physical_id);
        } else {
            Toast.makeText(getContext(), R.string.txt_cloud_lead_open_permission,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
