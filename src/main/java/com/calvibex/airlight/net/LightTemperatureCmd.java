/*
 * Encodes a ten-byte colour-temperature frame: code 0x40, m_lightTemperature in bytes 5-6,
 * m_transitionTime in bytes 7-8, checksum of bytes 0-8 in byte 9.
 */
package com.calvibex.airlight.net;

public class LightTemperatureCmd implements ICmd {
	public short m_lightTemperature = 0x00;
	public short m_transitionTime = 0x01;

	@Override
	public int WriteToByteArray(byte[] data, int offset) {
		data[0] = 0x48;
		data[1] = 0x0a;
		data[2] = 0x02;
		data[3] = (byte) Helper.getCmdIndex();
		data[4] = 0x40;
		
		Coding.write2byte(data, m_lightTemperature, 5);		
		Coding.write2byte(data, m_transitionTime, 7);
		int fcs = 0;
		for(int i = 0; i < 9; i++){
			fcs += data[i];
		}
		fcs %= 256;
		data[9] = (byte) fcs;
		// Returns data.length, not 10, so callers size the array to the frame.
		return data.length;
	}

	@Override
	public int ReadFromByteArray(byte[] data, int offset) {
		return 0;
	}

}
