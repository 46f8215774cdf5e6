/*
 * Hosts the web pages that follow a point exchange in the parent's webView. Leaving by the header
 * back button, the close icon or the hardware back key always goes through a confirmation dialog
 * whose OK returns to the home tab. Links whose extension contains pdf, and any page that asks for
 * a new window, are handed to an external app through ACTION_VIEW, while other links load in
 * place. Page file inputs open an image-only picker.
 */
package jp.co.calronex.kbcapp.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * ポイント交換画面
 */
public class AllAllowWebViewActivity extends WebViewActivity {
    /**
     * A builder rather than a dialog: each show() builds a fresh AlertDialog that carries the
     * listeners set once in onCreate.
     */
    AlertDialog.Builder closeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 閉じるボタンアラートダイアログ
        closeDialog = new AlertDialog.Builder(this);
        closeDialog.setTitle("注意");
        closeDialog.setMessage("ポイント交換後の処理を終了します。\nよろしいですか？");
        // OK abandons the flow by returning to the home tab; cancel needs no code because
        // AlertDialog buttons dismiss the dialog themselves.
        closeDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // ホームタブに戻る
                CustomApplication.returnHomeTab(AllAllowWebViewActivity.this);
            }
        });
        closeDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        closeDialog.create();

        // 閉じるボタン
        findViewById(R.id.btnHeaderBack).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 閉じるボタンアラートダイアログ表示
                        closeDialog.show();
                    }
                }
        );
        findViewById(R.id.ic_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 閉じるボタンアラートダイアログ表示
                        closeDialog.show();
                    }
                }
        );

        // WebViewの設定（PDFは外部アプリで開く）
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The extension comes from the URL, and contains means any extension with pdf in
                // it matches. True stops the WebView from loading the URL; false lets it load in
                // place.
                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                if (extension != null && extension.contains("pdf")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivitySafely(intent);
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same check for the request-based callback on newer WebView versions, so PDF
                // links go out on every API level.
                String url = request.getUrl().toString();
                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                if (extension != null && extension.contains("pdf")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivitySafely(intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        // 新しいWebViewウィンドウあれば処理をもらう
        webView.getSettings().setSupportMultipleWindows(true);
        // setSupportMultipleWindows(true) makes target=_blank and window.open reach onCreateWindow
        // below instead of loading in place.
        webView.setWebChromeClient(new WebChromeClient() {
            // 画像ファイルのみ選択
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // No @Override: older WebView versions look up these hidden overloads by
                // signature; this form passes an empty capture value.
                openFileChooser(uploadMsg, acceptType, "");
            }

            // 画像ファイルのみ選択
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // A pending callback is answered with null before it is replaced, which releases
                // the page's earlier request; an unanswered one can stop the input from opening
                // again.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadMsg;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // Both chooser paths use FILECHOOSER_REQUEST_CODE.
                startActivityForResult(intent, FILECHOOSER_REQUEST_CODE);
            }

            // 画像ファイルのみ選択
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(i, FILECHOOSER_REQUEST_CODE);
                // True tells the WebView this code now owns filePathCallback and will answer it.
                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // 新しいWebViewを作成
                WebView newView = new WebView(AllAllowWebViewActivity.this);
                // The new view is never added to the layout. Its first navigation carries the
                // popup URL, which goes to an external app and is not loaded.
                newView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // 新しいWebViewに遷移するURLを受け取り、インテントを発行して外部ブラウザを起動
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivitySafely(intent);
                        return true;
                    }
                });
                // WebViewウィンドウがオブジェクトを受け取れるよう、新しく作成したWebViewを引数に渡す
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                // The opener gets its window only once the transport holds the new view and the
                // message is sent.
                transport.setWebView(newView);

                // メッセージに渡す
                resultMsg.sendToTarget();
                return true;
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Only ACTION_DOWN is intercepted; ACTION_UP falls through to super.
        if( event.getAction() == KeyEvent.ACTION_DOWN){
            int keyCode = event.getKeyCode();
            // Back never walks the WebView history here; it always asks before leaving.
            if(keyCode == KeyEvent.KEYCODE_MENU){
                // メニュー非表示
                return true;
            }else if(keyCode == KeyEvent.KEYCODE_BACK){
                // 閉じるボタンアラートダイアログ表示
                closeDialog.show();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
