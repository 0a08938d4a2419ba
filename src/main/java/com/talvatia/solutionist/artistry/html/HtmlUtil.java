/*
 * Reads a stream fully into bytes with Utils.getBytesFromInputStream and returns them as Base64
 * text on a single line, because NO_WRAP omits line breaks.
 */
package com.talvatia.solutionist.artistry.html;

import android.util.Base64;

import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class HtmlUtil {
    private static final String TAG = HtmlUtil.class.getSimpleName();

    public static String getImageToBase64(InputStream is) throws IOException {
        String result = new String(Base64.encode(Utils.getBytesFromInputStream(is), Base64.NO_WRAP));

        return result;
    }
}
