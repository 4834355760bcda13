/*
 * Encodes a nine-byte set-model frame with the brightness frame's layout, but code 0x50 and
 * m_model in byte 5.
 */
package com.calvibex.airlight.net;

public class LightModelCmd implements ICmd {
	public byte m_model = 0x00;
	/**
	 * Written as two bytes at offsets 6-7.
	 */
	public short m_transitionTime = 0x01;
	
	@Override
	public int WriteToByteArray(byte[] data, int offset) {
		data[0] = 0x48;
		data[1] = 0x09;
		data[2] = 0x02;
		data[3] = (byte) Helper.getCmdIndex();
		data[4] = 0x50;
		data[5] = m_model;
		
		Coding.write2byte(data, m_transitionTime, 6);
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
