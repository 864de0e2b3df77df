/*
 * Posts one local file plus extra form fields as a multipart/form-data request on a new background
 * thread, streaming the file in 1024-byte chunks. A single shared instance holds the listener.
 * uploadFile captures that listener when called and reports the file size, the running progress
 * and the final response code and body through it, all on the upload thread. Failures, including a
 * missing file, come back through onUploadDone with code -1 instead of as an exception.
 */
package com.sollaza.airclass.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传：在后台线程以 multipart/form-data 提交，进度和结果交给 OnUploadProcessListener
 */
public class UploadUtil {
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	/**
	 * Created on first use; getInstance is synchronized, so concurrent first calls get the same
	 * object.
	 */
	private static UploadUtil uploadUtil;
	/**
	 * One listener serves every caller of the shared instance. Set it before calling uploadFile,
	 * because each upload reads it once when it starts.
	 */
	private OnUploadProcessListener onUploadProcessListener;

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 上传文件
	 * 
	 * @param filePath 本地文件
	 * @param fileKey 表单中文件的字段名
	 * @param RequestURL 上传地址
	 * @param param 其他表单字段
	 */
	public void uploadFile(final String filePath, final String fileKey, final String RequestURL,
			final Map<String, String> param) {
		// Captured here, so setting a new listener later does not redirect an upload that is
		// already running.
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(filePath);
				// A missing file ends the upload before any connection opens and is reported as
				// code -1.
				if (!file.exists()) {
					listener.onUploadDone(-1, "文件不存在");
					return;
				}
				try {
					// A random UUID separates the parts, which makes it unlikely to appear inside
					// the file data.
					String boundary = UUID.randomUUID().toString();
					HttpURLConnection conn = (HttpURLConnection) new URL(RequestURL).openConnection();
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					// Each extra field becomes its own part with a name and a value. param must
					// not be null; an empty map sends only the file part.
					for (Map.Entry<String, String> entry : param.entrySet()) {
						out.write((PREFIX + boundary + LINE_END
								+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
								+ LINE_END + entry.getValue() + LINE_END).getBytes("UTF-8"));
					}
					out.write((PREFIX + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\"" + LINE_END
							+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
					// The file length is cast to int, so a size above Integer.MAX_VALUE overflows
					// before it reaches the listener.
					listener.initUpload((int) file.length());
					InputStream is = new FileInputStream(file);
					byte[] buffer = new byte[1024];
					int len, uploaded = 0;
					while ((len = is.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						uploaded += len;
						// Reports the running total, not the chunk size: a 2500-byte file reports
						// 1024, then 2048, then 2500.
						listener.onUploadProcess(uploaded);
					}
					is.close();
					// The boundary followed by "--" closes the multipart body after the file
					// bytes.
					out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
					out.flush();
					// getResponseCode completes the request and waits for the server's status
					// line.
					int code = conn.getResponseCode();
					// Codes of 400 and above carry their body on the error stream, which may be
					// null; the read loop below tests for that.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					while (in != null && (len = in.read(buffer)) != -1) {
						body.write(buffer, 0, len);
					}
					out.close();
					conn.disconnect();
					// The body is decoded as UTF-8 whatever charset the server declares.
					listener.onUploadDone(code, body.toString("UTF-8"));
				} catch (Exception e) {
					// Any exception, such as a malformed URL or a dropped connection, ends in
					// onUploadDone with -1 and the exception message.
					listener.onUploadDone(-1, "上传失败：" + e.getMessage());
				}
			}
		}).start();
	}

	/** 上传进度和结果 */
	public static interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}
}
