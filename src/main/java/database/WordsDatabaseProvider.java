package database;

/**
 * The database that keeps the player's state of the alphabet words (alphabetWordsState).
 */
public class WordsDatabaseProvider extends DatabaseProvider {
}
