/*
 * Runs one ClientCore play session for a device item, while an optional second player, built from
 * another item, sends its frames, data and chosen results to the same listener through
 * proxyListener. Stream changes and stops go to both players: changeStream restarts this session's
 * stream and then forwards the type, and stopPlay stops the bell session, this playback and the
 * second player, in that order. This player's own channel events report start and stop as results
 * 33 and 34, and breaks or finishes as errors 4 and 5. Every other event goes to the inherited
 * handling. init connects the second player to proxyListener before it initialises this one.
 */
package com.cydedex.engine;

import android.os.Bundle;
import android.os.Message;

import com.libcore.ClientCore;
import com.libcore.ZEventCode;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.protocol.CommandCallback;
import com.cydedex.protocol.ExtendedCommandCallback;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ResourceUtils;

public class SbellPlayer extends DbellPlayer
{
    /**
     * Second player, built from the constructor's second item. It is null when that item is null
     * and is set back to null by dispose, so every use checks it first.
     */
    protected DevicePlayer devicePlayer;

    // Passes the attached device player's callbacks on to this player's listener, leaving out its handle and sound events
    final ExtendedCommandCallback proxyListener = new ExtendedCommandCallback()
    {
        @Override
        public void OnAbsoluteTime(int absTime)
        {
            // The field is read once into a local, so a change of listener between the null check
            // and the call cannot turn into a call on null.
            ExtendedCommandCallback listener1 = listener;
            if(listener1 != null)
                listener1.OnAbsoluteTime(absTime);
        }

        @Override
        public void onArrayData(int frame[], int i)
        {
            ExtendedCommandCallback listener1 = listener;
            if(listener1 != null)
                listener1.onArrayData(frame, i);
        }

        @Override
        public void onBytes(byte data[], int i)
        {
        }

        @Override
        public void onError(int i, String s)
        {
            CommandCallback callback = listener;
            if(callback != null)
                callback.onError(i, s);
        }

        @Override
        public void onEvent(int i, int j)
        {
            ExtendedCommandCallback listener1 = listener;
            if(listener1 != null)
                listener1.onEvent(i, j);
        }

        @Override
        public void onFrame(byte yuv[], byte u[], byte v[], int i)
        {
            ExtendedCommandCallback listener1 = listener;
            if(listener1 != null)
                listener1.onFrame(yuv, u, v, i);
        }

        @Override
        public void onPacket(byte data[], int i, int j)
        {
            ExtendedCommandCallback listener1 = listener;
            if(listener1 != null)
                listener1.onPacket(data, i, j);
        }

        @Override
        public void onResult2(int i, boolean flag, String s)
        {
            CommandCallback callback = listener;
            if(callback != null)
            {
                // Result 1 passes only when it succeeds. Results 15, 17 and 6 through 10 are
                // dropped whatever the flag, and every other id is forwarded unchanged. For
                // example, onResult2(1, false, s) is swallowed, while onResult2(1, true, s)
                // reaches the listener.
                if(i != 1)
                {
                    if(i == 15 || i == 17)
                        return;
                    switch(i)
                    {
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        return;
                    default:
                        break;
                    }
                }
                else if(!flag)
                    return;
                callback.onResult2(i, flag, s);
            }
        }

        @Override
        public void onStatus(int i, int j)
        {
            CommandCallback callback = listener;
            // Status kinds 2, 4 and 32 from the second player are kept from the listener. Kind 2
            // is the one the base class's openSound and closeSound report.
            if(callback != null && i != 2 && i != 4 && i != 32)
                callback.onStatus(i, j);
        }
    };

    public SbellPlayer(DeviceItem item, DeviceItem deviceItem)
    {
        this(item, deviceItem, 0);
    }

    /**
     * The first item and the mode value go to the inherited constructor, and the second player
     * gets the same mode value.
     */
    public SbellPlayer(DeviceItem item, DeviceItem deviceItem, int i)
    {
        super(item, i);
        if(deviceItem == null)
            devicePlayer = null;
        else
            devicePlayer = new DevicePlayer(deviceItem, i);
    }

