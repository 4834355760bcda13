/*
 * A mutable holder for one entry of a file listing: its parent, its name value, whether it is a
 * directory, its position index and its full path. It has plain getters and setters and a debug
 * string method, and it does no validation or path building of its own.
 */
package com.calvibex.untils;

public class FileItem {
	private String m_parent;
	private String m_value;
	private boolean m_isDirectory;
	private int m_index;
	//全路径
	private String m_fullPath = "";
	
	public FileItem(String parent, String value, boolean isDirectory, int index, String fullPath){
		m_parent = parent;
		m_value = value;
		m_isDirectory = isDirectory;
		m_index = index;
		// The field's empty-string default is always overwritten here, even when fullPath is null.
		m_fullPath = fullPath;
	}

	public String getParent() {
		return m_parent;
	}

	public void setParent(String m_parent) {
		this.m_parent = m_parent;
	}

	public String getValue() {
		return m_value;
	}

	public void setValue(String m_value) {
		this.m_value = m_value;
	}

	public boolean isDirectory() {
		return m_isDirectory;
	}

	public void setDirectory(boolean isDirectory) {
		this.m_isDirectory = isDirectory;
	}

	public int getIndex() {
		return m_index;
	}

	public void setIndex(int m_index) {
		this.m_index = m_index;
	}
	
	/**
	 * Joins parent, value, directory flag and index with two spaces each and leaves out the full
	 * path; being named tosString, it does not replace Object.toString.
	 */
	public String tosString(){
		return m_parent + "  " + m_value + "  " + m_isDirectory + "  " + m_index;
	}

	public String getFullPath() {
		return m_fullPath;
	}

	public void setFullPath(String m_fullPath) {
		this.m_fullPath = m_fullPath;
	}
}
