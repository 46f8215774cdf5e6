package jp.co.calronex.kbcapp.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.calronex.kbcapp.adapter.KeyValuePair;
import jp.co.calronex.kbcapp.adapter.PairAdapter;
import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;
import jp.co.calronex.kbcapp.bean.SubscriptionSurveyData;
import jp.co.calronex.kbcapp.util.MyAdInterstitialManager;

import org.json.JSONArray;

/**
 * Subscription screen activity. Declares the fields for the form layouts,
 * input widgets, photo slots, survey data, and the activity result
 * launchers used by the subscription flow.
 */
public class SubscriptionActivity extends RnbBaseActivity {

    /**
     * Firebase解析用ログ
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    private MyAdInterstitialManager myAdInterstitialManager;
    /**
     * プレゼント名・応募者入力クラスから、プレゼント名取得
     */
    public static final String INTENT_ACTION_EXTRA_PRIZE = "data";

    DisplayMetrics metrics;
    float mDensity;
    int windowHeight;
    int windowWidth;

    ScrollView scrollView;

    LinearLayout subscriptionEndLayout;
    LinearLayout subscriptionConfirmLayout;
    LinearLayout subscriptionContributionLayout;

    LinearLayout bloodLayout;
    LinearLayout ageLayout;
    LinearLayout sexLayout;
    LinearLayout mailLayout;
    LinearLayout furiganaLayout;

    LinearLayout phoneLayout;
    LinearLayout thumbLayout;
    LinearLayout keywordLayout;
    LinearLayout descriptionLayout;
    LinearLayout impressionLayout;

    LinearLayout nicnameLayout;
    EditText nicnameText;
    LinearLayout photoLayoutParent;
    Spinner selectBloodSp;
    Spinner selectAgeSp;
    Spinner selectSexSp;
    EditText mailText;
    EditText furiganaText;
    EditText nameText;
    EditText zipcodeText;

    String zipData;

    EditText phoneText;
    ImageView photoImg;
    EditText keywordText;
    EditText impressionText;

    EditText cityText;
    EditText townText;
    EditText roomText;
    LinearLayout presentLayout;
    LinearLayout surveyLayout;
    Spinner selectPresentSp;
    Spinner incomeSp;
    Spinner selectPrefSp;
    Spinner selectCitySp;
    Spinner housingSp;
    Spinner structureSp;
    Spinner occupationSp;
    Spinner generationSp;
    RadioGroup emailOptInGroup;
    LinearLayout emailOptInLayout;
    TextView presentConfirmText;
    TextView presentText;
    String photoFileName;
    String photoFilePath;
    String photoFilePathTmp;
    EditText ssPhotoTitleText;

    /**
     * Every ActivityResultLauncher here must be registered before the activity reaches STARTED,
     * because androidx rejects registration after that point.
     */
    ActivityResultLauncher<String> mGetPhotoContent;
    ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherImage;

    private boolean use_pic;

    ActivityResultLauncher<String> mGetMovieContent;
    ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherVideo;

    ActivityResultLauncher<Intent> mGetOtherContent;
    /** ログ取得真偽 */
    private final boolean DEBUG;
    /** TAG */
    private final String TAG;
    /**
     * 広告画面
     */
    final int RESULT_KOUKOKU_CODE;
    /**
     * This flag starts false, so the ad screen is treated as not finished until it is set.
     */
    private boolean hasKoukokuFinished;
	
	/**
     * エラーメッセージ
     * お申込み選択時
     */
    AlertDialog.Builder subscriptionErrDialog;
    String errMsg;
    boolean isErrr;
    /**
     * 確定ダイアログ（戻る）
     */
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
    SubscriptionInfoData selectData;
    /**
     * These are plain instance fields. When the activity is recreated, for example on rotation,
     * they return to their defaults unless they are saved and restored explicitly.
     */
    String nameData;
    String mailData;
    /**
     * Every isXxxDisp and isXxxReq flag starts false until it is assigned.
     */
    boolean isMailDisp;
    boolean isMailReq;

    boolean isKeywordDisp;
    boolean isKeywordReq;

    boolean isFuriganaDisp;
    boolean isFuriganaReq;
    boolean isNameDisp;
    boolean isNameReq;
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
    boolean isNicnameDisp;
    boolean isNicnameReq;
    boolean isSurveyDisp;
    boolean isSurveyReq;
    boolean isAddressDisp;
    boolean isAddresReq;
    boolean isSexDisp;
    boolean isSexReq;
    boolean isPresentDisp;
    boolean isPresentReq;
    String userPostId;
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
    int fileType1;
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
    boolean uploading1;
    /**
     * uploading1 to uploading15 all start false. Each flag shares its number with the fileType and
     * photo fields of the same slot.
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
    int selectedPhotoButtonNo;
    /**
     * orientation変更
     */
    private boolean needRestore;

    String cityData;
    KeyValuePair cityPairSelect;
    String townData;
    String roomData;

    boolean isFirstSetCity;
    KeyValuePair prefPairSelect;