    @Override
    public void OnAudioData(byte data[], int i)
    {
        ExtendedCommandCallback listener1 = listener;
        // Unlike the base version there is no 320-byte length limit. Audio passes only while
        // playing (3) with sound open (3).
        if(playState == 3 && listener1 != null && audioState == 3)
        {
            // The first audio chunk of a session posts a type-2 message with id 16, which the
            // handler delivers as onResult2(16, true, ...) on its own thread. The flag is shared
            // with video frames and is cleared by the handler after a stop, break, finish or
            // failure.
            if(!firstFrameReceived)
            {
                firstFrameReceived = true;
                Message message = handler.obtainMessage(2, "j_receive_first_audio_frame");
                message.arg1 = 16;
                handler.sendMessage(message);
            }
            listener1.onBytes(data, i);
        }
    }

    @Override
    protected void release()
    {
        super.release();
    }

    @Override
    protected void handleEvent(ZEventCode code, String s)
    {
        // These five play codes never reach super.handleEvent, so the base result ids 1 and 2 and
        // error ids 1 and 2 are never reported for this player.
        switch(code)
        {
        case Z_START_PLAY_OK:
            // Only a start that is still pending (1) becomes playing and reports result 33. A
            // repeated OK is not reported again.
            if(playState == 1)
            {
                playState = 3;
                String s1 = ResourceUtils.getString(s, "desc");
                connectType = checkConnectType(ResourceUtils.getInt(s, "conn_type"));
                CommandCallback callback = listener;
                if(callback != null)
                    callback.onResult2(33, true, s1);
            }
            // Sound is opened on every Z_START_PLAY_OK when a request is waiting or auto-open is
            // set, even when the state check above did not pass. Setting audioState to 1 lets the
            // base Z_OPEN_SOUND_OK handling move it to 3.
            if(openSoundPending || soundAutoOpen)
            {
                openSoundPending = false;
                ClientCore.OpenSound(handle);
                audioState = 1;
            }
            break;

        case Z_START_PLAY_FAILED:
            if(playState != 1)
                break;
            playState = 0;
            connectType = -1;
            if(listener != null)
            {
                String s2 = ResourceUtils.getString(s, "reason");
                listener.onResult2(33, false, s2);
            }
            break;

        // A break drops back to starting (1) rather than idle and clears playCounter, so a later
        // Z_START_PLAY_OK can promote it again. The listener receives error 4.
        case Z_PLAY_BROKEN:
            if(playState != 3)
                break;
            playState = 1;
            playCounter = 0;
            connectType = -1;
            if(listener != null)
            {
                String s3 = ResourceUtils.getString(s, "desc");
                listener.onError(4, s3);
            }
            break;

        // A finish counts only while playing, unlike the base class, which accepts it in any
        // state. It ends at idle with error 5.
        case Z_PLAY_FINISH:
            if(playState != 3)
                break;
            playState = 0;
            connectType = -1;
            if(listener != null)
            {
                String s4 = ResourceUtils.getString(s, "desc");
                listener.onError(5, s4);
            }
            break;

        // Confirms a stop begun by stopPlayback, which sets state 2. Result 34 is sent and
        // playCounter is cleared.
        case Z_STOP_PLAY_OK:
            if(playState == 2)
            {
                playState = 0;
                playCounter = 0;
                if(listener != null)
                {
                    String s5 = ResourceUtils.getString(s, "desc");
                    listener.onResult2(34, true, s5);
                }
            }
            break;

        default:
            super.handleEvent(code, s);
            break;
        }
    }

    @Override
    public void init(ExtendedCommandCallback callback)
    {
        // The second player is initialised first, with proxyListener, so its callbacks are
        // filtered before they reach the listener that super.init stores.
        VideoPlayer player = devicePlayer;
        if(player != null)
            player.init(proxyListener);
        super.init(callback);
    }

    @Override
    public void dispose()
    {
        // This player is released first. The second player is then disposed and the reference
        // cleared, so a second dispose call leaves it alone.
        super.dispose();
        VideoPlayer player = devicePlayer;
        if(player != null)
        {
            player.dispose();
            devicePlayer = null;
        }
    }

    @Override
    public void saveState(Bundle bundle)
    {
        super.saveState(bundle);
    }

    @Override
    public void changeStream(int i)
    {
        // Restarts this session on stream i, then asks the second player to switch to the same
        // stream.
        playStream(i);
        forwardStream(i);
    }

