/*
 * Backs an Android list or grid of alarm events. Items enter through addCloudItems or
 * addLocalItems, which drop types 11, 24 and 25 and keep either cloud-playback entries (1 or 2) or
 * local ones (0). getView inflates or recycles a row, sets its highlight, buttons and motion icon,
 * then hands off to bindView for the time text, device-based type text and thumbnail. A row's
 * download button either saves the alarm video or, for a recording, finds the alarm in
 * playbackItems to work out a playback window and opens playback on its device. Delete asks for
 * confirmation in a dialog and removes the item only after the repository reports success;
 * focusItem and highlightPosition pick at most one highlighted row.
 */
package com.cydedex.ui.event.e;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.helper.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydedex.R;
import com.cydedex.data.AlarmItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.manager.AlarmManager;
import com.cydedex.manager.DeviceManager;
import com.cydedex.net.DownloadManager;
import com.cydedex.net.DownloadTask;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.DateUtils;
import com.cydedex.support.util.FileUtil;
import com.cydedex.support.util.ImageUrls;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.ui.media.snapshot.MediaLauncher;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Default-locale formatting is used for the row time texts, so the lint locale warning is
 * suppressed for the whole class.
 */
@SuppressLint("DefaultLocale")
public class AlarmPlaybackAdapter extends BaseAdapter {


    Context context;
    private LayoutInflater inflater;
    /**
     * Soft references let cached bitmaps be reclaimed under memory pressure; release recycles
     * whatever is still reachable.
     */
    private HashMap<String, SoftReference<Bitmap>> bitmapCache;
    /**
     * Keeps the task from the latest saveVideo call; each new download overwrites it.
     */
    private DownloadTask downloadTask;
    /**
     * Alarm whose row is highlighted the first time getView reaches it; its id must be non-null
     * whenever focusItem is set.
     */
    private AlarmItem focusItem;
    /**
     * Reference list used only to find the alarm that follows a recording, which bounds its
     * playback window; it is filled by setPlaybackItems.
     */
    private List<AlarmItem> playbackItems;

    /**
     * 2 selects the grid layout (time text and thumbnail only); any other value selects the list
     * layout with type text and action buttons.
     */
    private int viewMode = 1;

    private AlarmManager alarmRepository = null;
    /**
     * The rows actually shown; getCount, getItem and getAlarmAt all read this list, not
     * playbackItems.
     */
    private List<AlarmItem> alarmItems = new ArrayList<>();
    private List<AlarmManager.AlarmTask> loadTasks;

    /**
     * 1 shows download and delete on the highlighted row; 0 adds the motion-category icon to every
     * row.
     */
    private int listType = 0;
    /**
     * Passed unchanged to MediaLauncher.startPlayback when a recording is opened.
     */
    private boolean needOsd = false;
    /**
     * Fetched lazily in bindView in list mode, so the download handler finds it set only once a
     * list row has been bound.
     */
    private DeviceManager deviceManager;
    /**
     * Stored one-based: -1 means not yet chosen, and a value of 5 highlights position 4. External
     * callers of setHighlightPosition must use the same offset.
     */
    private int highlightPosition = -1;

    /**
     * Filters the initial items through the cloud rule; listType stays 0.
     */
    public AlarmPlaybackAdapter(Context context, List<AlarmItem> cloudItems, AlarmItem focusItem) {
        playbackItems = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
        alarmRepository = AlarmManager.getInstance();

        this.focusItem = focusItem;
        // addCloudItems only touches alarmItems, which is initialised at its declaration, so
        // running it before the cache and task list exist is fine.
        addCloudItems(cloudItems);

        bitmapCache = new HashMap<>();
        loadTasks = new ArrayList<>();
    }

    /**
     * Same setup as the three-argument constructor, plus the list type that controls which buttons
     * the highlighted row shows.
     */
    public AlarmPlaybackAdapter(Context context, List<AlarmItem> cloudItems, AlarmItem focusItem, int listType) {
        playbackItems = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
        alarmRepository = AlarmManager.getInstance();

        this.focusItem = focusItem;
        addCloudItems(cloudItems);

        bitmapCache = new HashMap<>();
        loadTasks = new ArrayList<>();

        this.listType = listType;
    }

    private class ViewHolder {
        public ImageView thumbnail = null;
        public TextView alarmTimeText = null;
        public TextView alarmTypeText = null;
        public TextView alarmDescText = null;
        public ImageView downloadIcon = null;
        public ImageView motionIcon = null;
        public LinearLayout deleteLayout = null;
        public LinearLayout motionLayout = null;
        public LinearLayout downloadLayout = null;
    }

