/*
 * JNI bindings to the native AmrCodec library, loaded when the class initialises; the nb and wb
 * families each pair an init that returns an int handle with decode and destroy calls that take
 * it.
 */
package com.iflytek.msctest;

public class AmrCodec {
    public static native int nbDecode(int handle, byte[] input, int inputLength, byte[] output, int outputLength);

    public static native void nbDestroy(int handle);

    public static native int nbInit();

    public static native int wbDecode(int handle, byte[] input, int inputLength, byte[] output, int outputLength);

    public static native void wbDestroy(int handle);

    public static native int wbInit();

    public AmrCodec() {
    }

    static {
        System.loadLibrary("AmrCodec");
    }
}
