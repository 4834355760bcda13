/*
 * Encodes a nine-byte on/off frame: code 0x20, the low byte of m_lightOn, a fixed transition time
 * of 1 in bytes 6-7, checksum in byte 8.
 */
package com.calvibex.airlight.net;

public class LightToggleCmd implements ICmd {
	public int m_lightOn = 0;

	@Override
	public int WriteToByteArray(byte[] data, int offset) {
		data[0] = 0x48;
		data[1] = 0x09;
		data[2] = 0x02;
		data[3] = (byte) Helper.getCmdIndex();
		data[4] = 0x20;
		data[5] = (byte) m_lightOn;
		
		Coding.write2byte(data, 1, 6);
		int fcs = 0;
		for(int i = 0; i < 8; i++){
			fcs += data[i];
		}
		fcs %= 256;
		data[8] = (byte) fcs;
		return data.length;
	}

	@Override
	public int ReadFromByteArray(byte[] data, int offset) {
		return 0;
	}

}
