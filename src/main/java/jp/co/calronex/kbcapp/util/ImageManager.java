/*
 * Downloads in doInBackground and shows the result in onPostExecute, which AsyncTask runs on the
 * UI thread. The ImageView is held from construction until the task ends.
 */
package jp.co.calronex.kbcapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 画像を非同期で取得し、ImageViewに表示するクラス<br>
 * execute(url) の最初のURLだけを読む。取得できなかった場合はImageViewを変更しない。
 */
public class ImageManager extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "ImageManager";

    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 60000;

    private final ImageView imageView;

    public ImageManager(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        HttpURLConnection conn = null;
        try {
            // An empty or malformed URL throws MalformedURLException, an IOException.
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // The response code is not checked; for codes of 400 and above getInputStream throws
            // IOException, which is handled below. The stream is closed by try-with-resources.
            try (InputStream in = conn.getInputStream()) {
                // decodeStream returns null when the data is not a decodable image, and that is
                // treated the same as a failed download.
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            Log.e(TAG, "画像の取得に失敗しました: " + urls[0], e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap leaves whatever image the view already shows.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
