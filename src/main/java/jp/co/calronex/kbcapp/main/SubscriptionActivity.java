package jp.co.calronex.kbcapp.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.calronex.kbcapp.R;
import jp.co.calronex.kbcapp.adapter.KeyValuePair;
import jp.co.calronex.kbcapp.adapter.PairAdapter;
import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;
import jp.co.calronex.kbcapp.bean.SubscriptionPresentData;
import jp.co.calronex.kbcapp.bean.SubscriptionSurveyData;
import jp.co.calronex.kbcapp.util.FirebaseUserPropety;
import jp.co.calronex.kbcapp.util.HttpManager;
import jp.co.calronex.kbcapp.util.JSONUtils;
import jp.co.calronex.kbcapp.util.MyAdInterstitialManager;
import jp.co.calronex.kbcapp.util.MyMimeTypeUtils;
import jp.co.calronex.kbcapp.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * プレゼント応募画面
 *
 * Subscription screen activity. Declares the fields for the form layouts,
 * input widgets, photo slots, survey data, and the activity result
 * launchers used by the subscription flow.
 *
 * Form screen with fifteen attachment slots. Each slot N keeps its thumbnail view, type, path and
 * name in the fields numbered N, with slot 1 using the unnumbered names.
 *
 * This is an entry form for a campaign. It has up to 15 photo slots, personal-data fields, nine
 * survey maps and an opt-in choice. Its input and confirm parts are two layouts in the same
 * activity.
 *
 * Holds the input, confirm and end steps of an application form in one activity. Only the
 * visibility of the three included layouts changes between steps, so values typed on the input
 * step stay in their views while the confirm step is shown.
 *
 * Form screen that collects address, profile fields, up to 15 attached files and survey answers,
 * and keeps them across recreation.
 *
 * Photo selection handling: reads the chosen image's name and type, stores its
 * path and name for the chosen slot, and shows a scaled thumbnail in that slot's view.
 *
 * Screen with 15 upload slots. Slot n owns photoImgn, photoFileNamen, photoFilePathn and
 * fileTypen. selectedPhotoButtonNo decides which slot a picked file goes to.
 *
 * Subscription (application) form screen. Which input sections appear and which are required is
 * driven by selectData, where the text "1" means on.
 *
 * Sends a subscription entry, then, when requested, up to fifteen user photos tied to the post ID
 * that the server returns.
 */
public class SubscriptionActivity extends RnbBaseActivity {

    /**
     * Firebase解析用ログ
     */
    /** イベントをトラッキングするため */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * 広告
     */
    private MyAdInterstitialManager myAdInterstitialManager = null;
    /**
     * プレゼント名・応募者入力クラスから、プレゼント名取得
     */
    public static final String INTENT_ACTION_EXTRA_PRIZE = "data";

    DisplayMetrics metrics;
    float mDensity;
    // スクリーンサイズ
    int windowHeight;
    /**
     * Used for thumbnail scaling with a 60 px margin. Values of 60 or less would make the scale
     * divide by zero or go negative.
     */
    int windowWidth;

    /**
     * スクロールView
     */
    ScrollView scrollView;

    /** 申し込み完了レイアウト */
    /**
     * 応募完了レイアウト
     */
    // 完了画面レイアウト
    LinearLayout subscriptionEndLayout;
    /**
     * 確認部分レイアウト
     */
    /** 確認画面のlayout */
    /** 確認レイアウト */
    /**
     * 応募確認レイアウト
     */
    LinearLayout subscriptionConfirmLayout;
    /**
     * 入力部分レイアウト
     */
    /** 入力画面のlayout */
    LinearLayout subscriptionContributionLayout;

    LinearLayout bloodLayout;
    LinearLayout ageLayout;
    LinearLayout sexLayout;
    LinearLayout mailLayout;
    LinearLayout furiganaLayout;

    LinearLayout phoneLayout;
    LinearLayout thumbLayout;
    LinearLayout keywordLayout;
    //画面関連
    LinearLayout descriptionLayout;
    LinearLayout impressionLayout;

    LinearLayout nicnameLayout;
    /**
     * ニックネーム入力欄
     */
    EditText nicnameText;
    //入力項目レイアウト
    LinearLayout photoLayoutParent;
    /**
     * 選択血液型
     */
    /** 血液型 */
    Spinner selectBloodSp;
    /**
     * 選択年齢
     */
    /** 年齢 */
    Spinner selectAgeSp;
    /**
     * 選択性別
     */
    //性別用
    /** 性別 */
    Spinner selectSexSp;
    /**
     * メールアドレス
     */
    EditText mailText;
    /**
     * ふりがな入力欄
     */
    EditText furiganaText;
    /**
     * 名前入力欄
     */
    //入力項目
    EditText nameText;
    /**
     * 郵便番号入力欄
     */
    EditText zipcodeText;

    /**
     * 入力データ(郵便番号)
     */
    String zipData;

    /**
     * 電話番号入力
     */
    EditText phoneText;
    /**
     * Per-slot fields for 15 photo slots. Slot 1's view, path and name fields have no number
     * suffix, but its type field is fileType1.
     */
    /**
     * Slot images, one per slot, filled by the result callbacks.
     */
    /**
     * 写真画像
     */
    //写真選択
    // サムネイル表示
    ImageView photoImg;
    /**
     * キーワード入力
     */
    EditText keywordText;
    /**
     * 感想入力欄
     */
    EditText impressionText;

    /**
     * 市区郡町村入力
     */
    /** 市区町村textのview */
    EditText cityText;
    /**
     * 町名・番地入力欄
     */
    EditText townText;
    /**
     * 施設名・部屋番号入力欄
     */
    EditText roomText;
    LinearLayout presentLayout;
    LinearLayout surveyLayout;
    /**
     * おめあて 選択スピナー
     */
    /** 選択プレゼント */
    Spinner selectPresentSp;
    /** 年収 */
    Spinner incomeSp;
    /**
     * 都道府県選択スピナー
     */
    /** 選択エリア都道府県 */
    Spinner selectPrefSp;
    /**
     * 市区郡町村選択スピナー
     */
    /** 選択エリア市区町村 */
    Spinner selectCitySp;
    /** 住居形態 */
    Spinner housingSp;
    /** 世帯構成 */
    Spinner structureSp;
    /** 職業 */
    Spinner occupationSp;
    /** 世代 */
    Spinner generationSp;
    /**
     * The confirm screen reads the checked button of this group only when isEmailOptInDisp is
     * true.
     */
    RadioGroup emailOptInGroup;
    LinearLayout emailOptInLayout;
    TextView presentConfirmText;
    TextView presentText;
    /**
     * Display names shown under each slot's thumbnail.
     */
    /**
     * Either a generated "default" name or the provider's display name.
     */
    /**
     * 写真
     */
    String photoFileName;
    /**
     * For the document picker these hold the Uri string rather than a filesystem path.
     */
    /**
     * 画像ファイルパス
     */
    /**
     * Each slot has a path and a name. A slot counts as filled when its path is non-empty, and
     * that is what the photo-required check tests.
     */
    // 写真のphotoPath
    /**
     * Holds the picked content URI as a string, not a file system path.
     */
    /**
     * There are up to 15 photos. Here they are only tested for blankness, to decide use_pic.
     */
    /** 写真1のファイルパス */
    /**
     * Source location of slot 1 as a Uri string or file path. It is read by saveTempPhoto, which
     * copies the file to photoFilePathTmp in the cache directory.
     */
    String photoFilePath;
    /**
     * Cache copy of slot 1 written by saveTempPhoto. It is the file that uploadPhoto sends.
     */
    String photoFilePathTmp;
    /**
     * 写真画像のタイトル
     */
    EditText ssPhotoTitleText;

    /**
     * Every ActivityResultLauncher here must be registered before the activity reaches STARTED,
     * because androidx rejects registration after that point.
     */
    ActivityResultLauncher<String> mGetPhotoContent;
    ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherImage;

    /**
     * This holds the result of the last getSubscriptionData call. It is false until that method
     * has run.
     */
    private boolean use_pic;

    ActivityResultLauncher<String> mGetMovieContent;
    ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherVideo;

    ActivityResultLauncher<Intent> mGetOtherContent;
    /** ログ取得真偽 */
    private final boolean DEBUG = false;
    /** TAG */
    private final String TAG = SubscriptionActivity.class.getSimpleName();
    /**
     * 広告画面
     */
    final int RESULT_KOUKOKU_CODE = 10;
    /**
     * This flag starts false, so the ad screen is treated as not finished until it is set.
     */
    /**
     * Becomes true only when request 10 comes back with RESULT_OK. Nothing shown here sets it back
     * to false.
     */
    private boolean hasKoukokuFinished = false;
	
	/**
     * エラーメッセージ
     * お申込み選択時
     */
    AlertDialog.Builder subscriptionErrDialog;
    String errMsg;
    //エラー判定フラッグ
    boolean isErrr;
    /**
     * 確定ダイアログ（戻る）
     */
    /**
     * dispHomeDialog is shown by the back button and dispHomeDialog2 by the close button.
     */
    /** 戻る・HOME遷移確認アラートダイアログ */
    // 戻るボタン押下時のダイアログ
    AlertDialog.Builder dispHomeDialog;
    /**
     * 確定ダイアログ（終了）
     */
    AlertDialog.Builder dispHomeDialog2;
    /**
     * プルダウン選択肢用変数
     */
    PairAdapter dayAdapter;
    PairAdapter categoryAdapter;
    PairAdapter keywordAdapter ;
    /**
     * 選択データ保持用
     */
    /**
     * 選択データ
     */
    //表示電文
    /** 応募情報 */
    /**入力データおよび登録画面用データを保持するハンドラ */
    /**
     * 選択された景品
     */
    // 投稿選択データ
    SubscriptionInfoData selectData;
    /**
     * These are plain instance fields. When the activity is recreated, for example on rotation,
     * they return to their defaults unless they are saved and restored explicitly.
     */
    /**
     * 入力データ(氏名)
     */
    //入力内容
    String nameData;
    /**
     * 入力データ(メールアドレス)
     */
    String mailData;
    /**
     * Every isXxxDisp and isXxxReq flag starts false until it is assigned.
     * The exceptions are isNameDisp, isNameReq, isAddressDisp and isAddresReq, which start true.
     */
    boolean isMailDisp;
    boolean isMailReq;

    /**
     * 表示項目区分
     */
    boolean isKeywordDisp;
    boolean isKeywordReq;

    boolean isFuriganaDisp;
    boolean isFuriganaReq;
    /**
     * Name and address start shown and required; the fields below start hidden and optional.
     */
    /**
     * 名前表示区分
     */
    boolean isNameDisp = true;
    boolean isNameReq = true;
    boolean isBloodDisp;
    boolean isBloodReq;
    boolean isAgeDisp;
    boolean isAgeReq;
    boolean isTelDisp;
    boolean isTelReq;
    boolean isPhotoDisp;
    boolean isPhotoReq;
    boolean isImpressionDisp;
    boolean isImpressionReq;
    //フラグ
    boolean isNicnameDisp;
    boolean isNicnameReq;
    /**
     * アンケート表示区分
     */
    boolean isSurveyDisp;
    boolean isSurveyReq;
    // フォームの表示・必須化可否
    /**
     * 住所表示区分
     */
    boolean isAddressDisp = true;
    boolean isAddresReq = true;
    boolean isSexDisp;
    boolean isSexReq;
    boolean isPresentDisp;
    boolean isPresentReq;
    /**
     * Empty until a post id is assigned.
     */
    /** ユーザ投稿ID */
    /**
     * ユーザの投稿ID
     */
    String userPostId = "";
    String presentName;

    /**
     * These values are not consecutive (1, 3, 4), so code must not treat them as a range or an
     * index.
     */
    private static final int FILETYPE_SELECT_PHOTO = 3;
    private static final int FILETYPE_SELECT_MOVIE = 1;
    private static final int FILETYPE_SELECT_OTHER = 4;
    /**
     * fileType1 to fileType15 start at 0, which matches none of FILETYPE_SELECT_PHOTO (3),
     * FILETYPE_SELECT_MOVIE (1) or FILETYPE_SELECT_OTHER (4).
     */
    /**
     * Slot types set by the pickers; the document picker writes 4.
     */
    /**
     * ファイル種別
     */
    /**
     * For each slot, 4 adds the chosen file name to the confirm text. After restore, -1 means no
     * value was saved.
     */
    /**
     * selectPhoto sets these to 3 for the chosen slot.
     */
    /**
     * Holds 1 for a video and 3 for an image, the same numbers as the request codes 1 and 3. It
     * stays 0 until something is picked.
     */
    /**
     * 写真タイプ（1：動画、3：写真、それ以外：その他）
     */
    // 元々のファイルタイプ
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
     * アップロード状況
     */
    /**
     * Per-slot upload flags for photos 1 to 15. A flag is true only while its slot has a non-empty
     * path at the time the entry data was accepted. All of them are reset on each successful entry
     * send that has photos.
     */
    /**
     * アップロード中フラグ
     */
    boolean uploading1;
    /**
     * uploading1 to uploading15 all start false. Each flag shares its number with the fileType and
     * photo fields of the same slot.
     */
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
     * 登録選択ボタン
     */
    /**
     * Read by the file-picker callback to choose the slot; only values 1 to 15 match a slot.
     */
    /**
     * Holds the slot, from 1 to 15, that the last picker button was pressed for.
     */
    /**
     * Which of the 15 file slots the user last chose, saved so a picker result can still be placed
     * after recreation.
     */
    /**
     * Chooses which slot selectPhoto writes to. It must be set before selectPhoto is called.
     */
    /**
     * Expected in 1..15. Any other value leaves every slot untouched in both selectVideo and
     * onActivityResult.
     */
    int selectedPhotoButtonNo;
    /**
     * orientation変更
     */
    private boolean needRestore = false;

    /**
     * 入力データ(市区町村)
     */
    String cityData;
    /**
     *  選択市区町村
     */
    KeyValuePair cityPairSelect;
    /**
     * 入力データ(町名・番地)
     */
    String townData;
    /**
     * 入力データ(施設名・部屋番号)
     */
    String roomData;

    boolean isFirstSetCity;
    /**
     * 選択都道府県
     */
    KeyValuePair prefPairSelect;

    /**
     * Slot 1 uses the unsuffixed names photoFileName, photoFilePath, photoFilePathTmp, photoImg
     * and ssPhotoTitleText. Slots 2 to 15 repeat the same five fields with a numeric suffix, so a
     * change to one slot has to be repeated in all fifteen.
     */
    String photoFileName2;
    /** 写真2のファイルパス */
    String photoFilePath2;
    ImageView photoImg2;
    String photoFilePathTmp2;
    EditText ssPhotoTitleText2;

    String photoFileName3;
    /** 写真3のファイルパス */
    String photoFilePath3;
    ImageView photoImg3;
    EditText ssPhotoTitleText3;
    String photoFilePathTmp3;
    
    String photoFileName4;
    /** 写真4のファイルパス */
    String photoFilePath4;
    ImageView photoImg4;
    EditText ssPhotoTitleText4;
    String photoFilePathTmp4;
    
    String photoFileName5;
    /** 写真5のファイルパス */
    String photoFilePath5;
    ImageView photoImg5;
    EditText ssPhotoTitleText5;
    String photoFilePathTmp5;
    
    String photoFileName6;
    /** 写真6のファイルパス */
    String photoFilePath6;
    ImageView photoImg6;
    EditText ssPhotoTitleText6;
    String photoFilePathTmp6;
    
    String photoFileName7;
    /** 写真7のファイルパス */
    String photoFilePath7;
    ImageView photoImg7;
    EditText ssPhotoTitleText7;
    String photoFilePathTmp7;
    
    String photoFileName8;
    /** 写真8のファイルパス */
    String photoFilePath8;
    ImageView photoImg8;
    EditText ssPhotoTitleText8;
    String photoFilePathTmp8;
    
    String photoFileName9;
    /** 写真9のファイルパス */
    String photoFilePath9;
    ImageView photoImg9;
    EditText ssPhotoTitleText9;
    String photoFilePathTmp9;
    
    String photoFileName10;
    /** 写真10のファイルパス */
    String photoFilePath10;
    ImageView photoImg10;
    EditText ssPhotoTitleText10;
    String photoFilePathTmp10;
    
    String photoFileName11;
    /** 写真11のファイルパス */
    String photoFilePath11;
    ImageView photoImg11;
    EditText ssPhotoTitleText11;
    String photoFilePathTmp11;
    
    String photoFileName12;
    /** 写真12のファイルパス */
    String photoFilePath12;
    ImageView photoImg12;
    EditText ssPhotoTitleText12;
    String photoFilePathTmp12;

    String photoFileName13;
    /** 写真13のファイルパス */
    String photoFilePath13;
    ImageView photoImg13;
    EditText ssPhotoTitleText13;
    String photoFilePathTmp13;

    String photoFileName14;
    /** 写真14のファイルパス */
    String photoFilePath14;
    ImageView photoImg14;
    EditText ssPhotoTitleText14;
    String photoFilePathTmp14;

    String photoFileName15;
    /** 写真15のファイルパス */
    String photoFilePath15;
    ImageView photoImg15;
    EditText ssPhotoTitleText15;
    String photoFilePathTmp15;

    LinearLayout customSurveyConfirmBase;
    LinearLayout customSurveyImputBase;

    /**
     * VISIBLE and REQUIRE are final and get their value at the declaration, so no constructor may
     * assign them again. The same rule holds for DEBUG, TAG,
     * RESULT_KOUKOKU_CODE, VIEW_ID, EDIT_VIEW_ID and the BLOOD and SEX arrays.
     */
    /**
     * Flag value meaning "shown", compared as a string.
     */
    final String VISIBLE = "1";
    /**
     * Flag value meaning "required", compared as a string.
     */
    final String REQUIRE = "1";

    /**
     * Only the array reference is fixed. Elements of VIEW_ID and EDIT_VIEW_ID can still be
     * overwritten after construction.
     */
    //キーボード編集対象レイアウト
    final int[] VIEW_ID = {
            R.id.ids_view1,
            R.id.ids_view2,
            R.id.ids_view3,
            R.id.ids_view4,
            R.id.ids_view5,
            R.id.ids_view6,
            R.id.ids_view7,
            R.id.ids_view8,
            R.id.ids_view9,
            R.id.ids_view10,
            R.id.ids_view11,
            R.id.ids_view12,
            R.id.ids_view13,
            R.id.ids_view14,
            R.id.ids_view15,
            R.id.ids_view16,
            R.id.ids_view17,
            R.id.ids_view18,
            R.id.ids_view19,
            R.id.ids_view20,
            R.id.ids_view21,
            R.id.ids_view22,
            R.id.ids_view23,
            R.id.ids_view24,
            R.id.ids_view25,
            R.id.ids_view26,
            R.id.ids_view27,
            R.id.ids_view28,
            R.id.ids_view29,
            R.id.ids_view30,
    };
    /**
     * Thirty ids in the same numbering as VIEW_ID, from ids_edit_view1 to ids_edit_view30.
     */
    final int[] EDIT_VIEW_ID = {
            R.id.ids_edit_view1,
            R.id.ids_edit_view2,
            R.id.ids_edit_view3,
            R.id.ids_edit_view4,
            R.id.ids_edit_view5,
            R.id.ids_edit_view6,
            R.id.ids_edit_view7,
            R.id.ids_edit_view8,
            R.id.ids_edit_view9,
            R.id.ids_edit_view10,
            R.id.ids_edit_view11,
            R.id.ids_edit_view12,
            R.id.ids_edit_view13,
            R.id.ids_edit_view14,
            R.id.ids_edit_view15,
            R.id.ids_edit_view16,
            R.id.ids_edit_view17,
            R.id.ids_edit_view18,
            R.id.ids_edit_view19,
            R.id.ids_edit_view20,
            R.id.ids_edit_view21,
            R.id.ids_edit_view22,
            R.id.ids_edit_view23,
            R.id.ids_edit_view24,
            R.id.ids_edit_view25,
            R.id.ids_edit_view26,
            R.id.ids_edit_view27,
            R.id.ids_edit_view28,
            R.id.ids_edit_view29,
            R.id.ids_edit_view30,
    };

    // メルマガ受信の表示・必須化可否
    /**
     * お知らせのOPT-IN表示区分
     */
    boolean isEmailOptInDisp = false;
    /**
     * Email opt-in starts hidden and optional.
     */
    boolean isEmailOptInReq = false;

    private boolean mUseSurvey1 = false;
    private boolean mUseSurvey2 = false;
    private boolean mUseSurvey3 = false;
    private boolean mUseSurvey4 = false;
    private boolean mUseSurvey5 = false;
    private boolean mUseSurvey6 = false;
    private boolean mUseSurvey7 = false;
    private boolean mUseSurvey8 = false;
    private boolean mUseSurvey9 = false;
    private boolean mUseSurvey10 = false;

    private List<CheckBox> mSurveyCheckBoxList;
    /** 都道府県リスト */
    private ArrayList<String[]> mPrefList = new ArrayList<>();
    private List<EditText> mSurveyEditTextList;
    private String mKoukokuTiming;
    // 広告
    private String mUseKoukoku;

    /**
     * The maps run from mSurveyHash2 to mSurveyHash10, while the flags run from mUseSurvey1 to
     * mUseSurvey10. A survey number therefore does not map one to one onto a map name.
     */
    /**
     * アンケートマップ
     */
    // アンケート
    /**
     * Each map holds the views of one survey question under the keys survey_type, editText,
     * radioGroup, checkBoxList or survey_sp, depending on the type.
     */
    /**
     * Each survey map must hold an Integer "survey_type" and a "survey_id". Depending on the type
     * it also needs "editText" (0/1), "radioGroup" (2), "checkBoxList" (3) or "survey_sp" (4). A
     * null map means that survey is not sent at all.
     */
    private HashMap<String, Object> mSurveyHash2;

    private HashMap<String, Object> mSurveyHash3;

    private HashMap<String, Object> mSurveyHash4;

    private HashMap<String, Object> mSurveyHash5;

    private HashMap<String, Object> mSurveyHash6;

    private HashMap<String, Object> mSurveyHash7;

    private HashMap<String, Object> mSurveyHash8;

    private HashMap<String, Object> mSurveyHash9;

    private HashMap<String, Object> mSurveyHash10;

    /**
     * BLOOD_LIST and BLOOD_LIST_KEY are separate final arrays. Being final stops neither from
     * having its elements changed.
     */
    /**
     * Same order as BLOOD_LIST_KEY: the label at index i is shown for the key at index i.
     */
    /** 血液型string配列 */
    final String[] BLOOD_LIST = {"A型", "B型", "AB型", "O型"};

    /**
     * Keys paired by index with BLOOD_LIST; the two arrays must stay the same length.
     */
    /** 血液型key配列 */
    final String[] BLOOD_LIST_KEY = {"A", "B", "AB", "O"};

    /**
     * Same order as SEX_LIST_KEY: the label at index i goes with the key at index i.
     */
    /** 性別string配列 */
    final String[] SEX_LIST = {"男性", "女性", "その他"};

    /**
     * Keys paired by index with SEX_LIST.
     */
    /** 性別key配列 */
    final String[] SEX_LIST_KEY = {"0", "1", "2"};


    //アンケート回答内容
    List<SubscriptionSurveyData> surveyList = new ArrayList<>();
    /** 市区町村アダプター(key:都道府県INDEX) */
    Map<Integer, PairAdapter> cityAdapterMap = new HashMap<>();
    String surveyTitle;
    JSONArray surveySendDataArray = new JSONArray();
    boolean isOccupationDisp = false;
    boolean isIncomeDisp = false;
    boolean isStructureDisp = false;
    boolean isHousingDisp = false;
    boolean isGenerationDisp = false;
    boolean isInterestDisp = false;
    boolean isHobbyDisp = false;
    boolean isOccupationReq = false;
    boolean isIncomeReq = false;
    boolean isStructureReq = false;
    boolean isHousingReq = false;
    boolean isGenerationReq = false;
    boolean isInterestReq = false;
    boolean isHobbyReq = false;

