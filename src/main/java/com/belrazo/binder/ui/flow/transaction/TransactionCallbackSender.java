/*
 * Posts a transaction step's button submission to the callback URL carried in TransactionData and
 * reports the outcome to a TransactionFlowView. The constructor sends at once, so creating the
 * object is the whole use. sendCallback builds a JSON body from CallbackPayload, enqueues it with
 * OkHttp, and routes both failure and response into onResponse. onResponse always hides progress
 * and then calls at most one of onSubmitSuccess, onSubmitError or onSubmitFailure.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.text.TextUtils;

import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to the callback URL and process the response.
 */
public class TransactionCallbackSender {

    private static final String TAG = "TransactionCallbackSender";

    TransactionFlowView view;
    TransactionData transactionData;

    /**
     * Construct an object of TransactionCallbackSender and send.
     */
    public TransactionCallbackSender(TransactionData transactionData, TransactionFlowView view) {
        this.view = view;
        this.transactionData = transactionData;
        //Auto send
        sendCallback(transactionData);
    }

    /**
     * Handle the callback response.
     */
    protected void onResponse(Object obj) {
        // OkHttp's enqueue runs this on its callback thread, not the main thread, so every view
        // call here happens off the UI thread.
        if (null != view) {
            view.hideProgress();
        }
        Response response = (Response) obj;
        Log.i(TAG, "onPostExecute response =" + response);
        if (response == null) {
            if (null != view) {
                view.onSubmitFailure();
            }
        } else {
            // Only HTTP 200 leads to parsing. Any other value is reported as onSubmitFailure.
            if (response.code() == 200) {
                try {
                    // getString needs a "code" string, and an "error" object, if present, must
                    // carry "message". Example: {"code":"RESPONSE_SUCCESS"} gives onSubmitSuccess,
                    // while the same code with error.message "busy" gives onSubmitError("busy").
                    JSONObject JsonObj = new JSONObject(response.body().string());
                    String code = JsonObj.getString("code");
                    String message = "";
                    JSONObject errorJsonObj = JsonObj.optJSONObject("error");
                    if (errorJsonObj != null) {
                        message = errorJsonObj.getString("message");
                    }

                    // Success needs both an empty message and the RESPONSE_SUCCESS code. Any other
                    // code with no message calls onSubmitError with an empty string.
                    if (!TextUtils.isEmpty(message) || !TextUtils.equals(code, "RESPONSE_SUCCESS")) {
                        if (view != null) {
                            view.onSubmitError(message);
                        }
                    } else {
                        if (view != null) {
                            view.onSubmitSuccess();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (null != view) {
                        view.onSubmitFailure();
                    }
                }
            } else {
                if (null != view) {
                    view.onSubmitFailure();
                }
            }
        }
    }

    /**
     * Send a callback to the callback URL.
     */
    public void sendCallback(final TransactionData callbackData) {
        String url = callbackData.getCallbackUrl();

        CallbackPayload callbackPayload = new CallbackPayload();

        callbackPayload.transactionId = String.valueOf(callbackData.getTransactionId());
        callbackPayload.stepId = callbackData.getStepId();
        callbackPayload.buttonId = callbackData.getButtonId();
        callbackPayload.payload = callbackData.getPayload();

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // callTimeout bounds the whole call, in seconds, by the step's timeout; in OkHttp a value
        // of 0 means no limit.
        okHttpClientBuilder.callTimeout(callbackData.getStepTimeout(), TimeUnit.SECONDS);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();

        String content = new Gson().toJson(callbackPayload);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), content);
        Request.Builder postBuilder = new Request.Builder();
        postBuilder.url(url);
        postBuilder.post(requestBody);
        Request request = postBuilder.build();
        // A new client is built for each send. Network errors reach onResponse as null, which
        // reports onSubmitFailure.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                TransactionCallbackSender.this.onResponse(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                TransactionCallbackSender.this.onResponse(response);
            }
        });
    }

    /**
     * What the callback URL receives: which transaction step and button was submitted, with the
     * step's payload.
     */
    static class CallbackPayload {
        @SerializedName("transaction_id")
        String transactionId;
        @SerializedName("step_id")
        String stepId;
        @SerializedName("button_id")
        String buttonId;
        @SerializedName("payload")
        String payload;
    }
}
