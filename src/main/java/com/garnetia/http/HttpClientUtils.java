/*
 * Static helpers send HTTP GET requests, form POSTs, string-body POSTs and multipart uploads
 * through Apache HttpClient, and download bytes or files through HttpURLConnection. Each
 * HttpClient method builds a fresh client with getDefaultHttpClient and turns map parameters into
 * name/value pairs with getParamsList. When the shared IS_CMWAP flag is set, each method sends its
 * request through a fixed HTTP proxy. abortConnection then tears down the request and the
 * connection manager, whether the call succeeded or failed. Most methods catch failures, log them
 * through Trace and return an empty string or null; getFile instead rethrows IOException and
 * ParseException. postFile writes a multipart body by hand with a random boundary and answers a
 * 301 or 302 with a follow-up GET.
 */
package com.garnetia.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garnetia.util.Trace;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/*
 * HTTP连接方式的工具类
 */
public class HttpClientUtils {

	/**
	 * 是否需要联网的时候使用CMWAP接入点
	 */
	public static boolean IS_CMWAP = false;

	/**
	 * Host and port of the proxy used while IS_CMWAP is true. HttpClient requests receive it as an
	 * HttpHost, and URL connections as a java.net.Proxy of type HTTP.
	 */
	private static final String CMWAP_HOST = "10.8.6.3";
	private static final int CMWAP_PORT = 8083;
	/**
	 * HttpClient looks up the default proxy route under this parameter key. Setting it on one
	 * request's params changes the route for that request only, not for the client.
	 */
	private static final String PROXY_NAME = "http.route.default-proxy";

