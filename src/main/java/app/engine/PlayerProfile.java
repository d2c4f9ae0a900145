/*
 * Reads and writes the player's id, nickname, avatar and country code in the store, each under its
 * own key. When a stored string is empty, a default is given instead. Each pair such as
 * getPlayerName and getNickname, or getAvatarId and getAvatar, returns the same value.
 */
package app.engine;

import java.util.UUID;

import core.ImpressionCounter;

/**
 * The player as the server and the leaderboard know them: id, nickname, avatar and country,
 * kept in the store.
 */
public class PlayerProfile {
    public static final int AVATAR_COUNT = 34;

    private ImpressionCounter store;

    public PlayerProfile(ImpressionCounter store) {
        this.store = store;
    }

    /** Made once, on first use, and kept from then on. */
    public String getPlayerId() {
        String id = store.getString("player_id");
        // An empty stored id means none has been made yet, so a random UUID is stored and every
        // later call returns that one.
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            store.putString("player_id", id);
        }
        return id;
    }

    public String getNickname() {
        String name = store.getString("nickname");
        // An empty nickname shows as Player.
        return name.length() > 0 ? name : "Player";
    }

    public void setNickname(String name) {
        store.putString("nickname", name);
    }

    public String getPlayerName() {
        return getNickname();
    }

    public int getAvatar() {
        return store.getInt("avatar");
    }

    public void setAvatar(int avatar) {
        store.putInt("avatar", avatar);
    }

    public int getAvatarId() {
        return getAvatar();
    }

    /** "WW" stands for an unknown country. */
    public String getCountryCode() {
        String code = store.getString("country_code");
        return code.length() > 0 ? code : "WW";
    }

    public void setCountryCode(String code) {
        store.putString("country_code", code);
    }

    /** Any index, negative ones too, maps onto the avatars z_avatar_0..33. */
    public static int wrapAvatarIndex(int index) {
        // Adding AVATAR_COUNT before the second modulo undoes Java's negative remainder: -1 gives
        // 33, and 35 gives 1.
        return ((index % AVATAR_COUNT) + AVATAR_COUNT) % AVATAR_COUNT;
    }
}
