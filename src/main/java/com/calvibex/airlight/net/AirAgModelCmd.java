/*
 * Encodes a seven-byte set-model frame: header bytes, a per-call index from Helper, code 0x60,
 * m_model, then a checksum over bytes 0 to 5.
 */
package com.calvibex.airlight.net;

public class AirAgModelCmd implements ICmd {
	public byte m_model = 0x00;

	@Override
	public int WriteToByteArray(byte[] data, int offset) {
		data[0] = 0x48;
		data[1] = 0x07;
		data[2] = 0x02;
		data[3] = (byte) Helper.getCmdIndex();
		data[4] = 0x60;
		data[5] = m_model;
		
		int fcs = 0;
		for(int i = 0; i < 6; i++){
			fcs += data[i];
		}
		fcs %= 256;
		data[6] = (byte) fcs;
		return data.length;
	}

	@Override
	public int ReadFromByteArray(byte[] data, int offset) {
		
		return 0;
	}

}
