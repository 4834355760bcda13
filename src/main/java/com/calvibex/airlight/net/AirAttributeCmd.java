/*
 * Decodes an air-quality report payload into public int fields by walking tagged records; it is
 * Serializable so UdpService can carry it as an Intent extra in a local broadcast.
 */
package com.calvibex.airlight.net;

import android.util.Log;

import java.io.Serializable;

public class AirAttributeCmd implements ICmd, Serializable{
	/**
	 * Every field keeps 0 when its tag is absent from the payload, so a 0 cannot be told apart
	 * from a missing reading.
	 */
	public int m_aqsConfigure = 0;
	public int m_aqsStatus = 0;
	public int m_agConfiguration = 0;
	public int m_agStatus = 0;
	public int m_measuredAqi = 0;
	public int m_maxAqi = 0;
	public int m_ratingAQI = 0;
	public int m_measuredPM2_5 = 0;
	public int m_ratingPM2_5 = 0;
	public int m_measuredVOCLevel = 0;
	public int m_ratingVOCLevel = 0;
	public int m_measuredCH2OLevel = 0;
	public int m_ratingCH2OLevel = 0;
	public int m_measuredtemperature = 0;
	public int m_measuredHumidity = 0;

	@Override
	public int WriteToByteArray(byte[] data, int offset) {
		
		return 0;
	}

	/**
	 * Each record is a tag byte, one unread byte, then a one-byte value in 3-byte records or a
	 * two-byte value in 4-byte records; offset is ignored and parsing starts at index 0. An
	 * unknown tag, or a record that would run past the array, ends the loop, and the result is
	 * always 0.
	 */
	@Override
	public int ReadFromByteArray(byte[] data, int offset) {
		// Example: {0x90, b, 0x00, 0x2A, 0x93, b, 0x03}: 0x90 fits (0+4 <= 7), m_measuredAqi reads
		// the two bytes at 2 and index becomes 4; 0x93 fits (4+3 <= 7), m_ratingAQI reads byte 6
		// and index 7 ends the loop.
		int index = 0;
		// tags without a matching field are skipped by their length
		while(index < data.length){
			if(data[index] == (byte)0x80){
				if(!hasBytes(data, index, 3)) break;
				m_aqsConfigure = Coding.read1Byte(data, index + 2);
				index += 3;
			}else if(data[index] == (byte)0x81){
				if(!hasBytes(data, index, 3)) break;
				m_aqsStatus = Coding.read1Byte(data, index + 2);
				index += 3;
			}else if(data[index] == (byte)0x82){
				if(!hasBytes(data, index, 3)) break;
				m_agConfiguration = Coding.read1Byte(data, index + 2);
				index += 3;
			}else if(data[index] == (byte)0x83){
				if(!hasBytes(data, index, 3)) break;
				m_agStatus = Coding.read1Byte(data, index + 2);
				index += 3;
			}else if(data[index] == (byte)0x90){
				if(!hasBytes(data, index, 4)) break;
				m_measuredAqi = Coding.read2Byte(data, index + 2);
				index += 4;
			}else if(data[index] == (byte)0x91){
				// Skipped tags advance without a bounds check; a jump past the end is stopped by
				// the while condition.
				index += 4;
			}else if(data[index] == (byte)0x92){
				index += 4;
				
				
			}else if(data[index] == (byte)0x93){
				if(!hasBytes(data, index, 3)) break;
				m_ratingAQI = Coding.read1Byte(data, index + 2);
				index += 3;
				
			}else if(data[index] == (byte)0xa0){
				if(!hasBytes(data, index, 4)) break;
				m_measuredPM2_5 = Coding.read2Byte(data, index + 2);
				index += 4;
				
			}else if(data[index] == (byte)0xa1){
				index += 4;
				
			}else if(data[index] == (byte)0xa2){
				index += 4;
				
			}else if(data[index] == (byte)0xa3){
				if(!hasBytes(data, index, 3)) break;
				m_ratingPM2_5 = Coding.read1Byte(data, index + 2);
				index += 3;
				
			}else if(data[index] == (byte)0xb0){
				if(!hasBytes(data, index, 3)) break;
				m_measuredVOCLevel = Coding.read1Byte(data, index + 2);
				index += 3;
				
			}else if(data[index] == (byte)0xb1){
				index += 3;
				
			}else if(data[index] == (byte)0xb2){
				index += 3;
				
			}else if(data[index] == (byte)0xb3){
				if(!hasBytes(data, index, 3)) break;
				m_ratingVOCLevel = Coding.read1Byte(data, index + 2);
				index += 3;
			}else if(data[index] == (byte)0xc0){
				if(!hasBytes(data, index, 4)) break;
				m_measuredCH2OLevel = Coding.read2Byte(data, index + 2);
				index += 4;
			}else if(data[index] == (byte)0xc1){
				index += 4;
				
			}else if(data[index] == (byte)0xc2){
				index += 4;
				
			}else if(data[index] == (byte)0xc3){
				if(!hasBytes(data, index, 3)) break;
				m_ratingCH2OLevel = Coding.read1Byte(data, index + 2);
				index += 3;
			}else if(data[index] == (byte)0xd0){
				if(!hasBytes(data, index, 4)) break;
				m_measuredtemperature = Coding.read2Byte(data, index + 2);
				index += 4;
			}else if(data[index] == (byte)0xd1){
				index += 4;
				
			}else if(data[index] == (byte)0xd2){
				index += 4;
			}else if(data[index] == (byte)0xe0){
				if(!hasBytes(data, index, 4)) break;
				m_measuredHumidity = Coding.read2Byte(data, index + 2);
				index += 4;
			}else if(data[index] == (byte)0xe1){
				index += 4;
			}else if(data[index] == (byte)0xe2){
				index += 4;
			}else{
				break;
			}
			
		}
		// Logged once after the loop, showing where parsing stopped.
		Log.d("jjx", "index = "+index);
		return 0;
	}

	/**
	 * True when count bytes from index lie inside data, e.g. index 5, count 4, length 9 gives 9 <=
	 * 9.
	 */
	private static boolean hasBytes(byte[] data, int index, int count) {
		return index + count <= data.length;
	}

}
