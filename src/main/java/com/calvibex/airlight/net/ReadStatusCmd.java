/*
 * Builds the 17-byte request asking the device for eleven light attributes and decodes the
 * matching reply records into public fields; UdpService sends the request while scanning and after
 * discovery, and broadcasts the decoded object.
 */
package com.calvibex.airlight.net;

import android.util.Log;

import java.io.Serializable;

public class ReadStatusCmd implements ICmd, Serializable {

	public boolean m_toggle = false;
	public int m_lightLevel = 0;
	public int m_remainingTime = 0;
	public int m_onOffTransitionTime = 0;
	public int m_onLevel = 0;
	public int m_colorTemperature = 0;
	public int m_colorModel = 0;
	public int m_minColorTemperature = 0;
	public int m_maxColorTemperature = 0;
	public int m_modelCount = 0;
	public int m_currentModel = 0;

	@Override
	public int WriteToByteArray(byte[] data, int offset) {
		data[0] = 0x48;
		// 0x11 is 17, the frame's total length; processMessage requires an incoming frame's second
		// byte to equal its length as well.
		data[1] = 0x11;
		data[2] = 0x02;
		data[3] = (byte) Helper.getCmdIndex();
		data[4] = (byte) 0x00;
		// attribute ids to read back
		data[5] = 0x40;
		data[6] = 0x50;
		data[7] = 0x51;
		data[8] = 0x52;
		data[9] = 0x53;
		data[10] = 0x67;
		data[11] = 0x68;
		data[12] = 0x69;
		data[13] = 0x6a;
		data[14] = 0x70;
		data[15] = 0x71;
		
		
		int fcs = 0;
		for(int i = 0; i < 16; i++){
			fcs += data[i];
		}
		fcs %= 256;
		data[16] = (byte) fcs;
		return data.length;
	}

	/**
	 * Records are id, status, an unread byte, then the value: one byte in 4-byte records, two
	 * bytes via Coding.read2Byte in 5-byte records. A non-zero status leaves the field as it was
	 * but still skips the record; an unknown id or a record past the end stops parsing, and the
	 * result is always 0.
	 */
	@Override
	public int ReadFromByteArray(byte[] data, int offset) {
		// Example: {0x50,0x00,b,0xC8, 0x51,0x01,b,b,b}: 0x50 fits, m_lightLevel = 0xC8 & 0xff =
		// 200, index 4; 0x51 fits (4+5 <= 9) but status 1 keeps m_remainingTime, and index 9 ends
		// the loop.
		int index = 0;
		while(index < data.length){
			if(data[index] == 0x40){
				if(!hasBytes(data, index, 4)) break;
				// m_toggle changes only for values 0 and 1; any other value leaves it.
				if(data[index + 1] == 0){
					if(data[index + 3] == 0){
						m_toggle = false;						
					}else if(data[index + 3] == 1){
						m_toggle = true;
					}
				}
				index += 4;
			}else if(data[index] == 0x50){
				if(!hasBytes(data, index, 4)) break;
				if(data[index + 1] == 0){					
					m_lightLevel = data[index + 3] & 0xff;
				}
				index += 4;
			}else if(data[index] == 0x51){
				if(!hasBytes(data, index, 5)) break;
				if(data[index + 1] == 0){
					m_remainingTime = Coding.read2Byte(data, index + 3);
				}
				index += 5;
			}else if(data[index] == 0x52){
				if(!hasBytes(data, index, 5)) break;
				if(data[index + 1] == 0){					
					m_onOffTransitionTime = Coding.read2Byte(data, index + 3);
				}
				index += 5;
			}else if(data[index] == 0x53){
				if(!hasBytes(data, index, 4)) break;
				if(data[index + 1] == 0){
					m_onLevel = data[index + 3] & 0xff;
				}
				index += 4;
			}else if(data[index] == 0x67){
				if(!hasBytes(data, index, 5)) break;
				if(data[index + 1] == 0){
					m_colorTemperature = Coding.read2Byte(data, index + 3);
				}
				index += 5;
			}else if(data[index] == 0x68){
				if(!hasBytes(data, index, 4)) break;
				if(data[index + 1] == 0){					
					m_colorModel = data[index + 3];
				}
				index += 4;
			}else if(data[index] == 0x69){
				if(!hasBytes(data, index, 5)) break;
				if(data[index + 1] == 0){
					m_minColorTemperature = Coding.read2Byte(data, index + 3);
				}
				index += 5;
			}else if(data[index] == 0x6a){
				if(!hasBytes(data, index, 5)) break;
				if(data[index + 1] == 0){
					m_maxColorTemperature = Coding.read2Byte(data, index + 3);
				}
				index += 5;
			}else if(data[index] == 0x70){
				if(!hasBytes(data, index, 4)) break;
				if(data[index + 1] == 0){				
					m_modelCount = data[index + 3] & 0xff;
				}
				index += 4;
			}else if(data[index] == 0x71){
				if(!hasBytes(data, index, 4)) break;
				if(data[index + 1] == 0){					
					m_currentModel = data[index + 3] & 0xff;
				}
				index += 4;
			}else{
				break;
			}
			Log.d("jjx", "index = "+index);
		}
		return 0;
	}

	private static boolean hasBytes(byte[] data, int index, int count) {
		return index + count <= data.length;
	}

}
