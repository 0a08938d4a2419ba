package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;

/**
 * Stand-in for JavaCV's opencv_core (com.googlecode.javacv), which no registry serves here.
 * Written from its callers (SkinAnalysis.doAutoCal): only the members they use, as plain Java.
 * An IplImage is 8-bit interleaved pixels, rows packed without padding, in a heap ByteBuffer.
 */
public class opencv_core {
	public static final int IPL_DEPTH_8U = 8;

	public static class CvSize {
		final int width, height;

		CvSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public static class IplImage {
		final int width, height, nChannels;
		private final ByteBuffer buffer;

		IplImage(int width, int height, int nChannels) {
			this.width = width;
			this.height = height;
			this.nChannels = nChannels;
			buffer = ByteBuffer.allocate(width * height * nChannels);
		}

		public ByteBuffer getByteBuffer() {
			return buffer;
		}

		int get(int index) {
			return buffer.get(index) & 0xFF;
		}

		void set(int index, int value) {
			buffer.put(index, (byte) value);
		}
	}

	public static CvSize cvSize(int width, int height) {
		return new CvSize(width, height);
	}

	/** Only IPL_DEPTH_8U images exist here. */
	public static IplImage cvCreateImage(CvSize size, int depth, int channels) {
		if (depth != IPL_DEPTH_8U)
			throw new IllegalArgumentException("only IPL_DEPTH_8U");
		return new IplImage(size.width, size.height, channels);
	}
}
