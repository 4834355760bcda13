/*
 * Holds one settings list entry as three int values, an image id, a title id and a flag, each set
 * by the constructor and each readable and replaceable through its own getter and setter.
 */
package com.calvibex.data;

public class SettingAdapterData {
	private int m_imageId;
	private int m_titleId; 
	private int m_flag;
	public SettingAdapterData(int imageId,int titleId,int flag){
		m_imageId = imageId;
		m_titleId = titleId;
		m_flag = flag;
	}
 
	public int getImageId() {
		return m_imageId;
	}

	public void setImageId(int imageId) {
		this.m_imageId = imageId;
	}
	
	public int getTitleId() {
		return m_titleId;
	}

	public void setTitleId(int titleId) {
		this.m_titleId = titleId;
	}

	public int getFlag() {
		return m_flag;
	}

	public void setFlag(int flag) {
		this.m_flag = flag;
	}


}
