/*
 * Fetches an HTTP response body as either a decoded bitmap or a size-capped byte array. Each
 * static loader builds a private one-shot parser whose mode picks the branch in parseBody, passes
 * it to the request's execute, then returns the field parseBody filled; decodeBitmap turns bytes
 * from loadBytes into a bitmap later.
 */
package com.ralnono.common.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralnono.common.CommonConstants;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a response stream as a bitmap or as raw bytes.
 */
public class BitmapStreamParser implements ResponseHandler {

    /**
     * Result of loadBitmap; stays null until the bitmap branch of parseBody runs.
     */
    private Bitmap bitmap = null;
    /**
     * Result of loadBytes; stays null when the body exceeds the size cap or reading fails.
     */
    private byte[] bytes;
    private boolean bytesMode;

    /**
     * bytesMode true means raw-byte reading (loadBytes); false means decoding straight from the
     * stream (loadBitmap).
     */
    private BitmapStreamParser(boolean bytesMode){
        bytes = null;
        this.bytesMode = bytesMode; 
    }

    public static Bitmap loadBitmap(HttpRequest request) throws IOException {
        BitmapStreamParser parser = new BitmapStreamParser(false);
        request.execute(parser);

        return parser.bitmap;
    }

    public static byte[] loadBytes(HttpRequest request) throws IOException {
        BitmapStreamParser parser = new BitmapStreamParser(true);
        request.execute(parser);

        return parser.bytes;
    }

    /**
     * Null input gives null; RGB_565 stores two bytes per pixel and drops alpha, half the memory
     * of ARGB_8888.
     */
    public static Bitmap decodeBitmap(byte[] data) {
        Bitmap ret = null;
        if (data != null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            ret = BitmapFactory.decodeByteArray(data, 0, data.length, opt);  
        }
        return ret;
    }
    
    @Override
    public boolean parseBody(InputStream stream) {
    	boolean ret = false;
    	if (bytesMode) {
    		int size = CommonConstants.IMAGE_FILE_MAX_SIZE;
        	byte[] buffer = new byte[size];
        	BufferedInputStream bis = new BufferedInputStream(stream, 8000);
        	try {
				int bufferSize = 0;
				int readSize = 0;
				int readStep = 500;
				boolean tooLarge = false;
				// readSize starts at 0 so the first pass adds nothing; each read asks for at most
				// 500 bytes and never past the buffer end.
				while (readSize != -1) {
					bufferSize += readSize;
					// At the cap one extra byte is probed: a body of exactly 464288 bytes then
					// reads -1 and is kept, while 464289 bytes sets tooLarge and leaves bytes
					// null.
					if (bufferSize >= size) {
						tooLarge = (bis.read() != -1);
						break;
					}
					readSize = bis.read(buffer, bufferSize, Math.min(readStep, size - bufferSize));
				}
				if (!tooLarge) {
					bytes = new byte[bufferSize];
					System.arraycopy(buffer, 0, bytes, 0, bufferSize);
					ret = true;
				}
			} 
    		catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	else {
    		BitmapFactory.Options opt = new BitmapFactory.Options();
    		opt.inPreferredConfig = Bitmap.Config.RGB_565;
    		bitmap = BitmapFactory.decodeStream(stream, null, opt);
    		ret = true;
    	}
        return ret;
    }

	@Override
	public boolean parseError(InputStream stream, int httpResponseCode) {
		// Error replies are not read; always returns false.
		return false;
	}
}
