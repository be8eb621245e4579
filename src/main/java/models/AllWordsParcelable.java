package models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Carries every word of the course, the choices of the spelling games, in a Bundle.
 */
public class AllWordsParcelable implements Parcelable {
    public final ArrayList words;

    public AllWordsParcelable(ArrayList words) {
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

    public static final Creator<AllWordsParcelable> CREATOR = new Creator<AllWordsParcelable>() {
        @Override
        public AllWordsParcelable createFromParcel(Parcel in) {
            return new AllWordsParcelable((ArrayList) in.readSerializable());
        }

        @Override
        public AllWordsParcelable[] newArray(int size) {
            return new AllWordsParcelable[size];
        }
    };
}
