/*
 * Result of importing push records; it adds nothing beyond BaseResult.
 */
package com.briterix.dtd.json;

/**
 * 推送记录导入结果对象
 *
 */
public class RecordImportResult extends BaseResult {

	private static final long serialVersionUID = -3047561503647793607L;

}
