/* Stand-in for the Facebook SDK's GraphRequest, answering from a small in-memory graph instead of the network:
 * four users who are all friends of each other, the app requests that FacebookActivity's game request screen adds,
 * and likes. executeAsync answers on a background thread and calls back on the main thread. Paths:
 * GET /me/invitable_friends (the user's friends with id, name, picture), GET /me/apprequests (requests sent to the
 * user), GET /{request-id} (that request to the user) or /{request-id}_{user-id}, DELETE /{request-id}_{user-id}.
 * "me" is the access token's user; without a token, or for an unknown path or object, the answer is a graph error. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private static final String[][] USERS = {
            {"10001", "Ada Moss"}, {"10002", "Ben Reed"}, {"10003", "Cleo Hart"}, {"10004", "Dan Fox"}};
    /** App requests by "<request-id>_<recipient-id>". */
    private static final Map<String, JSONObject> REQUESTS = new LinkedHashMap<>();
    /** "<user-id> <object-id>" of each like. */
    private static final Set<String> LIKES = new HashSet<>();
    private static long lastId = 1000000000L;

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    /** The in-memory graph takes no parameters. */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public void executeAsync() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            GraphResponse response;
            try {
                response = answer();
            } catch (JSONException e) {
                response = error("GraphMethodException", e.getMessage());
            }
            final GraphResponse finalResponse = response;
            mainHandler.post(() -> callback.onCompleted(finalResponse));
        }).start();
    }

    private GraphResponse answer() throws JSONException {
        if (accessToken == null) {
            return error("OAuthException", "An active access token must be used to query information about the current user.");
        }
        String me = accessToken.getUserId();
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        synchronized (GraphRequest.class) {
            if (httpMethod == HttpMethod.DELETE) {
                if (REQUESTS.remove(path) == null) {
                    return missing(path);
                }
                return new GraphResponse(new JSONObject().put("success", true), null);
            }
            JSONArray data = new JSONArray();
            if (path.equals("me/invitable_friends")) {
                for (String friendId : friendIds(me)) {
                    JSONObject picture = new JSONObject().put("data", new JSONObject()
                            .put("is_silhouette", false)
                            .put("url", "https://graph.facebook.com/" + friendId + "/picture"));
                    data.put(user(friendId).put("picture", picture));
                }
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
            if (path.equals("me/apprequests")) {
                for (JSONObject request : REQUESTS.values()) {
                    if (request.getJSONObject("to").getString("id").equals(me)) {
                        data.put(new JSONObject(request.toString()));
                    }
                }
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
            JSONObject request = REQUESTS.get(path.contains("_") ? path : path + "_" + me);
            if (request == null) {
                return missing(path);
            }
            return new GraphResponse(new JSONObject(request.toString()), null);
        }
    }

    private static GraphResponse missing(String path) {
        return error("GraphMethodException", "Unsupported request. Object with ID '" + path + "' does not exist.");
    }

    private static GraphResponse error(String type, String message) {
        JSONObject error = new JSONObject();
        try {
            error.put("type", type).put("message", message);
        } catch (JSONException ignored) {
        }
        return new GraphResponse(null, error);
    }

    private static JSONObject user(String id) throws JSONException {
        JSONObject user = new JSONObject().put("id", id);
        for (String[] u : USERS) {
            if (u[0].equals(id)) {
                user.put("name", u[1]);
            }
        }
        return user;
    }

    static synchronized long nextId() {
        return ++lastId;
    }

    static synchronized ArrayList<String> friendIds(String userId) {
        ArrayList<String> ids = new ArrayList<>();
        for (String[] u : USERS) {
            if (!u[0].equals(userId)) {
                ids.add(u[0]);
            }
        }
        return ids;
    }

    /** Adds an app request from the user to each recipient; returns the request id. */
    static synchronized String addRequest(String fromId, ArrayList<String> recipients, String message) {
        String requestId = String.valueOf(nextId());
        try {
            for (String toId : recipients) {
                REQUESTS.put(requestId + "_" + toId, new JSONObject()
                        .put("id", requestId + "_" + toId)
                        .put("from", user(fromId))
                        .put("to", user(toId))
                        .put("message", message));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return requestId;
    }

    /** Likes the object for the user, or takes the like back; true if it is liked now. */
    static synchronized boolean toggleLike(String userId, String objectId) {
        String like = userId + " " + objectId;
        if (LIKES.remove(like)) {
            return false;
        }
        LIKES.add(like);
        return true;
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
