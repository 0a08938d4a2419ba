/*
 * Stores a text in a JPEG's EXIF image description and reads it back, using the Sanselan library.
 * setFile reads the file's metadata once and caches it, and getDescription reads from that cache,
 * so it reflects the file as it was when set. edit re-encodes the picture through a temporary JPEG
 * and copies it into a new timestamped file on external storage with the updated EXIF set. If that
 * succeeds, edit deletes the original and renames the new file onto its path.
 */
package com.talvatia.solutionist.artistry.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

public class JpegUtil {
	private File image = null;

	private IImageMetadata metadata = null;

	public JpegImageMetadata getJpegImageMetadata() {
		return (JpegImageMetadata) getMetadata();
	}

	private IImageMetadata getMetadata() {
		return metadata;
	}

	public JpegUtil(File file) {
		setFile(file);
	}

	public void setFile(File file) {
		if (file == null) {
			throw new NullPointerException("set file coud not be null");
		}
		this.image = file;
		try {
			// Read failures are only logged and leave metadata as it was (null at first); edit
			// then starts from an empty EXIF set, and getDescription returns "".
			metadata = Sanselan.getMetadata(file);
		} catch (ImageReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public File getImage() {
		return this.image;
	}
	
	
	public File getFile() {		
		return this.getImage();
	}

	/**
	 * Writes the given value as the EXIF image description and replaces the image file.
	 */
	public void edit(String value) {

		TiffImageMetadata exif = null;
		if (getJpegImageMetadata() != null){
			exif = getJpegImageMetadata().getExif();
		}
		
		FileOutputStream os = null;
		BufferedOutputStream bos = null;
		TiffOutputSet outputSet = null;
		File dst = null;
		boolean written = false;

		// A trailing space is appended to every stored value.
		value = value + " ";

		if (exif != null) {
			try {
				outputSet = exif.getOutputSet();
			} catch (ImageWriteException e) {				
				e.printStackTrace();
			}
		}

		// Falls back to an empty output set when the file has no EXIF or its set can't be built,
		// so the description is still written.
		if (outputSet == null) {
			outputSet = new TiffOutputSet();
		}

		try {
			// The old description is removed first, so the directory ends up with a single field
			// for this tag.
			TiffOutputField oldField = outputSet.findField(TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION);
			if (oldField != null) {
								
				outputSet.removeField(TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION);
			}
			
			// The count is the byte length of the value in the platform default charset, e.g. "hi
			// " gives 3.
			TiffOutputField field = new TiffOutputField(
					TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION.tag, 
					TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION,
					TiffFieldTypeConstants.FIELD_TYPE_ASCII, 
					value.getBytes().length,
					value.getBytes());
			TiffOutputDirectory exifDirectory = outputSet.getOrCreateRootDirectory();
			exifDirectory.add(field);
		} catch (ImageWriteException e) {
			e.printStackTrace();
		}

		try {
			// Output goes to a new file named after the current time, so the original stays
			// untouched until the rewrite succeeds.
			dst = new File(Environment.getExternalStorageDirectory() + "/aram" + System.currentTimeMillis() + ".jpeg");
			dst.createNewFile();
			os = new FileOutputStream(dst);
			bos = new BufferedOutputStream(os);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {

			String temp = Environment.getExternalStorageDirectory() + "/aram_temp.jpg";

			// The image is decoded and recompressed at quality 100 into the temp file; the finally
			// block recycles the bitmap whether or not compression throws.
			Bitmap bm = Utils.decodeFile(getImage().toString());

			FileOutputStream fos = new FileOutputStream(temp);
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
				bm.recycle();
			}

			File f = new File(temp);

			// Copies the temp JPEG into os with outputSet as its EXIF; written is set only if this
			// call returns.
			new ExifRewriter().updateExifMetadataLossless(f, os, outputSet);
			written = true;
			f.delete();
		} catch (Exception e) {
			Log.e("WRITE", e.toString(), e);
			e.printStackTrace();
		}
		
		try {
			if (bos != null) {
				bos.close();
			}
			if (os != null) {
				os.close();
			}
		} catch (IOException e) {
			// A failed close counts as a failed write, so the new file is deleted and the original
			// is kept.
			written = false;
			e.printStackTrace();
		}
		
		// On success the original is deleted and the new file takes its path.
		if (written) {
			getImage().delete();
			dst.renameTo(getImage());
		} else if (dst != null) {
			dst.delete();
		}
	}

	public String getDescription() {	
		JpegImageMetadata metaData = getJpegImageMetadata();		
		if (metaData != null) {
			TiffField field = metaData.findEXIFValue(TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION);
			if (field != null) {
				String value = field.getValueDescription();
				// Drops the first and last characters of the value text, so a 5-character value
				// "abcde" yields "bcd"; a value shorter than 2 characters falls through to "".
				if (value != null && value.length() >= 2){
					return value.substring(1, value.length()-1);
				}
			}
		}

		return "";
	}
}
