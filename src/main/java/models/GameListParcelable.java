package models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Carries the games of a round (GameItem) in a Bundle.
 */
public class GameListParcelable implements Parcelable {
    public final ArrayList games;

    public GameListParcelable(ArrayList games) {
        this.games = games;
    }

    public ArrayList getGames() {
        return games;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(games);
    }

    public static final Creator<GameListParcelable> CREATOR = new Creator<GameListParcelable>() {
        @Override
        public GameListParcelable createFromParcel(Parcel in) {
            return new GameListParcelable((ArrayList) in.readSerializable());
        }

        @Override
        public GameListParcelable[] newArray(int size) {
            return new GameListParcelable[size];
        }
    };
}
