package jp.co.calronex.kbcapp.main;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;
import jp.co.calronex.kbcapp.util.HttpManager;
import jp.co.calronex.kbcapp.util.JSONUtils;
import jp.co.calronex.kbcapp.util.MyAdInterstitialManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends RnbBaseActivity {

    /**
     * 選択された景品
     */
    SubscriptionInfoData selectData;

    /**
     * 写真
     */
    String photoFileName;
    /**
     * Source location of slot 1 as a Uri string or file path. It is read by saveTempPhoto, which
     * copies the file to photoFilePathTmp in the cache directory.
     */
    String photoFilePath;

    /**
     * Cache copy of slot 1 written by saveTempPhoto. It is the file that uploadPhoto sends.
     */
    String photoFilePathTmp;
    String photoFileName2;
    String photoFilePath2;
    String photoFilePathTmp2;
    String photoFileName3;
    String photoFilePath3;
    String photoFilePathTmp3;
    String photoFileName4;
    String photoFilePath4;
    String photoFilePathTmp4;
    String photoFileName5;
    String photoFilePath5;
    String photoFilePathTmp5;
    String photoFileName6;
    String photoFilePath6;
    String photoFilePathTmp6;
    String photoFileName7;
    String photoFilePath7;
    String photoFilePathTmp7;
    String photoFileName8;
    String photoFilePath8;
    String photoFilePathTmp8;
    String photoFileName9;
    String photoFilePath9;
    String photoFilePathTmp9;
    String photoFileName10;
    String photoFilePath10;
    String photoFilePathTmp10;
    String photoFileName11;
    String photoFilePath11;
    String photoFilePathTmp11;
    String photoFileName12;
    String photoFilePath12;
    String photoFilePathTmp12;
    String photoFileName13;
    String photoFilePath13;
    String photoFilePathTmp13;
    String photoFileName14;
    String photoFilePath14;
    String photoFilePathTmp14;
    String photoFileName15;
    String photoFilePath15;
    String photoFilePathTmp15;

    /**
     * アップロード中フラグ
     */
    boolean uploading1;
    /**
     * Slots 1 to 15 each have a flag that a successful upload clears. Completion waits until all
     * of them are false.
     */
    boolean uploading2;
    boolean uploading3;
    boolean uploading4;
    boolean uploading5;
    boolean uploading6;
    boolean uploading7;
    boolean uploading8;
    boolean uploading9;
    boolean uploading10;
    boolean uploading11;
    boolean uploading12;
    boolean uploading13;
    boolean uploading14;
    boolean uploading15;

    /**
     * 写真タイプ（1：動画、3：写真、それ以外：その他）
     */
    int fileType1;
    /**
     * Same coding as fileType1. It chooses the upload form key for its slot.
     */
    int fileType2;
    int fileType3;
    int fileType4;
    int fileType5;
    int fileType6;
    int fileType7;
    int fileType8;
    int fileType9;
    int fileType10;
    int fileType11;
    int fileType12;
    int fileType13;
    int fileType14;
    int fileType15;

    /**
     * 応募確認レイアウト
     */
    LinearLayout subscriptionConfirmLayout;

    /**
     * 応募完了レイアウト
     */
    LinearLayout subscriptionEndLayout;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * 広告
     */
    private MyAdInterstitialManager myAdInterstitialManager;


    /**
     * 選択された写真ファイルをアプリのキャッシュディレクトに保存
     *
     * @return 処理結果
     */
    private boolean saveTempPhoto(String fileType, int fileNo) {

        String photoFilePathw;
        String tmpPath;

        // Each slot gets its own letter, "a" for slot 1 through "o" for slot 15, followed by
        // fileType and the extension from getExtension. For example, slot 3 with fileType "1"
        // becomes cacheDir/c1.<ext>. Slots never share a cache name, but the same slot and type
        // always map to the same file.
        if (fileNo == 1) {
            photoFilePathTmp = getCacheDir().getAbsolutePath() + "/" + "a" + fileType + "." + this.getExtension(photoFileName);
            tmpPath = photoFilePathTmp;
            photoFilePathw = photoFilePath;
        } else if (fileNo == 2) {
            photoFilePathTmp2 = getCacheDir().getAbsolutePath() + "/" + "b" + fileType + "." + this.getExtension(photoFileName2);
            tmpPath = photoFilePathTmp2;
            photoFilePathw = photoFilePath2;
        } else if (fileNo == 3) {
            photoFilePathTmp3 = getCacheDir().getAbsolutePath() + "/" + "c" + fileType + "." + this.getExtension(photoFileName3);
            tmpPath = photoFilePathTmp3;
            photoFilePathw = photoFilePath3;
        } else if (fileNo == 4) {
            photoFilePathTmp4 = getCacheDir().getAbsolutePath() + "/" + "d" + fileType + "." + this.getExtension(photoFileName4);
            tmpPath = photoFilePathTmp4;
            photoFilePathw = photoFilePath4;
        } else if (fileNo == 5) {
            photoFilePathTmp5 = getCacheDir().getAbsolutePath() + "/" + "e" + fileType + "." + this.getExtension(photoFileName5);
            tmpPath = photoFilePathTmp5;
            photoFilePathw = photoFilePath5;
        } else if (fileNo == 6) {
            photoFilePathTmp6 = getCacheDir().getAbsolutePath() + "/" + "f" + fileType + "." + this.getExtension(photoFileName6);
            tmpPath = photoFilePathTmp6;
            photoFilePathw = photoFilePath6;
        } else if (fileNo == 7) {
            photoFilePathTmp7 = getCacheDir().getAbsolutePath() + "/" + "g" + fileType + "." + this.getExtension(photoFileName7);
            tmpPath = photoFilePathTmp7;
            photoFilePathw = photoFilePath7;
        } else if (fileNo == 8) {
            photoFilePathTmp8 = getCacheDir().getAbsolutePath() + "/" + "h" + fileType + "." + this.getExtension(photoFileName8);
            tmpPath = photoFilePathTmp8;
            photoFilePathw = photoFilePath8;
        } else if (fileNo == 9) {
            photoFilePathTmp9 = getCacheDir().getAbsolutePath() + "/" + "i" + fileType + "." + this.getExtension(photoFileName9);
            tmpPath = photoFilePathTmp9;
            photoFilePathw = photoFilePath9;
        } else if (fileNo == 10) {
            photoFilePathTmp10 = getCacheDir().getAbsolutePath() + "/" + "j" + fileType + "." + this.getExtension(photoFileName10);
            tmpPath = photoFilePathTmp10;
            photoFilePathw = photoFilePath10;
        } else if (fileNo == 11) {
            photoFilePathTmp11 = getCacheDir().getAbsolutePath() + "/" + "k" + fileType + "." + this.getExtension(photoFileName11);
            tmpPath = photoFilePathTmp11;
            photoFilePathw = photoFilePath11;
        } else if (fileNo == 12) {
            photoFilePathTmp12 = getCacheDir().getAbsolutePath() + "/" + "l" + fileType + "." + this.getExtension(photoFileName12);
            tmpPath = photoFilePathTmp12;
            photoFilePathw = photoFilePath12;
        } else if (fileNo == 13) {
            photoFilePathTmp13 = getCacheDir().getAbsolutePath() + "/" + "m" + fileType + "." + this.getExtension(photoFileName13);
            tmpPath = photoFilePathTmp13;
            photoFilePathw = photoFilePath13;
        } else if (fileNo == 14) {
            photoFilePathTmp14 = getCacheDir().getAbsolutePath() + "/" + "n" + fileType + "." + this.getExtension(photoFileName14);
            tmpPath = photoFilePathTmp14;
            photoFilePathw = photoFilePath14;
        } else if (fileNo == 15) {
            photoFilePathTmp15 = getCacheDir().getAbsolutePath() + "/" + "o" + fileType + "." + this.getExtension(photoFileName15);
            tmpPath = photoFilePathTmp15;
            photoFilePathw = photoFilePath15;
        } else {
            return false;
        }

        InputStream input = null;
        ReadableByteChannel ch = null;
        FileOutputStream outStream = null;
        FileChannel out = null;

        boolean success = true;

        try {

            // On Android Q and later the stored path is always opened as a content Uri through the
            // ContentResolver. Before Q, a "content" scheme goes through the resolver and anything
            // else is opened as a plain file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                input = getContentResolver().openInputStream(Uri.parse(photoFilePathw));
            } else {
                Uri inUri = Uri.parse(photoFilePathw);
                if ("content".equalsIgnoreCase(inUri.getScheme())) {
                    input = getContentResolver().openInputStream(inUri);
                } else {
                    input = new FileInputStream(photoFilePathw);
                }
            }
        } catch (FileNotFoundException fnf) {
            Log.d("FileNotFoundException", fnf.getMessage());
            success = false;
        }

        try {

            ch = Channels.newChannel(input);
            // FileOutputStream truncates an existing file, so saving the same slot and type again
            // replaces the earlier copy instead of appending to it.
            outStream = new FileOutputStream(tmpPath);
            out = outStream.getChannel();

            // Copies in 4096-byte chunks. flip() switches the buffer to draining before the write,
            // and clear() readies it for the next read. Without clear() the buffer would stay full
            // and no further data would be read.
            ByteBuffer buffer = ByteBuffer.allocate(4096);
            while (ch.read(buffer) != -1) {
                buffer.flip();
                out.write(buffer);
                buffer.clear();
            }

            // デバッグ用
            File tmpFile = new File(tmpPath);
            Log.d("UPLOAD", "Temp file path: " + tmpFile.getAbsolutePath());
            Log.d("UPLOAD", "Temp file size: " + tmpFile.length() + " bytes");

        } catch (IOException ioe) {
            success = false;
        } finally {
            // Each stream and channel is closed in its own try, so a failing close still lets the
            // rest be closed. Any close failure also turns the result into false.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ioe) {
                Log.d("input.close-IOE", ioe.getMessage());
                success = false;
            }
            try {
                if (ch != null) {
                    ch.close();
                }
            } catch (IOException ioe) {
                Log.d("ch.close-IOE", ioe.getMessage());
                success = false;
            }
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ioe) {
                Log.d("outStream.close-IOE", ioe.getMessage());
                success = false;
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                Log.d("out.close-IOE", ioe.getMessage());
                success = false;
            }

        }
        // true only if opening, copying and every close succeeded.
        return success;
    }

    private void uploadPhoto(int photoNo) {

        String photoFilePathWk;
        int fileTypeWk;

        // photoNo must be 1 to 15. Any other value returns without starting an upload or changing
        // any flag.
        if (photoNo == 1) {
            photoFilePathWk = photoFilePathTmp;
            fileTypeWk = fileType1;
        } else if (photoNo == 2) {
            photoFilePathWk = photoFilePathTmp2;
            fileTypeWk = fileType2;
        } else if (photoNo == 3) {
            photoFilePathWk = photoFilePathTmp3;
            fileTypeWk = fileType3;
        } else if (photoNo == 4) {
            photoFilePathWk = photoFilePathTmp4;
            fileTypeWk = fileType4;
        } else if (photoNo == 5) {
            photoFilePathWk = photoFilePathTmp5;
            fileTypeWk = fileType5;
        } else if (photoNo == 6) {
            photoFilePathWk = photoFilePathTmp6;
            fileTypeWk = fileType6;
        } else if (photoNo == 7) {
            photoFilePathWk = photoFilePathTmp7;
            fileTypeWk = fileType7;
        } else if (photoNo == 8) {
            photoFilePathWk = photoFilePathTmp8;
            fileTypeWk = fileType8;
        } else if (photoNo == 9) {
            photoFilePathWk = photoFilePathTmp9;
            fileTypeWk = fileType9;
        } else if (photoNo == 10) {
            photoFilePathWk = photoFilePathTmp10;
            fileTypeWk = fileType10;
        } else if (photoNo == 11) {
            photoFilePathWk = photoFilePathTmp11;
            fileTypeWk = fileType11;
        } else if (photoNo == 12) {
            photoFilePathWk = photoFilePathTmp12;
            fileTypeWk = fileType12;
        } else if (photoNo == 13) {
            photoFilePathWk = photoFilePathTmp13;
            fileTypeWk = fileType13;
        } else if (photoNo == 14) {
            photoFilePathWk = photoFilePathTmp14;
            fileTypeWk = fileType14;
        } else if (photoNo == 15) {
            photoFilePathWk = photoFilePathTmp15;
            fileTypeWk = fileType15;
        } else {
            return;
        }

        // The form key follows the fileType values. 3 sends "picture", 1 sends "movie", and any
        // other value sends "other".
        final String fileKey = fileTypeWk == 3 ? "picture" : (fileTypeWk == 1 ? "movie" : "other");

        // The upload runs on the thread pool executor, so several slots can upload at the same
        // time. onPostExecute runs on the UI thread, so the flag updates and the all-done check
        // below never run at the same time as each other.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {

                HttpManager httpManager = new HttpManager();

                String result = null;
                try {
                    result = httpManager.doFileUpload("https://app.example/api/interface/prize/upload_prize_file.php", fileKey, params[0]);
                } catch (IOException ioe) {
                    Log.e("SubscriptionActivity", ioe.getMessage(), ioe);
                    result = null;
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // A null result means doFileUpload threw an IOException or returned null. Every
                // failure branch shows the confirm layout again, hides the end layout and shows
                // the send error dialog, and leaves this slot's uploading flag untouched.
                if (result == null) {
                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                    subscriptionEndLayout.setVisibility(View.GONE);
                    showSendErrorDialog();
                } else {
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObjectWork = (JSONObject) jsonArray.get(0);
                            // Only a non-empty JSON array whose first element has responseCode "0"
                            // counts as success. Any other code, an empty array or unparsable text
                            // is handled as a send error.
                            if (!JSONUtils.optString(jsonObjectWork, "responseCode").equals("0")) {
                                subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                subscriptionEndLayout.setVisibility(View.GONE);
                                showSendErrorDialog();
                            } else {

                                if (photoNo == 1) {
                                    uploading1 = false;
                                } else if (photoNo == 2) {
                                    uploading2 = false;
                                } else if (photoNo == 3) {
                                    uploading3 = false;
                                } else if (photoNo == 4) {
                                    uploading4 = false;
                                } else if (photoNo == 5) {
                                    uploading5 = false;
                                } else if (photoNo == 6) {
                                    uploading6 = false;
                                } else if (photoNo == 7) {
                                    uploading7 = false;
                                } else if (photoNo == 8) {
                                    uploading8 = false;
                                } else if (photoNo == 9) {
                                    uploading9 = false;
                                } else if (photoNo == 10) {
                                    uploading10 = false;
                                } else if (photoNo == 11) {
                                    uploading11 = false;
                                } else if (photoNo == 12) {
                                    uploading12 = false;
                                } else if (photoNo == 13) {
                                    uploading13 = false;
                                } else if (photoNo == 14) {
                                    uploading14 = false;
                                } else if (photoNo == 15) {
                                    uploading15 = false;
                                }

                                // Completion fires only when all fifteen flags are false. Slots
                                // that were never flagged keep the default false, so the last
                                // successful upload of the set triggers setCompleted once. A
                                // failed upload leaves its flag true, so completion cannot fire
                                // from the other uploads after it.
                                if (uploading1 == false
                                        && uploading2 == false
                                        && uploading3 == false
                                        && uploading4 == false
                                        && uploading5 == false
                                        && uploading6 == false
                                        && uploading7 == false
                                        && uploading8 == false
                                        && uploading9 == false
                                        && uploading10 == false
                                        && uploading11 == false
                                        && uploading12 == false
                                        && uploading13 == false
                                        && uploading14 == false
                                        && uploading15 == false
                                ) {
                                    setCompleted();
                                }
                            }
                        } else {
                            subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                            subscriptionEndLayout.setVisibility(View.GONE);
                            showSendErrorDialog();
                        }
                    } catch (JSONException e) {
                        Log.e("SubscriptionActivity", e.getMessage(), e);
                        subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                        subscriptionEndLayout.setVisibility(View.GONE);
                        showSendErrorDialog();
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photoFilePathWk);

    }

    /**
     * 完了
     */
    private void setCompleted() {

        // Called only from a successful upload, after every uploading flag is false.
        mFirebaseAnalytics.logEvent("kbc_prize_end", new Bundle());

        // 応募完了
        accessInfo.callAccessLogApiWithParam("応募完了", String.valueOf(selectData.getId()));

        //ポイント付与API
        boolean isPointAdd = true;
        // When an interstitial ad is already loaded, the point-add call is made with isPointAdd
        // false, and the ad path below is taken.
        if (myAdInterstitialManager != null && myAdInterstitialManager.isAdLoaded()) {
            isPointAdd = false;
        }
        super.callPointAddApiWithType("5", String.valueOf(selectData.getId()), isPointAdd);

        // The manager is read once into a local, so the null check and show() act on the same
        // instance.
        MyAdInterstitialManager finalMyAdInterstitialManager = myAdInterstitialManager;
        // With no manager or no loaded ad, navigation happens at once and no ad is shown.
        if (finalMyAdInterstitialManager == null || !finalMyAdInterstitialManager.isAdLoaded()) {
            checkAndMoveGachaPage();
            return; // 処理終了
        }

        // Hides the sending and complete layouts before the full-screen ad is shown.
        findViewById(R.id.ssSendingLayout).setVisibility(View.GONE);
        findViewById(R.id.ssCompleteLayout).setVisibility(View.GONE);

        // Both dismissal and failure to show lead to checkAndMoveGachaPage, so the flow continues
        // whether or not the ad appears.
        finalMyAdInterstitialManager.show(this, new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                checkAndMoveGachaPage();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                checkAndMoveGachaPage();
            }
        });

    }

}
