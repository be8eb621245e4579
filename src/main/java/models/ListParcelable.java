package models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * A list carried in a Bundle as one serialized value. The list parcelables of the games and the
 * dashboard are this under the names their readers cast to; each makes its CREATOR with creator().
 */
public class ListParcelable implements Parcelable {
    public final ArrayList list;

    public ListParcelable(ArrayList list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(list);
    }

    public static <T> Creator<T> creator(Function<ArrayList, T> make, IntFunction<T[]> array) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                return make.apply((ArrayList) in.readSerializable());
            }

            @Override
            public T[] newArray(int size) {
                return array.apply(size);
            }
        };
    }
}
