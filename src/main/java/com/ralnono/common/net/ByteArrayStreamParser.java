/*
 * Buffers a complete response body in memory and exposes it as a ByteArrayInputStream. parse runs
 * the request with a fresh parser and returns the buffer parseBody stored, which stays null unless
 * parseBody completed a read.
 */
package com.ralnono.common.net;

import com.ralnono.common.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole response stream into memory.
 */
public class ByteArrayStreamParser implements ResponseHandler {

    private ByteArrayInputStream buffer = null;

    private ByteArrayStreamParser() { }

    public static ByteArrayInputStream parse(HttpRequest request) {
        ByteArrayStreamParser parser = new ByteArrayStreamParser();

        request.execute(parser);

        return parser.buffer;
    }

    @Override
    public boolean parseBody(InputStream inputStream) {

        boolean success = false;

        try {
            // An IOException mid-read leaves buffer null and is only logged.
            buffer = readAll(inputStream);
            success = true;
        } catch (IOException e) {
            Log.d(getClass().getName(), "Error while parsing stream", e);
        }
        return success;
    }

    @Override
    public boolean parseError(InputStream inputStream, int httpResponseCode) {
        // Error replies are not read; always returns false.
        return false;
    }

    private static final int BUFFER_SIZE = 512;

    /**
     * Copies 512 bytes at a time until read returns -1; it does not close the source stream, and
     * an empty stream yields an empty, non-null result.
     */
    public static ByteArrayInputStream readAll(InputStream inputStream) throws IOException{

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int r;
        while(-1 != (r = inputStream.read(buffer))){
            os.write(buffer, 0, r);
        }

        return new ByteArrayInputStream(os.toByteArray());
    }
}