    public DevicePlayer getDevicePlayer()
    {
        return devicePlayer;
    }

    @Override
    public void stopPlay()
    {
        // Order: the bell session first, then this playback while its state is still 3 or 4, then
        // the second player.
        stopBellSession();
        stopPlayback();
        stopDevicePlayer();
    }

    public void forwardStream(int i)
    {
        if(devicePlayer != null)
            devicePlayer.changeStream(i);
    }

    @Override
    protected void startPlay(VideoPlayer.StreamRequest request)
    {
        // The upnp address is used only when the ip is non-null and the port is non-zero;
        // otherwise an empty host and port 0 go to the native call. For example, an ip with port 0
        // gives ("", 0).
        String s = deviceItem.upnp_ip;
        int i = 0;
        String s1 = "";
        if(s != null)
        {
            int j = deviceItem.upnp_port;
            i = 0;
            s1 = "";
            if(j != 0)
            {
                s1 = s;
                i = j;
            }
        }
        // The cast requires callers to pass an SbellPlayRequest, as playStream does.
        SbellPlayRequest sbellPlayRequest = (SbellPlayRequest)request;
        // playMode picks the native call: 1 is playback with an empty string argument, 0 is live
        // play carrying requestConnectType, and 2 is cloud play with only the timeout. Any other
        // value starts nothing.
        switch(playMode)
        {
        default:
            break;

        case 1:
            ClientCore.StartPlayBack(handle, sbellPlayRequest.timeout, "", s1, i, sbellPlayRequest.streamType, 0);
            break;

        case 0:
            ClientCore.StartRealPlay(handle, sbellPlayRequest.timeout, sbellPlayRequest.streamType, s1, i, sbellPlayRequest.requestConnectType);
            break;

        case 2:
            ClientCore.StartCloudPlay(handle, sbellPlayRequest.timeout, "");
            break;
        }
    }

    public void playStream(int i)
    {
        Logger.trace();
        SbellPlayRequest sbellPlayRequest = new SbellPlayRequest(i);
        // Live requests from here always ask for connect type 4, and set also places the upnp ip
        // and port on the request.
        sbellPlayRequest.requestConnectType = 4;
        DeviceItem item = deviceItem;
        sbellPlayRequest.set(item.upnp_ip, item.upnp_port);
        startPlay(sbellPlayRequest);
        // The previous state is kept so that onStatus(32768, 1) fires only on a change into
        // starting. Calling playStream twice in a row notifies once, and playState ends at 1
        // either way, which is the state Z_START_PLAY_OK and Z_START_PLAY_FAILED require.
        int j = playState;
        playState = 1;
        CommandCallback callback = listener;
        if(callback != null && j != 1)
            callback.onStatus(32768, 1);
    }

    public void stopDevicePlayer()
    {
        if(devicePlayer != null)
            devicePlayer.stopPlay();
    }

    public void stopPlayback()
    {
        // Only a playing (3) or paused (4) session is stopped, and state 2 then waits for
        // Z_STOP_PLAY_OK to reach idle. In any other state nothing is sent, not even a status.
        if(playState == 3 || playState == 4)
        {
            ClientCore.StopPlay(handle);
            playState = 2;
            CommandCallback callback = listener;
            if(callback != null)
                callback.onStatus(32768, 2);
        }
    }

    /**
     * Raw, RGB and video data from this handle are dropped, so frames reach the listener only from
     * the second player through proxyListener. Because these overrides skip the base promotion,
     * only Z_START_PLAY_OK moves this player from 1 to 3.
     */
    @Override
    public void OnRawData(byte data[], int i, int j)
    {
    }

    @Override
    public void OnRGBData(int frame[], int i, int j, int k)
    {
    }

    @Override
    public void OnVideoData(byte yuv[], byte u[], byte v[], int i, int j, int k)
    {
    }

    /**
     * Play request with an extra connect type for live play, which defaults to 0. The class is
     * non-static, so each instance belongs to an enclosing SbellPlayer.
     */
    private class SbellPlayRequest extends NetPlayer.NetStreamRequest
    {

        private static final long serialVersionUID = 1L;
        public int requestConnectType;

        public SbellPlayRequest(int streamType)
        {
            requestConnectType = 0;
            this.streamType = streamType;
        }
    }

}
