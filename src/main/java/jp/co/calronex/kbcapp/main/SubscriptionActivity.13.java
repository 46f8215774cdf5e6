package jp.co.calronex.kbcapp.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import java.io.IOException;
import jp.co.calronex.kbcapp.util.HttpManager;
import jp.co.calronex.kbcapp.util.JSONUtils;
import jp.co.calronex.kbcapp.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a subscription entry, then, when requested, up to fifteen user photos tied to the post ID
 * that the server returns.
 */
public class SubscriptionActivity extends RnbBaseActivity {
    
    /** 写真1のファイルパス */
    String photoFilePath;
    
    /** 写真2のファイルパス */
    String photoFilePath2;
    
    /** 写真3のファイルパス */
    String photoFilePath3;
    
    /** 写真4のファイルパス */
    String photoFilePath4;
    
    /** 写真5のファイルパス */
    String photoFilePath5;
    
    /** 写真6のファイルパス */
    String photoFilePath6;
    
    /** 写真7のファイルパス */
    String photoFilePath7;
    
    /** 写真8のファイルパス */
    String photoFilePath8;
    
    /** 写真9のファイルパス */
    String photoFilePath9;
    
    /** 写真10のファイルパス */
    String photoFilePath10;
    
    /** 写真11のファイルパス */
    String photoFilePath11;
    
    /** 写真12のファイルパス */
    String photoFilePath12;
    
    /** 写真13のファイルパス */
    String photoFilePath13;
    
    /** 写真14のファイルパス */
    String photoFilePath14;
    
    /** 写真15のファイルパス */
    String photoFilePath15;
    
    /** ユーザ投稿ID */
    String userPostId;
    
    /**
     * Per-slot upload flags for photos 1 to 15. A flag is true only while its slot has a non-empty
     * path at the time the entry data was accepted. All of them are reset on each successful entry
     * send that has photos.
     */
    boolean uploading1;
    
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
    
    /** 確認レイアウト */
    LinearLayout subscriptionConfirmLayout;
    /** 申し込み完了レイアウト */
    LinearLayout subscriptionEndLayout;
    
    /**
     * 申し込みデータ送信。
     * 
     * @param jsonObject JSONオブジェクト
     * @param use_pic ユーザー画像の有無 true:有り false:無し
     */
    private void uploadSubscriptionData(JSONObject jsonObject, final boolean use_pic) {
        // The entry JSON is serialised on the calling thread and passed in as params[0]. The
        // upload then runs on AsyncTask.THREAD_POOL_EXECUTOR, so it does not wait behind other
        // tasks on the default serial executor.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(final String... params) {
                // The response stays null when doFileUpload throws IOException. onPostExecute
                // treats null as a failed send.
                String response = null;
                try {
                    HttpManager hm = new HttpManager();
                    response = hm.doFileUpload(
                            "https://api.prize-entry.example/api/interface/prize/send_prize_entry.php", 
                            "CT",
                            "subscriptionData.txt", 
                            params[0].getBytes());
                } catch (IOException ioe) {
                    Log.e("SubscriptionActivity", ioe.getMessage(), ioe);
                }
                return response;
                
            }
            
