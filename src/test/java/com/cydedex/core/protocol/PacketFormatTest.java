package com.cydedex.core.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydedex.data.device.DeviceItem;
import com.cydedex.ipu.net.tcp.PacketCodec;
import com.cydedex.stubs.device.FirmwareImage;
import com.cydedex.tcp.TcpConnection;
import com.cydedex.ui.firmwareupdate.FirmwareUpdateHelper;
import com.cydedex.util.ByteUtil;
import com.cydedex.util.CryptoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules the hub link and the upgrades rest on: packet frames, key proofs, image and version checks. */
@RunWith(RobolectricTestRunner.class)
public class PacketFormatTest {

    @Test
    public void hubFramesCarryTheirLengthAndAreCheckedWhole() {
        byte[] proof = ByteUtil.toHexAscii(new byte[32]);
        byte[] packet = new PacketCodec("127.0.0.1").encode((byte) 0x03, 16, proof);
        assertEquals(32, packet.length);
        assertArrayEquals(new byte[] {'I', 'S', 'A', 'U', 3, 0, 0, 0, 1, 0, 0, 0, 16, 0, 0, 0},
                Arrays.copyOf(packet, 16));
        assertArrayEquals(Arrays.copyOf(proof, 16), Arrays.copyOfRange(packet, 16, 32));
        assertTrue(TcpConnection.isValidPacket(packet));
        assertFalse("cut short", TcpConnection.isValidPacket(Arrays.copyOf(packet, 24)));
        assertFalse("header only", TcpConnection.isValidPacket(new PacketCodec("").encode((byte) 1, 0, null)));
        byte[] otherVersion = packet.clone();
        otherVersion[8] = 2;
        assertFalse(TcpConnection.isValidPacket(otherVersion));
        byte[] otherHead = packet.clone();
        otherHead[3] = 'X';
        assertFalse(TcpConnection.isValidPacket(otherHead));
    }

    @Test
    public void cameraPacketsAreCutAtTheirLengthAndTyped() {
        byte[] piece = {9, 8, 7};
        byte[] packet = ProtocolBuilder.buildDataPacket(0x01020304, 2, piece, 5);
        byte[] datagram = Arrays.copyOf(packet, 1024);
        ProtocolPacket parsed = new PacketParser(5).parseResponse(datagram);
        assertEquals(245, parsed.getType());
        assertArrayEquals(new byte[] {4, 3, 2, 1, 2, 0, 0, 0, 9, 8, 7}, parsed.getData());
        assertNull("another device type", new PacketParser(6).parseResponse(datagram));
        assertNull("longer than the bytes", new PacketParser(5).parseResponse(Arrays.copyOf(packet, 20)));
        assertNull("not a search answer", new PacketParser().parseSearchResponse(packet));
        assertEquals(1, new PacketParser().parseSearchResponse(SearchPacketBuilder.buildSearchPacket(2)).getType());
    }

    @Test
    public void keyProofsAndImageChecks() {
        assertArrayEquals("0AFF".getBytes(), ByteUtil.toHexAscii(new byte[] {0x0A, (byte) 0xFF}));
        byte[] key = "FFFFFFFFFFFFFFFF".getBytes();
        assertEquals(32, CryptoUtil.encrypt(ByteUtil.toHexAscii(new byte[16]), key).length);
        assertEquals(32, CryptoUtil.encrypt(new byte[32], ByteUtil.toHexAscii(key)).length);
        assertNull("not whole blocks", CryptoUtil.encrypt(new byte[5], key));
        byte[] image = FirmwareImage.make(new byte[] {1, 2, 3, 4, 5});
        assertTrue(FirmwareImage.isValid(image));
        image[2] ^= 1;
        assertFalse(FirmwareImage.isValid(image));
    }

    @Test
    public void versionsCompareByNumberAndDevicesByPlatform() {
        assertTrue(FirmwareUpdateHelper.isVersionNewer("1.2.3.4", "1.2.3.10", 4, 0));
        assertFalse(FirmwareUpdateHelper.isVersionNewer("1.2.3.10", "1.2.3.10", 4, 0));
        assertFalse(FirmwareUpdateHelper.isVersionNewer("2.0.0.0", "1.9.9.9", 4, 0));
        assertFalse("three parts", FirmwareUpdateHelper.isVersionNewer("1.2.3", "1.2.4", 4, 0));

        DeviceItem hub = new DeviceItem();
        hub.physical_id = "ISA0A1B2C3D4E5F";
        hub.device_type = 30;
        DeviceItem camera = new DeviceItem();
        camera.physical_id = "C20231107A";
        camera.device_version = "1.0";
        camera.last_version = "1.1";
        assertFalse(hub.isNewPlatformDevice() || hub.isISA());
        assertTrue(camera.isNewPlatformDevice() && camera.canUpgrade());
        DeviceItem copy = new DeviceItem();
        copy.versionFromString(camera.versionToString());
        camera.setUpgradeOk();
        assertTrue(copy.canUpgrade());
        assertFalse(camera.canUpgrade());
        assertEquals("1.1", camera.version());
    }
}
