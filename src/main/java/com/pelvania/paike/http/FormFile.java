/*
 * Describes one file part of an upload form: file name, form field name, content type, and either
 * bytes in memory or a File.
 */
package com.pelvania.paike.http;

import java.io.File;

/**
 * 上传表单中的一个文件：data为null时从file读取
 */
public class FormFile {

	private String filename;
	private byte[] data;
	private String formname;
	private String contentType;
	private File file;

	public FormFile(String filename, byte[] data, String formname, String contentType, File file) {
		this.filename = filename;
		this.data = data;
		this.formname = formname;
		this.contentType = contentType;
		this.file = file;
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * Returns the stored array itself, so changing its contents changes this FormFile's data.
	 */
	public byte[] getData() {
		return data;
	}

	public String getFormname() {
		return formname;
	}

	public String getContentType() {
		return contentType;
	}

	public File getFile() {
		return file;
	}
}