    final void deleteItem(final AlarmItem alarm, final int position) {
        // The row is removed locally only in the callback, so a failed or empty delete leaves the
        // list unchanged and shows a toast instead.
        alarmRepository.deleteAlarm(alarm, new AlarmManager.DeleteCallback() {
            @Override
            public void onResult(int result, List<String> ids) {
                if (!ResultCodes.isSuccess(result) || CommonUtils.isEmpty(ids)) {
                    ToastUtil.showToast(R.string.tip_delete_failed);
                    return;
                }
                // Removes by object identity or equals, not by position, so the removal still hits
                // the right item if rows shifted while the request ran.
                alarmItems.remove(alarm);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * With cover true the video downloads even if a cached copy exists; otherwise a cached file
     * only produces the already-saved toast.
     */
    private void saveVideo(boolean cover, AlarmItem alarmItem) {
        if (cover || !FileUtil.isCached(context, alarmItem.video_file_url)) {
            downloadTask = FileUtil.download(context, alarmItem.video_file_url, alarmItem.from_id, 1, new DownloadManager.DownloadCallback() {
                @Override
                public void onDownloaded(int result, File data) {
                    if (!ResultCodes.isSuccess(result) || data == null) {
                        ToastUtil.showToast("download fail");
                        return;
                    }
                    ToastUtil.showToast(R.string.tip_save_image_success_new);
                }

                @Override
                public void onProgress(long current, long max) {
                }
            });
        } else {
            ToastUtil.showToast(R.string.tip_save_image_already);
        }
    }

    public void addCloudItems(List<AlarmItem> items) {
        if (!CommonUtils.isEmpty(items)) {
            for (AlarmItem item : items) {
                // Types 11, 24 and 25 are never shown, whichever source the item comes from.
                if (item.type != 11
                        && item.type != 24
                        && item.type != 25) {
                    // Only cloud-playback values 1 and 2 count as cloud items; a value of 0 is
                    // left for addLocalItems.
                    if (item.cloud_playback == 1 || item.cloud_playback == 2) {
                        alarmItems.add(item);
                    }
                }
            }
        }
    }

    public void bindView(final ViewHolder holder, final AlarmItem alarm) {

        if (viewMode == 2) {
            holder.alarmTimeText.setText(String.format("%s", DateUtils.format("hh:mm:ss a", alarm.create_time)));
        } else {

            if (deviceManager == null)
                deviceManager = DeviceManager.getInstance();

            // The device lookup is asynchronous; the type text is filled in only when the callback
            // runs and the row still shows this alarm.
            holder.alarmTypeText.setTag(alarm);
            if (deviceManager != null)
                deviceManager.getDeviceById(alarm.from_id, new DeviceManager.DeviceItemCallback() {
                    @Override
                    public void onResult(DeviceItem item) {
                        // Compared by reference, so a recycled row now bound to a different alarm
                        // ignores this late result.
                        if (holder.alarmTypeText.getTag() == alarm) {
                            holder.alarmTypeText.setText(alarm.getDescribe(item));
                        }
                    }
                });

            holder.alarmDescText.setText(String.format("%s", DateUtils.format("hh:mm:ss a", alarm.create_time)));
        }

        // image_url may hold a JSON array; use the first entry's URL
        if (alarm.image_url.startsWith("[")) {
            try {
                Gson gson = new Gson();
                Type jsonType = new TypeToken<ArrayList<AlarmImages.ImageInfo>>() {
                }.getType();
                List<AlarmImages.ImageInfo> info_url = gson.fromJson(alarm.image_url, jsonType);
                alarm.image_url = info_url.get(0).image_url;
            } catch (Exception e) {
            }
        }
        // The thumbnail URL comes from alarm.getUrl(3), not directly from image_url.
        String url = ImageUrls.buildUrl(alarm.getUrl(3));
        ImageLoader.setViewImage(url, holder.thumbnail);
    }

    /**
     * Returns -1 for an empty list or a position at or past the end; negative positions pass
     * through unchanged.
     */
    public int checkPosition(int position) {
        if (CommonUtils.isEmpty(alarmItems) || position >= alarmItems.size()) {
            return -1;
        } else {
            return position;
        }
    }

    /**
     * Neither replace method calls notifyDataSetChanged, so the caller must refresh the list
     * afterwards.
     */
    public void replaceLocalItems(List<AlarmItem> items) {
        alarmItems.clear();
        addLocalItems(items);
    }

    public void replaceCloudItems(List<AlarmItem> items) {
        alarmItems.clear();
        addCloudItems(items);
    }

    public void addLocalItems(List<AlarmItem> items) {
        if (!CommonUtils.isEmpty(items)) {
            for (AlarmItem item : items) {
                if (item.type != 11
                        && item.type != 24
                        && item.type != 25) {
                    // Mirror of addCloudItems: same excluded types, but keeps only cloud-playback
                    // value 0.
                    if (item.cloud_playback == 0) {
                        alarmItems.add(item);
                    }
                }
            }
        }
    }

    public void release() {
        // Both collections are set to null once emptied; the null checks make a second release
        // call do nothing.
        if (loadTasks != null) {
            for (AlarmManager.AlarmTask task : loadTasks) {
            }
            loadTasks.clear();
            loadTasks = null;
        }

        if (bitmapCache != null) {

            Set<Map.Entry<String, SoftReference<Bitmap>>> set = bitmapCache.entrySet();
            for (Map.Entry<String, SoftReference<Bitmap>> entry : set) {
                Bitmap bitmap = entry.getValue().get();
                // A soft reference may already be cleared, and a bitmap may already be recycled;
                // both are skipped.
                if (null != bitmap && !bitmap.isRecycled())
                    bitmap.recycle();
            }

            bitmapCache.clear();
            bitmapCache = null;
        }
    }

    @Override
    public int getCount() {
        return alarmItems != null ? alarmItems.size() : 0;
    }

    @Override
    public AlarmItem getItem(int position) {
        // Throws for an out-of-range position, unlike getAlarmAt, which returns null.
        return alarmItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view;
        // Recycled views reuse the holder stored in their tag; in grid mode the list-only fields
        // stay null, which the null checks further down rely on.
        if (convertView == null) {
            holder = new ViewHolder();
            if (viewMode == 2) {
                view = inflater.inflate(R.layout.item_layout_play_alert_grid, parent, false);
                holder.alarmTimeText = (TextView) view.findViewById(R.id.iv_alarm_time);
            } else {
                view = inflater.inflate(R.layout.item_layout_play_alert_list, parent, false);
                holder.alarmTypeText = (TextView) view.findViewById(R.id.tv_alarm_type);
                holder.alarmDescText = (TextView) view.findViewById(R.id.tv_alarm_desc);
                holder.downloadIcon = (ImageView) view.findViewById(R.id.iv_alert_download);
                holder.motionIcon = (ImageView) view.findViewById(R.id.iv_alert_motion);
                holder.deleteLayout = (LinearLayout) view.findViewById(R.id.ll_alert_delete);
                holder.motionLayout = (LinearLayout) view.findViewById(R.id.ll_alert_motion);
                holder.downloadLayout = (LinearLayout) view.findViewById(R.id.ll_download);
            }
            holder.thumbnail = (ImageView) view.findViewById(R.id.iv_alarm_image);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Listeners are set on every call because recycled views carry listeners bound to an
        // earlier position.
        if (holder.downloadIcon != null) holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.info("dev", "pos:" + position);
                AlarmItem item = getItem(position);
                if (item.view_type == 0) {
                    saveVideo(false, alarmItems.get(position));
                } else if (item.view_type == 3) {
                    final long startTime = item.create_time;
                    int index = -1;
                    // Linear search by id; if the item is not found, index stays -1.
                    for (int i = 0; i < playbackItems.size(); i++) {
                        if (item.id != null && item.id.equals(playbackItems.get(i).id)) {
                            index = i;
                            break;
                        }
                    }

                    long endTime;
                    // For a missing or first entry the window is 20 minutes. For example, a start
                    // of 1,000,000 ms gives an end of 2,200,000 ms and an offset of 1200 s.
                    if (index <= 0) {
                        endTime = startTime + 20 * 60 * 1000;
                    } else {
                        // Otherwise the window ends at the preceding entry's time. For example, a
                        // start of 1,000,000 ms with the previous entry at 1,300,000 ms gives an
                        // offset of 300 s.
                        endTime = playbackItems.get(index - 1).create_time;
                    }
                    final long offset = (endTime - startTime) / 1000;
                    Logger.info("startTime:" + startTime + " endTime-startTime:" + offset + " need osd:" + needOsd);
                    // The device of this row's alarm is looked up before playback starts.
                    if (deviceManager != null)
                        deviceManager.getDeviceById(item.from_id, new DeviceManager.DeviceItemCallback() {
                            @Override
                            public void onResult(DeviceItem device) {
                                if (device != null) {

                                    MediaLauncher.startPlayback(context, device.physical_id, device.device_name, startTime,
                                            device.offset_seconds * 1000L, (int) offset, needOsd, true);

                                } else {
                                    Logger.info("mDeviceItem==null");
                                }
                            }
                        });

                }
            }
        });

        // The listener captures this row's position, which is resolved to an alarm only when the
        // dialog is confirmed.
        View.OnClickListener listener = new DeleteClickListener(position);

        if (holder.deleteLayout != null) holder.deleteLayout.setOnClickListener(listener);

        if (focusItem != null) {
            // The search runs only while highlightPosition is -1, so the first matching row fixes
            // the highlight until setHighlightPosition resets it.
            if (highlightPosition == -1 && focusItem.id.equals(getAlarmAt(position).id)) {
                highlightPosition = position + 1;
            }
        }


        if (highlightPosition - 1 == position) {
            view.setBackgroundColor(context.getResources().getColor(R.color.pink_2));

            // downloadIcon is non-null only in list mode, which also guarantees the three layouts
            // below were looked up.
            if (holder.downloadIcon != null) {
                if (listType == 1) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                    holder.motionLayout.setVisibility(View.GONE);
                } else {
                    // 为录像显示下载按钮
                    if (getItem(position).view_type == 3) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.downloadLayout.setVisibility(View.VISIBLE);
                        holder.deleteLayout.setVisibility(View.GONE);
                    } else {
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.downloadLayout.setVisibility(View.GONE);
                        holder.deleteLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            view.setBackgroundColor(Color.WHITE);
            if (holder.downloadIcon != null) {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.deleteLayout.setVisibility(View.GONE);
                holder.downloadLayout.setVisibility(View.GONE);
                holder.motionLayout.setVisibility(View.VISIBLE);
            }
        }

        // Runs after the highlight branch, so in list type 0 the motion layout is shown even on
        // the highlighted row.
        if (listType == 0 && holder.motionIcon != null) {
            holder.motionIcon.setVisibility(View.VISIBLE);
            holder.motionLayout.setVisibility(View.VISIBLE);

            String cat = getItem(position).moving_object;
            // An empty or unrecognised category falls back to the generic alert icon.
            if (!TextUtils.isEmpty(cat)) {
                if (cat.equals("People")) {
                    holder.motionIcon.setImageResource(R.drawable.icon_people_detected);
                } else if (cat.equals("Vehicle")) {
                    holder.motionIcon.setImageResource(R.drawable.icon_car_detected);
                } else if (cat.equals("Animal")) {
                    holder.motionIcon.setImageResource(R.drawable.icon_pets_detected);
                } else {
                    holder.motionIcon.setImageResource(R.drawable.icon_alert_detected);
                }
            } else {
                holder.motionIcon.setImageResource(R.drawable.icon_alert_detected);
            }
        }

        bindView(holder, getItem(position));

        return view;
    }

    public void setHighlightPosition(int highlightPosition) {
        this.highlightPosition = highlightPosition;
    }

    /**
     * Either branch leaves playbackItems holding exactly the given elements in a list the adapter
     * owns, so later changes to the caller's list do not show here.
     */
    public void setPlaybackItems(List items) {
        if (playbackItems.isEmpty()) {
            playbackItems.addAll(items);
        } else {
            playbackItems.clear();
            playbackItems = new ArrayList<>();
            playbackItems.addAll(items);
        }
    }

    /**
     * 获取位置的告警
     *
     * @param pos 位置
     */
    public AlarmItem getAlarmAt(int pos) {
        // Bounds-checked counterpart of getItem: it returns null instead of throwing.
        if (CommonUtils.isEmpty(alarmItems) || pos < 0 || pos >= alarmItems.size()) {
            return null;
        } else {
            return alarmItems.get(pos);
        }
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * 获取所有告警的副本
     */
    public List<AlarmItem> copyItems() {
        // An empty adapter yields null, not an empty list. Otherwise the copy is shallow: a new
        // list holding the same AlarmItem objects.
        List<AlarmItem> items = null;
        if (!CommonUtils.isEmpty(alarmItems)) {
            items = new ArrayList<>();
            for (AlarmItem item : alarmItems) {
                items.add(item);
            }
        }
        return items;
    }

    public void setNeedOsd(boolean needOsd) {
        this.needOsd = needOsd;
    }

    /**
     * Binds a delete button to the row position it had when getView ran.
     */
    class DeleteClickListener implements View.OnClickListener {
        int pos;

        DeleteClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {

            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.app_name))
                    .setMessage(R.string.user_delete_tip)
                    .setPositiveButton(R.string.tip_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The alarm is looked up only after confirmation, so if the list
                            // changed meanwhile this position may name a different alarm or give
                            // null.
                            deleteItem(getAlarmAt(pos), pos);
                        }
                    })
                    .setNegativeButton(R.string.tip_cancel, null)
                    .create()
                    .show();

        }
    }
}
