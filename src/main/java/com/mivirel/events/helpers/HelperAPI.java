/*
 * Checks OkHttp responses before parsing and turns HTTP status codes into toasts on the main
 * thread. checkResponse is called from network callbacks. It throws for failing codes, returns the
 * body text only for status 200 with a body, and returns null otherwise, so callers must handle
 * both an exception and null.
 */
package com.mivirel.events.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mivirel.events.R;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class HelperAPI {
    //check response before parsing
    public static String checkResponse(final Context context, Response response) throws IOException {
        /*Save status code*/
        final int status = response.code();
        /* Check response */
        if (!response.isSuccessful()) {
            // isSuccessful covers 200 to 299. Any other code, such as 404, posts the not-found
            // toast and throws, which stops the caller's onResponse before any parsing.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, status);
                }
            });
            // The message appends the Response's string form, which carries its code and URL.
            throw new IOException(context.getString(R.string.unexpected_code) + response);
        }
        // read the response body
        ResponseBody jsonResponse = response.body();
        String responseString = null;
        // Other success codes reach here. A 204, for example, returns null and shows the default
        // unexpected-error toast, since showToast has no case for it.
        if (status == 200) {
            if (jsonResponse != null) {
                // string() reads and closes the body, so it can be called only once per response.
                responseString = jsonResponse.string();
            } else {
                showToastOnUiThread(context, status);
            }
        } else {
            showToastOnUiThread(context, status);
        }
        return responseString;
    }

    // toasts must be shown on the UI thread; this may run on a network thread, and the context may
    // be the application's, as for an answer sent from a push
    private static void showToastOnUiThread(final Context context, final int status) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(context, status);
            }
        });
    }

    private static void showToast(Context context, int status) {
        // Only 400, 401, 404 and 500 have their own messages. Every other code, including success
        // codes other than 200, falls to default.
        switch (status) {
            case 400:
                Toast.makeText(context, R.string.check_data, Toast.LENGTH_LONG).show();
                break;
            case 401:
                Toast.makeText(context, R.string.unauthorized, Toast.LENGTH_LONG).show();
                break;
            case 404:
                Toast.makeText(context, R.string.not_found, Toast.LENGTH_LONG).show();
                break;
            case 500:
                Toast.makeText(context, R.string.server_error, Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(context, R.string.unexpected_error, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
