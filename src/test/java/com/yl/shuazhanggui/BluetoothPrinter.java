package com.yl.shuazhanggui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.yl.shuazhanggui.activity.FormatTextActivity;
import com.yl.shuazhanggui.mytools.WorkService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** A bonded Bluetooth printer, 打印机A: the socket the app opens to it writes here, read back as GBK text. */
public class BluetoothPrinter {

    public static final String MAC = "00:11:22:33:44:55";

    private final PipedInputStream sink = new PipedInputStream(1 << 20);
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /** Pairs the printer (with BLUETOOTH_CONNECT granted); a closed one's socket is closed, so connecting fails. */
    public BluetoothPrinter(boolean closed) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("打印机A");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(socket).setOutputStream(new PipedOutputStream(sink));
        if (closed) {
            socket.close();
        }
    }

    /** The printer, connected by WorkService's print thread (the service is created when none runs: Robolectric only records starts). */
    public static BluetoothPrinter connect() throws Exception {
        BluetoothPrinter printer = new BluetoothPrinter(false);
        if (WorkService.workThread == null) {
            Robolectric.setupService(WorkService.class);
        }
        WorkService.workThread.connectBt(MAC);
        AppTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FormatTextActivity.checkprint();
            }
        });
        return printer;
    }

    /** Every byte printed so far. */
    public byte[] bytes() throws IOException {
        byte[] buffer = new byte[65536];
        while (sink.available() > 0) {
            received.write(buffer, 0, sink.read(buffer));
        }
        return received.toByteArray();
    }

    /** Everything printed so far, as text. */
    public String text() throws IOException {
        return new String(bytes(), Charset.forName("GBK"));
    }

    /** Everything printed, once it holds the line. */
    public String printed(String line) throws Exception {
        return printed(line, -1);
    }

    /** Everything printed, once it holds the line exactly `times` times (-1: at least once). */
    public String printed(final String line, final int times) throws Exception {
        AppTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                int count = text().split(Pattern.quote(line), -1).length - 1;
                return times < 0 ? count > 0 : count == times;
            }
        });
        return text();
    }
}
