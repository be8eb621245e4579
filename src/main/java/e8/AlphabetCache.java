package e8;

/**
 * Alphabet data kept in memory between screens (see WordCache).
 */
public class AlphabetCache extends WordCache {
}
