/*
 * Read-only record of one recommended app, holding its name, description, download address and
 * icon address, with getters and no setters for any field.
 */
package com.briterix.dtd.json;

import java.io.Serializable;

/**
 * 推荐应用：名称、介绍、下载地址、图标地址
 */
public class ApplicationData implements Serializable {

	private static final long serialVersionUID = 570253386077811898L;

	private String name;
	private String description;
	private String url;
	/** 图标的下载地址 */
	private String image;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getImage() {
		return image;
	}
}
