/*
 * Keeps User records in memory by id and loads a missing one through DispatchApi, one id per
 * request. The caller's UserInfoCallback travels with the request as its payload and comes back to
 * onSuccess or mapError, which answer it with onLoaded or onFailed. Session events of types 2, 3
 * and 11 empty the cache once the SessionManager reports no session.
 */
package app.jobs;

import actions.ActionParser;
import app.callback.ErrorToaster;
import app.callback.ResultCallback;
import dispatch.DispatchApi;
import app.dispatch3.User;
import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

import java.util.ArrayList;
import java.util.HashMap;

public class UserInfoCache implements ResultCallback, SessionManager.SessionListener {
    private DispatchApi fetcher;
    private HashMap<Integer, User> cache = new HashMap<>();

    public interface UserInfoCallback {
        public void onLoaded(User mr);
        public void onFailed();
    }

    private SessionManager connection;

    public UserInfoCache(ErrorToaster errorToaster, SessionManager connection) {
        this.fetcher = new DispatchApi(errorToaster);
        this.connection = connection;
        this.connection.addListener(this);
    }

    private void clear() {
        this.cache.clear();
    }

    /**
     * A cached user is answered synchronously, before this returns. A miss is answered later from
     * onSuccess or mapError. Repeated misses for the same id each send their own request.
     */
    public void getUserInfo(Integer userId, UserInfoCallback callback) {
        User mr = this.cache.get(userId);

        if (mr != null) {
            callback.onLoaded(mr);
        } else {
            ArrayList<Integer> userIds = new ArrayList<>();
            userIds.add(userId);
            fetcher.getUserInfos(userIds, this, callback);
        }
    }

    @Override
    public int mapError(String action, Object payload, int type) {
        // Errors of other actions, or errors whose payload is not a UserInfoCallback, pass through
        // untouched, and the type is returned as given.
        if (action.equals(ActionParser.GET_USERINFOS.key) && payload instanceof UserInfoCallback) {
            ((UserInfoCallback) payload).onFailed();
        }
        return type;
    }

    @Override
    public void onSuccess(String action, Object callback, JsonObject2 payload) {
        if (action.equals(ActionParser.GET_USERINFOS.key)) {
            boolean loaded = false;
            JsonArray userinfos = payload.optArray("userinfos");
            if (userinfos != null) {
                try {
                    User mr = new User();
                    // Only the first entry is read, matching the single id sent by getUserInfo.
                    // The cache key is the parsed userId cast to int.
                    mr.readJson(userinfos.getObject(0));
                    this.cache.put((int) mr.userId, mr);
                    ((UserInfoCallback)callback).onLoaded(mr);
                    loaded = true;
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            }
            // A missing "userinfos" array or a parse failure leaves loaded false, so the caller
            // still hears onFailed.
            if (!loaded) {
                ((UserInfoCallback) callback).onFailed();
            }
        }
    }

    @Override
    public void onEvent(int type, Object data) {
        switch (type) {
            case 2:
            case 3:
            case 11:
                if (!this.connection.hasSession()) {
                    this.clear();
                }
        }
    }
}
