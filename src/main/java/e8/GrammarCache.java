package e8;

/**
 * Grammar data kept in memory between screens (see WordCache).
 */
public class GrammarCache extends WordCache {
}
