/*
 * Wraps one native ClientCore handle and turns its ChannelObserver callbacks into listener calls.
 * Channel events are posted to handler, which runs handleEvent, clears the first-frame flag after
 * stops and failures, and starts or stops bandwidth sampling. Data callbacks run on whatever
 * thread ClientCore calls them from and forward only while playState is 3. Commands such as
 * openSound, startRecord or pausePlay check the handle and the matching state field, call
 * ClientCore, and hold that field at an interim value until the confirming event arrives. init or
 * initWithChannel must run first to set the listener, create the handle through the subclass and
 * register it in the shared handle map; release undoes this.
 */
package com.cydedex.engine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.libcore.ChannelObserver;
import com.libcore.ClientCore;
import com.libcore.ZEventCode;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.protocol.CommandCallback;
import com.cydedex.protocol.ExtendedCommandCallback;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ResourceUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Play states: starting is 1, and Z_START_PLAY_OK or the first raw or video data moves it to 3.
 * pausePlay goes from 3 to 4, resumePlay from 4 to 6, and stopPlay to 2, which Z_STOP_PLAY_OK
 * turns into 0. Channel events run on the handler's thread.
 */
@SuppressLint("HandlerLeak")  abstract public class VideoPlayer implements ChannelObserver, com.facebook.network.connectionclass.ConnectionClassManager.ConnectionClassStateChangeListener {

	/**
	 * Serializable base for play requests. streamType defaults to 0, and timeout defaults to 25000
	 * and is passed straight to the native start calls, as SbellPlayer does.
	 */
	static class StreamRequest implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public int streamType = 0;
		public int timeout = 25000;

		public StreamRequest()
		{
		}

