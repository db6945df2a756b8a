/*
 * Immutable holder for one file part: form field name, file name, MIME type and bytes. The byte
 * array is stored and returned without copying, so callers share it.
 */
package com.garnetia.http;

/**
 * postFile 上传的一个文件：表单字段名、文件名、内容类型和文件内容
 */
public class FormFile {
	private final String formname;
	private final String filename;
	private final String contentType;
	private final byte[] data;

	public FormFile(String formname, String filename, String contentType, byte[] data) {
		this.formname = formname;
		this.filename = filename;
		this.contentType = contentType;
		this.data = data;
	}

	public String getFormname() {
		return formname;
	}

	public String getFilename() {
		return filename;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getData() {
		return data;
	}
}
