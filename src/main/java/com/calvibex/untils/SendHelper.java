/*
 * Builds the byte messages the app writes over Bluetooth LE through
 * app.m_blueService.writeCharacteristic, with one static method per command. Most messages share
 * one frame: HEAD, a command byte, a length byte, the payload, a check byte, then END. The AT+
 * commands instead send ASCII text followed by raw value bytes, with no frame. Each method fills a
 * ByteBuffer allocated to the exact message size, so array() is the whole message, and some
 * methods then pass it to Helper.printByte for logging. bytesToInt and arrayCopy are byte helpers
 * for two-byte values and slices.
 */
package com.calvibex.untils;

import com.calvibex.application.CalvibexApplication;

import java.nio.ByteBuffer;

public class SendHelper {

    /**
     * Start byte of every framed message. END and VERIFY share 0xAA, so the byte before END is a
     * fixed value and not computed from the payload.
     */
    public final static byte HEAD = 0x55;
    public final static byte END = (byte) 0xAA;
    public final static byte VERIFY = (byte) 0xAA;
    public final static byte CONTROL_CMD = 0x0C;
    public final static byte PLAY_STATE_CMD = (byte) 0xA0;
    public final static byte MUSIC_CMD = 0x0B;
    public final static byte RECORD_CMD = 0x09;
    public final static byte RECORD_SEND_CMD = 0x0A;
    public final static byte ACK_CMD = 0x00;
    public final static byte SLEEP_MODEL_DATA = (byte) 0xF5;

    public final static byte SYNC_TIME = 0x10;
    public final static byte STUDY_DATA = 0x0F;
    public final static byte STUDY_COUNT = 0x0E;

    /**
     * 发送文件请求帧
     *
     * @param request 请求命令
     * @param data    请求数据
     */
    public static void sendFileRequest(byte request, byte[] data, CalvibexApplication app) {
        // Five fixed bytes (head, command, length, check, end) plus the payload. The length byte
        // is data.length cast to byte, so a 300-byte payload writes 44 in that byte while still
        // writing all 300 bytes.
        ByteBuffer sendBuffer = ByteBuffer.allocate(5 + data.length);
        sendBuffer.put(HEAD);
        sendBuffer.put(request);
        sendBuffer.put((byte) data.length);
        sendBuffer.put(data);
        sendBuffer.put(VERIFY);
        sendBuffer.put(END);

        // The buffer is filled to its exact capacity, so position equals the array length and the
        // whole message is logged.
        app.m_blueService.writeCharacteristic(sendBuffer.array()); // 发送请求
        Helper.printByte(sendBuffer.array(), sendBuffer.position()); // 日志打印

    }

    /**
     * Builds the same frame as sendFileRequest but does not log it.
     */
    public static void sendFileRequestStart(byte request, byte[] data, CalvibexApplication app) {
        ByteBuffer sendBuffer = ByteBuffer.allocate(5 + data.length);
        sendBuffer.put(HEAD);
        sendBuffer.put(request);
        sendBuffer.put((byte) data.length);
        sendBuffer.put(data);
        sendBuffer.put(VERIFY);
        sendBuffer.put(END);

        app.m_blueService.writeCharacteristic(sendBuffer.array()); // 发送请求

    }

    //写入Ble Ack
    public static void sendAckRequest(CalvibexApplication app) {
        // Produces 55 00 01 01 AA AA: the ACK command with a one-byte payload of 0x01.
        ByteBuffer sendBuffer = ByteBuffer.allocate(6);
        sendBuffer.put(HEAD);
        sendBuffer.put(ACK_CMD);
        sendBuffer.put((byte) 0x01);
        sendBuffer.put((byte) 0x01);
        sendBuffer.put(VERIFY);
        sendBuffer.put(END);
        app.m_blueService.writeCharacteristic(sendBuffer.array());
    }

    /**
     * 音量调节
     */
    public static void sendVolume(int level, CalvibexApplication app) {
        // Same bytes as sendCmdControl(0x0A, level, 0, app). Only the low 8 bits of level are
        // kept, so 256 is sent as 0.
        ByteBuffer sendBuffer = ByteBuffer.allocate(8);
        sendBuffer.put(HEAD);
        sendBuffer.put(CONTROL_CMD);
        sendBuffer.put((byte) 0x03);
        sendBuffer.put((byte) 0x0A);
        sendBuffer.put((byte) level);
        sendBuffer.put((byte) 0x00);
        sendBuffer.put(VERIFY);
        sendBuffer.put(END);

        app.m_blueService.writeCharacteristic(sendBuffer.array());
    }


