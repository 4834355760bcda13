/*
 * Encodes a nine-byte brightness frame: code 0x30, m_light in byte 5, m_transitionTime in bytes
 * 6-7, checksum of bytes 0-7 in byte 8.
 */
package com.calvibex.airlight.net;

public class LightLightCmd implements ICmd {
	public byte m_light = 0x00; //0 ~ 255
	public short m_transitionTime = 0x01;
	
	@Override
	public int WriteToByteArray(byte[] data, int offset) {
		data[0] = 0x48;
		data[1] = 0x09;
		data[2] = 0x02;
		data[3] = (byte) Helper.getCmdIndex();
		data[4] = 0x30;
		
		data[5] = (byte) m_light;
		Coding.write2byte(data, m_transitionTime, 6);
		// Summing signed bytes still leaves the right low eight bits after the byte cast.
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
