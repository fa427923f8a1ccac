package com.cydedex.ipu.device;

import android.os.Handler;

import com.cydedex.tcp.TcpConnection;
import com.cydedex.tcp.TcpControl;

/**
 * The hub the user picked to bind: its ID and place in the found list, the codes the hub handed
 * out, and the hub's TCP link.
 */
public class IpuManager {

    public String selectedSn;
    public int selectedIndex;
    /** The hub's codes R and R1, once it sent them. */
    public byte[] ipuCodeA;
    public byte[] ipuCodeB;

    private final BindRequest bindRequest;

    /** Sends the bind request of the hub with this ID (index: its place in the found list). */
    public interface BindRequest {
        void bind(String sn, int index);
    }

    public IpuManager(BindRequest bindRequest) {
        this.bindRequest = bindRequest;
    }

    public void bindCubeOneDevice(String sn, int index) {
        selectedSn = sn;
        selectedIndex = index;
        bindRequest.bind(sn, index);
    }

    /** Closes the link to the hub. */
    public void closeTcp() {
        TcpConnection.getInstance().close();
    }

    /** Opens the link to the picked hub again; handler gets the link's messages. */
    public void reconnect(Handler handler) {
        new TcpControl().createTcp(ScanManager.scannedIpus.get(selectedSn).getIp(), handler);
    }
}
