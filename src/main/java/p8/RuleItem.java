package p8;

import java.io.Serializable;
import java.util.ArrayList;

import models.WordEntry;

/**
 * One level of a rules or alphabet lesson: the screen that plays it (its rule id), the Media row
 * it teaches (a letter group, a rule or a syllable), its title and text, and the words it asks.
 */
public class RuleItem implements Serializable {
    public int ruleId;
    public int mediaId;
    public String title = "", text = "";
    public ArrayList<WordEntry> words = new ArrayList<>();

    public RuleItem(int ruleId) {
        this.ruleId = ruleId;
    }

    public RuleItem(int ruleId, int mediaId, String title, String text, ArrayList<WordEntry> words) {
        this.ruleId = ruleId;
        this.mediaId = mediaId;
        this.title = title;
        this.text = text;
        this.words = words;
    }

    public int getRuleId() {
        return ruleId;
    }

    public void setRuleId(int ruleId) {
        this.ruleId = ruleId;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public ArrayList<WordEntry> getWords() {
        return words;
    }
}
