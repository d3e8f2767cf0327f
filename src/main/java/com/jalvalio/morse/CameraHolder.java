/*
 * Holds one Camera in a static field, so the playback thread and the activity work on the same
 * instance.
 */
package com.jalvalio.morse;

import android.hardware.Camera;

/**
 * The camera whose flash MorsePlayer uses as a torch. The player opens it when it finds null;
 * MainActivity releases it and sets it back to null on pause and destroy.
 */
public class CameraHolder {
    public static Camera camera;
}
