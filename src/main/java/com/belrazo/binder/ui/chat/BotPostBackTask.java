/*
 * Sends a bot postback for a chat message. It builds a JSON body describing the current user, the
 * postback text and payload, and the target binder, then POSTs it to the board callback URL for
 * that message. The AsyncTask runs postBack off the main thread, but the HTTP call itself is only
 * enqueued on OkHttp, so the returned code reflects the bot check alone. A result of 0 means the
 * request was queued, and 20 means the message has no bot. onPostExecute hides progress and shows
 * the uninstalled-bot warning for 20.
 */
package com.belrazo.binder.ui.chat;

import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.meetsdk.net.MeetProxySettings;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

public class BotPostBackTask extends AsyncTask {
    private static final String TAG = BotPostBackTask.class.getSimpleName();
    Feed message;
    String payload;
    String text;
    String baseUrl;
    String clientId;
    BaseView view;

    public BotPostBackTask(Feed message, String text, String payload, String clientId, String url, BaseView view) {
        this.message = message;
        this.text = text;
        this.payload = payload;
        this.view = view;
        this.clientId = clientId;
        this.baseUrl = url;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return postBack(message, text, payload, clientId, baseUrl);
    }

    /**
     * Runs on the main thread. The cast is sound because doInBackground always returns postBack's
     * Integer.
     */
    @Override
    protected void onPostExecute(Object result) {
        if (view != null)
            view.hideProgress();

        if ((Integer) result == 20 && view != null)//not installed
        {
            view.showError(BinderSdkManager.getLocalizedString(R.string.warning_bot_unistalled));
        }
        super.onPostExecute(result);
    }

    /**
     * Returns 20 without touching the network when the message has no bot. Otherwise it returns 0
     * right after queuing the request, whatever the server later answers.
     */
    public Integer postBack(Feed message, String text, String payload, String clientId, String urlString) {
        // 20: the bot is not installed
        if (message.getBot() == null) {
            return 20;
        }
        // For example, base "B", binder id "b1" and message id 7 give "B/board/b1/callback/7".
        String url = urlString + "/board/" + message.getBinderId() + "/callback/" + message.getMessageId();
        User1 user = new User1();
        user.id = AppSession.getInstance().getCurrentUser().getId();
        user.name = AppSession.getInstance().getCurrentUser().getName();
        Postback postback = new Postback();
        postback.text = text;
        // A null payload becomes "" so the JSON always carries a payload string.
        postback.payload = payload == null ? "" : payload;
        Target target = new Target();
        target.id = message.getBinderId();
        target.object_type = "binder";
        Event event = new Event();
        event.timestamp = String.valueOf(System.currentTimeMillis());
        event.user = user;
        event.postback = postback;
        event.target = target;
        PostData data = new PostData();
        data.message_id = String.valueOf(message.getMessageId());
        data.binder_id = message.getBinderId();
        data.message_type = "bot_postback";
        // org_id is empty when the message has no binder object.
        data.org_id = message.getBinder() != null ? message.getBinder().getOrgId() : "";
        data.client_id = clientId;
        data.event = event;

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        // The proxy is used only when one is configured. On a proxy authentication challenge, the
        // authenticator retries with basic credentials only if both name and pass are non-empty.
        // Returning null makes OkHttp give up on the challenge.
        if (MeetProxySettings.getInstance().getProxy() != null) {
            clientBuilder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(MeetProxySettings.getInstance().getProxy().proxy, MeetProxySettings.getInstance().getProxy().port)));
            clientBuilder.proxyAuthenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {

                    if (MeetProxySettings.getInstance().getProxy() != null && !TextUtils.isEmpty(MeetProxySettings.getInstance().getProxy().name) && !TextUtils.isEmpty(MeetProxySettings.getInstance().getProxy().pass)) {
                        String credential = Credentials.basic(MeetProxySettings.getInstance().getProxy().name, MeetProxySettings.getInstance().getProxy().pass);
                        return response.request().newBuilder().header("Proxy-Authorization", credential).build();
                    } else {
                        return null;
                    }
                }
            });
        }
        OkHttpClient client = clientBuilder.build();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new Gson().toJson(data));

        Request.Builder builder = new Request.Builder();
        // The session is passed as cookies built from the message's user id and access token.
        builder.header("Cookie", String.format("c_user=%1s; token=%2s;", message.getUserId(), message.getAccessToken()));

        Request request = builder.url(url).post(body).build();
        // The response is only logged and then closed to free the connection. Failures are logged
        // and not reported to the view.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "botPostBack Exception:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "botPostBack result:" + response);
                response.close();
            }
        });

        return 0;
    }

    class PostData {
        @Keep
        @SerializedName("message_id")
        String message_id;
        @Keep
        @SerializedName("message_type")
        String message_type;
        @Keep
        @SerializedName("org_id")
        String org_id;
        @Keep
        @SerializedName("binder_id")
        String binder_id;
        @Keep
        @SerializedName("event")
        Event event;
        @Keep
        @SerializedName("access_token")
        String access_token;
        @Keep
        @SerializedName("client_id")
        String client_id;
    }

    /**
     * Describes the user action: when it happened, who did it, what was posted and which binder it
     * targets.
     */
    class Event {
        @Keep
        @SerializedName("timestamp")
        String timestamp;
        @Keep
        @SerializedName("user")
        User1 user;
        @Keep
        @SerializedName("postback")
        Postback postback;
        @Keep
        @SerializedName("target")
        Target target;
    }

    /**
     * object_type is always "binder" in postBack, with id set to the binder id.
     */
    class Target {
        @Keep
        @SerializedName("id")
        String id;
        @Keep
        @SerializedName("object_type")
        String object_type;
    }

    /**
     * Filled from the current session user.
     */
    class User1 {
        @Keep
        @SerializedName("id")
        String id;
        @Keep
        @SerializedName("name")
        String name;
    }

    /**
     * Carries the button text and its payload string.
     */
    class Postback {
        @Keep
        @SerializedName("payload")
        String payload;
        @Keep
        @SerializedName("text")
        String text;
    }
}
