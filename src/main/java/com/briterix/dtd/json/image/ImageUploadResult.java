/*
 * Upload reply that adds one read-only string, the image path, to BaseResult's result code.
 */
package com.briterix.dtd.json.image;

import com.briterix.dtd.json.BaseResult;

/**
 * 图片上传结果：image 是服务器上的图片路径
 */
public class ImageUploadResult extends BaseResult {

	private static final long serialVersionUID = 3935203432162660052L;

	private String image;

	public String getImage() {
		return image;
	}
}
