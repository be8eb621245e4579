package db;

/**
 * Limits of the favourites screens: how deep groups nest (for creating a group and for adding one),
 * how many search results show, and how many words one practice session takes.
 */
public class UserSettings {
    public int maxLevel = 3;
    public int maxGroupLevel = 3;
    public int searchLimit = 50;
    public int wordsPerSession = 10;
}
