package database;

/**
 * The database the translation lookups attach their "Words_<group>" files to.
 */
public class TranslationDatabaseProvider extends DatabaseProvider {
}
