package com.calvibex.airlight.net;

/**
 * Reads and writes the numbers inside a frame. Two-byte values are big-endian, high byte first.
 */
public class Coding {

	/**
	 * Signed byte value, so 0xFF reads as -1 (the "smart" purifier mode).
	 */
	public static int read1Byte(byte[] data, int offset) {
		// Java bytes are signed, so 0x80 reads as -128 and 0x7F as 127.
		return data[offset];
	}

	/**
	 * Unsigned big-endian value of bytes offset and offset+1, 0..65535.
	 */
	public static int read2Byte(byte[] data, int offset) {
		return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
	}

	/**
	 * Writes the low 16 bits of value big-endian at offset and offset+1.
	 */
	public static void write2byte(byte[] data, int value, int offset) {
		// For example, 300 (0x012C) is written as 0x01, 0x2C. Bits above the low 16 are dropped.
		data[offset] = (byte) (value >> 8);
		data[offset + 1] = (byte) value;
	}
}
