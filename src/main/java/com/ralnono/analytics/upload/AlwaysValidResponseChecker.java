/*
 * BodyParser that accepts every response body, returning true without reading the stream.
 */
package com.ralnono.analytics.upload;

import com.ralnono.common.net.loader.BodyParser;

import java.io.InputStream;

public class AlwaysValidResponseChecker implements BodyParser {
    public AlwaysValidResponseChecker() {
    }

    @Override
    public boolean parse(InputStream body) {
        return true;
    }
}
