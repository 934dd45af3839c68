// Stand-in for xUtils 2's HttpUtils: real HTTP through HttpURLConnection on a small pool of background threads.
// send() POSTs the parameters as a url-encoded UTF-8 form, or as multipart/form-data as soon as a File parameter is
// present (GET appends them to the query), and hands the reply text to the callback; download() streams a GET reply
// into the target file. Callbacks run on the main thread; a non-2xx reply or an I/O error goes to onFailure.
// download() always writes the whole file at the given path: autoResume and autoRename are accepted and not acted on.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {

	private static final int TIMEOUT = 15000;
	private static final int BUFFER = 8192;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
		Thread thread = new Thread(runnable, "HttpUtils");
		thread.setDaemon(true);
		return thread;
	});

	public HttpHandler<String> send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		return send(method, url, null, callBack);
	}

	public HttpHandler<String> send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final HttpHandler<String> handler = new HttpHandler<String>();
		final Handler main = new Handler(Looper.getMainLooper());
		post(main, handler, () -> callBack.onStart());
		// Each call goes to the network, unlike xUtils 2 HttpUtils, which by default answers a
		// repeated GET from its in-memory reply cache for a short expiry time.
		EXECUTOR.execute(() -> {
			HttpURLConnection conn = null;
			try {
				String target = url;
				if (method == HttpMethod.GET && params != null && !params.getNames().isEmpty()) {
					target += (url.contains("?") ? "&" : "?") + new String(formBody(params), StandardCharsets.UTF_8);
				}
				conn = open(target);
				conn.setRequestMethod(method.name());
				if (method == HttpMethod.POST) {
					writeBody(conn, params, handler, callBack, main);
				}
				int code = conn.getResponseCode();
				if (code / 100 != 2) {
					failure(main, handler, callBack, new HttpException("HTTP " + code, null), conn.getResponseMessage());
					return;
				}
				final String text = readText(conn);
				post(main, handler, () -> callBack.onSuccess(new ResponseInfo<String>(text)));
			} catch (IOException e) {
				failure(main, handler, callBack, new HttpException(e.toString(), e), e.getMessage());
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		});
		return handler;
	}

	public HttpHandler<File> download(final String url, final String target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		final Handler main = new Handler(Looper.getMainLooper());
		post(main, handler, () -> callBack.onStart());
		EXECUTOR.execute(() -> {
			HttpURLConnection conn = null;
			try {
				conn = open(url);
				int code = conn.getResponseCode();
				if (code / 100 != 2) {
					failure(main, handler, callBack, new HttpException("HTTP " + code, null), conn.getResponseMessage());
					return;
				}
				final File file = new File(target);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				long total = conn.getContentLengthLong();
				Progress progress = new Progress();
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[BUFFER];
					long current = 0;
					int n;
					while ((n = in.read(buffer)) != -1) {
						if (handler.isCancelled()) {
							return;
						}
						out.write(buffer, 0, n);
						current += n;
						progress.report(main, handler, callBack, total, current, false);
					}
				}
				post(main, handler, () -> callBack.onSuccess(new ResponseInfo<File>(file)));
			} catch (IOException e) {
				failure(main, handler, callBack, new HttpException(e.toString(), e), e.getMessage());
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		});
		return handler;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static void writeBody(HttpURLConnection conn, RequestParams params, HttpHandler<?> handler,
			RequestCallBack<?> callBack, Handler main) throws IOException {
		byte[] body;
		if (params != null && params.hasFile()) {
			String boundary = "----HttpUtils" + System.nanoTime();
			body = multipartBody(params, boundary);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		} else {
			body = params == null ? new byte[0] : formBody(params);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		}
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(body.length);
		Progress progress = new Progress();
		try (OutputStream out = conn.getOutputStream()) {
			for (int off = 0; off < body.length; off += BUFFER) {
				int n = Math.min(BUFFER, body.length - off);
				out.write(body, off, n);
				progress.report(main, handler, callBack, body.length, off + n, true);
			}
		}
	}

	private static byte[] formBody(RequestParams params) throws IOException {
		StringBuilder form = new StringBuilder();
		List<String> names = params.getNames();
		List<Object> values = params.getValues();
		for (int i = 0; i < names.size(); i++) {
			if (form.length() > 0) {
				form.append('&');
			}
			Object value = values.get(i);
			form.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=');
			form.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
		}
		return form.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] multipartBody(RequestParams params, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<String> names = params.getNames();
		List<Object> values = params.getValues();
		for (int i = 0; i < names.size(); i++) {
			Object value = values.get(i);
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
			byte[] content;
			if (value instanceof File) {
				File file = (File) value;
				String type = URLConnection.guessContentTypeFromName(file.getName());
				head.append("; filename=\"").append(file.getName()).append("\"\r\n");
				head.append("Content-Type: ").append(type == null ? "application/octet-stream" : type);
				content = Files.readAllBytes(file.toPath());
			} else {
				head.append("\r\nContent-Type: text/plain; charset=UTF-8");
				content = (value == null ? "" : value.toString()).getBytes(StandardCharsets.UTF_8);
			}
			head.append("\r\n\r\n");
			out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			out.write(content);
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	private static String readText(HttpURLConnection conn) throws IOException {
		String charset = "UTF-8";
		String type = conn.getContentType();
		if (type != null && type.toLowerCase().contains("charset=")) {
			charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim().replace("\"", "");
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), charset);
		}
	}

	private static void failure(Handler main, HttpHandler<?> handler, final RequestCallBack<?> callBack,
			final HttpException error, final String msg) {
		post(main, handler, () -> callBack.onFailure(error, msg));
	}

	/** Runs r on the main thread unless the request has been cancelled by then. */
	private static void post(Handler main, final HttpHandler<?> handler, final Runnable r) {
		main.post(() -> {
			if (!handler.isCancelled()) {
				r.run();
			}
		});
	}

	/** Reports progress about every hundredth of the total (every 64 KB when the total is unknown) and at the end. */
	private static final class Progress {
		private long reported = -1;

		/**
		 * Progress is paced by bytes, and the callback's rate is never consulted, unlike xUtils 2,
		 * which spaces onLoading calls by the RequestCallBack rate in milliseconds (1000 by
		 * default).
		 */
		void report(Handler main, HttpHandler<?> handler, final RequestCallBack<?> callBack, final long total,
				final long current, final boolean uploading) {
			long step = total > 0 ? Math.max(total / 100, 1) : 65536;
			if (current == total || reported < 0 || current - reported >= step) {
				reported = current;
				post(main, handler, () -> callBack.onLoading(total, current, uploading));
			}
		}
	}
}
