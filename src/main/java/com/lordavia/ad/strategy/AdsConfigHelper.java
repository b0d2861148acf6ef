/*
 * Loads the ad configuration in the background and hands it to the Context when that Context
 * implements ConfigCallback. The local path reads the JSON last saved from the network, else an
 * assets file, else the built-in sample, and reports expiry by comparing the saved fetch time with
 * the update cycle. The remote path builds a URL from the package name, channel and variant, then
 * downloads and parses the JSON. On success it saves the raw text and the fetch time in the
 * "remote_config" preferences, which is where the next local load looks first.
 */
package com.lordavia.ad.strategy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lordavia.ad.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 广告配置帮助类
 */

public class AdsConfigHelper {
    /**
     * 读取本地AdsConfig配置
     *
     * @param assetsName assets文件夹下的json文件名
     */
    public static void loadLocalConfig(Context context, String assetsName) {
        LocalConfigTask task = new LocalConfigTask(context, assetsName);
        // From Honeycomb on, execute() runs tasks one at a time on a shared serial executor; the
        // thread pool lets this load run alongside other tasks, and fetchRemoteConfig makes the
        // same choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * 获取远程的AdsConfig配置
     */
    public static void fetchRemoteConfig(Context context) {
        fetchRemoteConfig(context, null, null);
    }

    /**
     * 获取远程的AdsConfig配置，可以设置渠道和方案
     *
     * @param channel 渠道
     * @param variant 方案
     */
    public static void fetchRemoteConfig(Context context, @Nullable String channel, @Nullable String variant) {
        RemoteConfigTask task = new RemoteConfigTask(context);
        task.setChannel(channel);
        task.setVariant(variant);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    static class LocalConfigTask extends AsyncTask<String, Void, AdsConfig> {
        private String packageName;
        private SharedPreferences preferences;
        private AssetManager assets;

        private ConfigCallback callback;

        private String assetName;

        public LocalConfigTask(Context context, String assetName) {
            packageName = context.getPackageName();
            assets = context.getAssets();
            this.assetName = assetName;
            // Shares the "remote_config" file with RemoteConfigTask, which writes the
            // "ads_strategy" JSON and the "ads_update_time" seconds read here.
            preferences = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
            // Only a Context that implements ConfigCallback receives results; for any other
            // Context the task still runs, but its result goes nowhere.
            if (context instanceof ConfigCallback) {
                callback = (ConfigCallback) context;
            }
        }

        @Override
        protected AdsConfig doInBackground(String... params) {
            return readConfig(params);
        }

        protected AdsConfig readConfig(String... params) {
            // Saved remote JSON wins over the assets file; the asset is opened only when nothing
            // has been saved. Parse or read failures are logged and leave the result null.
            String json = preferences.getString("ads_strategy", "");
            AdsConfig adsConfig = null;
            try {
                if (!TextUtils.isEmpty(json)) {
                    adsConfig = new Gson().fromJson(json, AdsConfig.class);
                } else if (!TextUtils.isEmpty(assetName)) {
                    InputStream is = assets.open(assetName);
                    Reader reader = new InputStreamReader(is);
                    adsConfig = new Gson().fromJson(reader, AdsConfig.class);
                    reader.close();
                }
            } catch (JsonSyntaxException e) {
                Log.e("AdsConfigHelper", String.valueOf(e.getMessage()));
            } catch (IOException e) {
                Log.e("AdsConfigHelper", String.valueOf(e.getMessage()));
            }
            return adsConfig;
        }

        @Override
        protected void onPostExecute(AdsConfig adsConfig) {
            applyConfig(adsConfig);
        }

        protected void applyConfig(AdsConfig adsConfig) {
            long lastUpdateTime = preferences.getLong("ads_update_time", 0);
            if (adsConfig == null) {
                // With nothing readable, the sample config is delivered and the saved time is
                // treated as zero, so duration becomes the full hours since the epoch and the
                // config is reported expired unless its cycle is longer.
                adsConfig = AdsConfig.getSampleAdConfiguration(packageName);
                lastUpdateTime = 0;
            }
            // The saved time is in seconds, so both sides are in seconds before dividing by 3600;
            // a fetch 7200 seconds ago gives a duration of 2.0 hours.
            float duration = (System.currentTimeMillis() / 1000.0f - lastUpdateTime) / 3600.0f;//小时
            if (callback != null) {
                // The config is delivered first with online false; onConfigExpired follows in the
                // same call when the cycle's hours are less than the elapsed hours.
                callback.onConfigLoaded(adsConfig, false);
                if (adsConfig.getUpdateCycle() != null && adsConfig.getUpdateCycle().getHours() < duration) {//已经过期
                    callback.onConfigExpired();
                }
            }
        }
    }

    /**
     * 远程获取AdsConfig配置文件
     */
    static class RemoteConfigTask extends AsyncTask<String, Void, AdsConfig> {
        private String packageName;
        private SharedPreferences preferences;
        private boolean online;
        private String channel;
        private String variant;

        private ConfigCallback callback;

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setVariant(String variant) {
            this.variant = variant;
        }

        public RemoteConfigTask(Context context) {
            packageName = context.getPackageName();
            preferences = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
            // Connectivity is checked once, when the task is built; if the device is offline then,
            // requestConfig makes no request and returns null.
            online = NetworkUtils.isNetworkAvailable(context);
            if (context instanceof ConfigCallback) {
                callback = (ConfigCallback) context;
            }
        }

        @Override
        protected AdsConfig doInBackground(String... params) {
            return requestConfig(params);
        }

        protected AdsConfig requestConfig(String... params) {
            AdsConfig adsConfig = null;
            if (online) {
                // Dots become underscores: package com.demo.app gives com_demo_app, used both as a
                // file name and as a directory.
                String pkgName = packageName.replaceAll("\\.", "\\_");
                String url;
                String filename = pkgName + ".json";
                // A stored override replaces the default base and is appended to directly, so it
                // must end with a slash.
                StringBuilder urlBuilder = new StringBuilder(preferences.getString("ads_config_url", "https://adremoteconfig.example/"));
                // Without a variant the URL is base + [channel/] + com_demo_app.json, e.g.
                // base/store/com_demo_app.json. With variant b it is base + com_demo_app/ +
                // [channel/] + b/ + config.json, e.g. base/com_demo_app/store/b/config.json.
                if (TextUtils.isEmpty(variant)) {
                    if (!TextUtils.isEmpty(channel)) {
                        urlBuilder.append(channel + "/");
                    }
                    urlBuilder.append(filename);
                } else {
                    urlBuilder.append(pkgName + "/");
                    if (!TextUtils.isEmpty(channel)) {
                        urlBuilder.append(channel + "/");
                    }
                    if (!TextUtils.isEmpty(variant)) {
                        urlBuilder.append(variant + "/");
                    }
                    urlBuilder.append("config.json");
                }
                url = urlBuilder.toString();
                Request request = new Request.Builder().url(url).build();
                // Both connect and read time out after 10 seconds; the call runs synchronously on
                // the background thread.
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).build();
                try {
                    Response response = client.newCall(request).execute();
                    if (response != null) {
                        int code = response.code();
                        // Only 404 and 500 are rejected; any other status with a body is parsed,
                        // and a body that is not valid JSON ends in the JsonSyntaxException
                        // branch.
                        if (code != 404 && code != 500 && response.body() != null) {
                            String ret = response.body().string();
                            if (!TextUtils.isEmpty(ret)) {
                                adsConfig = new Gson().fromJson(ret, AdsConfig.class);
                                if (adsConfig != null) {
                                    // The raw text is saved as is, and the time in whole seconds,
                                    // the unit applyConfig expects; apply writes asynchronously.
                                    preferences.edit().putString("ads_strategy", ret).
                                            putLong("ads_update_time", System.currentTimeMillis() / 1000).apply();
                                }
                            }
                        }
                        response.close();
                    }
                } catch (IOException e) {
                    Log.e("AdsConfigHelper", String.valueOf(e.getMessage()));
                } catch (JsonSyntaxException e) {
                    Log.e("AdsConfigHelper", String.valueOf(e.getMessage()));
                }
            }

            return adsConfig;
        }

        @Override
        protected void onPostExecute(AdsConfig adsConfig) {
            deliverConfig(adsConfig);
        }

        protected void deliverConfig(AdsConfig adsConfig) {
            super.onPostExecute(adsConfig);
            // A null result, whether from being offline, a rejected status or a parse error,
            // produces no callback at all.
            if (callback != null && adsConfig != null) {
                callback.onConfigLoaded(adsConfig, true);
            }
        }
    }


    /**
     * 配置文件加载回调
     */
    public interface ConfigCallback {

        /**
         * 配置文件已经加载
         *
         * @param online    是否是远程拉取的配置文件
         */
        void onConfigLoaded(AdsConfig adsConfig, boolean online);

        /**
         * 配置文件已经过期
         */
        void onConfigExpired();
    }
}
