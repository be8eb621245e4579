/*
 * Carries a word page's two ids across a Parcel.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The ids a word page is opened with: the word and the translation group it is read in.
 */
public class WpArgs implements Parcelable {
    public final int wordId;
    public final int groupId;

    public WpArgs(int wordId, int groupId) {
        this.wordId = wordId;
        this.groupId = groupId;
    }

    public int getWordId() {
        return wordId;
    }

    public int getGroupId() {
        return groupId;
    }

    @Override
    public int describeContents() {
        // Holds only ints, so no special contents flag is needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes wordId, then groupId. createFromParcel reads them back in that same order, so the
        // two methods must change together.
        dest.writeInt(wordId);
        dest.writeInt(groupId);
    }

    public static final Creator<WpArgs> CREATOR = new Creator<WpArgs>() {
        @Override
        public WpArgs createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readInt becomes wordId and the
            // second becomes groupId.
            return new WpArgs(in.readInt(), in.readInt());
        }

        @Override
        public WpArgs[] newArray(int size) {
            return new WpArgs[size];
        }
    };
}
