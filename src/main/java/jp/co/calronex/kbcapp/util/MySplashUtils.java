/*
 * Keeps a local cache of splash images whose display windows come from a server list, and picks
 * the image for the current time. setContext() must run first, since every method reads the static
 * context. checkServerData() fetches the JSON array off the main thread. parseServerData() then
 * downloads each image whose window has started or starts within a week, stores "start,end" under
 * the entry id in a private SharedPreferences file, and deletes cached files whose id the server
 * no longer lists. getNowSplashImagePath() maps the current time to one saved imageDir/<id>.png
 * path.
 */
package jp.co.calronex.kbcapp.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySplashUtils {
    // JSONデータURL
    private static final String SERVER_URL = "https://api.splash.example/api/interface/splash/get_splash_list.php";
    // 保持するSP名
    private static final String mSpPrefName = "jp.co.calronex.kbcapp.util.splashprefs";
    // Activity
    private static Context mContext;

    //データベースimg取得・更新機能
    /**
     * Context
     * @param context
     */
    public static void setContext(Context context){
        // Held statically and read by every later call, including the task callbacks.
        mContext = context;
    }
    /**
     * データベースチェック
     */
    public static void checkServerData() {
        // The GET runs in doInBackground, and onPostExecute runs on the main thread, so parsing
        // and the follow-up downloads start from there. An IOException yields null, and the
        // refresh is skipped without touching stored data.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                HttpManager http = new HttpManager();
                try {
                    return http.doGet(SERVER_URL);
                } catch (IOException ignored) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String responseBody) {
                if (responseBody != null) {
                    parseServerData(responseBody);
                }
            }
        }.execute();
    }

    /**
     * json 解析
     * @param json
     */
    public static void parseServerData(String json) {
        try {
            JSONArray splashArray = new JSONArray(json);

            // Each key is a splash id and each value is "startDate,endDate" as received; a key is
            // written only for an entry whose image has been saved.
            SharedPreferences pref = mContext.getSharedPreferences(mSpPrefName, Context.MODE_PRIVATE);

            String id;
            String imageUrl;
            String startDate;
            String endDate;

            Log.i("Splash Test", "start: ");
            // A missing field or non-object element throws JSONException, which ends the loop and
            // skips cleanup for this run; entries already handled keep their changes.
            for (int i = 0; i < splashArray.length(); i++) {
                JSONObject jsonObject = splashArray.getJSONObject(i);
                id = jsonObject.getString("id");
                imageUrl = jsonObject.getString("image_url");
                startDate = jsonObject.getString("start_date");
                endDate = jsonObject.getString("end_date");

                // 一週間以内の場合のみ取得
                if (isWithinOneWeek(startDate,endDate)) {
                    // すでにダウンロード済みか確認
                    if (!isAlreadyDownloaded(id, startDate, endDate, pref)) {
                        // Download and save run asynchronously, so this id's key appears only
                        // later, and only if the image decoded and was written.
                        downloadAndSaveImage(imageUrl, id, startDate, endDate);
                    } else {
                        // ダウンロード済みの場合は日時のみ更新
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(id, startDate + "," + endDate);
                        editor.apply();
                    }
                }
            }

            // オーファンのデータ削除処理
            cleanupOrphanedData(splashArray, pref);

            Log.i("Splash Test", "end: ");
        } catch (JSONException e) {
            // JSON解析エラーの処理
        }
    }

    /**
     * 一週間以内
     * @param startStr
     * @param endStr
     * @return boolean
     */
    private static boolean isWithinOneWeek(String startStr, String endStr) {
        // The pattern must match the server strings exactly, and times are read in the device's
        // default time zone; an unparsable string counts as outside the window.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date endDate = sdf.parse(endStr);
            Calendar nowCal = Calendar.getInstance();
            Date nowDate = nowCal.getTime();
            // 終了日を過ぎている場合は一週間以内ではない
            if (endDate == null || endDate.before(nowDate)) {
                return false;
            }
            // 一週間先の日付
            nowCal.add(Calendar.WEEK_OF_YEAR, 1);
            Date oneWeek = nowCal.getTime();
            Date startDate = sdf.parse(startStr);
            // after() is strict, so a start exactly one week away is excluded.
            if (startDate != null && oneWeek.after(startDate)) {
                return true;
            }
            return false;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * ダウンロード済みチェック
     * @param id
     * @param startDate
     * @param endDate
     * @param pref
     * @return boolean
     */
    private static boolean isAlreadyDownloaded(String id, String startDate, String endDate, SharedPreferences pref) {
        // No key means the image was never saved, so it must be downloaded.
        String storedValue = pref.getString(id, null);
        if (storedValue == null) {
            return false;
        }
        // Both dates must match exactly; a changed start or end for the same id triggers a new
        // download that overwrites the file.
        String[] parts = storedValue.split(",");
        return parts[0].equals(startDate) && parts[1].equals(endDate);
    }

    /**
     * ダウンロード
     * @param imageUrl
     * @param id
     * @param startDate
     * @param endDate
     */
    private static void downloadAndSaveImage(String imageUrl, String id, String startDate, String endDate) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                HttpURLConnection connection = null;
                try {
                    // 画像ダウンロード処理
                    URL url = new URL(imageUrl);
                    // An IOException from opening, connecting or reading lands in the outer catch,
                    // and the task returns null.
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    // decodeStream returns null for data that is not a decodable image, and the
                    // post step treats that like a failed download.
                    try {
                        // InputStreamをBitmapに変換
                        return BitmapFactory.decodeStream(inputStream);
                    } finally {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The preference is written only after the PNG file is saved, so a failed download
                // or save leaves no key and the next checkServerData() tries again.
                if (bitmap != null) {
                    // Bitmapをローカルストレージに保存
                    if(saveImageToInternalStorage(bitmap,id)) {
                        // 画像保存成功後にデータ保存
                        SharedPreferences pref = mContext.getSharedPreferences(mSpPrefName, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(id, startDate + "," + endDate);
                        editor.apply();
                    }
                }
            }
        }.execute();
    }

    /**
     * ストレージ保存
     * @param bitmapImage
     * @param name
     * @return boolean
     */
    private static boolean saveImageToInternalStorage(Bitmap bitmapImage, String name) {
        // getDir creates the private imageDir folder if it is absent; deletion and lookup use the
        // same folder.
        File directory = new ContextWrapper(mContext.getApplicationContext()).getDir("imageDir", Context.MODE_PRIVATE);

        // The file name is the splash id plus .png, so a new download for the same id replaces the
        // old file.
        File imagePath = new File(directory, name + ".png");
        FileOutputStream fos = null;
        Log.i("Splash Test", "Save: " + imagePath.getAbsolutePath());
        try {
            fos = new FileOutputStream(imagePath);
            // The quality argument is ignored for lossless PNG. This method returns the result of
            // compress when no exception is thrown.
            return bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from opening the file, reports failure so the caller
            // records nothing.
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * データ削除
     * @param jsonArray
     * @param pref
     */
    private static void cleanupOrphanedData(JSONArray jsonArray, SharedPreferences pref) {
        // Built from every server entry, not only those inside the one-week window, so a cached
        // image stays until the server drops its id.
        Set<String> serverIds = new HashSet<>();

        // JSONデータのIDをセットに追加
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                serverIds.add(jsonArray.getJSONObject(i).getString("id"));
            }
        } catch (JSONException e) {
            // JSON解析エラーの処理
            return;
        }
        // sharedPreferencesの全てのキーを取得してイテレーション
        SharedPreferences.Editor editor = pref.edit();
        for (String key : pref.getAll().keySet()) {
            Log.i("Splash Test", "check ID: " + key);
            if (!serverIds.contains(key)) {
                // The key is removed only once the file is gone, so a failed delete keeps the key
                // and is retried on the next refresh; removals are written by the single apply()
                // after the loop.
                if(deleteImageFile(key)) {
                    editor.remove(key);
                }
            }
        }
        editor.apply();
    }

    /**
     * 画像データ削除
     * @param id
     * @return boolean
     */
    private static boolean deleteImageFile(String id) {
        ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File file = new File(directory, id + ".png");
        // A missing file counts as deleted, which lets the key be removed.
        if (file.exists()) {
            Log.i("Splash Test", "Del: " + file.getAbsolutePath());
            return file.delete();
        }
        return true;
    }

    /**
     * 現在保持しているスプラッシュ画像を取得
     * @return String
     */
    public static String getNowSplashImagePath() {
        SharedPreferences prefs = mContext.getSharedPreferences(mSpPrefName, Context.MODE_PRIVATE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date nowDate = new Date();

        Map<String, ?> allPrefs = prefs.getAll();
        // Map iteration order is unspecified, so when several windows contain the current time,
        // which one is returned is not fixed.
        for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
            String[] dateArray = entry.getValue().toString().split(","); // 日付を","で分割
            // Values that do not split into exactly two parts are skipped.
            if (dateArray.length == 2) {
                try {
                    Date startDate = sdf.parse(dateArray[0]);
                    Date endDate = sdf.parse(dateArray[1]);
                    // Both comparisons are strict, so the exact start and end instants are
                    // excluded. The first matching entry ends the search, even when its file is
                    // missing and null comes back.
                    if (nowDate.after(startDate) && nowDate.before(endDate)) {
                        return getInternalImagePath(entry.getKey());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static String getInternalImagePath(String id) {
        ContextWrapper cw = new ContextWrapper(mContext);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File file = new File(directory, id + ".png"); // .pngは保存時のファイル拡張子に合わせて変更してください

        // Null when the key exists but its image file does not.
        if (file.exists()) {
            return file.getAbsolutePath(); // ファイルパスを返す
        } else {
            return null; // ファイルが存在しない場合
        }
    }

}
