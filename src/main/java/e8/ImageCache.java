package e8;

/**
 * Image data kept in memory between screens (see WordCache).
 */
public class ImageCache extends WordCache {
}
