/*
 * HttpClient entity that writes commons-httpclient multipart parts as the request body. The
 * constructor picks a random boundary and sets the content type from it. The same boundary bytes
 * go to Part for both the length calculation and the writing, so the declared length matches the
 * body.
 */
package com.garnetia.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.http.entity.AbstractHttpEntity;

/**
 * multipart/form-data 请求体：用随机分隔符写出 commons-httpclient 的 Part（StringPart、FilePart）
 */
public class MyMultipartEntity extends AbstractHttpEntity {

	private static final char[] BOUNDARY_CHARS =
			"-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private final Part[] parts;
	private final byte[] boundary;

	public MyMultipartEntity(Part[] parts) {
		this.parts = parts;
		Random rand = new Random();
		// nextInt(11) gives 0 to 10, so the boundary is 30 to 40 characters long.
		char[] b = new char[30 + rand.nextInt(11)];
		for (int i = 0; i < b.length; i++) {
			b[i] = BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)];
		}
		String s = new String(b);
		// Every boundary character is ASCII, so each one encodes to a single byte.
		boundary = s.getBytes();
		setContentType("multipart/form-data; boundary=" + s);
	}

	/**
	 * Repeatable only if every part is repeatable.
	 */
	public boolean isRepeatable() {
		for (Part p : parts) {
			if (!p.isRepeatable()) {
				return false;
			}
		}
		return true;
	}

	public long getContentLength() {
		try {
			return Part.getLengthOfParts(parts, boundary);
		} catch (IOException e) {
			// -1 marks the length as unknown to HttpClient.
			return -1;
		}
	}

	public InputStream getContent() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Buffers the whole body in memory, file data included.
		writeTo(out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	public void writeTo(OutputStream out) throws IOException {
		Part.sendParts(out, parts, boundary);
	}

	public boolean isStreaming() {
		return false;
	}
}
