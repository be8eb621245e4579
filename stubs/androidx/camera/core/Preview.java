// Stands in for CameraX's Preview (androidx.camera:camera-core, not served by any registry).
package androidx.camera.core;

/**
 * The live picture use case; it shows nothing here, as there is no camera.
 */
public class Preview extends UseCase {
    public SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /** Where the preview is drawn (a PreviewView). */
    public interface SurfaceProvider {
    }

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
