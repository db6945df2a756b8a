package com.garnetia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.Charset;

import org.junit.Test;

public class StrUtilTest {
	/** Footprint rule items "type|text|type|text" split on the literal "|", not on a regex. */
	@Test
	public void splitStrSplitsOnLiteralSeparator() {
		assertArrayEquals(new String[] { "1", "a b", "2", "" }, StrUtil.splitStr("1|a b|2|", "|"));
		assertArrayEquals(new String[] { "x.y" }, StrUtil.splitStr("x.y", "|"));
	}

	/** The input field keeps at most 140 GBK bytes and never cuts a Chinese character in half. */
	@Test
	public void byteLengthCutKeeps140GbkBytesOfWholeChars() {
		StringBuilder cn = new StringBuilder();
		for (int i = 0; i < 71; i++) {
			cn.append('字');
		}
		String cut = StrUtil.getStringByteLenth(cn.toString(), 140, true);
		assertEquals(70, cut.length());
		cut = StrUtil.getStringByteLenth("a" + cn, 140, true);
		assertEquals(139, cut.getBytes(Charset.forName("GBK")).length);
		assertEquals("abc", StrUtil.getStringByteLenth("abc", 140, true));
	}
}
