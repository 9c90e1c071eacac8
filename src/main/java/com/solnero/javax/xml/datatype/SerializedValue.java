package com.solnero.javax.xml.datatype;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * <p>Serialized form of a duration, read back as a duration.</p>
 */
class SerializedValue implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String value;
    SerializedValue(final String value) {
        this.value = value;
    }
    /**
     * During deserialization this holder is replaced by an XmlDuration parsed from the stored
     * string, so readers never see SerializedValue itself.
     */
    private Object readResolve() throws ObjectStreamException {
        return new XmlDuration(value);
    }
};
