// Stands in for CameraX's ImageCaptureException (androidx.camera:camera-core, not served by any
// registry).
package androidx.camera.core;

/**
 * A picture that could not be taken or saved.
 */
public class ImageCaptureException extends Exception {
    public static final int ERROR_FILE_IO = 1;

    public final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }
}
