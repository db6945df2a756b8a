/*
 * Serializable type with only its serialVersionUID and no fields or methods.
 */
package com.briterix.dtd.json;

import java.io.Serializable;

/**
 * 商城商品信息（应用里没有读取它的字段）
 */
public class MallProductData implements Serializable {

	private static final long serialVersionUID = 4427917504800453212L;
}
