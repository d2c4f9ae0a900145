/*
 * Keeps the player's tournament score and the leaderboard around it, loading the score, the last
 * shown score and the end time from the store at construction. addScore saves the score and sends
 * it to the server. The reply is parsed on whatever thread the callback runs on, then the new
 * entries are swapped in and submitting is cleared on the UI thread. getTournamentState always
 * returns the same state object, so readers see these updates in place. A failed send or parse
 * keeps the old entries and end time and sets offline.
 */
package app.engine;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ads.GameContext;

/**
 * The player's tournament: the stars gathered (score), the score the win panel last showed, and
 * the other players' standing from the server, keyed by zero-based rank.
 */
public class TournamentManager {

    public static class TournamentEntry {
        public int rank;
        public int score;
        public String name;
        public int avatar;
        public String countryCode;
    }

    public static class TournamentState {
        public long endStamp;
        public int lastSavedScore;
        public int score;
        public HashMap<Integer, TournamentEntry> entries = new HashMap<>();
    }

    /** True while a score is on its way to the server. */
    public boolean submitting;
    /** True when the last submission did not reach the server: the win panel shows no_wifi. */
    public boolean offline;
    public int score;

    private GameContext context;
    private TournamentState state = new TournamentState();

    public TournamentManager(GameContext context) {
        this.context = context;
        score = context.storage.getInt("tour_score");
        state.lastSavedScore = context.storage.getInt("tour_last");
        state.endStamp = context.storage.getLong("tour_end");
    }

    public TournamentState getTournamentState() {
        // The live score is copied in on every call, because callers change score directly.
        state.score = score;
        return state;
    }

    public void setLastScore(int n) {
        state.lastSavedScore = n;
        context.storage.putInt("tour_last", n);
    }

    /**
     * Sends the whole score (the caller has already added n to it) and refills the entries, in the
     * same map the win panel holds, with the other players of the reply in its order.
     */
    public void addScore(int n) {
        context.storage.putInt("tour_score", score);
        // Cleared only on the UI thread, once the server's reply or error has been handled.
        submitting = true;
        final String me = context.profile.getPlayerId();
        context.server.sendTourWords(score, (response, error) -> {
            HashMap<Integer, TournamentEntry> fresh = null;
            long end = 0;
            if (error == null) {
                try {
                    JSONObject data = new JSONObject(response).getJSONObject("SetTourWords").getJSONObject("data");
                    end = data.getLong("end");
                    JSONArray list = data.getJSONArray("list");
                    fresh = new HashMap<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject player = list.getJSONObject(i);
                        // The player's own row is skipped, so ranks count only the other players:
                        // if the player is second in the list, the list's third row gets rank 1.
                        if (player.getString("player_id").equals(me)) continue;
                        JSONObject meta = new JSONObject(player.getString("meta"));
                        TournamentEntry entry = new TournamentEntry();
                        // The map's size before the put is the next free rank, so ranks run 0, 1,
                        // 2 in list order.
                        entry.rank = fresh.size();
                        entry.score = player.getInt("count");
                        entry.name = meta.optString("n");
                        entry.avatar = meta.optInt("a");
                        // A missing country falls back to WW, the same unknown-country mark that
                        // PlayerProfile uses.
                        entry.countryCode = meta.optString("cc", "WW");
                        fresh.put(entry.rank, entry);
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                    // A half-filled map is dropped, so a bad reply counts as offline and never
                    // shows as a partial leaderboard.
                    fresh = null;
                }
            }
            final HashMap<Integer, TournamentEntry> entries = fresh;
            final long endStamp = end;
            // The state and both flags change only inside this block, on the UI thread, which is
            // the thread the frame loop runs on.
            context.activity.runOnUiThread(() -> {
                offline = entries == null;
                if (entries != null) {
                    // The map is cleared and refilled, not replaced, so anything holding
                    // state.entries sees the new entries.
                    state.entries.clear();
                    state.entries.putAll(entries);
                    state.endStamp = endStamp;
                    context.storage.putLong("tour_end", endStamp);
                }
                submitting = false;
            });
        });
    }
}
