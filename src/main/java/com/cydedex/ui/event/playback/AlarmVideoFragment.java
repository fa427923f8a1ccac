/*
 * Plays an alarm's recorded video full screen, taking the alarm from the fragment arguments and
 * playing a cached local copy in place of the remote URL when one exists. initViews wires
 * everything together. A loading dialog is shown before playback starts, and whichever of the
 * prepared or error callbacks fires first dismisses it. Completion of the clip or the back key
 * leaves the screen through goBack.
 */
package com.cydedex.ui.event.playback;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.cydedex.R;
import com.cydedex.data.AlarmItem;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.FileUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.playview.VideoViewEx;

public class AlarmVideoFragment extends BaseFragment {

    private VideoViewEx videoView;
    private Dialog loadingDialog;

    private AlarmItem alarmItem;
    private String videoUrl;

    /**
     * Stores the alarm as a Serializable under "extra_alarm_item", the same key initViews reads
     * back, so the fragment has to be created through this factory.
     */
    public static AlarmVideoFragment newInstance(AlarmItem alarmItem) {
        AlarmVideoFragment fragment = new AlarmVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_alarm_item", alarmItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        alarmItem = (AlarmItem) serializeFromArguments("extra_alarm_item");

        // Starts with the remote URL. The local path replaces it only when FileUtil reports that
        // URL as cached.
        videoUrl = alarmItem.video_file_url;
        if (FileUtil.isCached(getContext(), alarmItem.video_file_url)) {
            videoUrl = FileUtil.getLocalPath(alarmItem.video_file_url);
        }

        // The dialog stays up until the prepared or error listener below dismisses it. Both
        // listeners check isShowing first, so a dialog already dismissed is not dismissed again.
        loadingDialog = DialogUtil.showLoadingDialog(getContext(), R.string.txt_wait_please);

        videoView = (VideoViewEx) findViewById(R.id.video_view);
        videoView.setVideoPath(videoUrl);
        final MediaController controller = new MediaController(getContext());
        videoView.setMediaController(controller);
        videoView.start();

        // Tapping anywhere in the root container shows the playback controls, or hides them if
        // they are already visible.
        findViewById(R.id.root_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller.isShowing()) {
                    controller.hide();
                } else {
                    controller.show();
                }
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                goBack();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Returning true reports the error as handled by this listener. The screen stays
                // open, since no goBack is called here.
                ToastUtil.showToast(R.string.tip_media_play_failed);
                return true;
            }
        });
        videoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back calls goBack, but returning false leaves the key event unconsumed for other
                // handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goBack();
                }
                return false;
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_alarm_play_mp4, null);
    }
}
