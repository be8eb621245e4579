package e8;

/**
 * Game data kept in memory between screens (see WordCache).
 */
public class GameCache extends WordCache {
}