    /**
     * Slot 1 uses the unsuffixed names photoFileName, photoFilePath, photoFilePathTmp, photoImg
     * and ssPhotoTitleText. Slots 2 to 15 repeat the same five fields with a numeric suffix, so a
     * change to one slot has to be repeated in all fifteen.
     */
    String photoFileName2;
    String photoFilePath2;
    ImageView photoImg2;
    String photoFilePathTmp2;
    EditText ssPhotoTitleText2;

    String photoFileName3;
    String photoFilePath3;
    ImageView photoImg3;
    EditText ssPhotoTitleText3;
    String photoFilePathTmp3;
    
    String photoFileName4;
    String photoFilePath4;
    ImageView photoImg4;
    EditText ssPhotoTitleText4;
    String photoFilePathTmp4;
    
    String photoFileName5;
    String photoFilePath5;
    ImageView photoImg5;
    EditText ssPhotoTitleText5;
    String photoFilePathTmp5;
    
    String photoFileName6;
    String photoFilePath6;
    ImageView photoImg6;
    EditText ssPhotoTitleText6;
    String photoFilePathTmp6;
    
    String photoFileName7;
    String photoFilePath7;
    ImageView photoImg7;
    EditText ssPhotoTitleText7;
    String photoFilePathTmp7;
    
    String photoFileName8;
    String photoFilePath8;
    ImageView photoImg8;
    EditText ssPhotoTitleText8;
    String photoFilePathTmp8;
    
    String photoFileName9;
    String photoFilePath9;
    ImageView photoImg9;
    EditText ssPhotoTitleText9;
    String photoFilePathTmp9;
    
    String photoFileName10;
    String photoFilePath10;
    ImageView photoImg10;
    EditText ssPhotoTitleText10;
    String photoFilePathTmp10;
    
    String photoFileName11;
    String photoFilePath11;
    ImageView photoImg11;
    EditText ssPhotoTitleText11;
    String photoFilePathTmp11;
    
    String photoFileName12;
    String photoFilePath12;
    ImageView photoImg12;
    EditText ssPhotoTitleText12;
    String photoFilePathTmp12;

    String photoFileName13;
    String photoFilePath13;
    ImageView photoImg13;
    EditText ssPhotoTitleText13;
    String photoFilePathTmp13;

    String photoFileName14;
    String photoFilePath14;
    ImageView photoImg14;
    EditText ssPhotoTitleText14;
    String photoFilePathTmp14;

    String photoFileName15;
    String photoFilePath15;
    ImageView photoImg15;
    EditText ssPhotoTitleText15;
    String photoFilePathTmp15;

    LinearLayout customSurveyConfirmBase;
    LinearLayout customSurveyImputBase;

    /**
     * VISIBLE and REQUIRE are final with no initializer, so every constructor must assign each of
     * them exactly once, or the class will not compile. The same rule holds for DEBUG, TAG,
     * RESULT_KOUKOKU_CODE, VIEW_ID, EDIT_VIEW_ID and the BLOOD and SEX arrays.
     */
    final String VISIBLE;
    final String REQUIRE;

    /**
     * Only the array reference is fixed. Elements of VIEW_ID and EDIT_VIEW_ID can still be
     * overwritten after construction.
     */
    final int VIEW_ID[];
    final int EDIT_VIEW_ID[];

    boolean isEmailOptInDisp;
    boolean isEmailOptInReq;

    private boolean mUseSurvey1;
    private boolean mUseSurvey2;
    private boolean mUseSurvey3;
    private boolean mUseSurvey4;
    private boolean mUseSurvey5;
    private boolean mUseSurvey6;
    private boolean mUseSurvey7;
    private boolean mUseSurvey8;
    private boolean mUseSurvey9;
    private boolean mUseSurvey10;

    private List<CheckBox> mSurveyCheckBoxList;
    private ArrayList<String[]> mPrefList;
    private List<EditText> mSurveyEditTextList;
    private String mKoukokuTiming;
    private String mUseKoukoku;

    /**
     * The maps run from mSurveyHash2 to mSurveyHash10, while the flags run from mUseSurvey1 to
     * mUseSurvey10. A survey number therefore does not map one to one onto a map name.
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
    final String BLOOD_LIST[];

    final String[] BLOOD_LIST_KEY;

    final String SEX_LIST[];

    final String[] SEX_LIST_KEY;


    List<SubscriptionSurveyData> surveyList;
    Map<Integer, PairAdapter> cityAdapterMap;
    String surveyTitle;
    JSONArray surveySendDataArray;
    boolean isOccupationDisp;
    boolean isIncomeDisp;
    boolean isStructureDisp;
    boolean isHousingDisp;
    boolean isGenerationDisp;
    boolean isInterestDisp;
    boolean isHobbyDisp;
    boolean isOccupationReq;
    boolean isIncomeReq;
    boolean isStructureReq;
    boolean isHousingReq;
    boolean isGenerationReq;
    boolean isInterestReq;
    boolean isHobbyReq;

}
