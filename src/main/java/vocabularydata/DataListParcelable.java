package vocabularydata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Carries the shuffled words of game 306 in a Bundle.
 */
public class DataListParcelable implements Parcelable {
    public final ArrayList data;

    public DataListParcelable(ArrayList data) {
        this.data = data;
    }

    public ArrayList getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(data);
    }

    public static final Creator<DataListParcelable> CREATOR = new Creator<DataListParcelable>() {
        @Override
        public DataListParcelable createFromParcel(Parcel in) {
            return new DataListParcelable((ArrayList) in.readSerializable());
        }

        @Override
        public DataListParcelable[] newArray(int size) {
            return new DataListParcelable[size];
        }
    };
}
