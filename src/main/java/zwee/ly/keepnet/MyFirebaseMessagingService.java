/*
 * Wraps the device registration call in an AsyncTask so the request runs off the main thread, with
 * the outcome only logged afterwards on the main thread.
 */
package zwee.ly.keepnet;

import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import zwee.ly.c2.android.OkHttp;
import zwee.ly.c2.android.Utils;

/**
 * Holds the device registration with the competition server.
 */
public class MyFirebaseMessagingService {

    /**
     * Sends the device token (params[0]) to the server for the logged-in team.
     */
    public static class RegisterDevice extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result;
            try {
                // params[0] must be given, or the array access throws before any request.
                String url = "register?Token=" + params[0];
                Utils.Log(url);
                String data = OkHttp.getDataWithToken(url);
                Utils.Log(data);
                result = new JSONObject(data);
                return result;
            } catch (JSONException e) {
                Utils.Log("JSONException: " + e.getMessage());
            } catch (IOException e) {
                Utils.Log("IOException " + e.getMessage());
            }
            // Both parse and network failures end here, so onPostExecute receives null.
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            // Nothing retries or stores the outcome; a failure is only logged.
            if (result != null) {
                Utils.Log("RESULT " + result.toString());
            } else Utils.Log("-Register Request Failed-");
        }
    }
}
