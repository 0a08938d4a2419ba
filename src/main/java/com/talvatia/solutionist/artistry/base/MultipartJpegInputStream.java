package com.talvatia.solutionist.artistry.base;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the device's MJPEG stream (multipart/x-mixed-replace over HTTP) one JPEG at a time. Each
 * part is a boundary line and headers up to an empty line, then the JPEG: Content-Length bytes,
 * or up to the JPEG end marker FF D9 when a part has no length.
 */
public class MultipartJpegInputStream extends DataInputStream {
	/**
	 * Static, so closeConnection can end the stream that read opened last.
	 */
	private static HttpURLConnection mConnection = null;

	private MultipartJpegInputStream(InputStream in) {
		super(new BufferedInputStream(in));
	}

	/**
	 * Opens the stream at url. Returns null when the server answers with another status than 200.
	 */
	public static MultipartJpegInputStream read(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		mConnection = conn;
		conn.setConnectTimeout(10000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			closeConnection();
			return null;
		}
		return new MultipartJpegInputStream(conn.getInputStream());
	}

	public static void closeConnection() {
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
	}

	/**
	 * Returns the next whole JPEG as a byte[]; throws EOFException when the stream ends.
	 */
	public Object readMultipartJpegFrame() throws IOException {
		int length = -1;
		boolean inHeaders = false;
		String line;
		while (true) {
			line = readHeaderLine();
			if (line.length() == 0) {
				// Empty lines before a part's boundary are the end of the previous JPEG.
				if (inHeaders) break;
				continue;
			}
			inHeaders = true;
			if (line.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(line.substring(15).trim());
			}
		}

		if (length >= 0) {
			byte[] frame = new byte[length];
			readFully(frame);
			return frame;
		}

		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int prev = -1;
		int b;
		while ((b = read()) != -1) {
			frame.write(b);
			if (prev == 0xFF && b == 0xD9) {
				return frame.toByteArray();
			}
			prev = b;
		}
		throw new EOFException();
	}

	private String readHeaderLine() throws IOException {
		StringBuilder sb = new StringBuilder();
		int b;
		while ((b = read()) != '\n') {
			if (b == -1) throw new EOFException();
			if (b != '\r') sb.append((char) b);
		}
		return sb.toString();
	}
}
