package com.belrazo.binder.ui.flow.transaction;

import android.text.TextUtils;

import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.util.Log;

import g.a0;
import g.u;
import g.v;
import g.y;
import g.z;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to the callback URL and process the response.
 */
public class TransactionCallbackSender {

    private static final String TAG = "e";

    TransactionFlowView view;
    TransactionData transactionData;

    /**
     * Construct an object of TransactionCallbackSender and send.
     */
    public TransactionCallbackSender(TransactionData transactionData, TransactionFlowView view) {
        // Sending starts from the constructor, so creating an instance fires the request.
        this.view = view;
        this.transactionData = transactionData;
        //Auto send
        sendCallback(transactionData);
    }

    /**
     * Handle the callback response.
     */
    protected void onResponse(Object obj) {
        // Progress is hidden first, on every path, before the result is checked.
        if (null != view) {
            view.hideProgress();
        }
        a0 response = (a0) obj;
        Log.i(TAG, "onPostExecute response =" + response);
        if (response == null) {
            if (null != view) {
                view.onSubmitFailure();
            }
        } else {
            // Only 200 from c() leads to parsing. Any other value is reported as onSubmitFailure.
            if (response.c() == 200) {
                try {
                    JSONObject JsonObj = new JSONObject(response.a().e());
                    String code = JsonObj.getString("code");
                    String message = "";
                    JSONObject errorJsonObj = JsonObj.optJSONObject("error");
                    if (errorJsonObj != null) {
                        message = errorJsonObj.getString("message");
                    }

                    // Success needs code "RESPONSE_SUCCESS" and no error message. Any other code,
                    // or a non-empty error.message, goes to onSubmitError.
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

        String.valueOf(callbackData.getTransactionId());
        callbackData.getStepId();
        callbackData.getButtonId();
        callbackData.getPayload();

        v.b_2 okHttpClientBuilder = new v.b_2();
        // The step timeout is applied in seconds.
        okHttpClientBuilder.a(callbackData.getStepTimeout(), TimeUnit.SECONDS);
        v okHttpClient = okHttpClientBuilder.a();

        String content = new c.g.c.f_2().a(callbackPayload);
        // The body is sent with content type application/json.
        z requestBody = z.a(u.a("application/json"), content);
        y.a_2 postBuilder = new y.a_2();
        postBuilder.b(url);
        postBuilder.a(requestBody);
        y request = postBuilder.a();
        okHttpClient.a(request).a(new g.f_2() {
            @Override
            public void a(g.e_2 call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void a(g.e_2 call, a0 response) throws IOException {
                onResponse(response);
            }
        });
    }

    class CallbackPayload {

    }
}
