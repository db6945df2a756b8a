package com.briterix.dtd.json;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** A reply parsed as HttpSender parses it counts as success only for a positive ResultCode. */
public class BaseResultTest {
	private static boolean success(String json) {
		return new Gson().fromJson(json, BaseResult.class).isSuccess();
	}

	@Test
	public void positiveCodesSucceedOthersFail() {
		assertTrue(success("{\"code\":" + ResultCode.SUCCESS + "}"));
		assertTrue(success("{\"code\":" + ResultCode.WARN + "}"));
		assertFalse(success("{\"code\":" + ResultCode.FAILED + "}"));
		assertFalse(success("{\"code\":" + ResultCode.INVALID_MOBILE + "}"));
		assertFalse(success("{}"));
	}
}