	/**
	 * 使用Get方式获取数据
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static String get(String url, Map<String, String> params, String charset) {
		// Stays empty if any step below throws, so callers get an empty string on failure but null
		// for a null or empty url.
		String temp = "";
		if (url == null || "".equals(url)) {
			return null;
		}

		HttpClient httpclient = null;
		HttpGet hrb = null;
		HttpResponse response = null;
		try {
			// getParamsList returns null for a null or empty map, and in that case the url is sent
			// unchanged.
			List<NameValuePair> nvps = getParamsList(params);
			if (nvps != null && nvps.size() > 0) {
				// The charset is defaulted to UTF-8 only when there are parameters to encode.
				if (charset == null) {
					charset = HTTP.UTF_8;
				}
				String param = URLEncodedUtils.format(nvps, charset);
				if (url.indexOf("?") < 0) {
					url += "?" + param;
				} else {
					// When the url already has a query, the encoded params are appended to it, so
					// "a?x=1" with {y=2} becomes "a?x=1&y=2".
					url += "&" + param;
				}
			}
			Trace.i("http", "url == " + url);

			httpclient = getDefaultHttpClient(charset);
			hrb = new HttpGet(url);
			if (IS_CMWAP) {
				HttpHost proxy = new HttpHost(CMWAP_HOST, CMWAP_PORT);
				hrb.getParams().setParameter(PROXY_NAME, proxy);
			}
			response = httpclient.execute(hrb);
			// EntityUtils falls back to UTF-8 only when the response declares no charset. The body
			// is read whatever the status code, so an error page also comes back as text.
			temp = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (Exception e) {
			Trace.i("http", "失败" + e.getMessage());
		} finally {
			// Runs on success and on failure. The body has already been read into temp by this
			// point, so aborting only releases the connection.
			abortConnection(hrb, httpclient);
		}
		return temp;
	}

	/**
	 * 下载文件 下载文件的方法
	 * 
	 * @param url
	 * @param params
	 * @param filePath
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 */
	public static File getFile(String url, Map<String, String> params,
			String filePath) throws IOException {
		// Unlike get and the post methods, this method lets failures reach the caller instead of
		// returning an empty value.
		File temp = null;
		if (url == null || "".equals(url)) {
			return null;
		}

		HttpClient httpclient = null;
		HttpGet hrb = null;
		HttpResponse response = null;
		try {
			List<NameValuePair> nvps = getParamsList(params);
			if (nvps != null && nvps.size() > 0) {
				String param = URLEncodedUtils.format(nvps, HTTP.UTF_8);
				if (url.indexOf("?") < 0) {
					url += "?" + param;
				} else {
					url += "&" + param;
				}
			}
			httpclient = getDefaultHttpClient(HTTP.UTF_8);
			hrb = new HttpGet(url);
			if (IS_CMWAP) {
				HttpHost proxy = new HttpHost(CMWAP_HOST, CMWAP_PORT);
				hrb.getParams().setParameter(PROXY_NAME, proxy);
			}
			response = httpclient.execute(hrb);
			// Any status other than 200 becomes an IOException before the entity is touched, so
			// FileUtils.saveFile only ever receives the body of a 200 response.
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				throw new IOException("HTTP status " + response.getStatusLine().getStatusCode());
			}
			// 获取文件文件内容
			HttpEntity entity = response.getEntity();
			// 保存文件并返回值
			temp = FileUtils.saveFile(filePath, FileUtils.genFileName(url),
					entity.getContent());

		} catch (ParseException e) {
			e.printStackTrace();
			// The caught exception's stack trace is printed, and then a new exception of the same
			// type, without message or cause, is thrown to the caller.
			throw new ParseException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException();
		} finally {
			// Cleanup runs before any rethrown exception leaves the method.
			abortConnection(hrb, httpclient);
		}
		return temp;
	}

	/**
	 * Get访问数据
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static String getString(String url, Map<String, String> params) {
		// Delegates to get with UTF-8 fixed as the encoding for the query string.
		return get(url, params, HTTP.UTF_8);
	}

	/**
	 * Post方式访问数据 Post访问数据的方法
	 * 
	 * @param url
	 * @param JsonString
	 * @return
	 */
	public static String post(String url, String JsonString) {
		// Sends JsonString as the body with UTF-8 and no query parameters.
		return post(url, JsonString, HTTP.UTF_8, null);
	}

	public static String post(String url, String JsonString, Map<String, String> params) {
		return post(url, JsonString, HTTP.UTF_8, params);
	}

	/**
	 * Sends JsonString as the raw request body. Any params travel in the url's query string, not
	 * in the body.
	 */
	public static String post(String url, String JsonString, String charset, Map<String, String> params) {
		String temp = "";
		if (url == null || "".equals(url)) {
			return null;
		}
		HttpClient httpclient = null;
		HttpPost hrb = null;
		HttpResponse response = null;
		try {
			// Post请求
			httpclient = getDefaultHttpClient(charset);
			if (null != params) {
				List<NameValuePair> nvps = getParamsList(params);
				if (nvps != null && nvps.size() > 0) {
					// The UTF-8 default applies only when params exist; without params, a null
					// charset is passed on unchanged to the StringEntity below.
					if (charset == null) {
						charset = HTTP.UTF_8;
					}
					String param = URLEncodedUtils.format(nvps, charset);
					if (url.indexOf("?") < 0) {
						url += "?" + param;
					} else {
						url += "&" + param;
					}
				}
			}
			Trace.i("http", "url : == " + url);
			hrb = new HttpPost(url);
			if (IS_CMWAP) {
				HttpHost proxy = new HttpHost(CMWAP_HOST, CMWAP_PORT);
				hrb.getParams().setParameter(PROXY_NAME, proxy);
			}
			Trace.i("http", "charset:" + charset);
			// A null JsonString leaves the POST without a body.
			if (null != JsonString) {
				StringEntity sEntity = new StringEntity(JsonString, charset);
				hrb.setEntity(sEntity);
			}

			// 分段打印请求内容，每段最多1024个字符
			int bufferLength = 1024;
			int start, currBufferLength, currBufferLengthLeft;
			// The body is logged in pieces of at most 1024 characters; for example, 2500
			// characters are logged as 1024, 1024 and 452. A null body gives len 0, so the loop is
			// skipped.
			int len = (JsonString == null) ? 0 : JsonString.length();
			start = 0;
			while (start < len) {
				currBufferLengthLeft = len - start;
				currBufferLength = Math.min(bufferLength, currBufferLengthLeft);
				try {
					if (currBufferLength > 0)
						Trace.i("http",
								JsonString.substring(start, start
										+ currBufferLength));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (currBufferLength > 0)
					start += currBufferLength;
			}
			response = httpclient.execute(hrb);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			}
			// The response body is returned as text for every status code, decoded with UTF-8 only
			// when the response names no charset.
			temp = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (Exception e) {
			Trace.i("http", "post 失败\ue1e4 : " + e.getMessage());
			e.printStackTrace();
		} finally {
			abortConnection(hrb, httpclient);
		}
		return temp;
	}

	/**
	 * Sends params as a URL-encoded form body rather than in the query string.
	 */
	public static String post(String url, Map<String, String> params, String charset) {
		String temp = "";
		if (url == null || "".equals(url)) {
			return null;
		}

		HttpClient httpclient = null;
		HttpPost hrb = null;
		HttpResponse response = null;
		try {
			// Post请求
			httpclient = getDefaultHttpClient(charset);
			Trace.i("http", "url : == " + url);
			hrb = new HttpPost(url);
			if (IS_CMWAP) {
				HttpHost proxy = new HttpHost(CMWAP_HOST, CMWAP_PORT);
				hrb.getParams().setParameter(PROXY_NAME, proxy);
			}

			UrlEncodedFormEntity entity = null;
			List<NameValuePair> nvps = getParamsList(params);
			// With no params, an empty list still yields a form entity with a zero-length body.
			if (nvps == null) {
				nvps = new ArrayList<NameValuePair>();
			}
			// A null or empty charset leaves the encoding to UrlEncodedFormEntity's own default.
			if (null != charset && !"".equals(charset)) {
				entity = new UrlEncodedFormEntity(nvps,
						charset);
				Trace.i("http", "formEntity len : "
						+ entity.getContentLength());
			} else {
				entity = new UrlEncodedFormEntity(nvps);
			}
			hrb.setEntity(entity);
			Trace.i("http", "hp url == " + hrb.getURI());
			response = httpclient.execute(hrb);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			}
			temp = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (Exception e) {
			Trace.i("http", "post 失败\ue1e4 : " + e.getMessage());
			e.printStackTrace();
		} finally {
			abortConnection(hrb, httpclient);
		}
		return temp;
	}

	/**
	 * post方式访问数据
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static String post(String url, Map<String, String> params) {
		// Form POST with UTF-8 encoding.
		return post(url, params, HTTP.UTF_8);
	}

	/**
	 * Will to Post, Parameters and File to the server.<br>
	 * 使用HttpCient Post参数及文件到服务器指定地址
	 * 
	 * @param url
	 *            Server Address URL
	 * @param params
	 *            Parameters
	 * @param file
	 *            File
	 * @return Return an empty string if request failed, null if url is empty.<br>
	 *         请求失败的话将返回空字符串
	 */
	public static String postFileByHttpClient(String url, Map<String, String> params,
			Map<String, File> file) {
		String temp = "";
		if (url == null || "".equals(url)) {
			return null;
		}

		HttpClient httpclient = null;
		HttpPost hrb = null;
		HttpResponse response = null;
		try {
			httpclient = getDefaultHttpClient(HTTP.UTF_8);
			hrb = new HttpPost(url);
			if (IS_CMWAP) {
				HttpHost proxy = new HttpHost(CMWAP_HOST, CMWAP_PORT);
				hrb.getParams().setParameter(PROXY_NAME, proxy);
			}
			// Every string field is added before any file part, so the multipart body lists all
			// params first, each map in its own iteration order.
			List<Part> tmpList = new ArrayList<Part>();
			if ( (null != params) && !params.isEmpty()) {
				for (Entry<String, String> entry : params.entrySet()) {
					tmpList.add(new StringPart(entry.getKey(), entry.getValue()));
				}
			}
			Trace.i("http", "url : == " + url);
			// Iterate through the file list and join to the request
			if ( (null != file) && !file.isEmpty()) {
				for (Entry<String, File> entry : file.entrySet()) {
					tmpList.add(new FilePart(entry.getKey(), entry.getValue()));
				}
			}
			// Post Request
			final Part[] parts = tmpList.toArray(new Part[] {});
			// The parts are built with the commons-httpclient multipart classes and handed to
			// MyMultipartEntity as one array for this HttpPost.
			hrb.setEntity(new MyMultipartEntity(parts));
			// Get Response And Parsing
			response = httpclient.execute(hrb);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			}
			temp = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (ParseException e) {
			// Only ParseException and IOException are caught here; other runtime exceptions reach
			// the caller after the finally block has cleaned up.
			Trace.d("http", "postFile 失败\ue1e4 : " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Trace.d("http", "postFile 失败\ue1e4 : " + e.getMessage());
			e.printStackTrace();
		} finally {
			abortConnection(hrb, httpclient);
		}
		return temp;
	}

	/**
	 * 下载文件的方法
	 * 
	 * @param urlString
	 * @param file
	 */
	public static byte[] downFile(String urlString, File file) {
		// Writes the downloaded stream to file and keeps a copy in memory. It returns those bytes,
		// or null if any IOException occurs, including a malformed URL.
		byte[] totalbuff = null;
		URL uri=null;
		InputStream is = null;
		HttpURLConnection conn = null;
		DataOutputStream bos = null;
		try {
			// 设置链接
			uri = new URL(urlString);
			Trace.i("http", "url : == " + urlString);
			if (IS_CMWAP) {
				InetSocketAddress address = new InetSocketAddress(CMWAP_HOST, CMWAP_PORT);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
				conn = (HttpURLConnection) uri.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) uri.openConnection();
			}
			is = conn.getInputStream();
			conn.getContentLength();
			// createNewFile is called only when the file is missing; FileOutputStream then opens
			// it for writing from the start.
			if(!file.exists()){
				file.createNewFile();
			}
			bos = new DataOutputStream(new FileOutputStream(file));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// 设置每次读取缓存
			byte[] buff = new byte[512];
			// 读取的长度
			int restLen = -1;
			// 读取
			while ((restLen = is.read(buff)) > 0) {
				// 写入文件
				bos.write(buff, 0, restLen);
				// Each chunk goes both to the file and to the in-memory buffer, so the returned
				// array holds the same bytes as the file.
				out.write(buff, 0, restLen);
			}
			// Flushing before toByteArray makes sure everything read has reached the file stream
			// before the method returns.
			bos.flush();
			totalbuff = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Each close or disconnect sits in its own try, so a failure in one, including on
				// a stream that was never opened, does not skip the others.
				bos.close();
			} catch (Exception e) {

			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {

				}
			}

			try {
				conn.disconnect();
			} catch (Exception e) {

			}

		}
		return totalbuff;
	}

	/**
	 * 下载文件的方法
	 * 
	 * @param urlString
	 * @return
	 */
	public static byte[] downFile(String urlString) {
		// Keeps the download only in memory and returns null when the URL or any read throws an
		// IOException.
		byte[] totalbuff = null;
		URL uri=null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			// 设置链接
			uri = new URL(urlString);

			if (IS_CMWAP) {
				InetSocketAddress address = new InetSocketAddress(CMWAP_HOST, CMWAP_PORT);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
				conn = (HttpURLConnection) uri.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) uri.openConnection();
			}
			is = conn.getInputStream();
			int total = conn.getContentLength();
			// When the length is unknown (-1), the stream is read to its end. Otherwise the min()
			// caps each read so that at most total bytes are kept, e.g. 1300 is read as 512, 512
			// and 276.
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// 设置每次读取缓存
				byte[] buff = new byte[512];
				// 读取的长度
				int restLen = -1;
				int index = 0;
				while ((total == -1 || index < total)
						&& (restLen = is.read(buff, 0, total == -1 ? buff.length : Math.min(buff.length, total - index))) > 0) {
					// 写入总的数组中
					out.write(buff, 0, restLen);
					// index counts the bytes kept so far. The loop stops once index reaches a
					// known total, or when read returns -1 or 0.
					index += restLen;
				}
				totalbuff = out.toByteArray();

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {

				}
			}

			try {
				conn.disconnect();
			} catch (Exception e) {

			}
		}
		// A partial download is never returned, because totalbuff is assigned only after the loop
		// completes.
		return totalbuff;
	}

	/**
	 * Returns null when the download fails; decodeByteArray also returns
	 * null for bytes it cannot decode.
	 */
	public static Bitmap downBitmapFile(String urlString) {
		// downFile returns null on failure, and that is checked before decoding.
		byte[] data = downFile(urlString);
		if (data == null) {
			return null;
		}
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bmp;
	}

	/**
	 * Building blocks of the hand-written multipart body in postFile. Each part opens with PREFIX
	 * and the boundary, lines end in CRLF, and the body closes with PREFIX, boundary and PREFIX
	 * again.
	 */
	private static final String PREFIX = "--";
	private static final String LINEND = "\r\n";
	private static final String MULTIPART_FROM_DATA = "multipart/form-data";
	private static final String CHARSET = HTTP.UTF_8;
	
	/**
	 * Post方式上传文件
	 * 
	 * @param actionUrl
	 * @param files
	 * @return
	 */
	public static String postFile(String actionUrl, Map<String, String> params,
			FormFile[] files) {
		// The same boundary separates every part and is declared in Content-Type, so a random UUID
		// makes a clash with field or file content unlikely.
		String BOUNDARY = java.util.UUID.randomUUID().toString();
		URL uri = null;
		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		String result = "";
		try {
			// 发送POST请求
			uri = new URL(actionUrl);
			if (IS_CMWAP) {
				InetSocketAddress address = new InetSocketAddress(CMWAP_HOST, CMWAP_PORT);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
				conn = (HttpURLConnection) uri.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) uri.openConnection();
			}

			// Request settings: 30-second read timeout, both input and output enabled, no caching,
			// POST method, plus headers that announce the multipart boundary.
			conn.setInstanceFollowRedirects(true);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", CHARSET);
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
					+ ";boundary=" + BOUNDARY);
			// All request properties must be set before this line, because HttpURLConnection
			// rejects new properties once it has connected.
			conn.connect();
			// 提交的参数有多个
			StringBuilder sb = new StringBuilder();
			// With null params, no text fields are written, and the body starts directly with the
			// first file part.
			if (null != params) {
				for (Entry<String, String> entry : params.entrySet()) {
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINEND);
					sb.append("Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"" + LINEND);
					sb.append("Content-Type: text/plain; charset=" + CHARSET
							+ "\r\n");
					sb.append("Content-Transfer-Encoding: 8bit" + "\r\n");
					sb.append("\r\n");
					sb.append(entry.getValue());
					sb.append("\r\n");
				}
			}

			outStream = new DataOutputStream(conn.getOutputStream());
			// getBytes here uses the platform default charset; CHARSET appears only in the header
			// text.
			outStream.write(sb.toString().getBytes());
			StringBuilder split = new StringBuilder();
			for (FormFile file : files) {
				// setLength(0) clears the one reusable builder before each file's part header is
				// built.
				split.setLength(0);
				split.append(PREFIX);
				split.append(BOUNDARY);
				split.append(LINEND);
				split.append("Content-Disposition: form-data;" + "name=\""
						+ file.getFormname() + "\";filename=\""
						+ file.getFilename() + "\"\r\n");
				split.append("Content-Type: " + file.getContentType() + "\r\n\r\n");
				outStream.write(split.toString().getBytes());
				// Each file's bytes follow its header directly, and a CRLF comes before the next
				// boundary line.
				outStream.write(file.getData(), 0, file.getData().length);
				outStream.write(LINEND.getBytes());
			}

			// The closing delimiter is the boundary with PREFIX on both sides, such as --<uuid>--
			// followed by CRLF.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			
			outStream.write(end_data);
			outStream.flush();
			int res = conn.getResponseCode();
			// For 301 or 302, Location is resolved against the connection's URL, so a relative
			// path works too. It is then fetched through getString as a plain GET, and the upload
			// is not sent again.
			if (res == 301 || res == 302) {
				String redirectPath = conn.getHeaderField("Location");
				String url = new URL(conn.getURL(), redirectPath).toString();
				result = getString(url, null);
			} else {
				ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
				InputStream in = conn.getInputStream();
				byte[] buffer = new byte[4096];
				int read_len = 0;
				while ((read_len = in.read(buffer)) != -1) {
					out.write(buffer, 0, read_len);
				}
				byte[] context = out.toByteArray();
				// For other statuses the body is decoded as UTF-8. For a status of 400 or above,
				// getInputStream throws, and the method returns an empty string.
				result = new String(context, CHARSET);
				in.close();
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				outStream.close();
			} catch (Exception e2) {

			}
			try {
				conn.disconnect();
			} catch (Exception e) {

			}
		}
		return result;
	}
	
	/**
	 * Aborts the request and shuts down the client's connection manager, each in its own try so
	 * that a failure in one still lets the other run. Either argument may be null when setup
	 * failed early.
	 */
	private static void abortConnection(HttpRequestBase hrb, HttpClient httpclient) {  
        if (hrb != null) {  
        	try {
            hrb.abort();  
        	} catch (Exception e) {
        	}
        }  
        if (httpclient != null) {  
        	try {
            httpclient.getConnectionManager().shutdown();  
        	} catch (Exception e) {
        	}
        }  
    }
	
	/**
	 * Builds a new client on every call, with a 90-second connect timeout, a 40-second socket read
	 * timeout, a 9216-byte socket buffer, redirects followed and a fixed browser user-agent
	 * string.
	 */
	private static DefaultHttpClient getDefaultHttpClient(final String charset) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 90000);
		HttpConnectionParams.setSoTimeout(params, 40000);
		HttpConnectionParams.setSocketBufferSize(params, 9216);
		// 重定向
		HttpClientParams.setRedirecting(params, true);
		// 设置user-agent
		final String HttpREquese_useragent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
		HttpProtocolParams.setUserAgent(params, HttpREquese_useragent);

		return new DefaultHttpClient(params);
	}
	
	/**
	 * 把Map存储的参数转换成List类型
	 * 
	 * @param paramsMap
	 * @return
	 */
	private static List<NameValuePair> getParamsList(Map<String, String> paramsMap) {
		// Returns null, not an empty list, for a null or empty map, so every caller checks for
		// null before encoding.
		if (paramsMap == null || paramsMap.size() == 0) {
			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Pairs follow the map's iteration order, so a HashMap gives no fixed parameter order.
		for (Map.Entry<String, String> map : paramsMap.entrySet()) {
			params.add(new BasicNameValuePair(map.getKey(), map.getValue()));
		}
		return params;
	}
	
}
