package model;

/**
 * A label of a word: its main part and its second part, shown in HTML colours.
 */
public class WordLabel {
    public final String main;
    public final String second;

    public WordLabel(String main, String second) {
        this.main = main;
        this.second = second;
    }

    public String toHtml(String mainColor, String secondColor, String separatorColor) {
        return "<font color=" + mainColor + ">" + main + "</font>"
                + (second == null || second.isEmpty() ? "" : "<font color=" + separatorColor + "> </font><font color=" + secondColor + ">" + second + "</font>");
    }
}
