package db;

/**
 * The numbers each game package row shows: index 0 is its title value, index 1 its detail value.
 * DefaultLanguageProvider hands these out; the defaults stand until remote values replace them.
 */
public class GamePackageValues {
    public int[] basePackage = {10, 50};
    public int[] package1 = {20, 100};
    public int[] package2 = {50, 250};
    public int[] package3 = {100, 500};
    public int[] package4 = {200, 1000};
}
