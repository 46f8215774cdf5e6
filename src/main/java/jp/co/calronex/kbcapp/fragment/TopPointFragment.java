/*
 * Builds the points tab of the home screen: a grid of buttons that open point-related pages, a
 * banner ad described by shared preferences, a pickup WebView, and a header showing the user's
 * point balance fetched from the server. onCreateView wires every listener and reads the device id
 * once. selectedFragment then loads the pickup page, may log a banner impression and posts to the
 * point API on a background thread, filling in the balance and nickname and possibly prompting for
 * mail verification. updateAd swaps the banner when the stored ad id changes, and dispAdId records
 * which ad is on screen so impressions are logged only for that ad. The host must be MainActivity,
 * because the handlers cast to it for access logging.
 */
package jp.co.calronex.kbcapp.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jp.co.calronex.kbcapp.R;
import jp.co.calronex.kbcapp.main.MainActivity;
import jp.co.calronex.kbcapp.main.PointInputActivity;
import jp.co.calronex.kbcapp.main.QrPointActivity;
import jp.co.calronex.kbcapp.main.SpAppPref;
import jp.co.calronex.kbcapp.main.SubscriptionListActivity;
import jp.co.calronex.kbcapp.main.WebChoiceActivity;
import jp.co.calronex.kbcapp.main.WebGachaActivity;
import jp.co.calronex.kbcapp.main.WebHosuuActivity;
import jp.co.calronex.kbcapp.main.WebMapActivity;
import jp.co.calronex.kbcapp.main.WebPointActivity;
import jp.co.calronex.kbcapp.main.WebViewActivity;
import jp.co.calronex.kbcapp.util.HttpManager;
import jp.co.calronex.kbcapp.util.ImageManager;
import jp.co.calronex.kbcapp.widget.MyScrollView;

import org.json.JSONException;
import org.json.JSONObject;

public class TopPointFragment extends Fragment {

    /**
     * Log tag used by the background point request and by JSON parse failures.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final String TAG = "TopPoint";

    /**
     * Outer scroll container; the WebView touch listener turns its scrolling off while a finger is
     * down so the gesture stays with the WebView.
     */
    MyScrollView homePointScrollView;
    /**
     * Preferences from SpAppPref, kept for the view's lifetime; handlers reread the user name and
     * ad values from it at click time instead of caching them.
     */
    SharedPreferences mSp;
    /**
     * Device id read once in onCreateView and reused by several button URLs and by the point
     * request.
     */
    String uuid;
    /**
     * Stored point user name; an empty string selects the logout header and drops user_name from
     * most URLs. The game and pedometer handlers overwrite it with a fresh read.
     */
    String userName;
    /**
     * Balance label, set from the "point" field of the server reply.
     */
    TextView homeUserPoint;
    // Firebase Analytics用Analyticsクラスのインスタンス
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * The mail verification prompt, kept so a second prompt is not stacked on it and so
     * onDestroyView can dismiss it.
     */
    private Dialog mMailDialog;

    // 今表示している広告のID
    private int dispAdId;

    /**
     * Becomes true only after a point reply parses. onResume checks it, so the first
     * selectedFragment call must come from outside this class; later resumes then reload the data.
     */
    private boolean hasDisped;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fetched on attach, before onCreateView, so every listener below can log without a null
        // check.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset for each new view, so a recreated view waits for an outside selectedFragment call
        // before onResume reloads it.
        hasDisped = false;
        View fragmentView = inflater.inflate(R.layout.fragment_top_point, null);

        homePointScrollView = (MyScrollView) fragmentView.findViewById(R.id.homePointScrollView);

        // Preferenceからユーザー情報を読み込む
        mSp = SpAppPref.getPref(getActivity());
        // The empty default means requests carry an empty uuid when none is stored.
        uuid = mSp.getString("rnb_id", "");
        userName = mSp.getString("pointUserName", "");
        homeUserPoint = (TextView) fragmentView.findViewById(R.id.homeUserPoint);

