/*
 * Shows the app catalogue from more_apps_url in a vertical list. onCreate optionally switches the
 * locale, sets up the list with an empty SnapAdapter and starts the request. When the response
 * arrives, the JSON becomes a list of Apps. showApps then marks this app's entry as the footer and
 * adds all the apps as one row.
 */
package com.alvilix.moreapps;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvilix.moreapps.models.Apps;
import com.alvilix.moreapps.utils.MyHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;

/**
 * Lists the apps of the catalogue server: the other apps in one row, this app in the footer. The
 * "langCode" extra sets the language of the screen.
 */
public class MoreApps extends AppCompatActivity {

    /**
     * This app's package; SnapAdapter leaves it out of the rows.
     */
    public static String appPackage;

    private SnapAdapter mSnapAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the request starts, so it already holds this package when showApps compares
        // store IDs.
        appPackage = getPackageName();
        String langCode = getIntent().getStringExtra("langCode");
        if (langCode != null) {
            // The configuration is copied, then changed and applied. This must happen before
            // setContentView so the layout and the getString calls below use the new language.
            Configuration config = new Configuration(getResources().getConfiguration());
            config.setLocale(new Locale(langCode));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_more_apps);

        RecyclerView list = findViewById(R.id.more_apps_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mSnapAdapter = new SnapAdapter();
        list.setAdapter(mSnapAdapter);
        loadApps();
    }

    private void loadApps() {
        MyHttpClient.get(this, getString(R.string.more_apps_url), new RequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                List<Apps> apps = new Gson().fromJson(new String(responseBody, StandardCharsets.UTF_8),
                        new TypeToken<List<Apps>>() {}.getType());
                showApps(apps);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the list stays empty and nothing retries.
                Log.e("MoreApps", "Catalogue not loaded: " + error);
            }
        });
    }

    private void showApps(List<Apps> apps) {
        for (Apps app : apps) {
            // The match ignores case. If several entries match, the last one ends up as the
            // footer; if none match, setFooter is never called.
            if (app.getStoreID().equalsIgnoreCase(appPackage)) mSnapAdapter.setFooter(app);
        }
        mSnapAdapter.addSnap(new Snap(Gravity.START, getString(R.string.more_apps_title), new ArrayList<>(apps)));
        // Redraws the whole list; a second call to showApps would add a second row.
        mSnapAdapter.notifyDataSetChanged();
    }
}
