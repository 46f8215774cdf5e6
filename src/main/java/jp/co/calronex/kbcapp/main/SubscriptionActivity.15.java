package jp.co.calronex.kbcapp.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.IOException;
import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;

public class SubscriptionActivity extends RnbBaseActivity {

	// サムネイル表示
	ImageView photoImg, photoImg2, photoImg3, photoImg4, photoImg5, photoImg6, photoImg7, photoImg8, photoImg9,
	photoImg10, photoImg11, photoImg12, photoImg13, photoImg14, photoImg15;

	// 完了画面レイアウト
	LinearLayout subscriptionEndLayout;

	// 元々のファイルタイプ
	int fileType1, fileType2, fileType3, fileType4, fileType5, fileType6, fileType7, fileType8,
		fileType9, fileType10, fileType11, fileType12, fileType13, fileType14, fileType15;
	// 投稿選択データ
	SubscriptionInfoData selectData = null;

	// スクリーンサイズ
	int windowWidth;
	int windowHeight;

	// 戻るボタン押下時のダイアログ
	AlertDialog.Builder dispHomeDialog;

	//戻るボタン・メニューボタン無効
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down events are consumed; other actions fall through to the default handling.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			// メニューボタンをおしたとき、または完了画面表示中の動作
			if(event.getKeyCode()== KeyEvent.KEYCODE_MENU || subscriptionEndLayout.getVisibility() == View.VISIBLE){
				// While the end layout is visible, every key is swallowed, so the back key cannot
				// leave this screen.
				return true;
	        }
			// 戻るボタンを押したときの動作
			else if(event.getKeyCode()== KeyEvent.KEYCODE_BACK){
				// Back never closes the activity directly; the dialog decides.
				dispHomeDialog.show();
				return true;
			}
		}
	    return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * ユーザの投稿ID
	 */
	String userPostId;

	private void checkAndMoveGachaPage() {
		// Comparing from the literal keeps a null flag on the else path instead of throwing.
		if ("1".equals(selectData.getUse_gacha())) {
			// ガチャが有効 → ガチャ画面へ
			int gachaId = selectData.getGacha_Id();
			SharedPreferences pref = SpAppPref.getPref(this);
			String uuid = pref.getString("rnb_id", "");
			String userName = pref.getString("pointUserName", "");
			Intent intentGacha = new Intent(this, WebGachaActivity.class);
			// Only the user name is URI-encoded before going into the query string.
			intentGacha.putExtra("url", "https://app.example/api/gacha/gacha_play.php?gacha_id=" + gachaId + "&uuid=" + uuid + "&user_name=" + Uri.encode(userName));
			startActivity(intentGacha);
			// The activity is finished so returning from the gacha screen does not come back here.
			finish();

		} else { // ガチャが無効なら完了画面を出す
			// 送信中画面を非表示にする
			findViewById(R.id.ssSendingLayout).setVisibility(View.GONE);

			// 完了文言
			String caption = String.format(getString(R.string.subscription_end_1) , selectData.getId(),userPostId);
			((TextView)findViewById(R.id.subscriptionEndText)).setText(caption);
			// Final so the click listener below can capture it.
			final String endLink = "https://app.example/api/web_prize/completed.php?is_app=1&id=" + selectData.getId();
			TextView endLinkTxt = ((TextView)findViewById(R.id.subscriptionEndLink));
			endLinkTxt.setText(endLink);
			endLinkTxt.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			endLinkTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SubscriptionActivity.this, SubscriptionCompWebActivity.class);
					intent.putExtra("url", endLink);
					startActivity(intent);
				}
			});

			// 完了画面を表示
			findViewById(R.id.ssCompleteLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.ic_close).setVisibility(View.VISIBLE);

			final SharedPreferences sp = SpAppPref.getPref(this);
			// An empty point user name, including a missing key, is treated as not registered.
			if ("".equals(sp.getString("pointUserName", ""))) {
				// ユーザー登録をしていない為、ポイントを貯める画面へのダイアログ表示＆遷移
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("\u30aa\u30b9\u30b9\u30e1\uff01");
				dialog.setMessage("\u30e6\u30fc\u30b6\u30fc\u767b\u9332\u3057\u3066\u30dd\u30a4\u30f3\u30c8\u3092\u8caf\u3081\u308b\u3068\n\u8c6a\u83ef\u8cde\u54c1\u304c\u5f53\u305f\u308b\u30c1\u30e3\u30f3\u30b9\uff01\n\u767b\u9332\u753b\u9762\u306b\u79fb\u52d5\u3057\u307e\u3059\u304b\uff1f");
				dialog.setNegativeButton("\u9589\u3058\u308b", null);
				dialog.setPositiveButton("\u79fb\u52d5\u3059\u308b", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						String uuid = sp.getString("rnb_id", "");
						Intent intentPoint = new Intent(SubscriptionActivity.this, WebPointActivity.class);
						intentPoint.putExtra("url", "https://app.example/api/point/index.php?uuid=" + uuid);
						intentPoint.putExtra("from_prize_comp", true);
						startActivity(intentPoint);
						// Leaving for the point screen also finishes this activity.
						finish();
					}
				});
				dialog.create().show();
			}
		}
	}

	private void reCreateThumb(String FPATH, int fileNumber) {
		Bitmap thumb = null;
		// Targets are 60 pixels under the window size; windowWidth and windowHeight must be set
		// before this runs.
		int resWidth = windowWidth-60;
		int resHeight = windowHeight-60;

		// 選択ファイルタイプ取得
		int fileType;
		if (fileNumber == 1) {
			fileType = fileType1;
		} else if (fileNumber == 2) {
			fileType = fileType2;
		} else if (fileNumber == 3) {
			fileType = fileType3;
		} else if (fileNumber == 4) {
			fileType = fileType4;
		} else if (fileNumber == 5) {
			fileType = fileType5;
		} else if (fileNumber == 6) {
			fileType = fileType6;
		} else if (fileNumber == 7) {
			fileType = fileType7;
		} else if (fileNumber == 8) {
			fileType = fileType8;
		} else if (fileNumber == 9) {
			fileType = fileType9;
		} else if (fileNumber == 10) {
			fileType = fileType10;
		} else if (fileNumber == 11) {
			fileType = fileType11;
		} else if (fileNumber == 12) {
			fileType = fileType12;
		} else if (fileNumber == 13) {
			fileType = fileType13;
		} else if (fileNumber == 14) {
			fileType = fileType14;
		} else if (fileNumber == 15) {
			fileType = fileType15;
		} else {
			// Numbers outside 1 to 15 change nothing on screen.
			return;
		}

		// Type 4 shows a fixed placeholder and returns before any file decoding.
		if (fileType == 4) {
			// 種別4はサムネイルを作らず、選択済みの画像を表示する
			if (fileNumber == 1) { photoImg.setImageResource(R.drawable.file_selected_thumb); findViewById(R.id.ssThumbLayout).setVisibility(View.VISIBLE);
			} else if (fileNumber == 2) { photoImg2.setImageResource(R.drawable.file_selected_thumb); findViewById(R.id.ssThumbLayout2).setVisibility(View.VISIBLE);
			} else if (fileNumber == 3) { photoImg3.setImageResource(R.drawable.file_selected_thumb); findViewById(R.id.ssThumbLayout3).setVisibility(View.VISIBLE);
			} else if (fileNumber == 4) { photoImg4.setImageResource(R.drawable.file_selected_thumb); findViewById(R.id.ssThumbLayout4).setVisibility(View.VISIBLE);
			} else if (fileNumber == 5) { photoImg5.setImageResource(R.drawable.file_selected_thumb); findViewById(R.id.ssThumbLayout5).setVisibility(View.VISIBLE);
			} else if (fileNumber == 6) { photoImg6.setImageResource(R.drawable.file_selected_thumb); findViewById(R.id.ssThumbLayout6).setVisibility(View.VISIBLE);
			} else if (fileNumber == 7) { photoImg7.setImageResource(R.drawable.file_selected_thumb); findViewById(R.id.ssThumbLayout7).setVisibility(View.VISIBLE);
			} else if (fileNumber == 8) { photoImg8.setImageResource(R.drawable.file_selected_thumb); findViewById(R.id.ssThumbLayout8).setVisibility(View.VISIBLE);
			} else if (fileNumber == 9) { photoImg9.setImageResource(R.drawable.file_selected_thumb); findViewById(R.id.ssThumbLayout9).setVisibility(View.VISIBLE);
			} else if (fileNumber == 10) { photoImg10.setImageResource(R.drawable.file_selected_thumb); findViewById(R.id.ssThumbLayout10).setVisibility(View.VISIBLE);
			} else if (fileNumber == 11) { photoImg11.setImageResource(R.drawable.file_selected_thumb); findViewById(R.id.ssThumbLayout11).setVisibility(View.VISIBLE);
			} else if (fileNumber == 12) { photoImg12.setImageResource(R.drawable.file_selected_thumb); findViewById(R.id.ssThumbLayout12).setVisibility(View.VISIBLE);
			} else if (fileNumber == 13) { photoImg13.setImageResource(R.drawable.file_selected_thumb); findViewById(R.id.ssThumbLayout13).setVisibility(View.VISIBLE);
			} else if (fileNumber == 14) { photoImg14.setImageResource(R.drawable.file_selected_thumb); findViewById(R.id.ssThumbLayout14).setVisibility(View.VISIBLE);
			} else if (fileNumber == 15) { photoImg15.setImageResource(R.drawable.file_selected_thumb); findViewById(R.id.ssThumbLayout15).setVisibility(View.VISIBLE);
			}
			return;
		}

		// ファイル種別で分岐
		if (fileType == 3) {
			/**
			 * 画像のリサイズ
			 */
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only outWidth and outHeight, with no pixel memory, so the
			// sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(FPATH, options);
			float scaleWidth  = ((float) options.outWidth / resWidth);
			float scaleHeight = ((float) options.outHeight / resHeight);
			// Images are subsampled only when both axes exceed twice the target; otherwise the
			// full file is decoded as is.
			if (scaleWidth>2f && scaleHeight>2f) {
				options = new BitmapFactory.Options();
				// 縦横の縮小率の小さい方を採用
				float scale = scaleWidth;
				if (scaleHeight < scaleWidth) {
					scale = scaleHeight;
				}
				int sampleScale = (int)Math.floor(scale);
				// inSampleSize ends as the largest power of two not above floor(scale); for
				// example a scale of 4.4 runs i=2 then i=4 and leaves 4, while a scale of 2.3
				// leaves 2.
				for(int i=2; i<=sampleScale; i*=2){
					options.inSampleSize = i;
				}
				thumb = BitmapFactory.decodeFile(FPATH, options);

				Log.v("image", "Sample Size: 1/" + options.inSampleSize );
			} else {
				thumb = BitmapFactory.decodeFile(FPATH);
			}
		} else if (fileType == 1) {
			// File types other than 1, 3 and 4 skip both branches, leaving thumb null, so the slot
			// is still made visible but empty.
			thumb = null;
			// サムネイル作成
			MediaMetadataRetriever metaData = new MediaMetadataRetriever();
			try {
				metaData.setDataSource(this.getApplicationContext(), Uri.parse(FPATH));
				// The frame is taken at 1,000,000 microseconds (one second), snapped to the
				// nearest sync frame.
				thumb = metaData.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

				int thumbnailWidth = thumb.getWidth();
				int thumbnailHeight = thumb.getHeight();

				float ratio = (float)thumbnailWidth / (float)thumbnailHeight;

				// 縦横比を保って長辺側に合わせる
				if (thumbnailWidth > thumbnailHeight) {
					// Landscape frames fit the target width and portrait or square frames fit the
					// target height; for example a 1920x1080 frame with a 1020 target width gives
					// ratio 1.778 and height round(1020 / 1.778) = 574.
					resHeight = Math.round(resWidth / ratio);
				} else {
					resWidth = Math.round(resHeight * ratio);
				}

				int width  = thumb.getWidth();
				int height = thumb.getHeight();

				Matrix matrix = new Matrix();
				matrix.postScale(((float)resWidth / (float)width), ((float)resHeight / (float)height));     //目的の解像度へ変更
				Bitmap bmpThumbnail = Bitmap.createBitmap(thumb, 0, 0, width, height, matrix, true);
				thumb = bmpThumbnail;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				try {
					// release() is declared to throw IOException, so it has its own catch; it runs
					// in finally so the retriever is released on both paths.
					metaData.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (fileNumber == 1) {
			// 画像のセット
			photoImg.setImageBitmap(thumb);
			findViewById(R.id.ssThumbLayout).setVisibility(View.VISIBLE);
		} else if (fileNumber == 2) {
			// 画像のセット
			photoImg2.setImageBitmap(thumb);
			findViewById(R.id.ssThumbLayout2).setVisibility(View.VISIBLE);
		} else if (fileNumber == 3) {
			// 画像のセット
			photoImg3.setImageBitmap(thumb);
			findViewById(R.id.ssThumbLayout3).setVisibility(View.VISIBLE);
		} else if (fileNumber == 4) {
			// 画像のセット
			photoImg4.setImageBitmap(thumb);
			findViewById(R.id.ssThumbLayout4).setVisibility(View.VISIBLE);
		} else if (fileNumber == 5) {
			// 画像のセット
			photoImg5.setImageBitmap(thumb);
			findViewById(R.id.ssThumbLayout5).setVisibility(View.VISIBLE);
		} else if (fileNumber == 6) {
			// 画像のセット
			photoImg6.setImageBitmap(thumb);
			findViewById(R.id.ssThumbLayout6).setVisibility(View.VISIBLE);
		} else if (fileNumber == 7) {
			// 画像のセット
			photoImg7.setImageBitmap(thumb);
			findViewById(R.id.ssThumbLayout7).setVisibility(View.VISIBLE);
		} else if (fileNumber == 8) {
			// 画像のセット
			photoImg8.setImageBitmap(thumb);
			findViewById(R.id.ssThumbLayout8).setVisibility(View.VISIBLE);
		} else if (fileNumber == 9) {
			// 画像のセット
			photoImg9.setImageBitmap(thumb);
			findViewById(R.id.ssThumbLayout9).setVisibility(View.VISIBLE);
		} else if (fileNumber == 10) {
			// 画像のセット
			photoImg10.setImageBitmap(thumb);
			findViewById(R.id.ssThumbLayout10).setVisibility(View.VISIBLE);
		} else if (fileNumber == 11) {
			// 画像のセット
			photoImg11.setImageBitmap(thumb);
			findViewById(R.id.ssThumbLayout11).setVisibility(View.VISIBLE);
		} else if (fileNumber == 12) {
			// 画像のセット
			photoImg12.setImageBitmap(thumb);
			findViewById(R.id.ssThumbLayout12).setVisibility(View.VISIBLE);
		} else if (fileNumber == 13) {
			// 画像のセット
			photoImg13.setImageBitmap(thumb);
			findViewById(R.id.ssThumbLayout13).setVisibility(View.VISIBLE);
		} else if (fileNumber == 14) {
			// 画像のセット
			photoImg14.setImageBitmap(thumb);
			findViewById(R.id.ssThumbLayout14).setVisibility(View.VISIBLE);
		} else if (fileNumber == 15) {
			// 画像のセット
			photoImg15.setImageBitmap(thumb);
			findViewById(R.id.ssThumbLayout15).setVisibility(View.VISIBLE);
		}
	}
}
