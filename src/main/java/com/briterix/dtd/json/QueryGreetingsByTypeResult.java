/*
 * Result carrying a list of greeting strings. The list stays null until set, and it is kept by
 * reference rather than copied.
 */
package com.briterix.dtd.json;

import java.util.List;

/**
 * 积分管理，根据类型随机获取文字对象。
 *
 */
public class QueryGreetingsByTypeResult extends BaseResult {

	private static final long serialVersionUID = 7274157486361328052L;
	
	/**
	 * 文字集合
	 */
	private List<String> greetingsList;

	/**
	 * 取得文字集合
	 * @return
	 */
	public List<String> getGreetingsList() {
		return greetingsList;
	}

	/**
	 * 设定文字集合
	 * @param greetingsList
	 */
	public void setGreetingsList(List<String> greetingsList) {
		this.greetingsList = greetingsList;
	}

}
