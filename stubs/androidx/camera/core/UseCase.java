// Stands in for CameraX's UseCase (androidx.camera:camera-core, not served by any registry).
package androidx.camera.core;

/**
 * Something a camera is bound to do: preview, analysis or capture.
 */
public abstract class UseCase {
}
