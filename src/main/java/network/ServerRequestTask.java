/*
 * Runs one HTTP GET through AsyncTask: doInBackground fetches on a worker thread and onPostExecute
 * hands the result to the Callback. Only the first URL passed to execute is used.
 */
package network;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import brinetix.support.AppConfig;

/**
 * GETs one URL in the background and hands the body, or null when the request fails, to the
 * callback on the UI thread.
 */
public class ServerRequestTask extends AsyncTask<String, Void, String> {

    public interface Callback {
        void onResult(String result);
    }

    private final Callback callback;

    public ServerRequestTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // The same AppConfig timeout applies to connecting and to each read.
            connection.setConnectTimeout(AppConfig.INSTANCE.getTimeoutMillis());
            connection.setReadTimeout(AppConfig.INSTANCE.getTimeoutMillis());
            // Any status other than 200 gives null, other 2xx codes included.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads until read returns 0 or -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever the response declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early return of null.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread; the callback must handle a null result.
        callback.onResult(result);
    }
}
