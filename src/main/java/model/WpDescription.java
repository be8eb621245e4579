/*
 * A mutable set of public fields that WordPlayLoader fills from a Media row; apart from direct
 * field writes, setKnow is the only way to change it. As a Parcelable it writes itself whole as
 * one Serializable, so every field crosses a parcel without a per-field list to keep in sync.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Everything a word page shows about one word: its text with prefix and suffix, translation,
 * IPA, transliteration, media and its labels. The id is the word's id in the content database.
 */
public class WpDescription implements Parcelable, Serializable {
    /**
     * Ints stay 0 and strings stay null until set. The loader leaves ipa and transliteration null
     * when their column is empty.
     */
    public int id, appId, autoPlay, categoryId, typeId, durationId, labelType;
    public String word, prefix, suffix, translation, ipa, transliteration, pronunciation, media;
    public String categoryName, typeName, durationName;
    public boolean know;

    public int getId() {
        return id;
    }

    public int getAppId() {
        return appId;
    }

    public String getWord() {
        return word;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getTranslation() {
        return translation;
    }

    public String getIpa() {
        return ipa;
    }

    public String getTransliteration() {
        return transliteration;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public String getMedia() {
        return media;
    }

    public int getAutoPlay() {
        return autoPlay;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getDurationId() {
        return durationId;
    }

    public String getDurationName() {
        return durationName;
    }

    public int getLabelType() {
        return labelType;
    }

    public boolean isKnow() {
        return know;
    }

    public void setKnow(boolean know) {
        this.know = know;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Relies on Java serialization, so every field type must stay Serializable. A field that
        // is not serializable would make writing the parcel fail.
        dest.writeSerializable(this);
    }

    public static final Creator<WpDescription> CREATOR = new Creator<WpDescription>() {
        @Override
        public WpDescription createFromParcel(Parcel in) {
            // Returns the deserialized object as it was written. The cast fails if anything else
            // sits at that position in the parcel.
            return (WpDescription) in.readSerializable();
        }

        @Override
        public WpDescription[] newArray(int size) {
            return new WpDescription[size];
        }
    };
}
