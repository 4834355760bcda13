/*
 * Finds one device on the local network over UDP and relays its replies inside the app.
 * initUdpSocket starts UdpClient, which prepares a looper, creates m_sendhandler, binds port
 * 10000, starts ReceiveThread and WriteThread on that shared socket, then loops. WriteThread
 * sweeps nearby addresses with read requests until ReceiveThread gets a reply, stores the sender
 * in SERVERIP and posts message 101 for a direct request. Replies carrying a hex frame go through
 * processMessage, which broadcasts status objects locally; closeUdpSocket clears the flag, quits
 * the looper and closes the socket.
 */
package com.calvibex.airlight.net;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.calvibex.database.DbManager;
import com.calvibex.untils.BtLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bound service that finds a device over UDP and relays its reports as broadcasts within the app.
 */
public class UdpService extends Service {

    /**
     * Device address without the leading slash; empty until the first reply with at least three
     * parts, and static, so shared by all instances in the process.
     */
    public static String SERVERIP = "";
    /**
     * Used as the local bind port and as every destination port.
     */
    public static final int SERVERPORT = 10000;
    /**
     * Key for the parsed object in broadcasts and for the outgoing byte array in message-100
     * bundles.
     */
    public static final String EXTRA_DATA = "extra_data";

    /**
     * ReceiveThread checks this after each receive returns and exits once it is false.
     */
    private boolean m_isLoop = false; //是否循环接收udp数据
    /**
     * Created on the UdpClient thread and bound to its looper; null until that thread runs. arg1
     * 100 sends a bundled byte array, 101 sends a read request to SERVERIP.
     */
    public Handler m_sendhandler = null; //发送数据的handler

    DatagramSocket m_udpSocket = null;

