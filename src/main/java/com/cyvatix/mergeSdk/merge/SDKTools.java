/*
 * Static helpers for an SDK layer: device identity, app configuration, network state, clipboard
 * access and a saved-account list. Identity comes from the Android ID, the telephony device ID, an
 * OAID from the application class, or a stored "imeiCode" preference, chosen by API level. Saved
 * accounts are kept as one "username:password" string, comma-separated, under
 * "sdk_login_info_list" in "sdk_login_preferences". getLoginListFromSharePreferences parses that
 * string and setLoginListToSharePreferences rewrites it, while updateLoginList and deleteLoginList
 * edit an in-memory list and then persist it. The remaining methods read assets, manifest
 * meta-data, APK entries or system services on their own and share no state.
 */
package com.cyvatix.mergeSdk.merge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyvatix.mergeSdk.CyvaTixApplication;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.login.LoginInfo;
import com.cyvatix.mergeSdk.merge.utils.Base64Utils;
import com.cyvatix.mergeSdk.merge.utils.MD5Utils;
import com.cyvatix.mergeSdk.merge.utils.PreferenceStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SDKTools {

    /**
     * Only on API levels above 22, and only when READ_PHONE_STATE is not yet granted, asks for
     * that permission and then for WRITE_EXTERNAL_STORAGE, both with request code 100. The
     * activity receives the outcome in onRequestPermissionsResult. Lower levels grant permissions
     * at install time, so nothing is asked.
     */
    public static void checkPermission(Activity context) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        }
    }

    /**
     * Returns a flat map of versionName and versionCode plus every field declared on Build, keyed
     * by field name; null values are stored as the text "null".
     */
    public static Map<String, String> collectDeviceInfo(Context ctx) {
        Map<String, String> infos = new HashMap<String, String>();
        try {

            PackageManager pm = ctx.getPackageManager();
            // If this lookup throws, the outer catch logs the error and the method returns the map
            // as filled so far, which may be empty.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }

            // getDeclaredFields also lists non-public fields, hence setAccessible. get(null) reads
            // static values, and a field that cannot be read is skipped without stopping the loop.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    Object obj = field.get(null);
                    String value = obj == null ? "null" : obj.toString();
                    infos.put(field.getName(), value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("MergeSDK", "an error occured when collect package info...");
            e.printStackTrace();
        }
        return infos;
    }

    /**
     * Posts the write to the UI thread, so this returns before the text is on the clipboard; uses
     * the older android.text.ClipboardManager, which stores plain text.
     */
    public static void copyToClipBoard(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                ClipboardManager copy = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                copy.setText(text);
            }
        });
    }

    /**
     * Above API 28, the result is "<androidId>-<oaid>" when OAID support is reported, otherwise
     * the saved "imeiCode" preference. At API 28 and below, the result is "<androidId>-<deviceId>"
     * when both parts are non-empty, else the same preference. When that preference is empty, the
     * result is MD5Utils.getMD5 of the current time plus a random int, and that value is not saved
     * here.
     */
    public static String createUUID(Context context) {
        LogUtil.d("VERSION:" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            LogUtil.d("isSupportOaid:" + CyvaTixApplication.isSupportOaid());
            if (CyvaTixApplication.isSupportOaid()) {
                String androidID = CyvaTixApplication.getOaid();
                LogUtil.d("oaid:" + androidID);
                return getAndroidID(context) + "-" + androidID;
            }
            PreferenceStore preferences = new PreferenceStore(context, "common");
            String imeiCode = preferences.getString("imeiCode", "");
            if (TextUtils.isEmpty(imeiCode)) {
                Random random = new Random(100);
                return MD5Utils.getMD5("" + (System.currentTimeMillis() + random.nextInt()));
            }
            LogUtil.d("imeiCode:" + imeiCode);
            return imeiCode;
        } else {
            String androidID = getAndroidID(context);
            String deviceID = getDeviceID(context);

            // The non-short-circuit | evaluates both checks, with the same outcome as ||, because
            // isEmpty has no side effects.
            if (TextUtils.isEmpty(androidID) | TextUtils.isEmpty(deviceID)) {
                PreferenceStore preferences = new PreferenceStore(context, "common");
                String imeiCode = preferences.getString("imeiCode", "");
                if (TextUtils.isEmpty(imeiCode)) {
                    Random random = new Random(100);
                    return MD5Utils.getMD5("" + (System.currentTimeMillis() + random.nextInt()));
                }
                LogUtil.d("imeiCode:" + imeiCode);
                return imeiCode;
            } else {
                LogUtil.d("imei:" + androidID + "-" + deviceID);
                return "" + androidID + "-" + deviceID;
            }
        }

    }

    /**
     * Finds the first entry whose username equals the given one; TextUtils.equals also lets null
     * match null. It then removes that entry and persists the list. Example: with [a, b, c] and
     * "b", key stops at 1 and remove(1) leaves [a, c].
     */
    public static void deleteLoginList(Context context, ArrayList<LoginInfo> loginlist, String username) {
        if (loginlist == null || loginlist.size() == 0)
            return;

        Iterator<LoginInfo> iterator = loginlist.iterator();

        int key = 0;
        while (iterator.hasNext()) {
            LoginInfo loginInfo = iterator.next();
            if (TextUtils.equals(loginInfo.getUsername(), username))
                break;
            else
                key++;
        }
        // No match leaves key equal to the size, so the method returns without touching the list
        // or the stored string.
        if (key == loginlist.size())
            return;
        loginlist.remove(key);

        setLoginListToSharePreferences(context, loginlist);
    }

    /**
     * Lower-cases a non-empty Android ID; null or empty is returned unchanged. getAndroidId below
     * returns the raw value, so the two can differ in letter case.
     */
    public static String getAndroidID(Context context) {
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return !TextUtils.isEmpty(androidID) ? androidID.toLowerCase() : androidID;
    }

    public static String getAndroidId(Context context) {
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return androidID;
    }

    /**
     * Concatenates the lines of an asset file with the line breaks dropped, so "a\nb" becomes
     * "ab". An empty file gives "", and any failure, such as a missing asset, gives null.
     */
    public static String getAssetConfigs(Context context, String filename) {

        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        String resultString = "";

        try {
            inputStreamReader = new InputStreamReader(context.getAssets().open(filename));

            reader = new BufferedReader(inputStreamReader);

            String line;

            StringBuilder builder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            resultString = builder.toString();

        } catch (Exception e) {
            e.printStackTrace();
            resultString = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultString;
    }

    /**
     * Loads a .properties asset into a String map with keys and values trimmed. Returns null for
     * an empty file name or when opening or parsing throws.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName))
            return null;
        Properties props = null;
        Map<String, String> keyValueMap = null;
        try {
            props = new Properties();

            InputStream inputStream = context.getAssets().open(fileName);

            props.load(inputStream);
            inputStream.close();

            if (props != null && props.entrySet() != null) {
                Set<Map.Entry<Object, Object>> propSet = props.entrySet();

                Iterator<Entry<Object, Object>> propIterator = propSet.iterator();

                keyValueMap = new HashMap<String, String>();
                while (propIterator.hasNext()) {
                    Entry<Object, Object> keyValue = propIterator.next();
                    String key = keyValue.getKey().toString().trim();
                    String value = keyValue.getValue().toString().trim();

                    // Properties keys are already unique, so this check matters only when trimming
                    // makes two keys equal; whichever comes first in the unordered iteration is
                    // kept.
                    if (!keyValueMap.containsKey(key)) {
                        keyValueMap.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            keyValueMap = null;
        }
        return keyValueMap;
    }

    /**
     * Does a blocking HTTP GET with a 5-second connect timeout, so callers must be off the main
     * thread. It returns a decoded bitmap only for status 200. A different status, a caught
     * network error or bytes BitmapFactory cannot decode give null.
     */
    public static Bitmap getBitmap(String path) {
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getBrand() {
        String brand = android.os.Build.BRAND;
        if ("".equals(brand)) {
            return "";
        }
        return brand;
    }

    /**
     * Looks at the active connection and, for mobile data, groups the TelephonyManager subtype.
     * The string assigned in the matching branch is logged and returned. Reading the active
     * network needs the ACCESS_NETWORK_STATE permission.
     */
    public static String getCurrentNetType(Context context) {
        String type = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            type = "";
        } else {
            int nType = info.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                type = "";
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                int nSubType = info.getSubtype();
                // 2G network types
                if (nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                        || nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                        || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                        || nSubType == TelephonyManager.NETWORK_TYPE_1xRTT
                        || nSubType == TelephonyManager.NETWORK_TYPE_IDEN) {
                    type = "";
                // 3G network types
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSUPA
                        || nSubType == TelephonyManager.NETWORK_TYPE_EHRPD
                        || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSPAP
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSPA) {
                    type = "";
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_LTE) {
                    type = "";
                } else {
                    type = "";
                }
            }
        }
        Log.e("MergeSDK", "NetType = " + type);
        return type;
    }

    /**
     * Returns the telephony device ID only when READ_PHONE_STATE is granted, otherwise null.
     * createUUID treats null as empty and falls back to the stored code.
     */
    public static String getDeviceID(Context context) {

        String imei = null;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==

                PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        }
        return imei;
    }

    /**
     * Decodes with Base64Utils and builds the String with the platform default charset, which is
     * UTF-8 on Android; null input or any decode exception gives null.
     */
    public static String getFromBASE64(String s) {
        if (s == null)
            return null;
        try {
            byte[] b = Base64Utils.decode(s);
            return new String(b);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Prefers the OAID whenever the application class reports support and returns it as is.
     * Otherwise it returns the lower-cased Android ID, or "" when that is empty.
     */
    public static String getIdfa(Context context) {

        String androidId = null;
        if (CyvaTixApplication.isSupportOaid()) {
            LogUtil.d("oaid");
            androidId = CyvaTixApplication.getOaid();
            return androidId;
        } else {
            androidId = getAndroidID(context);
            if (!TextUtils.isEmpty(androidId)) {
                LogUtil.d("androidId:" + androidId);
                return androidId;
            }
        }
        return "";
    }

    public static String getIpAddress(Context context) {
        String ip = "";
        String netType = getCurrentNetType(context);
        if ("wifi" == netType) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiinfo.getIpAddress();
            ip = (ipAddress & 0xFF) + "." +
                    ((ipAddress >> 8) & 0xFF) + "." +
                    ((ipAddress >> 16) & 0xFF) + "." +
                    (ipAddress >> 24 & 0xFF);
        } else {
            // Walks every interface and address and keeps the last non-loopback address seen,
            // which may be IPv6 or link-local; if none is found, the result stays "".
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            ip = inetAddress.getHostAddress().toString();
                        }
                    }
                }
            } catch (SocketException ex) {
                Log.e("getIpAddress", ex.toString());
            }
        }
        Log.e("MergeSDK", "" + ip);
        return ip;
    }

    /**
     * Opens the installed APK as a zip and takes the first entry whose name starts with prestr,
     * returning the text after the first underscore in that name. Example: entry
     * "META-INF/channel_abc_1" gives "abc_1". It returns null when nothing matches, when the match
     * has no text after an underscore, or when the APK cannot be read.
     */
    public static String getLogicChannel(Context context, String prestr) {
        String apkPath = context.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        String channel = null;
        // Appending to "" turns a null prefix into the text "null", so startsWith is never passed
        // null.
        prestr = "" + prestr;
        try {
            zipFile = new ZipFile(apkPath);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // only the first entry with the prefix is considered
                if (entryName.startsWith(prestr)) {
                    if (!TextUtils.isEmpty(entryName)) {
                        String[] split = entryName.split("_");
                        if (split != null && split.length >= 2) {
                            // The cut is at the first underscore of the whole entry name, so an
                            // underscore inside prestr itself moves the cut into the prefix.
                            channel = entryName.substring(split[0].length() + 1);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return channel;
    }

    /**
     * Splits the stored string on "," into entries and each entry on ":" keeping trailing empties,
     * so "bob:" yields an empty password. An entry without ":" throws and is caught, and the
     * entries parsed before it are returned; the list is never null.
     */
    public static ArrayList<LoginInfo> getLoginListFromSharePreferences(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sdk_login_preferences",
                Context.MODE_PRIVATE);
        String loginInfoString = null;

        ArrayList<LoginInfo> loginlist = null;

        try {
            loginlist = new ArrayList<LoginInfo>();

            loginInfoString = sp.getString("sdk_login_info_list", "");
            if (Boolean.valueOf(!TextUtils.isEmpty(loginInfoString))) {

                String[] entries = loginInfoString.split(",");

                for (String entry : entries) {
                    String[] fields = entry.split(":", -1);

                    String username = fields[0];
                    String password = fields[1];

                    LoginInfo loginInfo = new LoginInfo(username, password);
                    loginlist.add(loginInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginlist;
    }

    /**
     * Returns the manifest meta-data value for key through toString, so a numeric value such as
     * 123 comes back as "123". It returns null when there is no meta-data, the key is absent or
     * the package lookup fails.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (appinfo.metaData == null)
                return null;
            if (appinfo.metaData.containsKey(key)) {
                Object obj = appinfo.metaData.get(key);
                return obj.toString();
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getModel() {
        String model = android.os.Build.MODEL;
        if ("".equals(model)) {
            return "";
        }
        return model;
    }

    /**
     * Looks a resource up by name in the app's own package, e.g. ("splash", "drawable");
     * getIdentifier returns 0 when no such resource exists.
     */
    public static int getResourceId(Activity activity, String id, String resourceType) {
        String package_name = activity.getPackageName();
        return activity.getResources().getIdentifier(id, resourceType, package_name);
    }

    /**
     * Reads from the same "sdk_preferences" file that setSharePreferences writes; a missing key
     * gives "".
     */
    public static String getSharePreferences(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("sdk_preferences", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Runs the read on the UI thread and blocks the caller until it completes. runOnUiThread runs
     * the task at once when already on the UI thread, so a main-thread caller does not deadlock.
     * Returns "" when there is no text, the read throws or the wait is interrupted.
     */
    public static String getClipboardText(final Activity activity) {

        FutureTask<String> futureTask = new FutureTask<String>(new Callable<String>() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public String call() throws Exception {
                ClipboardManager copy = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

                if (copy.hasText()) {
                    CharSequence text = copy.getText();
                    return text.toString();
                }
                return "";
            }
        });
        activity.runOnUiThread(futureTask);
        try {
            return futureTask.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getVersion() {
        String version = android.os.Build.VERSION.RELEASE;
        return version;
    }

    /**
     * Runs the given path as a command and reads only the first output line. It returns true when
     * that line has at least 4 characters and the fourth is 's' or 'x', as in "-rwsr-xr-x". An
     * IOException from starting or reading gives false, and the process is destroyed in every
     * case.
     */
    private static boolean canExecute(String path) {

        BufferedReader in = null;

        Process process = null;

        try {
            process = Runtime.getRuntime().exec(path + "");
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String result = in.readLine();
            if (result != null && result.length() >= 4) {
                char flag = result.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    /**
     * Returns "1" when /system/bin/su, or failing that /system/xbin/su, both exists and passes
     * canExecute; otherwise "0". The || short-circuits, so canExecute never runs for a missing
     * file.
     */
    public static String isRoot() {
        String root = "0";
        if ((!new File("/system/bin/su").exists()) || (!canExecute("/system/bin/su"))) {
            if ((!new File("/system/xbin/su").exists()) || (!canExecute("/system/xbin/su"))) {

            } else {
                root = "1";
            }
        } else {
            root = "1";
        }
        return root;
    }

    /**
     * Reports "1" only for an active Wi-Fi connection; no active network or any other type gives
     * "0".
     */
    public static String isWifi(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = conMan.getActiveNetworkInfo();
        if ((info != null && info.getType() == ConnectivityManager.TYPE_WIFI))
            return "1";
        else
            return "0";
    }

    /**
     * Returns true when the device has no default light sensor; the boxed result is never null.
     */
    public static Boolean notHasLightSensorManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (sensor == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the list as "user1:pass1,user2:pass2" and removes the trailing comma. There is no
     * escaping, so a username or password containing "," or ":" does not parse back the same way.
     * A null list throws inside the try, and "" is stored, which clears the saved list.
     */
    public static void setLoginListToSharePreferences(Context context, ArrayList<LoginInfo> loginInfolist) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("sdk_login_preferences",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        StringBuilder loginInfoList = new StringBuilder();

        try {
            Iterator<LoginInfo> iterator = loginInfolist.iterator();

            while (iterator.hasNext()) {
                LoginInfo loginInfo = iterator.next();

                loginInfoList.append(loginInfo.getUsername());
                loginInfoList.append(":");
                loginInfoList.append(loginInfo.getPassword());
                loginInfoList.append(",");
            }
            // Every appended entry is at least ":" plus ",", so length above 1 means a trailing
            // comma is present.
            if (loginInfoList.length() > 1) {

                loginInfoList.deleteCharAt(loginInfoList.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        editor.putString("sdk_login_info_list", loginInfoList.toString());

        // commit writes synchronously before returning, so a following read sees the new string.
        editor.commit();
    }

    public static void setSharePreferences(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("sdk_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Persists the list after placing this account at the end, so the list runs from oldest to
     * most recent use. An existing username is removed from its old slot and re-added with the new
     * password. loginlist and its stored usernames must be non-null, because equals is called on
     * each saved name.
     */
    public static void updateLoginList(Context context, ArrayList<LoginInfo> loginlist, String username, String password) {
        LoginInfo loginInfo;
        if (loginlist.size() <= 0) {
            loginInfo = new LoginInfo(username, password);
        } else {

            Iterator<LoginInfo> iterator = loginlist.iterator();

            int key = 0;

            while (iterator.hasNext()) {
                LoginInfo savedInfo = iterator.next();

                if (savedInfo.getUsername().equals(username))
                    break;
                key++;
            }

            // key equal to the size means a new username. When 6 or more entries are already
            // saved, index 0 is dropped first, so 6 saved accounts plus a new one still leaves 6.
            if (key >= loginlist.size()) {
                if (key >= 6) {
                    loginlist.remove(0);
                }
                loginInfo = new LoginInfo(username, password);
            } else {
                loginlist.remove(key);
                loginInfo = new LoginInfo(username, password);
            }
        }
        loginlist.add(loginInfo);
        setLoginListToSharePreferences(context, loginlist);
    }


}
