/*
 * Names the image kinds: original, converted, 3D and temporary.
 */
package com.talvatia.solutionist.artistry.utils;

public enum ImageType
{
	ORIGINAL_IMAGE, CONVERT_IMAGE, THREED_IMAGE, TEMP_IMAGE
}
