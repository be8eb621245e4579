package app.billing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the rewards the user collected, by kind (1: a finished find-pairs round).
 */
public class RewardTracker {
    public void addReward(Context context, int type, int count) {
        SharedPreferences preferences = context.getSharedPreferences("rewards", Context.MODE_PRIVATE);
        preferences.edit().putInt("reward_" + type, preferences.getInt("reward_" + type, 0) + count).apply();
    }
}
