package com.mellevel.image;

/**
 * A recovered file on internal storage: its path, its size as Utils.formatFileSize gives it, and
 * whether the file list has it selected.
 */
public class RecoveredFile {

	private String path;
	private String size;
	private boolean selected = false;

	public RecoveredFile(String path, String size) {
		this.path = path;
		this.size = size;
	}

	public String getPath() {
		return path;
	}

	public String getSize() {
		return size;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
