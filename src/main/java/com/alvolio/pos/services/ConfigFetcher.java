/*
 * Downloads a JSON configuration over HTTPS on one background thread and copies selected string
 * fields into the "imenu" SharedPreferences. updateConfigInBackground submits a task that calls
 * fetchConfig and, when the result is not "{}", calls saveConfigToPreferences. The returned Future
 * yields true only in that case. Because the executor has a single thread, overlapping calls run
 * one after another in the order they were submitted.
 */
package com.alvolio.pos.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class ConfigFetcher {
    private static final String CONFIG_URL = "https://adminapi.posvendor.example/config.json?v=1.0";
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public static Future<Boolean> updateConfigInBackground(final Context context) {
        return executorService.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    String configJson = fetchConfig();
                    // fetchConfig returns "{}" on any failure, so that string means there is no
                    // update; a server body of exactly "{}" is also treated as nothing to save. A
                    // body that fails to parse is logged inside saveConfigToPreferences, but this
                    // task still returns true.
                    if (!configJson.equals("{}")) {
                        saveConfigToPreferences(context, configJson);
                        return true;
                    }
                } catch (Exception e) {
                    Log.e("ConfigFetcher", "Error updating config", e);
                }
                return false;
            }
        });
    }

    private static String fetchConfig() {
        try {
            URL url = new URL(CONFIG_URL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            // A server that stalls ends this fetch, so later updates on the single thread still run.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);

            int responseCode = conn.getResponseCode();
            // Only HTTP 200 is read. Any other status falls through to the "{}" result without
            // reading the body.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                // readLine drops line terminators, so multi-line JSON is joined into one line,
                // which JSONObject still parses the same way.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                conn.disconnect();
                return response.toString();
            }
        } catch (Exception e) {
            Log.e("ConfigFetcher", "Error fetching config", e);
        }
        return "{}";
    }

    private static void saveConfigToPreferences(Context context, String configJson) {
        try {
            JSONObject jsonObject = new JSONObject(configJson);
            SharedPreferences prefs = context.getSharedPreferences("imenu", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // Each key missing from the JSON is stored as "", which overwrites any earlier value
            // for that key instead of keeping it.
            editor.putString("IMResource", jsonObject.optString("IMResource", ""));
            editor.putString("IMServiceName", jsonObject.optString("IMServiceName", ""));
            editor.putString("IMHost", jsonObject.optString("IMHost", ""));

            editor.putString("TAPConfirmURL", jsonObject.optString("TAPConfirmURL", ""));
            editor.putString("OrdToImgURL", jsonObject.optString("OrdToImgURL", ""));
            editor.putString("TestOrdToImgURL", jsonObject.optString("TestOrdToImgURL", ""));
            editor.putString("LogToServerURL", jsonObject.optString("LogToServerURL", ""));
            editor.putString("MasterPIN", jsonObject.optString("MasterPIN", ""));

            // apply commits to memory at once and writes to disk asynchronously, so the task can
            // return before the file is written.
            editor.apply();
        } catch (Exception e) {
            Log.e("ConfigFetcher", "Error saving config", e);
        }
    }
}
