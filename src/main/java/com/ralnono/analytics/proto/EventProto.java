/*
 * Defines the Event message for the protobuf lite library, with three required fields: timestamp
 * as int64 field 1, name as string field 2 and value as string field 3. Event is read-only, while
 * its Builder collects values and records which ones were set in a bit field. Every parse method
 * creates a fresh Builder, merges wire data into it and calls buildParsed, which rejects messages
 * missing any required field. The string fields hold either a String or a ByteString and convert
 * between them lazily, caching the result.
 */
package com.ralnono.analytics.proto;

public final class EventProto {
  private EventProto() {}
  /**
   * No extensions exist, so the registry is left unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Read accessors shared by Event and its Builder, so code can read either one.
   */
  public interface EventOrBuilder extends
      
      com.google.protobuf.MessageLiteOrBuilder {
    
    // required int64 timestamp = 1;
    
    boolean hasTimestamp();
    
    long getTimestamp();
    
    // required string name = 2;
    boolean hasName();
    
    String getName();
    
    
    // required string value = 3;
    boolean hasValue();
    
    String getValue();
    
  }
  public static final class Event extends
      com.google.protobuf.GeneratedMessageLite implements
      EventOrBuilder {
   
    private Event(Builder builder) {
      super(builder);
    }

    /**
     * Used only by the static initializer to create the shared default instance without a builder.
     */
    private Event(boolean noInit) {}
    private static final Event defaultInstance;
    public static Event getDefaultInstance() {
      return defaultInstance;
    }
    
    public Event defaultInstance() {
      return defaultInstance;
    }
    
    /**
     * Presence bits copied from the builder: 1 for timestamp, 2 for name, 4 for value; for
     * example, timestamp and value set gives 5.
     */
    private int bitField0;
    
    public static final int TIMESTAMP_FIELD_NUMBER = 1;
    private long timestamp_;
    
    public boolean hasTimestamp() {
      return ((bitField0 & 1) == 1);
    }
    
    public long getTimestamp() {
      return timestamp_;
    }
    
    public static final int NAME_FIELD_NUMBER = 2;
    /**
     * Holds a String or a ByteString, whichever was last produced; getName and getNameBytes swap
     * the cached form.
     */
    private Object name_;
    
    public boolean hasName() {
      return ((bitField0 & 2) == 2);
    }
    
    /**
     * Decodes a ByteString as UTF-8 and caches the String only when the bytes are valid UTF-8, so
     * invalid input keeps its original bytes for writeTo and is decoded again on each call.
     */
    public String getName() {
      Object ref = name_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          name_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes a String once and caches the ByteString so serialization does not re-encode it.
     */
    private com.google.protobuf.ByteString getNameBytes() {
      Object ref = name_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        name_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    public static final int VALUE_FIELD_NUMBER = 3;
    private Object value_;
    
    public boolean hasValue() {
      return ((bitField0 & 4) == 4);
    }
    
    /**
     * Same lazy conversion as getName, applied to value_.
     */
    public String getValue() {
      Object ref = value_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          value_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getValueBytes() {
      Object ref = value_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        value_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    /**
     * Gives the default instance zero and empty strings with no presence bits set.
     */
    private void initFields() {
      timestamp_ = 0L;
      name_ = "";
      value_ = "";
    }
    /**
     * Caches isInitialized: -1 means not yet computed, 0 means false, 1 means true.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * True only when all three required fields are present; the answer is cached after the first
     * call.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      if (!hasTimestamp()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasName()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasValue()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and memoizes the size first, which also caches the byte encodings of name and
      // value before they are written.
      getSerializedSize();
      if (((bitField0 & 1) == 1)) {
        output.writeInt64(1, timestamp_);
      }
      if (((bitField0 & 2) == 2)) {
        output.writeBytes(2, getNameBytes());
      }
      if (((bitField0 & 4) == 4)) {
        output.writeBytes(3, getValueBytes());
      }
    }
    
    private int memoizedSerializedSize = -1;
    /**
     * Sums tag plus encoded value for each present field and memoizes the total. For example,
     * timestamp 150 takes 1 tag byte plus 2 varint bytes, and name "ab" takes 1 tag byte, 1 length
     * byte and 2 data bytes, giving 7.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0 & 1) == 1)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(1, timestamp_);
      }
      if (((bitField0 & 2) == 2)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2, getNameBytes());
      }
      if (((bitField0 & 4) == 4)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(3, getValueBytes());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long SERIAL_VERSION = 0L;
    
    /**
     * Delegates Java serialization replacement to the superclass.
     */
    protected Object writeReplace() throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Every parseFrom overload follows the same steps: a new builder, a merge of the input, then
     * buildParsed, which throws InvalidProtocolBufferException if a required field is absent.
     */
    public static Event parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static Event parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static Event parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static Event parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static Event parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static Event parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Returns null when mergeDelimitedFrom reports that the stream ended before any message.
     */
    public static Event parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static Event parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static Event parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static Event parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderInstance() { return newBuilder(); }
    /**
     * Starts a builder holding only the fields present in the prototype.
     */
    public static Builder newBuilderFrom(Event prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilderInstance() { return newBuilderFrom(this); }
    
    /**
     * These satisfy the MessageLite interface by delegating to the Event-typed methods above.
     */
    public com.google.protobuf.MessageLite.Builder newBuilderForType() {
      return newBuilderInstance();
    }
    
    public com.google.protobuf.MessageLite getDefaultInstanceForType() {
      return defaultInstance();
    }
    
    public com.google.protobuf.MessageLite.Builder toBuilder() {
      return toBuilderInstance();
    }
    
    
    /**
     * Mutable builder whose bitField records which setters or parsed tags supplied a value, using
     * the same bit layout as Event.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Event, Builder>
        implements EventOrBuilder {
      // Construct using com.ralnono.analytics.proto.EventProto.Event.newBuilder()
      private Builder() {
        super();
       
        maybeForceBuilderInitialization();
        
      }
      private void maybeForceBuilderInitialization() {}
      private static Builder create() {
        return new Builder();
      }
      
      private int bitField;
      
      // required int64 timestamp = 1;
      private long timestamp_ ;
      public boolean hasTimestamp() {
        return ((bitField & 1) == 1);
      }
      public long getTimestamp() {
        return timestamp_;
      }
      /**
       * Marks timestamp present even when the value is 0.
       */
      public Builder setTimestamp(long value) {
        bitField |= 1;
        timestamp_ = value;
        return this;
      }
      public Builder clearTimestamp() {
        bitField = (bitField & ~1);
        timestamp_ = 0L;
        return this;
      }
      
      // required string name = 2;
      private Object name_ = "";
      public boolean hasName() {
        return ((bitField & 2) == 2);
      }
      /**
       * Unlike Event.getName, caches the decoded String regardless of UTF-8 validity.
       */
      public String getName() {
        Object ref = name_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          name_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * Rejects null with NullPointerException; an empty string is accepted and counts as present.
       */
      public Builder setName(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField |= 2;
        name_ = value;
        
        return this;
      }
      /**
       * Clears the presence bit and restores the default instance's empty name.
       */
      public Builder clearName() {
        bitField = (bitField & ~2);
        name_ = getDefaultInstance().getName();
        return this;
      }
      /**
       * Stores raw bytes without decoding; they are decoded only when read as a String.
       */
      void setNameBytes(com.google.protobuf.ByteString value) {
        bitField |= 2;
        name_ = value;
        
      }
      
      // required string value = 3;
      private Object value_ = "";
      public boolean hasValue() {
        return ((bitField & 4) == 4);
      }
      public String getValue() {
        Object ref = value_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          value_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder setValue(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField |= 4;
        value_ = value;
        
        return this;
      }
      public Builder clearValue() {
        bitField = (bitField & ~4);
        value_ = getDefaultInstance().getValue();
        return this;
      }
      void setValueBytes(com.google.protobuf.ByteString value) {
        bitField |= 4;
        value_ = value;
        
      }
      
      /**
       * Resets every field to its default and clears all three presence bits.
       */
      public Builder clear() {
        super.clear();
        timestamp_ = 0L;
        bitField = (bitField & ~1);
        
        name_ = "";
        bitField = (bitField & ~2);
        
        value_ = "";
        bitField = (bitField & ~4);
        
        return this;
      }
      
      /**
       * Snapshots the current state without the required-field check and merges it into a new
       * builder, so only present fields carry over.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial0());
      }
      
      public Event getDefaultInstanceForType() {
        return getDefaultInstance();
      }
      
      /**
       * Throws UninitializedMessageException when any required field is missing.
       */
      public Event build() {
        return buildChecked();
      }
      
      public Event buildChecked() {
        Event result = buildPartial0();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Same check as buildChecked, but reports the failure as InvalidProtocolBufferException for
       * parse callers.
       */
      private Event buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        Event result = buildPartial0();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
              result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      public Event buildPartial() {
        return buildPartial0();
      }
      
      /**
       * Copies all three values unconditionally but sets only the presence bits that were set
       * here, so unset fields read as defaults with has methods returning false.
       */
      private Event buildPartial0() {
        Event result = new Event(this);
        int from_bitField = bitField;
        int to_bitField = 0;
        if (((from_bitField & 1) == 1)) {
          to_bitField |= 1;
        }
        result.timestamp_ = timestamp_;
        if (((from_bitField & 2) == 2)) {
          to_bitField |= 2;
        }
        result.name_ = name_;
        if (((from_bitField & 4) == 4)) {
          to_bitField |= 4;
        }
        result.value_ = value_;
        result.bitField0 = to_bitField;
        return result;
      }
      
      /**
       * The default instance is skipped quickly; otherwise each present field overwrites this
       * builder's value, and absent ones leave it unchanged.
       */
      public Builder mergeFrom(Event other) {
        if (other == com.ralnono.analytics.proto.EventProto.Event.getDefaultInstance()) return this;
        if (other.hasTimestamp()) {
          setTimestamp(other.getTimestamp());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasValue()) {
          setValue(other.getValue());
        }
        return this;
      }
      
      /**
       * Same required-field check as Event.isInitialized, but not memoized, because the builder
       * can still change.
       */
      public final boolean isInitialized() {
        if (!hasTimestamp()) {
          
          return false;
        }
        if (!hasName()) {
          
          return false;
        }
        if (!hasValue()) {
          
          return false;
        }
        return true;
      }
      
      /**
       * Each tag is the field number shifted left by 3 ORed with the wire type: 8 is field 1 as a
       * varint, 18 is field 2 and 26 is field 3 as length-delimited bytes. Tag 0 means end of
       * input. A repeated field overwrites the earlier value, and string fields are kept as raw
       * bytes. Unknown tags are skipped, and parsing stops when parseUnknownField returns false.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            case 8: {
              bitField |= 1;
              timestamp_ = input.readInt64();
              break;
            }
            case 18: {
              bitField |= 2;
              name_ = input.readBytes();
              break;
            }
            case 26: {
              bitField |= 4;
              value_ = input.readBytes();
              break;
            }
          }
        }
      }
      
    }
    
    static {
      // Builds the shared default instance once, when the class loads.
      defaultInstance = new Event(true);
      defaultInstance.initFields();
    }
    
  }
  
}