        // 1.ポイント利用ボタン
        ImageView homePointUseBtn = (ImageView) fragmentView.findViewById(R.id.homePointUseBtn);
        homePointUseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ページ遷移
                Intent intent = new Intent(TopPointFragment.this.getActivity(), WebPointActivity.class);
                // The user name is reread at click time, so a login done after this view was
                // created is included; when it is empty the parameter is left off. Example: a name
                // "a b" is appended as "&user_name=a%20b".
                String url = "https://ap.tvstation.example/api/point/ex_list.php?uuid=" + uuid;
                String uName = mSp.getString("pointUserName", "");

                if (!"".equals(uName)) {
                    url += "&user_name=" + Uri.encode(uName);
                }

                intent.putExtra("url", url);
                intent.putExtra("header_title", "ポイント交換");
                // Analytics
                mFirebaseAnalytics.logEvent("kbc_top_point_use", new Bundle());
                ((MainActivity) getActivity()).accessInfo.callAccessLogApi("トップポイント交換");
                startActivity(intent);
            }
        });

        // 2.QRボタン
        ImageView homePointQrBtn = (ImageView) fragmentView.findViewById(R.id.homePointQrBtn);
        homePointQrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ページ遷移
                Intent intent = new Intent(TopPointFragment.this.getActivity(), QrPointActivity.class);
                TopPointFragment.this.startActivity(intent);
                // Analytics
                mFirebaseAnalytics.logEvent("kbc_top_point_qr", new Bundle());
                ((MainActivity) getActivity()).accessInfo.callAccessLogApi("トップポイントQR");
            }
        });

        // 3.ゲームボタン
        fragmentView.findViewById(R.id.homeGameBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ページ遷移
                Intent intent = new Intent(TopPointFragment.this.getActivity(), WebViewActivity.class);
                String url = "https://ap.tvstation.example/api/game/games.php?uuid=" + uuid;
                // Writes back into the field rather than a local, so userName tracks the latest
                // stored value.
                userName = mSp.getString("pointUserName", "");
                if (!"".equals(userName)) {
                    url += "&user_name=" + Uri.encode(userName);
                }
                intent.putExtra("url", url);
                intent.putExtra("header_title", "ゲーム");
                startActivity(intent);
                // Analytics
                mFirebaseAnalytics.logEvent("kbc_top_point_game", new Bundle());
                ((MainActivity) getActivity()).accessInfo.callAccessLogApi("トップポイントゲーム");
            }
        });

        // 4.歩数計ボタン
        ImageView homePedometerBtn = (ImageView) fragmentView.findViewById(R.id.homePedometerBtn);
        homePedometerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ページ遷移
                Intent intent = new Intent(TopPointFragment.this.getActivity(), WebHosuuActivity.class);
                // Same URL pattern as the game button, but no header title extra is passed here.
                String url = "https://ap.tvstation.example/api/pedometer/pedometer_steps.php?uuid=" + uuid;
                userName = mSp.getString("pointUserName", "");
                if (!"".equals(userName)) {
                    url += "&user_name=" + Uri.encode(userName);
                }
                intent.putExtra("url", url);

                startActivity(intent);
                // Analytics
                mFirebaseAnalytics.logEvent("kbc_top_point_pedometer", new Bundle());
                ((MainActivity) getActivity()).accessInfo.callAccessLogApi("トップポイント歩数計");
            }
        });

        // 5.アサポイコードボタン
        ImageView homeAsapoiCodeBtn = (ImageView) fragmentView.findViewById(R.id.homeAsapoiCodeBtn);
        homeAsapoiCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ページ遷移
                Intent intent = new Intent(TopPointFragment.this.getActivity(), PointInputActivity.class);
                startActivity(intent);
                // Analytics
                mFirebaseAnalytics.logEvent("kbc_top_point_input_code", new Bundle());
                ((MainActivity) getActivity()).accessInfo.callAccessLogApi("トップポイントコード");
            }
        });

        // 6.アサポイGOボタン
        ImageView homePointGeoBtn = (ImageView) fragmentView.findViewById(R.id.homePointGeoBtn);
        homePointGeoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Analytics
                mFirebaseAnalytics.logEvent("kbc_top_point_geo", new Bundle());
                ((MainActivity) getActivity()).accessInfo.callAccessLogApi("トップポイントアサポイGO");
                //ページ遷移
                Intent intent = new Intent(TopPointFragment.this.getActivity(), WebMapActivity.class);
                startActivity(intent);
            }
        });

        // 7.アンケートボタン
        ImageView homePointQuestionBtn = (ImageView) fragmentView.findViewById(R.id.homePointQuestionBtn);
        homePointQuestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local shadows the field, so the current stored id is used instead of the
                // one read at view creation.
                String uuid = mSp.getString("rnb_id", "");

                //ページ遷移
                Intent intent = new Intent(TopPointFragment.this.getActivity(), WebChoiceActivity.class);
                String url = "https://ap.tvstation.example/api/question/question_list.php?uuid=" + uuid;
                // The URL goes under a different extra key from the "url" key used by the other
                // web buttons here.
                intent.putExtra("INTENT_ACTION_EXTRA_URL", url);
                startActivity(intent);

                // Analytics
                mFirebaseAnalytics.logEvent("kbc_top_point_question", new Bundle());
                ((MainActivity) getActivity()).accessInfo.callAccessLogApi("トップポイント番組に参加");
            }
        });

        //広告表示
        int adId = mSp.getInt("AdIdPoint", 0);
        ImageView ad = (ImageView) fragmentView.findViewById(R.id.homePointAd);
        // An ad id of 0 means no banner, so the view is hidden; otherwise the image is loaded and
        // dispAdId remembers the id. No impression is logged here; selectedFragment or updateAd
        // does that.
        if (adId == 0) {
            ad.setVisibility(View.GONE);
        } else {
            // 非同期で画像を取得
            String adUrl = mSp.getString("AdImgUrlPoint", "");
            ImageManager im = new ImageManager(ad);
            im.execute(adUrl);
            ad.setVisibility(View.VISIBLE);
            // トラッキング用
            dispAdId = mSp.getInt("AdIdPoint", 0);
        }

        //広告クリック
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ページ遷移
                String adURL = mSp.getString("AdUrlPoint", "");
                // An empty stored link makes the tap do nothing, not even logging. The id logged
                // is the one stored at tap time.
                if (!"".equals(adURL)) {
                    String adId = String.valueOf(mSp.getInt("AdIdPoint", 0));
                    // Analytics
                    Bundle params = new Bundle();
                    params.putString("id", adId);
                    params.putString("position", "ポイントスライド");
                    mFirebaseAnalytics.logEvent("kbc_app_ad_tap", params);
                    ((MainActivity) getActivity()).accessInfo.callAccessLogApiWithParam("広告管理:タップ", adId);
                    Uri uri = Uri.parse(adURL);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    // The stored link can be any URI; startActivitySafely catches
                    // ActivityNotFoundException, so a link no installed app can open only writes a
                    // log line.
                    startActivitySafely(i);
                }
            }
        });

        // ガチャ
        fragmentView.findViewById(R.id.homePointGachaBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ページ遷移
                Intent intent = new Intent(getActivity(), WebGachaActivity.class);
                // Unlike the other buttons, user_name is always appended, so it is sent empty when
                // no name is stored; both values are read at click time.
                String url = "https://ap.tvstation.example/api/gacha/gacha_play.php?type=13&uuid="
                        + mSp.getString("rnb_id", "")
                        + "&user_name=" + Uri.encode(mSp.getString("pointUserName", ""));
                intent.putExtra("url", url);
                intent.putExtra("header_title", "アサポイガチャ");
                // Analytics
                mFirebaseAnalytics.logEvent("kbc_top_point_gacha", new Bundle());
                ((MainActivity) getActivity()).accessInfo.callAccessLogApi("トップポイントガチャ");
                startActivity(intent);
            }
        });

        // ポイント履歴
        fragmentView.findViewById(R.id.homePointHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebPointActivity.class);
                String url = "https://ap.tvstation.example/api/point/point_log.php?uuid=" + uuid;
                String uName = mSp.getString("pointUserName", "");

                if (!"".equals(uName)) {
                    url += "&user_name=" + Uri.encode(uName);
                }

                intent.putExtra("url", url);
                // Analytics
                mFirebaseAnalytics.logEvent("kbc_top_point_history", new Bundle());
                ((MainActivity) getActivity()).accessInfo.callAccessLogApi("トップポイント履歴");
                startActivity(intent);
            }
        });

        // プレゼント
        fragmentView.findViewById(R.id.homePointPresent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SubscriptionListActivity.class);
                // Analytics
                mFirebaseAnalytics.logEvent("kbc_top_point_prize", new Bundle());
                ((MainActivity) getActivity()).accessInfo.callAccessLogApi("トップポイントプレゼント");
                startActivity(intent);
            }
        });

        // This header is visible only when no user name is stored (see selectedFragment); its tap
        // opens the point index page with the device id alone.
        fragmentView.findViewById(R.id.homePointTitleLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TopPointFragment.this.getActivity(), WebPointActivity.class);
                String url = "https://ap.tvstation.example/api/point/index.php?uuid=" + uuid;
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        // Webを表示
        final WebView pickupWebView = (WebView) fragmentView.findViewById(R.id.homePointWebView);
        // Both overloads send every navigation to commonShouldOverrideUrlLoading: the
        // request-based one is called on newer Android versions, the string one on older ones.
        pickupWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return commonShouldOverrideUrlLoading(request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return commonShouldOverrideUrlLoading(url);
            }
        });
        // 設定編集
        WebSettings settings = pickupWebView.getSettings();
        // Needed for the page's own scripts and for the evaluateJavascript call made by the right
        // arrow button.
        settings.setJavaScriptEnabled(true);

        pickupWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // DOWN and MOVE stop the pager and freeze the outer scroll view; any other action,
                // such as UP or CANCEL, restores both. Returning false lets the WebView still
                // handle the event itself.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ((MainActivity) getActivity()).stopViewPager();
                    homePointScrollView.setScrollingEnabled(false);
                } else {
                    ((MainActivity) getActivity()).startViewPager();
                    homePointScrollView.setScrollingEnabled(true);
                }
                return false;
            }
        });

        fragmentView.findViewById(R.id.homePointRightArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pickupWebView != null) {
                    // Clicks the element with id scrollButton inside the loaded pickup page; the
                    // result callback is null, so the outcome is ignored.
                    pickupWebView.evaluateJavascript("document.getElementById('scrollButton').click();", null);
                }
            }
        });

        return fragmentView;
    }

    /**
     * Called from outside when the stored ad may have changed. It returns at once if the stored id
     * equals dispAdId, so repeat calls log nothing. Example: dispAdId 5 and stored 7 loads the new
     * image, sets dispAdId to 7 and logs an impression when sendAdDispLog is true; stored 0 hides
     * the banner and resets dispAdId to 0. The view must exist, since getView() is used unchecked.
     */
    public void updateAd(Boolean sendAdDispLog) {

        final SharedPreferences sp = SpAppPref.getPref(getActivity());
        int adId = sp.getInt("AdIdPoint", 0);
        if (dispAdId == adId) {
            return;
        }

        final ImageView ad = (ImageView) getView().findViewById(R.id.homePointAd);
        if (adId == 0) {
            ad.setVisibility(View.GONE);
            dispAdId = 0;
        } else {
            // 非同期で画像を取得
            String adUrl = sp.getString("AdImgUrlPoint", "");
            ImageManager im = new ImageManager(ad);
            im.execute(adUrl);
            ad.setVisibility(View.VISIBLE);
            // トラッキング用
            dispAdId = sp.getInt("AdIdPoint", 0);
            if (sendAdDispLog) {
                sendAdDispLog();
            }
        }
    }

    /**
     * Logs an impression for dispAdId to analytics and to the host's access log, under the same
     * position label as the tap event.
     */
    public void sendAdDispLog() {
        String adId = String.valueOf(dispAdId);
        // Analytics
        Bundle params = new Bundle();
        params.putString("id", adId);
        params.putString("position", "ポイントスライド");
        mFirebaseAnalytics.logEvent("kbc_app_ad_disp", params);
        ((MainActivity) getActivity()).accessInfo.callAccessLogApiWithParam("広告管理:表示", adId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the view, and clearing the field lets
        // the next showPointMailDialog build a new one.
        if (mMailDialog != null && mMailDialog.isShowing()) {
            mMailDialog.dismiss();
        }
        mMailDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only after a successful load (see hasDisped) does returning to this screen refresh the
        // pickup page, the impression log and the balance.
        if (hasDisped) {
            selectedFragment();
        }
    }

    public void setMinimumDisp() {

    }

    /**
     * Returns true in every case, so the pickup WebView never navigates by itself; each link is
     * handed to the host's tryOpen and logged with its URL. If the fragment is detached, the link
     * is dropped.
     */
    private boolean commonShouldOverrideUrlLoading(String url) {
        MainActivity activity = ((MainActivity) getActivity());
        if (activity != null) {
            activity.tryOpen(url);
            // Analytics
            Bundle params = new Bundle();
            params.putString("url", url);
            mFirebaseAnalytics.logEvent("kbc_point_pickup", params);
            activity.accessInfo.callAccessLogApiWithParam("トップポイントピックアップ", url);
        }
        return true;
    }

    /**
     * Must run after onCreateView, because getView() is used without a check. Each call reloads
     * the pickup page, may log an impression, switches between the login and logout headers by
     * whether a user name is stored, and starts the point request.
     */
    public void selectedFragment() {

        WebView pickupWebView = (WebView) getView().findViewById(R.id.homePointWebView);
        // This URL carries no user parameters, so every user loads the same list.
        String url = "https://ap.tvstation.example/api/home_pickup_list2.php";
        pickupWebView.loadUrl(url);

        // 広告表示ログ
        final SharedPreferences sp = SpAppPref.getPref(getActivity());
        int adId = sp.getInt("AdIdPoint", 0);
        if (adId != 0) {
            // An impression is logged only when a banner is configured and it is the one on
            // screen. Example: stored 7 with dispAdId 5, before updateAd has run, logs nothing.
            if (dispAdId == adId) {
                sendAdDispLog();
            }
        }
        // ネットワークからポイント数読み込み
        String pointUserName = mSp.getString("pointUserName", "");

        final View pointTitleLogin = getView().findViewById(R.id.homePointTitleLogin);
        final View pointTitleLogout = getView().findViewById(R.id.homePointTitleLogout);

        final HashMap<String, String> postParams = new HashMap<>();
        // The request body always has uuid; userId is added only when a user name is stored.
        postParams.put("uuid", uuid);

        // A stored name shows the login header; otherwise the logout header is shown, whose tap
        // opens the point index page.
        if (!"".equals(pointUserName)) {
            postParams.put("userId", pointUserName);
            pointTitleLogout.setVisibility(View.GONE);
            pointTitleLogin.setVisibility(View.VISIBLE);
        } else {
            pointTitleLogin.setVisibility(View.GONE);
            pointTitleLogout.setVisibility(View.VISIBLE);
        }
        // Runs on the thread pool executor, so it does not queue behind other AsyncTasks on the
        // default serial executor. doInBackground returns null when the post throws IOException.
        AsyncTask<Void, Void, String> getUserData = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... unused) {

                HttpManager httpManager = new HttpManager();
                String response = null;

                try {
                    String baseUrl = "https://ap.tvstation.example/api/interface/point/get_point.php";
                    response = httpManager.doPost(baseUrl, postParams, "UTF-8");
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String s) {

                // Null means the request failed; the balance keeps its previous text and hasDisped
                // is not set.
                if (s == null) {
                    return;
                }

                // アクティビティがなくなっていたら何もしない。
                if (getActivity() == null) {
                    return;
                }

                // JSON読み込み
                try {
                    // A reply that is not a JSON object throws here and is only logged, which also
                    // leaves hasDisped unchanged.
                    JSONObject jsonData = new JSONObject(s);

                    // Missing keys fall back to "--" for the balance and "○○" for the nickname.
                    String point = jsonData.optString("point", "--");
                    homeUserPoint.setText(point);

                    // ニックネーム
                    String nickname = jsonData.optString("nickname", "○○");
                    View view = getView();
                    // The view may be gone when the reply arrives, so the title is set only if it
                    // still exists.
                    if (view != null) {
                        TextView top_point_title = (TextView) view.findViewById(R.id.homePointTitleText);
                        top_point_title.setText("現在の" + nickname + "さんのアサポイ");
                    }

                    // 認証状態（2以外はメール未認証としてダイアログ表示の対象）
                    int agreeStatus = jsonData.optInt("agree_flg");

                    // メールアドレス未認証ならダイアログ表示
                    if ((!"".equals(pointUserName)) && (2 != agreeStatus)) {

                        // Preferenceから最終ダイアログ表示時刻を読み込む
                        long checkTime = sp.getLong("CheckMailDate", 0);

                        // agree_flg defaults to 0, so a missing flag counts as unverified. A saved
                        // time of 0 means 今日は表示しない was never pressed. Example: pressed Monday
                        // 10:00; on Tuesday 09:00, one day back is Monday 09:00, not after the
                        // saved time, so no dialog; from just after Tuesday 10:00 it shows again.
                        if (checkTime == 0) {
                            // 1度も「今日は表示しない」が選ばれていない
                            showPointMailDialog(pointUserName);
                        } else {

                            // 最終ダイアログ表示時刻
                            Date checkDate = new Date(checkTime);
                            // 現在時刻
                            Date currentDate = new Date();

                            // 一日前
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(currentDate);
                            cal.add(Calendar.DATE, -1);
                            Date date = cal.getTime();

                            if (date.after(checkDate)) {
                                // 一日以上前
                                showPointMailDialog(pointUserName);
                            }
                        }
                    }
                    // Reached only when parsing got this far, after the balance and any dialog;
                    // from now on onResume reloads.
                    hasDisped = true;

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

        };

        getUserData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * メールアドレス確認ダイアログ
     */
    private void showPointMailDialog(final String pointUserName) {

        // アクティビティがなくなっていたら何もしない。
        final FragmentActivity activity = getActivity();
        // The reply can arrive after the fragment has detached, and then no dialog is shown.
        if (activity == null) {
            return;
        }

        // Skips when the previous dialog is still open, so repeated loads do not stack dialogs.
        if (mMailDialog != null && mMailDialog.isShowing()) {
            return;
        }

        // The dialog is not cancelable, so the back key does not close it either; the user must
        // pick one of the two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //背景以外をタッチしてもダイアログを閉じない
        builder.setCancelable(false);
        builder.setTitle("確認");
        builder.setMessage("ポイント機能にメールアドレスでもログインできるようになりました。\n認証を開始しますか？");
        // OK opens the mail verification page but saves no time, so the dialog returns on each
        // later load while agree_flg is not 2.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                //ページ遷移
                Intent webIntent = new Intent(activity, WebPointActivity.class);
                String url = "https://ap.tvstation.example/api/point/userinfo_mail.php" +
                        "?uuid=" + uuid;
                url += "&user_name=" + Uri.encode(pointUserName);
                webIntent.putExtra("url", url);

                MainActivity mainActivity = (MainActivity) getActivity();
                // 表示
                startActivity(webIntent);
            }
        });

        // Saves the current time as CheckMailDate, which selectedFragment compares against to hold
        // the dialog back for one day; apply writes in the background.
        builder.setNegativeButton("今日は表示しない", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                //最終ダイアログ表示時刻を保存
                Date currentDate = new Date();
                SharedPreferences pref = SpAppPref.getPref(activity);
                SharedPreferences.Editor editor = pref.edit();
                editor.putLong("CheckMailDate", currentDate.getTime());
                editor.apply();
            }
        });

        mMailDialog = builder.create();
        mMailDialog.show();
    }

    /**
     * Starts the intent, logging instead of throwing when no activity can handle it.
     */
    boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("WebView", "Unable to launch. intent=" + intent, e);
        }
        return false;
    }
}
