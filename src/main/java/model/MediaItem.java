package model;

/**
 * A Media word row with its formula (parent) row: word id and parent, the word's two texts, and
 * the formula's text, id and parent.
 */
public class MediaItem {
    public final int mediaId, parentId, formulaId, formulaParentId;
    public final String text, secondText, formulaText;

    public MediaItem(int mediaId, int parentId, String text, String secondText, String formulaText, int formulaId, int formulaParentId) {
        this.mediaId = mediaId;
        this.parentId = parentId;
        this.text = text;
        this.secondText = secondText;
        this.formulaText = formulaText;
        this.formulaId = formulaId;
        this.formulaParentId = formulaParentId;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getText() {
        return text;
    }
}
