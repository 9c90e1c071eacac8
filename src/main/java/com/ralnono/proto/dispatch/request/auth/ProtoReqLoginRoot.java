/*
 * Defines the protocol buffers lite message PBReqLoginRoot, with two required string fields, first
 * (field 1) and second (field 2), together with its Builder and a read-only accessor interface.
 * Messages are made with newBuilder, setFirst, setSecond and build, or read through the parseFrom
 * overloads. Each parseFrom overload goes through Builder.mergeFrom and buildParsed, and fails if
 * either field is absent. Each string is kept as an Object holding either a String or a ByteString
 * and is converted lazily between the two. Presence is tracked in bitField0, where bit 0x1 is
 * first and 0x2 is second, and the message memoizes its serialized size and its initialization
 * check.
 */
package com.ralnono.proto.dispatch.request.auth;

public final class ProtoReqLoginRoot {

  /**
   * Only holds the nested types and is never instantiated.
   */
  private ProtoReqLoginRoot() {}
  

  /**
   * The message declares no extensions, so nothing is registered.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
  }
  /**
   * Protobuf type {@code PBReqLoginRoot}
   */
  public static final class PBReqLoginRoot extends
      com.google.protobuf.GeneratedMessageLite
      implements PBReqLoginRootOrBuilder {
    // Use PBReqLoginRoot.newBuilder() to construct.
    private PBReqLoginRoot(Builder builder) {
      // Called by Builder.buildPartial, which then copies the field values and presence bits onto
      // the new message.
      super(builder);
    }
    /**
     * Used only for the default instance, whose fields the static block fills through initFields.
     */
    private PBReqLoginRoot(boolean noInit) {}
    
    /**
     * Both fields are "" and no presence bits are set, so hasFirst and hasSecond are false and
     * isInitialized is false.
     */
    private static final PBReqLoginRoot defaultInstance;
    public static PBReqLoginRoot getDefaultInstance() {
      return defaultInstance;
    }
    
    public PBReqLoginRoot getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Presence bits for the message: 0x1 means first was set and 0x2 means second was set.
     */
    private int bitField0;
    // required string first = 1;
    public static final int FIRST_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString, depending on which accessor converted it last.
     */
    private java.lang.Object first_;
    /**
     * <code>required string first = 1;</code>
     */
    public boolean hasFirst() {
      return ((bitField0 & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required string first = 1;</code>
     */
    public java.lang.String getFirst() {
      // Decodes a ByteString as UTF-8 but caches the String only when the bytes are valid UTF-8.
      // Invalid bytes are decoded again on each call, and the original bytes are still what
      // writeTo sends.
      java.lang.Object ref = first_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          first_ = s;
        }
        return s;
      }
    }
    /**
     * <code>required string first = 1;</code>
     */
    private com.google.protobuf.ByteString getFirstBytes() {
      // Encodes a String to UTF-8 and caches the ByteString in its place; a later getFirst decodes
      // it again.
      java.lang.Object ref = first_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        first_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // required string second = 2;
    public static final int SECOND_FIELD_NUMBER = 2;
    private java.lang.Object second_;
    /**
     * <code>required string second = 2;</code>
     */
    public boolean hasSecond() {
      // Same rules as for first, using presence bit 0x2.
      return ((bitField0 & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required string second = 2;</code>
     */
    public java.lang.String getSecond() {
      // Same decoding and caching rules as getFirst.
      java.lang.Object ref = second_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          second_ = s;
        }
        return s;
      }
    }
    /**
     * <code>required string second = 2;</code>
     */
    private com.google.protobuf.ByteString getSecondBytes() {
      // Same encoding and caching rules as getFirstBytes.
      java.lang.Object ref = second_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        second_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    private void initFields() {
      // Gives the default instance empty strings rather than null references.
      first_ = "";
      second_ = "";
    }
    /**
     * -1 means not yet computed, 0 means a required field is missing, and 1 means both are set.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      if (!hasFirst()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasSecond()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and caches the size before writing. Fields are written in field-number order, and
      // only when their presence bit is set.
      getSerializedSize();
      if (((bitField0 & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getFirstBytes());
      }
      if (((bitField0 & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getSecondBytes());
      }
    }
    
    /**
     * -1 means not yet computed. Caching is possible because a built message's fields are only
     * assigned in buildPartial.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0 & 0x00000001) == 0x00000001)) {
        // The count covers the one-byte tag, the varint length and the bytes. For example, "ab"
        // takes 1 + 1 + 2 = 4 bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(1, getFirstBytes());
      }
      if (((bitField0 & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2, getSecondBytes());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    public static com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // buildParsed turns a missing required field into an InvalidProtocolBufferException.
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Returns null when mergeDelimitedFrom returns false, which it does when the stream ends
      // before a new message starts.
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot parseDelimitedFrom(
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
    public static com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() {
      return newBuilder();
    }
    
    public static Builder newBuilderFrom(com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot prototype) {
      // Copies only the fields whose presence bits are set in the prototype.
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() {
      return newBuilderFrom(this);
    }
    
    /**
     * Protobuf type {@code PBReqLoginRoot}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot, Builder>
        implements com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRootOrBuilder {
      // Construct using com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot.newBuilder()
      private Builder() {
        initFields();
      }
      
      private void initFields() {
      }
      
      private static Builder create() {
        return new Builder();
      }
      
      public Builder clear() {
        super.clear();
        // Resets each field to "" and clears its presence bit, so the builder fails build until
        // both fields are set again.
        first_ = "";
        bitField0 = (bitField0 & ~0x00000001);
        second_ = "";
        bitField0 = (bitField0 & ~0x00000002);
        return this;
      }
      
      public Builder clone() {
        // Snapshots the current fields with buildPartial, with no initialization check, and merges
        // them into a fresh builder.
        return create().mergeFrom(buildPartial());
      }
      
      public com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot getDefaultInstanceForType() {
        return com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot.getDefaultInstance();
      }
      
      public com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot build() {
        com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot result = buildPartial();
        if (!result.isInitialized()) {
          // Throws the unchecked UninitializedMessageException, whereas buildParsed converts the
          // same failure into a checked InvalidProtocolBufferException for the parse paths.
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      private com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      public com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot buildPartial() {
        // Copies both values whether or not they are set, but copies only the presence bits that
        // are set. The builder stays usable and shares the String or ByteString references with
        // the result.
        com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot result = new com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot(this);
        int from_bitField0 = bitField0;
        int to_bitField0 = 0;
        if (((from_bitField0 & 0x00000001) == 0x00000001)) {
          to_bitField0 |= 0x00000001;
        }
        result.first_ = first_;
        if (((from_bitField0 & 0x00000002) == 0x00000002)) {
          to_bitField0 |= 0x00000002;
        }
        result.second_ = second_;
        result.bitField0 = to_bitField0;
        return result;
      }
      
      public Builder mergeFrom(com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot other) {
        // The default instance has no fields set, so merging it changes nothing and returns at
        // once.
        if (other == com.ralnono.proto.dispatch.request.auth.ProtoReqLoginRoot.PBReqLoginRoot.getDefaultInstance()) return this;
        if (other.hasFirst()) {
          setFirst(other.getFirst());
        }
        if (other.hasSecond()) {
          setSecond(other.getSecond());
        }
        return this;
      }
      
      public final boolean isInitialized() {
        if (!hasFirst()) {
          
          return false;
        }
        if (!hasSecond()) {
          
          return false;
        }
        return true;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Each tag is field_number << 3 | wire_type. 10 is field 1 with wire type 2
        // (length-delimited), 18 is field 2 with wire type 2, and 0 marks the end of input. Other
        // tags are skipped by parseUnknownField, which ends the merge when it returns false. A
        // field that appears twice keeps its last value.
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
            case 10: {
              bitField0 |= 0x00000001;
              // Stores raw bytes without checking UTF-8; decoding waits until getFirst.
              first_ = input.readBytes();
              break;
            }
            case 18: {
              bitField0 |= 0x00000002;
              second_ = input.readBytes();
              break;
            }
          }
        }
      }
      
      /**
       * The builder's own presence bits, separate from those of any message it builds.
       */
      private int bitField0;
      
      // required string first = 1;
      private java.lang.Object first_ = "";
      /**
       * <code>required string first = 1;</code>
       */
      public boolean hasFirst() {
        return ((bitField0 & 0x00000001) == 0x00000001);
      }
      /**
       * <code>required string first = 1;</code>
       */
      public java.lang.String getFirst() {
        // Unlike the message getter, this always caches the decoded String, even for invalid
        // UTF-8.
        java.lang.Object ref = first_;
        if (!(ref instanceof java.lang.String)) {
          java.lang.String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          first_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>required string first = 1;</code>
       */
      public Builder setFirst(
          java.lang.String value) {
        // Rejects null. An empty string still sets the presence bit and so counts as present for
        // isInitialized.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00000001;
        first_ = value;
        
        return this;
      }
      /**
       * <code>required string first = 1;</code>
       */
      public Builder clearFirst() {
        bitField0 = (bitField0 & ~0x00000001);
        // Restores "" from the default instance and clears the presence bit.
        first_ = getDefaultInstance().getFirst();
        
        return this;
      }
      /**
       * <code>required string first = 1;</code>
       */
      void setFirstBytes(com.google.protobuf.ByteString value) {
        // Package-private; stores the bytes without UTF-8 validation and marks the field present.
        bitField0 |= 0x00000001;
        first_ = value;
        
      }
      
      // required string second = 2;
      private java.lang.Object second_ = "";
      /**
       * <code>required string second = 2;</code>
       */
      public boolean hasSecond() {
        // Same rules as for first, using presence bit 0x2.
        return ((bitField0 & 0x00000002) == 0x00000002);
      }
      /**
       * <code>required string second = 2;</code>
       */
      public java.lang.String getSecond() {
        // Same conversion and caching rules as the builder's getFirst.
        java.lang.Object ref = second_;
        if (!(ref instanceof java.lang.String)) {
          java.lang.String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          second_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>required string second = 2;</code>
       */
      public Builder setSecond(
          java.lang.String value) {
        // Same null check and presence rule as setFirst.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00000002;
        second_ = value;
        
        return this;
      }
      /**
       * <code>required string second = 2;</code>
       */
      public Builder clearSecond() {
        bitField0 = (bitField0 & ~0x00000002);
        // Restores "" from the default instance and clears presence bit 0x2.
        second_ = getDefaultInstance().getSecond();
        
        return this;
      }
      /**
       * <code>required string second = 2;</code>
       */
      void setSecondBytes(com.google.protobuf.ByteString value) {
        bitField0 |= 0x00000002;
        second_ = value;
        
      }
      
      // @@protoc_insertion_point(builder_scope:PBReqLoginRoot)
    }
    
    static {
      // Builds the shared default instance through the no-init constructor, then sets both fields
      // to "".
      defaultInstance = new PBReqLoginRoot(true);
      defaultInstance.initFields();
    }
    
    // @@protoc_insertion_point(class_scope:PBReqLoginRoot)
  }
  
  /**
   * Read accessors shared by the message and its Builder, so callers can read either one through
   * the same interface.
   */
  public interface PBReqLoginRootOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {
    
    // required string first = 1;
    /**
     * <code>required string first = 1;</code>
     */
    boolean hasFirst();
    /**
     * <code>required string first = 1;</code>
     */
    java.lang.String getFirst();
    
    // required string second = 2;
    /**
     * <code>required string second = 2;</code>
     */
    boolean hasSecond();
    /**
     * <code>required string second = 2;</code>
     */
    java.lang.String getSecond();
  }
}