		public StreamRequest(int streamType)
		{
			this.streamType = streamType;
		}
	}


	/** 
	 * 每一个VideoPlayer对应一个Handle
	 */
	protected int handle  = -1;

	/** 
	 * 视频分辨率
	 */
	protected int videoWidth = 0;

	/** 
	 * 视频分辨率
	 */
	protected int videoHeight = 0;

	/** 
	 * 播放状态
	 */
	protected volatile int playState = 0;

	/**
	 * Lets the data callbacks move playState from 1 to 3 with one compare-and-set, so a state the
	 * handler thread changed in the meantime, for example to 0 after a failure, is not
	 * overwritten.
	 */
	private static final AtomicIntegerFieldUpdater<VideoPlayer> PLAY_STATE_UPDATER =
			AtomicIntegerFieldUpdater.newUpdater(VideoPlayer.class, "playState");

	/** 
	 * 声音状态.
	 */
	protected int audioState = 0;

	/** 
	 * 录像状态.
	 */
	private int recordState = 0;

    /**
     * Holds -1 while unknown and after a failure, break, finish or destroy; otherwise it is one of
     * 0 to 4, as checked by checkConnectType.
     */
    protected int connectType = -1;

	/** 
	 * 回调接口
	 */
	protected ExtendedCommandCallback listener = null;

	/** 
	 * 第一帧标志
	 */
	protected volatile boolean firstFrameReceived = false;
	/**
	 * Shared sampler, obtained in init or initWithChannel. The handler starts and stops it
	 * according to message arg1 values.
	 */
	private DeviceBandwidthSampler bandwidthSampler;

	/** 
	 * C库通信处理函数。
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message message){
			// what 1 is a channel event, and arg1 indexes ZEventCode.values(), so the native code
			// must equal the enum position. Subclass handling runs first. The first-frame flag is
			// then cleared for stop, break, finish and resume failure, and a start failure also
			// goes to onPlayError.
			if (1 == message.what){ 
				String content = (String) message.obj;
                ZEventCode code = ZEventCode.values()[message.arg1];
				handleEvent(code, content);//处理网络事件

				switch (code) {
					case Z_START_PLAY_FAILED: {//播放失败
						onPlayError(code, content);
						firstFrameReceived = false;//如果播放失败，还原第一帧标志
					}break;
					case Z_STOP_PLAY_OK:
					case Z_PLAY_BROKEN:
					case Z_PLAY_FINISH:
					case Z_RESUME_PLAY_FAILED:
						firstFrameReceived = false;
						break;
					default:
						break;
				}

            } else if (2 == message.what){
				// what 2 carries a job result, such as the first-frame notices. arg1 is the job
				// id, and the listener always receives success true.
				String szJson = (String) message.obj;
                int job_id = message.arg1;
                listener.onResult2(job_id, true, szJson);
            }
			// This check reads arg1 for both message kinds: codes 24 start sampling, and 25 to 27
			// stop it and reset the connection class. The first-frame id 16 matches neither.
			Logger.debug("args = " + message.arg1);
			if(message.arg1 == 24){
				bandwidthSampler.startSampling();
            }
			else if((message.arg1 == 25)
					|| (message.arg1 == 26)
					|| (message.arg1 == 27)){
				bandwidthSampler.stopSampling();
				connectionManager.reset();
			}
		}
	};

    private long startTime = 0;
    private double lastSpeed = 0.0;

    @Override
    public void OnAbsoluteTime(int time)
    {
        ExtendedCommandCallback callback = listener;
        if (callback != null)
            callback.OnAbsoluteTime(time);
    }

    @Override
    public void OnAudioData(byte[] data, int len)
    {
        // Audio passes only while playing, with sound open, and in chunks of at most 320 bytes. A
        // 640-byte chunk, for example, is dropped.
        if (playState != 3) {
			return;
		}

        ExtendedCommandCallback callback = listener;
        if (callback != null && audioState == 3 && len <= 320) {
            callback.onBytes(data,len);
        }
    }

    @Override
    public void OnChannelEvent(int code, String content, int args)
    {
        Logger.debug("code = " + code + " -- content = " + content);
        // The native thread only posts the event. It is handled later on the handler's thread,
        // with the code carried in arg1.
        Message message = handler.obtainMessage(1, content);
        message.arg1 = code;
        handler.sendMessage(message);
    }

    @Override
    public void OnRGBData(int[] frame, int width, int height, int length)
    {
        // RGB frames do not promote a pending start; they are forwarded only once playState is
        // already 3.
        if (playState != 3) {
			return;
		}

        if (listener != null) {
            // A size change is reported through onEvent(width, height) before the frame. Because
            // destroy resets the cached size to 0, the next frame after that always reports it.
            if (videoWidth != width || videoHeight != height) {
                videoWidth = width;videoHeight = height;
                listener.onEvent(width, height);
            }
            listener.onArrayData(frame, length);
        }
    }

    @Override
    public void OnRawData(byte[] data, int type, int len)
    {
        // Raw data arriving while starting counts as success and promotes 1 to 3. The same path
        // brings back a session that Z_PLAY_BROKEN set to 1.
        if (playState == 1) {
			PLAY_STATE_UPDATER.compareAndSet(this, 1, 3);
		}
        if (playState != 3) {
			return;
		}

        if(listener != null) {
            listener.onPacket(data,type,len);
        }
    }

    @Override
    public void OnVideoData(byte[] yuv, byte[] u, byte[] v, int width, int height, int time)
    {
        if (playState == 1) {
			PLAY_STATE_UPDATER.compareAndSet(this, 1, 3);
		}
        if (playState != 3) {
			return;
		}

        if (listener != null) {
            if (videoWidth != width || videoHeight != height) {
                videoWidth = width;videoHeight = height;
                listener.onEvent(width,height);

                // After a size change the native thread sleeps 10 ms before the frame is
                // delivered. An interrupt only prints the trace, and delivery continues.
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Only the first frame of a session posts result 16 through the handler. The flag
            // stays set until the handler clears it after a stop, break, finish or failure.
            if (!firstFrameReceived) {
                Logger.debug("receive first frame data");
                firstFrameReceived = true;
                Message message = handler.obtainMessage(2, "j_receive_first_video_frame");
                message.arg1 = 16;
                handler.sendMessage(message);
            }

            listener.onFrame(yuv,u,v,time);
        }
    }

    /**
     * Called on the handler thread after handleEvent for Z_START_PLAY_FAILED, whatever state the
     * player was in.
     */
    protected abstract void onPlayError(ZEventCode code, String content);

    public int getPlayState() {
		return playState;
	}

	public void closeSound()
	{
		// Closing applies only to open sound during play. audioState 2 waits for Z_CLOSE_SOUND_OK
		// to return it to 0.
		if (handle != -1 && playState == 3 && audioState == 3)
		{
			ClientCore.CloseSound(handle);
			audioState = 2;
			CommandCallback callback = listener;
			if(callback != null)
				callback.onStatus(2, 2);
		}
	}

	protected void release()
	{
		// Recording and play are stopped while the handle still exists. The handle is then
		// destroyed and removed from the shared map before it is set to -1, and queued handler
		// messages are removed last.
		if(connectionManager != null){
			connectionManager.remove(VideoPlayer.this);
		}

		stopRecord();//录像停止
		stopPlay();//停止播放
		if (handle != -1)
		{
			ClientCore.DestroyHandle(handle);//切断设备连接
			playersByHandle.remove(Integer.valueOf(handle));
			handle = -1;

			if (listener != null)
			{
				// This false result 17 is sent directly; the true result 17 comes only from
				// Z_DESTROY_HANDLE_OK.
				listener.onResult2(17, false, "j_from_VideoPlayer_onDestroy");
			}
		}

		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	protected void handleEvent(ZEventCode argCode, String content)
	{
		// Each case acts only when the state field shows its command is pending. The results
		// reported are 1 for start, 2 for stop, 6 and 7 for sound, 13 and 14 for recording and 17
		// for destroy; the errors are 1 for a break, 2 for a finish and 3 for a recording break.
		switch(argCode)
		{
			case Z_START_PLAY_OK://real play success
			{
				// A repeated OK while already playing reports result 1 again and refreshes
				// connectType.
				if (playState != 3 && playState != 1)
					break; /* Break! */

				playState = 3;
				String reason = ResourceUtils.getString(content, "desc");
                connectType = checkConnectType(ResourceUtils.getInt(content, "conn_type"));

				if (listener != null)
				{
					listener.onResult2(1, true, reason);
				}
			} /* Break! */
			break;

			case Z_START_PLAY_FAILED:// real play failed
			{
				if (playState != 3 && playState != 1)
					break; /* Break! */

				playState = 0;
                connectType = -1;

				if (listener != null)
				{
					String reason = ResourceUtils.getString(content, "reason");
					listener.onResult2(1, false, reason);
				}
			} /* Break! */
			break;

			case Z_PLAY_BROKEN://real play broken
			{
                if (playState != 3) {
					break; /* Break! */
				}

                // A break returns to starting, not idle, so the next raw or video data can move
                // the state back to 3.
                playState = 1;
                connectType = -1;

				if (listener != null)
				{
					String reason = ResourceUtils.getString(content, "reason");
					listener.onError(1, reason);
				}
			} /* Break! */
			break;

			case Z_PLAY_FINISH://Play finish
			{
				// A finish is accepted in any play state.
				playState = 0;
                connectType = -1;

				if (listener != null)
				{
					String reason = ResourceUtils.getString(content, "desc");
					listener.onError(2, reason);
				}
			} /* Break! */
			break;

			case Z_STOP_PLAY_OK:
			{
				if (playState != 2)
					break;

				playState = 0;

				if (listener != null)
				{
					String reason = ResourceUtils.getString(content, "desc");
					listener.onResult2(2, true, reason);
				}
			}
			break;

			case Z_OPEN_SOUND_OK:
			{
				if (audioState != 1)
					break;

				audioState = 3;

				if (listener != null)
				{
					listener.onResult2(6, true, content);
				}
			}
			break;

			case Z_OPEN_SOUND_FAILED:
			{
				if (audioState != 1)
					break;

				audioState = 0;

				if (listener != null)
				{
					String reason = ResourceUtils.getString(content, "reason");
					listener.onResult2(6, false, reason);
				}
			}
			break;

			case Z_CLOSE_SOUND_OK:
			{
				if (audioState != 2)
					break;

				audioState = 0;

				if (listener != null)
				{
					listener.onResult2(7, true, content);
				}
			}
			break;

			case Z_START_RECORD_OK: {
                if (recordState != 1) {
					break; /* Break! */
				}

                recordState = 3;

                if (listener != null) {
                    listener.onResult2(13, true, content);
                }
            }
			break;

			case Z_START_RECORD_FAILED: {
                if (recordState != 1) {
					break; /* Break! */
				}

                recordState = 0;

                if (listener != null) {
                    String reason = ResourceUtils.getString(content, "reason");
                    listener.onResult2(13, false, reason);
                }
            }
			break;

			case Z_RECORD_BROKEN: {
				// Every recording end event resets recordState whatever its value, so startRecord
				// can run again.
				recordState = 0;

				if(listener != null)
				{
					String reason = ResourceUtils.getString(content, "reason");
					listener.onError(3, reason);
				}
			}
			break;

			case Z_RECORD_OK: {
				recordState = 0;

				if(listener != null)
				{
					String reason = ResourceUtils.getString(content, "desc");
					listener.onResult2(14, true, reason);
				}
			}
			break;

			case Z_RECORD_FAILED:
			{
				recordState = 0;

				if(listener != null)
				{
					String reason = ResourceUtils.getString(content, "desc");
					listener.onResult2(14, false, reason);
				}
			}
			break;

			case Z_DESTROY_HANDLE_OK:
			{
				// Destroy resets every state and reports result 17 before dropping the listener,
				// so later callbacks reach no one.
				videoWidth = videoHeight = 0;
				playState = 0;
				audioState = 0;
				connectType = -1;

				if (listener != null) {
					listener.onResult2(17, true, "");
					listener = null;
				}
			}
			break;

			default:
			break;
		}
	}

	/** 
	 * 初始化方法.
	 *
	 * @param listener 传入需要通知事件的事件监听
	*/
	public void init(ExtendedCommandCallback listener)
	{
		// Creates a handle for channel 0 through the subclass and registers for bandwidth changes.
		// The handle is mapped to this player only when it is not -1, and result 15 is then
		// reported.
		Logger.trace();

		this.listener = listener;
		handle = createHandle(0);

		connectionManager = ConnectionClassManager.getInstance();
		bandwidthSampler = DeviceBandwidthSampler.getInstance();

		// Register a listener to be notified about bandwidth changes.
		connectionManager.register(this);


		if (handle != -1) {
			playersByHandle.put(handle, this);
		}

		if (this.listener != null)
		{
			this.listener.onResult2(15, true, "j_create_device_handle");
		}
	}

    protected abstract int createHandle(int type);

    protected abstract void startPlay(StreamRequest req);

    protected int checkConnectType(int value)
    {
        Logger.info("连接方式：nCode = " + value);
        EventBus.post(new EventMessage(22, value));
        // The raw value is posted on the event bus with id 22 before it is checked. Only 0 to 4
        // are kept, so 7 is posted but the method returns -1.
        if(value == 0 || value == 1 || value == 2 || value == 3 || value == 4)
            return value;
        return -1;
    }


    /**
     * Static, so it is shared by every player: init adds the handle and release removes it.
     */
    @SuppressLint("UseSparseArrays")
	private static HashMap<Integer, VideoPlayer> playersByHandle = new HashMap<Integer, VideoPlayer>();

    private ConnectionClassManager connectionManager;

    public void openSound()
    {
        // Sound opens only while playing with sound closed. audioState 1 is the state that
        // Z_OPEN_SOUND_OK and Z_OPEN_SOUND_FAILED require.
        if (handle != -1 && playState == 3 && audioState == 0)
        {
            ClientCore.OpenSound(handle);
            audioState = 1;
            CommandCallback callback = listener;
            if(callback != null)
                callback.onStatus(2, 1);
        }
    }

    public void dispose()
    {
        release();
    }

    public int getAudioState()
    {
        return audioState;
    }

    public void initWithChannel(ExtendedCommandCallback callback, int channelId)
    {
        Logger.trace();
        listener = callback;
        // Same as init except that the channel id is passed to createHandle; for channel 3 the
        // handle comes from createHandle(3).
        handle = createHandle(channelId);

        connectionManager = ConnectionClassManager.getInstance();
        bandwidthSampler = DeviceBandwidthSampler.getInstance();

        // Register a listener to be notified about bandwidth changes.
        connectionManager.register(this);


        if(handle != -1)
        {
            playersByHandle.put(Integer.valueOf(handle), this);
        }

        if(listener != null)
            listener.onResult2(15, true, "j_create_device_handle");
    }

    public void resumePlay()
    {
        // Only a paused session resumes. State 6 is set before the native call and reported as
        // status (1, 6).
        if(handle != -1 && playState == 4)
        {
            playState = 6;
            ClientCore.ResumePlay(handle);
            if(listener != null)
                listener.onStatus(1, playState);
        }
    }

    public void saveState(Bundle bundle)
    {
        // Only the audio state is saved, under audio_state.
        bundle.putInt("audio_state", audioState);
    }

    @Override
    public void onBandwidthStateChange(ConnectionQuality bandwidthstate)
    {
        // Bandwidth changes are only logged.
        Logger.debug((new StringBuilder("bandwidthstate:")).append(bandwidthstate.toString()).toString());
    }

    public void setDecodeMode(boolean decodevideo, int mode)
    {
		// Takes no handle; the boolean becomes 1 or 0 for the native call.
		ClientCore.SetDecodeMode((decodevideo ? 1 : 0), mode);
    }

    public void startRecord(String recordPath)
    {
        // Recording needs a playing session and an idle recorder. State 1 waits for
        // Z_START_RECORD_OK or Z_START_RECORD_FAILED.
        if(handle != -1 && playState == 3 && recordState == 0)
        {
            ClientCore.StartRecord(handle, recordPath, 0);
            recordState = 1;
            CommandCallback callback = listener;
            if(callback != null)
                callback.onStatus(16, 1);
        }
    }

    public void pausePlay()
    {
        if(handle != -1 && playState == 3)
        {
            // playState becomes 4 before PausePlay runs, so data callbacks arriving in the
            // meantime are already dropped.
            playState = 4;
            ClientCore.PausePlay(handle);
            if(listener != null)
                listener.onStatus(1, playState);
        }
    }

    public void stopPlay()
    {
        // Runs in any state and with any handle value, and release calls it on that basis.
        // Z_STOP_PLAY_OK then takes state 2 to 0.
        ClientCore.StopPlay(handle);
        playState = 2;
        if(listener != null)
            listener.onStatus(1, 2);
    }

    public int getRecordState()
    {
        return recordState;
    }

    public void stopRecord()
    {
        // Only an active recording is stopped. Z_RECORD_OK or Z_RECORD_FAILED then returns state 2
        // to 0.
        if(handle != -1 && recordState == 3)
        {
            ClientCore.StopRecord(handle);
            recordState = 2;
            CommandCallback callback = listener;
            if(callback != null)
                callback.onStatus(16, 2);
        }
    }

    public void restoreState(Bundle bundle)
    {
    }

}
