/*
 * Runs a message-posting screen in three stages: an input form, a confirmation view and an end
 * view, switched by showing one included layout and hiding the others. onCreate wires the widgets,
 * pre-fills them from shared preferences, and starts background loads of the prefecture, city and
 * program lists; the confirm button does nothing until the program and prefecture spinners exist.
 * On send, getMessageData builds a JSON payload, uploadMessageData posts it, and when pictures are
 * attached each chosen file is copied to the cache directory under a name built from the server's
 * "detail" value and uploaded on its own. setCompleted runs once every upload flag has cleared; it
 * rotates a three-entry history in preferences, which onResume shows. Media is picked through the
 * photo picker on API 33 and up, GetContent on 29 to 32, or an ACTION_PICK intent with a storage
 * permission below that, and selectedPhotoButtonNo tells the shared callbacks which of three slots
 * to fill.
 */
package jp.co.calronex.kbcapp.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.calronex.kbcapp.adapter.KeyValuePair;
import jp.co.calronex.kbcapp.adapter.MessageProgramAdapter;
import jp.co.calronex.kbcapp.adapter.PairAdapter;
import jp.co.calronex.kbcapp.util.HttpManager;
import jp.co.calronex.kbcapp.util.JSONUtils;
import jp.co.calronex.kbcapp.util.MyMimeTypeUtils;
import jp.co.calronex.kbcapp.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends RnbBaseActivity {

	private final boolean DEBUG = false;
	private final String TAG = "MessageActivity";
	/**
	 * Name of a separate preferences file that holds only the draft message under "saveMessage".
	 * Profile data goes to the SpAppPref preferences instead.
	 */
	private final String SP_NAME = "DataSave";

	/**
	 * The pick request codes share the values 1 and 3 with the permission request codes. They
	 * arrive in different callbacks (onActivityResult and onRequestPermissionsResult), so the
	 * overlap causes no clash, and checkStoragePermission uses the permission codes to choose
	 * between photo and movie.
	 */
	final int REQUEST_PICK_FILENAME_SELECT_MOVIE = 1;
	final int REQUEST_PICK_FILENAME_SELECT_PHOTO = 3;
	final int REQUEST_PERMISSION_SELECT_MOVIE = 1;
	final int REQUEST_PERMISSION_SELECT_PHOTO = 3;

	/**
	 * Compared with each program's "tv_rd" value to choose that row's icon and background colour
	 * in the program spinner.
	 */
	final String TV_DATA = "TV";
	final String RADIO_DATA = "R";

	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * The three stages of the screen. The buttons hide one stage and show the next, and the home
	 * dialog and dispatchKeyEvent read their visibility to decide what to log or whether to
	 * consume keys.
	 */
	LinearLayout messageContributionLayout;
	LinearLayout messageConfirmLayout;
	LinearLayout messageEndLayout;

	ImageView nameHissuIcon;
	ImageView kanaHissuIcon;
	ImageView nicknameHissuIcon;
	ImageView mailHissuIcon;
	ImageView telHissuIcon;
	ImageView ageHissuIcon;
	ImageView sexHissuIcon;
	ImageView photoHissuIcon;

	EditText msgNameText;
	EditText msgKanaText;
	EditText msgNicknameText;
	EditText msgCityText;
	EditText msgTownText;
	EditText msgRoomText;
	EditText msgMessageText;
	EditText msgMailText;
	EditText msgTelText;
	Spinner selectAgeSpinner;
	Spinner selectSexSpinner;
	EditText photoTitleText;
	EditText photoTitleText2;
	EditText photoTitleText3;
	EditText msgPhotoNoteText;
	EditText msgPhotoNoteText2;
	EditText msgPhotoNoteText3;

	LinearLayout sendingLayout;
	LinearLayout completeLayout;

	ImageView photoImg;
	ImageView photoImg2;
	ImageView photoImg3;
	LinearLayout thumbLayout;
	LinearLayout thumbLayout2;
	LinearLayout thumbLayout3;
	/**
	 * Each slot's path holds a content URI string, or a file path from the pre-29 gallery intent.
	 * Null or blank means the slot is empty, and slot 1 may hold a video. The Tmp fields get the
	 * cache copy path from saveTempPhoto and are read by uploadPhoto. The FileName fields are used
	 * only for their extension.
	 */
	String photoFilePath;
	String photoFilePathTmp;
	String photoFilePath2;
	String photoFilePathTmp2;
	String photoFilePath3;
	String photoFilePathTmp3;
	String photoFileName;
	String photoFileName2;
	String photoFileName3;

	/**
	 * Text built by the confirm button and passed to createMessageAlertDialog.
	 */
	String messageErr;
	/**
	 * Set to false in onCreate. The confirm button returns at once while this is true.
	 */
	Boolean isError;
	String sex;
	String age;
	/**
	 * Set from the program spinner's selected item and parsed as an integer: "0" means no program
	 * was chosen, and n selects entry n-1 of msgProgramDataList. It must be set by the confirm
	 * step before the modify, send and completion code reads it.
	 */
	String programKey;
	/**
	 * Set by getMessageData on each send and passed on to uploadMessageData.
	 */
	private boolean use_pic;
	/**
	 * Set to true for each filled slot before any photo upload starts. Each successful upload
	 * clears its own flag, and the last one to clear calls setCompleted.
	 */
	private boolean uploading1;
	private boolean uploading2;
	private boolean uploading3;

	/**
	 * The window size in pixels, less a 60-pixel margin, is the box that thumbnails are scaled
	 * toward.
	 */
	DisplayMetrics metrics;
	int windowWidth;
	int windowHeight;
	boolean isFirstSetCity;
	ScrollView scrollView;

	Spinner selectMsgPrefSpinner;
	Spinner selectMsgCitySpinner;
	private Spinner selectProgramSpinner;

	AlertDialog.Builder messageErrDialog;
	AlertDialog.Builder dispHomeDialog;

	/**
	 * Set by a slot's select button just before a picker is launched. The shared result callbacks
	 * then read it to decide which slot's path, name and thumbnail to fill.
	 */
	int selectedPhotoButtonNo;
	/**
	 * True after a video is put into slot 1. Choosing a photo for slot 1 sets it back to false,
	 * and uploadPhoto uses it only for slot 1.
	 */
	boolean isMovie;

	/**
	 * Only the confirm button's validation reads these flags. With these initial values, name and
	 * telephone are checked, and mail, kana, nickname, photo, age and sex are not.
	 */
	boolean requiredMail = false;
	boolean requiredTel = true;
	boolean requireName = true;					// ①
	boolean requireKana = false;					// ②
	boolean requireNickname = false;				// ③
	boolean requirePhoto = false;					// ④
	boolean requireAge = false;					// ⑤
	boolean requireSex = false;					// ⑥

	/**
	 * Keyed by prefecture spinner position, taken from the values of MAIN_PREF_CODE_INFO. A
	 * position that has an adapter shows the city spinner; any other position shows the free-text
	 * city field.
	 */
	Map<Integer, PairAdapter> cityAdapterMap = new HashMap<Integer, PairAdapter>();
	/**
	 * Pairs of {code, name}, in the same order as the prefecture spinner, so list index equals
	 * spinner position.
	 */
	private ArrayList<String[]> mPrefList = new ArrayList<String[]>();
	/**
	 * Each entry holds [0] program id, [1] name, [2] tv_rd and [3] dayofweek. Entry i matches
	 * program spinner position i+1, because position 0 is the placeholder row.
	 */
	List<String[]> msgProgramDataList = new ArrayList<String[]>();

	/**
	 * The launchers are registered as field initializers, because registerForActivityResult must
	 * be called before the activity reaches STARTED. The image and video picker results go to
	 * selectPhoto and selectVideo.
	 */
	ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherImage = registerForActivityResult(
			new ActivityResultContracts.PickVisualMedia(), uri -> selectPhoto(uri)
	);

	ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherVideo = registerForActivityResult(
			new ActivityResultContracts.PickVisualMedia(), uri -> selectVideo(uri)
	);
	/**
	 * These GetContent launchers are used only on the API 29–32 path, where the storage permission
	 * has already been granted. A null URI from a cancelled pick is ignored inside selectPhoto and
	 * selectVideo.
	 */
	ActivityResultLauncher<String> mGetPhotoContent = registerForActivityResult(
			new ActivityResultContracts.GetContent(),
			new ActivityResultCallback<Uri>() {
				@Override
				public void onActivityResult(Uri uri) {
					selectPhoto(uri);
				}
			});

	ActivityResultLauncher<String> mGetMovieContent = registerForActivityResult(
			new ActivityResultContracts.GetContent(),
			new ActivityResultCallback<Uri>() {
				@Override
				public void onActivityResult(Uri uri) {
					selectVideo(uri);
				}
			});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		// Without a network the screen shows a dialog whose OK closes it, and returns before any
		// view is wired. This is why dispatchKeyEvent checks messageEndLayout for null.
		if(!AppModel.checkNetwork(this)) {
			showServerErrorDialog();
			return;
		}
		setHeaderTitle("メッセージ");
		SharedPreferences pref = SpAppPref.getPref(this);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

	    Display disp = getWindowManager().getDefaultDisplay();
	    DisplayMetrics dm = new DisplayMetrics();
	    disp.getMetrics(dm);
	    // Both sizes are raw pixels. selectPhoto, selectVideo and onActivityResult subtract 60
	    // from each to get the target box.
	    windowWidth = dm.widthPixels;
	    windowHeight = dm.heightPixels;

		isFirstSetCity = true;

		isError = false;

		scrollView = (ScrollView) findViewById(R.id.messageScrollView);

		messageContributionLayout = (LinearLayout) findViewById(R.id.includeMessageContribution);
		messageConfirmLayout = (LinearLayout) findViewById(R.id.includeMessageConfirm);
		messageEndLayout = (LinearLayout) findViewById(R.id.includeMessageEnd);
		// The screen always starts on the input stage. The buttons below move between stages by
		// visibility only, so every field keeps its text when the user goes back.
		messageContributionLayout.setVisibility(View.VISIBLE);
		messageConfirmLayout.setVisibility(View.GONE);
		messageEndLayout.setVisibility(View.GONE);

		msgNameText = (EditText) findViewById(R.id.msgNameEdit);
		// The profile fields are pre-filled from SpAppPref. getMessageData writes the same keys
		// back, but only when the save-user box is ticked.
		msgNameText.setText(pref.getString("FULL_NAME", ""));	 			// フルネーム設定
		nameHissuIcon = (ImageView) findViewById(R.id.msgNameHissu);

		msgKanaText = (EditText) findViewById(R.id.msgKanaEdit);
		msgKanaText.setText(pref.getString("NAME_KANA", ""));				// フリガナ設定
		kanaHissuIcon = (ImageView) findViewById(R.id.msgKanaHissu);

		msgNicknameText = (EditText) findViewById(R.id.msgNickNameEdit);
		msgNicknameText.setText(pref.getString("CONTRIBUTION_NAME", ""));	// ニックネーム設定
		nicknameHissuIcon = (ImageView) findViewById(R.id.msgNicknameHissu);

		final ScrollView sc = (ScrollView) findViewById(R.id.messageScrollView);
		msgCityText = (EditText) findViewById(R.id.msgCityEdit);
		msgCityText.setText(pref.getString("CITY_NAME", ""));				// 市区町村設定

		msgTownText = (EditText) findViewById(R.id.msgTownEdit);
		msgTownText.setText(pref.getString("TOWN", ""));					// 町名設定

		msgRoomText = (EditText) findViewById(R.id.msgRoomEdit);
		msgRoomText.setText(pref.getString("ROOM", ""));					// 番地・号・部屋設定

		msgMessageText = (EditText) findViewById(R.id.msgMessageEdit);
		// The draft comes from the separate SP_NAME file. The save button writes it there, and
		// setCompleted removes it after a successful send.
		msgMessageText.setText(getSharedPreferences(SP_NAME, MODE_PRIVATE).getString("saveMessage", ""));	// メッセージ設定
		msgMessageText.setScroller(new Scroller(getApplicationContext()));
		msgMessageText.setVerticalScrollBarEnabled(true);

		msgMailText = (EditText) findViewById(R.id.msgMailEdit);
		msgMailText.setText(pref.getString("MAIL_ADDRESS", ""));			// メールアドレス設定

		// 年齢プルダウン生成
		createAgeSpinner();

		// 性別プルダウン生成
		createSexSpinner();

		mailHissuIcon = (ImageView) findViewById(R.id.msgMailHissu);
		msgPhotoNoteText = (EditText) findViewById(R.id.msgPhotoNoteText);
		msgPhotoNoteText2 = (EditText) findViewById(R.id.msgPhotoNoteText2);
		msgPhotoNoteText3 = (EditText) findViewById(R.id.msgPhotoNoteText3);
		photoHissuIcon = (ImageView) findViewById(R.id.msgPhotoHissu);

		msgTelText = (EditText) findViewById(R.id.msgTelEdit);
		msgTelText.setText(pref.getString("TEL_NUMBER", ""));				// 電話番号設定
		telHissuIcon = (ImageView) findViewById(R.id.msgTelHissu);

		photoTitleText = (EditText) findViewById(R.id.photoTitleText);
		photoTitleText2 = (EditText) findViewById(R.id.photoTitleText2);
		photoTitleText3 = (EditText) findViewById(R.id.photoTitleText3);

		sendingLayout = (LinearLayout) findViewById(R.id.msgSendingLayout);
		completeLayout = (LinearLayout) findViewById(R.id.msgCompleteLayout);

		// A stored point user name means the user is registered, so the update-user notice is
		// shown.
		if (!"".equals(pref.getString("pointUserName", ""))) {
			findViewById(R.id.updateUserText).setVisibility(View.VISIBLE);
		}

		// メッセージ欄の中ではスクロールをメッセージ欄に渡す
		sc.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				msgMessageText.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		msgMessageText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// メッセージ保存
		TextView msgSaveBtn = (TextView) findViewById(R.id.msgSaveBtn);
		// Saves the current text as the draft with apply, which writes in the background, then
		// tells the user it was saved.
		msgSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();

				SharedPreferences.Editor editor = getSharedPreferences(SP_NAME, MODE_PRIVATE).edit();
				editor.putString("saveMessage", msgMessageText.getText().toString());
				editor.apply();

				showSaveMessagetDialog();
			}
		});

		final TextView addPhotoButton1 = (TextView) findViewById(R.id.addPhotoButton1);
		final TextView addPhotoButton2 = (TextView) findViewById(R.id.addPhotoButton2);

		// The extra photo slots appear one at a time: the first button shows slot 2 and the second
		// button, and the second button shows slot 3.
		addPhotoButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout2).setVisibility(View.VISIBLE);
				addPhotoButton2.setVisibility(View.VISIBLE);
			}
		});

		addPhotoButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout3).setVisibility(View.VISIBLE);
			}
		});

		// 確認画面へのボタン
		ImageView msgConfirmBtn = (ImageView) findViewById(R.id.msgConfirmBtn);
		msgConfirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard();

				// Both spinners are assigned only after their network loads succeed. Until then
				// this returns, so the casts below never see a null spinner.
				if (isError || selectProgramSpinner == null || selectMsgPrefSpinner == null) return;

				// Every failed check adds its message, separated by CRLF, so a single dialog lists
				// all problems at once.
				StringBuilder errMsg = new StringBuilder();

				//空データの場合のエラーメッセージ
				String msgName = msgNameText.getText().toString();
				String msgKana = msgKanaText.getText().toString();
				String msgNickname = msgNicknameText.getText().toString();
				String msgCity = null;
				String msgTown = msgTownText.getText().toString();
				String msgRoom = msgRoomText.getText().toString();
				String msgMail = msgMailText.getText().toString();
				String msgTel = msgTelText.getText().toString();
				// When the blank first row is selected, the age and sex keys are "". The
				// required-age and required-sex checks rely on this.
				KeyValuePair pairAge = (KeyValuePair) selectAgeSpinner.getSelectedItem();
				age = pairAge.getKey();
				KeyValuePair pairSex = (KeyValuePair) selectSexSpinner.getSelectedItem();
				sex = pairSex.getKey();

				String msgPref = ((KeyValuePair) selectMsgPrefSpinner.getSelectedItem()).getValue();

				// The city comes from whichever widget the prefecture listener left showing: the
				// spinner's selected name, or the typed text.
				if (((LinearLayout) findViewById(R.id.msgCitySpParent)).getVisibility() == View.VISIBLE) {
					msgCity = ((KeyValuePair) selectMsgCitySpinner.getSelectedItem()).getValue();
				} else {
					msgCity = msgCityText.getText().toString();
				}

				// For the placeholder row this yields "0", which the program check below reports.
				programKey = selectProgramSpinner.getSelectedItem().toString();
				String message = msgMessageText.getText().toString();

				// 写真
				if (requirePhoto && StringUtils.isEmptyTrm(photoFilePath) && StringUtils.isEmptyTrm(photoFilePath2) && StringUtils.isEmptyTrm(photoFilePath3)) {
					errMsg.append(getString(R.string.photograph_error));
				}

				// 名前
				if (requireName && StringUtils.isEmptyTrm(msgName)) {
					if (errMsg.length() > 0) {
						errMsg.append("\r\n");
					}
					errMsg.append(getString(R.string.name_error));
				}

				// フリガナ
				if (requireKana && StringUtils.isEmptyTrm(msgKana)) {
					if (errMsg.length() > 0) {
						errMsg.append("\r\n");
					}
					errMsg.append(getString(R.string.kana_error));
				}

				// ニックネーム
				if (requireNickname && StringUtils.isEmptyTrm(msgNickname)) {
					if (errMsg.length() > 0) {
						errMsg.append("\r\n");
					}
					errMsg.append(getString(R.string.nickname_error));
				}

				// 市区町村
				if ("市町村".equals(msgCity)) {
					if (errMsg.length() > 0) {
						errMsg.append("\r\n");
					}
					errMsg.append(getString(R.string.unselected_city_error));
				}
				if (StringUtils.isEmptyTrm(msgCity)) {
					if (errMsg.length() > 0) {
						errMsg.append("\r\n");
					}
					errMsg.append(getString(R.string.not_input_city_error));
				}

				// メール
				if (requiredMail) {
					if (StringUtils.isEmptyTrm(msgMail)) {
						if (errMsg.length() > 0) {
							errMsg.append("\r\n");
						}
						errMsg.append(getString(R.string.not_input_mail_error));
					} else if (StringUtils.isInvalidMailAddress(msgMail)) {
						if (errMsg.length() > 0) {
							errMsg.append("\r\n");
						}
						errMsg.append(getString(R.string.mail_error));
					}
				}

				// 電話番号
				if (requiredTel) {
					if (StringUtils.isEmptyTrm(msgTel)) {
						if (errMsg.length() > 0) {
							errMsg.append("\r\n");
						}
						errMsg.append(getString(R.string.not_input_tel_error));
					} else if (!msgTel.matches("[0-9-]+")) {
						if (errMsg.length() > 0) {
							errMsg.append("\r\n");
						}
						errMsg.append(getString(R.string.contribution_phone_error));
					}
				}

				// 年齢
				if (requireAge && StringUtils.isEmptyTrm(age)) {
					if (errMsg.length() > 0) {
						errMsg.append("\r\n");
					}
					errMsg.append(getString(R.string.unselected_age_error));
				}

				// 性別
				if (requireSex && StringUtils.isEmptyTrm(sex)) {
					if (errMsg.length() > 0) {
						errMsg.append("\r\n");
					}
					errMsg.append(getString(R.string.unselected_sex_error));
				}

				// プログラム
				if ("0".equals(programKey)) {
					if (errMsg.length() > 0) {
						errMsg.append("\r\n");
					}
					errMsg.append(getString(R.string.msg_program_error));
				}

				// メッセージ
				if (StringUtils.isEmptyTrm(message)) {
					if (errMsg.length() > 0) {
						errMsg.append("\r\n");
					}
					errMsg.append(getString(R.string.msg_message_error));
				}

				// エラーアラート表示
				if (errMsg.length() > 0) {
					messageErr = errMsg.toString();
					createMessageAlertDialog();
					messageErrDialog.show();
				} else {
					// 確認画面に入力した情報などの表示
					LinearLayout photo1Layout = (LinearLayout) findViewById(R.id.confirmMsgPhotoThumbLayout);

					// The confirmation view reuses each slot's thumbnail drawable and shows a slot
					// only if it has a path, so a removed or never-chosen slot stays hidden.
					if (!StringUtils.isEmptyTrm(photoFilePath)) {							// 写真選択済
						((ImageView) findViewById(R.id.confirmMsgPhotoImage)).setImageDrawable(photoImg.getDrawable());
						photo1Layout.setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.confirmPhotoTitle)).setText(photoTitleText.getText().toString());
					} else {
						photo1Layout.setVisibility(View.GONE);
					}

					LinearLayout photo2Layout = (LinearLayout) findViewById(R.id.confirmMsgPhotoThumbLayout2);
					if (!StringUtils.isEmptyTrm(photoFilePath2)) {							// 写真選択済
						((ImageView) findViewById(R.id.confirmMsgPhotoImage2)).setImageDrawable(photoImg2.getDrawable());
						photo2Layout.setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.confirmPhotoTitle2)).setText(photoTitleText2.getText().toString());
					} else {
						photo2Layout.setVisibility(View.GONE);
					}

					LinearLayout photo3Layout = (LinearLayout) findViewById(R.id.confirmMsgPhotoThumbLayout3);
					if (!StringUtils.isEmptyTrm(photoFilePath3)) {							// 写真選択済
						((ImageView) findViewById(R.id.confirmMsgPhotoImage3)).setImageDrawable(photoImg3.getDrawable());
						photo3Layout.setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.confirmPhotoTitle3)).setText(photoTitleText3.getText().toString());
					} else {
						photo3Layout.setVisibility(View.GONE);
					}

					((TextView) findViewById(R.id.confirmMsgNameEdit)).setText(msgName);
					((TextView) findViewById(R.id.confirmMsgKanaEdit)).setText(msgKana);
					if (!StringUtils.isEmptyTrm(msgNickname)) {
						((TextView) findViewById(R.id.confirmMsgNicknameEdit)).setText(msgNickname);
					}
					((TextView) findViewById(R.id.confirmMsgAreaEdit)).setText(msgPref + msgCity + msgTown + msgRoom);
					((TextView) findViewById(R.id.confirmMsgMailEdit)).setText(msgMail);
					((TextView) findViewById(R.id.confirmMsgTelEdit)).setText(msgTel);
					((TextView) findViewById(R.id.confirmMsgAgeEdit)).setText(pairAge.getValue());
					((TextView) findViewById(R.id.confirmMsgSexEdit)).setText(pairSex.getValue());
					// programKey n maps to list index n-1 because of the placeholder row. For
					// example, key "3" reads entry 2 and shows its name, element [1].
					String program = msgProgramDataList.get((Integer.valueOf(programKey) - 1))[1];
					((TextView) findViewById(R.id.confirmMsgProgramEdit)).setText(program);
					((TextView) findViewById(R.id.confirmMsgMessageEdit)).setText(message);

					// Logs an analytics event and an access-log entry that carries the selected
					// program's id, element [0].
					mFirebaseAnalytics.logEvent("kbc_msg_input_next", new Bundle());

					String programId = msgProgramDataList.get(Integer.valueOf(programKey)-1)[0];
					accessInfo.callAccessLogApiWithParam("メッセージ投稿入力完了", programId);

					messageContributionLayout.setVisibility(View.GONE);
					messageConfirmLayout.setVisibility(View.VISIBLE);

					// Returns to the top so the confirmation view is seen from its start.
					scrollView.scrollTo(0, 0);
				}
			}
		});

		// 入力画面に戻すボタン
		ImageView msgModifyBtn = (ImageView) findViewById(R.id.msgModifyBtn);
		// Goes back to input. programKey still holds the value set by the confirm step, so the
		// lookup here matches the program the user confirmed.
		msgModifyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mFirebaseAnalytics.logEvent("kbc_msg_confirm_edit",new Bundle());

				String programId = msgProgramDataList.get(Integer.valueOf(programKey)-1)[0];
				accessInfo.callAccessLogApiWithParam("メッセージ投稿修正", programId);

				hideKeyboard();

				messageConfirmLayout.setVisibility(View.GONE);
				messageContributionLayout.setVisibility(View.VISIBLE);
			}
		});

		// 送信ボタン
		ImageView msgFixBtn = (ImageView) findViewById(R.id.msgFixBtn);
		// The end stage and the sending indicator appear before the upload starts, and the back
		// button is hidden. Every failure path in the upload callbacks shows the confirmation
		// stage again and hides the end stage, so the user can retry.
		msgFixBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mFirebaseAnalytics.logEvent("kbc_msg_confirm_next", new Bundle());

				String programId = msgProgramDataList.get(Integer.valueOf(programKey)-1)[0];
				accessInfo.callAccessLogApiWithParam("メッセージ投稿送信", programId);

				hideKeyboard();

				sendingLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.btnHeaderBack).setVisibility(View.INVISIBLE);

				mFirebaseAnalytics.logEvent("kbc_msg_end", new Bundle());

				messageConfirmLayout.setVisibility(View.GONE);
				messageEndLayout.setVisibility(View.VISIBLE);

				// 送信処理を開始
				JSONObject data = getMessageData();
				uploadMessageData(data, use_pic);
			}
		});

		// 送信完了ボタン
		ImageView msgEndBtn = (ImageView) findViewById(R.id.msgEndBtn);
		// Leaves the screen after the end stage. Hardware keys are consumed while this stage is
		// visible, so this button is the way out.
		msgEndBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageEndLayout.setVisibility(View.GONE);
				finish();
			}
		});

		// 画像1
		photoImg = (ImageView) findViewById(R.id.msgImage);
		thumbLayout = (LinearLayout) findViewById(R.id.msgThumbLayout);
		thumbLayout.setVisibility(View.GONE);
		// Each slot's buttons record their slot number before the permission check, because the
		// picker callbacks are shared by all slots.
		ImageView pickPhotoBtn = (ImageView) findViewById(R.id.msgBtnPhotoSelect);
		pickPhotoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedPhotoButtonNo = 1;
				checkStoragePermission(REQUEST_PERMISSION_SELECT_PHOTO);
			}
		});
		// Only slot 1 offers a movie button, and selectVideo always writes to slot 1's fields.
		ImageView pickMovieBtn = (ImageView) findViewById(R.id.msgBtnMovieSelect);
		pickMovieBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedPhotoButtonNo = 1;
				checkStoragePermission(REQUEST_PERMISSION_SELECT_MOVIE);
			}
		});

		// 画像2
		photoImg2 = (ImageView) findViewById(R.id.msgImage2);
		thumbLayout2 = (LinearLayout) findViewById(R.id.msgThumbLayout2);
		thumbLayout2.setVisibility(View.GONE);
		ImageView pickPhotoBtn2 = (ImageView) findViewById(R.id.msgBtnPhotoSelect2);
		pickPhotoBtn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedPhotoButtonNo = 2;
				checkStoragePermission(REQUEST_PERMISSION_SELECT_PHOTO);
			}
		});

		// 画像3
		photoImg3 = (ImageView) findViewById(R.id.msgImage3);
		thumbLayout3 = (LinearLayout) findViewById(R.id.msgThumbLayout3);
		thumbLayout3.setVisibility(View.GONE);
		ImageView pickPhotoBtn3 = (ImageView) findViewById(R.id.msgBtnPhotoSelect3);
		pickPhotoBtn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedPhotoButtonNo = 3;
				checkStoragePermission(REQUEST_PERMISSION_SELECT_PHOTO);
			}
		});

		// The home dialog is built once here and reused by the header back button and the hardware
		// back key.
		createHomeAlertDialog();
		// Starts the program list load in the background. Until it completes, selectProgramSpinner
		// is null and confirm does nothing.
		createProgramSpinner();

		findViewById(R.id.btnHeaderBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispHomeDialog.show();
			}
		});

		// メッセージ履歴
		((TextView) findViewById(R.id.msgHistoryBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.msgHistoryBg).setVisibility(View.VISIBLE);
			}
		});
		((ImageView) findViewById(R.id.msgHistoryClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.msgHistoryBg).setVisibility(View.GONE);
			}
		});

		// エリア情報取得
		mPrefList = ((CustomApplication) getApplicationContext()).getModel().getPrefList();
		if (mPrefList == null || mPrefList.size() == 0) {
			loadPrefData();
		} else {
			if(((CustomApplication) getApplicationContext()).getModel().existsCityList()) {
				createMsgAreaSpinner();
			} else {
				loadCityData();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences pref = SpAppPref.getPref(this);

		String historyMsg1 = pref.getString("sentMessage1", "");
		String historyMsg2 = pref.getString("sentMessage2", "");
		String historyMsg3 = pref.getString("sentMessage3", "");
		String historyDate1 = pref.getString("sentDate1", "");
		String historyDate2 = pref.getString("sentDate2", "");
		String historyDate3 = pref.getString("sentDate3", "");
		String historyProgram1 = pref.getString("sentProgram1", "");
		String historyProgram2 = pref.getString("sentProgram2", "");
		String historyProgram3 = pref.getString("sentProgram3", "");

		TextView historyBtnText = (TextView) findViewById(R.id.msgHistoryBtn);

		if (!"".equals(historyMsg1)) {
			historyBtnText.setVisibility(View.VISIBLE);
			TextView historyText1 = (TextView) findViewById(R.id.msgHistoryMsg1);
			TextView historyText1Date = (TextView) findViewById(R.id.msgHistoryDate1);
			TextView historyText1Program = (TextView) findViewById(R.id.msg_historyProgram1);
			historyText1.setText(historyMsg1);
			historyText1Date.setText(historyDate1);
			historyText1Program.setText(historyProgram1);
		}
		if (!"".equals(historyMsg2)) {
			findViewById(R.id.msgHistory2).setVisibility(View.VISIBLE);
			TextView historyText2 = (TextView) findViewById(R.id.msgHistoryMsg2);
			TextView historyText2Date = (TextView) findViewById(R.id.msgHistoryDate2);
			TextView historyText2Program = (TextView) findViewById(R.id.msg_historyProgram2);
			historyText2.setText(historyMsg2);
			historyText2Date.setText(historyDate2);
			historyText2Program.setText(historyProgram2);
		}
		if (!"".equals(historyMsg3)) {
			findViewById(R.id.msgHistory3).setVisibility(View.VISIBLE);
			TextView historyText3 = (TextView) findViewById(R.id.msgHistoryMsg3);
			TextView historyText3Date = (TextView) findViewById(R.id.msgHistoryDate3);
			TextView historyText3Program = (TextView) findViewById(R.id.msg_historyProgram3);
			historyText3.setText(historyMsg3);
			historyText3Date.setText(historyDate3);
			historyText3Program.setText(historyProgram3);
		}
	}

	/**
	 * Every failed data load uses this dialog; pressing OK closes the screen, because the form
	 * cannot work without that data.
	 */
	private void showServerErrorDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage(R.string.alert_message_network_error);
		dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dlg.create().show();
	}

	private void showSaveMessagetDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage(R.string.msg_save_message);
		dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dlg.create().show();
	}

	/**
	 * A new builder is made on each call so the dialog shows the current messageErr. The caller
	 * shows it through the builder it leaves in messageErrDialog.
	 */
	private void createMessageAlertDialog() {
		messageErrDialog = new AlertDialog.Builder(this);
		messageErrDialog.setMessage(messageErr);
		messageErrDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// No Operation.
			}
		});

		messageErrDialog.create();
	}

	/**
	 * OK logs which stage the user left from, then closes the screen without saving anything.
	 * Cancel just dismisses the dialog.
	 */
	private void createHomeAlertDialog() {
		dispHomeDialog = new AlertDialog.Builder(this);
		dispHomeDialog.setTitle(R.string.alert_title_msg_backhome);
		dispHomeDialog.setMessage(R.string.backhome_alert_msg_no_save);
		dispHomeDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (messageContributionLayout.getVisibility() == View.VISIBLE) {
					mFirebaseAnalytics.logEvent("kbc_msg_input_prev", new Bundle());
				} else if (messageConfirmLayout.getVisibility() == View.VISIBLE) {
					mFirebaseAnalytics.logEvent("kbc_msg_confirm_prev", new Bundle());
				}
				finish();
			}
		});
		dispHomeDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// No Operation.
			}
		});
		dispHomeDialog.create();
	}

	private void showSendErrorDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(R.string.alert_title_error);
		dlg.setMessage(R.string.alert_message_sending_error);
		dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// no operation.
			}
		});
		dlg.create().show();
	}

	/**
	 * Does nothing when no view has focus, because there is then no window token to hide the
	 * keyboard from.
	 */
	private void hideKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * On API 33 and up no storage permission is asked; the system photo picker opens if the device
	 * has it, otherwise a toast explains that picking is unavailable. Below 33 it needs
	 * READ_EXTERNAL_STORAGE: if granted the gallery opens at once, otherwise the permission is
	 * requested with the same code, and onRequestPermissionsResult opens the gallery on grant.
	 */
	private void checkStoragePermission(int requestCode) {
		if (Build.VERSION.SDK_INT >= 33) {
			if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(getApplicationContext())) {
				if (requestCode == REQUEST_PERMISSION_SELECT_MOVIE) {
					photoPickerLauncherVideo.launch(new PickVisualMediaRequest.Builder()
							.setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE).build());
				} else if (requestCode == REQUEST_PERMISSION_SELECT_PHOTO) {
					photoPickerLauncherImage.launch(new PickVisualMediaRequest.Builder()
							.setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
				}
			} else {
				Toast.makeText(this, "この端末によるファイル選択(Photo Picker)はご利用できません。", Toast.LENGTH_SHORT).show();
			}
		} else {
			final String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
			int result = ContextCompat.checkSelfPermission(this, permission);
			if (result == PackageManager.PERMISSION_GRANTED) {
				// 許可されている
				if (requestCode == REQUEST_PERMISSION_SELECT_MOVIE) {
					pickFilenameFromGalleryMovie();
				} else if (requestCode == REQUEST_PERMISSION_SELECT_PHOTO) {
					pickFilenameFromGalleryPhoto();
				}
			} else {
				// 拒否されていたら許可を取る
				if (requestCode == REQUEST_PERMISSION_SELECT_MOVIE) {
					ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION_SELECT_MOVIE);
				} else if (requestCode == REQUEST_PERMISSION_SELECT_PHOTO) {
					ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION_SELECT_PHOTO);
				}
			}
		}
	}

	private void selectPhoto(Uri uri) {

		// A cancelled pick delivers a null URI and leaves the slot unchanged.
		if (uri != null) {
			// ファイル名を取得
			String[] columns = new String[]{
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.MIME_TYPE};
			// Reads the display name and MIME type. When IMAGE_MAP knows the MIME type, the name
			// becomes "default", "default2" or "default3" plus the mapped extension. The name is
			// later used only for its extension in the cache file name.
			Cursor cur = getContentResolver().query(uri, columns, null, null, null);
			cur.moveToFirst();
			int fileNameIndex = cur.getColumnIndex(columns[0]);
			String mimeType = cur.getString(cur.getColumnIndex(columns[1]));
			if (selectedPhotoButtonNo == 1) {
				photoFilePath = uri.toString();
				if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
					photoFileName = "default." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
				} else {
					photoFileName = cur.getString(fileNameIndex);
				}

			} else if (selectedPhotoButtonNo == 2) {
				photoFilePath2 = uri.toString();
				if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
					photoFileName2 = "default2." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
				} else {
					photoFileName2 = cur.getString(fileNameIndex);
				}
			} else if (selectedPhotoButtonNo == 3) {
				photoFilePath3 = uri.toString();
				if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
					photoFileName3 = "default3." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
				} else {
					photoFileName3 = cur.getString(fileNameIndex);
				}
			}

			// 画像を取得
			cur.close();
			// The image is decoded twice. The first pass reads only the bounds, which uses up the
			// stream, so a new stream is opened for the real decode.
			try {
				InputStream in = getContentResolver().openInputStream(uri);
				Bitmap outImg = null;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;							// 一回目，画像ロードなしに情報だけ取得
				BitmapFactory.decodeStream(in, null, options);

				// サイズ比
				float widthR = (float) options.outWidth / (windowWidth - 60);
				float heightR = (float) options.outHeight / (windowHeight - 60);

				// 縮小が必要な場合
				if (widthR > 2 && heightR > 2) {
					options = new BitmapFactory.Options();
					int ratio = (int) Math.floor(widthR > heightR ? heightR : widthR);		// 画面サイズに近い方を優先
					// Takes the largest power of two that does not exceed the floored ratio. A
					// ratio of 3 gives 2, 7 gives 4 and 8 gives 8.
					for (int i = 2; i <= ratio; i *= 2) {
						options.inSampleSize = i;
					}

					in.close();
					InputStream in2 = getContentResolver().openInputStream(uri);
					outImg = BitmapFactory.decodeStream(in2, null, options);
					in2.close();
				} else {
					in.close();
					InputStream in2 = getContentResolver().openInputStream(uri);
					// ビットマップ生成
					outImg = BitmapFactory.decodeStream(in2);
					in2.close();
				}

				// Only slot 1 can hold a video, so only choosing a photo for slot 1 clears
				// isMovie.
				if (selectedPhotoButtonNo == 1) {
					msgPhotoNoteText.setVisibility(View.GONE);
					photoImg.setImageBitmap(outImg);			// イメージをセット
					thumbLayout.setVisibility(View.VISIBLE);
					isMovie = false;
				} else if (selectedPhotoButtonNo == 2) {
					msgPhotoNoteText2.setVisibility(View.GONE);
					photoImg2.setImageBitmap(outImg);			// イメージをセット
					thumbLayout2.setVisibility(View.VISIBLE);
				} else if (selectedPhotoButtonNo == 3) {
					msgPhotoNoteText3.setVisibility(View.GONE);
					photoImg3.setImageBitmap(outImg);			// イメージをセット
					thumbLayout3.setVisibility(View.VISIBLE);
				}

			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}


	/**
	 * Always fills slot 1, whatever selectedPhotoButtonNo says, and marks it as a movie so
	 * uploadPhoto sends it under the movie field.
	 */
	private void selectVideo(Uri uri) {

		if (uri != null) {
			isMovie = true;

			int width = windowWidth - 60;												// 選択できる幅の最大値
			int height = windowHeight - 60;												// 選択できる高さの最大値
			float newWidth = width;
			float newHeight = height;

			// ファイル名を取得
			String[] columns = new String[]{
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.Media.MIME_TYPE};
			// These columns are the common MediaStore columns (data, display name, id, MIME type),
			// so the image constants also read a video row.
			Cursor cur = getContentResolver().query(uri, columns, null, null, null);
			cur.moveToFirst();


			int fileIdIndex = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
			int fileNameIndex = cur.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
			int mimeTypeIndex = cur.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);

			long id = cur.getLong(fileIdIndex);
			// With a non-zero media id, the path is rebuilt as an external video content URI for
			// that id. Otherwise the URI from the picker is kept. Both the frame grab and the
			// later copy open this path.
			if ( id != 0 ) {
				photoFilePath = ContentUris.withAppendedId(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id).toString();
			} else {
				photoFilePath = uri.toString();
			}

			String mimeType = cur.getString(mimeTypeIndex);
			// Uses the same naming rule as photos, with VIDEO_MAP: a known MIME type gives
			// "default." plus the mapped extension.
			if (MyMimeTypeUtils.VIDEO_MAP.containsKey(mimeType)) {
				photoFileName = "default." + MyMimeTypeUtils.VIDEO_MAP.get(mimeType);
			} else {
				photoFileName = cur.getString(fileNameIndex);
			}

			cur.close();

			Bitmap resizedBitmap = null;
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(getApplicationContext(), Uri.parse(photoFilePath));

				// 一秒後のフレームをbitmapとする
				Bitmap bitmap = retriever.getFrameAtTime(1000000,
						MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				resizedBitmap = bitmap;

				//bitmap resize
				int nowWidth = bitmap.getWidth();
				int nowHeight = bitmap.getHeight();
				float nw = (float) nowWidth;
				float nh = (float) nowHeight;

				//拡大率計算
				float scaleWidth;
				float scaleHeight;
				// A landscape frame is fitted to the width limit; a portrait or square frame is
				// fitted to the height limit. With a 1020x1860 box, a 1920x1080 frame becomes
				// 1020x574 (1020/1.778 rounded). A 1080x1920 frame becomes 1046x1860.
				if (nowWidth > nowHeight) {
					newWidth = width;
					newHeight = Math.round(newWidth / (nw/nh));
				} else {
					newHeight = height;
					newWidth = Math.round(newHeight * (nw/nh));
				}
				scaleWidth = newWidth / nw;
				scaleHeight = newHeight / nh;

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				resizedBitmap = Bitmap.createBitmap(
						bitmap, 0, 0, nowWidth ,nowHeight, matrix, true);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				try {
					retriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			msgPhotoNoteText.setVisibility(View.GONE);
			photoImg.setImageBitmap(resizedBitmap);				// イメージをセット
			thumbLayout.setVisibility(View.VISIBLE);
		}
	}

	// ギャラリーを起動
	private void pickFilenameFromGalleryPhoto() {
		if (Build.VERSION.SDK_INT >= 29) {
			mGetPhotoContent.launch("image/*");
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK_FILENAME_SELECT_PHOTO);
		}
	}

	private void pickFilenameFromGalleryMovie() {
		if (Build.VERSION.SDK_INT >= 29) {
			mGetMovieContent.launch("video/*");
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("video/*");
			startActivityForResult(intent, REQUEST_PICK_FILENAME_SELECT_MOVIE);
		}
	}

	/**
	 * Fetches the prefecture list. Entries without a prefcode are skipped. On success the list
	 * replaces mPrefList and the city load follows; any network or JSON failure shows the dialog
	 * that closes the screen.
	 */
	private void loadPrefData() {
		final String reqUrl = "https://api.broadcaster.example/api/interface/get_pref_list.php";


		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HttpManager hm = new HttpManager();
				String response = null;
				try {
					response = hm.doGet(reqUrl);
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return response;
			}

			protected void onPostExecute(String result) {
				if (result == null) {
					Log.i(TAG, "Get Pref Data Failed");
					showServerErrorDialog();
					return;
				}
				try {
					JSONArray jsonArr = new JSONArray(result);
					ArrayList<String[]> tempList = new ArrayList<String[]>();
					for (int i = 0, size = jsonArr.length(); i < size; i++) {
						JSONObject jsonObj = (JSONObject) jsonArr.get(i);
						String code = JSONUtils.optString(jsonObj, "prefcode", "");
						// 空文字チェック
						if (!code.equals("")) {
							String name = JSONUtils.optString(jsonObj, "prefname", "");
							String[] tempArr = {code, name};
							tempList.add(tempArr);
						}
					}
					mPrefList = tempList;
					loadCityData();
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
					showServerErrorDialog();
					return;
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Fetches all cities and, for each prefecture key in MAIN_PREF_CODE_INFO, keeps those whose
	 * citycode starts with the same two characters. Each list is stored in the application model.
	 * Every non-empty city code must be at least two characters long for the prefix check.
	 */
	private void loadCityData() {
		final String reqUrl = "https://api.broadcaster.example/api/interface/get_city_list.php";

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HttpManager hm = new HttpManager();
				String response = null;
				try {
					response = hm.doGet(reqUrl);
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return response;
			}

			protected void onPostExecute(String result) {
				if (result == null) {
					Log.i(TAG, "Get City Data Failed");
					showServerErrorDialog();
					return;
				}
				try {
					JSONArray jsonArr = new JSONArray(result);
					int size = jsonArr.length();

					// 県ごとに、県コードが一致する市区町村のListを作成
					for (String prefCode : AppModel.MAIN_PREF_CODE_INFO.keySet()) {
						ArrayList<String[]> tempList = new ArrayList<String[]>();
						for (int i = 0; i < size; i++) {
							JSONObject jsonObj = (JSONObject) jsonArr.get(i);
							String code = JSONUtils.optString(jsonObj, "citycode", "");
							if (!code.equals("")) {
								String name = JSONUtils.optString(jsonObj, "cityname", "");
								if (prefCode.equals(code.substring(0, 2))) {
									String[] tempArr = {code, name};
									tempList.add(tempArr);
								}
							}
						}
						((CustomApplication) getApplicationContext()).getModel().setCityList(prefCode, tempList);
					}

					// Checked after the cities are stored because this load can also start from
					// onCreate with a cached list. An empty prefecture list gives no spinner to
					// build, so the screen is closed through the error dialog.
					if (mPrefList == null || mPrefList.size() == 0) {
						showServerErrorDialog();
						return;
					}

					createMsgAreaSpinner();
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
					showServerErrorDialog();
					return;
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Builds the prefecture spinner from mPrefList in list order, then one city adapter per entry
	 * of MAIN_PREF_CODE_INFO. Each city adapter starts with the ("", "市町村") placeholder row.
	 * Finally it restores the saved prefecture and city.
	 */
	private void createMsgAreaSpinner() {
		//Spinnerインスタンスの取得
		selectMsgPrefSpinner = (Spinner) findViewById(R.id.msgPref);
		selectMsgCitySpinner = (Spinner) findViewById(R.id.msgCity);

		// 県データ生成
		PairAdapter adapterPref = new PairAdapter(this, R.layout.rnb_spinner);

		// 県リスト
		if (mPrefList.size() == 0) {
			return;
		}
		for (int i = 0; i < mPrefList.size(); i++) {
			KeyValuePair pair = new KeyValuePair(mPrefList.get(i)[0], mPrefList.get(i)[1]);
			adapterPref.add(pair);
		}

		adapterPref.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		selectMsgPrefSpinner.setAdapter(adapterPref);

		// 県スピナーアダプタ操作イベント
		selectMsgPrefSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The city adapter is replaced only if it differs, because setSpinner resets the
				// selection to the first row. When the listener later fires for the prefecture
				// restored below, it finds the same adapter and keeps the restored city.
				if (cityAdapterMap.containsKey(position)) {
					msgCityText.setVisibility(View.GONE);
					msgCityText.setText("");
					if (!selectMsgCitySpinner.getAdapter().equals(cityAdapterMap.get(position))) {
						setSpinner(selectMsgCitySpinner, cityAdapterMap.get(position));
					}
					findViewById(R.id.msgCitySpParent).setVisibility(View.VISIBLE);
				} else {
					// For a prefecture without a city list, the spinner goes back to its first row
					// and the free-text field is shown. The confirm step and getMessageData then
					// read the typed city.
					findViewById(R.id.msgCitySpParent).setVisibility(View.GONE);
					selectMsgCitySpinner.setSelection(0);
					msgCityText.setVisibility(View.VISIBLE);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// No Operation.
			}
		});

		// Searches every city list for the saved CITY_CODE, falling back to a default code, to
		// find the city to restore. defaultCity stays null if no list contains that code.
		KeyValuePair defaultCity = null;
		String defaultCityCode = SpAppPref.getPref(this).getString("CITY_CODE", "4013000");
		for (Map.Entry<String, Integer> entry : AppModel.MAIN_PREF_CODE_INFO.entrySet()) {
			PairAdapter adapterCity = new PairAdapter(this, R.layout.rnb_spinner);
			adapterCity.add(new KeyValuePair("", "市町村"));
			ArrayList<String[]> list = ((CustomApplication) getApplicationContext()).getModel().getCityList(entry.getKey());
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					KeyValuePair pair = new KeyValuePair(list.get(i)[0], list.get(i)[1]);
					adapterCity.add(pair);
					if (pair.getKey().equals(defaultCityCode)) {
						defaultCity = pair;
					}
				}
			}
			adapterCity.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
			cityAdapterMap.put(entry.getValue(), adapterCity);
		}
		if (cityAdapterMap.size() == 0) {
			return;
		}
		// Starts the city spinner on the adapter for MAIN_PREF_POS, so it has data before any
		// prefecture is restored.
		setSpinner(selectMsgCitySpinner, cityAdapterMap.get(AppModel.MAIN_PREF_POS));

		// 市区町村アダプタ操作イベント
		selectMsgCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			//アイテムが選択された時
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// No Operation.
			}

			// 何も選択されなかった時
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// No Operation.
			}
		});

		// プリファレンスに保存されている都道府県を選択する。
		String selectPrefKey = SpAppPref.getPref(this).getString("PREF_CODE", "40");
		if (StringUtils.isEmptyTrm(selectPrefKey)) {
			selectMsgPrefSpinner.setSelection(AppModel.MAIN_PREF_POS);
		} else {
			// The saved prefecture code is taken as a number whose position is that number minus
			// one. For example, code "13" selects position 12. This relies on the server list
			// being ordered by code with none missing, and a non-numeric code throws
			// NumberFormatException.
			int selectPref = Integer.parseInt(selectPrefKey);
			selectMsgPrefSpinner.setSelection(selectPref - 1);
		}
		// プリファレンスに保存されている市区町村を選択する。

		if (!StringUtils.isEmptyTrm(selectPrefKey)) {
			int pos = Integer.parseInt(selectPrefKey) - 1;
			// When the restored prefecture has cities, its adapter is set and the saved city is
			// selected. The prefecture selection is then repeated.
			if (cityAdapterMap.containsKey(pos)) {
				PairAdapter cityAdapter = cityAdapterMap.get(pos);
				setSpinner(selectMsgCitySpinner, cityAdapter);
				int defaultCityPosition = cityAdapter.getPosition(defaultCity);
				selectMsgCitySpinner.setSelection(defaultCityPosition);
			}
			selectMsgPrefSpinner.setSelection(pos);
		} else {
			selectMsgPrefSpinner.setSelection(AppModel.MAIN_PREF_POS);
		}
	}

	/**
	 * Sets the adapter and always goes back to the first row, which is the "市町村" placeholder for
	 * city adapters.
	 */
	private void setSpinner(Spinner spinner, PairAdapter adapter) {
		spinner.setAdapter(adapter);
		spinner.setSelection(0);
	}

	/**
	 * Loads the program list in the background. Each program adds a row to msgProgramDataList. The
	 * flag lists start with a blank entry so their indexes match spinner positions. A missing
	 * required field throws JSONException, which shows the dialog that closes the screen.
	 */
	private void createProgramSpinner() {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HttpManager hm = new HttpManager();
				String response = null;
				try {
					response = hm.doGet("https://api.broadcaster.example/api/interface/msg/get_program_list.php");
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result == null) {
					Log.i(TAG, "Get Program Data Failed");
					showServerErrorDialog();
				} else {

					ArrayList<String> dayOfWeekList = new ArrayList<String>();
					ArrayList<String> programNameList = new ArrayList<String>();
					ArrayList<String> programTVIconList = new ArrayList<String>();
					ArrayList<String> programBackgroundColorList = new ArrayList<String>();

					ArrayList<String> msgRequireMailList = new ArrayList<String>();
					ArrayList<String> msgRequireTelList = new ArrayList<String>();
					ArrayList<String> msgRequireNameList = new ArrayList<String>();
					ArrayList<String> msgRequireNicknameList = new ArrayList<String>();
					ArrayList<String> msgRequirePhotoList = new ArrayList<String>();
					ArrayList<String> msgRequireAgeList = new ArrayList<String>();
					ArrayList<String> msgRequireSexList = new ArrayList<String>();

					msgRequireMailList.add("");
					msgRequireTelList.add("");
					msgRequireNameList.add("");
					msgRequireNicknameList.add("");
					msgRequirePhotoList.add("");
					msgRequireAgeList.add("");
					msgRequireSexList.add("");

					try {
						JSONArray jsonArr = new JSONArray(result);
						for (int i = 0; i < jsonArr.length(); i++) {
							String[] msgProgramData = new String[5];
							JSONObject jsonObj = (JSONObject) jsonArr.get(i);
							msgProgramData[0] = jsonObj.getString("sys_program_id");	// sys_program_id
							msgProgramData[1] = jsonObj.getString("name");			// name
							msgProgramData[2] = jsonObj.getString("tv_rd");			// tv_rd
							msgProgramData[3] = jsonObj.getString("dayofweek");		// dayofweek

							msgProgramDataList.add(msgProgramData);

							msgRequireMailList.add(jsonObj.optString("msg_require_mail_flg", "0"));				// msg_require_mail_flg
							msgRequireTelList.add(jsonObj.optString("msg_require_tel_flg", "0"));					// msg_require_tel_flg
							msgRequireNameList.add(jsonObj.optString("msg_require_name_flg", "0"));				// msg_require_name_flg
							msgRequireNicknameList.add(jsonObj.optString("msg_require_nickname_flg", "0"));		// msg_require_nickname_flg
							msgRequirePhotoList.add(jsonObj.optString("msg_require_photo_flg", "0"));				// msg_require_photo_flg
							msgRequireAgeList.add(jsonObj.optString("msg_require_age_flg", "0"));					// msg_require_age_flg
							msgRequireSexList.add(jsonObj.optString("msg_require_sex_flg", "0"));					// msg_require_sex_flg
						}
					} catch (JSONException e) {
						Log.e(TAG, StringUtils.convertStackTrace(e));
						showServerErrorDialog();
						return;
					}

					// Position 0 is the "select program" placeholder, which the confirm check
					// reads as "0". A JSON null dayofweek arrives from getString as the text
					// "null" and is shown as blank.
					dayOfWeekList.add("");
					programNameList.add(getString(R.string.select_program));
					programTVIconList.add("");
					programBackgroundColorList.add("");
					for (int i = 0; i < msgProgramDataList.size(); i++) {
						String dayOfWeek = msgProgramDataList.get(i)[3];
						if ("null".equals(dayOfWeek)) {
							dayOfWeek = "";
						}
						dayOfWeekList.add(dayOfWeek);
						programNameList.add(msgProgramDataList.get(i)[1]);
						// TV and radio programs get their own icon and colour. Any other tv_rd
						// value gets no icon and the "other" colour.
						if (msgProgramDataList.get(i)[2].equals(TV_DATA)) {
							programTVIconList.add(getString(R.string.image_program_tv));
							programBackgroundColorList.add(getString(R.string.color_program_tv));
						} else if (msgProgramDataList.get(i)[2].equals(RADIO_DATA)) {
							programTVIconList.add(getString(R.string.image_program_radio));
							programBackgroundColorList.add(getString(R.string.color_program_radio));
						} else {
							programTVIconList.add("");
							programBackgroundColorList.add(getString(R.string.color_program_other));
						}
					}

					MessageProgramAdapter programAdapter = new MessageProgramAdapter(getApplicationContext()
							, R.layout.message_program_spinner
							, programNameList
							, dayOfWeekList
							, programTVIconList
							, programBackgroundColorList);

					// The spinner field is assigned only after a successful load, which is what
					// the confirm button's null check waits for.
					selectProgramSpinner = (Spinner) findViewById(R.id.msgProgramSp);
					selectProgramSpinner.setAdapter(programAdapter);
					selectProgramSpinner.setSelection(0);
					selectProgramSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						// アイテムが選択された時
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// No Operation.
						}

						@Override
						// 何も選択されなかった時
						public void onNothingSelected(AdapterView<?> parent) {
							// No Operation.
						}
					});
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Position 0 is blank with key "". Positions 1 to 126 hold ages 0 to 125, each keyed by the
	 * number itself, so age n is at position n+1.
	 */
	private void createAgeSpinner() {
		PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner);
		adapter.add(new KeyValuePair("", ""));
		for (int i = 0; i < 126; i++) {
			adapter.add(new KeyValuePair(String.valueOf(i), String.valueOf(i) + "歳"));
		}
		adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		selectAgeSpinner = (Spinner) findViewById(R.id.msgAgeSp);
		selectAgeSpinner.setAdapter(adapter);

		ageHissuIcon = (ImageView) findViewById(R.id.msgAgeHissu);

		String birth = SpAppPref.getPref(this).getString("BIRTHDATE", "");
		if (!StringUtils.isEmptyTrm(birth)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String today = sdf.format(new Date());
			// Both dates are yyyyMMdd numbers. Each full year adds 10000 to the difference, and
			// the month-day part keeps the result below the next multiple of 10000 until the
			// birthday is reached, so integer division gives the number of completed years.
			int age = (Integer.parseInt(today) - Integer.parseInt(birth)) / 10000;
			selectAgeSpinner.setSelection(age + 1);
		} else {
			selectAgeSpinner.setSelection(0);
		}

		// アダプタ操作イベント
		selectAgeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// No Operation.
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// No Operation.
			}
		});
	}

	/**
	 * Position 0 is blank with key "". Keys "0", "1" and "2" are at positions 1 to 3, so a saved
	 * SEX key k is restored at position k+1.
	 */
	private void createSexSpinner() {
		PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner);
		adapter.add(new KeyValuePair("", ""));
		adapter.add(new KeyValuePair("0", "男性"));
		adapter.add(new KeyValuePair("1", "女性"));
		adapter.add(new KeyValuePair("2", "その他"));
		adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		selectSexSpinner = (Spinner) findViewById(R.id.msgSexSp);
		selectSexSpinner.setAdapter(adapter);

		sexHissuIcon = (ImageView) findViewById(R.id.msgSexHissu);

		String selectSex = SpAppPref.getPref(this).getString("SEX", "");
		if (!StringUtils.isEmptyTrm(selectSex)) {
			int sexInt = Integer.parseInt(selectSex);
			selectSexSpinner.setSelection(sexInt + 1);
		} else {
			selectSexSpinner.setSelection(0);
		}

		// アダプタ操作イベント
		selectSexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// No Operation.
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// No Operation.
			}
		});
	}

	// 送信用の投稿データを作成
	private JSONObject getMessageData() {
		// Builds the send payload and stages the profile fields in a preferences editor. The
		// editor is applied only when the save-user box is ticked; otherwise the staged edits are
		// discarded. A JSONException is logged, and whatever was put before it is still returned.
		JSONObject data = new JSONObject();
		SharedPreferences pref = SpAppPref.getPref(this);
		SharedPreferences.Editor editor = pref.edit();

		try {
			// Reads the program spinner again, with the same placeholder offset as programKey, to
			// get the program id for the payload.
			int selectItem = Integer.valueOf(selectProgramSpinner.getSelectedItem().toString());
			data.put("programId", msgProgramDataList.get(selectItem - 1)[0]);
			data.put("real_name", msgNameText.getText().toString());
			editor.putString("FULL_NAME", msgNameText.getText().toString());
			data.put("furigana", msgKanaText.getText().toString());
			editor.putString("NAME_KANA", msgKanaText.getText().toString());
			data.put("name", msgNicknameText.getText().toString());
			editor.putString("CONTRIBUTION_NAME", msgNicknameText.getText().toString());
			data.put("comment", msgMessageText.getText().toString());

			KeyValuePair pair = (KeyValuePair) selectMsgPrefSpinner.getSelectedItem();
			data.put("prefcode", pair.getKey());
			editor.putString("PREF_CODE", pair.getKey());
			editor.putString("PREF_NAME", pair.getValue());

			String prefName = pair.getValue();
			String cityName;

			// When the city spinner is showing, its code and name are sent and saved. Otherwise
			// the typed text is sent as the citycode and the saved CITY_CODE is cleared.
			if (((LinearLayout) findViewById(R.id.msgCitySpParent)).getVisibility() == View.VISIBLE) {
				pair = (KeyValuePair) selectMsgCitySpinner.getSelectedItem();
				data.put("citycode", pair.getKey());
				editor.putString("CITY_CODE", pair.getKey());
				editor.putString("CITY_NAME", pair.getValue());

				cityName = pair.getValue();
			} else {
				data.put("citycode", msgCityText.getText().toString());
				editor.putString("CITY_CODE", "");
				editor.putString("CITY_NAME", msgCityText.getText().toString());

				cityName = msgCityText.getText().toString();
			}

			data.put("prefname", prefName);
			data.put("cityname", cityName);

			// 町名と番地を合わせて住所に
			String msgTown = msgTownText.getText().toString();
			String msgRoom = msgRoomText.getText().toString();
			// The server gets the town and room joined and also separately. Empty values are not
			// saved, so clearing a field does not erase the stored value.
			data.put("townname", msgTown + msgRoom);
			if (!"".equals(msgTown)) editor.putString("TOWN", msgTown);
			if (!"".equals(msgRoom)) editor.putString("ROOM", msgRoom);

			data.put("address1", msgTown);
			data.put("address2", msgRoom);

			// Any one filled slot makes use_pic true, and that decides whether uploadMessageData
			// goes on to the photo uploads.
			if (!StringUtils.isEmptyTrm(photoFilePath) || !StringUtils.isEmptyTrm(photoFilePath2) || !StringUtils.isEmptyTrm(photoFilePath3)) {
				data.put("use_pic", "1");
				use_pic = true;
			} else {
				data.put("use_pic", "0");
				use_pic = false;
			}
			String email = msgMailText.getText().toString();
			data.put("mailaddress", email);
			if (!"".equals(email)) editor.putString("MAIL_ADDRESS", email);

			String tel = msgTelText.getText().toString();
			data.put("tel", tel);
			if (!"".equals(tel)) editor.putString("TEL_NUMBER", tel);

			KeyValuePair pairSex = (KeyValuePair) selectSexSpinner.getSelectedItem();
			data.put("sex", pairSex.getKey());
			editor.putString("SEX", pairSex.getKey());

			KeyValuePair pairAge = (KeyValuePair) selectAgeSpinner.getSelectedItem();
			data.put("age", pairAge.getKey());

			data.put("phototitle", photoTitleText.getText().toString());
			data.put("phototitle2", photoTitleText2.getText().toString());
			data.put("phototitle3", photoTitleText3.getText().toString());

			// The staged profile edits and the update_user flag are both sent only when the user
			// ticked the box.
			if (((CheckBox) findViewById(R.id.msgSaveUserCheck)).isChecked()) {
				editor.apply();
				data.put("update_user", "1");
			}

			// ログイン者のユーザー情報を追加
			data.put("rnb_id", pref.getString("rnb_id", ""));
			data.put("rnb_key", pref.getString("rnb_key", ""));
			data.put("user_name", pref.getString("pointUserName", ""));

		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return data;
	}

	/**
	 * Sends the payload as a file upload named "messageData.txt" under the form field "CT". A
	 * missing response, a responseCode other than "0" or bad JSON sends the user back to the
	 * confirmation stage with an error.
	 */
	private void uploadMessageData(JSONObject messageData, final boolean use_pic) {
		final String reqUrl = "https://api.broadcaster.example/api/interface/msg/send_msg2.php";
		final String paramName = "CT";
		final String fileName = "messageData.txt";

		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				HttpManager hm = new HttpManager();
				String response = null;
				try {
					response = hm.doFileUpload(reqUrl, paramName, fileName, params[0].getBytes());
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result == null) {
					messageConfirmLayout.setVisibility(View.VISIBLE);
					messageEndLayout.setVisibility(View.GONE);
					showSendErrorDialog();
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(result);
					String responseCode = JSONUtils.optString(jsonObj, "responseCode");

					if(!responseCode.equals("0")) {
						messageConfirmLayout.setVisibility(View.VISIBLE);
						messageEndLayout.setVisibility(View.GONE);
						showSendErrorDialog();
						return;
					}

					// With pictures, the server's "detail" value is required, because it becomes
					// part of each cache file name.
					if (use_pic) {
						String detail = JSONUtils.optString(jsonObj, "detail");

						if (detail.equals("")) {
							messageConfirmLayout.setVisibility(View.VISIBLE);
							messageEndLayout.setVisibility(View.GONE);
							showSendErrorDialog();
							return;
						}

						// All the flags are set before any upload starts, so a slot whose upload
						// finishes early cannot find the others already cleared and call
						// setCompleted too soon.
						uploading1 = false;
						uploading2 = false;
						uploading3 = false;

						boolean isEmptyPath1 = StringUtils.isEmptyTrm(photoFilePath);
						boolean isEmptyPath2 = StringUtils.isEmptyTrm(photoFilePath2);
						boolean isEmptyPath3 = StringUtils.isEmptyTrm(photoFilePath3);

						if (!isEmptyPath1) {
							uploading1 = true;
						}
						if (!isEmptyPath2) {
							uploading2 = true;
						}
						if (!isEmptyPath3) {
							uploading3 = true;
						}

						// Each slot is copied to the cache and then uploaded. A failed copy
						// returns with an error, and any upload already started keeps running.
						if (!isEmptyPath1) {
							if (!saveTempPhoto(detail, 1)) {
								messageConfirmLayout.setVisibility(View.VISIBLE);
								messageEndLayout.setVisibility(View.GONE);
								showSendErrorDialog();
								return;
							}
							uploadPhoto(1);
						}

						if (!isEmptyPath2) {
							if (!saveTempPhoto(detail, 2)) {
								messageConfirmLayout.setVisibility(View.VISIBLE);
								messageEndLayout.setVisibility(View.GONE);
								showSendErrorDialog();
								return;
							}
							uploadPhoto(2);
						}

						if (!isEmptyPath3) {
							if (!saveTempPhoto(detail, 3)) {
								messageConfirmLayout.setVisibility(View.VISIBLE);
								messageEndLayout.setVisibility(View.GONE);
								showSendErrorDialog();
								return;
							}
							uploadPhoto(3);
						}

					} else {
						setCompleted();
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
					messageConfirmLayout.setVisibility(View.VISIBLE);
					messageEndLayout.setVisibility(View.GONE);
					showSendErrorDialog();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageData.toString());
	}

	/**
	 * Returns the text after the last dot. "default.jpg" gives "jpg" and "a.b.mp4" gives "mp4". A
	 * name with no dot comes back whole, and because split drops trailing empty strings, "name."
	 * gives "name".
	 */
	public String getExtension(String fileName) {
		String[] fileNames = fileName.split("\\.");
		return fileNames[fileNames.length-1];
	}

	/**
	 * Copies a slot's media to cacheDir/<letter><detail>.<ext>, where the letter is a, b or c for
	 * slot 1, 2 or 3. For example, slot 2 with detail "123" and file "default2.png" gives
	 * ".../b123.png". The path is kept in that slot's Tmp field for uploadPhoto. Returns false if
	 * the source cannot be opened or any read, write or close fails.
	 */
	private boolean saveTempPhoto(String detail, int num) {

		// 内部領域に一時保存する
		FileChannel out = null;
		ReadableByteChannel ch = null;
		FileOutputStream outStream = null;
		InputStream input = null;

		boolean isSuccess = true;

		String imgPath;
		String tempPath;

		if (num == 1) {
			tempPath = getCacheDir().getAbsolutePath() + "/" + "a" + detail + "." + getExtension(photoFileName);
			photoFilePathTmp = tempPath;
			imgPath = photoFilePath;
		} else if (num == 2) {
			tempPath = getCacheDir().getAbsolutePath() + "/" + "b" + detail + "." + getExtension(photoFileName2);
			photoFilePathTmp2 = tempPath;
			imgPath = photoFilePath2;
		} else if (num == 3) {
			tempPath = getCacheDir().getAbsolutePath() + "/" + "c" + detail + "." + getExtension(photoFileName3);
			photoFilePathTmp3 = tempPath;
			imgPath = photoFilePath3;
		} else {
			return false;
		}

		try {
			// From API 29 the stored path is a content URI. Older versions store a file path read
			// from the gallery's DATA column.
			if (Build.VERSION.SDK_INT >= 29) {
				input = getContentResolver().openInputStream(Uri.parse(imgPath));
			} else {
				input = new FileInputStream(imgPath);
			}
		} catch (FileNotFoundException e) {
			Log.d("FileNotFoundException", e.getMessage());
			return false;
		}

		try {
			ch = Channels.newChannel(input);
			outStream = new FileOutputStream(tempPath);
			out = outStream.getChannel();

			// The loop copies through a 4096-byte buffer: flip makes the bytes just read ready for
			// writing, and clear makes the buffer ready for the next read. It stops when the read
			// returns -1 at end of stream.
			ByteBuffer buffer = ByteBuffer.allocate(4096);
			while (ch.read(buffer) != -1) {
				buffer.flip();
				out.write(buffer);
				buffer.clear();
			}
		} catch (IOException e) {
			// 書き込み失敗
			isSuccess = false;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.d("input.close-IOE", e.getMessage());
					isSuccess = false;
				}
			}
			if (ch != null) {
				try {
					ch.close();
				} catch (IOException e) {
					Log.d("ch.close-IOE", e.getMessage());
					isSuccess = false;
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					Log.d("outStream.close-IOE", e.getMessage());
					isSuccess = false;
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.d("out.close-IOE", e.getMessage());
					isSuccess = false;
				}
			}
		}


		return isSuccess;
	}

	/**
	 * Uploads the cache copy made by saveTempPhoto, so saveTempPhoto must have run for this slot
	 * first. The media goes under the "movie" field only for slot 1 holding a video, and under
	 * "picture" otherwise.
	 */
	private void uploadPhoto(int num) {
		String tempPath;

		if (num == 1) {
			tempPath = photoFilePathTmp;
		} else if (num == 2) {
			tempPath = photoFilePathTmp2;
		} else if (num == 3) {
			tempPath = photoFilePathTmp3;
		} else {
			return;
		}

		final int photoNo = num;
		final boolean isMovie = (num == 1 && this.isMovie);

		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				HttpManager hm = new HttpManager();
				String response = null;
				String paramName = isMovie ? "movie" : "picture";
				try {
					response = hm.doFileUpload("https://api.broadcaster.example/api/interface/msg/upload_msg_pic2.php", paramName, params[0]);
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return response;
			}

			protected void onPostExecute(String result) {
				if (result == null) {
					messageConfirmLayout.setVisibility(View.VISIBLE);
					messageEndLayout.setVisibility(View.GONE);
					showSendErrorDialog();
					return;
				}
				try {
					JSONArray jsonArray = new JSONArray(result);
					if (jsonArray.length() == 0) {
						messageConfirmLayout.setVisibility(View.VISIBLE);
						messageEndLayout.setVisibility(View.GONE);
						showSendErrorDialog();
					} else {
						JSONObject jsonObj = (JSONObject) jsonArray.get(0);
						String responseCode = JSONUtils.optString(jsonObj, "responseCode");
						// A "0" responseCode in the first array element clears this slot's flag.
						// onPostExecute runs on the main thread, so whichever upload clears the
						// last flag is the single one that calls setCompleted.
						if (responseCode.equals("0")) {
							if (photoNo == 1) {
								uploading1 = false;
							} else if (photoNo == 2) {
								uploading2 = false;
							} else if (photoNo == 3) {
								uploading3 = false;
							}

							if (!uploading1 && !uploading2 && !uploading3) {
								setCompleted();
							}
						} else {
							messageConfirmLayout.setVisibility(View.VISIBLE);
							messageEndLayout.setVisibility(View.GONE);
							showSendErrorDialog();
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
					messageConfirmLayout.setVisibility(View.VISIBLE);
					messageEndLayout.setVisibility(View.GONE);
					showSendErrorDialog();
				}

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tempPath);
	}

	/**
	 * Reports the completed post and its program id, shows the done view, and removes the draft.
	 * It then pushes the message into history: the new message goes into slot 1, the old slot 1
	 * moves to 2, the old slot 2 moves to 3, and the old slot 3 is dropped. The program name is
	 * taken from the confirmation view.
	 */
	private void setCompleted() {
		// アクセス計測
		String programId = msgProgramDataList.get(Integer.valueOf(programKey)-1)[0];
		callPointAddApiWithType("4", programId);
		accessInfo.callAccessLogApiWithParam("メッセージ投稿完了", programId);

		sendingLayout.setVisibility(View.GONE);
		completeLayout.setVisibility(View.VISIBLE);

		// メッセージ履歴保存
		SharedPreferences.Editor editor = getSharedPreferences(SP_NAME, MODE_PRIVATE).edit();
		editor.remove("saveMessage");

		SharedPreferences pref = SpAppPref.getPref(this);
		SharedPreferences.Editor editor2 = pref.edit();

		// メッセージ文
		String currentMessage = msgMessageText.getText().toString();

		String saveddMessage1 = pref.getString("sentMessage1", "");
		String saveddMessage2 = pref.getString("sentMessage2", "");

		// 送信日時
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		Date date = new Date(System.currentTimeMillis()); // 現在日時の取得
		String nowDate = sdf.format(date);

		String saveddate1 = pref.getString("sentDate1", "");
		String saveddate2 = pref.getString("sentDate2", "");

		// プログラム番組
		String nowProgram = ((TextView) findViewById(R.id.confirmMsgProgramEdit)).getText().toString();

		String saveProgram1 = pref.getString("sentProgram1", "");
		String saveProgram2 = pref.getString("sentProgram2", "");

		editor2.putString("sentMessage1", currentMessage);
		editor2.putString("sentMessage2", saveddMessage1);
		editor2.putString("sentMessage3", saveddMessage2);
		editor2.putString("sentDate1", nowDate);
		editor2.putString("sentDate2", saveddate1);
		editor2.putString("sentDate3", saveddate2);
		editor2.putString("sentProgram1", nowProgram);
		editor2.putString("sentProgram2", saveProgram1);
		editor2.putString("sentProgram3", saveProgram2);

		// The draft is removed through the SP_NAME editor, and the history through the SpAppPref
		// editor; each file needs its own apply.
		editor.apply();
		editor2.apply();

		// ユーザー登録してオススメ

		if (isFinishing()) {
			return;
		}

		if ("".equals(pref.getString("pointUserName", ""))) {
			final SharedPreferences finalPref = pref;

			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("オススメ！");
			dlg.setMessage("ユーザー登録してポイントを貯めると\n豪華賞品が当たるチャンス！\n登録画面に移動しますか？");
			dlg.setNegativeButton("閉じる", null);
			dlg.setPositiveButton("移動する", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// ユーザー登録画面へ
					String userId = finalPref.getString("rnb_id", "");
					Intent retIntent = new Intent(getApplicationContext(), WebPointActivity.class);
					retIntent.putExtra("url", "https://api.broadcaster.example/api/point/index.php?uuid=" + userId);
					retIntent.putExtra("from_prize_comp", true);
					startActivity(retIntent);
					finish();
				}
			});
			dlg.create().show();
		}
	}

	private void showImageAlertDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(R.string.alert_title_error);
		dlg.setMessage(R.string.alert_message_loading_image_error);
		dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// No Operation.
			}
		});
		dlg.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		Bitmap bmp = null;
		String fileName = "";

		try {
			bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), null);
		} catch (IOException e) {
			return;
		} catch (Exception e) {
			if (intent == null) {
				return;
			}
		}

		// Handles results of the pre-29 ACTION_PICK intents; a cancelled pick (any result other
		// than OK) is ignored. The DATA column gives a file path, which becomes both the slot's
		// path and its name, so the extension is later read from the path.
		if ((requestCode == REQUEST_PICK_FILENAME_SELECT_PHOTO || requestCode == REQUEST_PICK_FILENAME_SELECT_MOVIE) && resultCode == RESULT_OK) {
			if (intent != null || bmp.getByteCount() != 0) {

				String[] columns = new String[]{
						MediaStore.Images.Media.DATA};

				Cursor cur;
				if (intent == null && bmp.getByteCount() != 0) {
					cur = getContentResolver().query(null, columns, null, null, null);
				} else {
					Uri uri = intent.getData();
					cur = getContentResolver().query(uri, columns, null, null, null);
				}

				cur.moveToFirst();
				int columnIndex = cur.getColumnIndex(columns[0]);

				if (selectedPhotoButtonNo == 1) {
					photoFilePath = cur.getString(columnIndex);
					fileName = photoFilePath;
					photoFileName = cur.getString(columnIndex);
				} else if (selectedPhotoButtonNo == 2) {
					photoFilePath2 = cur.getString(columnIndex);
					fileName = photoFilePath2;
					photoFileName2 = cur.getString(columnIndex);
				} else if (selectedPhotoButtonNo == 3) {
					photoFilePath3 = cur.getString(columnIndex);
					fileName = photoFilePath3;
					photoFileName3 = cur.getString(columnIndex);
				}
				cur.close();

				Bitmap outImg = null;
				boolean isImageMovie = false;

				// A video gets a MINI_KIND thumbnail from its file path. A photo uses the same
				// two-pass bounds check and power-of-two reduction as selectPhoto, decoded from
				// the file.
				if (requestCode == REQUEST_PICK_FILENAME_SELECT_MOVIE) {
					// 動画のサムネイル
					outImg = ThumbnailUtils.createVideoThumbnail(fileName, MediaStore.Images.Thumbnails.MINI_KIND);
					isImageMovie = true;
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;							// 一回目，画像ロードなしに情報だけ取得
					BitmapFactory.decodeFile(fileName, options);

					// サイズ比
					float widthR = (float) options.outWidth / (windowWidth - 60);
					float heightR = (float) options.outHeight / (windowHeight - 60);

					// 縮小が必要な場合
					if (widthR > 2 && heightR > 2) {
						options = new BitmapFactory.Options();
						int ratio = (int) Math.floor(widthR > heightR ? heightR : widthR);		// 画面サイズに近い方を優先
						for (int i = 2; i <= ratio; i *= 2) {
							options.inSampleSize = i;
						}
						outImg = BitmapFactory.decodeFile(fileName, options);

						Log.v("image", "Sample Size: 1/" + options.inSampleSize);
					} else {
						outImg = BitmapFactory.decodeFile(fileName);
					}
				}

				if (selectedPhotoButtonNo == 1) {
					msgPhotoNoteText.setVisibility(View.GONE);
					photoImg.setImageBitmap(outImg);			// イメージをセット
					thumbLayout.setVisibility(View.VISIBLE);
					// Only slot 1 records whether the chosen item is a movie, matching
					// uploadPhoto, which checks isMovie only for slot 1.
					isMovie = isImageMovie;
				} else if (selectedPhotoButtonNo == 2) {
					msgPhotoNoteText2.setVisibility(View.GONE);
					photoImg2.setImageBitmap(outImg);			// イメージをセット
					thumbLayout2.setVisibility(View.VISIBLE);
				} else if (selectedPhotoButtonNo == 3) {
					msgPhotoNoteText3.setVisibility(View.GONE);
					photoImg3.setImageBitmap(outImg);			// イメージをセット
					thumbLayout3.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * パーミッションをリクエストした結果を受け取るコールバック
	 *
	 * @param requestCode  リクエストしたときに渡した値
	 * @param permissions  リクエストしたパーミッション一覧
	 * @param grantResults リクエスト結果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// On grant, the gallery for the requested media type opens. A denial or an empty result
		// does nothing, and the user can press the button again.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// 許可された場合の処理
			if (requestCode == REQUEST_PERMISSION_SELECT_MOVIE) {
				pickFilenameFromGalleryMovie();
			} else if (requestCode == REQUEST_PERMISSION_SELECT_PHOTO) {
				pickFilenameFromGalleryPhoto();
			}
		}
	}

	/**
	 * 物理ボタンの挙動の制御。
	 * KeyEventは1回のタッチで2回かんじるので注意。
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Null only when onCreate returned early for lack of network; keys then get default
		// handling.
		if (messageEndLayout == null) {
			return super.dispatchKeyEvent(event);
		}
		switch (event.getAction()) {
			// 物理ボタンが押下された場合の挙動
			case KeyEvent.ACTION_DOWN:
				// 1. メニューボタン押下時
				if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU) || (messageEndLayout.getVisibility() == View.VISIBLE)) {
					return true;
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					// 2. バックボタン押下時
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
}
