package e8;

/**
 * Phrase data kept in memory between screens (see WordCache).
 */
public class PhraseCache extends WordCache {
}
