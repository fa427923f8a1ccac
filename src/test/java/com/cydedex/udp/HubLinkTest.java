/*
 * Drives a full hub link against a local Hub server. A UDP search on a background thread posts the
 * found hub to a handler on the main looper, and the search's receiving thread is then stopped.
 * Next a TCP connection is opened and a two-step exchange goes through PacketCodec. Every reply
 * lands in one list through the handler, and the list is cleared before each step so each wait
 * sees only the next reply. After each test the TCP link is closed and the hub shut.
 */
package com.cydedex.udp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydedex.CloudTest;
import com.cydedex.ipu.net.tcp.PacketCodec;
import com.cydedex.stubs.device.Hub;
import com.cydedex.tcp.TcpControl;
import com.cydedex.user.IpuInfo;
import com.cydedex.util.ByteUtil;
import com.cydedex.util.CryptoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The hub found by the UDP search and linked over TCP (12345), against the hub stand-in. */
public class HubLinkTest extends CloudTest {

    private Hub hub;

    @Before
    public void startHub() throws Exception {
        hub = new Hub("0A1B2C3D4E5F", "2.1.0.7").start();
    }

    @After
    public void stopHub() {
        new TcpControl().closeTcp(1);
        hub.close();
    }

    @Test
    public void hubIsFoundAndLinked() throws Exception {
        final List<Message> replies = new ArrayList<>();
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original once
                // handleMessage returns.
                replies.add(Message.obtain(msg));
            }
        };
        // The search runs on its own thread so the main looper stays free for waitFor to deliver
        // the handler's messages; join later waits for that thread to end.
        Thread search = new Thread(() -> UdpCommand.getInstance().searchCube(RuntimeEnvironment.getApplication(), handler));
        search.start();
        waitFor(() -> !replies.isEmpty());
        @SuppressWarnings("unchecked")
        Map<String, Object> found = (Map<String, Object>) replies.get(0).obj;
        IpuInfo ipu = (IpuInfo) found.get("ipuinfo");
        assertEquals(10087, replies.get(0).what);
        assertEquals("0A1B2C3D4E5F", ipu.getIpuID());
        assertEquals("2.1.0.7", ipu.getFirmwareVersion());
        assertEquals("CubeOne", ipu.getProductModel());
        assertEquals("127.0.0.1", ipu.getIp());
        // the search's channel, stopped once the search is over, ends its receiving thread
        search.join();
        // Counts the live receiving threads before stopping, so the wait expects exactly one fewer
        // rather than zero. Threads from other channels then do not break the check.
        long receiving = receivingThreads();
        UdpCommand.getInstance().stopUdp("", 100);
        waitFor(() -> receivingThreads() == receiving - 1);

        replies.clear();
        TcpControl control = new TcpControl();
        assertTrue(control.createTcp(ipu.getIp(), handler));
        waitFor(() -> !replies.isEmpty() && replies.get(0).what == 104);
        PacketCodec codec = new PacketCodec(ipu.getIp());
        replies.clear();
        control.sendData(ipu.getIp(), handler, codec.encode((byte) 0x01, 0, null), 5000);
        waitFor(() -> !replies.isEmpty());
        // Bytes 16 to 31 of the first reply are taken as the 16-byte key. At this point the link
        // must not yet count as connected.
        byte[] key = Arrays.copyOfRange((byte[]) replies.get(0).obj, 16, 32);
        assertFalse(TcpControl.isConnected());

        replies.clear();
        // The key is hex-encoded and encrypted with the fixed ASCII bytes, and the result is
        // hex-encoded again. It is sent as a 0x03 packet with 16 as encode's second argument.
        byte[] proof = ByteUtil.toHexAscii(CryptoUtil.encrypt(ByteUtil.toHexAscii(key), "FFFFFFFFFFFFFFFF".getBytes()));
        control.sendData(ipu.getIp(), handler, codec.encode((byte) 0x03, 16, proof), 5000);
        waitFor(() -> !replies.isEmpty());
        // Checks byte 4 and byte 16 of the reply in one array assertion. Afterwards both the app's
        // connected flag and the hub's linked field must be set.
        assertArrayEquals(new byte[] {0x04, 0x01}, new byte[] {((byte[]) replies.get(0).obj)[4], ((byte[]) replies.get(0).obj)[16]});
        assertTrue(TcpControl.isConnected());
        assertTrue(hub.linked);
    }

    private static long receivingThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof UdpReceiveThread && t.isAlive()).count();
    }
}
