/*
 * HandlerThread whose looper runs connection and print tasks one at a time in posting order.
 * connectBt drops the current stream, closes the old socket, opens an RFCOMM socket to the given
 * MAC with SPP_UUID and reports the result through WorkService. write sends bytes over the stream
 * from the worker thread and clears it on failure, so isConnected turns false.
 */
package com.yl.shuazhanggui.mytools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙打印线程：连接蓝牙打印机（SPP）并按顺序执行打印任务
 */
public class WorkThread extends HandlerThread {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private Handler handler;
    private BluetoothSocket socket;
    /**
     * volatile because isConnected reads it from other threads while the worker sets and clears
     * it.
     */
    private volatile OutputStream out;

    public WorkThread() {
        super("WorkThread");
    }

    @Override
    public synchronized void start() {
        super.start();
        // getLooper blocks until the new thread's looper exists, so handler is ready when start
        // returns; post and connectBt need start to have run first.
        handler = new Handler(getLooper());
    }

    public boolean isConnected() {
        return out != null;
    }

    /**
     * 异步连接，结果以 Global.MSG_CONNECT_RESULT 消息发给 WorkService 登记的 Handler（arg1 为 1 成功，0 失败）
     */
    public void connectBt(final String mac) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing out first keeps isConnected false for the whole attempt, and a failed
                // attempt leaves it false.
                out = null;
                BluetoothSocket old = socket;
                socket = null;
                int result = 0;
                try {
                    BluetoothSocket newSocket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                            .createRfcommSocketToServiceRecord(SPP_UUID);
                    if (old != null && old != newSocket) {
                        old.close();
                    }
                    // connect blocks the worker until it succeeds or fails, so print tasks queued
                    // behind it wait.
                    newSocket.connect();
                    socket = newSocket;
                    out = newSocket.getOutputStream();
                    result = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                WorkService.notifyHandlers(Global.MSG_CONNECT_RESULT, result);
            }
        });
    }

    /** 在打印线程上按顺序执行 */
    public void post(Runnable task) {
        handler.post(task);
    }

    /** 写数据到打印机，在打印线程上调用；失败时断开并返回 false */
    public boolean write(byte[] data) {
        // The local copy keeps a concurrent clear from nulling the stream between the check and
        // the write.
        OutputStream stream = out;
        if (stream == null) {
            return false;
        }
        try {
            stream.write(data);
            stream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // isConnected reports false until the next successful connectBt.
            out = null;
            return false;
        }
    }
}
