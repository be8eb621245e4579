package dashboard;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Carries the dashboard topics (DashboardItem) in a Bundle.
 */
public class DashboardListParcelable implements Parcelable {
    public final ArrayList items;

    public DashboardListParcelable(ArrayList items) {
        this.items = items;
    }

    public ArrayList getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(items);
    }

    public static final Creator<DashboardListParcelable> CREATOR = new Creator<DashboardListParcelable>() {
        @Override
        public DashboardListParcelable createFromParcel(Parcel in) {
            return new DashboardListParcelable((ArrayList) in.readSerializable());
        }

        @Override
        public DashboardListParcelable[] newArray(int size) {
            return new DashboardListParcelable[size];
        }
    };
}