            @Override
            protected void onPostExecute(final String result) {
                // onPostExecute runs on the main thread, so the layouts and the dialog can be
                // changed directly. Every failure path does the same three steps: show the
                // confirmation layout, hide the completion layout, then show the error dialog.
                if (result == null) {
                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                    subscriptionEndLayout.setVisibility(View.GONE);
                    showSendErrorDialog();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A response that is not valid JSON is caught below and handled like a failed
                    // send. Any responseCode other than "0" goes to the else branch and is
                    // reported as a send error.
                    String responseCode = JSONUtils.optString(jsonObject, "responseCode");
                    // The literal is compared against the value, so a code of "00" or " 0" does
                    // not count as success.
                    if (responseCode.equals("0")) {
                        // The detail value is kept in the field whatever use_pic is. On the photo
                        // path it is the ID passed to saveTempPhoto for each slot.
                        userPostId = JSONUtils.optString(jsonObject, "detail");
                        if (use_pic) {
                            // With photos, an empty post ID counts as failure, because
                            // saveTempPhoto is given this ID for every photo. Nothing is saved or
                            // uploaded in that case, and the flags below are left untouched.
                            if ("".equals(userPostId)) {
                                subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                subscriptionEndLayout.setVisibility(View.GONE);
                                showSendErrorDialog();
                                return;
                            }
                            
                            // All fifteen flags are cleared first so that values left from an
                            // earlier send never carry over. They are then raised only for slots
                            // that hold a photo. Every flag is set before the first saveTempPhoto
                            // or uploadPhoto call, so the full set of pending slots is already
                            // recorded when the first upload is issued.
                            uploading1 = false;
                            
                            uploading2 = false;
                            
                            uploading3 = false;
                            
                            uploading4 = false;
                            
                            uploading5 = false;
                            
                            uploading6 = false;
                            
                            uploading7 = false;
                            
                            uploading8 = false;
                            
                            uploading9 = false;
                            
                            uploading10 = false;
                            
                            uploading11 = false;
                            
                            uploading12 = false;
                            
                            uploading13 = false;
                            
                            uploading14 = false;
                            
                            uploading15 = false;
                            
                            // A slot counts as holding a photo only when StringUtils.isEmptyTrm
                            // reports its path as not empty. The "IsNull" names hold that result,
                            // not a plain null check. Slot 1 is read from photoFilePath, which has
                            // no number suffix.
                            boolean photoFilePath1IsNull = StringUtils.isEmptyTrm(photoFilePath);
                            
                            boolean photoFilePath2IsNull = StringUtils.isEmptyTrm(photoFilePath2);
                            
                            boolean photoFilePath3IsNull = StringUtils.isEmptyTrm(photoFilePath3);
                            
                            boolean photoFilePath4IsNull = StringUtils.isEmptyTrm(photoFilePath4);
                            
                            boolean photoFilePath5IsNull = StringUtils.isEmptyTrm(photoFilePath5);
                            
                            boolean photoFilePath6IsNull = StringUtils.isEmptyTrm(photoFilePath6);
                            
                            boolean photoFilePath7IsNull = StringUtils.isEmptyTrm(photoFilePath7);
                            
                            boolean photoFilePath8IsNull = StringUtils.isEmptyTrm(photoFilePath8);
                            
                            boolean photoFilePath9IsNull = StringUtils.isEmptyTrm(photoFilePath9);
                            
                            boolean photoFilePath10IsNull = StringUtils.isEmptyTrm(photoFilePath10);
                            
                            boolean photoFilePath11IsNull = StringUtils.isEmptyTrm(photoFilePath11);
                            
                            boolean photoFilePath12IsNull = StringUtils.isEmptyTrm(photoFilePath12);
                            
                            boolean photoFilePath13IsNull = StringUtils.isEmptyTrm(photoFilePath13);
                            
                            boolean photoFilePath14IsNull = StringUtils.isEmptyTrm(photoFilePath14);
                            
                            boolean photoFilePath15IsNull = StringUtils.isEmptyTrm(photoFilePath15);
                            
                            if (photoFilePath1IsNull == false) {
                                uploading1 = true;  
                            }
                            
                            if (photoFilePath2IsNull == false) {
                                uploading2 = true;  
                            }
                            
                            if (photoFilePath3IsNull == false) {
                                uploading3 = true;  
                            }
                            
                            if (photoFilePath4IsNull == false) {
                                uploading4 = true;  
                            }
                            
                            if (photoFilePath5IsNull == false) {
                                uploading5 = true;  
                            }
                            
                            if (photoFilePath6IsNull == false) {
                                uploading6 = true;  
                            }
                            
                            if (photoFilePath7IsNull == false) {
                                uploading7 = true;  
                            }
                            
                            if (photoFilePath8IsNull == false) {
                                uploading8 = true;  
                            }
                            
                            if (photoFilePath9IsNull == false) {
                                uploading9 = true;  
                            }
                            
                            if (photoFilePath10IsNull == false) {
                                uploading10 = true;
                            }
                            
                            if (photoFilePath11IsNull == false) {
                                uploading11= true;  
                            }
                            
                            if (photoFilePath12IsNull == false) {
                                uploading12 = true;
                            }
                            
                            if (photoFilePath13IsNull == false) {
                                uploading13 = true;
                            }
                            
                            if (photoFilePath14IsNull == false) {
                                uploading14 = true;
                            }
                            
                            if (photoFilePath15IsNull == false) {
                                uploading15 = true;
                            }
                            
                            // Slots are handled strictly in order from 1 to 15. A failed save
                            // stops at that slot and skips every later slot. uploadPhoto calls
                            // already made for earlier slots are not undone, and later slots keep
                            // the uploading flag that was raised above.
                            if (photoFilePath1IsNull == false) {
                                // ユーザー写真をtempファイル名で保存
                                boolean result1 = saveTempPhoto(userPostId, 1);
                                // The check runs per slot, right after that slot's save. Photos
                                // from earlier slots have already been saved and handed to
                                // uploadPhoto by this point.
                                if (!result1) {
                                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                    subscriptionEndLayout.setVisibility(View.GONE);
                                    showSendErrorDialog();
                                    return;
                                }
                                // The slot number passed here matches the field suffix: 1 for
                                // photoFilePath, and 2 to 15 for photoFilePath2 to
                                // photoFilePath15.
                                uploadPhoto(1);
                            }
                            
                            if (photoFilePath2IsNull == false) {
                                // ユーザー写真をtempファイル名で保存
                                boolean result2 = saveTempPhoto(userPostId, 2);
                                if (!result2) {
                                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                    subscriptionEndLayout.setVisibility(View.GONE);
                                    showSendErrorDialog();
                                    return;
                                }
                                uploadPhoto(2);
                            }
                            
                            if (photoFilePath3IsNull == false) {
                                // ユーザー写真をtempファイル名で保存
                                boolean result3= saveTempPhoto(userPostId, 3);
                                if (!result3) {
                                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                    subscriptionEndLayout.setVisibility(View.GONE);
                                    showSendErrorDialog();
                                    return;
                                }
                                uploadPhoto(3);
                            }
                            
                            if (photoFilePath4IsNull == false) {
                                // ユーザー写真をtempファイル名で保存
                                boolean result4= saveTempPhoto(userPostId, 4);
                                if (!result4) {
                                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                    subscriptionEndLayout.setVisibility(View.GONE);
                                    showSendErrorDialog();
                                    return;
                                }
                                uploadPhoto(4);
                            }
                            
                            if (photoFilePath5IsNull == false) {
                                // ユーザー写真をtempファイル名で保存
                                boolean result5 = saveTempPhoto(userPostId, 5);
                                if (!result5) {
                                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                    subscriptionEndLayout.setVisibility(View.GONE);
                                    showSendErrorDialog();
                                    return;
                                }
                                uploadPhoto(5);
                            }
                            
                            if (photoFilePath6IsNull == false) {
                                // ユーザー写真をtempファイル名で保存
                                boolean result6 = saveTempPhoto(userPostId, 6);
                                if (!result6) {
                                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                    subscriptionEndLayout.setVisibility(View.GONE);
                                    showSendErrorDialog();
                                    return;
                                }
                                uploadPhoto(6);
                            }
                            
                            if (photoFilePath7IsNull == false) {
                                // ユーザー写真をtempファイル名で保存
                                boolean result7 = saveTempPhoto(userPostId, 7);
                                if (!result7) {
                                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                    subscriptionEndLayout.setVisibility(View.GONE);
                                    showSendErrorDialog();
                                    return;
                                }
                                uploadPhoto(7);
                            }
                            
                            if (photoFilePath8IsNull == false) {
                                // ユーザー写真をtempファイル名で保存
                                boolean result8 = saveTempPhoto(userPostId, 8);
                                if (!result8) {
                                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                    subscriptionEndLayout.setVisibility(View.GONE);
                                    showSendErrorDialog();
                                    return;
                                }
                                uploadPhoto(8);
                            }
                            
                            if (photoFilePath9IsNull == false) {
                                // ユーザー写真をtempファイル名で保存
                                boolean result9 = saveTempPhoto(userPostId, 9);
                                if (!result9) {
                                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                    subscriptionEndLayout.setVisibility(View.GONE);
                                    showSendErrorDialog();
                                    return;
                                }
                                uploadPhoto(9);
                            }
                            
                            if (photoFilePath10IsNull == false) {
                                // ユーザー写真をtempファイル名で保存
                                boolean result10 = saveTempPhoto(userPostId, 10);
                                if (!result10) {
                                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                    subscriptionEndLayout.setVisibility(View.GONE);
                                    showSendErrorDialog();
                                    return;
                                }
                                uploadPhoto(10);
                            }
                            
                            if (photoFilePath11IsNull == false) {
                                // ユーザー写真をtempファイル名で保存
                                boolean result11 = saveTempPhoto(userPostId, 11);
                                if (!result11) {
                                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                    subscriptionEndLayout.setVisibility(View.GONE);
                                    showSendErrorDialog();
                                    return;
                                }
                                uploadPhoto(11);
                            }
                            
                            if (photoFilePath12IsNull == false) {
                                // ユーザー写真をtempファイル名で保存
                                boolean result12 = saveTempPhoto(userPostId, 12);
                                if (!result12) {
                                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                    subscriptionEndLayout.setVisibility(View.GONE);
                                    showSendErrorDialog();
                                    return;
                                }
                                uploadPhoto(12);
                            }
                            
                            if (photoFilePath13IsNull == false) {
                                // ユーザー写真をtempファイル名で保存
                                boolean result13 = saveTempPhoto(userPostId, 13);
                                if (!result13) {
                                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                    subscriptionEndLayout.setVisibility(View.GONE);
                                    showSendErrorDialog();
                                    return;
                                }
                                uploadPhoto(13);
                            }
                            
                            if (photoFilePath14IsNull == false) {
                                // ユーザー写真をtempファイル名で保存
                                boolean result14 = saveTempPhoto(userPostId, 14);
                                if (!result14) {
                                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                    subscriptionEndLayout.setVisibility(View.GONE);
                                    showSendErrorDialog();
                                    return;
                                }
                                uploadPhoto(14);
                            }
                            
                            if (photoFilePath15IsNull == false) {
                                // ユーザー写真をtempファイル名で保存
                                boolean result15 = saveTempPhoto(userPostId, 15);
                                if (!result15) {
                                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                    subscriptionEndLayout.setVisibility(View.GONE);
                                    showSendErrorDialog();
                                    return;
                                }
                                uploadPhoto(15);
                            }
                            
                        } else {
                            // Only the no-photo path marks the entry complete here. When photos
                            // are attached, setCompleted is not called from this method.
                            setCompleted();
                        }
                    } else {
                        // The server answered, but with a non-success code. The screen goes back
                        // to the confirmation layout just as it does when there is no response.
                        subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                        subscriptionEndLayout.setVisibility(View.GONE);
                        showSendErrorDialog();
                    }
                } catch (JSONException je) {
                    // A malformed or non-object response is logged and then shown to the user as
                    // the same send error as a failed request.
                    Log.e("SubscriptionActivity", je.getMessage(), je);
                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                    subscriptionEndLayout.setVisibility(View.GONE);
                    showSendErrorDialog();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonObject.toString());
    }
    
    /**
     * 送信エラーダイアログ
     */
    private void showSendErrorDialog() {
        // This is only called from onPostExecute, so the dialog is always built and shown on the
        // main thread, using this activity as its context.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.alert_title_error);
        alertDialog.setMessage(R.string.alert_message_sending_error);
        // The listener is empty. Pressing OK only closes the dialog, which AlertDialog does by
        // default for its buttons, and the current layout stays as it is.
        alertDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        
                    }
                });
        alertDialog.create().show();
    }
    
    /**
     * 拡張子取得。
     * 
     * @param fileName ファイル名
     * @return 拡張子
     */
    public String getExtension(String fileName) {
        // String.split takes a regular expression, so the dot must be escaped; an unescaped "."
        // would match every character. For example, "img.photo.jpg" splits into {"img", "photo",
        // "jpg"}.
        String[] strArray =  fileName.split("\\.");
        // This returns the text after the last dot. A name with no dot, such as "photo", comes
        // back whole. Trailing empty parts are dropped by split, so "photo." also returns "photo".
        // A null fileName throws NullPointerException.
        return strArray[strArray.length-1];
    }
    
}
