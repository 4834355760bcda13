/*
 * Contract for command frames encoded into, or decoded from, byte arrays.
 */
package com.calvibex.airlight.net;

public interface ICmd {
	public int WriteToByteArray(byte[] data, int offset);
	public int ReadFromByteArray(byte[] data, int offset);
}