    /**
     * 播放
     */
    public static void sendPlay(short id, CalvibexApplication app) {
        ByteBuffer sendBuffer = ByteBuffer.allocate(8);
        sendBuffer.put(HEAD);
        sendBuffer.put(CONTROL_CMD);
        sendBuffer.put((byte) 0x03);
        sendBuffer.put((byte) 0x00);
        // The id goes low byte first: 0x0102 is sent as 02 01. The & 0xFF masks keep only 8 bits
        // even when a negative short sign-extends on the shift.
        sendBuffer.put((byte) (id & 0xFF));
        sendBuffer.put((byte) ((id >> 8) & 0xFF));
        sendBuffer.put(VERIFY);
        sendBuffer.put(END);
        app.m_blueService.writeCharacteristic(sendBuffer.array());
        Helper.printByte("sendPlay ", sendBuffer.array(), sendBuffer.position());
    }

    /**
     * 检查 播放状态
     */
    public static void sendCheckPlayState(CalvibexApplication app) {
        // A query frame with command 0xA0, length 2 and payload 01 00.
        ByteBuffer sendBuffer = ByteBuffer.allocate(7);
        sendBuffer.put(HEAD);
        sendBuffer.put(PLAY_STATE_CMD);
        sendBuffer.put((byte) 0x02);
        sendBuffer.put((byte) 0x01);
        sendBuffer.put((byte) 0x00);
        sendBuffer.put(VERIFY);
        sendBuffer.put(END);
        app.m_blueService.writeCharacteristic(sendBuffer.array());
    }


    /**
     * 播放模式
     */
    public static void sendPlayModel(byte[] mode, CalvibexApplication app) {
        // The length byte is fixed at 3, unlike sendEqModel, which writes mode.length. It matches
        // the payload only when mode holds 3 bytes.
        ByteBuffer sendBuffer = ByteBuffer.allocate(5 + mode.length);
        sendBuffer.put(HEAD);
        sendBuffer.put(CONTROL_CMD);
        sendBuffer.put((byte) 0x03);
        sendBuffer.put(mode);
        sendBuffer.put(VERIFY);
        sendBuffer.put(END);

        app.m_blueService.writeCharacteristic(sendBuffer.array());
    }

    /**
     * EQ模式
     */
    public static void sendEqModel(byte[] mode, CalvibexApplication app) {
        ByteBuffer sendBuffer = ByteBuffer.allocate(5 + mode.length);
        sendBuffer.put(HEAD);
        sendBuffer.put(CONTROL_CMD);
        sendBuffer.put((byte) mode.length);
        sendBuffer.put(mode);
        sendBuffer.put(VERIFY);
        sendBuffer.put(END);

        app.m_blueService.writeCharacteristic(sendBuffer.array());
    }

    /**
     * A general three-byte control frame, 55 0C 03 control first second AA AA, with each int cut
     * to its low byte; sendVolume and sendPlay build frames of this same shape.
     */
    public static void sendCmdControl(int control, int first, int second, CalvibexApplication app) {
        ByteBuffer sendBuffer = ByteBuffer.allocate(8);
        sendBuffer.put(HEAD);
        sendBuffer.put(CONTROL_CMD);
        sendBuffer.put((byte) 0x03); //3个字节
        sendBuffer.put((byte) control);
        sendBuffer.put((byte) first);
        sendBuffer.put((byte) second);
        sendBuffer.put(VERIFY);
        sendBuffer.put(END);

        app.m_blueService.writeCharacteristic(sendBuffer.array());

        Helper.printByte(sendBuffer.array(), sendBuffer.position());
    }

    /**
     * Command 0x12 with a one-byte minute interval; minute 0 gives the same frame as sendTimerOff.
     */
    public static void sendRestTip(int minute, CalvibexApplication app) {
        ByteBuffer sendBuffer = ByteBuffer.allocate(6);
        sendBuffer.put(HEAD);
        sendBuffer.put((byte) 0x12);
        sendBuffer.put((byte) 0x01);
        sendBuffer.put((byte) minute);   //间隔时间
        sendBuffer.put(VERIFY);
        sendBuffer.put(END);

        app.m_blueService.writeCharacteristic(sendBuffer.array());
        Helper.printByte(sendBuffer.array(), sendBuffer.position());
    }


