/*
 * Figure image resource whose setters cover only the request fields, figureCode and version, while
 * image and fileSize can only be read.
 */
package com.briterix.dtd.json.interaction;

import java.io.Serializable;

/**
 * 形象图片资源：请求时带 figureCode 和本地版本，结果里带图片路径和文件大小
 */
public class FigureImageData implements Serializable {
	private static final long serialVersionUID = 5117389471760249188L;

	private int figureCode;
	/**
	 * version is an int here but a long in FigureData.version.
	 */
	private int version;
	private String image;
	private long fileSize;

	public int getFigureCode() {
		return figureCode;
	}

	public void setFigureCode(int figureCode) {
		this.figureCode = figureCode;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getImage() {
		return image;
	}

	public long getFileSize() {
		return fileSize;
	}
}
