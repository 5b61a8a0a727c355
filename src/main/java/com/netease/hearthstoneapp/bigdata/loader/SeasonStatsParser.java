/*
 * Turns a JSON object of five season scores into display entries. parseSeasonStats appends one
 * SeasonStart per score to stats, in the fixed order exp, deck, ability, activity, win, and passes
 * each value through adjustRatio. It returns whether any raw score was nonzero.
 */
package com.netease.hearthstoneapp.bigdata.loader;

import com.netease.hearthstoneapp.bigdata.bean.SeasonStart;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeasonStatsParser {
    public static boolean parseSeasonStats(JSONObject jsonObject, List<SeasonStart> stats) throws JSONException {
        // Returns false before touching stats, so null input adds no entries.
        if (jsonObject == null || stats == null) {
            return false;
        }

        SeasonStart exp = new SeasonStart();
        // optDouble yields NaN for a missing or non-numeric key. NaN is not equal to 0, so such a
        // key makes the result true, and adjustRatio returns NaN unchanged.
        double expValue = jsonObject.optDouble("exp");
        exp.setName("经验");
        exp.setValue(adjustRatio(expValue));
        stats.add(exp);

        SeasonStart deck = new SeasonStart();
        double deckValue = jsonObject.optDouble("deck");
        deck.setName("套路");
        deck.setValue(adjustRatio(deckValue));
        stats.add(deck);

        SeasonStart ability = new SeasonStart();
        double abilityValue = jsonObject.optDouble("ability");
        ability.setName("能力");
        ability.setValue(adjustRatio(abilityValue));
        stats.add(ability);

        SeasonStart activity = new SeasonStart();
        double activityValue = jsonObject.optDouble("activity");
        activity.setName("活跃");
        activity.setValue(adjustRatio(activityValue));
        stats.add(activity);

        SeasonStart win = new SeasonStart();
        double winValue = jsonObject.optDouble("win");
        win.setName("胜率");
        win.setValue(adjustRatio(winValue));
        stats.add(win);

        return (expValue != 0 || deckValue != 0 || abilityValue != 0
                || activityValue != 0 || winValue != 0);
    }

    /**
     * Scales a ratio by band. Values in [0,0.2) grow 10%, [0.2,0.4) grow 5%, [0.4,0.6) stay the
     * same, [0.6,0.8) shrink 5% and [0.8,1.0) shrink 10%. Zero, negatives and values of 1.0 or
     * more pass through unchanged. For example, 0.1 becomes 0.11 and 0.85 becomes 0.765.
     */
    public static double adjustRatio(double ratio) {
        final double sequence[] = {0, 0.2, 0.4, 0.6, 0.8, 1.0};
        final double parameter[] = {1.1, 1.05, 1.0, 0.95, 0.9};
        if (ratio <= 0) {
            return ratio;
        }
        for (int i = 0; i < parameter.length; ++i) {
            // sequence[i + 1] is the upper bound of band i, which is why sequence has one more
            // entry than parameter.
            if (ratio < sequence[i + 1]) {
                return ratio * parameter[i];
            }
        }
        return ratio;
    }
}
