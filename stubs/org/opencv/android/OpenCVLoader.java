/*
 * Stand-in for OpenCV's Android loader (the served Android AAR holds only Android-native
 * libraries): it loads Debian's libopencv-java JNI library into the calling class loader.
 */
package org.opencv.android;

import org.opencv.core.Core;

public class OpenCVLoader {

    /** Loads the native library; false when it can't be loaded here. */
    public static boolean initLocal() {
        try {
            System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