    /**
     * Set by ReceiveThread and read by WriteThread, which stops sweeping once it is true.
     */
    private volatile boolean m_findDevice = false; //已经搜索到了设备
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public UdpService getService() {
            return UdpService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * The flag is set before the thread starts so ReceiveThread does not exit after its first
     * packet.
     */
    public void initUdpSocket() {
        m_isLoop = true;
        new Thread(new UdpClient()).start();
    }

    /**
     * m_isLoop goes false before the socket closes, so the receive that fails on close leads
     * ReceiveThread to break instead of looping.
     */
    public void closeUdpSocket() {
        m_isLoop = false;
        // The send handler's looper ends too, so its thread does not wait for messages forever
        // (null while the client thread has not started yet).
        if (m_sendhandler != null) {
            m_sendhandler.getLooper().quit();
        }
        // Null when the port could not be bound.
        if (m_udpSocket != null) {
            m_udpSocket.close();
        }
        m_udpSocket = null;
    }

    /**
     * Accepts only a non-empty, even-length hex string, then a frame of at least six bytes whose
     * first byte is Helper.HEAD_PREFIX and whose second byte equals its length, e.g. 10 for a
     * 10-byte frame. Report frames with code SAVE_CMD become air data, response frames with
     * READ_CMD become light status; byte 3 is not checked.
     */
    public void processMessage(String msg) {

        if (msg.length() % 2 == 0 && msg.length() > 0) {
            byte[] data = Helper.hexStringToByteArray(msg);
            Helper.printByte(data);
            if (data.length >= 6 && data[0] == Helper.HEAD_PREFIX && data[1] == data.length) {
                if (data[2] == Helper.REPORT_CMD) {
                    if (data[4] == Helper.SAVE_CMD) {//是上报的保存数据的指令
                        // The payload drops the five header bytes and the last byte: a 10-byte
                        // frame yields bytes 5 to 8.
                        byte[] readData = new byte[data.length - 6];
                        System.arraycopy(data, 5, readData, 0, data.length - 6);
                        Helper.printByte(readData);

                        AirAttributeCmd cmdAir = new AirAttributeCmd();
                        cmdAir.ReadFromByteArray(readData, 0);
                        Intent intent = new Intent();
                        intent.setAction("status_update");
                        intent.putExtra(EXTRA_DATA, cmdAir);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


                        //保存数据到数据库
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
                        // Every pattern field is numeric and separated by colons, so the split
                        // gives exactly five parts, year first.
                        String timestring = dateFormat.format(new Date());
                        String[] dateParts = timestring.split(":");
                        AirData airData = new AirData();
                        airData.m_year = dateParts[0];
                        airData.m_month = dateParts[1];
                        airData.m_day = dateParts[2];
                        airData.m_hour = dateParts[3];
                        airData.m_minute = dateParts[4];

                        // Stored as decimal strings; a measurement missing from the report is
                        // saved as "0".
                        airData.m_pm25 = cmdAir.m_measuredPM2_5 + "";
                        airData.m_airAqi = cmdAir.m_measuredAqi + "";
                        airData.m_airVoc = cmdAir.m_measuredVOCLevel + "";

                        airData.m_temperature = cmdAir.m_measuredtemperature + ""; //温度
                        airData.m_humidity = cmdAir.m_measuredHumidity + ""; //湿度
                        DbManager.getInstance(getApplicationContext()).insertAirData(airData);


                    }
                } else if (data[2] == Helper.RESPONSE_CMD) {
                    if (data[4] == 0x20) {
                        BtLog.logOutPut("toggle cmd");
                    } else if (data[4] == Helper.READ_CMD) {//是读取状态返回的指令
                        byte[] readData = new byte[data.length - 6];
                        System.arraycopy(data, 5, readData, 0, data.length - 6);
                        ReadStatusCmd cmd = new ReadStatusCmd();
                        cmd.ReadFromByteArray(readData, 0);
                        //更新当前灯的状态
                        Intent intent = new Intent();
                        intent.setAction("read_status");
                        intent.putExtra(EXTRA_DATA, cmd);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                }
            }
        }
    }

    //发送读取指令到本地网络上的其他ip，扫描整个网段
    private void startWriteThread(DatagramSocket socket) {
        // Reset so a new sweep runs even after an earlier discovery.
        m_findDevice = false;
        WriteThread writeThread = new WriteThread(socket);
        writeThread.start();
    }

    /**
     * Sends one read request to hosts 1 to 254 sharing the local address's first three octets,
     * skipping the local one, pausing 20 ms after each send, so a full sweep takes at least 253
     * pauses, about five seconds. A failure for one address is logged and the sweep goes on; a
     * local address that does not split into four parts sends nothing.
     */
    class WriteThread extends Thread {
        DatagramSocket m_socket = null;

        public WriteThread(DatagramSocket socket) {
            m_socket = socket;
        }

        @Override
        public void run() {
            super.run();
            //发送读取指令到本地网络上的其他ip
            ReadStatusCmd cmd = new ReadStatusCmd();
            byte[] data = new byte[17];
            cmd.WriteToByteArray(data, 0);
            InetAddress serverAddr;
            String ip = Helper.getLocalHostIp(getApplicationContext());
            String[] array = ip.split("\\.");
            if (array.length == 4) {
                for (int i = 1; i < 255; i++) {
                    String send_ip = array[0] + "." + array[1] + "."
                            + array[2] + "." + i;
                    if (m_findDevice) return; //找到了设备，退出本线程
                    if (!send_ip.equals(ip)) {//排除自己的ip
                        try {
                            serverAddr = InetAddress.getByName(send_ip);
                            // The frame is turned to text by Helper.getByteString, wrapped by
                            // Helper.getSendData, and sent as that text's bytes.
                            byte[] byteData = Helper.getSendData(Helper.getByteString(data)).getBytes();
                            DatagramPacket sendPacket = new DatagramPacket(byteData, byteData.length, serverAddr, SERVERPORT);
                            // 发送数据包
                            m_socket.send(sendPacket);
                            Thread.sleep(20L);
                        } catch (UnknownHostException e1) {
                            e1.printStackTrace();
                        } catch (SocketException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    // 读取回应数据的线程
    class ReceiveThread extends Thread {
        /**
         * Treats each datagram as space-separated text: three or more parts marks the device found
         * and records its address once; four or more give the tid in part 1 and a hex frame in
         * part 3.
         */
        DatagramSocket m_socket = null;

        public ReceiveThread(DatagramSocket socket) {
            m_socket = socket;
        }

        @Override
        public void run() {
            super.run();
            while (true) {
                // A fresh 255-byte buffer per packet; longer datagrams are cut to 255 bytes.
                byte[] recbuf = new byte[255]; // 接收缓冲区
                // 下面是使用数据报方式定义的接收包裹,等待数据
                DatagramPacket recpacket = new DatagramPacket(recbuf,
                        recbuf.length);
                try {
                    m_socket.receive(recpacket); // 从网络上接收数据报.
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Checked after receive so that closing the socket, which ends the blocked call,
                // also ends this thread.
                if (!m_isLoop) break;
                BtLog.logOutPut("length =" + recpacket.getLength());
                int len = recpacket.getLength();
                byte[] getdatabuffer = recpacket.getData();
                byte[] received = new byte[len];
                for (int i = 0; i < len; i++) {
                    received[i] = getdatabuffer[i];
                }
                BtLog.logOutPut("ip=  " + recpacket.getAddress()
                        + "   Server: Message received: " + new String(received) + "\n");
                String str = new String(received);
                if (str != null && str.length() > 0) {
                    String[] parts = str.split(" ");
                    BtLog.logOutPut("size = " + parts.length);
                    if (parts.length >= 3) { //我们的设备返回的数据
                        m_findDevice = true;
                        // The first reply fixes SERVERIP, then message 101 sends a direct read
                        // request from the looper thread; m_sendhandler already exists because
                        // UdpClient creates it before starting this thread.
                        if (SERVERIP.length() <= 3) {
                            SERVERIP = "" + recpacket.getAddress();
                            // InetAddress.toString puts a slash before the address, removed here.
                            SERVERIP = SERVERIP.replace("/", "");
                            Message msg = new Message();
                            msg.arg1 = 101;
                            m_sendhandler.sendMessage(msg);
                        }
                    }
                    if (parts.length >= 4) { //获取tid
                        // The tid is taken only once, from the first reply with four parts.
                        if (Helper.m_tid.length() <= 0)
                            Helper.m_tid = parts[1].replace("\"", "");
                    }
                    if (parts.length >= 4) { //处理设备返回的指令
                        // Strips ')' and quotes, so a fourth part of "ABCD") reaches
                        // processMessage as ABCD.
                        String msgStr = parts[3].replace(")", "");
                        msgStr = msgStr.replace("\"", "");
                        processMessage(msgStr);
                    }
                }
            }
        }
    }

    /**
     * The looper is prepared before the handler is created so the handler attaches to it; then the
     * socket is bound, a first read request is sent if SERVERIP is already known, the reader and
     * sweep threads start, and the looper runs until closeUdpSocket quits it.
     */
    public class UdpClient implements Runnable {
        @Override
        public void run() {
            // in this Thread , we also have a message loop , means handler will run in this thread

            Looper.prepare();
            m_sendhandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.arg1 == 100) {
                        // Sends the bundle's bytes as given, without getSendData wrapping; with no
                        // address yet it broadcasts no_device_find instead.
                        if (SERVERIP.length() >= 3) {
                            try {
                                byte[] readData = msg.getData().getByteArray(
                                        EXTRA_DATA);
                                Helper.printByte(readData);
                                InetAddress serverAddr = InetAddress
                                        .getByName(SERVERIP);
                                DatagramPacket sendPacket = new DatagramPacket(
                                        readData, readData.length, serverAddr,
                                        SERVERPORT);
                                m_udpSocket.send(sendPacket); // 发送数据包
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else { //没有找到网关
                            Intent intent = new Intent();
                            intent.setAction("no_device_find");
                            LocalBroadcastManager.getInstance(UdpService.this).sendBroadcast(intent);
                        }
                    } else if (msg.arg1 == 101) {
                        // Sends the read request wrapped by the one-argument getSendData, as the
                        // sweep does.
                        if (SERVERIP.length() >= 3) {
                            //当ip地址获取到后发送读取状态的初始指令
                            ReadStatusCmd cmd = new ReadStatusCmd();
                            byte[] data = new byte[17];
                            cmd.WriteToByteArray(data, 0);
                            byte[] byteData = Helper.getSendData(Helper.getByteString(data)).getBytes();
                            InetAddress serverAddr;
                            try {
                                serverAddr = InetAddress.getByName(SERVERIP);
                                DatagramPacket sendPacket = new DatagramPacket(
                                        byteData, byteData.length, serverAddr,
                                        SERVERPORT);
                                m_udpSocket.send(sendPacket); // 发送数据包
                            } catch (UnknownHostException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("no_device_find");
                            LocalBroadcastManager.getInstance(UdpService.this).sendBroadcast(intent);
                        }
                    }
                }
            };
            try {
                InetAddress serverAddr;
                BtLog.logOutPut("Client: Start connecting\n");
                // A failed bind is caught and logged, and the null check below then stops this
                // thread.
                m_udpSocket = new DatagramSocket(SERVERPORT);
                // This request uses the three-argument getSendData with the tid and the local
                // address.
                if (SERVERIP.length() >= 3) {
                    serverAddr = InetAddress.getByName(SERVERIP);
                    ReadStatusCmd cmd = new ReadStatusCmd();
                    byte[] data = new byte[17];
                    cmd.WriteToByteArray(data, 0);
                    // 把数据变成byte数组
                    String str = Helper.getSendData(Helper.m_tid, Helper.getByteString(data),
                            Helper.getLocalHostIp(getApplication()));

                    byte[] byteData = str.getBytes();
                    BtLog.logOutPut("********************* str=  "
                            + Helper.getSendData(Helper.m_tid,
                            Helper.getByteString(data),
                            Helper.getLocalHostIp(getApplication()))
                            + "    length=" + byteData.length);
                    // 数据报形式的套接口定义(数据,数据长度,目标地址,端口)
                    DatagramPacket sendPacket = new DatagramPacket(byteData,
                            byteData.length, serverAddr, SERVERPORT);
                    // 发送数据包
                    m_udpSocket.send(sendPacket);
                }
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Without a socket (the port could not be bound) there is nothing to read or scan with.
            if (m_udpSocket == null) return;

            // create read thread
            new ReceiveThread(m_udpSocket).start();

            //发送读取指令到本地网络上的其他ip
            startWriteThread(m_udpSocket);
            // now start looper work
            Looper.loop();
        }
    }
}
