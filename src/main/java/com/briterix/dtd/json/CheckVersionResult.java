/*
 * Version-check reply on top of BaseResult's code: the update and forced-update flags, the package
 * address, the version name and number, and a string map of extra properties, all read-only.
 */
package com.briterix.dtd.json;

import java.util.Map;

/**
 * 版本检查结果。props 里 "size" 是安装包的字节数（十进制文本）。
 */
public class CheckVersionResult extends BaseResult {

	private static final long serialVersionUID = 4525354937536434784L;

	private boolean needUpdate;
	private boolean forceUpdate;
	private String url;
	private String versionName;
	private long versionNumber;
	private Map<String, String> props;

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public String getUrl() {
		return url;
	}

	public String getVersionName() {
		return versionName;
	}

	public long getVersionNumber() {
		return versionNumber;
	}

	/**
	 * Returns the stored map itself, not a copy, so any change the caller makes shows in this
	 * object.
	 */
	public Map<String, String> getProps() {
		return props;
	}
}