    public static void sendAlarm(int hour, int minute, int repet, int flag, CalvibexApplication app) {
        // The text comes from getBytes() with the default charset; for this ASCII literal that is
        // one byte per character, so s.length() sizes the buffer correctly. Hour, minute, repeat
        // and switch flag follow as raw bytes, with no head, length, check or end byte.
        String s = "AT+SETTIME";
        ByteBuffer sendBuffer = ByteBuffer.allocate(s.length() + 4);
        sendBuffer.put(s.getBytes());
        sendBuffer.put((byte) hour);
        sendBuffer.put((byte) minute);
        sendBuffer.put((byte) (repet));
        sendBuffer.put((byte) flag);   //开关

        app.m_blueService.writeCharacteristic(sendBuffer.array());
        Helper.printByte(sendBuffer.array(), sendBuffer.position());
    }

    /**
     * 发送录音文件
     *
     * @param type 未使用
     * @param data 录音数据
     */
    public static void sendRecordData(int type, byte[] data, CalvibexApplication app) {
        // Uses 0x00 where the other frames put VERIFY; the type parameter is not written.
        ByteBuffer sendBuffer = ByteBuffer.allocate(5 + data.length);
        sendBuffer.put(HEAD);
        sendBuffer.put(RECORD_CMD);
        sendBuffer.put((byte) data.length);
        sendBuffer.put(data);
        sendBuffer.put((byte) 0x00);
        sendBuffer.put(END);

        app.m_blueService.writeCharacteristic(sendBuffer.array());

    }

    /**
     * Sends the AT+SETMN text followed by start hour, start minute, end hour and end minute, one
     * raw byte each.
     */
    public static void sendSleepModelData(int startHour, int startMin, int endHours, int endMin, CalvibexApplication app) {
        String s = "AT+SETMN";
        ByteBuffer sendBuffer = ByteBuffer.allocate(s.length() + 4);
        sendBuffer.put(s.getBytes());
        sendBuffer.put((byte) startHour);
        sendBuffer.put((byte) startMin);
        sendBuffer.put((byte) endHours);
        sendBuffer.put((byte) endMin);

        app.m_blueService.writeCharacteristic(sendBuffer.array());
        Helper.printByte(sendBuffer.array(), sendBuffer.position());
    }

    public static void sendSleepModelData(int flag, CalvibexApplication app) {
        String s = "AT+SETMN";
        // This overload sends the AT+SETMN text with only the flag byte and a fixed 0x7F after it,
        // so the message is 2 bytes longer than the text instead of 4.
        ByteBuffer sendBuffer = ByteBuffer.allocate(s.length() + 2);
        sendBuffer.put(s.getBytes());
        sendBuffer.put((byte) flag);
        sendBuffer.put((byte) 0x7F);

        app.m_blueService.writeCharacteristic(sendBuffer.array());
        Helper.printByte(sendBuffer.array(), sendBuffer.position());
    }


    //关闭定时
    public static void sendTimerOff(CalvibexApplication app) {
        // The same six bytes sendRestTip(0, app) would send.
        byte[] data = new byte[]{HEAD, 0x12, 0x01, 0x00, VERIFY, END};
        app.m_blueService.writeCharacteristic(data);
        Helper.printByte(data);
    }

    //发送测试命令
    public static void sendTest(int value, CalvibexApplication app) {
        // A literal seven-byte array: 55 0C 02 11 value 11 AA, with value cut to its low byte.
        byte[] data = new byte[]{HEAD, CONTROL_CMD, 0x02, 0x11, (byte) value, 0x11, END};
        app.m_blueService.writeCharacteristic(data);
        Helper.printByte(data);
    }


    /**
     * 高低字节转换为int
     */
    public static int bytesToInt(byte[] buffer) {
        // Reads two bytes low byte first, and the masks keep the result in 0..65535: {0x34, 0x12}
        // gives 0x1234 (4660), and {0xFF, 0xFF} gives 65535. The buffer needs at least 2 bytes.
        return (0x0FF & buffer[0])
                | (0x0FF00 & (buffer[1] << 8));
    }

    /**
     * 字节复制
     */
    public static void arrayCopy(byte[] srcArray, byte[] desArray, int startIndex, int byteCount) {
        // Copies byteCount bytes starting at srcArray[startIndex] into desArray from index 0. A
        // byteCount of zero or less copies nothing, and ranges past either array's end throw
        // ArrayIndexOutOfBoundsException.
        for (int i = startIndex; i < startIndex + byteCount; i++) {
            desArray[i - startIndex] = srcArray[i];
        }
    }
}