    /**
     * The launchers are registered at construction because registerForActivityResult must run
     * before the activity is started. Image and video each get a photo-picker launcher and a
     * GetContent launcher that share one callback, so both paths fill slots the same way.
     */
    public SubscriptionActivity() {
        // 写真アップロード用のregister
        photoPickerLauncherImage = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), this::selectPhoto);
        // Androidバージョンがフォトピッカーのproviderに対応していない場合
        mGetPhotoContent = registerForActivityResult(new ActivityResultContracts.GetContent(), this::selectPhoto);

        // 動画アップロード用のregister
        photoPickerLauncherVideo = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), this::selectVideo);
        // Androidバージョンがフォトピッカーのproviderに対応していない場合
        mGetMovieContent = registerForActivityResult(new ActivityResultContracts.GetContent(), this::selectVideo);

        // その他形式選択用のregister
        mGetOtherContent = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled picker returns a non-OK code or no data, and then nothing
                    // changes.
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        Uri fileUri = result.getData().getData();
                        if (fileUri != null) {
                            // This is the Uri's string form, kept as the slot's "path" for every
                            // branch below.
                            String filePath = fileUri.toString();
                            // MIME typeを使用せず、ファイル拡張子を直接チェック
                            String tempFileName = null;

                            // content形式のUriの場合、表示名の取得を試みる
                            if (ContentResolver.SCHEME_CONTENT.equals(fileUri.getScheme())) {
                                // A null projection requests all columns; only the first row's
                                // display name is used.
                                Cursor cursor = getContentResolver().query(fileUri, null, null, null, null);
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                        // getColumnIndex returns -1 when the provider has no
                                        // display-name column, and the Uri's segment is used
                                        // instead.
                                        if (nameIndex >= 0) {
                                            tempFileName = cursor.getString(nameIndex);
                                        }
                                    }
                                    cursor.close();
                                }
                            }

                            // 取得できなかった場合はUriのSegmentを使用
                            if (tempFileName == null) {
                                // For content Uris this segment may be a bare id with no
                                // extension, which is then rejected by the extension check.
                                tempFileName = fileUri.getLastPathSegment();
                                if (tempFileName == null) {
                                    // This fallback has no extension, so it never passes the
                                    // extension check below and the user always gets the
                                    // unsupported-format toast.
                                    tempFileName = "upload_tmp_" + System.currentTimeMillis();
                                }
                            }

                            final String fileName = tempFileName;
                            boolean isAcceptedType = false;
                            // Lowercasing uses Locale.ROOT so the device language cannot change
                            // the letters; "REPORT.PDF" becomes "report.pdf" and is accepted.
                            String lowerFileName = fileName.toLowerCase(java.util.Locale.ROOT);

                            // Only the file name's extension is checked, case-insensitively; the
                            // MIME type and the file's content are not looked at.
                            if (lowerFileName.endsWith(".pdf") ||
                                    lowerFileName.endsWith(".txt") ||
                                    lowerFileName.endsWith(".doc") ||
                                    lowerFileName.endsWith(".docx") ||
                                    lowerFileName.endsWith(".xls") ||
                                    lowerFileName.endsWith(".xlsx") ||
                                    lowerFileName.endsWith(".mp3") ||
                                    lowerFileName.endsWith(".wav")) {
                                isAcceptedType = true;
                            }

                            if (isAcceptedType) {
                                // selectedPhotoButtonNo picks which of the fifteen slots receives
                                // the file. Any other value updates no slot, but the file is still
                                // copied to the cache below.
                                if (selectedPhotoButtonNo == 1) {
                                    photoImg.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText)).setText(fileName);
                                    // Type 4 marks a slot filled through this document picker. The
                                    // path field holds the Uri's string form, not a filesystem
                                    // path.
                                    fileType1 = FILETYPE_SELECT_OTHER; photoFilePath = filePath; photoFileName = fileName;
                                } else if (selectedPhotoButtonNo == 2) {
                                    photoImg2.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout2).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText2)).setText(fileName);
                                    fileType2 = FILETYPE_SELECT_OTHER; photoFilePath2 = filePath; photoFileName2 = fileName;
                                } else if (selectedPhotoButtonNo == 3) {
                                    photoImg3.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout3).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText3)).setText(fileName);
                                    fileType3 = FILETYPE_SELECT_OTHER; photoFilePath3 = filePath; photoFileName3 = fileName;
                                } else if (selectedPhotoButtonNo == 4) {
                                    photoImg4.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout4).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText4)).setText(fileName);
                                    fileType4 = FILETYPE_SELECT_OTHER; photoFilePath4 = filePath; photoFileName4 = fileName;
                                } else if (selectedPhotoButtonNo == 5) {
                                    photoImg5.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout5).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText5)).setText(fileName);
                                    fileType5 = FILETYPE_SELECT_OTHER; photoFilePath5 = filePath; photoFileName5 = fileName;
                                } else if (selectedPhotoButtonNo == 6) {
                                    photoImg6.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout6).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText6)).setText(fileName);
                                    fileType6 = FILETYPE_SELECT_OTHER; photoFilePath6 = filePath; photoFileName6 = fileName;
                                } else if (selectedPhotoButtonNo == 7) {
                                    photoImg7.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout7).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText7)).setText(fileName);
                                    fileType7 = FILETYPE_SELECT_OTHER; photoFilePath7 = filePath; photoFileName7 = fileName;
                                } else if (selectedPhotoButtonNo == 8) {
                                    photoImg8.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout8).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText8)).setText(fileName);
                                    fileType8 = FILETYPE_SELECT_OTHER; photoFilePath8 = filePath; photoFileName8 = fileName;
                                } else if (selectedPhotoButtonNo == 9) {
                                    photoImg9.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout9).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText9)).setText(fileName);
                                    fileType9 = FILETYPE_SELECT_OTHER; photoFilePath9 = filePath; photoFileName9 = fileName;
                                } else if (selectedPhotoButtonNo == 10) {
                                    photoImg10.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout10).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText10)).setText(fileName);
                                    fileType10 = FILETYPE_SELECT_OTHER; photoFilePath10 = filePath; photoFileName10 = fileName;
                                } else if (selectedPhotoButtonNo == 11) {
                                    photoImg11.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout11).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText11)).setText(fileName);
                                    fileType11 = FILETYPE_SELECT_OTHER; photoFilePath11 = filePath; photoFileName11 = fileName;
                                } else if (selectedPhotoButtonNo == 12) {
                                    photoImg12.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout12).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText12)).setText(fileName);
                                    fileType12 = FILETYPE_SELECT_OTHER; photoFilePath12 = filePath; photoFileName12 = fileName;
                                } else if (selectedPhotoButtonNo == 13) {
                                    photoImg13.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout13).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText13)).setText(fileName);
                                    fileType13 = FILETYPE_SELECT_OTHER; photoFilePath13 = filePath; photoFileName13 = fileName;
                                } else if (selectedPhotoButtonNo == 14) {
                                    photoImg14.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout14).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText14)).setText(fileName);
                                    fileType14 = FILETYPE_SELECT_OTHER; photoFilePath14 = filePath; photoFileName14 = fileName;
                                } else if (selectedPhotoButtonNo == 15) {
                                    photoImg15.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout15).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText15)).setText(fileName);
                                    fileType15 = FILETYPE_SELECT_OTHER; photoFilePath15 = filePath; photoFileName15 = fileName;
                                }

                                // ファイルをアプリ内部キャッシュにコピーする
                                try {
                                    File cacheDir = getCacheDir();
                                    // The cache copy is named after the display name, so picking
                                    // another file with the same name overwrites the earlier copy,
                                    // even one from a different slot.
                                    File cacheFile = new File(cacheDir, fileName);
                                    // The display name comes from the provider and may contain
                                    // path separators or "..", so the resolved path must stay
                                    // directly under the cache directory. The separator is
                                    // appended so that a sibling directory whose name merely
                                    // starts with the cache directory's name does not pass. Any
                                    // other name throws, and the copy is skipped.
                                    if (!cacheFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                                        throw new IOException("Invalid file name: " + fileName);
                                    }
                                    try (InputStream inputStream = getContentResolver().openInputStream(fileUri);
                                         OutputStream outputStream = new java.io.FileOutputStream(cacheFile)) {
                                        // The copy streams through a 4096-byte buffer, so the
                                        // whole file is never held in memory.
                                        byte[] buffer = new byte[1024 * 4];
                                        int read;
                                        // read returns -1 at end of stream. With a non-empty
                                        // buffer it never returns 0, so the loop ends only at end
                                        // of stream.
                                        while ((read = inputStream.read(buffer)) > 0) {
                                            outputStream.write(buffer, 0, read);
                                        }
                                    }
                                } catch (IOException e) {
                                    // Copy failures are only printed; the slot fields set above
                                    // are kept.
                                    e.printStackTrace();
                                }

                            } else {
                                // Files with other extensions leave every slot unchanged.
                                Toast.makeText(SubscriptionActivity.this, "対応していないファイル形式です", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Builds one survey item twice, as an input row under customSurveyImputBase and a read-only
     * row under customSurveyConfirmBase, and returns its master fields and views keyed by name.
     * Returns null when a choice item has no options or the JSON cannot be read. answerKey is
     * the key under which this item's answer was saved in savedInstanceState.
     */
    private HashMap<String,Object> makeSurveyArea(JSONObject surveyJson, Bundle savedInstanceState, String answerKey) {

        // Ten dp in pixels, rounded up so margins never come out smaller, e.g. density 2.625 gives
        // 26.25, used as 27.
        final double dp10 = Math.ceil(10 * mDensity);
        int surveyTextSize = 13;

        try {

            LayoutInflater inflater = LayoutInflater.from(this);

            // Inflated without attaching, so the row joins the screen only once the item is known
            // to be shown.
            LinearLayout surveyLayout = (LinearLayout)inflater.inflate(R.layout.survey_parent, customSurveyImputBase, false);

            // アンケートマスタから取得した情報をsurveyJsonから抽出 start
			int requireFlg = surveyJson.optInt("require_flg", 0);
            int surveyType = surveyJson.optInt("survey_type", 0);

            String surveyTitle = surveyJson.optString("survey_text", "");
            int surveyId = surveyJson.optInt("survey_id", 0);

			// アンケートマップに登録する各情報
            HashMap<String, Object> surveyMap = new HashMap<>();
			surveyMap.put("require_flg", requireFlg);
            surveyMap.put("survey_type", surveyType);
            surveyMap.put("survey_text", surveyTitle);
            surveyMap.put("survey_id", surveyId);

            LinearLayout confirmSurveyLayout = (LinearLayout)inflater.inflate(R.layout.survey_parent, customSurveyConfirmBase, false);

            // アンケートマスタから取得した情報をsurveyJsonから抽出 end

            switch (surveyType) {
                // 0:FREE_STRING（文字列）,1:FREE_MIXED（英数字混在）
                case 0:

                // Case 0 falls through to here on purpose, since both text types share this path
                // and only the single-line or multi-line layout differs.
                case 1:

                    customSurveyImputBase.addView(surveyLayout);
                    customSurveyConfirmBase.addView(confirmSurveyLayout);

					// アンケートレイアウトのセット start
                    TextView surveyTextView = surveyLayout.findViewById(R.id.partsSurveyTitle);
                    if (requireFlg == 1) {
                        surveyLayout.findViewById(R.id.partsSurveyHissu).setVisibility(View.VISIBLE);
                    }
                    surveyTextView.setText(surveyTitle);

                    EditText editText = null;
                    // 1行
                    if (surveyType == 0) {
                        editText = (EditText)inflater.inflate(
                                R.layout.survey_parts_singleline, surveyLayout, false);
                    } //　複数行
					else {
                        editText = (EditText) inflater.inflate(
                                R.layout.survey_parts_multiline, surveyLayout, false);
                    }

                    surveyLayout.addView(editText);

                    if (savedInstanceState != null) {
                        // The saved answer type differs per survey type: a String here, an int for
                        // radio buttons, an Integer list for check boxes and a String id for the
                        // spinner.
                        String oldText = savedInstanceState.getString(answerKey);
                        if (oldText != null) {
                            editText.setText(oldText);
                        }
                    }
					// アンケートレイアウトのセット end


					//　確認画面用にアンケートのレイアウトをセット start
                    TextView confirmSurveyTextView = confirmSurveyLayout.findViewById(R.id.partsSurveyTitle);
                    confirmSurveyTextView.setText(surveyTitle);

                    TextView textView1 = new TextView(this);

                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, surveyTextSize);
                    textView1.setGravity(Gravity.LEFT|Gravity.TOP);
                    textView1.setInputType(InputType.TYPE_CLASS_TEXT);
                    LinearLayout.LayoutParams layoutParam1;
                    if(surveyType == 0) {
                        layoutParam1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    } else {
                        layoutParam1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textView1.setSingleLine(false);
                    }
                    layoutParam1.setMargins((int)dp10, (int)dp10, (int)dp10, 0);
                    confirmSurveyLayout.addView(textView1, layoutParam1);
					//　確認画面用にアンケートのレイアウトをセット end

                    surveyMap.put("editText", editText);
                    // The confirm view starts empty; only its place and style are set here.
                    surveyMap.put("confirmEditText", textView1);

                    break;
                default:

					// アンケートをレイアウトにセット start
                    String itemDataString = surveyJson.optString("question");
                    // A JSON null comes back from optString as the text "null". A missing key
                    // gives an empty string, which the parse below rejects with JSONException.
                    if (itemDataString == null || "null".equals(itemDataString)) return null;
                    JSONArray itemDataArray = new JSONArray(itemDataString);
                    // An empty option list returns before anything is added, so the item shows on
                    // neither screen.
                    if (itemDataArray.length() == 0) return null;
                    int iMax = itemDataArray.length();


                    // Added only after the option list parsed, so a choice item without options
                    // leaves no title row behind.
                    customSurveyImputBase.addView(surveyLayout);
                    customSurveyConfirmBase.addView(confirmSurveyLayout);


                    TextView defaultSurveyTextView = surveyLayout.findViewById(R.id.partsSurveyTitle);
                    if (requireFlg == 1) {
                        surveyLayout.findViewById(R.id.partsSurveyHissu).setVisibility(View.VISIBLE);
                    }
                    defaultSurveyTextView.setText(surveyTitle);
					// アンケートのレイアウトをセット　end


					//　確認画面用にアンケートのテキストをセット start
                    TextView confirmSurveyTextView2 = confirmSurveyLayout.findViewById(R.id.partsSurveyTitle);
                    confirmSurveyTextView2.setText(surveyTitle);
                    //　確認画面用にアンケートのテキストをセット end

					// 選択式　ラジオボタン
                    if(surveyType == 2){
                        RadioGroup rg = new RadioGroup(this);

                        HashMap<Integer,TextView> radioButtons_confirm = new HashMap<>();
                        // -1 means no button is restored as checked.
                        int oldQId = -1;
                        if (savedInstanceState != null) {
                            oldQId = savedInstanceState.getInt(answerKey);
                        }

                        for (int i = 0; i < iMax; i++) {

                            // アンケートマスタから取得&質問情報
                            JSONObject itemDataObj = itemDataArray.getJSONObject(i);
                            String questionText = itemDataObj.optString("question_text", "");
                            // getInt throws when question_id is absent, which ends in the error
                            // dialog below even though the rows are already on screen.
                            int questionId = itemDataObj.getInt("question_id");

                            // 質問情報でラジオボタン生成
                            RadioButton radioButton = new RadioButton(this);

                            radioButton.setText(questionText);
                            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                            // The tag carries question_id so a checked button can be mapped back
                            // to its answer.
                            radioButton.setTag(questionId);
                            // Each button needs its own id, because RadioGroup relies on ids to
                            // keep only one button checked.
                            radioButton.setId(View.generateViewId());

                            if (questionId == oldQId)
                                radioButton.setChecked(true);
                            rg.addView(radioButton, new LinearLayout.LayoutParams(
                                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));

                            // 確認画面に表示するテキストに質問情報をセット
                            TextView radioButtons_confirmTextView = new TextView(this);
                            radioButtons_confirmTextView.setText(questionText);
                            //各アンケートのレイアウト
                            radioButtons_confirmTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                            radioButtons_confirmTextView.setGravity(Gravity.LEFT|Gravity.TOP);
                            final LinearLayout.LayoutParams layoutParam2 =
                                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParam2.setMargins((int) dp10, (int) dp10, (int) dp10, 0);
                            confirmSurveyLayout.addView(radioButtons_confirmTextView, layoutParam2);

                            // Keyed by question_id, so a repeated id keeps only the last confirm
                            // view in the map, though both stay on screen.
                            radioButtons_confirm.put(questionId, radioButtons_confirmTextView);
                        }

                        // アンケートをレイアウトにセット
                        surveyLayout.addView(rg);


                        surveyMap.put("radioGroup", rg);
                        surveyMap.put("radioButtons_confirm", radioButtons_confirm);
                    }
                    // 選択式　チェックボックス
					else if(surveyType == 3){
                        ArrayList <CheckBox> checkBoxList = new ArrayList<>();
                        ArrayList <TextView> checkBoxList_confirm = new ArrayList<>();

						ArrayList<Integer> questionIdList = null;
						if (savedInstanceState != null) {
							questionIdList = savedInstanceState.getIntegerArrayList(answerKey);
						}

                        for (int i = 0; i < iMax; i++) {
                            // アンケートマーの質問情報
                            JSONObject itemDataObj = itemDataArray.getJSONObject(i);
                            String questionText = itemDataObj.optString("question_text", "");
                            int questionId = itemDataObj.getInt("question_id");
                            // チェックボックスの生成
                            CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.survey_parts_checkbox, surveyLayout, false);
                            checkBox.setText(questionText);
                            // As with the radio buttons, the tag maps the check box back to its
                            // question_id.
                            checkBox.setTag(questionId);

                            if(questionIdList != null && questionIdList.contains(questionId)){
                                checkBox.setChecked(true);
                            }
                            surveyLayout.addView(checkBox);
                            checkBoxList.add(checkBox);

                            // TextView作成&表示
                            TextView checkBoxList_confirmTextView = new TextView(this);
                            checkBoxList_confirmTextView.setText(questionText);
                            // The confirm view gets the same tag, so it can be matched to its
                            // check box by question_id.
                            checkBoxList_confirmTextView.setTag(questionId);
                            checkBoxList_confirmTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                            checkBoxList_confirmTextView.setGravity(Gravity.LEFT|Gravity.TOP);
                            final LinearLayout.LayoutParams layoutParam3 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParam3.setMargins((int)dp10, (int)dp10, (int)dp10, 0);
                            confirmSurveyLayout.addView(checkBoxList_confirmTextView, layoutParam3);

                            checkBoxList_confirm.add(checkBoxList_confirmTextView);

                            surveyMap.put("checkBoxList", checkBoxList);
                            surveyMap.put("checkBoxList_confirm", checkBoxList_confirm);
                        }
                    }
					// 選択式　スピナー
                    else if(surveyType == 4) {

                        // Spinnerの表示
                        LinearLayout spinnerLayout = (LinearLayout)inflater.inflate(
                                R.layout.survey_parts_spinner, surveyLayout, false);
                        Spinner sp = spinnerLayout.findViewById(R.id.partsSurveySp);

                        //項目リストの生成
                        PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner);
                        // Position 0 is this prompt with an empty key, so option i sits at
                        // position i+1.
                        adapter.add(new KeyValuePair("",  "選択してください"));

                        String qId = "";
                        int setCheckItem = 0;
                        if (savedInstanceState != null) {
                            qId = savedInstanceState.getString(answerKey);
                        }
                        for (int i = 0; i < iMax; i++) {
                            // アンケートマーの質問情報
                            JSONObject itemDataObj = itemDataArray.getJSONObject(i);
                            int questionId = itemDataObj.getInt("question_id");
                            String questionText = itemDataObj.optString("question_text", "");

                            adapter.add(new KeyValuePair(String.valueOf(questionId),  questionText));
                            // The saved value is the question_id as text. For example, if it
                            // matches the third option (i = 2), position 3 is selected. With no
                            // match, 0 keeps the prompt selected.
                            if(String.valueOf(questionId).equals(qId)) setCheckItem = i + 1;
                        }

                        adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
                        sp.setAdapter(adapter);
                        sp.setSelection(setCheckItem);

                        surveyLayout.addView(spinnerLayout);

                        // 内容確認用項目
                        TextView spConfirmTextView = new TextView(this);
                        spConfirmTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, surveyTextSize);
                        spConfirmTextView.setGravity(Gravity.LEFT|Gravity.TOP);
                        spConfirmTextView.setInputType(InputType.TYPE_CLASS_TEXT);
                        LinearLayout.LayoutParams spAttr = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        spAttr.setMargins((int) dp10, (int) dp10, (int) dp10, 0);
                        confirmSurveyLayout.addView(spConfirmTextView, spAttr);

                        surveyMap.put("survey_sp", sp);
                        surveyMap.put("survey_sp_confirm", spConfirmTextView);
                    }
                    break;
            }
            // For a survey type above 4 the rows are still added, but the map holds only the four
            // master fields.
            return surveyMap;
        } catch (JSONException e) {
            // Views added before the failure stay attached to both bases.
            showServerErrorDialog();
            Log.v("SubscriptionActivity", e.getMessage());
            return null;
        }
    }

	/**
	 * 再生成後のサムネイル復元と確認画面の表示
	 */
	private void afterRecreateByKoukoku() {
        // Below API level 29 the input-form thumbnails are rebuilt from the stored paths. A slot
        // whose layout is still GONE while its path is set counts as not yet restored. Slots are
        // handled in order 1 to 15 because each one hides the add button shown by the slot before
        // it.
        if (Build.VERSION.SDK_INT < 29) {

			// 画像サムネイル再生成
			if(photoFilePath != null){
				// Slot 1 is checked through ssThumbLayout instead of a photoLayout and has no
				// add-button swap, because the first photo row is not added by a button.
				if(findViewById(R.id.ssThumbLayout).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath, 1);
				}
			}

			// For slot n (2 to 15), restoring hides addPhotoButton n-1, shows photoLayout n and
			// then shows addPhotoButton n. This lets the user add the next photo after the last
			// restored one.
			if(photoFilePath2 != null){
				if(findViewById(R.id.photoLayout2).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath2, 2);
					findViewById(R.id.addPhotoButton1).setVisibility(View.GONE);
					findViewById(R.id.photoLayout2).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton2).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath3 != null){
				if(findViewById(R.id.photoLayout3).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath3, 3);
					findViewById(R.id.addPhotoButton2).setVisibility(View.GONE);
					findViewById(R.id.photoLayout3).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton3).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath4 != null){
				if(findViewById(R.id.photoLayout4).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath4, 4);
					findViewById(R.id.addPhotoButton3).setVisibility(View.GONE);
					findViewById(R.id.photoLayout4).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton4).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath5 != null){
				if(findViewById(R.id.photoLayout5).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath5, 5);
					findViewById(R.id.addPhotoButton4).setVisibility(View.GONE);
					findViewById(R.id.photoLayout5).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton5).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath6 != null){
				if(findViewById(R.id.photoLayout6).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath6, 6);
					findViewById(R.id.addPhotoButton5).setVisibility(View.GONE);
					findViewById(R.id.photoLayout6).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton6).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath7 != null){
				if(findViewById(R.id.photoLayout7).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath7, 7);
					findViewById(R.id.addPhotoButton6).setVisibility(View.GONE);
					findViewById(R.id.photoLayout7).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton7).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath8 != null){
				if(findViewById(R.id.photoLayout8).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath8, 8);
					findViewById(R.id.addPhotoButton7).setVisibility(View.GONE);
					findViewById(R.id.photoLayout8).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton8).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath9 != null){
				if(findViewById(R.id.photoLayout9).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath9, 9);
					findViewById(R.id.addPhotoButton8).setVisibility(View.GONE);
					findViewById(R.id.photoLayout9).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton9).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath10 != null){
				if(findViewById(R.id.photoLayout10).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath10, 10);
					findViewById(R.id.addPhotoButton9).setVisibility(View.GONE);
					findViewById(R.id.photoLayout10).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton10).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath11 != null){
				if(findViewById(R.id.photoLayout11).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath11, 11);
					findViewById(R.id.addPhotoButton10).setVisibility(View.GONE);
					findViewById(R.id.photoLayout11).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton11).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath12 != null){
				if(findViewById(R.id.photoLayout12).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath12, 12);
					findViewById(R.id.addPhotoButton11).setVisibility(View.GONE);
					findViewById(R.id.photoLayout12).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton12).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath13 != null){
				if(findViewById(R.id.photoLayout13).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath13, 13);
					findViewById(R.id.addPhotoButton12).setVisibility(View.GONE);
					findViewById(R.id.photoLayout13).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton13).setVisibility(View.VISIBLE);
				}
			}

			if(photoFilePath14 != null){
				if(findViewById(R.id.photoLayout14).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath14, 14);
					findViewById(R.id.addPhotoButton13).setVisibility(View.GONE);
					findViewById(R.id.photoLayout14).setVisibility(View.VISIBLE);
					findViewById(R.id.addPhotoButton14).setVisibility(View.VISIBLE);
				}
			}

			// Slot 15 is the last slot. It hides addPhotoButton14 but shows no further add button,
			// which caps the form at 15 photos.
			if(photoFilePath15 != null){
				if(findViewById(R.id.photoLayout15).getVisibility() == View.GONE){
					reCreateThumb(photoFilePath15, 15);
					findViewById(R.id.addPhotoButton14).setVisibility(View.GONE);
					findViewById(R.id.photoLayout15).setVisibility(View.VISIBLE);
				}
			}

		}


		// These views are assigned only when their slot has a path. Slots without a path leave
		// them unset and hide the confirm row instead.
		ImageView ssPhoto,ssPhoto2,ssPhoto3,ssPhoto4,ssPhoto5,ssPhoto6,ssPhoto7,ssPhoto8,ssPhoto9,ssPhoto10,ssPhoto11,ssPhoto12,ssPhoto13,ssPhoto14,ssPhoto15;


		// キャンペーンタイトル
		String title = selectData.getTitle();

		mailData = mailText.getText().toString();
		nameData = nameText.getText().toString();
		String furiganaData = furiganaText.getText().toString();
		String nicnameData = nicnameText.getText().toString();
		zipData =  zipcodeText.getText().toString();
		// スピナーは現在選択しているアイテムを取得 KeyValuePairを取得
		//  　key:ID 
		// 　 value：表示文字列
		prefPairSelect = (KeyValuePair)selectPrefSp.getSelectedItem();
		// Every spinner read here must have a selected item. getSelectedItem returns null on an
		// empty adapter, and getValue would then throw.
		String prefData = prefPairSelect.getValue();
		// The value is reset before the prefecture check so that no city from an earlier confirm
		// pass carries over.
		cityData = "";

		// spnner-city
		cityPairSelect = (KeyValuePair)selectCitySp.getSelectedItem();
		LinearLayout cityParentLayout = (LinearLayout)findViewById(R.id.ssCitySpParent);

		// 都道府県が選択肢か判定
		if(AppModel.MAIN_PREF_NAME_INFO.containsValue(prefData)){
			// 選択肢の場合
			cityData = cityPairSelect.getValue();
		} else {
			// 入力の場合
			cityData = cityText.getText().toString();
		}

		townData = townText.getText().toString();
		roomData = roomText.getText().toString();
		String keywordData = keywordText.getText().toString();

		// スピナーは現在選択しているアイテムを取得 KeyValuePairを取得
		//  　key:ID 
		// 　 value：表示文字列
		KeyValuePair pairSelect = (KeyValuePair)selectBloodSp.getSelectedItem();
		String bloodData = pairSelect.getValue();
		KeyValuePair pairSelect2 = (KeyValuePair)selectAgeSp.getSelectedItem();
		String ageData = pairSelect2.getValue();

		String impression = impressionText.getText().toString();
		String phoneData = phoneText.getText().toString();

		// スピナーは現在選択しているアイテムを取得 KeyValuePairを取得
		//  　key:ID 
		// 　 value：表示文字列
		String sexData = ((KeyValuePair)selectSexSp.getSelectedItem()).getValue();
		String presentData = ((KeyValuePair)selectPresentSp.getSelectedItem()).getValue();

		// 画像サムネイル読込
		final LinearLayout ssThumbnailLayout = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout);

		// The rebuild block above only tests for null, but here a path that StringUtils.isEmptyTrm
		// treats as empty also hides the confirm slot. The same test is used for every slot from 1
		// to 15.
		if(!StringUtils. isEmptyTrm(photoFilePath)){

			ssPhoto = (ImageView)findViewById(R.id.ssConfirmPhotoImage);
			// The confirm image shares the drawable already loaded into the input-form ImageView,
			// so the input thumbnail must be restored first. This is why the SDK-dependent rebuild
			// block above runs before this section.
			ssPhoto.setImageDrawable(photoImg.getDrawable());
			ssThumbnailLayout.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType1 == FILETYPE_SELECT_OTHER){
				titleS = ((TextView)findViewById(R.id.ssFileNameText)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle = (TextView)findViewById(R.id.ssConfirmPhotoTitle);
			// The title comes from the slot's title field even when that field is empty. In that
			// case only the file name line, if any, is shown.
			ssThumbnailTitle.setText(titleText);
		} else {
			ssThumbnailLayout.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout2 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout2);

		if(!StringUtils. isEmptyTrm(photoFilePath2)){

			ssPhoto2 = (ImageView)findViewById(R.id.ssConfirmPhotoImage2);
			ssPhoto2.setImageDrawable(photoImg2.getDrawable());
			ssThumbnailLayout2.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText2.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType2 == FILETYPE_SELECT_OTHER){
				titleS = ((TextView)findViewById(R.id.ssFileNameText2)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle2 = (TextView)findViewById(R.id.ssConfirmPhotoTitle2);
			ssThumbnailTitle2.setText(titleText);
		} else {
			ssThumbnailLayout2.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout3 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout3);

		if(!StringUtils. isEmptyTrm(photoFilePath3)){

			ssPhoto3 = (ImageView)findViewById(R.id.ssConfirmPhotoImage3);
			ssPhoto3.setImageDrawable(photoImg3.getDrawable());
			ssThumbnailLayout3.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText3.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType3 == FILETYPE_SELECT_OTHER){
				titleS = ((TextView)findViewById(R.id.ssFileNameText3)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}
			TextView ssThumbnailTitle3 = (TextView)findViewById(R.id.ssConfirmPhotoTitle3);
			ssThumbnailTitle3.setText(titleText);
		} else {
			ssThumbnailLayout3.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout4 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout4);

		if(!StringUtils. isEmptyTrm(photoFilePath4)){

			ssPhoto4 = (ImageView)findViewById(R.id.ssConfirmPhotoImage4);
			ssPhoto4.setImageDrawable(photoImg4.getDrawable());
			ssThumbnailLayout4.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText4.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType4 == FILETYPE_SELECT_OTHER){
				titleS = ((TextView)findViewById(R.id.ssFileNameText4)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}
			TextView ssThumbnailTitle4 = (TextView)findViewById(R.id.ssConfirmPhotoTitle4);
			ssThumbnailTitle4.setText(titleText);
		} else {
			ssThumbnailLayout4.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout5 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout5);

		if(!StringUtils. isEmptyTrm(photoFilePath5)){

			ssPhoto5 = (ImageView)findViewById(R.id.ssConfirmPhotoImage5);
			ssPhoto5.setImageDrawable(photoImg5.getDrawable());
			ssThumbnailLayout5.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText5.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType5 == FILETYPE_SELECT_OTHER){
				titleS = ((TextView)findViewById(R.id.ssFileNameText5)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}
			TextView ssThumbnailTitle5 = (TextView)findViewById(R.id.ssConfirmPhotoTitle5);
			ssThumbnailTitle5.setText(titleText);
		} else {
			ssThumbnailLayout5.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout6 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout6);

		if(!StringUtils. isEmptyTrm(photoFilePath6)){

			ssPhoto6 = (ImageView)findViewById(R.id.ssConfirmPhotoImage6);
			ssPhoto6.setImageDrawable(photoImg6.getDrawable());
			ssThumbnailLayout6.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText6.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType6 == FILETYPE_SELECT_OTHER){
				titleS = ((TextView)findViewById(R.id.ssFileNameText6)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}
			TextView ssThumbnailTitle6 = (TextView)findViewById(R.id.ssConfirmPhotoTitle6);
			ssThumbnailTitle6.setText(titleText);
		} else {
			ssThumbnailLayout6.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout7 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout7);

		if(!StringUtils. isEmptyTrm(photoFilePath7)){

			ssPhoto7 = (ImageView)findViewById(R.id.ssConfirmPhotoImage7);
			ssPhoto7.setImageDrawable(photoImg7.getDrawable());
			ssThumbnailLayout7.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText7.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType7 == FILETYPE_SELECT_OTHER){
				titleS = ((TextView)findViewById(R.id.ssFileNameText7)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle7 = (TextView)findViewById(R.id.ssConfirmPhotoTitle7);
			ssThumbnailTitle7.setText(titleText);
		} else {
			ssThumbnailLayout7.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout8 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout8);

		if(!StringUtils. isEmptyTrm(photoFilePath8)){

			ssPhoto8 = (ImageView)findViewById(R.id.ssConfirmPhotoImage8);
			ssPhoto8.setImageDrawable(photoImg8.getDrawable());
			ssThumbnailLayout8.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText8.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType8 == FILETYPE_SELECT_OTHER){
				titleS = ((TextView)findViewById(R.id.ssFileNameText8)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle8 = (TextView)findViewById(R.id.ssConfirmPhotoTitle8);
			ssThumbnailTitle8.setText(titleText);
		} else {
			ssThumbnailLayout8.setVisibility(View.GONE);
		}


		final LinearLayout ssThumbnailLayout9 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout9);

		if(!StringUtils. isEmptyTrm(photoFilePath9)){

			ssPhoto9 = (ImageView)findViewById(R.id.ssConfirmPhotoImage9);
			ssPhoto9.setImageDrawable(photoImg9.getDrawable());
			ssThumbnailLayout9.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText9.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType9 == FILETYPE_SELECT_OTHER){
				titleS = ((TextView)findViewById(R.id.ssFileNameText9)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}
			TextView ssThumbnailTitle9 = (TextView)findViewById(R.id.ssConfirmPhotoTitle9);
			ssThumbnailTitle9.setText(titleText);
		} else {
			ssThumbnailLayout9.setVisibility(View.GONE);
		}


		final LinearLayout ssThumbnailLayout10 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout10);

		if(!StringUtils. isEmptyTrm(photoFilePath10)){

			ssPhoto10 = (ImageView)findViewById(R.id.ssConfirmPhotoImage10);
			ssPhoto10.setImageDrawable(photoImg10.getDrawable());
			ssThumbnailLayout10.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText10.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType10 == FILETYPE_SELECT_OTHER){
				titleS = ((TextView)findViewById(R.id.ssFileNameText10)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle10 = (TextView)findViewById(R.id.ssConfirmPhotoTitle10);
			ssThumbnailTitle10.setText(titleText);
		} else {
			ssThumbnailLayout10.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout11 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout11);

		if(!StringUtils. isEmptyTrm(photoFilePath11)){

			ssPhoto11 = (ImageView)findViewById(R.id.ssConfirmPhotoImage11);
			ssPhoto11.setImageDrawable(photoImg11.getDrawable());
			ssThumbnailLayout11.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText11.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType11 == FILETYPE_SELECT_OTHER){
				titleS = ((TextView)findViewById(R.id.ssFileNameText11)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle11 = (TextView)findViewById(R.id.ssConfirmPhotoTitle11);
			ssThumbnailTitle11.setText(titleText);
		} else {
			ssThumbnailLayout11.setVisibility(View.GONE);
		}


		final LinearLayout ssThumbnailLayout12 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout12);

		if(!StringUtils. isEmptyTrm(photoFilePath12)){

			ssPhoto12 = (ImageView)findViewById(R.id.ssConfirmPhotoImage12);
			ssPhoto12.setImageDrawable(photoImg12.getDrawable());
			ssThumbnailLayout12.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText12.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType12 == FILETYPE_SELECT_OTHER){
				titleS = ((TextView)findViewById(R.id.ssFileNameText12)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle12 = (TextView)findViewById(R.id.ssConfirmPhotoTitle12);
			ssThumbnailTitle12.setText(titleText);
		} else {
			ssThumbnailLayout12.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout13 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout13);

		if(!StringUtils. isEmptyTrm(photoFilePath13)){

			ssPhoto13 = (ImageView)findViewById(R.id.ssConfirmPhotoImage13);
			ssPhoto13.setImageDrawable(photoImg13.getDrawable());
			ssThumbnailLayout13.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText13.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType13 == FILETYPE_SELECT_OTHER){
				titleS = ((TextView)findViewById(R.id.ssFileNameText13)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle13 = (TextView)findViewById(R.id.ssConfirmPhotoTitle13);
			ssThumbnailTitle13.setText(titleText);
		} else {
			ssThumbnailLayout13.setVisibility(View.GONE);
		}


		final LinearLayout ssThumbnailLayout14 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout14);

		if(!StringUtils. isEmptyTrm(photoFilePath14)){

			ssPhoto14 = (ImageView)findViewById(R.id.ssConfirmPhotoImage14);
			ssPhoto14.setImageDrawable(photoImg14.getDrawable());
			ssThumbnailLayout14.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText14.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType14 == FILETYPE_SELECT_OTHER){
				titleS = ((TextView)findViewById(R.id.ssFileNameText14)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle14 = (TextView)findViewById(R.id.ssConfirmPhotoTitle14);
			ssThumbnailTitle14.setText(titleText);
		} else {
			ssThumbnailLayout14.setVisibility(View.GONE);
		}

		final LinearLayout ssThumbnailLayout15 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout15);

		if(!StringUtils. isEmptyTrm(photoFilePath15)){

			ssPhoto15 = (ImageView)findViewById(R.id.ssConfirmPhotoImage15);
			ssPhoto15.setImageDrawable(photoImg15.getDrawable());
			ssThumbnailLayout15.setVisibility(View.VISIBLE);

			// タイトル取得
			String titleS = "";
			String titleText = "";
			titleText = ssPhotoTitleText15.getText().toString();
			//ファイル種別4の画像は表示用にファイル名を取得
			if(fileType15 == FILETYPE_SELECT_OTHER){
				titleS = ((TextView)findViewById(R.id.ssFileNameText15)).getText().toString();
				titleS += "\n";
				titleText = titleS + titleText;
			}

			TextView ssThumbnailTitle15 = (TextView)findViewById(R.id.ssConfirmPhotoTitle15);
			ssThumbnailTitle15.setText(titleText);
		} else {
			ssThumbnailLayout15.setVisibility(View.GONE);
		}



		// キャンペーンタイトル
		TextView ssCampaignName = (TextView)findViewById(R.id.ssConfirmCampaign);
		ssCampaignName.setText(title);

		// メールアドレス
		TextView ssMailText = (TextView)findViewById(R.id.ssConfirmMail);
		ssMailText.setText(mailData);
		LinearLayout ssMailLinear = (LinearLayout)findViewById(R.id.ssConfirmMailLayout);

		// 電話番号
		TextView ssPhoneNUm = (TextView)findViewById(R.id.ssConfirmPhone);
		ssPhoneNUm.setText(phoneData);
		LinearLayout ssPhoneLinear = (LinearLayout)findViewById(R.id.ssConfirmPhoneLayout);

		// 名前
		TextView ssName = (TextView)findViewById(R.id.ssConfirmKanji);
		ssName.setText(nameData);

		// ふりがな
		TextView ssFurigana = (TextView)findViewById(R.id.ssConfirmFurigana);
		ssFurigana.setText(furiganaData);
		LinearLayout ssFuriLinear = (LinearLayout)findViewById(R.id.ssConfirmFuriganaLayout);

		// 郵便番号
		TextView ssZipCode = (TextView)findViewById(R.id.ssConfirmZipcode);
		ssZipCode.setText(zipData);

		// 住所
		TextView ssAddr = (TextView)findViewById(R.id.ssConfirmAddr);
		// The parts are joined with no separator, and the room line follows a newline. For
		// example, "東京都" + "港区" + "1-2" with an empty room gives "東京都港区1-2" followed by an empty
		// second line.
		ssAddr.setText(prefData + cityData + townData + "\n" + roomData);

		// キーワード
		TextView ssKeyword = (TextView)findViewById(R.id.ssConfirmKeyword);
		ssKeyword.setText(keywordData);
		LinearLayout ssKeywordLinear = (LinearLayout)findViewById(R.id.ssConfirmKeywordLayout);

		// 血液型
		TextView ssBlood = (TextView)findViewById(R.id.ssConfirmBlood);
		ssBlood.setText(bloodData);
		LinearLayout ssBloodLinear = (LinearLayout)findViewById(R.id.ssConfirmBloodLayout);

		// 年齢
		TextView ssAge = (TextView)findViewById(R.id.ssConfirmAge);
		ssAge.setText(ageData);
		LinearLayout ssAgeLinear = (LinearLayout)findViewById(R.id.ssConfirmAgeLayout);

		// キャンペーンの感想
		TextView ssImpression = (TextView)findViewById(R.id.ssConfirmImpression);
		ssImpression.setText(impression);
		LinearLayout ssImpressionLinear = (LinearLayout)findViewById(R.id.ssConfirmImpressionLayout);

		// ニックネーム
		TextView ssNicname = (TextView)findViewById(R.id.ssConfirmNicname);
		ssNicname.setText(nicnameData);
		LinearLayout ssNicnameLinear = (LinearLayout)findViewById(R.id.ssConfirmNicnameLayout);

		// 性別
		TextView ssSex = (TextView)findViewById(R.id.ssConfirmSex);
		ssSex.setText(sexData);
		LinearLayout ssSexLinear = (LinearLayout)findViewById(R.id.ssConfirmSexLayout);

		// おめあて
		TextView ssPresent = (TextView)findViewById(R.id.ssConfirmPresent);
		ssPresent.setText(presentData);
		LinearLayout ssPresentLinear = (LinearLayout)findViewById(R.id.ssConfirmPresentLayout);

		// アンケートレイアウト
		LinearLayout surveyLayout =  (LinearLayout) findViewById(R.id.ssConfirmSurveyLayout);

		// Only numbers 2 to 9 pick their own map. Every other number, 1 included, falls to the
		// last branch and takes mSurveyHash10, so that map is rendered twice per call. Both passes
		// set the same text and visibility, so the screen ends up the same.
		for(int no = 1;no < 11;no++ ){

			HashMap<String, Object> hash = null;
			if(no ==2){hash = this.mSurveyHash2;}
			else if(no ==3){hash = this.mSurveyHash3;}
			else if(no ==4){hash = this.mSurveyHash4;}
			else if(no ==5){hash = this.mSurveyHash5;}
			else if(no ==6){hash = this.mSurveyHash6;}
			else if(no ==7){hash = this.mSurveyHash7;}
			else if(no ==8){hash = this.mSurveyHash8;}
			else if(no ==9){hash = this.mSurveyHash9;}
			else {hash = this.mSurveyHash10;}
			// 未設定のアンケートは処理しない
			if(hash == null){
				continue;
			}
			// Each survey map must hold an Integer under "survey_type". A missing key unboxes null
			// and throws. Values 0 to 4 are handled; any other value matches no case and leaves
			// that survey's confirm views untouched.
			int survey_type = (Integer)hash.get("survey_type"); //0,1:入力タイプで共通

			int checkedId = 0;

			switch(survey_type){
				case 0:
				case 1:
					//  入力タイプの場合、
					//  [入力]ボックスに入力された値を表示
					@SuppressWarnings("unchecked")
					EditText ebox = (EditText)hash.get("editText");
					@SuppressWarnings("unchecked")
					TextView questionC = (TextView)hash.get("confirmEditText");

					String questionStr = ebox.getText().toString();
					// Survey types 0 and 1 are both free-text answers, so the confirm label copies
					// the text typed in the answer box.
					questionC.setText(questionStr);
					break;
				case 2:
					//  ラジオボタンタイプの場合、
					// 　選択(ボタンチェック)されたボタンのタグと、ラジオボタンマップのタグが一致するものを取得して表示
					@SuppressWarnings("unchecked")
					RadioGroup radioGroup = (RadioGroup)hash.get("radioGroup");
					// getCheckedRadioButtonId returns -1 when no button in the group is checked.
					// In that case checkedId stays -1, so no confirm item below matches and every
					// one is hidden.
					int checkedQaId = radioGroup.getCheckedRadioButtonId();
					if(checkedQaId != -1){
						//回答済み
						RadioButton rb = (RadioButton) findViewById(checkedQaId);
						// Each answer RadioButton must carry an Integer tag that matches a key in
						// radioButtons_confirm. Otherwise nothing is shown for that question.
						checkedId = (Integer)rb.getTag();
					}
					else{
						//未回答
						checkedId = -1;
					}

					@SuppressWarnings("unchecked")
					HashMap<Integer, TextView> radioButtons_confirm =  (HashMap<Integer, TextView>)AppModel.autoCast(hash.get("radioButtons_confirm"));
					for(Integer rb_key : radioButtons_confirm.keySet()){
						TextView rb_value = radioButtons_confirm.get(rb_key);
						// The Integer key is unboxed and compared as an int with the checked tag.
						// Exactly the matching confirm item is shown and all others are hidden.
						if(rb_key == checkedId) {
							rb_value.setVisibility(View.VISIBLE);
						} else {
							rb_value.setVisibility(View.GONE);
						}
					}
					break;
				case 3:
					//  チェックボックスの場合、
					// 　選択(ボタンチェック)されたボックスのタグと、確認用リストのタグが一致するものを表示
					@SuppressWarnings("unchecked")
					ArrayList<CheckBox> checkBoxList =  (ArrayList<CheckBox>)AppModel.autoCast(hash.get("checkBoxList"));
					@SuppressWarnings("unchecked")
					ArrayList<TextView> checkBoxList_confirm =  (ArrayList<TextView>)AppModel.autoCast(hash.get("checkBoxList_confirm"));
					// This map is rebuilt for each checkbox survey, so checked states from one
					// survey never leak into another.
					HashMap<Integer, Boolean> checkBoxHash = new HashMap<Integer, Boolean>();
					int checked_id = -1;
					//チェックボックスが選択されているかHashMapに格納
					for(CheckBox checkBox : checkBoxList){
						checked_id = (Integer)checkBox.getTag();
						// Unchecked boxes are stored as false, not left out, so a confirm label
						// whose tag is in checkBoxList always finds an entry.
						if(checkBox.isChecked()){
							checkBoxHash.put(checked_id, true);
						} else {
							checkBoxHash.put(checked_id, false);
						}
					}

					// 回答HashMapとボタンタグが一致すれば表示
					for(TextView textView : checkBoxList_confirm){
						checked_id = (Integer)textView.getTag();
						// Every confirm TextView tag must also be a CheckBox tag in checkBoxList.
						// A tag with no entry gives null here, and unboxing null throws
						// NullPointerException.
						if(checkBoxHash.get(checked_id)){
							textView.setVisibility(View.VISIBLE);
						} else {
							textView.setVisibility(View.GONE);
						}
					}
					break;
				case 4:
					// 選択肢の場合、選択したもの表示
					@SuppressWarnings("unchecked")
					Spinner sp = (Spinner)hash.get("survey_sp");
					@SuppressWarnings("unchecked")
					TextView spTextView = (TextView)hash.get("survey_sp_confirm");

					KeyValuePair pair = (KeyValuePair)sp.getSelectedItem();
					// An empty key marks the spinner's unselected entry, so the confirm text is
					// cleared instead of showing that entry's label.
					if("".equals(pair.getKey())){
						spTextView.setText("");
					} else {
						spTextView.setText(pair.getValue());
					}
					break;
			}

		}

		// Address and name rows are only ever hidden here, never set back to VISIBLE. Their shown
		// state depends on the layout or on code outside this method.
		if(!isAddressDisp){
			findViewById(R.id.ssConfirmAddressLayout).setVisibility(View.GONE);
		}

		if(!isNameDisp){
			findViewById(R.id.ssConfirmNameLayout).setVisibility(View.GONE);
		}

		// Each optional confirm row is set explicitly both ways, so recalling this method after
		// the flags change gives the correct visibility.
		if(isKeywordDisp){
			ssKeywordLinear.setVisibility(View.VISIBLE);
		}else{
			ssKeywordLinear.setVisibility(View.GONE);
		}

		//　ふりがな
		if(isFuriganaDisp){
			ssFuriLinear.setVisibility(View.VISIBLE);
		}else{
			ssFuriLinear.setVisibility(View.GONE);
		}

		// ニックネーム
		if(isNicnameDisp){
			ssNicnameLinear.setVisibility(View.VISIBLE);
		}else{
			ssNicnameLinear.setVisibility(View.GONE);
		}

		// mail
		if(isMailDisp){
			ssMailLinear.setVisibility(View.VISIBLE);
		}else{
			ssMailLinear.setVisibility(View.GONE);
		}

		// Tel
		if(isTelDisp){
			ssPhoneLinear.setVisibility(View.VISIBLE);
		}else{
			ssPhoneLinear.setVisibility(View.GONE);
		}

		// Age
		if(isAgeDisp){
			ssAgeLinear.setVisibility(View.VISIBLE);
		}else{
			ssAgeLinear.setVisibility(View.GONE);
		}

		// Sex
		if(isSexDisp){
			ssSexLinear.setVisibility(View.VISIBLE);
		}else{
			ssSexLinear.setVisibility(View.GONE);
		}

		// Blood
		if(isBloodDisp){
			ssBloodLinear.setVisibility(View.VISIBLE);
		}else{
			ssBloodLinear.setVisibility(View.GONE);
		}

		// present
		if(isPresentDisp){
			ssPresentLinear.setVisibility(View.VISIBLE);
		}else{
			ssPresentLinear.setVisibility(View.GONE);
		}

		// impress
		if(isImpressionDisp){
			ssImpressionLinear.setVisibility(View.VISIBLE);
		}else{
			ssImpressionLinear.setVisibility(View.GONE);
		}

		// survey
		if(isSurveyDisp){
			surveyLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.ssConfirmSurveyTitleText).setVisibility(View.VISIBLE);
			findViewById(R.id.ssConfirmSurveyListLayout).setVisibility(View.VISIBLE);
		}else{
			surveyLayout.setVisibility(View.GONE);
			findViewById(R.id.ssConfirmSurveyTitleText).setVisibility(View.GONE);
			findViewById(R.id.ssConfirmSurveyListLayout).setVisibility(View.GONE);
		}

		if(isEmailOptInDisp){
			findViewById(R.id.ssConfirmEmailOptInLayout).setVisibility(View.VISIBLE);
			TextView emailOptIn = (TextView)findViewById(R.id.ssConfirmEmailOptIn);
			// A value of -1 means no choice was made, and it stays -1 unless one of the two known
			// buttons is checked.
			int optinInt = -1;
			// Only emailOptIn1 and emailOptIn0 are recognised. If neither is checked, optinInt
			// stays -1 and the confirm text is blank.
			int checkedId = emailOptInGroup.getCheckedRadioButtonId();
			if(checkedId == R.id.emailOptIn1){
				optinInt = 1;
			}else if(checkedId == R.id.emailOptIn0){
				optinInt = 0;
			}
			if(optinInt == 1){
				emailOptIn.setText("許可する");
			} else if(optinInt == 0){
				emailOptIn.setText("許可しない");
			} else {
				emailOptIn.setText("");
			}
		}else{
			findViewById(R.id.ssConfirmEmailOptInLayout).setVisibility(View.GONE);
		}

		// The input part is hidden and the confirm part shown only after every confirm field is
		// filled, so the user never sees a partly built confirm screen.
		subscriptionContributionLayout.setVisibility(View.GONE);
		subscriptionConfirmLayout.setVisibility(View.VISIBLE);

		// The scroll position carried over from the longer input form is reset, so the confirm
		// screen starts at the top.
		scrollView.scrollTo(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the state of an activity that was recreated. Every key read here must match,
		// letter for letter, the key it was saved under. A key that is missing gives null for
		// strings, and -1 for the file types because that default is passed in. Without saved
		// state the file types keep the field default of 0.
		if(savedInstanceState != null){
			//写真（1~15)
			selectedPhotoButtonNo = savedInstanceState.getInt("PRIZE_SELECT_BTN_NO");
			photoFilePath = savedInstanceState.getString("PRIZE_FILEPATH1");
			photoFilePath2 = savedInstanceState.getString("PRIZE_FILEPATH2");
			photoFilePath3 = savedInstanceState.getString("PRIZE_FILEPATH3");
			photoFilePath4 = savedInstanceState.getString("PRIZE_FILEPATH4");
			photoFilePath5 = savedInstanceState.getString("PRIZE_FILEPATH5");
			photoFilePath6 = savedInstanceState.getString("PRIZE_FILEPATH6");
			photoFilePath7 = savedInstanceState.getString("PRIZE_FILEPATH7");
			photoFilePath8 = savedInstanceState.getString("PRIZE_FILEPATH8");
			photoFilePath9 = savedInstanceState.getString("PRIZE_FILEPATH9");
			photoFilePath10 = savedInstanceState.getString("PRIZE_FILEPATH10");
			photoFilePath11 = savedInstanceState.getString("PRIZE_FILEPATH11");
			photoFilePath12 = savedInstanceState.getString("PRIZE_FILEPATH12");
			photoFilePath13 = savedInstanceState.getString("PRIZE_FILEPATH13");
			photoFilePath14 = savedInstanceState.getString("PRIZE_FILEPATH14");
			photoFilePath15 = savedInstanceState.getString("PRIZE_FILEPATH15");
			photoFileName = savedInstanceState.getString("PRIZE_FILENAME1");
			photoFileName2 = savedInstanceState.getString("PRIZE_FILENAME2");
			photoFileName3 = savedInstanceState.getString("PRIZE_FILENAME3");
			photoFileName4 = savedInstanceState.getString("PRIZE_FILENAME4");
			photoFileName5 = savedInstanceState.getString("PRIZE_FILENAME5");
			photoFileName6 = savedInstanceState.getString("PRIZE_FILENAME6");
			photoFileName7 = savedInstanceState.getString("PRIZE_FILENAME7");
			photoFileName8 = savedInstanceState.getString("PRIZE_FILENAME8");
			photoFileName9 = savedInstanceState.getString("PRIZE_FILENAME9");
			photoFileName10 = savedInstanceState.getString("PRIZE_FILENAME10");
			photoFileName11 = savedInstanceState.getString("PRIZE_FILENAME11");
			photoFileName12 = savedInstanceState.getString("PRIZE_FILENAME12");
			photoFileName13 = savedInstanceState.getString("PRIZE_FILENAME13");
			photoFileName14 = savedInstanceState.getString("PRIZE_FILENAME14");
			photoFileName15 = savedInstanceState.getString("PRIZE_FILENAME15");
			fileType1 =  savedInstanceState.getInt("PRIZE_FILE_TYPE1", -1);
			fileType2 =  savedInstanceState.getInt("PRIZE_FILE_TYPE2", -1);
			fileType3 =  savedInstanceState.getInt("PRIZE_FILE_TYPE3", -1);
			fileType4 =  savedInstanceState.getInt("PRIZE_FILE_TYPE4", -1);
			fileType5 =  savedInstanceState.getInt("PRIZE_FILE_TYPE5", -1);
			fileType6 =  savedInstanceState.getInt("PRIZE_FILE_TYPE6", -1);
			fileType7 =  savedInstanceState.getInt("PRIZE_FILE_TYPE7", -1);
			fileType8 =  savedInstanceState.getInt("PRIZE_FILE_TYPE8", -1);
			fileType9 =  savedInstanceState.getInt("PRIZE_FILE_TYPE9", -1);
			fileType10 =  savedInstanceState.getInt("PRIZE_FILE_TYPE10", -1);
			fileType11 =  savedInstanceState.getInt("PRIZE_FILE_TYPE11", -1);
			fileType12 =  savedInstanceState.getInt("PRIZE_FILE_TYPE12", -1);
			fileType13 =  savedInstanceState.getInt("PRIZE_FILE_TYPE13", -1);
			fileType14 =  savedInstanceState.getInt("PRIZE_FILE_TYPE14", -1);
			fileType15 =  savedInstanceState.getInt("PRIZE_FILE_TYPE15", -1);

			// Without saved state this flag keeps its current value. After recreation it stops the
			// ad shown before the confirm step from opening a second time, because the next button
			// checks it.
			hasKoukokuFinished = savedInstanceState.getBoolean("PRIZE_KOUKOKU_FINISHED", false);

			// Set only on the path that has saved state.
			needRestore = true;
		}


		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// 画面タイトルを非表示に
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 画面セット
		setContentView(R.layout.activity_subscription);


		// Returns before "data" is read from the intent and before any listener is attached. After
		// a network error selectData and every view field set below stay null for the whole life
		// of this activity.
		if (!AppModel.checkNetwork(this)) {
			// ネットワークエラー時
			showServerErrorDialog();

			return;
		}

		// ヘッダー情報
		setHeaderTitle("応募する");

		//表示電文取得
		selectData = (SubscriptionInfoData)this.getIntent().getSerializableExtra("data");

		//ディスプレイサイズ取得（DPI）
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mDensity = metrics.density;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// These fields hold the window size in pixels for each axis.
		windowWidth = outMetrics.widthPixels;
		windowHeight = outMetrics.heightPixels;

		// 初期化
		isFirstSetCity = true;
		isErrr = false;

		scrollView = (ScrollView) findViewById(R.id.subscriptionScrollView);

		//入力・確認・完了画面の切り替え
		subscriptionContributionLayout = (LinearLayout)findViewById(R.id.includeSubscriptionContribution);
		subscriptionConfirmLayout = (LinearLayout)findViewById(R.id.includeSubscriptionConfirm);
		subscriptionEndLayout = (LinearLayout)findViewById(R.id.includeSubscriptionEnd);
		subscriptionContributionLayout.setVisibility(View.VISIBLE);
		subscriptionConfirmLayout.setVisibility(View.GONE);
		subscriptionEndLayout.setVisibility(View.GONE);

        customSurveyImputBase = (LinearLayout) findViewById(R.id.customSurveyImputBase);
        customSurveyConfirmBase = (LinearLayout) findViewById(R.id.customSurveyConfirmBase);

		// 広告をロードします。
		if (1 == selectData.getUse_admob()) {
			myAdInterstitialManager = new MyAdInterstitialManager(this,
					getString(R.string.gam_unit_fullscreen), getString(R.string.admob_app_unit_fullscreen));

			myAdInterstitialManager.load();
		}

        // Surveys 2 to 10 share the same rules. An empty string skips the survey. Only a "use_flg"
        // of the string "1" turns it on, and a missing or different value leaves it off. A
        // JSONException is logged and the survey stays off with no map. An enabled survey gets its
        // views from makeSurveyArea, which receives the saved state and its own answer key so it
        // can restore earlier answers.
        String strJson = selectData.getsurvey2();
        if (!"".equals(strJson)) {
            try {
                JSONObject json = new JSONObject(strJson);
				int useFlg = 0;
				if  ("1".equals(json.optString("use_flg", "0"))) {
					useFlg = 1;
				}
                mUseSurvey2 = (useFlg == 1);
                if (mUseSurvey2) {
                    mSurveyHash2 = makeSurveyArea(json, savedInstanceState, "PRIZE_SURVEY_ANSWER2");
                }
            } catch (JSONException e) {
                Log.e("SubscriptionActivity", e.getMessage());
            }
        }
		strJson = selectData.getsurvey3();
		if (!"".equals(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				int useFlg = 0;
				if  ("1".equals(json.optString("use_flg", "0"))) {
					useFlg = 1;
				}
				mUseSurvey3 = (useFlg == 1);
				if (mUseSurvey3) {
					mSurveyHash3 = makeSurveyArea(json, savedInstanceState, "PRIZE_SURVEY_ANSWER3");
				}
			} catch (JSONException e) {
				Log.e("SubscriptionActivity", e.getMessage());
			}
		}

		strJson = selectData.getsurvey4();
		if (!"".equals(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				int useFlg = 0;
				if  ("1".equals(json.optString("use_flg", "0"))) {
					useFlg = 1;
				}
				mUseSurvey4 = (useFlg == 1);
				if (mUseSurvey4) {
					mSurveyHash4 = makeSurveyArea(json, savedInstanceState, "PRIZE_SURVEY_ANSWER4");
				}
			} catch (JSONException e) {
				Log.e("SubscriptionActivity", e.getMessage());
			}
		}

		strJson = selectData.getsurvey5();
		if (!"".equals(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				int useFlg = 0;
				if  ("1".equals(json.optString("use_flg", "0"))) {
					useFlg = 1;
				}
				mUseSurvey5 = (useFlg == 1);
				if (mUseSurvey5) {
					mSurveyHash5 = makeSurveyArea(json, savedInstanceState, "PRIZE_SURVEY_ANSWER5");
				}
			} catch (JSONException e) {
				Log.e("SubscriptionActivity", e.getMessage());
			}
		}

		strJson = selectData.getsurvey6();
		if (!"".equals(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				int useFlg = 0;
				if  ("1".equals(json.optString("use_flg", "0"))) {
					useFlg = 1;
				}
				mUseSurvey6 = (useFlg == 1);
				if (mUseSurvey6) {
					mSurveyHash6 = makeSurveyArea(json, savedInstanceState, "PRIZE_SURVEY_ANSWER6");
				}
			} catch (JSONException e) {
				Log.e("SubscriptionActivity", e.getMessage());
			}
		}

		strJson = selectData.getsurvey7();
		if (!"".equals(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				int useFlg = 0;
				if  ("1".equals(json.optString("use_flg", "0"))) {
					useFlg = 1;
				}
				mUseSurvey7 = (useFlg == 1);
				if (mUseSurvey7) {
					mSurveyHash7 = makeSurveyArea(json, savedInstanceState, "PRIZE_SURVEY_ANSWER7");
				}
			} catch (JSONException e) {
				Log.e("SubscriptionActivity", e.getMessage());
			}
		}

		strJson = selectData.getsurvey8();
		if (!"".equals(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				int useFlg = 0;
				if  ("1".equals(json.optString("use_flg", "0"))) {
					useFlg = 1;
				}
				mUseSurvey8 = (useFlg == 1);
				if (mUseSurvey8) {
					mSurveyHash8 = makeSurveyArea(json, savedInstanceState, "PRIZE_SURVEY_ANSWER8");
				}
			} catch (JSONException e) {
				Log.e("SubscriptionActivity", e.getMessage());
			}
		}

		strJson = selectData.getsurvey9();
		if (!"".equals(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				int useFlg = 0;
				if  ("1".equals(json.optString("use_flg", "0"))) {
					useFlg = 1;
				}
				mUseSurvey9 = (useFlg == 1);
				if (mUseSurvey9) {
					mSurveyHash9 = makeSurveyArea(json, savedInstanceState, "PRIZE_SURVEY_ANSWER9");
				}
			} catch (JSONException e) {
				Log.e("SubscriptionActivity", e.getMessage());
			}
		}

		strJson = selectData.getsurvey10();
		if (!"".equals(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				int useFlg = 0;
				if  ("1".equals(json.optString("use_flg", "0"))) {
					useFlg = 1;
				}
				mUseSurvey10 = (useFlg == 1);
				if (mUseSurvey10) {
					mSurveyHash10 = makeSurveyArea(json, savedInstanceState, "PRIZE_SURVEY_ANSWER10");
				}
			} catch (JSONException e) {
				Log.e("SubscriptionActivity", e.getMessage());
			}
		}

		// Both survey bases are made visible only when at least one of surveys 2 to 10 is on. They
		// are never hidden here, so otherwise the layout's own visibility applies.
		if ( mUseSurvey2 || mUseSurvey3 || mUseSurvey4 || mUseSurvey5 || mUseSurvey6 || mUseSurvey7 || mUseSurvey8 || mUseSurvey9 || mUseSurvey10) {
            customSurveyImputBase.setVisibility(View.VISIBLE);
            customSurveyConfirmBase.setVisibility(View.VISIBLE);
        }

        categoryAdapter = new PairAdapter(this, android.R.layout.simple_spinner_item);
		keywordAdapter = new PairAdapter(this, android.R.layout.simple_spinner_item);
		dayAdapter = new PairAdapter(this, android.R.layout.simple_spinner_item);

		//入力項目レイアウト
		photoLayoutParent = (LinearLayout)findViewById(R.id.photoLayoutParent);
		keywordLayout = (LinearLayout)findViewById(R.id.subscriptionKeyword);
		nicnameLayout = (LinearLayout)findViewById(R.id.subscriptionNicname);
		mailLayout = (LinearLayout)findViewById(R.id.subscriptionMail);
		phoneLayout = (LinearLayout)findViewById(R.id.subscriptionPhone);
		ageLayout = (LinearLayout)findViewById(R.id.subscriptionAge);
		sexLayout = (LinearLayout)findViewById(R.id.subscriptionSex);
		bloodLayout = (LinearLayout)findViewById(R.id.subscriptionBlood);
		presentLayout = (LinearLayout)findViewById(R.id.subscriptionPresent);
		impressionLayout = (LinearLayout)findViewById(R.id.subscriptionImpressionLayout);
		descriptionLayout = (LinearLayout)findViewById(R.id.subscriptionDescriptionLayout);
		furiganaLayout = (LinearLayout)findViewById(R.id.subscriptionFurigana);
        surveyLayout = (LinearLayout)findViewById(R.id.subscriptionSurvey);

		presentText = (TextView)findViewById(R.id.ssPresentText);
		presentConfirmText = (TextView)findViewById(R.id.ssConfirmPresentText);
		ssPhotoTitleText = (EditText)findViewById(R.id.ssPhotoTitleText);
		ssPhotoTitleText2 = (EditText)findViewById(R.id.photoTitleText2);
		ssPhotoTitleText3 = (EditText)findViewById(R.id.photoTitleText3);
		ssPhotoTitleText4 = (EditText)findViewById(R.id.photoTitleText4);
		ssPhotoTitleText5 = (EditText)findViewById(R.id.photoTitleText5);
		ssPhotoTitleText6 = (EditText)findViewById(R.id.photoTitleText6);
		ssPhotoTitleText7 = (EditText)findViewById(R.id.photoTitleText7);
		ssPhotoTitleText8 = (EditText)findViewById(R.id.photoTitleText8);
		ssPhotoTitleText9 = (EditText)findViewById(R.id.photoTitleText9);
		ssPhotoTitleText10 = (EditText)findViewById(R.id.photoTitleText10);
		ssPhotoTitleText11 = (EditText)findViewById(R.id.photoTitleText11);
		ssPhotoTitleText12 = (EditText)findViewById(R.id.photoTitleText12);
		ssPhotoTitleText13 = (EditText)findViewById(R.id.photoTitleText13);
		ssPhotoTitleText14 = (EditText)findViewById(R.id.photoTitleText14);
		ssPhotoTitleText15 = (EditText)findViewById(R.id.photoTitleText15);


		emailOptInLayout = (LinearLayout)findViewById(R.id.subscriptionEmailOptIn);
		emailOptInGroup = (RadioGroup) findViewById(R.id.emailOptInGroup);

		//用途別非表示制御
		setVisible();

		//必須項目制御
		setRequire();

		//Preference制御
		SharedPreferences pref = SpAppPref.getPref(this);
		// The update note appears only when a non-empty "pointUserName" preference exists.
		if(!"".equals(pref.getString("pointUserName", ""))){
			findViewById(R.id.updateUserText).setVisibility(View.VISIBLE);
		}

		// メールアドレス
		mailText =  (EditText)findViewById(R.id.subscriptionMailEdit);
		// Fields are filled first from preferences and then overwritten from saved state, so a
		// restored value wins over a stored profile value. If the saved key is missing,
		// setText(null) leaves the field empty.
		if(isMailDisp){
			mailText.setText(pref.getString("MAIL_ADDRESS", ""));
			if(savedInstanceState != null){
				mailText.setText(savedInstanceState.getString("PRIZE_MAIL"));
			}
		}

		//氏名（漢字）
		nameText = (EditText)findViewById(R.id.subscriptionNameKanjiEdit);
		// Name, zip, city, town, room and furigana are always prefilled from preferences. The
		// saved-state block further down overrides them after recreation.
		nameText.setText(pref.getString("FULL_NAME", ""));

		//郵便番号
		zipcodeText = (EditText)findViewById(R.id.subscriptionZipcodeEdit);
		zipcodeText.setText(pref.getString("ZIP_CODE", ""));

		//市区郡
		cityText = (EditText)findViewById(R.id.subscriptionCityText);
		cityText.setText(pref.getString("CITY_NAME", ""));
		// The city text stays hidden. It is used only when the city spinner parent is not visible,
		// as the next button shows.
		cityText.setVisibility(View.GONE);

		//町名
		townText = (EditText)findViewById(R.id.subscriptionTownEdit);
		townText.setText(pref.getString("TOWN", ""));

		//部屋番号
		roomText = (EditText)findViewById(R.id.subscriptionRoomEdit);
		roomText.setText(pref.getString("ROOM", ""));

		//キーワード
		keywordText = (EditText)findViewById(R.id.subscriptionKeywordEdit);

		//感想
		impressionText = (EditText)findViewById(R.id.subscriptionImpressionEdit);

		// TEL
		phoneText = (EditText)findViewById(R.id.subscriptionPhoneEdit);
		if(isTelDisp){
			phoneText.setText(pref.getString("TEL_NUMBER", ""));
			if(savedInstanceState != null){
				phoneText.setText(savedInstanceState.getString("PRIZE_TEL"));
			}
		}

		nicnameText = (EditText)findViewById(R.id.subscriptionNicnameEdit);
		if(isNicnameDisp){
			nicnameText.setText(pref.getString("CONTRIBUTION_NAME", ""));
			if(savedInstanceState != null){
				nicnameText.setText(savedInstanceState.getString("PRIZE_NICKNAME"));
			}
		}

		furiganaText = (EditText)findViewById(R.id.subscriptionFuriganaEdit);
		furiganaText.setText(pref.getString("NAME_KANA", ""));

		if(savedInstanceState != null){
			nameText.setText(savedInstanceState.getString("PRIZE_NAME"));
			zipcodeText.setText(savedInstanceState.getString("PRIZE_POSTCODE"));
			cityText.setText(savedInstanceState.getString("PRIZE_CITY_TEXT"));
			townText.setText(savedInstanceState.getString("PRIZE_TOWN_TEXT"));
			roomText.setText(savedInstanceState.getString("PRIZE_ROOM_TEXT"));
			keywordText.setText(savedInstanceState.getString("PRIZE_KEYWORD"));
			impressionText.setText(savedInstanceState.getString("PRIZE_KANSOU"));
			furiganaText.setText(savedInstanceState.getString("PRIZE_FURIGANA"));
			ssPhotoTitleText.setText(savedInstanceState.getString("PRIZE_FILE_MEMO1"));
			ssPhotoTitleText2.setText(savedInstanceState.getString("PRIZE_FILE_MEMO2"));
			ssPhotoTitleText3.setText(savedInstanceState.getString("PRIZE_FILE_MEMO3"));
			ssPhotoTitleText4.setText(savedInstanceState.getString("PRIZE_FILE_MEMO4"));
			ssPhotoTitleText5.setText(savedInstanceState.getString("PRIZE_FILE_MEMO5"));
			ssPhotoTitleText6.setText(savedInstanceState.getString("PRIZE_FILE_MEMO6"));
			ssPhotoTitleText7.setText(savedInstanceState.getString("PRIZE_FILE_MEMO7"));
			ssPhotoTitleText8.setText(savedInstanceState.getString("PRIZE_FILE_MEMO8"));
			ssPhotoTitleText9.setText(savedInstanceState.getString("PRIZE_FILE_MEMO9"));
			ssPhotoTitleText10.setText(savedInstanceState.getString("PRIZE_FILE_MEMO10"));
			ssPhotoTitleText11.setText(savedInstanceState.getString("PRIZE_FILE_MEMO11"));
			ssPhotoTitleText12.setText(savedInstanceState.getString("PRIZE_FILE_MEMO12"));
			ssPhotoTitleText13.setText(savedInstanceState.getString("PRIZE_FILE_MEMO13"));
			ssPhotoTitleText14.setText(savedInstanceState.getString("PRIZE_FILE_MEMO14"));
			ssPhotoTitleText15.setText(savedInstanceState.getString("PRIZE_FILE_MEMO15"));

            // SURVEY
            if (null != mSurveyCheckBoxList) {
                ArrayList<String> list =  savedInstanceState.getStringArrayList("PRIZE_SURVEY_CHECK");
                for (CheckBox cb : mSurveyCheckBoxList) {
                    if (list !=null && list.contains(cb.getTag(R.string.tag_no_1).toString())) {
                        cb.setChecked(true);
                    }
                }
            }
            // Each survey text field carries its question id in tag_no_1 and an index into VIEW_ID
            // in tag_no_2. The index picks the TextView that shows the same answer on the confirm
            // step. tag_no_2 must parse as an int.
            if (null != mSurveyEditTextList) {
                for (EditText edtTxt : mSurveyEditTextList) {
                    String q = edtTxt.getTag(R.string.tag_no_1).toString();
                    Integer idx = Integer.parseInt(edtTxt.getTag(R.string.tag_no_2).toString());
                    String a = savedInstanceState.getString("PRIZE_SURVEY_TEXT"+q, null);
                    if (null != a) {
                        edtTxt.setText(a);
                    }

                    // 回答データの作成
                    boolean isSidExist = false;
                    // Updates the entry for this s_id if one exists, or appends a new one. Either
                    // way surveySendDataArray never holds two entries for the same s_id. With
                    // org.json, putting a null value removes the key, so an empty saved answer
                    // leaves an entry with only "s_id". That entry still counts toward the length
                    // checked by the survey-required rule.
                    for (int i = 0; i < surveySendDataArray.length(); i++) {
                        try {
                            if (q.equals(surveySendDataArray.getJSONObject(i)
                                    .getString("s_id"))) {
                                surveySendDataArray.getJSONObject(i).put(
                                        "free_text_input", a);
                                isSidExist = true;
                                break;
                            }
                        } catch (JSONException e) {
                        }
                    }
                    if (!isSidExist) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("s_id", q);
                            jsonObject.put("free_text_input", a);
                            surveySendDataArray.put(jsonObject);
                        } catch (JSONException e) {
                        }
                    }

                    ((TextView)findViewById(VIEW_ID[idx])).setText(a);
                }
            }
		}

		((ImageView)findViewById(R.id.subscription_next)).setOnClickListener(new View.OnClickListener() {
			// Reads every field, builds one combined error text and either shows it in a dialog or
			// fills the confirm step. Nothing is sent from here.
			@Override
			public void onClick(View v) {
                hideKeyboard();
				if (getCurrentFocus() != null) {
					getCurrentFocus().clearFocus();
				}

				String titlePrize = selectData.getTitle();
				//メールアドレス
				mailData = mailText.getText().toString();
				nameData = nameText.getText().toString();
				String furiganaData = furiganaText.getText().toString();
				String nicnameData = nicnameText.getText().toString();
				zipData = zipcodeText.getText().toString();
                String prefData;
                // prefPairSelect and cityPairSelect are kept in fields because the ad URL below
                // reads their keys.
                prefPairSelect = (KeyValuePair)selectPrefSp.getSelectedItem();
                prefData = prefPairSelect.getValue();
				cityData = "";
				cityPairSelect = (KeyValuePair)selectCitySp.getSelectedItem();
				// The city comes from the spinner while its parent is visible, and from the hidden
				// text field otherwise.
				if (((LinearLayout) findViewById(R.id.ssCitySpParent)).getVisibility() == View.VISIBLE){
					cityData = cityPairSelect.getValue();
				} else {
					cityData = cityText.getText().toString();
				}
				townData = townText.getText().toString();
				roomData = roomText.getText().toString();
				String keywordData = keywordText.getText().toString();
				String selectedBlood = ((KeyValuePair) selectBloodSp.getSelectedItem()).getValue();
				String selectedAge = ((KeyValuePair) selectAgeSp.getSelectedItem()).getValue();
				String kansouData = impressionText.getText().toString();
				String phoneData = phoneText.getText().toString();
				String sexData = ((KeyValuePair) selectSexSp.getSelectedItem()).getValue();
                String presentData = ((KeyValuePair) selectPresentSp.getSelectedItem()).getValue();
				String occupationData = ((KeyValuePair) occupationSp.getSelectedItem()).getValue();
				String incomeData = ((KeyValuePair) incomeSp.getSelectedItem()).getValue();
				String structureData = ((KeyValuePair) structureSp.getSelectedItem()).getValue();
				String housingData = ((KeyValuePair) housingSp.getSelectedItem()).getValue();
				String generationData = ((KeyValuePair) generationSp.getSelectedItem()).getValue();
				String interestText = "";
				// Interest boxes are found by the resource name "ssInterest" followed by 1 to
				// INTEREST.length, so the layout must define an id for every entry. Each checked
				// box adds its label and "\r\n". For example, with boxes 1 and 3 checked the
				// result is INTEREST[0] + "\r\n" + INTEREST[2] + "\r\n". With none checked the
				// result is "", which the required check depends on.
				for (int i =1;i<=AppModel.INTEREST.length;i++){
					int resources = getResources().getIdentifier("ssInterest" + i, "id", getPackageName());
					CheckBox cb = (CheckBox) findViewById(resources);
					if (cb.isChecked()){
						interestText = interestText + AppModel.INTEREST[i-1] + "\r\n";
					}
				}
				String hobbyText = "";
				// Same rule as interests, with "ssHobby" ids and AppModel.HOBBY.
				for (int i =1;i<=AppModel.HOBBY.length;i++){
					int resources = getResources().getIdentifier("ssHobby" + i, "id", getPackageName());
					CheckBox cb = (CheckBox) findViewById(resources);
					if (cb.isChecked()){
						hobbyText = hobbyText + AppModel.HOBBY[i-1] + "\r\n";
					}
				}
				
				
				// Messages are joined by "\r\n" with no leading break. The order of the checks
				// below is the order the user reads them in the dialog.
				StringBuilder strBldr = new StringBuilder();
				// エラー（住所）
				if (isAddressDisp && isAddresReq){
					if (StringUtils.isEmptyTrm(zipData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_postal_code_error));
					}
					// A city value equal to this literal counts as no selection. An empty city
					// adds its own, separate message.
					if ("市町村".equals(cityData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.unselected_city_error));
					}
					if (StringUtils.isEmptyTrm(cityData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.not_input_city_error));
					}
					if (StringUtils.isEmptyTrm(townData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_town_error));
					}
				}
								
				//氏名エラー
				if (isNameDisp && isNameReq){
					if (StringUtils.isEmptyTrm(nameData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_name_error));
					}
				}
				
				if (isFuriganaDisp && isFuriganaReq){
					if (StringUtils.isEmptyTrm(furiganaData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_not_input_furigana_error));
					}
				}

				//ニックネームエラー
				if (isNicnameDisp && isNicnameReq){
					if (StringUtils.isEmptyTrm(nicnameData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_nickname_error));
					}
				}

				//年齢エラー
				if (isAgeDisp && isAgeReq){
					if (StringUtils.isEmptyTrm(selectedAge)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_age_error));
					}
				}
				
				//性別エラー
				if (isSexDisp && isSexReq){
					if (StringUtils.isEmptyTrm(sexData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_sex_error));
					}
				}

				//　メールアドレスエラー（未入力）
				if (isMailDisp && isMailReq){
					if (StringUtils.isEmptyTrm(mailData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.not_input_mail_error));
						// メールアドレス形式エラー
					} else if (StringUtils.isInvalidMailAddress(mailData)){
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.mail_error));
					}
				} else if(isMailDisp && !StringUtils.isEmptyTrm(mailData) && StringUtils.isInvalidMailAddress(mailData)){
					// メールアドレス形式エラー
					if(strBldr.length() > 0){
						strBldr.append("\r\n");
					}
					strBldr.append(getString(R.string.mail_error));
				}

				//TELエラー
				if (isTelDisp && isTelReq){
					if (StringUtils.isEmptyTrm(phoneData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_phone_error));
					}
				}
				
				//血液型エラー
				if (isBloodDisp && isBloodReq){
					if (StringUtils.isEmptyTrm(selectedBlood)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_blood_type_error));
					}
				}
				
				if (isKeywordDisp && isKeywordReq){
					if (StringUtils.isEmptyTrm(keywordData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_keyword_error));
					}
				}
				
				//賞品選択エラー
				if (isPresentDisp && isPresentReq){
					if (StringUtils.isEmptyTrm(presentData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						// The message is built from presentName, the label of the present field.
						strBldr.append(presentName + "を選択してください。");
					}
				}

                //SURVEYエラー
                if (isSurveyDisp && isSurveyReq){
                    if (surveySendDataArray.length() == 0) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("「" );
                        if (!StringUtils.isEmptyTrm(selectData.getSurvey_title())) {
                            strBldr.append(selectData.getSurvey_title());
                        }
						strBldr.append("」を選択または入力してください。");
                    }
                }

                // アンケート2～10の必須チェック
                for (int num = 2; num < 11; num++) {
					HashMap<String, Object> vars;
					if (num == 2) {
						vars = mSurveyHash2;
					} else if (num == 3) {
						vars = mSurveyHash3;
					} else if (num == 4) {
						vars = mSurveyHash4;
					} else if (num == 5) {
						vars = mSurveyHash5;
					} else if (num == 6) {
						vars = mSurveyHash6;
					} else if (num == 7) {
						vars = mSurveyHash7;
					} else if (num == 8) {
						vars = mSurveyHash8;
					} else if (num == 9){
						vars = mSurveyHash9;
					} else {
						vars = mSurveyHash10;
					}
					if (null != vars) {
						// makeSurveyArea must put int values for "require_flg" and "survey_type".
						// A missing key fails on unboxing.
						int requireFlg = (int) vars.get("require_flg");
						int surveyType = (int) vars.get("survey_type");
						String surveyText = (String) vars.get("survey_text");

						if (1 == requireFlg) {//調査回答必須
							// Types 0 and 1 are text, 2 is a radio group, 3 is a checkbox list and
							// 4 is a spinner. Any other type is never validated.
							if (surveyType == 0 || surveyType == 1) { //0,1:テキスト入力
								EditText editText = (EditText) vars.get("editText");
								String str = editText.getText().toString();
								if (StringUtils.isEmptyTrm(str)) {
									if(strBldr.length() > 0){
										strBldr.append("\r\n");
									}
									strBldr.append(surveyText + "を入力してください。");
								}
							} else if (surveyType == 2) {	//2:単一選択
								RadioGroup radioGroup = (RadioGroup) vars.get("radioGroup");
								int checkedId = radioGroup.getCheckedRadioButtonId();
								// -1 is the RadioGroup value for no button checked.
								if (checkedId == -1) {
									if(strBldr.length() > 0){
										strBldr.append("\r\n");
									}
									strBldr.append(surveyText + "を選択してください。");
								}
							} else if (surveyType == 3) {	//3:複数選択
								ArrayList<CheckBox> checkBoxList = (ArrayList<CheckBox>) AppModel.autoCast(vars.get("checkBoxList"));
								Boolean isEmpty = true;
								for (CheckBox cb : checkBoxList) {
									if (cb.isChecked()) {
										isEmpty = false;
										break;
									}
								}
								if (isEmpty) {
									if(strBldr.length() > 0){
										strBldr.append("\r\n");
									}
									strBldr.append(surveyText + "を選択してください。");
								}
							} else if (surveyType == 4) {	//4:単一選択（プルダウン）
								Spinner sp = (Spinner)vars.get("survey_sp");
								TextView tv = (TextView) vars.get("survey_sp_confirm");
								KeyValuePair surveyPair = (KeyValuePair)sp.getSelectedItem();
								// Writes the confirm text as a side effect, even when validation
								// fails.
								tv.setText(surveyPair.getValue());
								// Checking the literal first keeps a null key from throwing. An
								// empty or null key means the placeholder row is still selected.
								if (("").equals(surveyPair.getKey()) || surveyPair.getKey() == null) {
									if(strBldr.length() > 0){
										strBldr.append("\r\n");
									}
									strBldr.append(surveyText + "を選択してください。");
								}
							}
						}
					}
				}

				//Spinner項目エラー
				if (isOccupationDisp && isOccupationReq){
					if (StringUtils.isEmptyTrm(occupationData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("職業を選択してください");
					}
				}

				if (isIncomeDisp && isIncomeReq){
					if (StringUtils.isEmptyTrm(incomeData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("世帯年収を選択してください");
					}
				}

				if (isStructureDisp && isStructureReq){
					if (StringUtils.isEmptyTrm(structureData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("家族構成を選択してください");
					}
				}

				if (isHousingDisp && isHousingReq){
					if (StringUtils.isEmptyTrm(housingData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("住居を選択してください");
					}
				}

				if (isGenerationDisp && isGenerationReq){
					if (StringUtils.isEmptyTrm(generationData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("子供の世代を選択してください");
					}
				}

				//CheckBoxグループエラー
				if (isInterestDisp && isInterestReq){
					if (StringUtils.isEmptyTrm(interestText)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("興味関心を選択してください");
					}
				}

				if (isHobbyDisp && isHobbyReq){
					if (StringUtils.isEmptyTrm(hobbyText)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("趣味を選択してください");
					}
				}

				//感想エラー
				if (isImpressionDisp && isImpressionReq){
					if (StringUtils.isEmptyTrm(kansouData)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						String impressionTitle = selectData.getImpression_title();
						if (impressionTitle != null && !impressionTitle.isEmpty()) {
							strBldr.append(impressionTitle + getString(R.string.subscription_require_error));
						} else {
							strBldr.append(getString(R.string.subscription_impression_error));
						}
					}
				}
				
				//写真エラー
				if (isPhotoDisp && isPhotoReq){
					if (StringUtils.isEmptyTrm(photoFilePath) && StringUtils.isEmptyTrm(photoFilePath2) && StringUtils.isEmptyTrm(photoFilePath3) && StringUtils.isEmptyTrm(photoFilePath4) && StringUtils.isEmptyTrm(photoFilePath5) && StringUtils.isEmptyTrm(photoFilePath6) && StringUtils.isEmptyTrm(photoFilePath7) && StringUtils.isEmptyTrm(photoFilePath8) && StringUtils.isEmptyTrm(photoFilePath9) && StringUtils.isEmptyTrm(photoFilePath10) && StringUtils.isEmptyTrm(photoFilePath11) && StringUtils.isEmptyTrm(photoFilePath12) && StringUtils.isEmptyTrm(photoFilePath13) && StringUtils.isEmptyTrm(photoFilePath14) && StringUtils.isEmptyTrm(photoFilePath15)) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append(getString(R.string.subscription_photograph_error));
					}
				}

				// メール配信有効
				int emailOptIndata = -1;
				// -1 means neither option is chosen. It is an error only when the opt-in is also
				// required.
				if (isEmailOptInDisp) {
					int checkedId = emailOptInGroup.getCheckedRadioButtonId();
					if (checkedId == R.id.emailOptIn1) {
						emailOptIndata = 1;
					} else if (checkedId == R.id.emailOptIn0) {
						emailOptIndata = 0;
					}
					if (isEmailOptInReq && emailOptIndata == -1) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("メール許諾を選択してください");
					}
				}
                
                // The privacy checkbox is required only when use_zokusei is the string "1".
                if ("1".equals(selectData.getUse_zokusei())) {
                    if (!((CheckBox) findViewById(R.id.privacyCheck)).isChecked()) {
						if(strBldr.length() > 0){
							strBldr.append("\r\n");
						}
						strBldr.append("個人情報の取扱規定をチェックしてください");
                    }
				}

				// 確認画面へ遷移
				if (strBldr.length() > 0){
					// errMsg must be set before the dialog is built, because
					// createSubscriptionAlertDialog takes the text from it.
					errMsg = strBldr.toString();

					createSubscriptionAlertDialog();

					subscriptionErrDialog.show();
				} else {

					//画面の表示を切り替え
					if (isPhotoDisp) {
						LinearLayout l1 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout);
						if (!StringUtils.isEmptyTrm(photoFilePath)) {
							ImageView ivThumb = (ImageView) findViewById(R.id.ssConfirmPhotoImage);
							// Reuses the drawable already shown on the input step, so nothing is
							// decoded again.
							ivThumb.setImageDrawable(photoImg.getDrawable());
							l1.setVisibility(View.VISIBLE);
							TextView tvTitle = (TextView) findViewById(R.id.ssConfirmPhotoTitle);
							String title = fileType1==FILETYPE_SELECT_OTHER ? ((TextView)findViewById(R.id.ssFileNameText)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText.getText().toString();
							tvTitle.setText(title);
						} else {
							l1.setVisibility(View.GONE);
						}
						LinearLayout l2 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout2);
						if (!StringUtils.isEmptyTrm(photoFilePath2)) {
							ImageView ivThumb2 = (ImageView) findViewById(R.id.ssConfirmPhotoImage2);
							ivThumb2.setImageDrawable(photoImg2.getDrawable());
							l2.setVisibility(View.VISIBLE);
							TextView tvTitle2 = (TextView) findViewById(R.id.ssConfirmPhotoTitle2);
							String title = fileType2==FILETYPE_SELECT_OTHER ? ((TextView)findViewById(R.id.ssFileNameText2)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText2.getText().toString();
							tvTitle2.setText(title);
						} else {
							l2.setVisibility(View.GONE);
						}
						LinearLayout l3 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout3);
						if (!StringUtils.isEmptyTrm(photoFilePath3)) {
							ImageView ivThumb3 = (ImageView) findViewById(R.id.ssConfirmPhotoImage3);
							ivThumb3.setImageDrawable(photoImg3.getDrawable());
							l3.setVisibility(View.VISIBLE);
							TextView tvTitle3 = (TextView) findViewById(R.id.ssConfirmPhotoTitle3);
							String title = fileType3==FILETYPE_SELECT_OTHER ? ((TextView)findViewById(R.id.ssFileNameText3)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText3.getText().toString();
							tvTitle3.setText(title);
						} else {
							l3.setVisibility(View.GONE);
						}

						LinearLayout l4 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout4);
						if (!StringUtils.isEmptyTrm(photoFilePath4)) {
							ImageView ivThumb4 = (ImageView) findViewById(R.id.ssConfirmPhotoImage4);
							ivThumb4.setImageDrawable(photoImg4.getDrawable());
							l4.setVisibility(View.VISIBLE);
							TextView tvTitle4 = (TextView) findViewById(R.id.ssConfirmPhotoTitle4);
							String title = fileType4==FILETYPE_SELECT_OTHER ? ((TextView)findViewById(R.id.ssFileNameText4)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText4.getText().toString();
							tvTitle4.setText(title);
						} else {
							l4.setVisibility(View.GONE);
						}

						LinearLayout l5 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout5);
						if (!StringUtils.isEmptyTrm(photoFilePath5)) {
							ImageView ivThumb5 = (ImageView) findViewById(R.id.ssConfirmPhotoImage5);
							ivThumb5.setImageDrawable(photoImg5.getDrawable());
							l5.setVisibility(View.VISIBLE);
							TextView tvTitle5 = (TextView) findViewById(R.id.ssConfirmPhotoTitle5);
							String title = fileType5==FILETYPE_SELECT_OTHER ? ((TextView)findViewById(R.id.ssFileNameText5)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText5.getText().toString();
							tvTitle5.setText(title);
						} else {
							l5.setVisibility(View.GONE);
						}

						LinearLayout l6 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout6);
						if (!StringUtils.isEmptyTrm(photoFilePath6)) {
							ImageView ivThumb6 = (ImageView) findViewById(R.id.ssConfirmPhotoImage6);
							ivThumb6.setImageDrawable(photoImg6.getDrawable());
							l6.setVisibility(View.VISIBLE);
							TextView tvTitle6 = (TextView) findViewById(R.id.ssConfirmPhotoTitle6);
							String title = fileType6==FILETYPE_SELECT_OTHER ? ((TextView)findViewById(R.id.ssFileNameText6)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText6.getText().toString();
							tvTitle6.setText(title);
						} else {
							l6.setVisibility(View.GONE);
						}

						LinearLayout l7 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout7);
						if (!StringUtils.isEmptyTrm(photoFilePath7)) {
							ImageView ivThumb7 = (ImageView) findViewById(R.id.ssConfirmPhotoImage7);
							ivThumb7.setImageDrawable(photoImg7.getDrawable());
							l7.setVisibility(View.VISIBLE);
							TextView tvTitle7 = (TextView) findViewById(R.id.ssConfirmPhotoTitle7);
							String title = fileType7==FILETYPE_SELECT_OTHER ? ((TextView)findViewById(R.id.ssFileNameText7)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText7.getText().toString();
							tvTitle7.setText(title);
						} else {
							l7.setVisibility(View.GONE);
						}

						LinearLayout l8 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout8);
						if (!StringUtils.isEmptyTrm(photoFilePath8)) {
							ImageView ivThumb8 = (ImageView) findViewById(R.id.ssConfirmPhotoImage8);
							ivThumb8.setImageDrawable(photoImg8.getDrawable());
							l8.setVisibility(View.VISIBLE);
							TextView tvTitle8 = (TextView) findViewById(R.id.ssConfirmPhotoTitle8);
							String title = fileType8==FILETYPE_SELECT_OTHER ? ((TextView)findViewById(R.id.ssFileNameText8)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText8.getText().toString();
							tvTitle8.setText(title);
						} else {
							l8.setVisibility(View.GONE);
						}

						LinearLayout l9 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout9);
						if (!StringUtils.isEmptyTrm(photoFilePath9)) {
							ImageView ivThumb9 = (ImageView) findViewById(R.id.ssConfirmPhotoImage9);
							ivThumb9.setImageDrawable(photoImg9.getDrawable());
							l9.setVisibility(View.VISIBLE);
							TextView tvTitle9 = (TextView) findViewById(R.id.ssConfirmPhotoTitle9);
							String title = fileType9==FILETYPE_SELECT_OTHER ? ((TextView)findViewById(R.id.ssFileNameText9)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText9.getText().toString();
							tvTitle9.setText(title);
						} else {
							l9.setVisibility(View.GONE);
						}

						LinearLayout l10 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout10);
						if (!StringUtils.isEmptyTrm(photoFilePath10)) {
							ImageView ivThumb10 = (ImageView) findViewById(R.id.ssConfirmPhotoImage10);
							ivThumb10.setImageDrawable(photoImg10.getDrawable());
							l10.setVisibility(View.VISIBLE);
							TextView tvTitle10 = (TextView) findViewById(R.id.ssConfirmPhotoTitle10);
							String title = fileType10==FILETYPE_SELECT_OTHER ? ((TextView)findViewById(R.id.ssFileNameText10)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText10.getText().toString();
							tvTitle10.setText(title);
						} else {
							l10.setVisibility(View.GONE);
						}

						LinearLayout l11 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout11);
						if (!StringUtils.isEmptyTrm(photoFilePath11)) {
							ImageView ivThumb11 = (ImageView) findViewById(R.id.ssConfirmPhotoImage11);
							ivThumb11.setImageDrawable(photoImg11.getDrawable());
							l11.setVisibility(View.VISIBLE);
							TextView tvTitle11 = (TextView) findViewById(R.id.ssConfirmPhotoTitle11);
							String title = fileType11==FILETYPE_SELECT_OTHER ? ((TextView)findViewById(R.id.ssFileNameText11)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText11.getText().toString();
							tvTitle11.setText(title);
						} else {
							l11.setVisibility(View.GONE);
						}

						LinearLayout l12 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout12);
						if (!StringUtils.isEmptyTrm(photoFilePath12)) {
							ImageView ivThumb12 = (ImageView) findViewById(R.id.ssConfirmPhotoImage12);
							ivThumb12.setImageDrawable(photoImg12.getDrawable());
							l12.setVisibility(View.VISIBLE);
							TextView tvTitle12 = (TextView) findViewById(R.id.ssConfirmPhotoTitle12);
							String title = fileType12==FILETYPE_SELECT_OTHER ? ((TextView)findViewById(R.id.ssFileNameText12)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText12.getText().toString();
							tvTitle12.setText(title);
						} else {
							l12.setVisibility(View.GONE);
						}

						LinearLayout l13 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout13);
						if (!StringUtils.isEmptyTrm(photoFilePath13)) {
							ImageView ivThumb13 = (ImageView) findViewById(R.id.ssConfirmPhotoImage13);
							ivThumb13.setImageDrawable(photoImg13.getDrawable());
							l13.setVisibility(View.VISIBLE);
							TextView tvTitle13 = (TextView) findViewById(R.id.ssConfirmPhotoTitle13);
							String title = fileType13==FILETYPE_SELECT_OTHER ? ((TextView)findViewById(R.id.ssFileNameText13)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText13.getText().toString();
							tvTitle13.setText(title);
						} else {
							l13.setVisibility(View.GONE);
						}

						LinearLayout l14 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout14);
						if (!StringUtils.isEmptyTrm(photoFilePath14)) {
							ImageView ivThumb14 = (ImageView) findViewById(R.id.ssConfirmPhotoImage14);
							ivThumb14.setImageDrawable(photoImg14.getDrawable());
							l14.setVisibility(View.VISIBLE);
							TextView tvTitle14 = (TextView) findViewById(R.id.ssConfirmPhotoTitle14);
							String title = fileType14==FILETYPE_SELECT_OTHER ? ((TextView)findViewById(R.id.ssFileNameText14)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText14.getText().toString();
							tvTitle14.setText(title);
						} else {
							l14.setVisibility(View.GONE);
						}

						LinearLayout l15 = (LinearLayout)findViewById(R.id.ssConfirmPhotoThumbLayout15);
						if (!StringUtils.isEmptyTrm(photoFilePath15)) {
							ImageView ivThumb15 = (ImageView) findViewById(R.id.ssConfirmPhotoImage15);
							ivThumb15.setImageDrawable(photoImg15.getDrawable());
							l15.setVisibility(View.VISIBLE);
							TextView tvTitle15 = (TextView) findViewById(R.id.ssConfirmPhotoTitle15);
							String title = fileType15==FILETYPE_SELECT_OTHER ? ((TextView)findViewById(R.id.ssFileNameText15)).getText().toString() + "\n" : "";
							title += ssPhotoTitleText15.getText().toString();
							tvTitle15.setText(title);
						} else {
							l15.setVisibility(View.GONE);
						}
					}
					
					((TextView)findViewById(R.id.ssConfirmCampaign)).setText(titlePrize);
					((TextView)findViewById(R.id.ssConfirmMail)).setText(mailData);
					LinearLayout ssConfirmMailLayout = (LinearLayout)findViewById(R.id.ssConfirmMailLayout);
					((TextView)findViewById(R.id.ssConfirmPhone)).setText(phoneData);
					LinearLayout ssConfirmPhoneLayout = (LinearLayout)findViewById(R.id.ssConfirmPhoneLayout);
					((TextView)findViewById(R.id.ssConfirmKanji)).setText(nameData);
					((TextView)findViewById(R.id.ssConfirmFurigana)).setText(furiganaData);
					LinearLayout ssConfirmFuriganaLayout = (LinearLayout)findViewById(R.id.ssConfirmFuriganaLayout);
					((TextView)findViewById(R.id.ssConfirmZipcode)).setText(zipData);
					((TextView)findViewById(R.id.ssConfirmAddr)).setText(prefData + cityData + townData + "\n" + roomData);
					((TextView)findViewById(R.id.ssConfirmKeyword)).setText(keywordData);
					LinearLayout ssConfirmKeywordLayout = (LinearLayout)findViewById(R.id.ssConfirmKeywordLayout);
					((TextView)findViewById(R.id.ssConfirmBlood)).setText(selectedBlood);
					LinearLayout ssConfirmBloodLayout = (LinearLayout)findViewById(R.id.ssConfirmBloodLayout);
					((TextView)findViewById(R.id.ssConfirmAge)).setText(selectedAge);
					LinearLayout ssConfirmAgeLayout = (LinearLayout)findViewById(R.id.ssConfirmAgeLayout);
					((TextView)findViewById(R.id.ssConfirmImpression)).setText(kansouData);
					LinearLayout ssConfirmImpressionLayout = (LinearLayout)findViewById(R.id.ssConfirmImpressionLayout);
					((TextView)findViewById(R.id.ssConfirmNicname)).setText(nicnameData);
					LinearLayout ssConfirmNicnameLayout = (LinearLayout)findViewById(R.id.ssConfirmNicnameLayout);
					((TextView)findViewById(R.id.ssConfirmSex)).setText(sexData);
					LinearLayout ssConfirmSexLayout = (LinearLayout)findViewById(R.id.ssConfirmSexLayout);
					((TextView)findViewById(R.id.ssConfirmPresent)).setText(presentData);
					LinearLayout ssConfirmPresentLayout = (LinearLayout)findViewById(R.id.ssConfirmPresentLayout);
                    LinearLayout ssConfirmSurveyLayout = (LinearLayout)findViewById(R.id.ssConfirmSurveyLayout);
                    // Copies the current answer of each enabled survey into its confirm view.
                    for (int num = 1; num < 11; num++) {
                        HashMap<String, Object> vars;
						if (num == 2) {
							vars = mSurveyHash2;
						} else if (num == 3) {
							vars = mSurveyHash3;
						} else if (num == 4) {
							vars = mSurveyHash4;
						} else if (num == 5) {
							vars = mSurveyHash5;
						} else if (num == 6) {
							vars = mSurveyHash6;
						} else if (num == 7) {
							vars = mSurveyHash7;
						} else if (num == 8) {
							vars = mSurveyHash8;
						} else if (num == 9){
							vars = mSurveyHash9;
						} else {
							vars = mSurveyHash10;
						}
                        if (null != vars) {
                            int surveyType = (int) vars.get("survey_type");
                            if (surveyType == 0 || surveyType == 1) { //0,1:テキスト入力
								EditText editText = (EditText) vars.get("editText");
								TextView confirmText = (TextView) vars.get("confirmEditText");
								confirmText.setText(editText.getText().toString());
                            } else if (surveyType == 2) {    //2:単一選択
								RadioGroup radioGroup = (RadioGroup) vars.get("radioGroup");
								int checkedId = radioGroup.getCheckedRadioButtonId();
								int selectedRadioBtnIndex = -1;
								if (checkedId != -1) {
									RadioButton checkedRadioButton = (RadioButton)findViewById(checkedId);
									// Radio buttons must carry an Integer tag that matches a key
									// of "radioButtons_confirm". Only the matching confirm row is
									// shown. With nothing checked the index stays -1 and every row
									// is hidden.
									selectedRadioBtnIndex = (int) checkedRadioButton.getTag();
								}

								HashMap<Integer, TextView> tvHash = (HashMap<Integer, TextView>) AppModel.autoCast(vars.get("radioButtons_confirm"));
								for (Integer index : tvHash.keySet()) {
									TextView tmpTv = tvHash.get(index);
									if (index == selectedRadioBtnIndex) {
										tmpTv.setVisibility(View.VISIBLE);
									} else {
										tmpTv.setVisibility(View.GONE);
									}
								}
                            } else if (surveyType == 3) {    //3:複数選択
								ArrayList<CheckBox> checkBoxList = (ArrayList<CheckBox>) AppModel.autoCast(vars.get("checkBoxList"));
								ArrayList<TextView> textViewList = (ArrayList<TextView>) AppModel.autoCast(vars.get("checkBoxList_confirm"));
								HashMap<Integer, Boolean> checkedHash = new HashMap<Integer, Boolean>();
								for (CheckBox cb : checkBoxList) {
									// Every checkbox and every confirm TextView must carry an
									// Integer tag. Each confirm tag needs a checkbox with the same
									// tag, or checkedHash.get returns null and unboxing fails.
									Integer idx = (Integer) cb.getTag();
									if (cb.isChecked()) {
										checkedHash.put(idx, true);
									} else {
										checkedHash.put(idx, false);
									}
								}
								for (TextView tv : textViewList) {
									Integer idx = (Integer) tv.getTag();
									if (checkedHash.get(idx)) {
										tv.setVisibility(View.VISIBLE);
									} else {
										tv.setVisibility(View.GONE);
									}
								}
                            } else if (surveyType == 4) {//4:単一回答(プルダウン)
								Spinner sp = (Spinner)vars.get("survey_sp");
								TextView tv = (TextView) vars.get("survey_sp_confirm");
								KeyValuePair pair = (KeyValuePair)sp.getSelectedItem();
								// An empty key is the placeholder row, so the confirm view is
								// cleared instead of showing the placeholder label.
								if ("".equals(pair.getKey())) {
									tv.setText("");
								} else {
									tv.setText(pair.getValue());
								}
							}
                        }
                    }

					((TextView)findViewById(R.id.ssConfirmOccupation)).setText(occupationData);
					((TextView)findViewById(R.id.ssConfirmIncome)).setText(incomeData);
					((TextView)findViewById(R.id.ssConfirmStructure)).setText(structureData);
					((TextView)findViewById(R.id.ssConfirmHousing)).setText(housingData);
					((TextView)findViewById(R.id.ssConfirmGeneration)).setText(generationData);
					((TextView)findViewById(R.id.ssConfirmInterest)).setText(interestText);
					((TextView)findViewById(R.id.ssConfirmHobby)).setText(hobbyText);
					
					// Address and name rows are only hidden here, never re-shown. While displayed,
					// the layout's default visibility applies.
					if (!isAddressDisp) {
						findViewById(R.id.ssConfirmAddressLayout).setVisibility(View.GONE);
					}
					if (!isNameDisp) {
						findViewById(R.id.ssConfirmNameLayout).setVisibility(View.GONE);
					}
					
					if (isKeywordDisp) {
						ssConfirmKeywordLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmKeywordLayout.setVisibility(View.GONE);
					}					
					
					if (isFuriganaDisp) {
						ssConfirmFuriganaLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmFuriganaLayout.setVisibility(View.GONE);
					}	
					
					if (isNicnameDisp) {
						ssConfirmNicnameLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmNicnameLayout.setVisibility(View.GONE);
					}
					
					if (isMailDisp) {
						ssConfirmMailLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmMailLayout.setVisibility(View.GONE);
					}
					
					if (isTelDisp) {
						ssConfirmPhoneLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmPhoneLayout.setVisibility(View.GONE);
					}
					
					if (isAgeDisp) {
						ssConfirmAgeLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmAgeLayout.setVisibility(View.GONE);
					}
					
					if (isSexDisp) {
						ssConfirmSexLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmSexLayout.setVisibility(View.GONE);
					}
					
					if (isBloodDisp) {
						ssConfirmBloodLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmBloodLayout.setVisibility(View.GONE);
					}
					
					if (isPresentDisp) {
						ssConfirmPresentLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmPresentLayout.setVisibility(View.GONE);
					}
					
					if (isImpressionDisp) {
						ssConfirmImpressionLayout.setVisibility(View.VISIBLE);
					} else {
						ssConfirmImpressionLayout.setVisibility(View.GONE);
					}

                    if (isSurveyDisp) {
                        ssConfirmSurveyLayout.setVisibility(View.VISIBLE);
                    } else {
                        ssConfirmSurveyLayout.setVisibility(View.GONE);
                    }
					
					// These attribute rows are only made visible here. When not displayed they
					// keep the layout's default visibility.
					if (isOccupationDisp) {
						findViewById(R.id.ssConfirmOccupationLayout).setVisibility(View.VISIBLE);
					}
					
					if (isIncomeDisp) {
						findViewById(R.id.ssConfirmIncomeLayout).setVisibility(View.VISIBLE);
					}
					
					if (isStructureDisp) {
						findViewById(R.id.ssConfirmStructureLayout).setVisibility(View.VISIBLE);
					}
					
					if (isHousingDisp) {
						findViewById(R.id.ssConfirmHousingLayout).setVisibility(View.VISIBLE);
					}
					
					if (isGenerationDisp) {
						findViewById(R.id.ssConfirmGenerationLayout).setVisibility(View.VISIBLE);
					}
					
					if (isInterestDisp) {
						findViewById(R.id.ssConfirmInterestLayout).setVisibility(View.VISIBLE);
					}
					
					if (isHobbyDisp) {
						findViewById(R.id.ssConfirmHobbyLayout).setVisibility(View.VISIBLE);
					}
					// メール配信許諾
					if (isEmailOptInDisp) {
						findViewById(R.id.ssConfirmEmailOptInLayout).setVisibility(View.VISIBLE);

						TextView emailOptInText = (TextView) findViewById(R.id.ssConfirmEmailOptIn);
						if (emailOptIndata == 1) {
							emailOptInText.setText("許可する");
						} else if (emailOptIndata == 0) {
							emailOptInText.setText("許可しない");
						} else {
							emailOptInText.setText("");
						}
					} else {
						findViewById(R.id.ssConfirmEmailOptInLayout).setVisibility(View.GONE);
					}
					
					// 広告表示
					String useKoukoku = mUseKoukoku;
					String koukokuTiming = mKoukokuTiming;
					// This ad opens only when use_koukoku is "1", timing is "0" and it has not
					// finished yet. The activity started for request 10 does not stop the switch
					// to the confirm step below.
					if ("1".equals(useKoukoku) && "0".equals(koukokuTiming) && !hasKoukokuFinished) {
						Intent intent = new Intent(SubscriptionActivity.this, WebViewActivity.class);

						SharedPreferences pref = SpAppPref.getPref(SubscriptionActivity.this);
						// The stored sex is the default. When sex is asked on this form, the key
						// of the selected spinner row replaces it.
						String sex = pref.getString("SEX", "");
						if ("1".equals(selectData.getUse_sex())) {
							if (selectSexSp != null) {
								KeyValuePair sexPair = (KeyValuePair) selectSexSp.getSelectedItem();
								sex = sexPair.getKey();
							} else {
								sex = "";
							}
						}
						String age = "";
						// When age is not asked on the form, it comes from AppModel.getAge. A
						// negative result sends an empty value.
						if ("1".equals(selectData.getUse_age())) {
							if (selectAgeSp != null) {
								KeyValuePair agePair = (KeyValuePair) selectAgeSp.getSelectedItem();
								age = agePair.getKey();
							} else {
								age = "";
							}
						} else {	//Shared Preference値設定
							int intAge = AppModel.getAge(SubscriptionActivity.this);
							if (intAge >= 0) {
								age = String.valueOf(intAge);
							} else {
								age = "";
							}
						}
						// The literal fallbacks apply only when the preferences have no codes
						// stored.
						String pref_code = pref.getString("PREF_CODE", "40");
						String city_code = pref.getString("CITY_CODE", "4013000");

						// When the address is asked, the codes come from the selected pairs. The
						// city code is replaced only while the city spinner is visible.
						if ("1".equals(selectData.getUse_address())) {
							pref_code = prefPairSelect.getKey();
							if (selectCitySp.getVisibility() == View.VISIBLE) {
								city_code = cityPairSelect.getKey();
							}
						}
						String url = "https://service.example/api/public_html/prize_koukoku.php";
						// Query parameters: id is the campaign id, s the sex key, a the age, p the
						// prefecture code and c the city code. The values are inserted as they
						// are, with no encoding.
						url += String.format("?id=%s&s=%s&a=%s&p=%s&c=%s", selectData.getId(), sex, age, pref_code, city_code);

						accessInfo.callAccessLogApiWithParam("応募広告表示", String.valueOf(selectData.getId()));
						
						intent.putExtra("url", url);
						startActivityForResult(intent, RESULT_KOUKOKU_CODE);

					}
					
					// firebase解析
					mFirebaseAnalytics.logEvent("kbc_prize_input_next", new Bundle());
					
					accessInfo.callAccessLogApiWithParam("応募入力完了", String.valueOf(selectData.getId()));
					
					// Switching the layouts is what moves the user to the confirm step. The scroll
					// resets so the confirm step starts at its top.
					subscriptionContributionLayout.setVisibility(View.GONE);
					subscriptionConfirmLayout.setVisibility(View.VISIBLE);
					
					// 一番上に移動
					scrollView.scrollTo(0, 0);
				}
			}
		});
		
		((ImageView)findViewById(R.id.subscription_modify)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// firebase解析
				mFirebaseAnalytics.logEvent("kbc_prize_confirm_edit", new Bundle());
				
				// Returns to the input step by visibility alone, so every typed value and
				// selection is still there.
				accessInfo.callAccessLogApiWithParam("応募修正", String.valueOf(selectData.getId()));	
				
				hideKeyboard();
				
				subscriptionConfirmLayout.setVisibility(View.GONE);
				subscriptionContributionLayout.setVisibility(View.VISIBLE);
			}
		});	
		
		((ImageView)findViewById(R.id.subscription_fix)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// firebase解析
				mFirebaseAnalytics.logEvent("kbc_prize_confirm_next", new Bundle());
				
				accessInfo.callAccessLogApiWithParam("応募送信", String.valueOf(selectData.getId()));
				
				hideKeyboard();
				
				// The end step hides back and close before the upload starts, so the header offers
				// no way out while it runs.
				subscriptionConfirmLayout.setVisibility(View.GONE);
				subscriptionEndLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.btnHeaderBack).setVisibility(View.GONE);
				findViewById(R.id.ic_close).setVisibility(View.GONE);
				
				// 応募データアップロード
				uploadSubscriptionData(getSubscriptionData(), use_pic);
			}
		});
		
		((ImageView)findViewById(R.id.subscriptionEndListBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((ImageView)findViewById(R.id.subscriptionEndBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SubscriptionActivity.this, MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity to the front and finishes every
				// activity above it in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		//写真選択画面（権限確認の要求コード 3:写真、1:動画、4:ファイル）
		photoImg = (ImageView)findViewById(R.id.ssImage);
		
		thumbLayout = (LinearLayout)findViewById(R.id.ssThumbLayout);
		// The thumbnail row stays hidden until a file has been chosen.
		thumbLayout.setVisibility(View.GONE);
		
		findViewById(R.id.ssBtnPhotoSelect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The slot number must be stored before the permission check. The picker result
				// then reads it to know which of the 15 slots to fill, and it is saved as
				// "PRIZE_SELECT_BTN_NO" so it survives recreation while the picker is open.
				selectedPhotoButtonNo = 1;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 1;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 1;
				checkStoragePermission(4);
			}
		});
		
		photoImg2 = (ImageView)findViewById(R.id.ssImage2);
		
		findViewById(R.id.ssBtnPhotoSelect2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 2;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 2;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 2;
				checkStoragePermission(4);
			}
		});

		photoImg3 = (ImageView)findViewById(R.id.ssImage3);

		findViewById(R.id.ssBtnPhotoSelect3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 3;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 3;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 3;
				checkStoragePermission(4);
			}
		});

		photoImg4 = (ImageView)findViewById(R.id.ssImage4);

		findViewById(R.id.ssBtnPhotoSelect4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 4;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 4;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 4;
				checkStoragePermission(4);
			}
		});

		photoImg5 = (ImageView)findViewById(R.id.ssImage5);

		findViewById(R.id.ssBtnPhotoSelect5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 5;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 5;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 5;
				checkStoragePermission(4);
			}
		});

		photoImg6 = (ImageView)findViewById(R.id.ssImage6);

		findViewById(R.id.ssBtnPhotoSelect6).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 6;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect6).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 6;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect6).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 6;
				checkStoragePermission(4);
			}
		});

		photoImg7 = (ImageView)findViewById(R.id.ssImage7);

		findViewById(R.id.ssBtnPhotoSelect7).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 7;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect7).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 7;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect7).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 7;
				checkStoragePermission(4);
			}
		});

		photoImg8 = (ImageView)findViewById(R.id.ssImage8);

		findViewById(R.id.ssBtnPhotoSelect8).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 8;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect8).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 8;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect8).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 8;
				checkStoragePermission(4);
			}
		});

		photoImg9 = (ImageView)findViewById(R.id.ssImage9);

		findViewById(R.id.ssBtnPhotoSelect9).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 9;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect9).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 9;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect9).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 9;
				checkStoragePermission(4);
			}
		});

		photoImg10 = (ImageView)findViewById(R.id.ssImage10);

		findViewById(R.id.ssBtnPhotoSelect10).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 10;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect10).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 10;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect10).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 10;
				checkStoragePermission(4);
			}
		});

		photoImg11 = (ImageView)findViewById(R.id.ssImage11);

		findViewById(R.id.ssBtnPhotoSelect11).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 11;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect11).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 11;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect11).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 11;
				checkStoragePermission(4);
			}
		});

		photoImg12 = (ImageView)findViewById(R.id.ssImage12);

		findViewById(R.id.ssBtnPhotoSelect12).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 12;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect12).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 12;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect12).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 12;
				checkStoragePermission(4);
			}
		});

		photoImg13 = (ImageView)findViewById(R.id.ssImage13);

		findViewById(R.id.ssBtnPhotoSelect13).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 13;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect13).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 13;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect13).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 13;
				checkStoragePermission(4);
			}
		});

		photoImg14 = (ImageView)findViewById(R.id.ssImage14);

		findViewById(R.id.ssBtnPhotoSelect14).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 14;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect14).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 14;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect14).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 14;
				checkStoragePermission(4);
			}
		});

		photoImg15 = (ImageView)findViewById(R.id.ssImage15);

		findViewById(R.id.ssBtnPhotoSelect15).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 15;
				checkStoragePermission(3);
			}
		});
		findViewById(R.id.ssBtnMovieSelect15).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 15;
				checkStoragePermission(1);
			}
		});
		findViewById(R.id.ssBtnFileSelect15).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 15;
				checkStoragePermission(4);
			}
		});

		// Each "add" button hides itself and reveals the next slot and the next button. Button 14
		// reveals slot 15 and no further button, so at most 15 slots can be opened. The buttons
		// are final because the listeners capture them.
		final TextView addPhotoButton2 = (TextView) findViewById(R.id.addPhotoButton2);
		findViewById(R.id.addPhotoButton1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout2).setVisibility(View.VISIBLE);
				addPhotoButton2.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton3 = (TextView) findViewById(R.id.addPhotoButton3);
		addPhotoButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout3).setVisibility(View.VISIBLE);
				addPhotoButton3.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton4 = (TextView) findViewById(R.id.addPhotoButton4);
		addPhotoButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout4).setVisibility(View.VISIBLE);
				addPhotoButton4.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton5 = (TextView) findViewById(R.id.addPhotoButton5);
		addPhotoButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout5).setVisibility(View.VISIBLE);
				addPhotoButton5.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton6 = (TextView) findViewById(R.id.addPhotoButton6);
		addPhotoButton5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout6).setVisibility(View.VISIBLE);
				addPhotoButton6.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton7 = (TextView) findViewById(R.id.addPhotoButton7);
		addPhotoButton6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout7).setVisibility(View.VISIBLE);
				addPhotoButton7.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton8 = (TextView) findViewById(R.id.addPhotoButton8);
		addPhotoButton7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout8).setVisibility(View.VISIBLE);
				addPhotoButton8.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton9 = (TextView) findViewById(R.id.addPhotoButton9);
		addPhotoButton8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout9).setVisibility(View.VISIBLE);
				addPhotoButton9.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton10 = (TextView) findViewById(R.id.addPhotoButton10);
		addPhotoButton9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout10).setVisibility(View.VISIBLE);
				addPhotoButton10.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton11 = (TextView) findViewById(R.id.addPhotoButton11);
		addPhotoButton10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout11).setVisibility(View.VISIBLE);
				addPhotoButton11.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton12 = (TextView) findViewById(R.id.addPhotoButton12);
		addPhotoButton11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout12).setVisibility(View.VISIBLE);
				addPhotoButton12.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton13 = (TextView) findViewById(R.id.addPhotoButton13);
		addPhotoButton12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout13).setVisibility(View.VISIBLE);
				addPhotoButton13.setVisibility(View.VISIBLE);
			}
		});

		final TextView addPhotoButton14 = (TextView) findViewById(R.id.addPhotoButton14);
		addPhotoButton13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout14).setVisibility(View.VISIBLE);
				addPhotoButton14.setVisibility(View.VISIBLE);
			}
		});
		addPhotoButton14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout15).setVisibility(View.VISIBLE);
			}
		});

		//都道府県取得
		mPrefList= ((CustomApplication) this.getApplicationContext()).getModel().getPrefList();
		if (mPrefList==null || mPrefList.size() == 0) {
			//都道府県取得
			loadPrefData(savedInstanceState);
		} else {
			if (((CustomApplication) this.getApplicationContext()).getModel().existsCityList()) {
				//市区郡区のスピナー作成
				createAreaSpinner(savedInstanceState);
			} else {
				//市区町村の取得
				loadCityData(savedInstanceState);
			}
		}

		//血液型の取得
		createBloodSp();
		//性別の取得
		createSexSp();
		//年齢の取得
		createAgeSpinner();
		
		// 属性情報スピナー
		createOccupationSpinner();
		createIncomeSpinner();
		createStructureSpinner();
		createHousingSpinner();
		createGenerationSpinner();
		
		// 興味関心
		setInterestCheckBox();
		// 趣味
		setHobbyCheckBox();
		// Builds dispHomeDialog, which the back button shows. It has to exist before any tap can
		// reach that listener.
		createHomeAlertDialog();
		
	    //キャンペーンタイトルの表示
	    ((TextView)findViewById(R.id.subscriptionDisp)).setText(selectData.getTitle());
	    
	    //説明文表示
	    String description = selectData.getViewtext();
	    // An empty description hides the whole block, including the three links, so links are only
	    // ever shown together with a description.
	    if(StringUtils.isEmptyTrm(description)){
	    	descriptionLayout.setVisibility(View.GONE);
	    } else {
	    	((TextView)findViewById(R.id.ssDescriptionText)).setText(description);

			for (int i=1; i<=3; i++) {
				TextView view;
				String url;
				String label;
				if (i == 1) {
					view = (TextView)findViewById(R.id.subscriptionLink);
					url = selectData.getLink_url();
					label = selectData.getLink_label();
				} else if (i == 2) {
					view = (TextView)findViewById(R.id.subscriptionLink2);
					url = selectData.getLink_url2();
					label = selectData.getLink_label2();
				} else if (i == 3) {
					view = (TextView)findViewById(R.id.subscriptionLink3);
					url = selectData.getLink_url3();
					label = selectData.getLink_label3();
				} else {
					break;
				}
				// A link is hidden when its url or its label is empty or is the literal text
				// "null".
				if (StringUtils.isEmptyTrm(url) || "null".equals(url) || StringUtils.isEmptyTrm(label) || "null".equals(label)) {
					view.setVisibility(View.GONE);
				} else {
					String linkedStr = "<a href=\"" + url + "\">" + label + "</a>";
					Spanned result = null;
					// FROM_HTML_MODE_LEGACY exists from API 24. Older devices use the one-argument
					// form.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						result = Html.fromHtml(linkedStr, Html.FROM_HTML_MODE_LEGACY);
					} else {
						result = Html.fromHtml(linkedStr);
					}
					view.setText(result);

					// Without LinkMovementMethod the anchor would be styled but would not respond
					// to taps.
					view.setMovementMethod(LinkMovementMethod.getInstance());
					view.setVisibility(View.VISIBLE);
				}
			}
	    }
	    
		// 賞品選択
		createPresentSpinner();

		// 戻るボタン
		findViewById(R.id.btnHeaderBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispHomeDialog.show();
			}
		});
		
		findViewById(R.id.ic_close).setVisibility(View.VISIBLE);
		findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once the complete layout is visible, close goes straight to the home tab. Before
				// that, it asks for confirmation first.
				if (findViewById(R.id.ssCompleteLayout).getVisibility() == View.VISIBLE) {
					CustomApplication.returnHomeTab(SubscriptionActivity.this);
				} else {
					dispHomeDialog2.show();
				}
			}
		});
		

		// Read at the end of onCreate. The next button reads these fields only on a tap, which
		// comes after this point. The ad notice is shown only for the timing that opens the ad
		// before the confirm step.
		mUseKoukoku = selectData.getUse_koukoku();
		mKoukokuTiming = selectData.getKoukoku_timing();
		if ("1".equals(mUseKoukoku) && "0".equals(mKoukokuTiming)) {
			TextView tvKoukoku = (TextView) findViewById(R.id.subscription_koukoku);
			tvKoukoku.setVisibility(View.VISIBLE);
		}
	}

    @Override
    protected void onResume() {
        super.onResume();

        // 復帰時に初期処理を行う場合に使う
        if (!needRestore) {
            return;
        }
        // The flag is cleared before rebuilding, so the restore runs once per request and not on
        // every later resume.
        needRestore = false;

        // Slot 1 is tested on ssThumbLayout and has no add buttons to switch, unlike slots 2 to
        // 15.
        if (photoFilePath != null && findViewById(R.id.ssThumbLayout).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath,1);
        }
        // The GONE check skips slots that are already on screen, so a slot is never rebuilt twice.
        if (photoFilePath2 != null && findViewById(R.id.photoLayout2).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath2,2);
            findViewById(R.id.addPhotoButton1).setVisibility(View.GONE);
            findViewById(R.id.photoLayout2).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton2).setVisibility(View.VISIBLE);
        }
        if (photoFilePath3 != null && findViewById(R.id.photoLayout3).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath3,3);
            findViewById(R.id.addPhotoButton2).setVisibility(View.GONE);
            findViewById(R.id.photoLayout3).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton3).setVisibility(View.VISIBLE);
        }
        if (photoFilePath4 != null && findViewById(R.id.photoLayout4).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath4,4);
            findViewById(R.id.addPhotoButton3).setVisibility(View.GONE);
            findViewById(R.id.photoLayout4).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton4).setVisibility(View.VISIBLE);
        }
        if (photoFilePath5 != null && findViewById(R.id.photoLayout5).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath5,5);
            findViewById(R.id.addPhotoButton4).setVisibility(View.GONE);
            findViewById(R.id.photoLayout5).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton5).setVisibility(View.VISIBLE);
        }
        if (photoFilePath6 != null && findViewById(R.id.photoLayout6).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath6,6);
            findViewById(R.id.addPhotoButton5).setVisibility(View.GONE);
            findViewById(R.id.photoLayout6).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton6).setVisibility(View.VISIBLE);
        }
        if (photoFilePath7 != null && findViewById(R.id.photoLayout7).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath7,7);
            findViewById(R.id.addPhotoButton6).setVisibility(View.GONE);
            findViewById(R.id.photoLayout7).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton7).setVisibility(View.VISIBLE);
        }
        if (photoFilePath8 != null && findViewById(R.id.photoLayout8).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath8,8);
            findViewById(R.id.addPhotoButton7).setVisibility(View.GONE);
            findViewById(R.id.photoLayout8).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton8).setVisibility(View.VISIBLE);
        }
        if (photoFilePath9 != null && findViewById(R.id.photoLayout9).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath9,9);
            findViewById(R.id.addPhotoButton8).setVisibility(View.GONE);
            findViewById(R.id.photoLayout9).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton9).setVisibility(View.VISIBLE);
        }
        if (photoFilePath10 != null && findViewById(R.id.photoLayout10).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath10,10);
            findViewById(R.id.addPhotoButton9).setVisibility(View.GONE);
            findViewById(R.id.photoLayout10).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton10).setVisibility(View.VISIBLE);
        }
        if (photoFilePath11 != null && findViewById(R.id.photoLayout11).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath11,11);
            findViewById(R.id.addPhotoButton10).setVisibility(View.GONE);
            findViewById(R.id.photoLayout11).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton11).setVisibility(View.VISIBLE);
        }
        if (photoFilePath12 != null && findViewById(R.id.photoLayout12).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath12,12);
            findViewById(R.id.addPhotoButton11).setVisibility(View.GONE);
            findViewById(R.id.photoLayout12).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton12).setVisibility(View.VISIBLE);
        }
        if (photoFilePath13 != null && findViewById(R.id.photoLayout13).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath13,13);
            findViewById(R.id.addPhotoButton12).setVisibility(View.GONE);
            findViewById(R.id.photoLayout13).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton13).setVisibility(View.VISIBLE);
        }
        if (photoFilePath14 != null && findViewById(R.id.photoLayout14).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath14,14);
            findViewById(R.id.addPhotoButton13).setVisibility(View.GONE);
            findViewById(R.id.photoLayout14).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton14).setVisibility(View.VISIBLE);
        }
        // Slots are checked in ascending order so each slot hides the add button the previous slot
        // just showed. With paths 1 to 3 set, slot 2 shows addPhotoButton2 and slot 3 then hides
        // it and shows addPhotoButton3. Slot 15 is the last one, so no further add button is
        // shown.
        if (photoFilePath15 != null && findViewById(R.id.photoLayout15).getVisibility() == View.GONE) {
            reCreateThumb(photoFilePath15,15);
            findViewById(R.id.addPhotoButton14).setVisibility(View.GONE);
            findViewById(R.id.photoLayout15).setVisibility(View.VISIBLE);
        }

    }

    /**
     * 動的アンケートの作成
     */
    private void createSurveyLayout() {
        // Converts dp to pixels, rounding up. At density 1.5, 5 gives 7.5, which becomes 8 px, and
        // 10 gives 15 px.
        int rightSpace = (int) Math.ceil(5 * mDensity);
        int rightSpace2 = (int) Math.ceil(10 * mDensity);
        // 選択肢パーツ表示レイアウト
        LinearLayout surveySelectLayout = (LinearLayout) findViewById(R.id.ssSurveyListLayout);
        // 最終確認画面用レイアウト
        LinearLayout surveyConfirmLayout = (LinearLayout) findViewById(R.id.ssConfirmSurveyListLayout);

        LayoutInflater inflater = LayoutInflater.from(this);
        // selectData must be set before this runs. The survey list is kept in a field for later
        // use.
        surveyList = selectData.getSurvey();
        List<CheckBox> checkBoxList = new ArrayList<>();
        List<EditText> editTextList = new ArrayList<>();
        // VIEW_ID[i] and EDIT_VIEW_ID[i] are indexed by survey position, so both arrays must hold
        // at least surveyList.size() ids. VIEW_ID[i] ties each input to its confirm-screen
        // TextView, which the listeners find again through findViewById.
        for (int i = 0; i < surveyList.size(); i++) {

            // 自由記述欄ではない場合（チェックボックス）
            if ("0".equals(surveyList.get(i).getFree_text_flg())) {
                // Inflating with the parent and false applies the parent's layout params without
                // attaching. The view is attached by the addView call below.
                CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.survey_parts_checkbox, surveySelectLayout, false);
                checkBox.setText(surveyList.get(i).getSelect_name());
                // Tag tag_no_1 holds the p_id sent as "s_id", and tag_no_2 holds the survey index
                // i. Resource ids are used as keys because View.setTag(int, Object) requires an
                // application resource id.
                checkBox.setTag(R.string.tag_no_1, surveyList.get(i).getP_id());
                checkBox.setTag(R.string.tag_no_2, i);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        // The index is read back from tag_no_2, because the listener is shared in
                        // shape and cannot rely on the loop variable.
                        int no = Integer.parseInt(String.valueOf(compoundButton.getTag(R.string.tag_no_2)));
                        TextView txtView = (TextView) findViewById(VIEW_ID[no]);

                        if (checked) {
                            // Checking appends one entry {"s_id": p_id, "free_text_input": ""}.
                            // Unchecking removes it again, so a checkbox has at most one entry.
                            JSONObject surveyObj = new JSONObject();
                            try {
                                surveyObj.put("s_id", compoundButton.getTag(R.string.tag_no_1));
                                surveyObj.put("free_text_input", "");
                                surveySendDataArray.put(surveyObj);
                            } catch (JSONException e) {
                            }
                            txtView.setVisibility(View.VISIBLE);
                        } else {

                            for (int j = 0; j < surveySendDataArray.length(); j++) {
                                try {
                                    // The match uses equals against the stored string, so p_id
                                    // must be a String for removal to find its entry.
                                    if (compoundButton.getTag(R.string.tag_no_1).equals(surveySendDataArray.getJSONObject(j).getString("s_id"))) {
                                        // The loop stops right after removing, since
                                        // JSONArray.remove shifts the later indexes down.
                                        surveySendDataArray.remove(j);
                                        break;
                                    }
                                } catch (JSONException e) {
                                }
                            }
                            txtView.setVisibility(View.GONE);
                        }
                    }
                });
                checkBoxList.add(checkBox);

                surveySelectLayout.addView(checkBox);

                TextView surveyTxt = new TextView(this);
                surveyTxt.setText(surveyList.get(i).getSelect_name());
                surveyTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(rightSpace2, rightSpace2, rightSpace2, 0);
                surveyTxt.setId(VIEW_ID[i]);
                // The confirm text for a checkbox stays hidden until the box is checked.
                surveyTxt.setVisibility(View.GONE);
                surveyConfirmLayout.addView(surveyTxt, params);
            }
            // 自由記述の場合（テキストボックス）
            else {
                // レイアウト
                LinearLayout surveyMultiLayout = (LinearLayout) inflater.inflate(R.layout.survey_parts_title_multiline, surveySelectLayout, false);
                TextView questTitle = (TextView) surveyMultiLayout.findViewById(R.id.partsSurveyTitle);
                questTitle.setText(surveyList.get(i).getSelect_name());
                EditText freeInputEdit = (EditText) surveyMultiLayout.findViewById(R.id.partsSurveyEdit);

                freeInputEdit.setTag(R.string.tag_no_1, surveyList.get(i).getP_id());
                freeInputEdit.setTag(R.string.tag_no_2, i);

                // テキストボックスの入力制御
                freeInputEdit.setId(EDIT_VIEW_ID[i]);
                freeInputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        EditText surveyEdit = (EditText) view;
                        // Input is recorded only when the box loses focus. The next button
                        // clears the focus, so text still being typed is recorded then.
                        if (!hasFocus) {
                            int no = Integer.parseInt(String.valueOf(view.getTag(R.string.tag_no_2)));
                            TextView txtV = (TextView) findViewById(VIEW_ID[no]);
                            txtV.setText(surveyEdit.getText().toString());

                            String positionId = (String) view.getTag(R.string.tag_no_1);
                            Log.d("id", positionId);

                            // Empty text removes this question's entry. Non-empty text updates the
                            // existing entry or appends a new one, so each free-text s_id appears
                            // at most once.
                            if (surveyEdit.getText().length() == 0) {
                                for (int j = 0; j < surveySendDataArray.length(); j++) {
                                    try {
                                        if (positionId.equals(surveySendDataArray.getJSONObject(j).getString("s_id"))) {
                                            surveySendDataArray.remove(j);
                                            break;
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            } else {
                                String inputTxt = surveyEdit.getText().toString();
                                boolean findFlag = false;
                                for (int j = 0; j < surveySendDataArray.length(); j++) {
                                    try {
                                        if (positionId.equals(surveySendDataArray.getJSONObject(j).getString("s_id"))) {
                                            surveySendDataArray.getJSONObject(j).put("free_text_input", inputTxt);
                                            findFlag = true;
                                            break;
                                        }
                                    } catch (JSONException e) {
                                    }
                                }

                                if (!findFlag) {
                                    JSONObject surveyObj = new JSONObject();
                                    try {
                                        surveyObj.put("s_id", positionId);
                                        surveyObj.put("free_text_input", inputTxt);
                                        surveySendDataArray.put(surveyObj);
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        }
                    }
                });
                editTextList.add(freeInputEdit);
                surveySelectLayout.addView(surveyMultiLayout);

                // 最終確認画面用レイアウト
                LinearLayout addLayout = new LinearLayout(this);
                addLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams addMultiParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                addMultiParams.setMargins(0, rightSpace2, 0, 0);
                addLayout.setLayoutParams(addMultiParams);

                TextView addSurveyTxt = new TextView(this);
                addSurveyTxt.setText(surveyList.get(i).getSelect_name());
                addSurveyTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                TextView addSurveyFreeTxt = new TextView(this);
                // Free-text confirm views get no GONE, so their title always shows, even when the
                // input is empty.
                addSurveyFreeTxt.setId(VIEW_ID[i]);
                addSurveyFreeTxt.setGravity(Gravity.LEFT | Gravity.TOP);
                addSurveyFreeTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                LinearLayout.LayoutParams addparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                addparams2.setMargins(rightSpace2, rightSpace, rightSpace2, 0);
                addSurveyFreeTxt.setLayoutParams(addparams2);
                addLayout.addView(addSurveyTxt);
                addLayout.addView(addSurveyFreeTxt);
                surveyConfirmLayout.addView(addLayout);
            }
        }

        // Each list holds only one kind of input, so a position in these lists is not the survey
        // index i. Use tag_no_2 for that. With an empty survey, both lists are empty.
        mSurveyCheckBoxList = checkBoxList;
        mSurveyEditTextList = editTextList;
    }

	/**
	 * Every key here must match the restoring code. Optional fields are saved only when their use_
	 * flag is "1", so a missing key means the field was not on the form. selectData must already
	 * be set when this runs.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("PRIZE_KOUKOKU_FINISHED", hasKoukokuFinished);
		if (zipcodeText == null) {
			return;
		}
		outState.putString("PRIZE_POSTCODE", zipcodeText.getText().toString());
		// Spinners are saved by position, so restoring is only right if the adapter lists the same
		// items in the same order.
		outState.putInt("PRIZE_PREF", selectPrefSp.getSelectedItemPosition());
		outState.putInt("PRIZE_CITY_CODE", selectCitySp.getSelectedItemPosition());
		outState.putString("PRIZE_CITY_TEXT", cityText.getText().toString());
		outState.putString("PRIZE_TOWN_TEXT", townText.getText().toString());
		outState.putString("PRIZE_ROOM_TEXT", roomText.getText().toString());
		outState.putString("PRIZE_NAME", nameText.getText().toString());

		if ("1".equals(selectData.getUse_furigana())) {
			outState.putString("PRIZE_FURIGANA", furiganaText.getText()
					.toString());
		}
		if ("1".equals(selectData.getUse_nickname())) {
			outState.putString("PRIZE_NICKNAME", nicnameText.getText()
					.toString());
		}
		if ("1".equals(selectData.getUse_tel())) {
			outState.putString("PRIZE_TEL", phoneText.getText().toString());
		}
		if ("1".equals(selectData.getUse_mailaddress())) {
			outState.putString("PRIZE_MAIL", mailText.getText().toString());
		}
		if ("1".equals(selectData.getUse_age())) {
			outState.putInt("PRIZE_AGE", selectAgeSp.getSelectedItemPosition());
		}
		if ("1".equals(selectData.getUse_sex())) {
			outState.putInt("PRIZE_SEX", selectSexSp.getSelectedItemPosition());
		}
		if ("1".equals(selectData.getUse_blood())) {
			outState.putInt("PRIZE_BLOOD",
					selectBloodSp.getSelectedItemPosition());
		}
		if ("1".equals(selectData.getUse_present())) {
			outState.putInt("PRIZE_PRESENT",
					selectPresentSp.getSelectedItemPosition());
		}
		if ("1".equals(selectData.getUse_keyword())) {
			outState.putString("PRIZE_KEYWORD", keywordText.getText()
					.toString());
		}
		if ("1".equals(selectData.getUse_impression())) {
			outState.putString("PRIZE_KANSOU", impressionText.getText()
					.toString());
		}
		if ("1".equals(selectData.getUse_pic())) {
			// Slots are numbered 1 to 15 in the keys. Slot 1 uses the unsuffixed fields
			// photoFilePath, photoFileName and ssPhotoTitleText, so slot 1 maps to FILEPATH1,
			// FILENAME1 and FILE_MEMO1.
			outState.putInt("PRIZE_SELECT_BTN_NO", selectedPhotoButtonNo);
			outState.putString("PRIZE_FILEPATH1", photoFilePath);
			outState.putString("PRIZE_FILEPATH2", photoFilePath2);
			outState.putString("PRIZE_FILEPATH3", photoFilePath3);
			outState.putString("PRIZE_FILEPATH4", photoFilePath4);
			outState.putString("PRIZE_FILEPATH5", photoFilePath5);
			outState.putString("PRIZE_FILEPATH6", photoFilePath6);
			outState.putString("PRIZE_FILEPATH7", photoFilePath7);
			outState.putString("PRIZE_FILEPATH8", photoFilePath8);
			outState.putString("PRIZE_FILEPATH9", photoFilePath9);
			outState.putString("PRIZE_FILEPATH10", photoFilePath10);
			outState.putString("PRIZE_FILEPATH11", photoFilePath11);
			outState.putString("PRIZE_FILEPATH12", photoFilePath12);
			outState.putString("PRIZE_FILEPATH13", photoFilePath13);
			outState.putString("PRIZE_FILEPATH14", photoFilePath14);
			outState.putString("PRIZE_FILEPATH15", photoFilePath15);
			outState.putString("PRIZE_FILENAME1", photoFileName);
			outState.putString("PRIZE_FILENAME2", photoFileName2);
			outState.putString("PRIZE_FILENAME3", photoFileName3);
			outState.putString("PRIZE_FILENAME4", photoFileName4);
			outState.putString("PRIZE_FILENAME5", photoFileName5);
			outState.putString("PRIZE_FILENAME6", photoFileName6);
			outState.putString("PRIZE_FILENAME7", photoFileName7);
			outState.putString("PRIZE_FILENAME8", photoFileName8);
			outState.putString("PRIZE_FILENAME9", photoFileName9);
			outState.putString("PRIZE_FILENAME10", photoFileName10);
			outState.putString("PRIZE_FILENAME11", photoFileName11);
			outState.putString("PRIZE_FILENAME12", photoFileName12);
			outState.putString("PRIZE_FILENAME13", photoFileName13);
			outState.putString("PRIZE_FILENAME14", photoFileName14);
			outState.putString("PRIZE_FILENAME15", photoFileName15);
			outState.putString("PRIZE_FILE_MEMO1", ssPhotoTitleText
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO2", ssPhotoTitleText2
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO3", ssPhotoTitleText3
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO4", ssPhotoTitleText4
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO5", ssPhotoTitleText5
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO6", ssPhotoTitleText6
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO7", ssPhotoTitleText7
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO8", ssPhotoTitleText8
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO9", ssPhotoTitleText9
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO10", ssPhotoTitleText10
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO11", ssPhotoTitleText11
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO12", ssPhotoTitleText12
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO13", ssPhotoTitleText13
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO14", ssPhotoTitleText14
					.getText().toString());
			outState.putString("PRIZE_FILE_MEMO15", ssPhotoTitleText15
					.getText().toString());
			outState.putInt("PRIZE_FILE_TYPE1", fileType1);
			outState.putInt("PRIZE_FILE_TYPE2", fileType2);
			outState.putInt("PRIZE_FILE_TYPE3", fileType3);
			outState.putInt("PRIZE_FILE_TYPE4", fileType4);
			outState.putInt("PRIZE_FILE_TYPE5", fileType5);
			outState.putInt("PRIZE_FILE_TYPE6", fileType6);
			outState.putInt("PRIZE_FILE_TYPE7", fileType7);
			outState.putInt("PRIZE_FILE_TYPE8", fileType8);
			outState.putInt("PRIZE_FILE_TYPE9", fileType9);
			outState.putInt("PRIZE_FILE_TYPE10", fileType10);
			outState.putInt("PRIZE_FILE_TYPE11", fileType11);
			outState.putInt("PRIZE_FILE_TYPE12", fileType12);
			outState.putInt("PRIZE_FILE_TYPE13", fileType13);
			outState.putInt("PRIZE_FILE_TYPE14", fileType14);
			outState.putInt("PRIZE_FILE_TYPE15", fileType15);
		}

		if ("1".equals(selectData.getUse_survey())) {
			ArrayList<String> valueList = new ArrayList<String>();
			for (CheckBox checkBox : mSurveyCheckBoxList) {
				if (checkBox.isChecked() == true) {
					// Each checkbox's tag under tag_no_1 is its answer value, and the checked
					// values are saved as one list.
					valueList.add(checkBox.getTag(R.string.tag_no_1).toString());
				}
			}

			outState.putStringArrayList("PRIZE_SURVEY_CHECK", valueList);

			for (EditText editText : mSurveyEditTextList) {
				// Text answers are keyed by the same tag, for example PRIZE_SURVEY_TEXT plus the
				// tag value.
				outState.putString(
						"PRIZE_SURVEY_TEXT"
								+ editText.getTag(R.string.tag_no_1).toString(),
						editText.getText().toString());
			}
		}
		// アンケート設問2～10
		for (int surveyNo = 2; 10 >= surveyNo; surveyNo++) {
			HashMap<String, Object> surveyHash = null;
			String PRIZE_SURVEY = "PRIZE_SURVEY_ANSWER"
					+String.valueOf(surveyNo);
			if(surveyNo==2){
				if(mUseSurvey2== false){
					continue;
				}
				surveyHash = mSurveyHash2;
			}else if(surveyNo==3){
				if(mUseSurvey3== false){
					continue;
				}
				surveyHash = mSurveyHash3;
			}else if(surveyNo==4){
				if(mUseSurvey4== false){
					continue;
				}
				surveyHash = mSurveyHash4;
			}else if(surveyNo==5){
				if(mUseSurvey5== false){
					continue;
				}
				surveyHash = mSurveyHash5;
			}else if(surveyNo==6){
				if(mUseSurvey6== false){
					continue;
				}
				surveyHash = mSurveyHash6;
			}else if(surveyNo==7){
				if(mUseSurvey7== false){
					continue;
				}
				surveyHash = mSurveyHash7;
			}else if(surveyNo==8){
				if(mUseSurvey8== false){
					continue;
				}
				surveyHash = mSurveyHash8;
			}else if(surveyNo==9){
				if(mUseSurvey9== false){
					continue;
				}
				surveyHash = mSurveyHash9;
			}else if(surveyNo==10){
				if(mUseSurvey10== false){
					continue;
				}
				surveyHash = mSurveyHash10;
			}

			if (surveyHash == null) {
				continue;
			}
			// survey_type is unboxed from the map, so a hash without that key throws here. Types 0
			// and 1 are free text, 2 is single choice, 3 is multiple choice and 4 is a pull-down;
			// any other value saves nothing.
			int type = (Integer) surveyHash.get(
					"survey_type");

			if (type == 0 || type == 1) {// 記述
				EditText editText = (EditText) surveyHash.get(
						"editText");

				outState.putString("PRIZE_SURVEY_ANSWER"+String.valueOf(surveyNo),
						editText.getText().toString());
			} else if (type == 2) {
				// 1択
				RadioGroup radioGroup = (RadioGroup) surveyHash.get(
						"radioGroup");
				// -1 means no button is checked. The key is then left out, so the restoring side
				// must read an absent key as unanswered.
				int rbId = radioGroup.getCheckedRadioButtonId();
				// 選択されている場合のみ保存
				if (rbId != -1) {
					RadioButton checkedButton = (RadioButton) findViewById(rbId);
					// Each RadioButton carries its answer value as an Integer tag. That value is
					// saved, not the view id, because generated ids can differ after recreation.
					int val = (Integer) checkedButton.getTag();
					outState.putInt(PRIZE_SURVEY, val);
				}

			} else if (type == 3) {
				// 複数回答
				ArrayList<CheckBox> checkBoxList = (ArrayList<CheckBox>) AppModel
						.autoCast(surveyHash.get(
								"checkBoxList"));
				ArrayList<Integer> valueList = new ArrayList<Integer>();
				for (CheckBox cb : checkBoxList) {
					Integer val = (Integer) cb.getTag();
					val.intValue();

					if (cb.isChecked() == true) {
						valueList.add(val);
					}
				}
				// The list is always saved, even when empty, so an empty list means "nothing
				// checked" rather than "not shown".
				outState.putIntegerArrayList(PRIZE_SURVEY, valueList);
			} else if (type == 4) {
				// プルダウン
				Spinner sp = (Spinner) surveyHash.get(
						"survey_sp");
				KeyValuePair entry = (KeyValuePair) sp.getSelectedItem();
				// An empty key marks the placeholder entry, so nothing is saved until a real
				// option is chosen.
				if (!"".equals(entry.getKey())) {
					outState.putString(PRIZE_SURVEY, entry.getKey());
				}
			}
		}
	}

	private void showServerErrorDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(R.string.alert_message_network_error);
		b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming a network error closes the whole screen.
				finish();
			}
		});
		AlertDialog alert = b.create();
		alert.show();
	}

	private void hideKeyboard() {
		// Without focus there is no window token to pass, so the keyboard is left alone.
		if (getCurrentFocus() != null) {
			((InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * The message is read from errMsg now, so errMsg must be set before this call. Later changes
	 * to errMsg are not picked up by this builder.
	 */
	private void createSubscriptionAlertDialog() {
		subscriptionErrDialog = new AlertDialog.Builder(this);
		subscriptionErrDialog.setMessage(errMsg);
		subscriptionErrDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//닫기
			}
		});
		subscriptionErrDialog.create();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only one permission is ever requested, so only the first result is checked. A denial or
		// an empty result, as after a cancelled request, does nothing.
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// 許可がもらえた場合
			if (requestCode == 3) {
				pickFilenameFromGalleryPhoto();
			} else if (requestCode == 1) {
				pickFilenameFromGalleryMovie();
			} else if (requestCode == 4) {
				pickFilenameFromGalleryOther();
			}
		}
	}

	/**
	 * requestCode picks the kind of file: 3 is image, 1 is video, and anything else takes the
	 * other-file path. The same code goes into requestPermissions, so onRequestPermissionsResult
	 * can route the grant back to the matching picker.
	 */
	private void checkStoragePermission(int requestCode) {
		// From API 33, images and video go through the Photo Picker, which needs no storage
		// permission. Other files need READ_MEDIA_AUDIO instead.
		if (Build.VERSION.SDK_INT >= 33) {
			if (requestCode == 3 || requestCode == 1) {
				if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(getApplicationContext())) {
					if (requestCode == 3) {
						photoPickerLauncherImage.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
					}
					else {
						photoPickerLauncherVideo.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE).build());
					}
				} else {
					Toast.makeText(this,"この端末によるファイル選択(Photo Picker)はご利用できません。",Toast.LENGTH_SHORT).show();
				}
			}
			else {
				int permission = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_MEDIA_AUDIO);
				if (permission == PackageManager.PERMISSION_GRANTED) {
					pickFilenameFromGalleryOther();
				}
				else {
					ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_MEDIA_AUDIO},requestCode);
				}
			}
		} else {
			// Below API 33, the single READ_EXTERNAL_STORAGE permission covers every file kind.
			int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				if (requestCode == 3) {
					pickFilenameFromGalleryPhoto();
				}
				else if (requestCode == 1) {
					pickFilenameFromGalleryMovie();
				}
				else {
					pickFilenameFromGalleryOther();
				}
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
			}
		}
	}

    /**
     * Stores the picked image for the slot in selectedPhotoButtonNo, then shows a thumbnail there.
     * A null uri does nothing. Slot fields are set before the image is decoded, so a read error
     * after that still leaves the new path and name in place.
     */
    private void selectPhoto(Uri uri) {
        if (uri != null) {// 画像選択
            // The order of this array matters: index 0 is the display name and index 1 is the MIME
            // type.
            String[] projection = { MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE };
            Log.d("filePathColumn-length", String.valueOf(projection.length));

            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

            // Only the first row is read.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            // Read once before the slot branch so every slot uses the same MIME type.
            String mimeType = cursor.getString(cursor.getColumnIndex(projection[1]));

            // 選択された画像ボタンがどれかを判別する
            if (this.selectedPhotoButtonNo == 1) {
                photoFilePath = uri.toString();
                if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
                    // A MIME type found in IMAGE_MAP gives a generated name of "default", the slot
                    // number and the mapped extension. Slot 1 has no number, so a mapped "png"
                    // becomes "default.png" here and "default3.png" in slot 3. Other types keep
                    // the provider's display name.
                    photoFileName = "default." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
                } else {
                    photoFileName = cursor.getString(columnIndex);
                }
            } else if (this.selectedPhotoButtonNo == 2) {
                photoFilePath2 = uri.toString();
                if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
                    photoFileName2 = "default2." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
                } else {
                    photoFileName2 = cursor.getString(columnIndex);
                }
            } else if (this.selectedPhotoButtonNo == 3) {
                photoFilePath3 = uri.toString();
                if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
                    photoFileName3 = "default3." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
                } else {
                    photoFileName3 = cursor.getString(columnIndex);
                }
            } else if (this.selectedPhotoButtonNo == 4) {
                photoFilePath4 = uri.toString();
                if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
                    photoFileName4 = "default4." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
                } else {
                    photoFileName4 = cursor.getString(columnIndex);
                }
            } else if (this.selectedPhotoButtonNo == 5) {
                photoFilePath5 = uri.toString();
                if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
                    photoFileName5 = "default5." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
                } else {
                    photoFileName5 = cursor.getString(columnIndex);
                }
            } else if (this.selectedPhotoButtonNo == 6) {
                photoFilePath6 = uri.toString();
                if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
                    photoFileName6 = "default6." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
                } else {
                    photoFileName6 = cursor.getString(columnIndex);
                }
            } else if (this.selectedPhotoButtonNo == 7) {
                photoFilePath7 = uri.toString();
                if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
                    photoFileName7 = "default7." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
                } else {
                    photoFileName7 = cursor.getString(columnIndex);
                }
            } else if (this.selectedPhotoButtonNo == 8) {
                photoFilePath8 = uri.toString();
                if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
                    photoFileName8 = "default8." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
                } else {
                    photoFileName8 = cursor.getString(columnIndex);
                }
            } else if (this.selectedPhotoButtonNo == 9) {
                photoFilePath9 = uri.toString();
                if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
                    photoFileName9 = "default9." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
                } else {
                    photoFileName9 = cursor.getString(columnIndex);
                }
            } else if (this.selectedPhotoButtonNo == 10) {
                photoFilePath10 = uri.toString();
                if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
                    photoFileName10 = "default10." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
                } else {
                    photoFileName10 = cursor.getString(columnIndex);
                }
            } else if (this.selectedPhotoButtonNo == 11) {
                photoFilePath11 = uri.toString();
                if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
                    photoFileName11 = "default11." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
                } else {
                    photoFileName11 = cursor.getString(columnIndex);
                }
            } else if (this.selectedPhotoButtonNo == 12) {
                photoFilePath12 = uri.toString();
                if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
                    photoFileName12 = "default12." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
                } else {
                    photoFileName12 = cursor.getString(columnIndex);
                }
            } else if (this.selectedPhotoButtonNo == 13) {
                photoFilePath13 = uri.toString();
                if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
                    photoFileName13 = "default13." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
                } else {
                    photoFileName13 = cursor.getString(columnIndex);
                }
            } else if (this.selectedPhotoButtonNo == 14) {
                photoFilePath14 = uri.toString();
                if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
                    photoFileName14 = "default14." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
                } else {
                    photoFileName14 = cursor.getString(columnIndex);
                }
            } else if (this.selectedPhotoButtonNo == 15) {
                photoFilePath15 = uri.toString();
                if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
                    photoFileName15 = "default15." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
                } else {
                    photoFileName15 = cursor.getString(columnIndex);
                }
            }

            // Closed before the streams are opened, so every cursor read has to stay above this
            // line.
            cursor.close();
            try {
                InputStream is = getContentResolver().openInputStream(uri);

                // 画像を縮小する
                BitmapFactory.Options imgOptions = new BitmapFactory.Options();
                // In bounds-only mode decodeStream returns no bitmap and only fills outWidth and
                // outHeight. It still reads the stream, which is why the image is opened again
                // below.
                imgOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, imgOptions);// 画像情報のみ取得

                Bitmap bmp = null;
                // Scale of the image against the window less 60 px per side. For an 8000x6000
                // image in a 1080x1920 window, wScale = 8000/1020 ≈ 7.84 and hScale = 6000/1860 ≈
                // 3.23.
                float wScale = (float) imgOptions.outWidth / (float) (windowWidth - 60);
                float hScale = (float) imgOptions.outHeight / (float) (windowHeight - 60);
                // Subsampling is used only when both dimensions are over twice the area. A
                // 4000x3000 image in a 1080x1920 window gives hScale ≈ 1.61, so it is decoded at
                // full size.
                if (wScale > 2.0f && hScale > 2.0f) {
                    BitmapFactory.Options opt2 = new BitmapFactory.Options();
                    // 間引き率を設定...2の乗数
                    int ratio = (int) Math.floor((wScale > hScale ? hScale : wScale));
                    // Leaves inSampleSize at the largest power of two not above ratio. A ratio of
                    // 3 gives 2, and a ratio of 7 gives 4.
                    for (int sample = 2; sample <= ratio; sample *= 2) {
                        opt2.inSampleSize = sample;
                    }

                    is.close();
                    // A fresh stream is needed because the bounds pass has already consumed the
                    // first one.
                    InputStream is2 = getContentResolver().openInputStream(uri);
                    bmp = BitmapFactory.decodeStream(is2, null, opt2);
                    is2.close();
                } else {
                    is.close();
                    // A fresh stream is needed here too, for the same reason.
                    InputStream is2 = getContentResolver().openInputStream(uri);
                    bmp = BitmapFactory.decodeStream(is2);
                    is2.close();
                }
                // 選択された画像ボタンがどれかを判別する
                if (this.selectedPhotoButtonNo == 1) {
                    // Set only after both opens and the decode succeed. On an IOException the
                    // type, thumbnail and visibility keep their previous values.
                    fileType1 = FILETYPE_SELECT_PHOTO;
                    photoImg.setImageBitmap(bmp);
                    // Slot 1 uses the thumbLayout field. The other slots look their layout up by
                    // id.
                    thumbLayout.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText)).setText("");
                } else if (this.selectedPhotoButtonNo == 2) {
                    fileType2 = FILETYPE_SELECT_PHOTO;
                    photoImg2.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout2).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText2)).setText("");
                } else if (this.selectedPhotoButtonNo == 3) {
                    fileType3 = FILETYPE_SELECT_PHOTO;
                    photoImg3.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout3).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText3)).setText("");
                } else if (this.selectedPhotoButtonNo == 4) {
                    fileType4 = FILETYPE_SELECT_PHOTO;
                    photoImg4.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout4).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText4)).setText("");
                } else if (this.selectedPhotoButtonNo == 5) {
                    fileType5 = FILETYPE_SELECT_PHOTO;
                    photoImg5.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout5).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText5)).setText("");
                } else if (this.selectedPhotoButtonNo == 6) {
                    fileType6 = FILETYPE_SELECT_PHOTO;
                    photoImg6.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout6).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText6)).setText("");
                } else if (this.selectedPhotoButtonNo == 7) {
                    fileType7 = FILETYPE_SELECT_PHOTO;
                    photoImg7.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout7).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText7)).setText("");
                } else if (this.selectedPhotoButtonNo == 8) {
                    fileType8 = FILETYPE_SELECT_PHOTO;
                    photoImg8.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout8).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText8)).setText("");
                } else if (this.selectedPhotoButtonNo == 9) {
                    fileType9 = FILETYPE_SELECT_PHOTO;
                    photoImg9.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout9).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText9)).setText("");
                } else if (this.selectedPhotoButtonNo == 10) {
                    fileType10 = FILETYPE_SELECT_PHOTO;
                    photoImg10.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout10).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText10)).setText("");
                } else if (this.selectedPhotoButtonNo == 11) {
                    fileType11 = FILETYPE_SELECT_PHOTO;
                    photoImg11.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout11).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText11)).setText("");
                } else if (this.selectedPhotoButtonNo == 12) {
                    fileType12 = FILETYPE_SELECT_PHOTO;
                    photoImg12.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout12).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText12)).setText("");
                } else if (this.selectedPhotoButtonNo == 13) {
                    fileType13 = FILETYPE_SELECT_PHOTO;
                    photoImg13.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout13).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText13)).setText("");
                } else if (this.selectedPhotoButtonNo == 14) {
                    fileType14 = FILETYPE_SELECT_PHOTO;
                    photoImg14.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout14).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText14)).setText("");
                } else if (this.selectedPhotoButtonNo == 15) {
                    fileType15 = FILETYPE_SELECT_PHOTO;
                    photoImg15.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout15).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText15)).setText("");
                }
            } catch (FileNotFoundException e) {
                // Errors are only logged, and nothing is shown to the user.
                Log.e("SubscriptionActivity", e.getMessage());
            } catch (IOException e) {
                Log.e("SubscriptionActivity", e.getMessage());
            }
        }
    }

