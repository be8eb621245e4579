package models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Carries the words of a round (WordEntry) in a Bundle.
 */
public class WordListParcelable implements Parcelable {
    public final ArrayList words;

    public WordListParcelable(ArrayList words) {
        this.words = words;
    }

    public ArrayList getWords() {
        return words;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(words);
    }

    public static final Creator<WordListParcelable> CREATOR = new Creator<WordListParcelable>() {
        @Override
        public WordListParcelable createFromParcel(Parcel in) {
            return new WordListParcelable((ArrayList) in.readSerializable());
        }

        @Override
        public WordListParcelable[] newArray(int size) {
            return new WordListParcelable[size];
        }
    };
}
