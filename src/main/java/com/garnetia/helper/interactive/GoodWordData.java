/*
 * Serializable bean for one greeting row holding an id, the text, a category and a use count, with
 * plain getters and setters.
 */
package com.garnetia.helper.interactive;

import java.io.Serializable;

/**
 * 问候语（表 id, word, type, num）：type 为问候语类别，num 为使用次数
 */
public class GoodWordData implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 6624390174733581642L;

	private int id;
	private String word;
	private int type;
	private int num;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
}