//選択された動画のパスとファイル名を保持し、サムネイルを表示します。
    private void selectVideo(Uri uri) {
        // A null uri does nothing, leaving the slot's previous selection in place.
        if (uri != null) {
            Cursor cursor;
            String filePath;
            String fileName;
            String[] columns = {MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media._ID, MediaStore.Video.Media.MIME_TYPE};
            cursor = getContentResolver().query(uri, columns, null, null, null);
            cursor.moveToFirst();
            int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int displayNameColumn
                    = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);

            String mimeType = cursor.getString(cursor.getColumnIndex(columns[2]));
            long id = cursor.getLong(idColumn);

            // A nonzero id is turned into a MediaStore video content URI. Otherwise the URI
            // received here is stored as the path unchanged.
            if(id != 0){
                Uri contentUri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                filePath = contentUri.toString();
            }else{
                filePath = uri.toString();
            }

            // For a key found in VIDEO_MAP the stored name is the generic "default." plus the
            // mapped extension. For any other value the provider's display name is used.
            if(MyMimeTypeUtils.VIDEO_MAP.containsKey(mimeType)){
                fileName = "default." + MyMimeTypeUtils.VIDEO_MAP.get(mimeType);
            }else{
                fileName = cursor.getString(displayNameColumn);
            }

            if (selectedPhotoButtonNo == 1){
                photoFilePath = filePath;
                photoFileName = fileName;
            }else if (selectedPhotoButtonNo == 2){
                photoFilePath2 = filePath;
                photoFileName2 = fileName;
            }else if (selectedPhotoButtonNo == 3){
                photoFilePath3 = filePath;
                photoFileName3 = fileName;
            }else if (selectedPhotoButtonNo == 4){
                photoFilePath4 = filePath;
                photoFileName4 = fileName;
            }else if (selectedPhotoButtonNo == 5){
                photoFilePath5 = filePath;
                photoFileName5 = fileName;
            }else if (selectedPhotoButtonNo == 6){
                photoFilePath6 = filePath;
                photoFileName6 = fileName;
            }else if (selectedPhotoButtonNo == 7){
                photoFilePath7 = filePath;
                photoFileName7 = fileName;
            }else if (selectedPhotoButtonNo == 8){
                photoFilePath8 = filePath;
                photoFileName8 = fileName;
            }else if (selectedPhotoButtonNo == 9){
                photoFilePath9 = filePath;
                photoFileName9 = fileName;
            }else if (selectedPhotoButtonNo == 10){
                photoFilePath10 = filePath;
                photoFileName10 = fileName;
            }else if (selectedPhotoButtonNo == 11){
                photoFilePath11 = filePath;
                photoFileName11 = fileName;
            }else if (selectedPhotoButtonNo == 12){
                photoFilePath12 = filePath;
                photoFileName12 = fileName;
            }else if (selectedPhotoButtonNo == 13){
                photoFilePath13 = filePath;
                photoFileName13 = fileName;
            }else if (selectedPhotoButtonNo == 14){
                photoFilePath14 = filePath;
                photoFileName14 = fileName;
            }else if (selectedPhotoButtonNo == 15){
                photoFilePath15 = filePath;
                photoFileName15 = fileName;
            }
            // Every value needed from the row is read before this close. The thumbnail work below
            // uses only filePath.
            cursor.close();
            // Target box is the window minus 60 px per dimension. Below, the side matching the
            // frame's longer edge is kept and the other follows the aspect ratio. For example, a
            // 1080x1920 window gives 1020x1860, and a 1920x1080 frame (ratio ≈ 1.778) is scaled to
            // 1020x574.
            int reqWidth = windowWidth - 60;
            int reqHeight = windowHeight - 60;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            Bitmap thumbnail = null;
            try {
                retriever.setDataSource(getApplicationContext(), Uri.parse(filePath));
                // Takes the sync frame closest to 1,000,000 µs, which is one second into the
                // video.
                thumbnail = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                int width = thumbnail.getWidth();
                int height = thumbnail.getHeight();
                float aspectRatio = width / (float) height;
                if (width > height) {
                    reqHeight = Math.round(reqWidth / aspectRatio);
                } else {
                    reqWidth = Math.round(reqHeight * aspectRatio);
                }
                Matrix matrix = new Matrix();
                matrix.postScale(reqWidth / (float) width, reqHeight / (float) height);
                thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, width, height, matrix, true);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // fileType 1 marks the slot as a video, the same value onActivityResult stores for
            // request code 1. Showing the thumbnail layout clears the slot's file name text.
            if (selectedPhotoButtonNo == 1){
                fileType1 = FILETYPE_SELECT_MOVIE;
                photoImg.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText)).setText("");
            }else if (selectedPhotoButtonNo == 2){
                fileType2 = FILETYPE_SELECT_MOVIE;
                photoImg2.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout2).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText2)).setText("");
            }else if (selectedPhotoButtonNo == 3){
                fileType3 = FILETYPE_SELECT_MOVIE;
                photoImg3.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout3).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText3)).setText("");
            }else if (selectedPhotoButtonNo == 4){
                fileType4 = FILETYPE_SELECT_MOVIE;
                photoImg4.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout4).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText4)).setText("");
            }else if (selectedPhotoButtonNo == 5){
                fileType5 = FILETYPE_SELECT_MOVIE;
                photoImg5.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout5).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText5)).setText("");
            }else if (selectedPhotoButtonNo == 6){
                fileType6 = FILETYPE_SELECT_MOVIE;
                photoImg6.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout6).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText6)).setText("");
            }else if (selectedPhotoButtonNo == 7){
                fileType7 = FILETYPE_SELECT_MOVIE;
                photoImg7.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout7).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText7)).setText("");
            }else if (selectedPhotoButtonNo == 8){
                fileType8 = FILETYPE_SELECT_MOVIE;
                photoImg8.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout8).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText8)).setText("");
            }else if (selectedPhotoButtonNo == 9){
                fileType9 = FILETYPE_SELECT_MOVIE;
                photoImg9.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout9).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText9)).setText("");
            }else if (selectedPhotoButtonNo == 10){
                fileType10 = FILETYPE_SELECT_MOVIE;
                photoImg10.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout10).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText10)).setText("");
            }else if (selectedPhotoButtonNo == 11){
                fileType11 = FILETYPE_SELECT_MOVIE;
                photoImg11.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout11).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText11)).setText("");
            }else if (selectedPhotoButtonNo == 12){
                fileType12 = FILETYPE_SELECT_MOVIE;
                photoImg12.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout12).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText12)).setText("");
            }else if (selectedPhotoButtonNo == 13){
                fileType13 = FILETYPE_SELECT_MOVIE;
                photoImg13.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout13).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText13)).setText("");
            }else if (selectedPhotoButtonNo == 14){
                fileType14 = FILETYPE_SELECT_MOVIE;
                photoImg14.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout14).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText14)).setText("");
            }else if (selectedPhotoButtonNo == 15){
                fileType15 = FILETYPE_SELECT_MOVIE;
                photoImg15.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout15).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText15)).setText("");
            }
        }
    }

    /**
     * From Q the photo launcher is used. Older versions use ACTION_PICK with request code 3, which
     * onActivityResult treats as an image.
     */
    private void pickFilenameFromGalleryPhoto(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mGetPhotoContent.launch("image/*");
        }else{
            Intent intentPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intentPhoto.setType("image/*");
            startActivityForResult(intentPhoto, 3);
        }
    }

    /**
     * Older versions use request code 1, which onActivityResult treats as a video and handles
     * through the video thumbnail branch.
     */
    private void pickFilenameFromGalleryMovie(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mGetMovieContent.launch("video/*");
        }else{
            Intent intentMovie = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intentMovie.setType("video/*");
            startActivityForResult(intentMovie, 1);
        }
    }

    /**
     * Uses the launcher on every version, so this result never passes through onActivityResult.
     */
    private void pickFilenameFromGalleryOther(){
        Intent intentOther = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intentOther.addCategory(Intent.CATEGORY_OPENABLE);
        intentOther.setType("*/*");
        mGetOtherContent.launch(intentOther);
    }

    /**
     * Request 10 is handled first and returns early, so it never reaches super or the file
     * handling below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        //コンテンツ広告から戻った時のみ
        if (requestCode == RESULT_KOUKOKU_CODE) {
            if (resultCode == RESULT_OK) {
                hasKoukokuFinished = true;
                accessInfo.callAccessLogApiWithParam("\u5fdc\u52df\u5e83\u544a\u8868\u793a\u5b8c\u4e86", String.valueOf(selectData.getId()));
                // afterRecreateByKoukoku runs only while the confirm layout is hidden.
                if(subscriptionConfirmLayout.getVisibility() == View.GONE) {
                    afterRecreateByKoukoku();
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling switches back from the confirm view to the contribution view. Result
                // codes other than OK or CANCELED change nothing.
                subscriptionConfirmLayout.setVisibility(View.GONE);
                subscriptionContributionLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled or failed pick keeps whatever the slot already held.
        if (resultCode != RESULT_OK) return;

        Bitmap bmpCheck = null;
        // Only request codes 1 (video) and 3 (image) go on. Any other code ends here.
        switch (requestCode) {
            case 1:
            case 3:
                try {
                    bmpCheck = MediaStore.Images.Media.getBitmap(getContentResolver(), null);
                } catch (Exception e) {
                }

                if (intent == null && bmpCheck != null && bmpCheck.getByteCount() == 0) {
                    return;
                }
                break;
            default:
                return;
        }

        // DATA is the media file's path on storage. Both the stored path and the stored name take
        // this same value.
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Log.d("filePathColumn-length", String.valueOf(filePathColumn.length));
        Cursor cursor;

        if (intent == null && bmpCheck.getByteCount() != 0) {
            cursor = getContentResolver().query(null, filePathColumn, null, null, null);
        } else {
            Uri photoUri = intent.getData();
            // content リゾルバからメディア DB を検索します。
            cursor = getContentResolver().query(photoUri, filePathColumn, null, null, null);
        }
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String filePath = "";
        String fileName = "";

        if (selectedPhotoButtonNo == 1){
            fileName = cursor.getString(columnIndex);
            filePath = cursor.getString(columnIndex);
            photoFilePath = filePath;
            photoFileName = fileName;
            // The request code becomes the slot's type, 1 for video and 3 for image.
            fileType1 = requestCode;
        }else if (selectedPhotoButtonNo == 2){
            fileName = cursor.getString(columnIndex);
            filePath = cursor.getString(columnIndex);
            photoFilePath2 = filePath;
            photoFileName2 = fileName;
            fileType2 = requestCode;
        }else if (selectedPhotoButtonNo == 3){
            fileName = cursor.getString(columnIndex);
            filePath = cursor.getString(columnIndex);
            photoFilePath3 = filePath;
            photoFileName3 = fileName;
            fileType3 = requestCode;
        }else if (selectedPhotoButtonNo == 4){
            fileName = cursor.getString(columnIndex);
            filePath = cursor.getString(columnIndex);
            photoFilePath4 = filePath;
            photoFileName4 = fileName;
            fileType4 = requestCode;
        }else if (selectedPhotoButtonNo == 5){
            fileName = cursor.getString(columnIndex);
            filePath = cursor.getString(columnIndex);
            photoFilePath5 = filePath;
            photoFileName5 = fileName;
            fileType5 = requestCode;
        }else if (selectedPhotoButtonNo == 6){
            fileName = cursor.getString(columnIndex);
            filePath = cursor.getString(columnIndex);
            photoFilePath6 = filePath;
            photoFileName6 = fileName;
            fileType6 = requestCode;
        }else if (selectedPhotoButtonNo == 7){
            fileName = cursor.getString(columnIndex);
            filePath = cursor.getString(columnIndex);
            photoFilePath7 = filePath;
            photoFileName7 = fileName;
            fileType7 = requestCode;
        }else if (selectedPhotoButtonNo == 8){
            fileName = cursor.getString(columnIndex);
            filePath = cursor.getString(columnIndex);
            photoFilePath8 = filePath;
            photoFileName8 = fileName;
            fileType8 = requestCode;
        }else if (selectedPhotoButtonNo == 9){
            fileName = cursor.getString(columnIndex);
            filePath = cursor.getString(columnIndex);
            photoFilePath9 = filePath;
            photoFileName9 = fileName;
            fileType9 = requestCode;
        }else if (selectedPhotoButtonNo == 10){
            fileName = cursor.getString(columnIndex);
            filePath = cursor.getString(columnIndex);
            photoFilePath10 = filePath;
            photoFileName10 = fileName;
            fileType10 = requestCode;
        }else if (selectedPhotoButtonNo == 11){
            fileName = cursor.getString(columnIndex);
            filePath = cursor.getString(columnIndex);
            photoFilePath11 = filePath;
            photoFileName11 = fileName;
            fileType11 = requestCode;
        }else if (selectedPhotoButtonNo == 12){
            fileName = cursor.getString(columnIndex);
            filePath = cursor.getString(columnIndex);
            photoFilePath12 = filePath;
            photoFileName12 = fileName;
            fileType12 = requestCode;
        }else if (selectedPhotoButtonNo == 13){
            fileName = cursor.getString(columnIndex);
            filePath = cursor.getString(columnIndex);
            photoFilePath13 = filePath;
            photoFileName13 = fileName;
            fileType13 = requestCode;
        }else if (selectedPhotoButtonNo == 14){
            fileName = cursor.getString(columnIndex);
            filePath = cursor.getString(columnIndex);
            photoFilePath14 = filePath;
            photoFileName14 = fileName;
            fileType14 = requestCode;
        }else if (selectedPhotoButtonNo == 15){
            fileName = cursor.getString(columnIndex);
            filePath = cursor.getString(columnIndex);
            photoFilePath15 = filePath;
            photoFileName15 = fileName;
            fileType15 = requestCode;
        }
        cursor.close();

        Bitmap bmpThumb = null;

        switch (requestCode) {
            case 1:
                // Before Q the thumbnail is built from the file path. From Q on it is loaded
                // through the content resolver inside a reqWidth square. An IOException is logged
                // and leaves bmpThumb null.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    bmpThumb = ThumbnailUtils.createVideoThumbnail(filePath,1);
                } else {
                    try{
                        int reqWidth = windowWidth - 60;
                        bmpThumb = getApplicationContext().getContentResolver().loadThumbnail(Uri.parse(filePath), new Size(reqWidth, reqWidth), null);
                    } catch (IOException e) {
                        Log.e("SubscriptionActivity", e.getMessage(), e);
                    }
                }
                break;
            case 3:
                // ビットマップファクトリー
                BitmapFactory.Options options = new BitmapFactory.Options();

                // 画像の大きさを取得
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);

                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;
                // Ratio of the image to the display area in each dimension, using the same 60 px
                // margin. For example, a 4000x3000 image on a 720x1280 window gives 4000/660 ≈
                // 6.06 and 3000/1220 ≈ 2.46.
                float widthRatio = (float)imageWidth/(windowWidth-60);
                float heightRatio = (float)imageHeight/(windowHeight-60);

                // Subsampling happens only when the image is more than twice the display area in
                // both directions. A 4000x3000 image on a 1080x1920 window gives 3.92 and 1.61, so
                // it is decoded at full size.
                if(widthRatio > 2f && heightRatio > 2f){
                    // 画像の表示サイズに近い大きさを計算
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    // The smaller ratio is used so the sampled image stays at least as large as
                    // the display area in both dimensions. In the example, scale 2.46 floors to 2.
                    float scale = (widthRatio > heightRatio) ? heightRatio : widthRatio;
                    int scaleFloor = (int)Math.floor( scale );
                    // inSampleSize ends as the largest power of two not above scaleFloor. For
                    // example, floor 5 gives 4 and floor 2 gives 2, so a 4000x3000 image decodes
                    // to 2000x1500. The loop always runs at least once because both ratios exceed
                    // 2.
                    for( int s = 2; s <= scaleFloor; s*=2 ) {
                        options2.inSampleSize = s;
                    }

                    // Bitmapオブジェクトを生成
                    bmpThumb = BitmapFactory.decodeFile( filePath, options2 );
                    Log.v("image", "Sample Size: 1/" + options2.inSampleSize );
                }else{
                    // Small images are decoded at full resolution.
                    bmpThumb = BitmapFactory.decodeFile(filePath);
                }


                break;
        }

        // bmpThumb may be null here, for example after a failed decode, and setting null clears
        // the slot's image. The layout is made visible either way.
        if (selectedPhotoButtonNo == 1){
            photoImg.setImageBitmap(bmpThumb);
            findViewById(R.id.ssThumbLayout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ssFileNameText)).setText("");
        }else if (selectedPhotoButtonNo == 2){
            photoImg2.setImageBitmap(bmpThumb);
            findViewById(R.id.ssThumbLayout2).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ssFileNameText2)).setText("");
        }else if (selectedPhotoButtonNo == 3){
            photoImg3.setImageBitmap(bmpThumb);
            findViewById(R.id.ssThumbLayout3).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ssFileNameText3)).setText("");
        }else if (selectedPhotoButtonNo == 4){
            photoImg4.setImageBitmap(bmpThumb);
            findViewById(R.id.ssThumbLayout4).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ssFileNameText4)).setText("");
        }else if (selectedPhotoButtonNo == 5){
            photoImg5.setImageBitmap(bmpThumb);
            findViewById(R.id.ssThumbLayout5).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ssFileNameText5)).setText("");
        }else if (selectedPhotoButtonNo == 6){
            photoImg6.setImageBitmap(bmpThumb);
            findViewById(R.id.ssThumbLayout6).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ssFileNameText6)).setText("");
        }else if (selectedPhotoButtonNo == 7){
            photoImg7.setImageBitmap(bmpThumb);
            findViewById(R.id.ssThumbLayout7).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ssFileNameText7)).setText("");
        }else if (selectedPhotoButtonNo == 8){
            photoImg8.setImageBitmap(bmpThumb);
            findViewById(R.id.ssThumbLayout8).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ssFileNameText8)).setText("");
        }else if (selectedPhotoButtonNo == 9){
            photoImg9.setImageBitmap(bmpThumb);
            findViewById(R.id.ssThumbLayout9).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ssFileNameText9)).setText("");
        }else if (selectedPhotoButtonNo == 10){
            photoImg10.setImageBitmap(bmpThumb);
            findViewById(R.id.ssThumbLayout10).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ssFileNameText10)).setText("");
        }else if (selectedPhotoButtonNo == 11){
            photoImg11.setImageBitmap(bmpThumb);
            findViewById(R.id.ssThumbLayout11).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ssFileNameText11)).setText("");
        }else if (selectedPhotoButtonNo == 12){
            photoImg12.setImageBitmap(bmpThumb);
            findViewById(R.id.ssThumbLayout12).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ssFileNameText12)).setText("");
        }else if (selectedPhotoButtonNo == 13){
            photoImg13.setImageBitmap(bmpThumb);
            findViewById(R.id.ssThumbLayout13).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ssFileNameText13)).setText("");
        }else if (selectedPhotoButtonNo == 14){
            photoImg14.setImageBitmap(bmpThumb);
            findViewById(R.id.ssThumbLayout14).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ssFileNameText14)).setText("");
        }else if (selectedPhotoButtonNo == 15){
            photoImg15.setImageBitmap(bmpThumb);
            findViewById(R.id.ssThumbLayout15).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ssFileNameText15)).setText("");
        }
    }

	/**
	 * 都道府県リスト取得
	 */
	private void loadPrefData(Bundle savedInstanceState) {
		new AsyncTask<Void, Void, String> () {
			@Override
			protected String doInBackground(Void... arg0) {
				HttpManager httpManager = new HttpManager();
				String response = null;
				try {
					response = httpManager.doGet("https://app.example/api/interface/get_pref_list.php");
				} catch (IOException e) {
					Log.e("SubscriptionActivity", e.getMessage(), e);
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				// A null result covers an IOException from doGet; parse failures below lead to the
				// same error dialog.
				if (result == null) {
					// 通信エラーダイアログを表示する
					showServerErrorDialog();
					return;
				}
				try {
					// JSON文字列からJSONオブジェクトを作成する
					JSONArray json = new JSONArray(result);
					ArrayList<String[]> prefList = new ArrayList<>();
					String prefCode;
					String prefName;
					int length = json.length();
					for (int i = 0; i < length; i++) {
						JSONObject obj = (JSONObject) json.get(i);
						prefCode = JSONUtils.optString(obj, "prefcode", "");
						// Entries without a code are skipped and take no spinner position, which
						// shifts every later position relative to the code-minus-one rule used in
						// createAreaSpinner.
						if ( prefCode.equals("")) {
							continue;
						}
						prefName = JSONUtils.optString(obj, "prefname", "");

						prefList.add(new String[]{prefCode, prefName});
					}
					mPrefList = prefList;

					// The cities are loaded only after the prefecture list is stored, because
					// createAreaSpinner needs both mPrefList and the per-prefecture city lists in
					// the model.
					loadCityData(savedInstanceState);

				} catch (JSONException e) {
					showServerErrorDialog();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 市区町村リスト取得
	 */
	private void loadCityData(Bundle savedInstanceState) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HttpManager httpManager = new HttpManager();
				String response = null;
				try {
					response = httpManager.doGet("https://app.example/api/interface/get_city_list.php");
				} catch (IOException e) {
					Log.e("SubscriptionActivity", e.getMessage(), e);
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result == null) {
					// 通信エラーダイアログを表示する
					showServerErrorDialog();
					return;
				}
				try {
					// JSON文字列からJSONオブジェクトを作成する
					JSONArray json = new JSONArray(result);
					String cityCode;
					String cityName;
					ArrayList<String[]> cityList;
					int length = json.length();
					// The whole city array is rescanned once per main prefecture, so parsing costs
					// prefectures times cities.
					for (String mainPrefCode : AppModel.MAIN_PREF_CODE_INFO.keySet()) {
						cityList = new ArrayList<>();
						for (int i = 0; i < length; i++) {
							JSONObject obj = (JSONObject) json.get(i);
							cityCode = JSONUtils.optString(obj, "citycode", "");
							if ( cityCode.equals("")) {
								continue;
							}
							cityName = JSONUtils.optString(obj, "cityname", "");
							// A city belongs to a prefecture when its first two characters equal
							// the prefecture code; for example, "4013000" goes under "40". Every
							// non-empty city code must have at least two characters.
							if (mainPrefCode.equals(cityCode.substring(0, 2))) {
								cityList.add(new String[]{cityCode, cityName});
							}
						}
						((CustomApplication)getApplicationContext()).getModel().setCityList(mainPrefCode, cityList);
					}

					// The city lists are already saved to the model at this point, even when the
					// prefecture list turns out to be empty.
					if (mPrefList == null || mPrefList.size() == 0) {
						showServerErrorDialog();
						return;
					}
					createAreaSpinner(savedInstanceState);
				} catch (JSONException e) {
					showServerErrorDialog();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 選択エリア都道府県・市区町村spnner作成
	 */
	private void createAreaSpinner(Bundle savedInstanceState) {

		selectPrefSp = (Spinner) findViewById(R.id.subscriptionPrefSp);
		selectCitySp = (Spinner) findViewById(R.id.subscriptionCitySp);

		final PairAdapter selectedPrefAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		if (mPrefList.size() == 0) {
			return;
		}
		for (int i = 0; i < mPrefList.size(); i++) {
			selectedPrefAdapter.add(new KeyValuePair(
				mPrefList.get(i)[0], mPrefList.get(i)[1]));
		}
		selectedPrefAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		selectPrefSp.setAdapter(selectedPrefAdapter);
		selectPrefSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// 市区町村リストがない都道府県の場合は市区町村textを表示
				if (cityAdapterMap.containsKey(position)) {
					cityText.setVisibility(View.GONE);
					cityText.setText("");
					// The adapter is swapped only when it differs, since setSpinner resets the
					// selection to 0. The listener also fires after the selection is set in code,
					// so an unconditional swap would drop the saved or restored city.
					if (!selectCitySp.getAdapter().equals(cityAdapterMap.get(position))) {
						setSpinner(selectCitySp, cityAdapterMap.get(position));
					}
					findViewById(R.id.ssCitySpParent).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.ssCitySpParent).setVisibility(View.GONE);
					// This returns to the empty-key placeholder, so no city from another
					// prefecture stays selected while the text field is in use.
					selectCitySp.setSelection(0);
					cityText.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// nop
			}
		});

		// 回転時は再表示時は都道府県選択indexを保持
		if (savedInstanceState != null) {
			selectPrefSp.setSelection(savedInstanceState.getInt("PRIZE_PREF"));
		}

		KeyValuePair selectedCityItem = null;

		// 保存済みの市区町村コード（未設定時は4013000）
		String cityCode = SpAppPref.getPref(this).getString("CITY_CODE", "4013000");

		// Map作成
		for (Map.Entry<String, Integer> e : AppModel.MAIN_PREF_CODE_INFO.entrySet()) {

			final PairAdapter cityAdapter = new PairAdapter(this, R.layout.rnb_spinner);
			// Position 0 is a placeholder with an empty key, meaning no city is chosen; setSpinner
			// always lands on it.
			cityAdapter.add(new KeyValuePair("", "市町村"));
			ArrayList<String[]> cityList = ((CustomApplication)getApplicationContext()).getModel().getCityList(e.getKey());

			if (cityList != null) {
				KeyValuePair cityItem;
				for (int i = 0; i < cityList.size(); i++) {
					cityItem = new KeyValuePair(cityList.get(i)[0], cityList.get(i)[1]);
					cityAdapter.add(cityItem);
					if (cityItem.getKey().equals(cityCode)) {
						selectedCityItem = cityItem;
					}
				}
			}
			cityAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
			cityAdapterMap.put(e.getValue(), cityAdapter);
		}


		// With no main prefectures configured, the city spinner gets no adapter and none of the
		// selection restore below runs.
		if (cityAdapterMap.size() == 0) {
			return;
		}

		// 39 is the position that the default PREF_CODE "40" maps to (40 - 1). This is only the
		// initial adapter; the saved prefecture may replace it below.
		setSpinner(selectCitySp, cityAdapterMap.get(AppModel.MAIN_PREF_POS));
		selectCitySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// nop
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// nop
			}
		});


		String prefCode = SpAppPref.getPref(this).getString("PREF_CODE", "40");
		if (!StringUtils.isEmptyTrm(prefCode)) {
			// A saved prefecture code maps to a spinner position by subtracting one, so "40" gives
			// 39. This holds only if the prefecture list is ordered by code from 1 with no gaps. A
			// non-numeric code throws NumberFormatException here.
			int selectPrefPos = Integer.parseInt(prefCode) - 1;
			// 回転時は都道府県選択indexを保持
			if (savedInstanceState != null) {
				// A saved instance state index takes precedence over the stored prefecture code.
				selectPrefPos = savedInstanceState.getInt("PRIZE_PREF");
			}
			if (cityAdapterMap.containsKey(selectPrefPos)) {
				PairAdapter adapter = cityAdapterMap.get(selectPrefPos);
				setSpinner(selectCitySp, adapter);
				int indexOfSelected = adapter.getPosition(selectedCityItem);
				selectCitySp.setSelection(indexOfSelected);
			}
			// Setting the prefecture here later triggers onItemSelected, which keeps the city
			// adapter already chosen above because it is the same instance.
			selectPrefSp.setSelection(selectPrefPos);
		} else {
			selectPrefSp.setSelection(AppModel.MAIN_PREF_POS);
		}

		// 回転時は再表示時は市区町村選択indexを保持するため、再設定を行う
		if (savedInstanceState != null) {
			// Restored last because every setSpinner call above resets the city selection to 0;
			// restoring it earlier would be overwritten.
			selectCitySp.setSelection(savedInstanceState.getInt("PRIZE_CITY_CODE"));
		}

	}

	/**
	 * 選択エリア都道府県・市区町村spnnerに内容を設定
	 * @param spinner 設定対象スピナー
	 * @param pairAdapter 設定対象アダプター
	 */
	private void setSpinner(Spinner spinner, PairAdapter pairAdapter) {
		spinner.setAdapter(pairAdapter);
		spinner.setSelection(0);
	}

	/**
	 * 血液型spnner作成
	 */
	private void createBloodSp() {
		final PairAdapter selectedBloodAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		// Position 0 is a blank entry with an empty key, meaning not chosen.
		selectedBloodAdapter.add(new KeyValuePair("", ""));
		for (int i = 0; i < BLOOD_LIST.length; i++) {
			selectedBloodAdapter.add(new KeyValuePair(BLOOD_LIST_KEY[i], BLOOD_LIST[i]));
		}
		selectedBloodAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		selectBloodSp = (Spinner) findViewById(R.id.subscriptionBloodSp);
		selectBloodSp.setAdapter(selectedBloodAdapter);
		selectBloodSp.setSelection(0);
		selectBloodSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// nop
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// nop
			}
		});
	}

	/**
	 * 性別spnner作成
	 */
	private void createSexSp() {
		final PairAdapter selectedSexAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		selectedSexAdapter.add(new KeyValuePair("", ""));
		for (int i = 0; i < SEX_LIST.length; i++) {
			selectedSexAdapter.add(new KeyValuePair(SEX_LIST_KEY[i], SEX_LIST[i]));
		}
		selectedSexAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		selectSexSp = (Spinner) findViewById(R.id.subscriptionSexSp);
		selectSexSp.setAdapter(selectedSexAdapter);
		String sex = SpAppPref.getPref(this).getString("SEX", "");
		if (!StringUtils.isEmptyTrm(sex)) {
			// The stored value is shifted by one for the blank entry at position 0, so "0" selects
			// position 1.
			selectSexSp.setSelection(Integer.parseInt(sex) + 1);
		} else {
			selectSexSp.setSelection(0);
		}
		selectSexSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// nop
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// nop
			}
		});
	}

	/**
	 * 年齢spnner作成
	 */
	private void createAgeSpinner() {
		final PairAdapter selectAgePrizeAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		selectAgePrizeAdapter.add(new KeyValuePair("", ""));
		for (int i = 0; i <= 125; i++) {
			selectAgePrizeAdapter.add(new KeyValuePair(String.valueOf(i), String.valueOf(i)+"歳"));
		}
		selectAgePrizeAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		selectAgeSp = (Spinner) findViewById(R.id.subscriptionAgeSp);
		selectAgeSp.setAdapter(selectAgePrizeAdapter);
		String date = SpAppPref.getPref(this).getString("BIRTHDATE", "");
		if (!StringUtils.isEmptyTrm(date)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String nowDate = sdf.format(new Date());
			// 年齢計算
			int age = (Integer.parseInt(nowDate)-Integer.parseInt(date))/10000;
			selectAgeSp.setSelection(age + 1);
		} else {
			// 初期選択は空白
			selectAgeSp.setSelection(0);
		}
		selectAgeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				//nop
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// nop
			}
		});
	}

	/**
	 * 職業spnner作成
	 */
	private void createOccupationSpinner() {
		final PairAdapter selectedOccupationAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		selectedOccupationAdapter.add(new KeyValuePair("", ""));
		for (int i = 0; i < AppModel.OCCUPATION.length; i++) {
			// Keys are 1-based so that each key equals its spinner position, with 0 left for the
			// blank entry.
			selectedOccupationAdapter.add(new KeyValuePair(String.valueOf(i + 1), AppModel.OCCUPATION[i]));
		}
		selectedOccupationAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		occupationSp = (Spinner) findViewById(R.id.subscriptionOccupationSp);
		occupationSp.setAdapter(selectedOccupationAdapter);
		// The stored int is used directly as the spinner position; the default 0 selects the blank
		// entry.
		int occupation = SpAppPref.getPref(this).getInt("OCCUPATION", 0);
		occupationSp.setSelection(occupation);
	}

	/**
	 * 年収spnner作成
	 */
	private void createIncomeSpinner() {
		final PairAdapter selectedIncomeAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		selectedIncomeAdapter.add(new KeyValuePair("", ""));
		for (int i = 0; i < AppModel.INCOME.length; i++) {
			selectedIncomeAdapter.add(new KeyValuePair(String.valueOf(i + 1), AppModel.INCOME[i]));
		}
		selectedIncomeAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		incomeSp = (Spinner) findViewById(R.id.subscriptionIncomeSp);
		incomeSp.setAdapter(selectedIncomeAdapter);
		int income = SpAppPref.getPref(this).getInt("INCOME", 0);
		incomeSp.setSelection(income);
	}

	/**
	 * 世帯構成spnner作成
	 */
	private void createStructureSpinner() {
		final PairAdapter selectedStructureAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		selectedStructureAdapter.add(new KeyValuePair("", ""));
		for (int i = 0; i < AppModel.STRUCTURE.length; i++) {
			selectedStructureAdapter.add(new KeyValuePair(String.valueOf(i + 1), AppModel.STRUCTURE[i]));
		}
		selectedStructureAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		structureSp = (Spinner) findViewById(R.id.subscriptionStructureSp);
		structureSp.setAdapter(selectedStructureAdapter);
		int structure = SpAppPref.getPref(this).getInt("STRUCTURE", 0);
		structureSp.setSelection(structure);
	}

	/**
	 * 住居形態spnner作成
	 */
	private void createHousingSpinner() {
		final PairAdapter selectedHousingAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		selectedHousingAdapter.add(new KeyValuePair("", ""));
		for (int i = 0; i < AppModel.HOUSING.length; i++) {
			selectedHousingAdapter.add(new KeyValuePair(String.valueOf(i + 1), AppModel.HOUSING[i]));
		}
		selectedHousingAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		housingSp = (Spinner) findViewById(R.id.subscriptionHousingSp);
		housingSp.setAdapter(selectedHousingAdapter);
		int housing = SpAppPref.getPref(this).getInt("HOUSING", 0);
		housingSp.setSelection(housing);
	}

	/**
	 * 世代spnner作成
	 */
	private void createGenerationSpinner() {
		final PairAdapter selectedGenerationAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		selectedGenerationAdapter.add(new KeyValuePair("", ""));
		for (int i = 0; i < AppModel.GENERATION.length; i++) {
			selectedGenerationAdapter.add(new KeyValuePair(String.valueOf(i + 1), AppModel.GENERATION[i]));
		}
		selectedGenerationAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		generationSp = (Spinner) findViewById(R.id.subscriptionGenerationSp);
		generationSp.setAdapter(selectedGenerationAdapter);
		int generation = SpAppPref.getPref(this).getInt("GENERATION", 0);
		generationSp.setSelection(generation);
	}

	/**
	 * 関心領域checkbox作成
	 */
	private void setInterestCheckBox() {
		// The index is 1-based and must match the checkbox ids ssInterest1 to ssInterestN and the
		// pref keys INTEREST1 to INTERESTN; every index needs a view in the layout.
		for (int i=1; i <= AppModel.INTEREST.length; i++) {
			boolean isChk = SpAppPref.getPref(this).getBoolean("INTEREST" + i, false);
			CheckBox cb = (CheckBox) findViewById(getResources().getIdentifier("ssInterest" + i, "id", getPackageName()));
			cb.setChecked(isChk);
		}
	}

	/**
	 * 趣味・嗜好checkbox作成
	 */
	private void setHobbyCheckBox() {
		// The same 1-based rule applies to the ssHobby ids and the HOBBY pref keys.
		for (int i=1; i <= AppModel.HOBBY.length; i++) {
			boolean isChk = SpAppPref.getPref(this).getBoolean("HOBBY" + i, false);
			CheckBox cb = (CheckBox) findViewById(getResources().getIdentifier("ssHobby" + i, "id", getPackageName()));
			cb.setChecked(isChk);
		}
	}

	/**
	 * 戻るorHOME戻り時のアラート作成
	 */
	private void createHomeAlertDialog() {
		// 前の画面へ戻る確認ダイアログ
		dispHomeDialog = new AlertDialog.Builder(this);
		dispHomeDialog.setTitle(R.string.subscription_alert_title_backhome);
		dispHomeDialog.setMessage(R.string.backhome_alert_msg_subscription);
		dispHomeDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The analytics event depends on which layout is showing. If neither layout is
				// visible, no event is logged, but the activity still finishes.
				if (subscriptionContributionLayout.getVisibility() == View.VISIBLE) {
					mFirebaseAnalytics.logEvent("kbc_prize_input_prev", new Bundle());
				} else if (subscriptionConfirmLayout.getVisibility() == View.VISIBLE) {
					mFirebaseAnalytics.logEvent("kbc_prize_confirm_prev", new Bundle());
				}
				// 前の画面戻る
				finish();
			}
		});
		dispHomeDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nop
			}
		});
		dispHomeDialog.create();

		// HOME画面へ戻る確認ダイアログ
		dispHomeDialog2 = new AlertDialog.Builder(this);
		dispHomeDialog2.setTitle(R.string.subscription_alert_title_backhome);
		dispHomeDialog2.setMessage("HOME画面に戻りますか？");
		dispHomeDialog2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// HOMEタブへ戻る
				CustomApplication.returnHomeTab(SubscriptionActivity.this);
			}
		});
		dispHomeDialog2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nop
			}
		});
		dispHomeDialog2.create();

	}

	/**
	 * 応募プレゼントspinner作成
	 */
	private void createPresentSpinner() {

		final PairAdapter selectedPresentPrizeAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		selectedPresentPrizeAdapter.add(new KeyValuePair("", ""));
		List<SubscriptionPresentData> present = selectData.getPresent();

		for (int i = 0; i < present.size(); i++) {
			selectedPresentPrizeAdapter.add(new KeyValuePair(
					present.get(i).getPresentNo(),
					present
						.get(i)
						.getPresentName()));
		}

		selectedPresentPrizeAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		selectPresentSp = (Spinner) findViewById(R.id.subscriptionPresentSp);
		selectPresentSp.setAdapter(selectedPresentPrizeAdapter);
		selectPresentSp.setSelection(0);
		selectPresentSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// nop
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// nop
			}
		});
	}

	/**
	 * 対象ファイル名からImageを取得して画面に表示する
	 *  ただし、googleStoragePathが渡されており、かつ、6時or7時の場合は、Google Storageにあるファイルを表示する
	 */
	private void loadThumbImageWithHourCheck(String thumbname, final String googleStoragePath) {
		// googleStoragePathが渡されている、且つ、その時間が6時or7時であること
		final boolean needGoogle;
		if (googleStoragePath == null || googleStoragePath.isEmpty()) {
			needGoogle = false;
		} else {
			Calendar cal = Calendar.getInstance();
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			// This checks the hour of the device clock in the default time zone, so the Google
			// Storage source is used from 6:00 to 7:59.
			if (hour == 6 || hour == 7) {
				needGoogle = true;
			} else {
				needGoogle = false;
			}
		}

		new AsyncTask<String, Void, Bitmap>() {
			/**
				 * 画像読み込み処理
				 * @param args 未使用
				 * @return Bitmap
				 */
			@Override
			protected Bitmap doInBackground(String... args) {
				Bitmap image = null;
				try {
					URL imageUrl;
					if(needGoogle) {
						// The file name is appended directly, so googleStoragePath must already
						// end with a path separator.
						imageUrl = new URL(googleStoragePath + thumbname);
					} else {
						imageUrl = new URL("https://app.example/api/uploads/prize/" + thumbname);
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					// アクセス先のInputStream取得（商品画像）
					InputStream is = (InputStream) imageUrl.getContent();
					image = BitmapFactory.decodeStream(is, null, options);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return image;
			}

			/**
			 * 画面設定
			 * @param bitmap 商品画像
			 */
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				// If the load or decode fails, the bitmap is null and the thumbnail layout keeps
				// its current visibility.
				if (bitmap != null) {
					LinearLayout layout = (LinearLayout) findViewById(R.id.prize_cms_thumb_layout);
					ImageView thumbImg = (ImageView) findViewById(R.id.prize_cms_thumb);
					thumbImg.setImageBitmap(bitmap);
					layout.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}

    /**
     * Applies the server flags to the form: each section is shown only when its use_* value is
     * exactly "1", and any other value, including null, hides it. The matching is*Disp fields are
     * set as a side effect and hold the result for later code.
     */
    private void setVisible() {
        /* 可否に応じて表示・非表示を制御する */
        String viewtext = selectData.getViewtext();
        String link_url = selectData.getLink_url();

        // The description area appears when either the text or the link is present. Each child
        // view is shown only for its own non-empty value.
        if (!viewtext.equals("") || !link_url.equals("")) {
            if (!viewtext.equals("")) {
                TextView ssDescriptionText = (TextView) findViewById(R.id.ssDescriptionText);
                ssDescriptionText.setText(viewtext);
                ssDescriptionText.setVisibility(View.VISIBLE);
            }

            if (!link_url.equals("")) {
                String link_label = selectData.getLink_label();

                StringBuilder builder = new StringBuilder();
                builder.append("<a href=\"");
                builder.append(link_url);
                builder.append("\">");
                // With no label, the URL itself is shown, escaped so it reads as plain text. A
                // non-empty label is appended without escaping, so any markup in it is interpreted
                // by Html.fromHtml.
                if (link_label.equals("")) {
                    builder.append(Html.escapeHtml(link_url));
                } else {
                    builder.append(link_label);
                }
                builder.append("</a>");

                String linkText = builder.toString();
                Spanned spanned;
                // The one-argument fromHtml is deprecated from API 24 (N). Passing
                // FROM_HTML_MODE_LEGACY keeps the same parsing on newer devices.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    spanned = Html.fromHtml(linkText, Html.FROM_HTML_MODE_LEGACY);
                }else{
                    spanned = Html.fromHtml(linkText);
                }

                TextView subscriptionLink = (TextView) findViewById(R.id.subscriptionLink);
                subscriptionLink.setText(spanned);
                // Without LinkMovementMethod, the URLSpan is styled as a link but tapping it does
                // nothing.
                subscriptionLink.setMovementMethod(LinkMovementMethod.getInstance());
                subscriptionLink.setVisibility(View.VISIBLE);
            }

            findViewById(R.id.subscriptionDescriptionLayout).setVisibility(View.VISIBLE);
        }

        /* トップ画像 */
        String top_img = selectData.getTop_img();
        String google_storage_path = selectData.getGoogle_storage_path();
        // A top image value of the literal text "null" is treated the same as an empty one, so no
        // image load is attempted for it.
        if (!"".equals(top_img) && !"null".equals(top_img)) {
            loadThumbImageWithHourCheck(top_img, google_storage_path);
        }

        /* フリーテキスト */
        if ("1".equals(selectData.getUse_free_text())) {
            TextView freeText = (TextView)findViewById(R.id.subscription_free_text);
            freeText.setVisibility(View.VISIBLE);
            freeText.setText(selectData.getFree_text());
        }

        /* 写真 */
        isPhotoDisp = "1".equals(selectData.getUse_pic());
        // When photos are enabled, the whole attachment area is shown. Each permission flag
        // (per_pic, per_mov, per_file) then hides its own select buttons unless it is "1".
        if (isPhotoDisp) {
            photoLayoutParent.setVisibility(View.VISIBLE);

            // 写真の選択可否。1以外の場合は選択ボタンを非表示にする
            if (!"1".equals(selectData.getPer_pic())) {
                // The 15 photo, movie and file slots each have their own button. A disallowed type
                // must be hidden in every slot. The buttons are never set back to VISIBLE here, so
                // this relies on them starting visible in the layout.
                findViewById(R.id.ssBtnPhotoSelect).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect2).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect3).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect4).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect5).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect6).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect7).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect8).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect9).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect10).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect11).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect12).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect13).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect14).setVisibility(View.GONE);
                findViewById(R.id.ssBtnPhotoSelect15).setVisibility(View.GONE);
            }

            // 動画
            if (!"1".equals(selectData.getPer_mov())) {
                findViewById(R.id.ssBtnMovieSelect).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect2).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect3).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect4).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect5).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect6).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect7).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect8).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect9).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect10).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect11).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect12).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect13).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect14).setVisibility(View.GONE);
                findViewById(R.id.ssBtnMovieSelect15).setVisibility(View.GONE);
            }

            // ファイル
            if (!"1".equals(selectData.getPer_file())) {
                findViewById(R.id.ssBtnFileSelect).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect2).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect3).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect4).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect5).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect6).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect7).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect8).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect9).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect10).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect11).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect12).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect13).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect14).setVisibility(View.GONE);
                findViewById(R.id.ssBtnFileSelect15).setVisibility(View.GONE);
            }
        } else {
            photoLayoutParent.setVisibility(View.GONE);
        }

        /* キーワード */
        isKeywordDisp = "1".equals(selectData.getUse_keyword());

        if (isKeywordDisp) {
            keywordLayout.setVisibility(View.VISIBLE);
        } else {
            keywordLayout.setVisibility(View.GONE);
        }

        /* フリガナ */
        isFuriganaDisp = "1".equals(selectData.getUse_furigana());

        if (isFuriganaDisp) {
            furiganaLayout.setVisibility(View.VISIBLE);
        } else {
            furiganaLayout.setVisibility(View.GONE);
        }

        /* ニックネーム */
        isNicnameDisp = "1".equals(selectData.getUse_nickname());

        if (isNicnameDisp) {
            nicnameLayout.setVisibility(View.VISIBLE);
        } else {
            nicnameLayout.setVisibility(View.GONE);
        }

        /* メールアドレス */
        isMailDisp = "1".equals(selectData.getUse_mailaddress());

        if (isMailDisp) {
            mailLayout.setVisibility(View.VISIBLE);
        } else {
            mailLayout.setVisibility(View.GONE);
        }

        /* 電話番号 */
        isTelDisp = "1".equals(selectData.getUse_tel());

        if (isTelDisp) {
            phoneLayout.setVisibility(View.VISIBLE);
        } else {
            phoneLayout.setVisibility(View.GONE);
        }

        /* 年齢 */
        isAgeDisp = "1".equals(selectData.getUse_age());

        if (isAgeDisp) {
            ageLayout.setVisibility(View.VISIBLE);
        } else {
            ageLayout.setVisibility(View.GONE);
        }

        /* 性別 */
        isSexDisp = "1".equals(selectData.getUse_sex());

        if (isSexDisp) {
            sexLayout.setVisibility(View.VISIBLE);
        } else {
            sexLayout.setVisibility(View.GONE);
        }

        /* 血液型 */
        isBloodDisp = "1".equals(selectData.getUse_blood());

        if (isBloodDisp) {
            bloodLayout.setVisibility(View.VISIBLE);
        } else {
            bloodLayout.setVisibility(View.GONE);
        }

        /* プレゼントの要望 */
        isPresentDisp = "1".equals(selectData.getUse_present());

        if (isPresentDisp) {
            presentLayout.setVisibility(View.VISIBLE);
        } else {
            presentLayout.setVisibility(View.GONE);
        }

        /* 感想 */
        isImpressionDisp = "1".equals(selectData.getUse_impression());

        if (isImpressionDisp) {
            impressionLayout.setVisibility(View.VISIBLE);
        } else {
            impressionLayout.setVisibility(View.GONE);
        }

        /* アンケート */
        isSurveyDisp = "1".equals(selectData.getUse_survey());
        if (isSurveyDisp) {
            surveyLayout.setVisibility(View.VISIBLE);
            // The survey layout is built only when the survey is displayed, so a hidden survey
            // never creates its views.
            createSurveyLayout();
        } else {
            surveyLayout.setVisibility(View.GONE);
        }

        /* 広告/キャンペーンメールの受信 */
        isEmailOptInDisp = "1".equals(selectData.getUse_email_opt_in());
        if (isEmailOptInDisp) {
            emailOptInLayout.setVisibility(View.VISIBLE);
        } else {
            emailOptInLayout.setVisibility(View.GONE);
        }

        // Attribute items (occupation, income and the rest) are considered only when this flag is
        // "1".
        boolean isUseZokusei = "1".equals(selectData.getUse_zokusei()); // 属性項目の使用有無（はい・いいえ）

        /* プライバシーポリシ―のリンク */
        findViewById(R.id.privacyLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ブラウザの起動
                Uri uri = Uri.parse("https://broadcaster.example/guideline/privacy.php");
                // ACTION_VIEW on an https URI hands it to whatever app handles web links, usually
                // the browser. This screen stays on the back stack.
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

        // Attribute sections are only ever switched to VISIBLE, never to GONE, so the layout must
        // start them hidden. When use_zokusei is not "1", their is*Disp fields are not assigned
        // here and keep whatever value they already had.
        if (isUseZokusei) {

            /* プライバシーポリシー */
            findViewById(R.id.subscription_zokusei_privacy).setVisibility(View.VISIBLE);

            /* ご職業/ご職種 */
            isOccupationDisp = "1".equals(selectData.getUse_occupation());
            if (isOccupationDisp) {
                findViewById(R.id.subscriptionOccupation).setVisibility(View.VISIBLE);
            }

            /* 年収 */
            isIncomeDisp = "1".equals(selectData.getUse_income());
            if (isIncomeDisp) {
                findViewById(R.id.subscriptionIncome).setVisibility(View.VISIBLE);
            }

            /* ご家族構成 */
            isStructureDisp = "1".equals(selectData.getUse_structure());
            if (isStructureDisp) {
                findViewById(R.id.subscriptionStructure).setVisibility(View.VISIBLE);
            }

            /* ご住居 */
            isHousingDisp = "1".equals(selectData.getUse_housing());
            if (isHousingDisp) {
                findViewById(R.id.subscriptionHousing).setVisibility(View.VISIBLE);
            }

            /* ご年代 */
            isGenerationDisp = "1".equals(selectData.getUse_generation());
            if (isGenerationDisp) {
                findViewById(R.id.subscriptionGeneration).setVisibility(View.VISIBLE);
            }

            /* ご興味をお持ちの分野 */
            isInterestDisp = "1".equals(selectData.getUse_interest());
            if (isInterestDisp) {
                findViewById(R.id.subscriptionInterest).setVisibility(View.VISIBLE);
            }

            /* ご趣味 */
            isHobbyDisp = "1".equals(selectData.getUse_hobby());
            if (isHobbyDisp) {
                findViewById(R.id.subscriptionHobby).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows or hides the required marks. The require_* values are read separately from the use_*
     * values, so a field's is*Req can be true even when its section is hidden. The present,
     * impression and survey titles are also copied to both the input and confirmation screens
     * here.
     */
    private void setRequire() {
        /* 可否に応じて必須・任意を制御する */

        /* 写真 */
        isPhotoReq = "1".equals(selectData.getRequire_pic());
        // A mark with no required flag is set to GONE rather than left as it is, so the result
        // does not depend on the layout default.
        ImageView ssPhotoHissu = (ImageView) findViewById(R.id.ssPhotoHissu);
        if (isPhotoReq) {
            ssPhotoHissu.setVisibility(View.VISIBLE);
        } else {
            ssPhotoHissu.setVisibility(View.GONE);
        }

        /* キーワード */
        isKeywordReq = "1".equals(selectData.getRequire_keyword());
        ImageView ssKeywordHissu = (ImageView) findViewById(R.id.ssKeywordHissu);
        if (isKeywordReq) {
            ssKeywordHissu.setVisibility(View.VISIBLE);
        } else {
            ssKeywordHissu.setVisibility(View.GONE);
        }

        /* フリガナ */
        isFuriganaReq = "1".equals(selectData.getRequire_furigana());
        ImageView ssFuriganaHissu = (ImageView) findViewById(R.id.ssFuriganaHissu);
        if (isFuriganaReq) {
            ssFuriganaHissu.setVisibility(View.VISIBLE);
        } else {
            ssFuriganaHissu.setVisibility(View.GONE);
        }

        /* ニックネーム */
        isNicnameReq = "1".equals(selectData.getRequire_nickname());
        ImageView ssNicNameHissu = (ImageView) findViewById(R.id.ssNicNameHissu);
        if (isNicnameReq) {
            ssNicNameHissu.setVisibility(View.VISIBLE);
        } else {
            ssNicNameHissu.setVisibility(View.GONE);
        }

        /* メールアドレス */
        isMailReq = "1".equals(selectData.getRequire_mailaddress());
        ImageView ssMailHissu = (ImageView) findViewById(R.id.ssMailHissu);
        if (isMailReq) {
            ssMailHissu.setVisibility(View.VISIBLE);
        } else {
            ssMailHissu.setVisibility(View.GONE);
        }

        /* 電話番号 */
        isTelReq = "1".equals(selectData.getRequire_tel());
        ImageView ssTelHissu = (ImageView) findViewById(R.id.ssTelHissu);
        if (isTelReq) {
            ssTelHissu.setVisibility(View.VISIBLE);
        } else {
            ssTelHissu.setVisibility(View.GONE);
        }

        /* 年齢 */
        isAgeReq = "1".equals(selectData.getRequire_age());
        ImageView ssAgeHissu = (ImageView) findViewById(R.id.ssAgeHissu);
        if (isAgeReq) {
            ssAgeHissu.setVisibility(View.VISIBLE);
        } else {
            ssAgeHissu.setVisibility(View.GONE);
        }

        /* 性別 */
        isSexReq = "1".equals(selectData.getRequire_sex());
        ImageView ssSexHissu = (ImageView) findViewById(R.id.ssSexHissu);
        if (isSexReq) {
            ssSexHissu.setVisibility(View.VISIBLE);
        } else {
            ssSexHissu.setVisibility(View.GONE);
        }

        /* 血液型 */
        isBloodReq = "1".equals(selectData.getRequire_blood());
        ImageView ssBloodHissu = (ImageView) findViewById(R.id.ssBloodHissu);
        if (isBloodReq) {
            ssBloodHissu.setVisibility(View.VISIBLE);
        } else {
            ssBloodHissu.setVisibility(View.GONE);
        }

        /* 広告/キャンペーンメールの受信 */
        isEmailOptInReq = "1".equals(selectData.getRequire_email_opt_in());
        ImageView ssEmailOptInHissu = (ImageView) findViewById(R.id.ssEmailOptInHissu);
        if (isEmailOptInReq) {
            ssEmailOptInHissu.setVisibility(View.VISIBLE);
        } else {
            ssEmailOptInHissu.setVisibility(View.GONE);
        }

        /* プレゼントの要望 */
        isPresentReq = "1".equals(selectData.getRequire_present());
        ImageView ssPresentHissu = (ImageView) findViewById(R.id.ssPresentHissu);
        // presentName is kept in a field, so other code can use it after this method runs.
        presentName = selectData.getPresent_name();
        TextView ssPresentText = (TextView) findViewById(R.id.ssPresentText);
        if (isPresentReq) {
            ssPresentHissu.setVisibility(View.VISIBLE);
        } else {
            ssPresentHissu.setVisibility(View.GONE);
        }

        // The present name is set on both the input and confirmation screens, whether or not it is
        // required.
        ssPresentText.setText(presentName);
        ((TextView) findViewById(R.id.ssConfirmPresentText)).setText(presentName);

        /* 感想 */
        isImpressionReq = "1".equals(selectData.getRequire_impression());
        ImageView ssImpressionHissu = (ImageView) findViewById(R.id.ssImpressionHissu);
        String impressionTitle = selectData.getImpression_title();
        TextView ssImpressionText = (TextView) findViewById(R.id.ssImpressionText);
        if (isImpressionReq) {
            ssImpressionHissu.setVisibility(View.VISIBLE);
        } else {
            ssImpressionHissu.setVisibility(View.GONE);
        }

        // The impression title is set on the input and confirmation screens, regardless of the
        // required flag.
        ssImpressionText.setText(impressionTitle);
        ((TextView) findViewById(R.id.ssConfirmImpressionTitle)).setText(impressionTitle);

        /* アンケート */
        isSurveyReq = "1".equals(selectData.getRequire_survey());
        ImageView ssSurveyHissu = (ImageView) findViewById(R.id.ssSurveyHissu);
        // surveyTitle is kept in a field, like presentName.
        surveyTitle = selectData.getSurvey_title();
        TextView ssSurveyTitleText = (TextView) findViewById(R.id.ssSurveyTitleText);
        if (isSurveyReq) {
            ssSurveyHissu.setVisibility(View.VISIBLE);
        } else {
            ssSurveyHissu.setVisibility(View.GONE);
        }

        // The survey title is mirrored to the confirmation screen in the same way.
        ssSurveyTitleText.setText(surveyTitle);
        ((TextView) findViewById(R.id.ssConfirmSurveyTitleText)).setText(surveyTitle);

        boolean isUseZokusei = "1".equals(selectData.getUse_zokusei());
        // Same gate as in setVisible. When it is off, the attribute is*Req fields are left
        // unassigned, and their required marks are only ever turned on, so they must start hidden
        // in the layout.
        if (isUseZokusei) {
            /* ご職業/ご職種 */
            isOccupationReq = "1".equals(selectData.getRequire_occupation());
           if (isOccupationReq) {
                findViewById(R.id.ssOccupationHissu).setVisibility(View.VISIBLE);
            }

            /* 年収 */
            isIncomeReq = "1".equals(selectData.getRequire_income());
            if (isIncomeReq) {
                findViewById(R.id.ssIncomeHissu).setVisibility(View.VISIBLE);
            }

            /* ご家族構成 */
            isStructureReq = "1".equals(selectData.getRequire_structure());
            if (isStructureReq) {
                findViewById(R.id.ssStructureHissu).setVisibility(View.VISIBLE);
            }

            /* ご住居 */
            isHousingReq = "1".equals(selectData.getRequire_housing());
            if (isHousingReq) {
                findViewById(R.id.ssHousingHissu).setVisibility(View.VISIBLE);
            }

            /* ご年代 */
            isGenerationReq = "1".equals(selectData.getRequire_generation());
            if (isGenerationReq) {
                findViewById(R.id.ssGenerationHissu).setVisibility(View.VISIBLE);
            }

            /* ご興味をお持ちの分野 */
            isInterestReq = "1".equals(selectData.getRequire_interest());
            if (isInterestReq) {
                findViewById(R.id.ssInterestHissu).setVisibility(View.VISIBLE);
            }

            /* ご趣味 */
            isHobbyReq = "1".equals(selectData.getRequire_hobby());
            if (isHobbyReq) {
                findViewById(R.id.ssHobbyHissu).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 応募データのJSONオブジェクト取得
     * @return JSONObject
     */
    private JSONObject getSubscriptionData() {

        // This builds the entry request from the current form state and stages the user's values
        // into preferences at the same time. selectData, surveySendDataArray and every bound view
        // must already be set before this is called.
        JSONObject jsonobj = new JSONObject();
        SharedPreferences sp = SpAppPref.getPref(this);
        SharedPreferences.Editor editor = sp.edit();

        try {

            jsonobj.put("k_id", String.valueOf(selectData.getId()));

            // 郵便番号
            jsonobj.put("zip", zipcodeText.getText().toString());
            editor.putString("ZIP_CODE", zipcodeText.getText().toString());

            // 都道府県コード
            KeyValuePair prefPair = (KeyValuePair) selectPrefSp.getSelectedItem();
            jsonobj.put("prefcode", prefPair.getKey());
            editor.putString("PREF_CODE", prefPair.getKey());
            editor.putString("PREF_NAME", prefPair.getValue());

            // 都道府県名
            String prefname = prefPair.getValue();

            // 市区町
            String cityname = "";
            LinearLayout ssCitySpParent = (LinearLayout)findViewById(R.id.ssCitySpParent);
            // The city spinner and the free-text city are alternatives chosen by the visibility of
            // ssCitySpParent. In the text case the typed text is sent as citycode as well, and
            // CITY_CODE is saved as "".
            if(ssCitySpParent.getVisibility() == View.VISIBLE) {
                KeyValuePair cityPair = (KeyValuePair) selectCitySp.getSelectedItem();
                jsonobj.put("citycode", cityPair.getKey());
                // 市区町名

                editor.putString("CITY_CODE", cityPair.getKey());
                editor.putString("CITY_NAME", cityPair.getValue());

                cityname = cityPair.getValue();

            } else {
                jsonobj.put("citycode", cityText.getText().toString());
                // 市区町名

                editor.putString("CITY_CODE", "");
                editor.putString("CITY_NAME", cityText.getText().toString());

                cityname = cityText.getText().toString();
            }
            jsonobj.put("prefname", prefname);
            jsonobj.put("cityname", cityname);

            //町名・住所
            String townname = townText.getText().toString() + roomText.getText().toString();
            // Only non-empty input is staged. Clearing the field therefore keeps the previously
            // saved TOWN rather than blanking it.
            if(!"".equals(townText.getText().toString())){
                // 入力が有った場合、保存する。
                editor.putString("TOWN", townText.getText().toString());
            }

            if(!"".equals(roomText.getText().toString())){
                // 入力が有った場合、保存する。
                editor.putString("ROOM", roomText.getText().toString());
            }
            jsonobj.put("townname", townname);
            jsonobj.put("address1", townText.getText().toString());
            jsonobj.put("address2", roomText.getText().toString());
            // 名前
            jsonobj.put("name", nameText.getText().toString());
            editor.putString("FULL_NAME", nameText.getText().toString());

            // メールアドレス
            String mailAddress = mailText.getText().toString();

            jsonobj.put("mailaddress", mailAddress);

            if(!"".equals(mailAddress)){
                // 入力が有った場合、保存する。
                editor.putString("MAIL_ADDRESS", mailAddress);
            }
            // 性別
            KeyValuePair sexPair = (KeyValuePair) selectSexSp.getSelectedItem();
            jsonobj.put("sex", sexPair.getKey());
            editor.putString("SEX", sexPair.getKey());

            // 電話番号
            String tel = phoneText.getText().toString();
            jsonobj.put("tel", tel);
            if(!"".equals(tel)){
                // 入力が有った場合、保存する。
                editor.putString("TEL_NUMBER", tel);
            }
            // 年齢
            KeyValuePair agePair = (KeyValuePair) selectAgeSp.getSelectedItem();
            jsonobj.put("age", agePair.getKey());

            // 血液型
            KeyValuePair bloodPair = (KeyValuePair) selectBloodSp.getSelectedItem();
            jsonobj.put("blood", bloodPair.getKey());

            // キーワード
            jsonobj.put("keyword", keywordText.getText().toString());

            // 感想
            jsonobj.put("impression", impressionText.getText().toString());

            // ニックネーム
            String contributionName = nicnameText.getText().toString();
            jsonobj.put("nickname", contributionName);
            if(!"".equals(contributionName)){
                // 入力が有った場合、保存する。
                editor.putString("CONTRIBUTION_NAME", contributionName);
            }
            // プレゼント
            KeyValuePair presentPair = (KeyValuePair) selectPresentSp.getSelectedItem();
            jsonobj.put("present", presentPair.getKey());

            // ふりがな
            jsonobj.put("furigana", furiganaText.getText().toString());
            if(!"".equals(furiganaText.getText().toString())){
                // 入力が有った場合、保存する。
                editor.putString("NAME_KANA", furiganaText.getText().toString());
            }
            // The "survey" key is left out entirely when there are no entries.
            if (surveySendDataArray.length() != 0) {
                jsonobj.put("survey", surveySendDataArray);
            }
            // use_pic
            if ((StringUtils.isEmptyTrm(photoFilePath)) &&
                    (StringUtils.isEmptyTrm(photoFilePath2)) &&
                    (StringUtils.isEmptyTrm(photoFilePath3)) &&
                    (StringUtils.isEmptyTrm(photoFilePath4)) &&
                    (StringUtils.isEmptyTrm(photoFilePath5)) &&
                    (StringUtils.isEmptyTrm(photoFilePath6)) &&
                    (StringUtils.isEmptyTrm(photoFilePath7)) &&
                    (StringUtils.isEmptyTrm(photoFilePath8)) &&
                    (StringUtils.isEmptyTrm(photoFilePath9)) &&
                    (StringUtils.isEmptyTrm(photoFilePath10)) &&
                    (StringUtils.isEmptyTrm(photoFilePath11)) &&
                    (StringUtils.isEmptyTrm(photoFilePath12)) &&
                    (StringUtils.isEmptyTrm(photoFilePath13)) &&
                    (StringUtils.isEmptyTrm(photoFilePath14)) &&
                    (StringUtils.isEmptyTrm(photoFilePath15))
                    ) {
                // 写真無しの場合 0
                jsonobj.put("use_pic", "0");
                use_pic = false;
            } else {
                jsonobj.put("use_pic", "1");
                use_pic = true;
            }

            // 写真1の写真説明
            jsonobj.put("phototitle", ssPhotoTitleText.getText().toString());
            // 写真2の写真説明
            jsonobj.put("phototitle2", ssPhotoTitleText2.getText().toString());
            // 写真3の写真説明
            jsonobj.put("phototitle3", ssPhotoTitleText3.getText().toString());
            // 写真4の写真説明
            jsonobj.put("phototitle4", ssPhotoTitleText4.getText().toString());
            // 写真5の写真説明
            jsonobj.put("phototitle5", ssPhotoTitleText5.getText().toString());
            // 写真6の写真説明
            jsonobj.put("phototitle6", ssPhotoTitleText6.getText().toString());
            // 写真7の写真説明
            jsonobj.put("phototitle7", ssPhotoTitleText7.getText().toString());
            // 写真8の写真説明
            jsonobj.put("phototitle8", ssPhotoTitleText8.getText().toString());
            // 写真9の写真説明
            jsonobj.put("phototitle9", ssPhotoTitleText9.getText().toString());
            // 写真10の写真説明
            jsonobj.put("phototitle10", ssPhotoTitleText10.getText().toString());
            // 写真11の写真説明
            jsonobj.put("phototitle11", ssPhotoTitleText11.getText().toString());
            // 写真12の写真説明
            jsonobj.put("phototitle12", ssPhotoTitleText12.getText().toString());
            // 写真13の写真説明
            jsonobj.put("phototitle13", ssPhotoTitleText13.getText().toString());
            // 写真14の写真説明
            jsonobj.put("phototitle14", ssPhotoTitleText14.getText().toString());
            // 写真15の写真説明
            jsonobj.put("phototitle15", ssPhotoTitleText15.getText().toString());

            // メール配信希望の格納(未表示・未選択の場合は -1)
            int emailOptInValue = -1;
            // -1 is sent when the question is hidden or neither button is checked. This value is a
            // number, while most other flags here are strings.
            if(isEmailOptInDisp){
                int radioBtnId = emailOptInGroup.getCheckedRadioButtonId();
                if(radioBtnId == R.id.emailOptIn1){
                    // 希望する
                    emailOptInValue = 1;
                } else if(radioBtnId == R.id.emailOptIn0){
                    // 希望しない
                    emailOptInValue = 0;
                }
            }
            jsonobj.put("email_opt_in", emailOptInValue);

            for (int i = 2; i < 11; i++) {
                HashMap<String, Object> surveyData = null;
                // アンケート情報を保持しているHashMapからアンケート情報を取得
                if (i == 2) {
                    surveyData = mSurveyHash2;
                } else if (i == 3) {
                    surveyData = mSurveyHash3;
                } else if (i == 4) {
                    surveyData = mSurveyHash4;
                } else if (i == 5) {
                    surveyData = mSurveyHash5;
                } else if (i == 6) {
                    surveyData = mSurveyHash6;
                } else if (i == 7) {
                    surveyData = mSurveyHash7;
                } else if (i == 8) {
                    surveyData = mSurveyHash8;
                } else if (i == 9) {
                    surveyData = mSurveyHash9;
                } else {
                    surveyData = mSurveyHash10;
                }

                if (surveyData != null) {
                    JSONArray array = new JSONArray();

                    // アンケートのタイプ毎に回答を取得
                    switch ((Integer) surveyData.get("survey_type")) {

                        // フリーテキスト入力あり、なしの場合の処理
                        case 0:
                        case 1:
                            JSONObject jsonForFreetext = new JSONObject();
                            jsonForFreetext.put("survey_id", surveyData.get("survey_id"));
                            EditText et = (EditText)surveyData.get("editText");

                            // フリーテキスト入力を回答として登録
                            if (!"".equals(et.getText().toString())) {
                                jsonForFreetext.put("result_text", et.getText());
                                // Free-text answers always use question_id 0. Only radio, checkbox
                                // and spinner answers carry a real question id.
                                jsonForFreetext.put("question_id", 0);
                                array.put(jsonForFreetext);
                            }
                            break;

                        // Radioボタンの場合の処理
                        case 2:
                            RadioGroup rg = (RadioGroup)surveyData.get("radioGroup");
                            int radioId = rg.getCheckedRadioButtonId();
                            if (radioId != -1) {
                                // The checked button is looked up through the activity, and its
                                // tag must be an Integer question id, or the cast throws.
                                RadioButton selectRadio = (RadioButton) findViewById(radioId);
                                JSONObject jsonForRadio = new JSONObject();
                                jsonForRadio.put("question_id", ((Integer)selectRadio.getTag()).intValue());
                                jsonForRadio.put("result_text", "");
                                jsonForRadio.put("survey_id", surveyData.get("survey_id"));
                                array.put(jsonForRadio);
                            }
                            break;

                        // チェックボックスの場合の処理
                        case 3:
                            for (CheckBox checkBox : (ArrayList<CheckBox>) AppModel.autoCast(surveyData.get("checkBoxList"))) {

                                // チェックがついている場合は回答として登録
                                if (checkBox.isChecked()) {
                                    JSONObject jsonForCheckBox = new JSONObject();
                                    // Every checkbox in the list must carry an Integer tag holding
                                    // its question id.
                                    jsonForCheckBox.put("question_id", ((Integer) checkBox.getTag()).intValue());
                                    jsonForCheckBox.put("result_text", "");
                                    jsonForCheckBox.put("survey_id", surveyData.get("survey_id"));
                                    array.put(jsonForCheckBox);
                                }
                            }
                            break;

                        // スピナーの場合の処理
                        case 4:
                            JSONObject jsonForSpinner = new JSONObject();
                            Spinner surveySp = (Spinner)surveyData.get("survey_sp");
                            KeyValuePair selectPair= (KeyValuePair) surveySp.getSelectedItem();

                            // スピナーの値を回答として登録
                            // アンケートによっては「未設定」を入れている場合もあるので、
                            // KeyValuePair.getKey()が""、もしくはNullの場合は登録しない
                            // ただし、その場合はアンケートの設計上Array[]として
                            // 中身が空のまま送ることになるので念のため構造自体は作っておく
                            if (!"".equals(selectPair.getKey()) && selectPair.getKey() != null) {
                                jsonForSpinner.put("question_id", selectPair.getKey());
                                jsonForSpinner.put("result_text", "");
                                jsonForSpinner.put("survey_id", surveyData.get("survey_id"));
                                array.put(jsonForSpinner);
                            }
                            break;

                        // その他のタイプは回答なし
                        default:
                            break;
                    }
                    // 回答済みのアンケート情報をjsonデータに詰める
                    jsonobj.put("survey" + i, array);
                }
            }
            // rnb_idの設定
            jsonobj.put("rnb_id", sp.getString("rnb_id", ""));
            // rnb_keyの設定
            jsonobj.put("rnb_key", sp.getString("rnb_key", ""));
            // user_nameの設定(表示ポイント)
            jsonobj.put("user_name", sp.getString("pointUserName", ""));


            // アプリ設定動的情報の取得
            // 職業
            if (isOccupationDisp) {
                KeyValuePair occupationPair = (KeyValuePair) occupationSp.getSelectedItem();
                // An empty key is sent and saved as 0. Any other key must parse as an int, or
                // Integer.parseInt throws NumberFormatException, which is not caught here.
                String str_occupation = occupationPair.getKey();
                if ("".equals(str_occupation)){
                    str_occupation ="0";
                    editor.putInt("OCCUPATION",0);
                } else {
                    editor.putInt("OCCUPATION", Integer.parseInt(str_occupation));
                }
                jsonobj.put("occupation", str_occupation);
            } else {
                // When the item is hidden, "0" is sent and nothing is staged, so the previously
                // saved value stays in preferences.
                jsonobj.put("occupation", "0");
            }
            // 収入
            if (isIncomeDisp) {
                KeyValuePair incomePair = (KeyValuePair) incomeSp.getSelectedItem();
                String str_income = incomePair.getKey();
                if ("".equals(str_income)){
                    str_income ="0";
                    editor.putInt("INCOME",0);
                } else {
                    editor.putInt("INCOME", Integer.parseInt(str_income));
                }
                jsonobj.put("income", str_income);
            } else {
                jsonobj.put("income", "0");
            }

            // 間取り
            if (isStructureDisp) {
                KeyValuePair structurePair = (KeyValuePair) structureSp.getSelectedItem();
                String str_structure = structurePair.getKey();
                if ("".equals(str_structure)){
                    str_structure ="0";
                    editor.putInt("STRUCTURE",0);
                } else {
                    editor.putInt("STRUCTURE", Integer.parseInt(str_structure));
                }
                jsonobj.put("structure", str_structure);
            } else {
                jsonobj.put("structure", "0");
            }
            // 住居
            if (isHousingDisp) {
                KeyValuePair housingPair = (KeyValuePair) housingSp.getSelectedItem();
                String str_housing = housingPair.getKey();
                if ("".equals(str_housing)){
                    str_housing ="0";
                    editor.putInt("HOUSING",0);
                } else {
                    editor.putInt("HOUSING", Integer.parseInt(str_housing));
                }
                jsonobj.put("housing", str_housing);
            } else {
                jsonobj.put("housing", "0");
            }

            // 世代
            if (isGenerationDisp) {
                KeyValuePair generationPair = (KeyValuePair) generationSp.getSelectedItem();
                String str_generation = generationPair.getKey();
                if ("".equals(str_generation)){
                    str_generation ="0";
                    editor.putInt("GENERATION",0);
                } else {
                    editor.putInt("GENERATION", Integer.parseInt(str_generation));
                }
                jsonobj.put("generation", str_generation);
            } else {
                jsonobj.put("generation", "0");
            }

            // 興味
            int interestCount = AppModel.INTEREST.length;
            // The layout must contain a checkbox with id ssInterest1 through ssInterestN, where N
            // is AppModel.INTEREST.length. getIdentifier returns 0 for a missing id, and
            // findViewById then gives no view.
            for (int i = 1; i <= interestCount; i++) {
                String interestIdName = "ssInterest" + i;
                if (isInterestDisp) {
                    CheckBox chkInterest = (CheckBox) findViewById(getResources().getIdentifier(interestIdName, "id", getPackageName()));
                    if (!chkInterest.isChecked()) {
                        jsonobj.put("interest" + i, "0");
                        editor.putBoolean("INTEREST" + i, false);
                    } else {
                        jsonobj.put("interest" + i, "1");
                        editor.putBoolean("INTEREST" + i, true);
                    }
                } else {
                    // Hidden interests are sent as "0" but are not staged, so the saved flags keep
                    // their earlier values.
                    jsonobj.put("interest" + i, "0");
                }
            }

            // 趣味
            int hobbyCount = AppModel.HOBBY.length;
            // The same rule applies here: there must be one ssHobby id for each entry in
            // AppModel.HOBBY.
            for (int i = 1; i <= hobbyCount; i++) {
                String hobbyIdName = "ssHobby" + i;
                if (isHobbyDisp) {
                    CheckBox chkHobby = (CheckBox) findViewById(getResources().getIdentifier(hobbyIdName, "id", getPackageName()));
                    if (!chkHobby.isChecked()) {
                        jsonobj.put("hobby" + i, "0");
                        editor.putBoolean("HOBBY" + i, false);
                    } else {
                        jsonobj.put("hobby" + i, "1");
                        editor.putBoolean("HOBBY" + i, true);
                    }
                } else {
                    jsonobj.put("hobby" + i, "0");
                }
            }

            // 各項目 表示非表示フラグ送信
            jsonobj.put("use_occupation", isOccupationDisp ? "1" : "0");
            jsonobj.put("use_income", isIncomeDisp ? "1" : "0");
            jsonobj.put("use_structure", isStructureDisp ? "1" : "0");
            jsonobj.put("use_housing", isHousingDisp ? "1" : "0");
            jsonobj.put("use_generation", isGenerationDisp ? "1" : "0");
            jsonobj.put("use_interest", isInterestDisp ? "1" : "0");
            jsonobj.put("use_hobby", isHobbyDisp ? "1" : "0");

            // 属性情報を使用するかどうか
            boolean isExistUse_zokusei = "1".equals(selectData.getUse_zokusei()) ? true:false;
            // ユーザ情報更新フラグの設定
            CheckBox ssSaveUserCheck = (CheckBox) findViewById(R.id.ssSaveUserCheck);
            // The values staged on editor above are committed here only when the save-user box is
            // checked.
            if (ssSaveUserCheck.isChecked()) {
                // チェックされている場合ユーザ情報をSPに保持
                editor.apply();
                jsonobj.put("update_user", "1");
                if(isExistUse_zokusei){
                    jsonobj.put("update_zokusei", "1");
                    // Firebase Analyticsに属性情報登録
                    // (チェックが入っていなければ登録しない。)
                    FirebaseUserPropety firebaseUserPropety = new FirebaseUserPropety();
                    firebaseUserPropety.setAppUserPropety(sp, mFirebaseAnalytics);
                } else {
                    jsonobj.put("update_zokusei", "0");
                }
            } else {
                // Without the save-user box, update_zokusei is always "0", whatever use_zokusei
                // says.
                jsonobj.put("update_user", "0");
                jsonobj.put("update_zokusei", "0");
            }

            jsonobj.put("prize_category", selectData.getPrize_category());
            jsonobj.put("data_collection_flag", selectData.getData_collection_flag());

            // データ収集フラグが0の場合、365日間は同じ種類の応募をさせないようにする。
            if("0".equals(selectData.getData_collection_flag())){
                // 365日後の日時を取得する
                long oneYearLater = System.currentTimeMillis() + 31536000000L;

                // The key is per prize category, for example "PRIZE_CATEGORY_DATE" + "3". A later
                // entry with the same category overwrites the earlier limit.
                sp.edit().putLong("PRIZE_CATEGORY_DATE" + selectData.getPrize_category(), oneYearLater).apply();
            }

        } catch (JSONException e) {
            // On JSONException the partly filled object is still returned, and the values staged
            // up to that point are not applied here.
            Log.e("SubscriptionActivity", e.getMessage(), e);
        }

        return jsonobj;
    }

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
                            // reports its path as not empty. The "IsEmpty" names hold that result.
                            // Slot 1 is read from photoFilePath, which has no number suffix.
                            boolean photoFilePath1IsEmpty = StringUtils.isEmptyTrm(photoFilePath);
                            
                            boolean photoFilePath2IsEmpty = StringUtils.isEmptyTrm(photoFilePath2);
                            
                            boolean photoFilePath3IsEmpty = StringUtils.isEmptyTrm(photoFilePath3);
                            
                            boolean photoFilePath4IsEmpty = StringUtils.isEmptyTrm(photoFilePath4);
                            
                            boolean photoFilePath5IsEmpty = StringUtils.isEmptyTrm(photoFilePath5);
                            
                            boolean photoFilePath6IsEmpty = StringUtils.isEmptyTrm(photoFilePath6);
                            
                            boolean photoFilePath7IsEmpty = StringUtils.isEmptyTrm(photoFilePath7);
                            
                            boolean photoFilePath8IsEmpty = StringUtils.isEmptyTrm(photoFilePath8);
                            
                            boolean photoFilePath9IsEmpty = StringUtils.isEmptyTrm(photoFilePath9);
                            
                            boolean photoFilePath10IsEmpty = StringUtils.isEmptyTrm(photoFilePath10);
                            
                            boolean photoFilePath11IsEmpty = StringUtils.isEmptyTrm(photoFilePath11);
                            
                            boolean photoFilePath12IsEmpty = StringUtils.isEmptyTrm(photoFilePath12);
                            
                            boolean photoFilePath13IsEmpty = StringUtils.isEmptyTrm(photoFilePath13);
                            
                            boolean photoFilePath14IsEmpty = StringUtils.isEmptyTrm(photoFilePath14);
                            
                            boolean photoFilePath15IsEmpty = StringUtils.isEmptyTrm(photoFilePath15);
                            
                            if (photoFilePath1IsEmpty == false) {
                                uploading1 = true;  
                            }
                            
                            if (photoFilePath2IsEmpty == false) {
                                uploading2 = true;  
                            }
                            
                            if (photoFilePath3IsEmpty == false) {
                                uploading3 = true;  
                            }
                            
                            if (photoFilePath4IsEmpty == false) {
                                uploading4 = true;  
                            }
                            
                            if (photoFilePath5IsEmpty == false) {
                                uploading5 = true;  
                            }
                            
                            if (photoFilePath6IsEmpty == false) {
                                uploading6 = true;  
                            }
                            
                            if (photoFilePath7IsEmpty == false) {
                                uploading7 = true;  
                            }
                            
                            if (photoFilePath8IsEmpty == false) {
                                uploading8 = true;  
                            }
                            
                            if (photoFilePath9IsEmpty == false) {
                                uploading9 = true;  
                            }
                            
                            if (photoFilePath10IsEmpty == false) {
                                uploading10 = true;
                            }
                            
                            if (photoFilePath11IsEmpty == false) {
                                uploading11= true;  
                            }
                            
                            if (photoFilePath12IsEmpty == false) {
                                uploading12 = true;
                            }
                            
                            if (photoFilePath13IsEmpty == false) {
                                uploading13 = true;
                            }
                            
                            if (photoFilePath14IsEmpty == false) {
                                uploading14 = true;
                            }
                            
                            if (photoFilePath15IsEmpty == false) {
                                uploading15 = true;
                            }
                            
                            // Slots are handled strictly in order from 1 to 15. A failed save
                            // stops at that slot and skips every later slot. uploadPhoto calls
                            // already made for earlier slots are not undone, and later slots keep
                            // the uploading flag that was raised above.
                            if (photoFilePath1IsEmpty == false) {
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
                            
                            if (photoFilePath2IsEmpty == false) {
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
                            
                            if (photoFilePath3IsEmpty == false) {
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
                            
                            if (photoFilePath4IsEmpty == false) {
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
                            
                            if (photoFilePath5IsEmpty == false) {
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
                            
                            if (photoFilePath6IsEmpty == false) {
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
                            
                            if (photoFilePath7IsEmpty == false) {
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
                            
                            if (photoFilePath8IsEmpty == false) {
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
                            
                            if (photoFilePath9IsEmpty == false) {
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
                            
                            if (photoFilePath10IsEmpty == false) {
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
                            
                            if (photoFilePath11IsEmpty == false) {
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
                            
                            if (photoFilePath12IsEmpty == false) {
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
                            
                            if (photoFilePath13IsEmpty == false) {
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
                            
                            if (photoFilePath14IsEmpty == false) {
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
                            
                            if (photoFilePath15IsEmpty == false) {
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

    /**
     * 選択された写真ファイルをアプリのキャッシュディレクトに保存
     *
     * @return 処理結果
     */
    private boolean saveTempPhoto(String postId, int fileNo) {

        String sourcePath;
        String tmpPath;

        // Each slot gets its own letter, "a" for slot 1 through "o" for slot 15, followed by
        // postId and the extension from getExtension. For example, slot 3 with postId "1"
        // becomes cacheDir/c1.<ext>. Slots never share a cache name, but the same slot and ID
        // always map to the same file.
        if (fileNo == 1) {
            photoFilePathTmp = getCacheDir().getAbsolutePath() + "/" + "a" + postId + "." + this.getExtension(photoFileName);
            tmpPath = photoFilePathTmp;
            sourcePath = photoFilePath;
        } else if (fileNo == 2) {
            photoFilePathTmp2 = getCacheDir().getAbsolutePath() + "/" + "b" + postId + "." + this.getExtension(photoFileName2);
            tmpPath = photoFilePathTmp2;
            sourcePath = photoFilePath2;
        } else if (fileNo == 3) {
            photoFilePathTmp3 = getCacheDir().getAbsolutePath() + "/" + "c" + postId + "." + this.getExtension(photoFileName3);
            tmpPath = photoFilePathTmp3;
            sourcePath = photoFilePath3;
        } else if (fileNo == 4) {
            photoFilePathTmp4 = getCacheDir().getAbsolutePath() + "/" + "d" + postId + "." + this.getExtension(photoFileName4);
            tmpPath = photoFilePathTmp4;
            sourcePath = photoFilePath4;
        } else if (fileNo == 5) {
            photoFilePathTmp5 = getCacheDir().getAbsolutePath() + "/" + "e" + postId + "." + this.getExtension(photoFileName5);
            tmpPath = photoFilePathTmp5;
            sourcePath = photoFilePath5;
        } else if (fileNo == 6) {
            photoFilePathTmp6 = getCacheDir().getAbsolutePath() + "/" + "f" + postId + "." + this.getExtension(photoFileName6);
            tmpPath = photoFilePathTmp6;
            sourcePath = photoFilePath6;
        } else if (fileNo == 7) {
            photoFilePathTmp7 = getCacheDir().getAbsolutePath() + "/" + "g" + postId + "." + this.getExtension(photoFileName7);
            tmpPath = photoFilePathTmp7;
            sourcePath = photoFilePath7;
        } else if (fileNo == 8) {
            photoFilePathTmp8 = getCacheDir().getAbsolutePath() + "/" + "h" + postId + "." + this.getExtension(photoFileName8);
            tmpPath = photoFilePathTmp8;
            sourcePath = photoFilePath8;
        } else if (fileNo == 9) {
            photoFilePathTmp9 = getCacheDir().getAbsolutePath() + "/" + "i" + postId + "." + this.getExtension(photoFileName9);
            tmpPath = photoFilePathTmp9;
            sourcePath = photoFilePath9;
        } else if (fileNo == 10) {
            photoFilePathTmp10 = getCacheDir().getAbsolutePath() + "/" + "j" + postId + "." + this.getExtension(photoFileName10);
            tmpPath = photoFilePathTmp10;
            sourcePath = photoFilePath10;
        } else if (fileNo == 11) {
            photoFilePathTmp11 = getCacheDir().getAbsolutePath() + "/" + "k" + postId + "." + this.getExtension(photoFileName11);
            tmpPath = photoFilePathTmp11;
            sourcePath = photoFilePath11;
        } else if (fileNo == 12) {
            photoFilePathTmp12 = getCacheDir().getAbsolutePath() + "/" + "l" + postId + "." + this.getExtension(photoFileName12);
            tmpPath = photoFilePathTmp12;
            sourcePath = photoFilePath12;
        } else if (fileNo == 13) {
            photoFilePathTmp13 = getCacheDir().getAbsolutePath() + "/" + "m" + postId + "." + this.getExtension(photoFileName13);
            tmpPath = photoFilePathTmp13;
            sourcePath = photoFilePath13;
        } else if (fileNo == 14) {
            photoFilePathTmp14 = getCacheDir().getAbsolutePath() + "/" + "n" + postId + "." + this.getExtension(photoFileName14);
            tmpPath = photoFilePathTmp14;
            sourcePath = photoFilePath14;
        } else if (fileNo == 15) {
            photoFilePathTmp15 = getCacheDir().getAbsolutePath() + "/" + "o" + postId + "." + this.getExtension(photoFileName15);
            tmpPath = photoFilePathTmp15;
            sourcePath = photoFilePath15;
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
                input = getContentResolver().openInputStream(Uri.parse(sourcePath));
            } else {
                Uri inUri = Uri.parse(sourcePath);
                if ("content".equalsIgnoreCase(inUri.getScheme())) {
                    input = getContentResolver().openInputStream(inUri);
                } else {
                    input = new FileInputStream(sourcePath);
                }
            }
        } catch (FileNotFoundException fnf) {
            Log.d("FileNotFoundException", fnf.getMessage());
            success = false;
        }
        if (input == null) {
            return false;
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
        final String fileKey = fileTypeWk == FILETYPE_SELECT_PHOTO ? "picture" : (fileTypeWk == FILETYPE_SELECT_MOVIE ? "movie" : "other");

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

	//戻るボタン・メニューボタン無効
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down events are consumed; other actions fall through to the default handling.
		if(event.getAction() == KeyEvent.ACTION_DOWN && subscriptionEndLayout != null){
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

	private Bitmap decodeThumbSource(String path, BitmapFactory.Options options) {
		Uri uri = Uri.parse(path);
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return BitmapFactory.decodeFile(path, options);
		}
		try (InputStream is = getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(is, null, options);
		} catch (IOException e) {
			Log.e("SubscriptionActivity", e.getMessage(), e);
			return null;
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
		if (fileType == FILETYPE_SELECT_OTHER) {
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
		if (fileType == FILETYPE_SELECT_PHOTO) {
			/**
			 * 画像のリサイズ
			 */
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only outWidth and outHeight, with no pixel memory, so the
			// sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			decodeThumbSource(FPATH, options);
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
				thumb = decodeThumbSource(FPATH, options);

				Log.v("image", "Sample Size: 1/" + options.inSampleSize );
			} else {
				thumb = decodeThumbSource(FPATH, null);
			}
		} else if (fileType == FILETYPE_SELECT_MOVIE) {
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
				thumb = Bitmap.createBitmap(thumb, 0, 0, width, height, matrix, true);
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
