/*
 * Stand-in for OpenCV's Android CameraActivity, absent from Debian's OpenCV jar: the project
 * calls only the Activity members it inherits.
 */
package org.opencv.android;

import android.app.Activity;

public class CameraActivity extends Activity {
}
