/*
 * Talks to a game backend by posting JSON envelopes of the form {"data_key": name, "data": {...}}
 * to one URL; most replies are parsed under a key matching the request. postAsync does the network
 * work on a new thread per request, so every ResponseCallback runs off the UI thread, and anything
 * that touches views is posted back with runOnUiThread. update is driven with elapsed time dt. It
 * sends game data every 120 units and keeps asking for the player's country while the profile
 * still holds "WW". sendStartUp reports installs and grants a one-time reward. The remaining
 * methods each wrap a single request: score submission, profanity checks, country lookup and level
 * reports.
 */
package com.ixvelin.framework;

import java.io.IOException;

import org.json.JSONObject;

import ads.GameContext;
import app.popup.PanelManager;

import scene.SceneNode;

import app.engine.ErrorReporter;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GameServerClient extends SceneNode {
    /**
     * Static and written from the worker thread in sendGameData's callback. It stays false until a
     * game-data reply with ads of at least 15 arrives.
     */
    public static boolean adsEnabled = false;
    static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * Can be overridden with the game.server.url system property. Every request goes to this
     * single URL and is told apart only by data_key.
     */
    private String serverUrl = System.getProperty("game.server.url", "https://backend.example/tile");
    /**
     * Cached by getGameName once loaded.
     */
    private String gameName = null;
    private String playerId;

    private GameContext context;

    public GameServerClient(GameContext context) {
        this.context = context;
    }

    /**
     * Receives the body and an error flag. error is null on success and "error" when the request
     * failed; most wrappers reshape the body before passing it on.
     */
    public interface ResponseCallback {
        void onResult(String str, String error);
    }

    /**
     * Re-reads the profile while the cached ID is null or empty, so an ID assigned later is still
     * picked up.
     */
    private String getPlayerId() {
        if (playerId == null || playerId.length() == 0) {
            playerId = context.profile.getPlayerId();
        }
        return playerId;
    }

    /**
     * Has the ResponseCallback shape, so update can pass it as a method reference. A failed lookup
     * leaves the stored code unchanged, so the next timer tick tries again.
     */
    private void saveCountryCode(String code, String error) {
        if (error == null) context.profile.setCountryCode(code);
    }

    /**
     * Builds the POST on the calling thread but runs it on a new thread, which blocks until the
     * reply arrives. OkHttp's execute throws only on transport failure, so any HTTP status, server
     * errors included, reaches the callback as a body with a null error.
     */
    private void postAsync(String json, final ResponseCallback callback) {
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        final Request request = new Request.Builder()
            .url(serverUrl)
            .post(body)
            .build();

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (httpClient == null) return;
                // try-with-resources closes the response and its body only after the callback has
                // returned.
                try (Response response = httpClient.newCall(request).execute()) {
                    callback.onResult(response.body().string(), null);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A network failure reports an empty body with "error", so callers can branch
                    // on the second argument alone.
                    callback.onResult("", "error");
                }
            }
        }).start();
    }

    public static long lastUpdateTime;
    /**
     * Starts at 0, so the first update checks the country straight away.
     */
    double countryTimer = 0;
    @Override
    public void update(double dt) {
        // Nothing counts down while pauseState is not 0, so both intervals stretch by the paused
        // time.
        if(context.activity.pauseState != 0) return;

        countryTimer -= dt;
        // Each due tick reschedules 120 units ahead. Once the profile holds a real code, the timer
        // is pushed to Integer.MAX_VALUE and the lookup effectively stops. Example: the server
        // answers "FR" and saveCountryCode stores it; on the next due tick this branch sees "FR"
        // and parks the timer.
        if(countryTimer <= 0) {
            countryTimer = 120;

            if(context.profile.getCountryCode().equals("WW"))
            {
                fetchCountryCode(this::saveCountryCode);
            }
            else
            {
                countryTimer = Integer.MAX_VALUE;
            }
        }

        refreshTimer -= dt;
        if(refreshTimer <= 0) {
            refreshTimer = 120;

            sendGameData();
        }
    }

    /**
     * Starts at 0, so game data is sent on the first update and then every 120 units.
     */
    int refreshTimer = 0;
    /**
     * The reply's ads value sets adsEnabled, e.g. 20 turns ads on and 10 turns them off. A version
     * field above the installed versionCode triggers the update panel.
     */
    public void sendGameData() {
        try {
            JSONObject root = new JSONObject();
            root.put("data_key", "game_data");
            JSONObject data = new JSONObject();
            data.put("package", context.activity.getPackageName());
            data.put("game_name", getGameName());
            root.put("data", data);
            postAsync(root.toString(), new ResponseCallback() {
                @Override
                public void onResult(String response, String error) {
                    if (error == null) {
                        try {
                            JSONObject root = new JSONObject(response);
                            // getJSONObject and getInt throw when a key is missing. That lands in
                            // the catch below and leaves adsEnabled as it was. optInt defaults a
                            // missing version to 0, which never triggers the panel.
                            JSONObject gameData = root.getJSONObject("game_data");
                            JSONObject dataObj = gameData.getJSONObject("data");
                            int adsRate = dataObj.getInt("ads");
                            adsEnabled = adsRate >= 15;
                            // a newer version in the store opens the update popup
                            int version = dataObj.optInt("version", 0);
                            if (version > context.activity.getPackageManager()
                                    .getPackageInfo(context.activity.getPackageName(), 0).versionCode) {
                                // Panel changes are posted to the UI thread because this callback
                                // runs on the postAsync worker thread.
                                context.activity.runOnUiThread(() -> {
                                    context.panels.pushPanel(PanelManager.PanelType.forceUpdatePanel);
                                    context.panels.popPanel();
                                });
                            }
                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                        }
                    }
                }
            });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Reports startup with an install flag and grants the install reward the first time the server
     * accepts it. It then fills in the country code from the network if the code is still "WW".
     */
    public void sendStartUp() {
        try {
            // Read before the request is sent, so the callback uses the value from send time even
            // if storage changes meanwhile.
            boolean install = context.storage.getInt("insnt") == 0; // install not reported yet

            JSONObject root = new JSONObject();
            root.put("data_key", "start_up");
            JSONObject data = new JSONObject();
            data.put("package", context.activity.getPackageName());
            data.put("game_name", getGameName());
            data.put("install", install ? "1" : "0");
            root.put("data", data);
            postAsync(root.toString(), new ResponseCallback() {
                @Override
                public void onResult(String response, String error) {
                    if(error == null) {
                        try {
                            // Written only on success. A failed request therefore reports install
                            // "1" again on the next startup and the reward is not lost; after a
                            // success, later startups send "0".
                            context.storage.putInt("insnt", 1);

                            if(install) {
                                // reward for installing...
                                for (int i = 0; i < 3; i++) {
                                    // Each of the three booster slots is set to 2, replacing any
                                    // stored count rather than adding to it.
                                    String key = "booster" + i;
                                    context.storage.putInt(key, 2);
                                }

                                // Coins are added rather than replaced, e.g. 50 stored becomes
                                // 250.
                                int coins = context.storage.getInt("coins");
                                coins += 200;
                                context.storage.putInt("coins", coins);

                                // Storage is updated on the worker thread, but the board labels
                                // and HUD are refreshed on the UI thread. Either of them may be
                                // null before its screen exists.
                                context.activity.runOnUiThread(() -> {
                                    if(context.gameState.board != null) context.gameState.board.refreshBoosterLabels();
                                    if(context.panels.hud != null) context.panels.hud.refreshCoins();
                                });
                            }
                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                        }
                    }
                }
            });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        // detect country code...
        try {
            // Runs straight away, before the server reply. When it sets a code, update stops
            // asking the server. Any failure here, such as a null telephony service, is ignored
            // and leaves "WW".
            if(context.profile.getCountryCode().equals("WW")) {
                android.telephony.TelephonyManager telephonyManager = (android.telephony.TelephonyManager)context.activity.getSystemService(android.content.Context.TELEPHONY_SERVICE);
                String countryCode = telephonyManager.getNetworkCountryIso().toUpperCase();
                context.profile.setCountryCode(countryCode);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Submits a score for the player. The reply body is handed to the caller unchanged, on the
     * worker thread.
     */
    public void sendTourWords(int score, ResponseCallback callback) {
        try {
            JSONObject root = new JSONObject();
            root.put("data_key", "SetTourWords");
            JSONObject data = new JSONObject();
            data.put("count", Integer.toString(score));
            data.put("player_id", getPlayerId());
            // meta is built as JSON text and stored as a string value, so it is escaped again
            // inside the request. Name and country go through JSONObject.quote, while the avatar
            // ID is inserted bare. Example: avatar 3, country "DE" and name Player give
            // {"a":3,"cc":"DE","n":"Player"}.
            String meta = "{\"a\":" + context.profile.getAvatarId() + ",\"cc\":" + JSONObject.quote(context.profile.getCountryCode()) + ",\"n\":" + JSONObject.quote(context.profile.getPlayerName()) + "}";
            data.put("meta", meta);
            root.put("data", data);
            postAsync(root.toString(), new ResponseCallback() {
                @Override
                public void onResult(String response, String error) {
                    try {
                        if (error == null) {
                            callback.onResult(response, error);
                        } else {
                            callback.onResult(response, error);
                        }
                    } catch (Exception e) {
                        callback.onResult(response, error);
                        ErrorReporter.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Asks the server to check a string. On success the caller receives the text of the reply's
     * profanity.data object, on the worker thread.
     */
    public void checkProfanity(String str, ResponseCallback callback) {
        try {
            JSONObject root = new JSONObject();
            root.put("data_key", "profanity");
            JSONObject data = new JSONObject();
            data.put("str", str);
            root.put("data", data);
            postAsync(root.toString(), new ResponseCallback() {
                @Override
                public void onResult(String response, String error) {
                    try {
                        if (error == null) {
                            JSONObject currentObject = new JSONObject(response);
                            JSONObject gameData = currentObject.getJSONObject("profanity");
                            JSONObject dataObj = gameData.getJSONObject("data");
                            callback.onResult(dataObj.toString(), error);
                        } else {
                            callback.onResult(response, error);
                        }
                    } catch (Exception e) {
                        // The original error is passed here. It is null when the body failed to
                        // parse, so the caller sees success with the raw body, whereas
                        // fetchCountryCode forces "error" in the same case.
                        callback.onResult(response, error);
                        ErrorReporter.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Loads the app label once and caches it. If loading throws, the fixed fallback name is used
     * and cached instead.
     */
    public String getGameName() {
        if(gameName == null) {
            try {
                gameName = context.activity.getApplicationInfo().loadLabel(context.activity.getPackageManager()).toString();
            } catch (Exception e) {}
        }

        if(gameName == null) gameName = "Word Search";

        return gameName;
    }

    /**
     * Expects a reply shaped like {"GetCountryCode":{"data":"FR"}} and passes "FR" to the
     * callback.
     */
    public void fetchCountryCode(ResponseCallback callback) {
        try {
            JSONObject root = new JSONObject();
            root.put("data_key", "GetCountryCode");
            JSONObject data = new JSONObject();
            data.put("player_id", getPlayerId());
            root.put("data", data);
            postAsync(root.toString(), new ResponseCallback() {
                @Override
                public void onResult(String response, String error) {
                    try {
                        if (error == null) {
                            JSONObject currentObject = new JSONObject(response);
                            JSONObject gameData = currentObject.getJSONObject("GetCountryCode");
                            String countryCode = gameData.getString("data");
                            callback.onResult(countryCode, error);
                        } else {
                            callback.onResult(response, error);
                        }
                    } catch (Exception e) {
                        // A malformed reply is reported as "error", so saveCountryCode never
                        // stores an unparsed body.
                        callback.onResult(response, "error");
                        ErrorReporter.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Sends the report and discards the reply. Numbers go as decimal strings and game_id is always
     * "1"; e.g. level 12 finished in 95 sends level "12" and time "95".
     */
    public void reportLevel(int levelNum, String language, int timeCompleted) {
        try {
            JSONObject root = new JSONObject();
            root.put("data_key", "ReportLevel");
            JSONObject data = new JSONObject();
            data.put("level", Integer.toString(levelNum));
            data.put("languageCode", language);
            data.put("time", Integer.toString(timeCompleted));
            data.put("game_id", "1");
            root.put("data", data);
            postAsync(root.toString(), new ResponseCallback() {
                @Override
                public void onResult(String response, String error) {

                }
            });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }
}
