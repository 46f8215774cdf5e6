/*
 * Runs a three-step screen (input, confirmation, sending) for submitting a photo, or up to three
 * videos, together with contact details, shoot place and time, and, for one program, a survey.
 * Media arrive through the Photo Picker, content pickers, camera intents or legacy activity
 * results. Each route fills the per-slot path, name and metadata fields and shows a thumbnail.
 * Program, prefecture and city lists load asynchronously and must finish before Next validates
 * anything. Sending copies each file to the cache to read EXIF or video metadata, posts the form
 * JSON, then uploads each cached file under the returned record id.
 */
package jp.co.calronex.kbcapp.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

import jp.co.calronex.kbcapp.adapter.KeyValuePair;
import jp.co.calronex.kbcapp.adapter.PairAdapter;
import jp.co.calronex.kbcapp.adapter.ProgramAdapter;
import jp.co.calronex.kbcapp.bean.MoviePgData;
import jp.co.calronex.kbcapp.util.DateUtils;
import jp.co.calronex.kbcapp.util.HttpManager;
import jp.co.calronex.kbcapp.util.JSONUtils;
import jp.co.calronex.kbcapp.util.MyMimeTypeUtils;
import jp.co.calronex.kbcapp.util.StringUtils;
import jp.co.calronex.kbcapp.widget.DateTimePickerDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieActivity extends RnbBaseActivity {

    /**
     * Permission request codes, passed to ActivityCompat.requestPermissions and switched on in
     * onRequestPermissionsResult. They share the values 0 to 3 with the REQUEST_PICK_FILENAME
     * codes. Those travel through startActivityForResult and onActivityResult instead, so the two
     * sets never meet in one callback.
     */
    private static final int REQUEST_PERMISSION_TAKE_MOVIE = 0;

    private static final int REQUEST_PERMISSION_SELECT_MOVIE = 1;

    private static final int REQUEST_PERMISSION_TAKE_PHOTO = 2;

    private static final int REQUEST_PERMISSION_SELECT_PHOTO = 3;

    /**
     * Request codes for the legacy startActivityForResult paths. onActivityResult accepts only
     * these four, and uses them to tell movie from photo and capture from pick.
     */
    private static final int REQUEST_PICK_FILENAME_TAKE_MOVIE = 0;

    private static final int REQUEST_PICK_FILENAME_SELECT_MOVIE = 1;

    private static final int REQUEST_PICK_FILENAME_TAKE_PHOTO = 2;

    private static final int REQUEST_PICK_FILENAME_SELECT_PHOTO = 3;

    /**
     * Kept at 4 so it differs from the four permission codes. A grant for it starts the location
     * updates prepared by the most recent camera capture.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 4;

    /**
     * Program ids compared with the selected program's id to turn on the survey section and its
     * validation. SpAppURL.DEBUG decides which of the two is compared.
     */
    public static final String SAIYO_DESU_ID = "40";
    public static final String SAIYO_DESU_ID_DEBUG = "82";

    //IntentData
    public static final String PHOTO_FLAG = "photo_flag";

    // アンケート投稿フラグ
    private boolean isSaiyoDesu = false;
    /**
     * Set from the PHOTO_FLAG extra in onCreate. It picks the photo or movie button group and, in
     * saveEXIFMovie, whether metadata is read as EXIF or through MediaMetadataRetriever.
     */
    private boolean isPhoto = false;

    private final boolean DEBUG = true;
    private final String TAG = MovieActivity.class.getSimpleName();

    /** TVを表す番組種別ID */
    final String TV_DATA = "TV";
    /** ラジオを表す番組種別ID */
    final String RADIO_DATA = "R";

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Output URI for camera photos below API 33, and the URI of the last legacy pick;
     * onActivityResult reads the file path and thumbnail from it.
     */
    private Uri mImageUri;

    /**
     * Slot 1 state: content URI string, file name (used only for its extension), capture time,
     * device model and location. An empty path means slot 1 has no media, which blocks Next. The
     * time, model and location fields are sent as exif1_* and stay null unless a camera capture, a
     * location update or saveEXIFMovie fills them.
     */
    String movieFilePath;

    String movieFileName;

    String movieFileTime;

    String movieFileModel;

    String movieFileLatitude;

    String movieFileLongitude;

    String movieFileAltitude;

    /**
     * Cache-file path written by saveTempMovie and read by uploadMovie for slot 1; photo mode also
     * uses this one.
     */
    String movieFilePathTmp;

    /**
     * Slot 2 state, with the same roles as slot 1. Only the movie select path fills it, and only
     * saveEXIFMovie sets its metadata.
     */
    String movieFilePath2;

    String movieFileName2;

    String movieFile2Time;

    String movieFile2Model;

    String movieFile2Latitude;

    String movieFile2Longitude;

    String movieFile2Altitude;

    String movieFilePathTmp2;

    /**
     * Slot 3 state, filled the same way as slot 2.
     */
    String movieFilePath3;

    String movieFileName3;

    String movieFile3Time;

    String movieFile3Model;

    String movieFile3Latitude;

    String movieFile3Longitude;

    String movieFile3Altitude;

    String movieFilePathTmp3;

    EditText mUserTitleText;

    EditText nameEdit;

    EditText kanaEdit;

    EditText nicknameEdit;

    EditText mailEdit;

    EditText telEdit;

    EditText cityEdit;

    EditText townEdit;

    EditText roomEdit;

    EditText takeDateEdit;

    EditText commentEdit;

    Spinner selectPgSpinner;

    Spinner selectMoviePrefSpinner;

    Spinner selectMovieCitySpinner;

    Spinner selectAgeSpinner;

    Spinner selectSexSpinner;

    DateTimePickerDialog takeDateTimeDialog;

    CheckBox movieCheckBox;

    /**
     * Slot (1 to 3) the next media result is written to. Each media button sets it before asking
     * for permission, and every photo button chooses slot 1.
     */
    int selectedMovieButtonNo;

    /**
     * Set when Next reads the form. pgId is the program spinner's item string, read later as a
     * 1-based index into moviePgList by the Modify, Send and upload handlers.
     */
    String pgId;

    String prefCode;

    String cityCode;

    String townText;

    String age;

    String sex;

    /**
     * Error text joined by Next, one message per line, and shown through createMovieAlertDialog.
     */
    String movieErr;

    /**
     * Media kind of the most recent pick or capture. It decides the cache-file names, the upload
     * endpoint and field name, and the send-error wording for every slot, not only for the slot
     * just filled.
     */
    boolean isMovie;

    /**
     * One flag per slot. uploadContributionData sets each non-empty slot's flag before starting
     * any upload, and each upload clears its own flag on success, so completion is seen only once
     * all three are false.
     */
    private boolean uploading1;

    private boolean uploading2;

    private boolean uploading3;

    // required flg
    boolean requiredMail = false;
    /**
     * Which fields Next requires: name and telephone are required, the others are not.
     */
    boolean requiredTel = true;
    boolean requiredName = true;
    boolean requiredKana = false;
    boolean requiredNickname = false;
    boolean requiredAge = false;
    boolean requiredSex = false;

    /**
     * Shoot time as shown on the confirmation screen, rebuilt in onCreate and on each dialog pick.
     */
    String confirmPhotoDateString;
    int windowWidth;
    int windowHeight;

    LinearLayout movieContributionLayout;

    LinearLayout movieConfirmLayout;

    LinearLayout movieEndLayout;

    LinearLayout sendingLayout;

    LinearLayout completeLayout;

    ScrollView scrollView;

    /**
     * Built once in onCreate and shown by the header back button and the back key; OK finishes the
     * activity.
     */
    AlertDialog.Builder dispHomeDialog;

    AlertDialog.Builder movieErrDialog;

    /**
     * City adapters keyed by prefecture spinner position, one per entry of
     * AppModel.MAIN_PREF_CODE_INFO. A prefecture whose position has no key gets the free-text city
     * field instead of the city spinner.
     */
    Map<Integer, PairAdapter> cityAdapterMap = new HashMap<>();

    ImageView movieImg;

    LinearLayout movieThumbLayout;

    ImageView movieImg2;

    LinearLayout movieThumbLayout2;

    ImageView movieImg3;

    LinearLayout movieThumbLayout3;

    TextView moviePgText;

    boolean isFirstSetCity;

    ImageView ageHissuIcon;

    ImageView sexHissuIcon;

    ImageView nameHissuIcon;

    ImageView kanaHissuIcon;

    ImageView nicknameHissuIcon;

    //アンケート用の変数
    private ArrayList<HashMap<String, Object>> mSurveyList = new ArrayList<HashMap<String, Object>>();
    /**
     * Prefecture code and name pairs, taken from the application model's cache or from
     * loadPrefData; createMovieAreaSpinner fills the prefecture spinner from it in list order.
     */
    private ArrayList<String[]> mPrefList = new ArrayList<String[]>();

    /**
     * Parents for the generated survey blocks: input blocks go in the first, read-only copies in
     * the second. Each mSurveyList entry holds survey_id, require_flg, survey_type and
     * survey_text, plus views that depend on the type: editText and confirmEditText, checkBoxList
     * and checkBoxList_confirm, or survey_sp and survey_sp_confirm.
     */
    LinearLayout mInputCustomLayout;
    LinearLayout mConfirmCustomLayout;
    /**
     * Program list from the server in spinner order; spinner position n shows entry n-1 because
     * the spinner has a placeholder row first.
     */
    List<MoviePgData> moviePgList = new ArrayList<MoviePgData>();
    /**
     * Location client and callback for the current camera capture. Each capture stops the previous
     * updates first and installs a new callback. That callback writes slot 1's latitude, longitude
     * and altitude on every update, so the last update before sending wins; onDestroy stops them.
     */
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    /**
     * API 33+ picker result for images; a cancelled pick delivers a null URI, which selectPhoto
     * ignores.
     */
    ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherImage =
            registerForActivityResult(new
                            ActivityResultContracts.PickVisualMedia(),
                    uri -> {
                        selectPhoto(uri, false);
                    });

    ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherVideo =
            registerForActivityResult(new
                            ActivityResultContracts.PickVisualMedia(),
                    uri -> {
                        selectVideo(uri, false);
                    });

    /**
     * API 33+ camera results. checkCameraPermission inserted the output URI into MediaStore before
     * launch, and the result intent itself is not read.
     */
    ActivityResultLauncher<Intent> takePictureLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    selectPhoto(this.mImageUri_api33_after, true);
                }
            }
    );

    ActivityResultLauncher<Intent> takeVideoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    selectVideo(this.mVideoUri_api33_after, true);
                }
            }
    );

    /**
     * Set in checkCameraPermission just before each launch and read by the launcher callbacks
     * above.
     */
    private Uri mImageUri_api33_after;
    private Uri mVideoUri_api33_after;

    /**
     * Shows a picked or captured image in slot 1 and resets slot 1 metadata. The stored name is
     * 'default.' plus the extension from MyMimeTypeUtils.IMAGE_MAP when the MIME type is known,
     * else the display name; later steps use only its extension. For camera photos the current
     * time and Build.MODEL are stored and location updates start, after asking for the location
     * permission if needed.
     */
    private void selectPhoto(Uri imageUri, Boolean fromCamera) {
        isMovie = false;

        Uri fileUri = imageUri;
        if (fileUri != null) {
            movieFilePath = fileUri.toString();
            // The MIME type is read only to choose the extension; the display name is the
            // fallback.
            String[] filePathColumn = {OpenableColumns.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE};

            Cursor cursor =
                    getContentResolver().query(fileUri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

            String mimeType = cursor.getString(cursor.getColumnIndex(filePathColumn[1]));

            if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)) {
                movieFileName = "default." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
            } else {
                movieFileName = cursor.getString(columnIndex);
            }

            cursor.close();

            InputStream is = null;

            try {
                is = getContentResolver().openInputStream(fileUri);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the dimensions, so no full bitmap is decoded. The
                // stream is then closed and reopened because that pass consumed it.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeStream(is, null, options);

                // Scale factors against a box of window size minus 60 px; downsampling happens
                // only when both exceed 2. For a 6000x8000 image on a 1080x1920 display, magX is
                // about 5.88 and magY about 4.30.
                float magX = (float) options.outWidth / (windowWidth - 60);
                float magY = (float) options.outHeight / (windowHeight - 60);
                float mag = 2;
                Bitmap bmp;
                if (magX > mag && magY > mag) {
                    BitmapFactory.Options options2 = new BitmapFactory.Options();

                    // The sample size becomes the largest power of two not above the smaller
                    // factor, floored. With 4.30 the loop sets 2, then 4, and stops before 8, so
                    // the image decodes at a quarter of each side.
                    double maxSampleRatio = Math.floor(magX > magY ? magY : magX);
                    for (int i = 2; i <= maxSampleRatio; i *= 2) {
                        options2.inSampleSize = i;
                    }

                    is.close();

                    // Uriからbitmapを取得する
                    InputStream is2;
                    is2 = getContentResolver().openInputStream(fileUri);
                    bmp = BitmapFactory.decodeStream(is2, null, options2);
                    is2.close();
                } else {
                    is.close();

                    // Uriからbitmapを取得する
                    InputStream is3;
                    is3 = getContentResolver().openInputStream(fileUri);
                    bmp = BitmapFactory.decodeStream(is3);
                    is3.close();
                }

                findViewById(R.id.photoMovieNoteText).setVisibility(View.GONE);

                movieImg.setImageBitmap(bmp);
                movieThumbLayout.setVisibility(View.VISIBLE);

                movieFileTime = null;

                movieFileModel = null;

                movieFileLatitude = null;

                movieFileLongitude = null;

                movieFileAltitude = null;

                if (fromCamera) {

                    // Camera captures get the phone's clock and model as metadata. Picked photos
                    // keep null here, and saveEXIFMovie may fill them from the file's EXIF later.
                    movieFileTime = DateUtils.dateToString(new java.util.Date(), "yyyy-MM-dd HH:mm:ss");
                    movieFileModel = Build.MODEL;

                    stopLocationUpdates();
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(MovieActivity.this);
                    locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            Location location = locationResult.getLastLocation();
                            if (location != null) {
                                movieFileLatitude = String.valueOf(location.getLatitude());
                                movieFileLongitude = String.valueOf(location.getLongitude());
                                movieFileAltitude = String.valueOf(location.getAltitude());
                            }
                        }
                    };


                    // Without fine location the permission is requested, and
                    // onRequestPermissionsResult starts the updates with the callback created
                    // above, so the callback must exist before asking.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                                MovieActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
                        );
                    } else {
                        LocationRequest locationRequest = LocationRequest.create();
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                }


            } catch (FileNotFoundException e) {
                // Failures are only logged; movieFilePath was already set above, so the slot still
                // counts as filled.
                Log.e("MovieActivity", e.getMessage());
            } catch (IOException e) {
                Log.e("MovieActivity", e.getMessage());
            }
        }
    }

    /**
     * Stores a picked or recorded video in the slot given by selectedMovieButtonNo and shows a
     * frame about one second in, scaled to fit the box. The file name follows the same MIME-map
     * rule as photos. Slot 1 metadata is reset and, for camera videos, filled with time, model and
     * live location; slots 2 and 3 get metadata only from saveEXIFMovie.
     */
    private void selectVideo(Uri videoUri, Boolean fromCamera) {
        isMovie = true;

        Uri fileUri = videoUri;
        if (fileUri != null) {
            // _ID is read so the below-33 branch can rebuild a MediaStore URI, and the MIME type
            // drives the file name.
            String[] filePathColumn = {OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE};
            Cursor cursor =
                    getContentResolver().query(fileUri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndexImageId =
                    cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);

            String mimeType = cursor.getString(cursor.getColumnIndex(filePathColumn[2]));

            String filePath;

            String fileName = null;
            long fileId = cursor.getLong(columnIndexImageId);
            // Below API 33, a non-zero _ID is rebuilt as a MediaStore video URI. Otherwise the URI
            // as given is kept, since a Photo Picker grant covers only that URI.
            if (fileId != 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                Uri fileUri2 = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileId);
                filePath = fileUri2.toString();
            } else {
                filePath = fileUri.toString();
            }
            if (MyMimeTypeUtils.VIDEO_MAP.containsKey(mimeType)) {
                fileName = "default." + MyMimeTypeUtils.VIDEO_MAP.get(mimeType);
            } else {
                fileName = cursor.getString(columnIndex);
            }

            if (selectedMovieButtonNo == 1) {
                movieFilePath = filePath;
                movieFileName = fileName;
            } else if (selectedMovieButtonNo == 2) {
                movieFilePath2 = filePath;
                movieFileName2 = fileName;
            } else if (selectedMovieButtonNo == 3) {
                movieFilePath3 = filePath;
                movieFileName3 = fileName;
            }
            cursor.close();

            int thumbBoxWidth = (windowWidth - 60);
            int thumbBoxHeight = (windowHeight - 60);
            Bitmap bmp = null;
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

            try {
                mediaMetadataRetriever.setDataSource(this.getApplicationContext(), Uri.parse(filePath));
                // The time is in microseconds, so this asks for the sync frame nearest one second.
                bmp = mediaMetadataRetriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                int w = bmp.getWidth();
                int h = bmp.getHeight();
                // Landscape frames fill the box width; portrait or square frames fill its height,
                // keeping the aspect ratio. A 1920x1080 frame on a 1080-px-wide display becomes
                // 1020 wide and round(1020 / 1.777…) = 574 high.
                float ratio = (float) w / h;
                if (w > h) {
                    w = thumbBoxWidth;
                    h = Math.round(w / ratio);
                } else {
                    h = thumbBoxHeight;
                    w = Math.round(h * ratio);
                }
                Matrix matrix = new Matrix();
                matrix.postScale((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

            } catch (IllegalArgumentException e) {
                // A source the retriever cannot read leaves bmp null, and the slot's image view is
                // then cleared.
                e.printStackTrace();

            } finally {
                try {
                    // The retriever is released whether or not decoding worked.
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (selectedMovieButtonNo == 1) {
                findViewById(R.id.photoMovieNoteText).setVisibility(View.GONE);
                movieImg.setImageBitmap(bmp);
                movieThumbLayout.setVisibility(View.VISIBLE);

                movieFileTime = null;

                movieFileModel = null;

                movieFileLatitude = null;

                movieFileLongitude = null;

                movieFileAltitude = null;

                if (fromCamera) {
                    movieFileTime = DateUtils.dateToString(new java.util.Date(), "yyyy-MM-dd HH:mm:ss");
                    movieFileModel = Build.MODEL;

                    stopLocationUpdates();
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(MovieActivity.this);
                    locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            Location location = locationResult.getLastLocation();
                            if (location != null) {
                                movieFileLatitude = String.valueOf(location.getLatitude());
                                movieFileLongitude = String.valueOf(location.getLongitude());
                                movieFileAltitude = String.valueOf(location.getAltitude());
                            }
                        }
                    };


                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                                MovieActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
                        );
                    } else {
                        LocationRequest locationRequest = LocationRequest.create();
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                }
            } else if (selectedMovieButtonNo == 2) {
                findViewById(R.id.photoMovieNoteText2).setVisibility(View.GONE);
                movieImg2.setImageBitmap(bmp);
                movieThumbLayout2.setVisibility(View.VISIBLE);

            } else if (selectedMovieButtonNo == 3) {
                findViewById(R.id.photoMovieNoteText3).setVisibility(View.GONE);
                movieImg3.setImageBitmap(bmp);
                movieThumbLayout3.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Content pickers for API 29 to 32, launched from pickFilenameFromGalleryPhoto and
     * pickFilenameFromGalleryMovie; the select methods ignore the null URI a cancelled pick
     * delivers.
     */
    ActivityResultLauncher<String> mGetPhotoContent = registerForActivityResult(new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    selectPhoto(uri, false);

                }
            });

    ActivityResultLauncher<String> mGetMovieContent = registerForActivityResult(new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    selectVideo(uri, false);
                }
            });

    /*
     * アンケートを作成
     */
    private void makeSurveyArea(JSONArray response)
    {
        // Each survey item becomes an input block in mInputCustomLayout and a matching read-only
        // block in mConfirmCustomLayout. The views are stored in an mSurveyList entry, so Next can
        // validate and copy answers and getContributionData can serialise them. survey_type 0 is
        // free text, 1 checkboxes and 2 a dropdown; require_flg 1 adds the marker icon.
        LinearLayout.LayoutParams textParams;
        LinearLayout.LayoutParams textParamsWeight;
        LinearLayout.LayoutParams arrayParams;

        int question_num;

        LayoutInflater inflater = LayoutInflater.from(this);

        //デバイスの横幅を取得
        Display disp = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);

        //パディング類の値を内部密度からpxに変換(切り上げ)
        float dpi = metrics.density;
        // Converts dp to px, rounding up: at density 2.625, 10 dp gives ceil(26.25) = 27 px and 8
        // dp gives ceil(21.0) = 21 px.
        int paddings = (int)Math.ceil(10 * dpi);
        int paddings_int = (int)Math.ceil(8 * dpi);

        //色
        int col = Color.rgb(0xF0, 0xF8, 0xFF);

        try
        {
            int len = response.length();

            // Items are handled in response order, so mSurveyList and the on-screen blocks keep
            // the server's order, which also fixes the order of the survey array sent.
            for (int num = 0; num < len; num++) {
                //JSONObjectを取得
                JSONObject surveyJson = response.getJSONObject(num);
                //JSONArrayからJSONObjectを取り出す
                int surveyid = surveyJson.getInt("survey_id");
                // A missing require_flg or survey_type defaults to 0, so the item is optional free
                // text. survey_id has no default; a missing one ends the whole loop through the
                // JSONException handler.
                int requireflg = surveyJson.optInt("require_flg", 0);
                int surveytype = surveyJson.optInt("survey_type", 0);
                String surveytext = surveyJson.optString("survey_text", "");
                HashMap<String, Object> singledata = new HashMap<String, Object>();

                singledata.put("survey_id", surveyid);
                singledata.put("require_flg", requireflg);
                singledata.put("survey_type", surveytype);
                singledata.put("survey_text", surveytext);

                LinearLayout eachsurvey = new LinearLayout(this);        //アンケート項目に関する質問が入るベース
                LinearLayout questlayout = new LinearLayout(this);
                LinearLayout quest_eachsurvey = new LinearLayout(this);
                eachsurvey.setOrientation(LinearLayout.VERTICAL);
                questlayout.setOrientation(LinearLayout.HORIZONTAL);
                quest_eachsurvey.setOrientation(LinearLayout.VERTICAL);
                arrayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                arrayParams.setMargins(paddings,paddings,paddings,0);
                textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                textParams.setMargins(0,paddings_int,paddings,10);
                textParams.gravity = Gravity.CENTER_VERTICAL;

                // Type 0 needs no option list, so it is always added. Types 1 and 2 are skipped
                // when their option list is missing or empty.
                if(surveytype == 0){
                    //自由記述
                    mInputCustomLayout.addView(eachsurvey, arrayParams);
                    mConfirmCustomLayout.addView(quest_eachsurvey, arrayParams);
                    //テキストを作成
                    TextView questx = new TextView(this);
                    questx.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    questx.setTextColor(Color.rgb(0x33, 0x33, 0x33));
                    questx.setTypeface(null, Typeface.BOLD);
                    questx.setText(surveytext);
                    textParamsWeight = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    textParamsWeight.setMargins(paddings, paddings_int, paddings, 0);
                    questx.setLayoutParams(textParamsWeight);

                    //テキスト用変数に追加
                    questlayout.addView(questx);

                    if(requireflg == 1){
                        //必須のときはアイコンを追加
                        ImageView img = new ImageView(this);
                        Bitmap srcImag = BitmapFactory.decodeResource(getResources(), R.drawable.ic_hissu);
                        img.setImageBitmap(srcImag);
                        img.setLayoutParams(textParams);
                        questlayout.addView(img);
                    }
                    eachsurvey.addView(questlayout);

                    //記述エリアを用意
                    EditText et = new EditText(this);
                    et.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    et.setBackgroundResource(R.drawable.corner_radius_gray);
                    int textPadding = (int)Math.ceil(4 * dpi);
                    et.setPadding(textPadding, textPadding, textPadding, textPadding);
                    et.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    et.setGravity(Gravity.TOP);
                    // Fixed answer box of 120 dp, truncated to whole pixels.
                    LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(120 * dpi));
                    commentParams.setMargins(paddings, (int)Math.ceil(4 * dpi), paddings, 0);
                    et.setLayoutParams(commentParams);
                    eachsurvey.addView(et);

                    //確認用の記述エリア作成
                    TextView questh = new TextView(this);
                    questh.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    questh.setTextColor(Color.rgb(0x33, 0x33, 0x33));
                    questh.setText(surveytext);
                    questh.setTypeface(null, Typeface.BOLD);
                    LinearLayout.LayoutParams tempparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tempparams.setMargins(15,paddings_int,paddings,0);
                    quest_eachsurvey.addView(questh, tempparams);
                    TextView confirmText = new TextView(this);
                    confirmText.setPadding(textPadding, textPadding, textPadding, textPadding);
                    confirmText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                    confirmText.setGravity(Gravity.TOP|Gravity.LEFT);
                    LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    cParams.setMargins(paddings, (int)Math.ceil(4 * dpi), paddings, 0);
                    quest_eachsurvey.addView(confirmText, cParams);

                    //テキスト保存用の変数を作成
                    singledata.put("editText", et);
                    // The EditText and its confirmation TextView are stored so Next can copy the
                    // typed text across.
                    singledata.put("confirmEditText", confirmText);
                    mSurveyList.add(singledata);
                }
                else{
                    //アンケート詳細情報(チェックボックス/プルダウン)
                    String surveyquestion = surveyJson.optString("question");
                    // The options arrive as a JSON array encoded in a string. The text 'null'
                    // skips the item entirely, so it gets no views and no mSurveyList entry.
                    if(surveyquestion == null || "null".equals(surveyquestion)){
                        //nullの場合
                        continue;
                    }
                    // An empty option array also skips the item without adding views.
                    JSONArray questiondetail = new JSONArray(surveyquestion);
                    if(questiondetail.length() == 0){
                        continue;
                    }
                    else{
                        question_num = questiondetail.length();

                        mInputCustomLayout.addView(eachsurvey, arrayParams);
                        mConfirmCustomLayout.addView(quest_eachsurvey, arrayParams);
                        //テキストを作成
                        TextView questx = new TextView(this);
                        questx.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                        questx.setTextColor(Color.rgb(0x33, 0x33, 0x33));
                        questx.setTypeface(null, Typeface.BOLD);
                        questx.setText(surveytext);
                        textParamsWeight = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1);
                        textParamsWeight.setMargins(paddings, paddings_int, paddings, 0);
                        questlayout.addView(questx, textParamsWeight);
                        if(requireflg == 1){
                            //必須のときはアイコンを追加
                            ImageView img = new ImageView(this);
                            Bitmap srcImag = BitmapFactory.decodeResource(getResources(), R.drawable.ic_hissu);
                            img.setImageBitmap(srcImag);
                            img.setLayoutParams(textParams);
                            questlayout.addView(img);
                        }
                        eachsurvey.addView(questlayout);

                        //テキストを作成
                        TextView questtext = new TextView(this);
                        questtext.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                        questtext.setTextColor(Color.rgb(0x33, 0x33, 0x33));
                        questtext.setText(surveytext);
                        questtext.setTypeface(null, Typeface.BOLD);
                        //テキスト用変数に追加
                        LinearLayout.LayoutParams question_confirm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                        question_confirm.setMargins(15,paddings_int,paddings,0);
                        quest_eachsurvey.addView(questtext, question_confirm);

                        if(surveytype == 1){
                            //チェックボックス
                            ArrayList<CheckBox> arr = new ArrayList<CheckBox>();
                            ArrayList<CheckBox> arr_confirm = new ArrayList<CheckBox>();
                            for(int num_checkbox = 0; num_checkbox < question_num; num_checkbox++){
                                JSONObject eachquest = questiondetail.getJSONObject(num_checkbox);
                                String questiontext = eachquest.optString("question_text", "");
                                int questionid = eachquest.getInt("question_id");
                                CheckBox checkbox = new CheckBox(this);
                                checkbox.setText(questiontext);
                                checkbox.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                                // question_id is kept as the tag. Next matches input and
                                // confirmation boxes by it, and getContributionData sends it for
                                // each ticked box.
                                checkbox.setTag(questionid);
                                LinearLayout.LayoutParams checkboxParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                                checkboxParam.setMargins(paddings,paddings_int ,paddings, 0);
                                eachsurvey.addView(checkbox, checkboxParam);
                                arr.add(checkbox);

                                //確認用のチェックボックスの作成
                                CheckBox checkbox_confirm = new CheckBox(this);
                                checkbox_confirm.setText(questiontext);
                                checkbox_confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                                checkbox_confirm.setTag(questionid);
                                // Confirmation copies are disabled so they only mirror the input
                                // state.
                                checkbox_confirm.setEnabled(false);
                                LinearLayout.LayoutParams confirm_check_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                                confirm_check_params.setMargins(paddings,paddings_int ,paddings, 0);
                                quest_eachsurvey.addView(checkbox_confirm, confirm_check_params);
                                arr_confirm.add(checkbox_confirm);
                                singledata.put("checkBoxList", arr);
                                singledata.put("checkBoxList_confirm", arr_confirm);
                            }
                            mSurveyList.add(singledata);
                        }
                        else if(surveytype == 2){
                            //プルダウン
                            Spinner spinner = new Spinner(this);
                            PairAdapter spinnerAdapter = new PairAdapter(this, android.R.layout.simple_spinner_item);
                            // Placeholder row with an empty key. Next treats an empty key as
                            // unanswered, and getContributionData sends that empty key as
                            // question_id.
                            spinnerAdapter.add(new KeyValuePair("","選択してください"));
                            for(int num_spinner = 0; num_spinner < question_num; num_spinner++){
                                JSONObject eachquest = questiondetail.getJSONObject(num_spinner);
                                int questionid = eachquest.getInt("question_id");
                                String questiontext = eachquest.optString("question_text", "");
                                spinnerAdapter.add(new KeyValuePair(String.valueOf(questionid), questiontext));
                            }
                            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(spinnerAdapter);
                            LinearLayout.LayoutParams spinnerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                            spinnerParam.setMargins(paddings, (int)Math.ceil(4 * dpi), paddings, paddings);
                            eachsurvey.addView(spinner, spinnerParam);

                            //確認用画面の値を表示するテキスト
                            TextView detailtext = new TextView(this);
                            int textPadding = (int)Math.ceil(4 * dpi);
                            detailtext.setPadding(textPadding, textPadding, textPadding, textPadding);
                            detailtext.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                            detailtext.setGravity(Gravity.TOP|Gravity.LEFT);

                            // The confirmation text for a dropdown has a fixed 40 dp height.
                            LinearLayout.LayoutParams spinnerParam_confirm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(40 * dpi));
                            spinnerParam_confirm.setMargins(paddings, (int)Math.ceil(4 * dpi), paddings, paddings);
                            quest_eachsurvey.addView(detailtext, spinnerParam_confirm);

                            singledata.put("survey_sp", spinner);
                            //変数に保存
                            singledata.put("survey_sp_confirm", detailtext);
                            mSurveyList.add(singledata);
                        }
                    }
                }
            }
        }
        catch (JSONException e){
            // Any JSON error shows the network dialog, whose OK finishes the activity; blocks
            // built before the error stay in place.
            showServerErrorDialog();
            Log.v(TAG, e.getMessage());
        }
    }

    /**
     * Scrolls to the top on the first focus gain only; later focus changes leave the position
     * alone.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (!hasFirstScroll && scrollView != null) {
            scrollView.scrollTo(0, 0);
            hasFirstScroll = true;
        }
    }

    /**
     * Set after that first scroll so it is not repeated.
     */
    Boolean hasFirstScroll = false;

    @Override
    protected void onDestroy() {
        // Location updates stop before the activity goes away, so the callback no longer writes
        // into its fields.
        stopLocationUpdates();
        super.onDestroy();
    }

    /**
     * Does nothing until a capture has set up location; the client and callback are kept and
     * replaced on the next capture.
     */
    private void stopLocationUpdates() {
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Builds the three step layouts, pre-fills contact fields from SharedPreferences and wires
     * every button. It then starts the program list load and the prefecture and city setup. With
     * no network it shows the error dialog and returns before any view listener is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //アナリティクス用
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_movie);

        if (!AppModel.checkNetwork(this)) {
            showServerErrorDialog();
            return;
        }

        isFirstSetCity = true;

        Display disp = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        disp.getMetrics(dm);

        // These are the display's pixel size. Every thumbnail computation in this class subtracts
        // 60 from them and uses the result as its target size.
        windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;

        //入力ページの設定

        /* Scroll処理の設定
        *-Scrollview上でも端末の入力邪魔しないようにする
         */
        scrollView = (ScrollView) findViewById(R.id.contribution_scrollview);

        // Touches on the outer scroll view let the terms box's parent intercept again, undoing
        // what the terms box's own listener sets. Returning false lets normal scrolling go on.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                findViewById(R.id.terms_scrollview).getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        ScrollView tos_scrollview = (ScrollView) findViewById(R.id.terms_scrollview);
        // Touching the terms box stops its parent from taking the gesture, so the inner text
        // scrolls instead of the whole page.
        tos_scrollview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        movieContributionLayout = (LinearLayout) findViewById(R.id.includeMovieContribution);
        movieConfirmLayout = (LinearLayout) findViewById(R.id.includeMovieConfirm);
        movieEndLayout = (LinearLayout) findViewById(R.id.includeMovieEnd);

        // Only the input step is visible at start; Next, Modify and Send switch the three include
        // layouts in turn.
        movieContributionLayout.setVisibility(View.VISIBLE);
        movieConfirmLayout.setVisibility(View.GONE);
        movieEndLayout.setVisibility(View.GONE);

        //アンケート表示部分に関してのlayoutを読み込み
        mInputCustomLayout = findViewById(R.id.contribution_custom_input_base);
        mConfirmCustomLayout = findViewById(R.id.contribution_custom_confirm_base);

        sendingLayout = (LinearLayout) findViewById(R.id.movieSendingLayout);
        completeLayout = (LinearLayout) findViewById(R.id.movieCompleteLayout);

        // A stored point user name shows a note on the input screen; the same key later decides
        // whether checkPointDialog offers registration.
        SharedPreferences sp = SpAppPref.getPref(this);
        String userName = sp.getString("pointUserName", "");
        if (!"".equals(userName)) {
            findViewById(R.id.updateUserText).setVisibility(View.VISIBLE);
        }

        // The four slot 1 buttons (movie select, movie capture, photo select, photo capture) all
        // set slot 1. The movie select buttons for slots 2 and 3 are the only way to fill those
        // slots.
        ImageView movieSlctBtn = (ImageView) findViewById(R.id.btnMovieSelect);
        movieSlctBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectedMovieButtonNo = 1;
                checkStoragePermission(REQUEST_PERMISSION_SELECT_MOVIE);
            }
        });

        ImageView movieTakeBtn = (ImageView) findViewById(R.id.btnMovieTake);
        movieTakeBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectedMovieButtonNo = 1;
                checkCameraPermission(REQUEST_PERMISSION_TAKE_MOVIE);
            }
        });

        ImageView photoSlctBtn = (ImageView) findViewById(R.id.btnPhotoSelect);
        photoSlctBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectedMovieButtonNo = 1;
                checkStoragePermission(REQUEST_PERMISSION_SELECT_PHOTO);
            }
        });

        ImageView photoTakeBtn = (ImageView) findViewById(R.id.btnPhotoTake);
        photoTakeBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectedMovieButtonNo = 1;
                checkCameraPermission(REQUEST_PERMISSION_TAKE_PHOTO);
            }
        });

        ImageView movieSlctBtn2 = (ImageView) findViewById(R.id.btnMovieSelect2);
        movieSlctBtn2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectedMovieButtonNo = 2;
                checkStoragePermission(REQUEST_PERMISSION_SELECT_MOVIE);
            }
        });

        ImageView movieSlctBtn3 = (ImageView) findViewById(R.id.btnMovieSelect3);
        movieSlctBtn3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectedMovieButtonNo = 3;
                checkStoragePermission(REQUEST_PERMISSION_SELECT_MOVIE);
            }
        });

        takeDateEdit = (EditText) findViewById(R.id.takeDateEdit);

        // cal is shared with the dialog listener below, which moves it to the picked date to get
        // the weekday.
        Calendar cal = Calendar.getInstance();
        Date nowDate = new Date();

        String yearText = String.valueOf(cal.get(Calendar.YEAR));

        takeDateTimeDialog = new DateTimePickerDialog(this, new DateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, int year, int month, int dayOfMonth, int hourOfDay, int minute) {
                // The picker month is zero-based, so 1 is added. Month index 2, day 7, 9:05 shows
                // as '3月7日 <weekday> 09:05' in the field and '<year>年03月07日 09時05分' on the
                // confirmation screen.
                int m = month + 1;
                cal.set(year, month, dayOfMonth);
                String week = StringUtils.getWeekDay(cal.get(Calendar.DAY_OF_WEEK));
                String hourText = String.format(Locale.US, "%1$02d", hourOfDay);
                String minText = String.format(Locale.US, "%1$02d", minute);
                takeDateEdit.setText(m + "月" + dayOfMonth + "日 " + week + " " + hourText + ":" + minText);

                String monthString = String.format(Locale.US, "%1$02d", m);
                String dayString = String.format(Locale.US, "%1$02d", dayOfMonth);
                String hourOfDayString = String.format(Locale.US, "%1$02d", hourOfDay);
                String minuteString = String.format(Locale.US, "%1$02d", minute);
                confirmPhotoDateString = year + "年" + monthString + "月" + dayString + "日 " + hourOfDayString + "時" + minuteString + "分";
            }
        }, nowDate, true);

        takeDateEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takeDateTimeDialog.show();
            }
        });

        // Initial field text comes from the dialog's current values, which start at nowDate. Month
        // and day are zero-padded here, so month 3, day 7 reads '03月07日'.
        String monthString = String.format(Locale.US, "%1$02d", takeDateTimeDialog.getMonth() + 1);
        String dayString = String.format(Locale.US, "%1$02d", takeDateTimeDialog.getDate());
        cal.set(takeDateTimeDialog.getYear(), takeDateTimeDialog.getMonth(), takeDateTimeDialog.getDate());
        String week = StringUtils.getWeekDay(cal.get(Calendar.DAY_OF_WEEK));
        String hourOfDayString = String.format(Locale.US, "%1$02d", takeDateTimeDialog.getHour());
        String minuteString = String.format(Locale.US, "%1$02d", takeDateTimeDialog.getMinute());

        takeDateEdit.setText(monthString + "月" + dayString + "日 " + week + " " + hourOfDayString + ":" + minuteString);

        // Initial confirmation text: year from cal, month and day unpadded, hour and minute
        // padded. Month 3, day 7, 9:05 gives '<year>年3月7日 09時05分'.
        confirmPhotoDateString = yearText + "年" + (takeDateTimeDialog.getMonth() + 1) + "月" + takeDateTimeDialog.getDate() + "日 " + String.format(Locale.US, "%1$02d", takeDateTimeDialog.getHour()) + "時" + String.format(Locale.US, "%1$02d", takeDateTimeDialog.getMinute()) + "分";

        /**************************************************
         * ユーザタイトル
         */

        TextView confirm_uesr_title = (TextView) findViewById(R.id.contribution_confirm_user_title);
        mUserTitleText = (EditText) findViewById(R.id.contribution_user_title_edit);
        // Copies the title at start-up; Next copies it again, and that copy is what the
        // confirmation shows.
        confirm_uesr_title.setText(mUserTitleText.getText().toString());

        /**************************************************
         * 名前入力
         */
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        // Contact fields start from the values saved by the last send that had the save-user box
        // ticked.
        nameEdit.setText(sp.getString("FULL_NAME", ""));
        nameHissuIcon = (ImageView) findViewById(R.id.movieNameHissu);

        /**************************************************
         * kana入力
         */
        kanaEdit = (EditText) findViewById(R.id.kanaEdit);
        kanaEdit.setText(sp.getString("NAME_KANA", ""));
        kanaHissuIcon = (ImageView) findViewById(R.id.movieKanaHissu);

        /**************************************************
         * ニックネーム入力
         */
        nicknameEdit = (EditText) findViewById(R.id.nicknameEdit);
        nicknameEdit.setText(sp.getString("CONTRIBUTION_NAME", ""));
        nicknameHissuIcon = (ImageView) findViewById(R.id.movieNicknameHissu);

        mailEdit = (EditText) findViewById(R.id.mailEdit);
        mailEdit.setText(sp.getString("MAIL_ADDRESS", ""));

        telEdit = (EditText) findViewById(R.id.telEdit);
        telEdit.setText(sp.getString("TEL_NUMBER", ""));


        cityEdit = (EditText) findViewById(R.id.takeCity);
        cityEdit.setText(sp.getString("CITY_NAME", ""));
        townEdit = (EditText) findViewById(R.id.townEdit);
        townEdit.setText(sp.getString("TOWN", ""));
        roomEdit = (EditText) findViewById(R.id.roomEdit);
        roomEdit.setText(sp.getString("ROOM", ""));
        commentEdit = (EditText) findViewById(R.id.commentEdit);

        // The consent checkbox; Next refuses to continue until it is ticked.
        movieCheckBox = (CheckBox) findViewById(R.id.movieCheck);

        createAgeSpinner();
        createSexSpinner();

        // All three thumbnail rows start hidden, and each is shown when its slot gets media.
        movieImg = (ImageView) findViewById(R.id.movieImage);
        movieThumbLayout = (LinearLayout) findViewById(R.id.movieThumbLayout);
        movieThumbLayout.setVisibility(View.GONE);
        movieThumbLayout2 = (LinearLayout) findViewById(R.id.movieThumbLayout2);
        movieThumbLayout2.setVisibility(View.GONE);
        movieImg2 = (ImageView) findViewById(R.id.movieImage2);
        movieThumbLayout3 = (LinearLayout) findViewById(R.id.movieThumbLayout3);
        movieThumbLayout3.setVisibility(View.GONE);
        movieImg3 = (ImageView) findViewById(R.id.movieImage3);

        Intent intent = getIntent();
        // Photo mode swaps the movie buttons for the photo buttons and relabels the screen. Movie
        // mode instead enables the buttons that reveal slots 2 and 3.
        isPhoto = intent.getBooleanExtra(PHOTO_FLAG, false);

        if (isPhoto) {
            setHeaderTitle("写真投稿");

            ((TextView) findViewById(R.id.typeText)).setText("投稿写真");

            findViewById(R.id.movieBtnGroup).setVisibility(View.GONE);
            findViewById(R.id.photoBtnGroup).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.photoMovieNoteText)).setText("写真を選択または撮影してください。");
            ((TextView) findViewById(R.id.confirmMovieTypeLabel)).setText("投稿写真");


            ((TextView) findViewById(R.id.movieLocationAuthText)).setText(R.string.contribution_location_auth_photo);

        } else {

            setHeaderTitle("動画投稿");

            // 動画用
            // movieLayout2、movieLayout3の表示制御
            final TextView addMovieBtn1 = (TextView) findViewById(R.id.addMovieButton1);
            addMovieBtn1.setVisibility(View.VISIBLE);

            // movieLayout2、movieLayout3の表示制御
            final TextView addMovieBtn2 = (TextView) findViewById(R.id.addMovieButton2);
            // Each add button hides itself and reveals the next slot. The second add button
            // appears only after the first is used, so slot 3 cannot appear before slot 2.
            addMovieBtn1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    findViewById(R.id.movieLayout2).setVisibility(View.VISIBLE);
                    addMovieBtn2.setVisibility(View.VISIBLE);
                }
            });

            addMovieBtn2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    findViewById(R.id.movieLayout3).setVisibility(View.VISIBLE);
                }
            });
        }

        ImageView contributionOKBtn = (ImageView) findViewById(R.id.contribution_next);
        contributionOKBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                // The asynchronous loads create these spinners; until all three exist, Next does
                // nothing.
                if (selectPgSpinner == null || selectMoviePrefSpinner == null || selectMovieCitySpinner == null) {
                    return;
                }
                // Reads every field first, then appends one message per failed check, separated by
                // CRLF, so all problems show together in one dialog.
                String name = mUserTitleText.getText().toString();
                String fullName = nameEdit.getText().toString();
                String nameKana = kanaEdit.getText().toString();
                String contributionName = nicknameEdit.getText().toString();
                String mail = mailEdit.getText().toString();
                String tel = telEdit.getText().toString();
                //番組
                pgId = selectPgSpinner.getSelectedItem().toString();
                //都道府県
                KeyValuePair pKvp = (KeyValuePair) selectMoviePrefSpinner.getSelectedItem();
                prefCode = pKvp.getKey();
                String prefName = pKvp.getValue();
                //市町村のpulldown
                KeyValuePair cKvp = (KeyValuePair) selectMovieCitySpinner.getSelectedItem();
                cityCode = cKvp.getKey();
                String cityName = "";
                //市町村が選択の場合
                LinearLayout select_city = findViewById(R.id.takeCitySpParent);
                // A hidden city spinner means the prefecture has no city list, so the free-text
                // city is used and cityCode is cleared.
                if (select_city.getVisibility() == View.VISIBLE) {
                    cityName = cKvp.getValue();
                } else {
                    cityName = cityEdit.getText().toString();
                    cityCode = "";
                }
                //所
                String town = townEdit.getText().toString();
                townText = town;
                String room = roomEdit.getText().toString();
                KeyValuePair aKvp = (KeyValuePair) selectAgeSpinner.getSelectedItem();
                age = aKvp.getKey();

                KeyValuePair sKvp = (KeyValuePair) selectSexSpinner.getSelectedItem();
                sex = sKvp.getKey();

                StringBuilder errBuilder = new StringBuilder();

                if (StringUtils.isEmptyTrm(movieFilePath)) {
                    errBuilder.append(getString(R.string.contribution_media_error));

                }
                // The code treats '0' as the placeholder program row, as the program spinner
                // listener also does.
                if ("0".equals(pgId)) {
                    if (errBuilder.length() > 0) {
                        errBuilder.append("\r\n");
                    }
                    errBuilder.append(getString(R.string.contribution_program_error));
                }
                // '市町村' is the label of the city spinner's empty-key first row, so this catches an
                // unselected city; the next check catches a blank free-text city.
                if ("市町村".equals(cityName)) { //市町村未選択
                    if (errBuilder.length() > 0) {
                        errBuilder.append("\r\n");
                    }
                    errBuilder.append(getString(R.string.unselected_city_error));
                }
                if (StringUtils.isEmptyTrm(cityName)) { //市町村入力がない場合
                    if (errBuilder.length() > 0) {
                        errBuilder.append("\r\n");
                    }
                    errBuilder.append(getString(R.string.not_input_city_error));
                }

                //氏名入力有
                if (requiredName && StringUtils.isEmptyTrm(fullName)) {
                    if (errBuilder.length() > 0) {
                        errBuilder.append("\r\n");
                    }
                    errBuilder.append(getString(R.string.name_error));
                }
                //かな入力有
                if (requiredKana && StringUtils.isEmptyTrm(nameKana)) {
                    if (errBuilder.length() > 0) {
                        errBuilder.append("\r\n");
                    }
                    errBuilder.append(getString(R.string.kana_error));
                }
                //ﾆｯｸﾈｰﾑ
                if (requiredNickname && StringUtils.isEmptyTrm(contributionName)) {
                    if (errBuilder.length() > 0) {
                        errBuilder.append("\r\n");
                    }
                    errBuilder.append(getString(R.string.nickname_error));
                }
                //メールアドレス
                if (requiredMail) {
                    // A blank address and a malformed one give different messages, and the format
                    // check runs only on non-blank text.
                    if (StringUtils.isEmptyTrm(mail)) {
                        if (errBuilder.length() > 0) {
                            errBuilder.append("\r\n");
                        }
                        errBuilder.append(getString(R.string.not_input_mail_error));
                    } else if (StringUtils.isInvalidMailAddress(mail)) {
                        if (errBuilder.length() > 0) {
                            errBuilder.append("\r\n");
                        }
                        errBuilder.append(getString(R.string.mail_error));
                    }
                }
                //連絡先
                if (requiredTel) {
                    // Telephone is required. A blank value gives one message, and anything other
                    // than digits and hyphens gives another: '12-34' passes, while '12 34' or
                    // '+12' fails.
                    if (StringUtils.isEmptyTrm(tel)) {
                        if (errBuilder.length() > 0) {
                            errBuilder.append("\r\n");
                        }
                        errBuilder.append(getString(R.string.not_input_tel_error));
                    } else if (!tel.matches("[0-9-]+")) {
                        if (errBuilder.length() > 0) {
                            errBuilder.append("\r\n");
                        }
                        errBuilder.append(getString(R.string.contribution_phone_error));
                    }
                }
                //年齢
                if (requiredAge && StringUtils.isEmptyTrm(age)) {
                    if (errBuilder.length() > 0) {
                        errBuilder.append("\r\n");
                    }
                    errBuilder.append(getString(R.string.unselected_age_error));
                }
                //性別
                if (requiredSex && StringUtils.isEmptyTrm(sex)) {
                    if (errBuilder.length() > 0) {
                        errBuilder.append("\r\n");
                    }
                    errBuilder.append(getString(R.string.unselected_sex_error));
                }

                //サイヨーデスのアンケート入力用
                if (isSaiyoDesu) {
                    // Survey checks apply only while the survey program is selected. Required free
                    // text must not be blank, a required checkbox group needs at least one tick,
                    // and a required dropdown must not be on its empty-key row.
                    if (mSurveyList != null && mSurveyList.size() != 0) {
                        //アンケート数
                        int num_surveyList = mSurveyList.size();
                        //アンケートタイプ
                        int num_type;
                        //必須回答フラグ
                        int num_requiredFlg;
                        String str_question;
                        for (int i = 0; i < num_surveyList; i++) {
                            HashMap<String, Object> hashList = new HashMap<String, Object>();
                            hashList = mSurveyList.get(i);
                            num_requiredFlg = (int) hashList.get("require_flg");
                            num_type = (int) hashList.get("survey_type");
                            str_question = (String) hashList.get("survey_text");

                            if (num_requiredFlg == 1) {
                                if (num_type == 0) {
                                    //必須回答
                                    String s = ((EditText) hashList.get("editText")).getText().toString();
                                    if (StringUtils.isEmptyTrm(s)) {
                                        if (errBuilder.length() > 0) {
                                            errBuilder.append("\r\n");
                                        }
                                        errBuilder.append(str_question + "を入力してください。");
                                    }
                                } else if (num_type == 1) {
                                    //チェックボックスタイプ
                                    ArrayList<CheckBox> arr = new ArrayList<CheckBox>();
                                    arr = AppModel.autoCast(hashList.get("checkBoxList"));
                                    Boolean noneChecked = true;
                                    for (CheckBox chk : arr) {
                                        if (chk.isChecked()) {
                                            noneChecked = false;
                                            break;
                                        }
                                    }
                                    if (noneChecked) {
                                        if (errBuilder.length() > 0) {
                                            errBuilder.append("\r\n");
                                        }
                                        errBuilder.append(str_question + "を選択してください。");
                                    }
                                    continue;
                                } else if (num_type == 2) {
                                    //コンボボックスタイプ
                                    Spinner spinner = (Spinner) hashList.get("survey_sp");
                                    TextView detailtext = (TextView) hashList.get("survey_sp_confirm");
                                    KeyValuePair kvp = (KeyValuePair) spinner.getSelectedItem();
                                    // The dropdown check also writes the chosen label into the
                                    // confirmation view; the copy step below sets it again.
                                    detailtext.setText(kvp.getValue());
                                    if ("".equals(kvp.getKey()) || kvp.getKey() == null) {
                                        if (errBuilder.length() > 0) {
                                            errBuilder.append("\r\n");
                                        }
                                        errBuilder.append(str_question + "を選択してください。");
                                    }
                                }
                            }

                        }
                    }
                }

                if (!movieCheckBox.isChecked()) {

                    if (errBuilder.length() > 0) {
                        errBuilder.append("\r\n");
                    }
                    errBuilder.append(getString(R.string.contribution_unselected_checkbox_error));
                }


                // Any message blocks the move to confirmation, and the dialog builder is rebuilt
                // so it carries the current text.
                if (errBuilder.length() > 0) {
                    movieErr = errBuilder.toString();
                    createMovieAlertDialog();
                    movieErrDialog.show();
                } else {

                    // Confirmation thumbnails reuse the drawables already shown; slots 2 and 3
                    // appear only when they have a path.
                    ImageView confirmMovieImage = (ImageView) findViewById(R.id.confirmMovieImage);
                    confirmMovieImage.setImageDrawable(movieImg.getDrawable());

                    if (!StringUtils.isEmptyTrm(movieFilePath2)) {
                        ImageView confirmMovieImage2 = (ImageView) findViewById(R.id.confirmMovieImage2);
                        confirmMovieImage2.setImageDrawable(movieImg2.getDrawable());
                        findViewById(R.id.confirmMovieThumbLayout2).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.confirmMovieThumbLayout2).setVisibility(View.GONE);
                    }

                    if (!StringUtils.isEmptyTrm(movieFilePath3)) {
                        ImageView confirmMovieImage3 = (ImageView) findViewById(R.id.confirmMovieImage3);
                        confirmMovieImage3.setImageDrawable(movieImg3.getDrawable());
                        findViewById(R.id.confirmMovieThumbLayout3).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.confirmMovieThumbLayout3).setVisibility(View.GONE);
                    }

                    TextView confirmMovieName = (TextView) findViewById(R.id.contribution_confirm_user_title);
                    confirmMovieName.setText(mUserTitleText.getText().toString());

                    moviePgText = (TextView) findViewById(R.id.confirmMovieProgram);
                    // Program spinner position n maps to moviePgList index n-1 because of the
                    // placeholder row.
                    int pgIndex = Integer.valueOf(pgId).intValue() - 1;
                    moviePgText.setText(moviePgList.get(pgIndex).getName());

                    TextView confirmNameEdit = (TextView) findViewById(R.id.confirmNameEdit);
                    confirmNameEdit.setText(fullName);

                    TextView confirmKanaEdit = (TextView) findViewById(R.id.confirmKanaEdit);
                    confirmKanaEdit.setText(nameKana);

                    TextView confirmNicknameEdit = (TextView) findViewById(R.id.confirmNicknameEdit);
                    confirmNicknameEdit.setText(contributionName);

                    TextView confirmMailEdit = (TextView) findViewById(R.id.confirmMailEdit);
                    confirmMailEdit.setText(mail);

                    TextView confirmTelEdit = (TextView) findViewById(R.id.confirmTelEdit);
                    confirmTelEdit.setText(tel);

                    TextView confirmTakePos = (TextView) findViewById(R.id.confirmTakePos);
                    confirmTakePos.setText(prefName + cityName + town + room);

                    TextView confirmTakeDate = (TextView) findViewById(R.id.confirmTakeDate);
                    confirmTakeDate.setText(confirmPhotoDateString);

                    TextView confirmCommentEdit = (TextView) findViewById(R.id.confirmCommentEdit);
                    confirmCommentEdit.setText(commentEdit.getText());


                    TextView confirmAgeEdit = (TextView) findViewById(R.id.confirmAgeEdit);
                    confirmAgeEdit.setText(aKvp.getValue());

                    TextView confirmSexEdit = (TextView) findViewById(R.id.confirmSexEdit);
                    confirmSexEdit.setText(sKvp.getValue());

                    //サイヨーデスのアンケート配信回り
                    if (isSaiyoDesu) {
                        if (mSurveyList != null && mSurveyList.size() != 0) {
                            //アンケート数
                            int num_surveyList = mSurveyList.size();
                            //アンケートタイプ
                            int num_type;
                            // Copies each survey answer into its confirmation view: typed text,
                            // checkbox states matched by their question_id tag, and the dropdown
                            // label, or blank for the placeholder row.
                            for (int i = 0; i < num_surveyList; i++) {
                                HashMap<String, Object> hashList = new HashMap<String, Object>();
                                hashList = mSurveyList.get(i);
                                num_type = (int) hashList.get("survey_type");
                                if (num_type == 0) {
                                    //自由記述
                                    EditText detailtext = (EditText) hashList.get("editText");
                                    TextView questdetail = (TextView) hashList.get("confirmEditText");
                                    questdetail.setText(detailtext.getText());
                                } else if (num_type == 1) {
                                    //チェックボックスタイプ
                                    ArrayList<CheckBox> arr = new ArrayList<CheckBox>();
                                    arr = AppModel.autoCast(hashList.get("checkBoxList"));

                                    ArrayList<CheckBox> arr_confirm = new ArrayList<CheckBox>();
                                    arr_confirm = AppModel.autoCast(hashList.get("checkBoxList_confirm"));
                                    for (CheckBox chk : arr) {
                                        int tagid = (int) chk.getTag();
                                        for (CheckBox chk_confirm : arr_confirm) {
                                            int confirm_id = (int) chk_confirm.getTag();
                                            if (tagid == confirm_id) {
                                                chk_confirm.setChecked(chk.isChecked());
                                                break;
                                            }
                                        }
                                    }
                                } else if (num_type == 2) {
                                    //コンボボックスタイプ
                                    Spinner spinner = (Spinner) hashList.get("survey_sp");
                                    TextView detailtext = (TextView) hashList.get("survey_sp_confirm");
                                    KeyValuePair kvp = (KeyValuePair) spinner.getSelectedItem();
                                    if (kvp.getKey() == "") {
                                        detailtext.setText("");
                                    } else {
                                        detailtext.setText(kvp.getValue());
                                    }
                                }
                            }
                        }
                    }

                    //アナリティクス用
                    mFirebaseAnalytics.logEvent("kbc_movie_input_next", new Bundle());

                    // The selected program's id goes with the access-log call.
                    String parameter = moviePgList.get(pgIndex).getId();
                    accessInfo.callAccessLogApiWithParam("動画・写真投稿入力完了", parameter);//アクセス解析用

                    movieContributionLayout.setVisibility(View.GONE);
                    movieConfirmLayout.setVisibility(View.VISIBLE);
                    scrollView.scrollTo(0, 0);
                }
            }
        });

        ImageView contributionModify = (ImageView) findViewById(R.id.contribution_modify);
        contributionModify.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //アナリティクス用
                mFirebaseAnalytics.logEvent("kbc_movie_confirm_edit", new Bundle());

                // Returns to input with every field as it was; pgId still holds the value set by
                // the last Next.
                int pgIndex = Integer.valueOf(pgId).intValue() - 1;
                String parameter = moviePgList.get(pgIndex).getId();
                accessInfo.callAccessLogApiWithParam("動画・写真投稿修正", parameter);//アクセス解析用

                movieConfirmLayout.setVisibility(View.GONE);
                movieContributionLayout.setVisibility(View.VISIBLE);
            }
        });

        ImageView contributionFix = (ImageView) findViewById(R.id.contribution_fix);
        contributionFix.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //アナリティクス用
                mFirebaseAnalytics.logEvent("kbc_movie_confirm_next", new Bundle());

                int pgIndex = Integer.valueOf(pgId).intValue() - 1;
                String parameter = moviePgList.get(pgIndex).getId();
                accessInfo.callAccessLogApiWithParam("動画・写真投稿送信", parameter);//アクセス解析用

                hideKeyboard();

                // The sending view is shown and the header back button hidden at once, and
                // dispatchKeyEvent swallows all keys while it is visible. Each failure below swaps
                // back to the confirmation layout and shows the send error.
                movieConfirmLayout.setVisibility(View.GONE);
                movieEndLayout.setVisibility(View.VISIBLE);

                findViewById(R.id.btnHeaderBack).setVisibility(View.GONE);

                // saveEXIFMovie runs for each filled slot before getContributionData, because it
                // fills the exif fields that the JSON then carries. The first failing slot stops
                // the send.
                boolean isMovie1Empty = StringUtils.isEmptyTrm(movieFilePath);
                boolean isMovie2Empty = StringUtils.isEmptyTrm(movieFilePath2);
                boolean isMovie3Empty = StringUtils.isEmptyTrm(movieFilePath3);

                if (!isMovie1Empty && !saveEXIFMovie(1)) {
                    movieConfirmLayout.setVisibility(View.VISIBLE);
                    movieEndLayout.setVisibility(View.GONE);
                    showSendErrorDialog();
                    return;
                }
                if (!isMovie2Empty && !saveEXIFMovie(2)) {
                    movieConfirmLayout.setVisibility(View.VISIBLE);
                    movieEndLayout.setVisibility(View.GONE);
                    showSendErrorDialog();
                    return;
                }
                if (!isMovie3Empty && !saveEXIFMovie(3)) {
                    movieConfirmLayout.setVisibility(View.VISIBLE);
                    movieEndLayout.setVisibility(View.GONE);
                    showSendErrorDialog();
                    return;
                }

                // Files upload only after the server accepts this form and returns a record id.
                uploadContributionData(getContributionData());
            }
        });

        ImageView movieEndBtn = (ImageView) findViewById(R.id.movieEndBtn);
        movieEndBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                movieEndLayout.setVisibility(View.GONE);
                // Closes the screen from the completion view.
                finish();
            }
        });

        // The back dialog must exist before the back button or back key can show it.
        createHomeAlertDialog();
        createPgSpinner();

        findViewById(R.id.btnHeaderBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispHomeDialog.show();
            }
        });

        // Prefecture and city data are cached in the application model. With no prefecture list,
        // the chain is loadPrefData, then loadCityData, then createMovieAreaSpinner. A cached list
        // with city lists goes straight to the spinner; otherwise only cities are loaded.
        mPrefList = ((CustomApplication) getApplicationContext()).getModel().getPrefList();
        if (mPrefList == null || mPrefList.size() == 0) {
            loadPrefData();
        } else if (((CustomApplication) getApplicationContext()).getModel().existsCityList()) {
            createMovieAreaSpinner();
        } else {
            loadCityData();
        }
    }


    /**
     * Starts a media pick for REQUEST_PERMISSION_SELECT_MOVIE or REQUEST_PERMISSION_SELECT_PHOTO.
     * From API 33 the Photo Picker needs no permission, and a toast reports a device without it.
     * Below 33, READ_EXTERNAL_STORAGE must be granted first; if it is not, it is requested and
     * onRequestPermissionsResult resumes the same pick.
     */
    private void checkStoragePermission(int requestType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //33以上でPhotoPickerを使う
            if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(
                    getApplicationContext())) {
                if (requestType == REQUEST_PERMISSION_SELECT_MOVIE) {
                    photoPickerLauncherVideo.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
                            .build());
                } else if (requestType == REQUEST_PERMISSION_SELECT_PHOTO) {
                    photoPickerLauncherImage.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
                }
            } else {
                Toast.makeText(this,"この端末によるファイル選択(Photo Picker)はご利用できません。",Toast.LENGTH_SHORT).show();

            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            //33未満は従来のファイラーで対応

            if (requestType == REQUEST_PERMISSION_SELECT_MOVIE) {

                pickFilenameFromGalleryMovie();

            } else if (requestType == REQUEST_PERMISSION_SELECT_PHOTO) {

                pickFilenameFromGalleryPhoto();
            }

        } else {
            //33未満のファイルアクセス権限
            if (requestType == REQUEST_PERMISSION_SELECT_MOVIE) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_SELECT_MOVIE);
            } else if (requestType == REQUEST_PERMISSION_SELECT_PHOTO) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_SELECT_PHOTO);
            }
        }
    }

    /**
     * Picks an image. From API 29 it uses GetContent, whose result goes to selectPhoto; below that
     * it uses ACTION_PICK, whose result is handled in onActivityResult.
     */
    private void pickFilenameFromGalleryPhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mGetPhotoContent.launch("image/*");
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_FILENAME_SELECT_PHOTO);
        }
    }

    /**
     * The same split for videos; the result goes to selectVideo or to onActivityResult.
     */
    private void pickFilenameFromGalleryMovie() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mGetMovieContent.launch("video/*");
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("video/*");
            startActivityForResult(intent, REQUEST_PICK_FILENAME_SELECT_MOVIE);
        }
    }


    /**
     * Starts a camera capture after checking permission. From API 33 only CAMERA is needed, and an
     * empty MediaStore row is inserted first so the camera writes to its URI, which the launcher
     * callback passes to selectPhoto or selectVideo. Below 33 both CAMERA and
     * READ_EXTERNAL_STORAGE are needed, and results come back through onActivityResult.
     */
    private void checkCameraPermission(int requestType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //33以上の対応

            if (requestType == REQUEST_PERMISSION_TAKE_MOVIE) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    //動画(.mp4)ファイルを作成
                    String movieName = String.valueOf(System.currentTimeMillis()) + ".mp4";
                    // The name uses the current time in milliseconds, so each capture gets its own
                    // MediaStore row, which exists before the camera starts.
                    ContentValues content_values = new ContentValues();
                    content_values.put(MediaStore.Video.Media.TITLE, movieName);
                    content_values.put("mime_type", "video/mp4");
                    mVideoUri_api33_after = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content_values);

                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mVideoUri_api33_after);
                    takeVideoLauncher.launch(intent);

                } else {

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            REQUEST_PERMISSION_TAKE_MOVIE);

                }
            } else if (requestType == REQUEST_PERMISSION_TAKE_PHOTO) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {

                    //jpgファイル作成
                    String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, fileName);
                    values.put("mime_type", "image/jpeg");
                    mImageUri_api33_after = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri_api33_after);
                    takePictureLauncher.launch(intent);

                } else {

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            REQUEST_PERMISSION_TAKE_PHOTO);

                }
            }
        } else { //33未満の場合

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (requestType == REQUEST_PERMISSION_TAKE_MOVIE) {

                    // Below 33 a video capture has no output URI, and the recorded video's URI
                    // comes back in the result intent.
                    startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE),
                            REQUEST_PICK_FILENAME_TAKE_MOVIE);
                } else if (requestType == REQUEST_PERMISSION_TAKE_PHOTO) {
                    String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, fileName);
                    values.put("mime_type", "image/jpeg");
                    // The photo's output URI is kept in mImageUri, the field onActivityResult
                    // reads.
                    mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                    startActivityForResult(intent, REQUEST_PICK_FILENAME_TAKE_PHOTO);
                }
            } else {
                if (requestType == REQUEST_PERMISSION_TAKE_MOVIE) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_PERMISSION_TAKE_MOVIE);
                } else if (requestType == REQUEST_PERMISSION_TAKE_PHOTO) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_PERMISSION_TAKE_PHOTO);
                }
            }
        }
    }

    /**
     * Resumes the action that asked for permission, but only when the first result is granted.
     * Camera requests made below API 33 ask for two permissions, so they also need the second. The
     * location case starts updates with the client and callback set up by the capture that asked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case REQUEST_PERMISSION_SELECT_MOVIE:
                    pickFilenameFromGalleryMovie();
                    break;

                case REQUEST_PERMISSION_SELECT_PHOTO:
                    pickFilenameFromGalleryPhoto();
                    break;

                case REQUEST_PERMISSION_TAKE_MOVIE:
                    if (grantResults.length > 1
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        startActivityForResult(takeVideoIntent,
                                REQUEST_PICK_FILENAME_TAKE_MOVIE);
                    }
                    break;
                case REQUEST_PERMISSION_TAKE_PHOTO:
                    if (grantResults.length > 1
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, fileName);
                        values.put("mime_type", "image/jpeg");
                        mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        Intent intent = new Intent();
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                        startActivityForResult(intent, REQUEST_PICK_FILENAME_TAKE_PHOTO);
                    }
                    break;
                case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LocationRequest locationRequest = LocationRequest.create();
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                    break;
            }
        }
    }

    /**
     * Age dropdown: an empty first row, then ages 0 to 125 at positions 1 to 126, each keyed by
     * the number itself.
     */
    private void createAgeSpinner() {

        PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner);
        adapter.add(new KeyValuePair("", ""));
        for (int i = 0; i < 126; i++) {
            String key = String.valueOf(i);
            adapter.add(new KeyValuePair(key, key + "歳"));
        }
        adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
        selectAgeSpinner = (Spinner) findViewById(R.id.ageSp);
        selectAgeSpinner.setAdapter(adapter);

        ageHissuIcon = (ImageView) findViewById(R.id.movieAgeHissu);

        SharedPreferences sp = SpAppPref.getPref(this);
        String birth = sp.getString("BIRTHDATE", "");
        if (!StringUtils.isEmptyTrm(birth)) {
            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String nowStr = sdf.format(now);
            int nowInt = Integer.parseInt(nowStr);
            int birthInt = Integer.parseInt(birth);
            // Subtracting yyyyMMdd numbers and dividing by 10000 gives whole years, because the
            // month-day part is under 10000. A birthday not yet reached this year borrows one from
            // the year part. A year difference of 30 with today's month-day number 86 below the
            // birth one gives 300000 - 86 = 299914, so 29.
            int age = (nowInt - birthInt) / 10000;

            // The position is age + 1 because of the empty first row.
            selectAgeSpinner.setSelection(age + 1);
        } else {
            selectAgeSpinner.setSelection(0);
        }
        selectAgeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Sex dropdown with keys '0' to '2' after an empty row; a saved key k is restored at position
     * k + 1.
     */
    private void createSexSpinner() {
        PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner);
        adapter.add(new KeyValuePair("", ""));
        adapter.add(new KeyValuePair("0", "男性"));
        adapter.add(new KeyValuePair("1", "女性"));
        adapter.add(new KeyValuePair("2", "その他"));

        adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
        selectSexSpinner = (Spinner) findViewById(R.id.sexSp);
        selectSexSpinner.setAdapter(adapter);

        sexHissuIcon = (ImageView) findViewById(R.id.movieSexHissu);

        SharedPreferences sp = SpAppPref.getPref(this);
        String sex = sp.getString("SEX", "");
        if (!StringUtils.isEmptyTrm(sex)) {
            selectSexSpinner.setSelection(Integer.parseInt(sex) + 1);
        } else {
            selectSexSpinner.setSelection(0);
        }
        selectSexSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Hides the soft keyboard only when some view has focus, since the call needs that view's
     * window token.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager iMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            iMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Fetches the prefecture list off the main thread. On success it keeps entries with a
     * non-empty prefcode, in server order, and then loads cities. A network or JSON failure shows
     * the error dialog, which ends the activity.
     */
    private void loadPrefData() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                HttpManager httpManager = new HttpManager();
                String response = null;
                try {
                    String url = "https://app.example/api/interface/get_pref_list.php";
                    response = httpManager.doGet(url);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                if (response == null) {
                    showServerErrorDialog();
                    return;
                }
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    ArrayList<String[]> prefList = new ArrayList<String[]>();
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        String prefCode = JSONUtils.optString(jsonObject, "prefcode", "");
                        // Entries without a code are dropped.
                        if (prefCode.equals("")) {
                            continue;
                        }
                        String prefName = JSONUtils.optString(jsonObject, "prefname", "");
                        prefList.add(new String[] {prefCode, prefName});
                    }
                    // Cities load next; the area spinners are built only once both lists exist.
                    mPrefList = prefList;
                    loadCityData();
                } catch (JSONException e1) {
                    showServerErrorDialog();
                    return;
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches all cities once and splits them into one list per entry of
     * AppModel.MAIN_PREF_CODE_INFO, storing each in the application model. A city belongs to a
     * prefecture when the first two characters of its code equal the prefecture code, so a code
     * beginning '07' goes only to prefecture '07'.
     */
    private void loadCityData() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                HttpManager httpManager = new HttpManager();
                String response = null;
                try {
                    String url = "https://app.example/api/interface/get_city_list.php";
                    response = httpManager.doGet(url);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                if (response == null) {
                    showServerErrorDialog();
                    return;
                }
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    int len = jsonArray.length();
                    for (String prefCode : AppModel.MAIN_PREF_CODE_INFO.keySet()) {
                        ArrayList<String[]> cityList = new ArrayList<String[]>();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            String cityCode = JSONUtils.optString(jsonObject, "citycode", "");
                            if (cityCode.equals("")) {
                                continue;
                            }
                            String cityName = JSONUtils.optString(jsonObject, "cityname", "");
                            String prefWork = cityCode.substring(0, 2);
                            if (!prefCode.equals(prefWork)) {
                                continue;
                            }
                            cityList.add(new String[]{cityCode, cityName});
                        }
                        ((CustomApplication) getApplicationContext()).getModel().setCityList(
                                prefCode, cityList);
                    }
                    // A missing prefecture list still ends in the error dialog, after the city
                    // lists have been stored.
                    if (mPrefList == null || mPrefList.size() == 0) {
                        showServerErrorDialog();
                        return;
                    }
                    createMovieAreaSpinner();
                } catch (JSONException e) {
                    showServerErrorDialog();
                    return;
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the prefecture spinner from mPrefList and one city adapter per main prefecture, each
     * starting with an empty-key '市町村' row. While building, it looks for the saved CITY_CODE in
     * every city list so that city can be preselected.
     */
    private void createMovieAreaSpinner() {
        selectMoviePrefSpinner = (Spinner) findViewById(R.id.takePrefSp);
        selectMovieCitySpinner = (Spinner) findViewById(R.id.takeCitySp);


        PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner);
        if (mPrefList.size() == 0) {
            return;
        }
        for (int i = 0; i < mPrefList.size(); i++) {
            adapter.add(new KeyValuePair(mPrefList.get(i)[0], mPrefList.get(i)[1]));
        }

        //都道府県が市町村を含むかを判定
        LinearLayout citySpParent = findViewById(R.id.takeCitySpParent);
        adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
        selectMoviePrefSpinner.setAdapter(adapter);
        selectMoviePrefSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Prefectures with a city adapter show the city spinner and hide and clear the
                // free-text field. The adapter is replaced only when it differs, because
                // setSpinner resets the selection to the first row and would undo a city
                // preselected below.
                if (cityAdapterMap.containsKey(position)) {
                    cityEdit.setVisibility(View.GONE);
                    cityEdit.setText("");//書き換えず残りがち

                    if (!selectMovieCitySpinner.getAdapter().equals(cityAdapterMap.get(position))) {
                        setSpinner(selectMovieCitySpinner, cityAdapterMap.get(position));
                    }

                    citySpParent.setVisibility(View.VISIBLE);//表示

                } else {
                    // Other prefectures hide the spinner, reset it to the placeholder row and show
                    // the free-text city field.
                    citySpParent.setVisibility(View.GONE);//非表示
                    selectMovieCitySpinner.setSelection(0);//indexはzero(市町村を表示）

                    cityEdit.setVisibility(View.VISIBLE);//表示
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        SharedPreferences sp = SpAppPref.getPref(this);
        String cityCode = sp.getString("CITY_CODE", "4013000");


        KeyValuePair keyValuePair = null;

        for (Entry<String, Integer> entry : AppModel.MAIN_PREF_CODE_INFO.entrySet()) {
            PairAdapter cityAdapter = new PairAdapter(
                    this, R.layout.rnb_spinner);

            cityAdapter.add(new KeyValuePair("", "市町村"));

            ArrayList<String[]> cityDatas = ((CustomApplication) getApplicationContext())
                    .getModel().getCityList(entry.getKey());

            if (cityDatas != null) {
                for (int i = 0; i < cityDatas.size(); i++) {
                    String[] cityInfo = cityDatas.get(i);
                    KeyValuePair kvp = new KeyValuePair(cityInfo[0], cityInfo[1]);

                    cityAdapter.add(kvp);
                    // Remembers the pair for the saved city code so it can be selected once its
                    // prefecture's adapter is set.
                    if (kvp.getKey().equals(cityCode)) {
                        keyValuePair = kvp;
                    }
                }
            }


            cityAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
            cityAdapterMap.put(entry.getValue(), cityAdapter);
        }

        // Nothing more is set up when MAIN_PREF_CODE_INFO gave no adapters.
        if (cityAdapterMap.size() == 0) {
            return;
        }

        // The default city list is the one at AppModel.MAIN_PREF_POS, used until a prefecture is
        // selected.
        setSpinner(selectMovieCitySpinner, cityAdapterMap.get(AppModel.MAIN_PREF_POS));

        selectMovieCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //起動した場合の初期表示都道府県
        String prefCode = sp.getString("PREF_CODE", "40");
        if (!StringUtils.isEmptyTrm(prefCode)) {
            // The spinner position is the code minus 1, so '13' selects position 12; mPrefList
            // must be ordered so that this holds.
            int prefPosition = Integer.parseInt(prefCode) - 1;
            if (cityAdapterMap.containsKey(prefPosition)) {
                PairAdapter cityAdapter = cityAdapterMap.get(prefPosition);
                setSpinner(selectMovieCitySpinner, cityAdapter);
                // The saved city is selected before the prefecture. When the prefecture listener
                // then fires, the adapter is unchanged, so its equality check leaves this city
                // selected.
                int pos = cityAdapter.getPosition(keyValuePair);
                selectMovieCitySpinner.setSelection(pos);
            }
            selectMoviePrefSpinner.setSelection(prefPosition);

        } else {
            selectMoviePrefSpinner.setSelection(AppModel.MAIN_PREF_POS);//福岡固定
        }
    }

    // 市区町村スピナーのセット
    private void setSpinner(Spinner spinner, PairAdapter cityAdapter) {
        // Every adapter change returns the spinner to its first row, the empty-key placeholder.
        spinner.setAdapter(cityAdapter);
        spinner.setSelection(0);
    }

    /**
     * Loads the program list off the main thread and builds the program spinner. Position 0 is a
     * placeholder and position n shows moviePgList entry n-1. The per-row name, weekday, image and
     * colour lists each get a leading empty entry to keep that alignment. Only the first program's
     * survey array is rendered into the survey layouts.
     */
    private void createPgSpinner() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                HttpManager httpManager = new HttpManager();
                String response = null;
                try {
                    String url = "https://app.example/api/interface/contribution/get_program_list.php";
                    response = httpManager.doGet(url);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                if (response == null) {
                    showServerErrorDialog();
                    return;
                }

                ArrayList<String> movie_require_mail_flg_list = new ArrayList<String>();
                ArrayList<String> movie_require_tel_flg_list = new ArrayList<String>();
                ArrayList<String> movie_require_name_flg_list = new ArrayList<String>();
                ArrayList<String> movie_require_nickname_flg_list = new ArrayList<String>();
                ArrayList<String> movie_require_age_flg_list = new ArrayList<String>();
                ArrayList<String> movie_require_sex_flg_list = new ArrayList<String>();

                movie_require_mail_flg_list.add("");
                movie_require_tel_flg_list.add("");
                movie_require_name_flg_list.add("");
                movie_require_nickname_flg_list.add("");
                movie_require_age_flg_list.add("");
                movie_require_sex_flg_list.add("");

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    List<MoviePgData> pgDataList = new ArrayList<MoviePgData>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        MoviePgData data = new MoviePgData();
                        // sys_program_id, name, tv_rd and dayofweek are required; a missing one
                        // fails the whole list and shows the error dialog.
                        data.setId(jsonObject.getString("sys_program_id"));
                        data.setName(jsonObject.getString("name"));
                        data.setTv_rd(jsonObject.getString("tv_rd"));
                        data.setDayofweek(jsonObject.getString("dayofweek"));
                        movie_require_mail_flg_list.add(jsonObject.optString("mv_require_mail_flg", "0"));
                        movie_require_tel_flg_list.add(jsonObject.optString("mv_require_tel_flg", "0"));
                        movie_require_name_flg_list.add(jsonObject.optString("mv_require_name_flg", "0"));
                        movie_require_nickname_flg_list.add(jsonObject.optString("mv_require_nickname_flg", "0"));
                        movie_require_age_flg_list.add(jsonObject.optString("mv_require_age_flg", "0"));
                        movie_require_sex_flg_list.add(jsonObject.optString("mv_require_sex_flg", "0"));
                        pgDataList.add(data);

                        //サイヨーデスのアンケート情報
                        if (i == 0) {
                            // Survey errors from the first program are only logged, so the list
                            // still loads without a survey.
                            try {
                                //JSONArrayから必要な配列を取り出す
                                JSONArray surveyJsonArray = jsonObject.getJSONArray("survey");
                                if (surveyJsonArray.length() != 0) {
                                    makeSurveyArea(surveyJsonArray);
                                }
                            } catch (JSONException e) {
                                Log.e("JSONException", e.getMessage());
                            }
                        }

                    }
                    moviePgList = pgDataList;

                } catch (JSONException e) {
                    showServerErrorDialog();
                    return;
                }
                ArrayList<String> dayofweek_list = new ArrayList<String>();
                ArrayList<String> pgNameList2 = new ArrayList<String>();
                ArrayList<String> pgTvRdImageList2 = new ArrayList<String>();
                ArrayList<String> pgTvRdColorList2 = new ArrayList<String>();

                dayofweek_list.add("");
                pgNameList2.add(getString(R.string.select_program));
                pgTvRdImageList2.add("");
                pgTvRdColorList2.add("");
                for (int j = 0; j < moviePgList.size(); j++) {
                    String n = moviePgList.get(j).getDayofweek();
                    // A JSON null weekday arrives as the text 'null' and is shown blank.
                    if ("null".equals(n)) {
                        n = "";
                    }
                    dayofweek_list.add(n);
                    pgNameList2.add(moviePgList.get(j).getName());
                    // tv_rd 'TV' or 'R' chooses the image and colour resources; any other value
                    // gets no image and the 'other' colour.
                    if (moviePgList.get(j).getTv_rd().equals(TV_DATA)) {
                        pgTvRdImageList2.add(getString(R.string.image_program_tv));
                        pgTvRdColorList2.add(getString(R.string.color_program_tv));
                    } else if (moviePgList.get(j).getTv_rd().equals(RADIO_DATA)) {
                        pgTvRdImageList2.add(getString(R.string.image_program_radio));
                        pgTvRdColorList2.add(getString(R.string.color_program_radio));
                    } else {
                        pgTvRdImageList2.add("");
                        pgTvRdColorList2.add(getString(R.string.color_program_other));
                    }
                }

                ImageView mailHissuIcon = (ImageView) findViewById(R.id.movieMailHissu);
                ImageView telHissuIcon = (ImageView) findViewById(R.id.movieTelHissu);

                ProgramAdapter adapter = new ProgramAdapter(
                        getApplicationContext(),
                        R.layout.program_spinner,
                        pgNameList2, dayofweek_list,
                        pgTvRdImageList2,
                        pgTvRdColorList2);

                selectPgSpinner = (Spinner) findViewById(R.id.movieProgramSp);
                selectPgSpinner.setAdapter(adapter);
                selectPgSpinner.setSelection(0);

                // Selecting a program shows the survey layouts, and turns on survey validation and
                // sending, only when its id equals SAIYO_DESU_ID, or SAIYO_DESU_ID_DEBUG when
                // SpAppURL.DEBUG is set. The placeholder row only clears isSaiyoDesu and leaves
                // visibility as it was.
                selectPgSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String pg_num = selectPgSpinner.getSelectedItem().toString();

                        if ("0".equals(pg_num)) {
                            isSaiyoDesu = false;
                            return;
                        }
                        //番組IDを取得
                        String sysProgram_id = moviePgList.get(Integer.valueOf(pg_num) - 1).getId();
                        //アンケート項目
                        if (SpAppURL.DEBUG) {
                            if (SAIYO_DESU_ID_DEBUG.equals(sysProgram_id)) {
                                isSaiyoDesu = true;
                                mInputCustomLayout.setVisibility(View.VISIBLE);
                                mConfirmCustomLayout.setVisibility(View.VISIBLE);
                            } else {
                                isSaiyoDesu = false;
                                mInputCustomLayout.setVisibility(View.GONE);
                                mConfirmCustomLayout.setVisibility(View.GONE);
                            }
                        } else {
                            if (SAIYO_DESU_ID.equals(sysProgram_id)) {
                                isSaiyoDesu = true;
                                mInputCustomLayout.setVisibility(View.VISIBLE);
                                mConfirmCustomLayout.setVisibility(View.VISIBLE);
                            } else {
                                isSaiyoDesu = false;
                                mInputCustomLayout.setVisibility(View.GONE);
                                mConfirmCustomLayout.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * OK logs which step the user left from, input or confirmation, then finishes; Cancel only
     * closes the dialog.
     */
    private void createHomeAlertDialog() {
        dispHomeDialog = new AlertDialog.Builder(this);
        dispHomeDialog.setTitle(R.string.alert_title_backhome);
        dispHomeDialog.setMessage(R.string.contribution_backhome_alert_msg);
        dispHomeDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                //アナリティクス用
                if (movieContributionLayout.getVisibility() == View.VISIBLE) {
                    mFirebaseAnalytics.logEvent("kbc_movie_input_prev", new Bundle());
                } else if (movieConfirmLayout.getVisibility() == View.VISIBLE) {
                    mFirebaseAnalytics.logEvent("kbc_movie_confirm_prev", new Bundle());
                }

                finish();
            }
        });
        dispHomeDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dispHomeDialog.create();
    }

    /**
     * Shown for network, server and parse failures. Its OK finishes the activity, so the screen
     * cannot continue after it.
     */
    private void showServerErrorDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.alert_message_network_error);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Rebuilt for each failed Next so the message is the current movieErr.
     */
    private void createMovieAlertDialog() {
        movieErrDialog = new AlertDialog.Builder(this);
        movieErrDialog.setMessage(movieErr);
        movieErrDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });
        movieErrDialog.create();
    }

    private void showImageAlertDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.alert_title_error);
        alertDialog.setMessage(R.string.alert_message_loading_image_error);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.create().show();
    }

    /**
     * The wording follows isMovie, the kind of the most recent media, not the slot that failed.
     */
    private void showSendErrorDialog() {
        String msg = isMovie ? "動画の送信に失敗しました。" : "写真の送信に失敗しました。";

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.alert_title_error);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.create().show();
    }


    /**
     * Collects the form, survey answers and media metadata into the request JSON, and stages the
     * contact fields in a SharedPreferences editor. The editor is applied only when the save-user
     * box is ticked, which also adds update_user '1'. A JSONException is logged, and the JSON
     * built so far is returned.
     */
    private JSONObject getContributionData() {
        JSONObject json = new JSONObject();
        try {
            SharedPreferences sp = SpAppPref.getPref(this);
            Editor editor = sp.edit();

            int pgIndex = Integer.valueOf(pgId).intValue() - 1;
            json.put("pg_id", moviePgList.get(pgIndex).getId());

            KeyValuePair pKvp = (KeyValuePair) selectMoviePrefSpinner.getSelectedItem();
            String prefCode = pKvp.getKey();

            json.put("prefcode", pKvp.getKey());
            KeyValuePair cKvp = (KeyValuePair) selectMovieCitySpinner.getSelectedItem();
            // Main prefectures send the spinner's city code; others send the typed city text in
            // the same field.
            if (AppModel.MAIN_PREF_CODE_INFO.containsKey(prefCode)) {
                json.put("citycode", cKvp.getKey());
            } else {
                json.put("citycode", cityEdit.getText().toString());
            }
            // Town and room are joined with no separator.
            json.put("townname", townEdit.getText().toString() + roomEdit.getText().toString());
            json.put("user_title", mUserTitleText.getText().toString());
            json.put("name", nicknameEdit.getText().toString());
            editor.putString("CONTRIBUTION_NAME", nicknameEdit.getText().toString());
            json.put("real_name", nameEdit.getText().toString());
            editor.putString("FULL_NAME", nameEdit.getText().toString());
            json.put("furigana", kanaEdit.getText().toString());
            editor.putString("NAME_KANA", kanaEdit.getText().toString());

            KeyValuePair sKvp = (KeyValuePair) selectSexSpinner.getSelectedItem();
            json.put("sex", sKvp.getKey());
            editor.putString("SEX", sKvp.getKey());

            KeyValuePair aKvp = (KeyValuePair) selectAgeSpinner.getSelectedItem();
            json.put("age", aKvp.getKey());
            String mailaddress = mailEdit.getText().toString();
            json.put("mailaddress", mailaddress);
            // Blank mail and telephone values are not saved, so values saved earlier remain.
            if (!"".equals(mailaddress)) {
                editor.putString("MAIL_ADDRESS", mailaddress);
            }
            String tel = telEdit.getText().toString();
            json.put("tel", tel);
            if (!"".equals(tel)) {
                editor.putString("TEL_NUMBER", tel);
            }
            json.put("comment", commentEdit.getText().toString());


            // Month, day, hour and minute are zero-padded and seconds are always "00". For example,
            // month 3, day 7, 9:05 gives "<year>-03-07 09:05:00". The month from the dialog is
            // zero-based, hence the + 1.
            Integer year = takeDateTimeDialog.getYear();
            json.put(
                    "shootdate",
                    String.format("%1$02d", year) + "-"
                            + String.format("%1$02d",
                            (takeDateTimeDialog.getMonth() + 1))
                            + "-"
                            + String.format("%1$02d",
                            takeDateTimeDialog.getDate()) + " "
                            + String.format("%1$02d", takeDateTimeDialog.getHour()) + ":"
                            + String.format("%1$02d", takeDateTimeDialog.getMinute()) + ":"
                            + "00");

            //サイヨーデスのアンケート項目
            if (isSaiyoDesu) {
                // survey is an array of arrays, one inner array per mSurveyList entry, in order.
                // Free text gives one object with result_text and an empty question_id. Checkboxes
                // give one object per ticked box with its question_id. A dropdown gives one object
                // with the selected key, empty for the placeholder.
                if (mSurveyList != null && mSurveyList.size() != 0) {
                    int num_surveyList = mSurveyList.size();
                    int num_type;
                    JSONArray surveyJsonArray = new JSONArray();
                    for (int i = 0; i < num_surveyList; i++) {
                        HashMap<String, Object> hashList = new HashMap<String, Object>();
                        hashList = mSurveyList.get(i);
                        JSONArray questionJsonArray = new JSONArray();
                        //JSONArrayからJSONObjectを取り出す
                        int num_surveyid = (int) hashList.get("survey_id");
                        num_type = (int) hashList.get("survey_type");
                        if (num_type == 0) {
                            JSONObject obj = new JSONObject();
                            obj.put("survey_id", num_surveyid);
                            obj.put("result_text", ((EditText) hashList.get("editText")).getText());
                            obj.put("question_id", "");
                            questionJsonArray.put(obj);
                        } else if (num_type == 1) {
                            ArrayList<CheckBox> arr = new ArrayList<CheckBox>();
                            arr = AppModel.autoCast(hashList.get("checkBoxList"));
                            ArrayList<CheckBox> arr_confirm = new ArrayList<CheckBox>();
                            arr_confirm = AppModel.autoCast(hashList.get("checkBoxList_confirm"));
                            for (CheckBox chk : arr) {
                                if (chk.isChecked()) {
                                    JSONObject obj = new JSONObject();
                                    obj.put("survey_id", num_surveyid);
                                    obj.put("question_id", (int) chk.getTag());
                                    obj.put("result_text", "");
                                    questionJsonArray.put(obj);
                                }
                            }
                        } else if (num_type == 2) {
                            Spinner spinner = (Spinner) hashList.get("survey_sp");
                            KeyValuePair kvp = (KeyValuePair) spinner.getSelectedItem();
                            JSONObject obj = new JSONObject();
                            obj.put("survey_id", num_surveyid);
                            obj.put("question_id", kvp.getKey());
                            obj.put("result_text", "");
                            questionJsonArray.put(obj);
                        }

                        surveyJsonArray.put(questionJsonArray);
                    }
                    //アンケート
                    json.put("survey", surveyJsonArray);
                }
            }


            CheckBox saveUserCheck = (CheckBox) findViewById(R.id.movieSaveUserCheck);
            if (saveUserCheck.isChecked()) {
                //入力データをSharedPreferencesへ保存
                editor.apply();
                json.put("update_user", "1");
            }

            // Missing metadata is sent as empty strings through nvl.
            json.put("exif1_date", nvl(movieFileTime, ""));
            json.put("exif1_latitude", nvl(movieFileLatitude, ""));
            json.put("exif1_longitude", nvl(movieFileLongitude, ""));
            json.put("exif1_altitude", nvl(movieFileAltitude, ""));
            json.put("exif1_model", nvl(movieFileModel, ""));

            json.put("exif2_date", nvl(movieFile2Time, ""));
            json.put("exif2_latitude", nvl(movieFile2Latitude, ""));
            json.put("exif2_longitude", nvl(movieFile2Longitude, ""));
            json.put("exif2_altitude", nvl(movieFile2Altitude, ""));
            json.put("exif2_model", nvl(movieFile2Model, ""));

            json.put("exif3_date", nvl(movieFile3Time, ""));
            json.put("exif3_latitude", nvl(movieFile3Latitude, ""));
            json.put("exif3_longitude", nvl(movieFile3Longitude, ""));
            json.put("exif3_altitude", nvl(movieFile3Altitude, ""));
            json.put("exif3_model", nvl(movieFile3Model, ""));

            // Device ids and the point user name come from SharedPreferences; an absent key sends
            // an empty string.
            json.put("rnb_id", sp.getString("rnb_id", ""));
            json.put("rnb_key", sp.getString("rnb_key", ""));

            json.put("user_name", sp.getString("pointUserName", ""));

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return json;
    }

    /**
     * Returns def for null; empty strings pass through unchanged.
     */
    public static String nvl(String val, String def) {
        return val == null ? def : val;
    }

    /**
     * Posts the form JSON as a file part named 'contributionData.txt' under the field 'CT'. The
     * reply may have text before the JSON, so parsing starts at the first '['. Success needs a
     * non-empty array whose first object has responseCode '0' and a non-empty recordId. Every
     * other outcome restores the confirmation layout and shows the send error.
     */
    private void uploadContributionData(JSONObject contributionData) {

        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                HttpManager httpManager = new HttpManager();
                String response = null;
                try {
                    String url = "https://app.example/api/interface/contribution/send_contribution.php";
                    response = httpManager.doFileUpload(url, "CT",
                            "contributionData.txt", params[0].getBytes());
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                if (response == null) {
                    movieConfirmLayout.setVisibility(View.VISIBLE);
                    movieEndLayout.setVisibility(View.GONE);
                    showSendErrorDialog();
                    return;
                }
                Log.d(TAG, response);
                int start = response.indexOf("[");
                if (start < 0) {
                    movieConfirmLayout.setVisibility(View.VISIBLE);
                    movieEndLayout.setVisibility(View.GONE);
                    showSendErrorDialog();
                    return;
                }
                String substring = response.substring(start, response.length());
                try {
                    JSONArray jsonArray = new JSONArray(substring);
                    if (jsonArray.length() == 0) {
                        movieConfirmLayout.setVisibility(View.VISIBLE);
                        movieEndLayout.setVisibility(View.GONE);
                        showSendErrorDialog();
                        return;
                    }

                    JSONObject m = (JSONObject) jsonArray.get(0);
                    String responseCode = JSONUtils.optString(m, "responseCode");
                    if (!responseCode.equals("0")) {
                        movieConfirmLayout.setVisibility(View.VISIBLE);
                        movieEndLayout.setVisibility(View.GONE);
                        showSendErrorDialog();
                        return;
                    }

                    String recordId = JSONUtils.optString(m, "recordId");
                    if (recordId.equals("")) {
                        movieConfirmLayout.setVisibility(View.VISIBLE);
                        movieEndLayout.setVisibility(View.GONE);
                        showSendErrorDialog();
                        return;
                    }

                    // All flags are set before any upload starts. If they were set one by one, a
                    // fast first upload could see the others still false and report completion
                    // early.
                    uploading1 = false;
                    uploading2 = false;
                    uploading3 = false;

                    boolean isMovie1Empty = StringUtils.isEmptyTrm(movieFilePath);
                    boolean isMovie2Empty = StringUtils.isEmptyTrm(movieFilePath2);
                    boolean isMovie3Empty = StringUtils.isEmptyTrm(movieFilePath3);

                    if (!isMovie1Empty) {
                        uploading1 = true;
                    }
                    if (!isMovie2Empty) {
                        uploading2 = true;
                    }
                    if (!isMovie3Empty) {
                        uploading3 = true;
                    }

                    // For each filled slot the file is copied to a cache name that contains the
                    // record id, then uploaded; the uploads run concurrently on the thread pool.
                    if (!isMovie1Empty) {
                        if (!saveTempMovie(recordId, 1)) {
                            movieConfirmLayout.setVisibility(View.VISIBLE);
                            movieEndLayout.setVisibility(View.GONE);
                            showSendErrorDialog();
                            return;
                        }
                        uploadMovie(1);
                    }
                    if (!isMovie2Empty) {
                        if (!saveTempMovie(recordId, 2)) {
                            movieConfirmLayout.setVisibility(View.VISIBLE);
                            movieEndLayout.setVisibility(View.GONE);
                            showSendErrorDialog();
                            return;
                        }
                        uploadMovie(2);
                    }
                    if (!isMovie3Empty) {
                        if (!saveTempMovie(recordId, 3)) {
                            movieConfirmLayout.setVisibility(View.VISIBLE);
                            movieEndLayout.setVisibility(View.GONE);
                            showSendErrorDialog();
                            return;
                        }
                        uploadMovie(3);
                    }

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                    movieConfirmLayout.setVisibility(View.VISIBLE);
                    movieEndLayout.setVisibility(View.GONE);
                    showSendErrorDialog();
                    return;
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contributionData.toString());

    }

    /**
     * Returns the text after the last dot: 'clip.final.mov' gives 'mov', and a name without a dot
     * comes back whole.
     */
    public String getExtension(String str) {
        String[] arr = str.split("\\.");
        return arr[arr.length - 1];
    }


    /**
     * Copies a slot's media from its content URI into the cache directory under a name built from
     * the record id, and stores that path for uploadMovie. Videos use prefix a, b or c for slots 1
     * to 3. Photos have no prefix, so record id 123 with 'default.jpg' gives '<cache>/123.jpg',
     * while video slot 2 gives '<cache>/b123.<ext>'. Returns false if the source cannot be opened,
     * the copy fails or a close fails.
     */
    private boolean saveTempMovie(String recordId, int movieNumber) {
        boolean result = true;
        InputStream inStream = null;
        FileOutputStream outStream = null;
        FileChannel out = null;
        ReadableByteChannel ch = null;
        // コピー元
        String filePath = null;
        // コピー先(キャッシュディレクトリ)
        String filePathTmp = null;

        // isMovie is checked in each branch, so a photo always takes the slot 1 name and path.
        if (movieNumber == 1 && isMovie) {
            filePathTmp = getCacheDir().getAbsolutePath() + "/" + "a" + recordId + "." + getExtension(movieFileName);
            movieFilePathTmp = filePathTmp;
            filePath = movieFilePath;
        } else if (movieNumber == 2 && isMovie) {
            filePathTmp = getCacheDir().getAbsolutePath() + "/" + "b" + recordId + "." + getExtension(movieFileName2);
            movieFilePathTmp2 = filePathTmp;
            filePath = movieFilePath2;
        } else if (movieNumber == 3 && isMovie) {
            filePathTmp = getCacheDir().getAbsolutePath() + "/" + "c" + recordId + "." + getExtension(movieFileName3);
            movieFilePathTmp3 = filePathTmp;
            filePath = movieFilePath3;
        } else if (!isMovie) {
            filePathTmp = getCacheDir().getAbsolutePath() + "/" + recordId + "." + getExtension(movieFileName);
            movieFilePathTmp = filePathTmp;
            filePath = movieFilePath;
        } else {
            return false;
        }

        try {
            // Create channel on the source
            try {
                inStream = getContentResolver().openInputStream(Uri.parse(filePath));
            } catch (FileNotFoundException e) {
                Log.d("FileNotFoundException", e.getMessage());
                return false;
            }
            ch = Channels.newChannel(inStream);

            // Create channel on the destination
            outStream = new FileOutputStream(filePathTmp);
            out = outStream.getChannel();

            // Copy file contents from source to destination
            ByteBuffer buffer = ByteBuffer.allocate(4096);
            // Copies in 4 KB chunks: flip makes the bytes just read available to write, and clear
            // readies the buffer for the next read.
            while (ch.read(buffer) != -1) {
                buffer.flip();
                out.write(buffer);
                buffer.clear();
            }
        } catch (IOException e) {
            result = false;
        } finally {
            // Each stream and channel is closed separately, so one failing close does not skip the
            // others; every such failure makes the result false.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Log.d("input.close-IOE", e.getMessage());
                    result = false;
                }
            }
            if (ch != null) {
                try {
                    ch.close();
                } catch (IOException e) {
                    Log.d("ch.close-IOE", e.getMessage());
                    result = false;
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    Log.d("outStream.close-IOE", e.getMessage());
                    result = false;
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.d("out.close-IOE", e.getMessage());
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Copies a slot's media to a fixed cache name (a, b or c plus the extension) and reads its
     * metadata into that slot's fields. Photos are read with ExifInterface, videos with
     * MediaMetadataRetriever. A field is overwritten only when the file has that tag, so otherwise
     * the values set at capture time remain. The result reflects only the copy; metadata read
     * errors are logged.
     */
    private boolean saveEXIFMovie(int movieNumber) {
        boolean result = true;
        InputStream inStream = null;
        FileOutputStream outStream = null;
        FileChannel out = null;
        ReadableByteChannel ch = null;
        // コピー元
        String filePath = null;
        // コピー先(キャッシュディレクトリ)
        String filePathTmp = null;
        if (movieNumber == 1) {
            filePathTmp = getCacheDir().getAbsolutePath() + "/" + "a." + getExtension(movieFileName);
            filePath = movieFilePath;
        } else if (movieNumber == 2) {
            filePathTmp = getCacheDir().getAbsolutePath() + "/" + "b." + getExtension(movieFileName2);
            filePath = movieFilePath2;
        } else if (movieNumber == 3) {
            filePathTmp = getCacheDir().getAbsolutePath() + "/" + "c." + getExtension(movieFileName3);
            filePath = movieFilePath3;
        } else {
            return false;
        }
        try {
            // Create channel on the source
            try {
                inStream = getContentResolver().openInputStream(Uri.parse(filePath));
            } catch (FileNotFoundException e) {
                Log.d("FileNotFoundException", e.getMessage());
                // Returning here skips the metadata step, while the finally block still closes
                // whatever was opened.
                return false;
            }
            ch = Channels.newChannel(inStream);

            // Create channel on the destination
            outStream = new FileOutputStream(filePathTmp);
            out = outStream.getChannel();

            // Copy file contents from source to destination
            ByteBuffer buffer = ByteBuffer.allocate(4096);
            while (ch.read(buffer) != -1) {
                buffer.flip();
                out.write(buffer);
                buffer.clear();
            }
        } catch (IOException e) {
            result = false;
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Log.d("input.close-IOE", e.getMessage());
                    result = false;
                }
            }
            if (ch != null) {
                try {
                    ch.close();
                } catch (IOException e) {
                    Log.d("ch.close-IOE", e.getMessage());
                    result = false;
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    Log.d("outStream.close-IOE", e.getMessage());
                    result = false;
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.d("out.close-IOE", e.getMessage());
                    result = false;
                }
            }
        }
        // Metadata is read from the cached copy, not from the original URI.
        Uri uri = Uri.fromFile(new File(filePathTmp));
        // The branch follows isPhoto, the screen mode from the intent.
        if (isPhoto) {
            try (InputStream is = getContentResolver().openInputStream(uri)) {
                if (is != null) {
                    ExifInterface exif;
                    // From API 24 ExifInterface reads a stream; older versions need the file path,
                    // which the file URI provides.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        exif = new ExifInterface(is);
                    } else {
                        exif = new ExifInterface(uri.getPath());
                    }
                    String temp = "";
                    if (movieNumber == 1) {
                        temp = exif.getAttribute(ExifInterface.TAG_MODEL);
                        if (temp != null) {
                            movieFileModel = temp;
                        }
                        // EXIF writes the date part with colons; it is reparsed and written with
                        // dashes, keeping the time, to match the other time fields.
                        temp = exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED);
                        if (temp != null) {
                            Date tmpDate = DateUtils.stringToDate(temp, "yyyy:MM:dd HH:mm:ss");
                            temp = DateUtils.dateToString(tmpDate, "yyyy-MM-dd HH:mm:ss");
                            movieFileTime = temp;
                        }
                        String latiTag = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                        String longiTag = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                        String latiTmp = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String longiTmp = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String altitude = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
                        // Latitude and longitude are converted only when both the reference letter
                        // and the value exist; altitude is converted from its rational form.
                        if (latiTag != null && latiTmp != null) {
                            movieFileLatitude = ExifLatitudeToDegrees(latiTag, latiTmp);
                        }
                        if (longiTag != null && longiTmp != null) {
                            movieFileLongitude = ExifLongitudeToDegrees(longiTag, longiTmp);
                        }
                        if (altitude != null) {
                            movieFileAltitude = ExifAltitudeToMeters(altitude);
                        }
                    } else if (movieNumber == 2) {
                        temp = exif.getAttribute(ExifInterface.TAG_MODEL);
                        if (temp != null) {
                            movieFile2Model = temp;
                        }
                        temp = exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED);
                        if (temp != null) {
                            Date tmpDate = DateUtils.stringToDate(temp, "yyyy:MM:dd HH:mm:ss");
                            temp = DateUtils.dateToString(tmpDate, "yyyy-MM-dd HH:mm:ss");
                            movieFile2Time = temp;
                        }
                        String latiTag = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                        String longiTag = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                        String latiTmp = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String longiTmp = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String altitude = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
                        if (latiTag != null && latiTmp != null) {
                            movieFile2Latitude = ExifLatitudeToDegrees(latiTag, latiTmp);
                        }
                        if (longiTag != null && longiTmp != null) {
                            movieFile2Longitude = ExifLongitudeToDegrees(longiTag, longiTmp);
                        }
                        if (altitude != null) {
                            movieFile2Altitude = ExifAltitudeToMeters(altitude);
                        }
                    } else if (movieNumber == 3) {
                        temp = exif.getAttribute(ExifInterface.TAG_MODEL);
                        if (temp != null) {
                            movieFile3Model = temp;
                        }
                        temp = exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED);
                        if (temp != null) {
                            Date tmpDate = DateUtils.stringToDate(temp, "yyyy:MM:dd HH:mm:ss");
                            temp = DateUtils.dateToString(tmpDate, "yyyy-MM-dd HH:mm:ss");
                            movieFile3Time = temp;
                        }
                        String latiTag = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                        String longiTag = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                        String latiTmp = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String longiTmp = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String altitude = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
                        if (latiTag != null && latiTmp != null) {
                            movieFile3Latitude = ExifLatitudeToDegrees(latiTag, latiTmp);
                        }
                        if (longiTag != null && longiTmp != null) {
                            movieFile3Longitude = ExifLongitudeToDegrees(longiTag, longiTmp);
                        }
                        if (altitude != null) {
                            movieFile3Altitude = ExifAltitudeToMeters(altitude);
                        }
                    }
                }
            } catch (IOException e) {
                e.getStackTrace();
                Log.e("ExifActivity", e.getMessage());
            }

        } else {

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(this.getApplicationContext(), uri);
            if (movieNumber == 1) {
                // Video location is a signed latitude and longitude string, split by
                // locationToLatLong.
                String metaLocation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                if (metaLocation != null && !metaLocation.equals("")) {
                    String[] latLong = locationToLatLong(metaLocation);
                    movieFileLatitude = latLong[0];
                    movieFileLongitude = latLong[1];
                }
                String metaDateTime = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                if (metaDateTime != null && !metaDateTime.equals("")) {
                    // The video date is parsed as UTC and formatted without a zone, so it comes
                    // out in the device's default zone: at UTC+9, 12:34:56 UTC becomes 21:34:56.
                    SimpleDateFormat inputFormat = new SimpleDateFormat(
                            "yyyyMMdd'T'HHmmss.SSS'Z'", Locale.US);
                    SimpleDateFormat outputFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.US);
                    inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date datetime;
                    try {
                        datetime = inputFormat.parse(metaDateTime);
                        if (datetime != null) {
                            movieFileTime = outputFormat.format(datetime);
                        } else {
                            movieFileTime = null;
                        }
                    } catch (ParseException e) {
                        // An unparseable date leaves the slot's time as it was.
                        e.printStackTrace();
                    }
                }


            } else if (movieNumber == 2) {
                String metaLocation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                if (metaLocation != null && !metaLocation.equals("")) {
                    String[] latLong = locationToLatLong(metaLocation);
                    movieFile2Latitude = latLong[0];
                    movieFile2Longitude = latLong[1];
                }
                String metaDateTime = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                if (metaDateTime != null && !metaDateTime.equals("")) {
                    SimpleDateFormat inputFormat = new SimpleDateFormat(
                            "yyyyMMdd'T'HHmmss.SSS'Z'", Locale.US);
                    SimpleDateFormat outputFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.US);
                    inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date datetime;
                    try {
                        datetime = inputFormat.parse(metaDateTime);
                        if (datetime != null) {
                            movieFile2Time = outputFormat.format(datetime);
                        } else {
                            movieFile2Time = null;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else if (movieNumber == 3) {
                String metaLocation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                if (metaLocation != null && !metaLocation.equals("")) {
                    String[] latLong = locationToLatLong(metaLocation);
                    movieFile3Latitude = latLong[0];
                    movieFile3Longitude = latLong[1];
                }
                String metaDateTime = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                if (metaDateTime != null && !metaDateTime.equals("")) {
                    SimpleDateFormat inputFormat = new SimpleDateFormat(
                            "yyyyMMdd'T'HHmmss.SSS'Z'", Locale.US);
                    SimpleDateFormat outputFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.US);
                    inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date datetime;
                    try {
                        datetime = inputFormat.parse(metaDateTime);
                        if (datetime != null) {
                            movieFile3Time = outputFormat.format(datetime);
                        } else {
                            movieFile3Time = null;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // Released once, after whichever slot was read.
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Converts an EXIF 'deg,min,sec' rational triple to decimal degrees: '35/1,30/1,1800/100'
     * gives 35 + 30/60 + 18/3600 = 35.505.
     */
    private String ExifHourMinSecToDegrees(String tagValue) {
        if (StringUtils.isEmptyTrm(tagValue)) {
            return "";
        }

        String[] temp;
        // HoursMinSecs ( "deg,min,sec" )
        temp = tagValue.split(",", 0);
        String[] deg = temp[0].split("/", 0);
        String[] min = temp[1].split("/", 0);
        String[] sec = temp[2].split("/", 0);
        double degval = (double) Integer.parseInt(deg[0])
                / (double) Integer.parseInt(deg[1]);
        double minval = (double) Integer.parseInt(min[0])
                / (double) Integer.parseInt(min[1]);
        double secval = (double) Integer.parseInt(sec[0])
                / (double) Integer.parseInt(sec[1]);
        return String.valueOf(degval + minval / 60 + secval / 3600);
    }

    /**
     * The location value looks like "+12.3456+098.7654/". Splitting on "+", "-" and "/" leaves an
     * empty element before the leading sign, so index 1 is the latitude and index 2 the longitude;
     * a minus sign is put back in front of each, a plus sign is not.
     */
    private static String[] locationToLatLong(String metaLocation) {
        // For a negative pair, '-12.3456-098.7654/' gives '-12.3456' and '-098.7654'. The
        // longitude's sign sits at the index equal to the latitude length plus 1, just after the
        // latitude digits.
        String[] loc = metaLocation.split("[+/\\-]");
        return new String[] {(metaLocation.charAt(0) == '-' ? "-" : "") + loc[1],
                (metaLocation.charAt(loc[1].length() + 1) == '-' ? "-" : "") + loc[2]};
    }

    /**
     * Divides the EXIF rational: '1234/10' gives 123.4 m.
     */
    private String ExifAltitudeToMeters(String tagValue) {
        if (StringUtils.isEmptyTrm(tagValue)) {
            return "";
        }
        String[] split = tagValue.split("/", 0);
        double a = Double.parseDouble(split[0]);
        double b = Double.parseDouble(split[1]);
        double altitude = a / b;
        return String.valueOf(altitude);
    }

    private String ExifLatitudeToDegrees(String tagLabel, String tagValue) {

        if (StringUtils.isEmptyTrm(tagLabel) || StringUtils.isEmptyTrm(tagValue)) {
            return "";
        }

        // Southern latitudes become negative.
        double mul = tagLabel.equals("S") ? -1.0
                : 1.0;
        return String.valueOf(mul * Double.valueOf(ExifHourMinSecToDegrees(tagValue)));
    }

    private String ExifLongitudeToDegrees(String tagLabel, String tagValue) {

        if (StringUtils.isEmptyTrm(tagLabel) || StringUtils.isEmptyTrm(tagValue)) {
            return "";
        }

        // Western longitudes become negative.
        double mul = tagLabel.equals("W") ? -1.0
                : 1.0;
        return String.valueOf(mul * Double.valueOf(ExifHourMinSecToDegrees(tagValue)));
    }

    /**
     * Uploads one cached slot file. Movies and photos go to different endpoints, under the field
     * 'movie' or 'picture'. A reply with responseCode '0' clears that slot's flag. Once all three
     * are clear, it logs completion, shows the complete view, requests points for the program and
     * may offer registration. Any failure restores the confirmation layout and shows the send
     * error.
     */
    private void uploadMovie(final int movieNumber) {

        String filePath = "";
        if (isMovie) {
            if (movieNumber == 1) {
                filePath = movieFilePathTmp;
            } else if (movieNumber == 2) {
                filePath = movieFilePathTmp2;
            } else if (movieNumber == 3) {
                filePath = movieFilePathTmp3;
            } else {
                return;
            }
        } else {
            // Photos always use the slot 1 cache path, whatever slot number is passed.
            filePath = movieFilePathTmp;
        }

        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                HttpManager httpManager = new HttpManager();
                String response = null;


                try {
                    String url = isMovie ? "https://app.example/api/interface/contribution/upload_contribution_mov3.php"
                            : "https://app.example/api/interface/contribution/upload_contribution_mov2.php";
                    response = httpManager.doFileUpload(url,
                            isMovie ? "movie" : "picture", params[0]);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                if (response == null) {
                    movieConfirmLayout.setVisibility(View.VISIBLE);
                    movieEndLayout.setVisibility(View.GONE);
                    showSendErrorDialog();
                    return;
                }
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() == 0) {
                        movieConfirmLayout.setVisibility(View.VISIBLE);
                        movieEndLayout.setVisibility(View.GONE);
                        showSendErrorDialog();
                        return;
                    }

                    JSONObject m = (JSONObject) jsonArray.get(0);
                    String responseCode = JSONUtils.optString(m, "responseCode");
                    if (!responseCode.equals("0")) {
                        Log.v("RESPONSE", JSONUtils.optString(m, "responseCode").toString());
                        movieConfirmLayout.setVisibility(View.VISIBLE);
                        movieEndLayout.setVisibility(View.GONE);
                        showSendErrorDialog();
                        return;
                    }

                    if (movieNumber == 1) {
                        uploading1 = false;
                    } else if (movieNumber == 2) {
                        uploading2 = false;
                    } else if (movieNumber == 3) {
                        uploading3 = false;
                    }
                    // Completion runs once, in whichever upload finishes last.
                    if (!uploading1 && !uploading2 && !uploading3) {

                        //アナリティクス用
                        mFirebaseAnalytics.logEvent("kbc_movie_end", new Bundle());

                        int pgIndex = Integer.valueOf(pgId).intValue() - 1;
                        String parameter = moviePgList.get(pgIndex).getId();
                        accessInfo.callAccessLogApiWithParam("動画・写真投稿完了", parameter);//アクセス解析用

                        sendingLayout.setVisibility(View.GONE);
                        completeLayout.setVisibility(View.VISIBLE);
                        MovieActivity.super.callPointAddApiWithType("3", parameter);
                        checkPointDialog();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                    movieConfirmLayout.setVisibility(View.VISIBLE);
                    movieEndLayout.setVisibility(View.GONE);
                    showSendErrorDialog();
                    return;
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);

    }

    /**
     * Offers the point registration page when no point user name is saved, and is skipped if the
     * activity is already finishing. Choosing to go opens WebPointActivity with the stored rnb_id
     * as the uuid query parameter and closes this screen.
     */
    private void checkPointDialog() {
        if (isFinishing()) {
            return;
        }

        final SharedPreferences sp = SpAppPref.getPref(this);
        String userName = sp.getString("pointUserName", "");
        if ("".equals(userName)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("オススメ！");
            alertDialog.setMessage("ユーザー登録してポイントを貯めると\n豪華賞品が当たるチャンス！\n登録画面に移動しますか？");
            alertDialog.setNegativeButton("閉じる", null);
            alertDialog.setPositiveButton("移動する", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String uuid = sp.getString("rnb_id", "");
                    Intent intent = new Intent(getApplicationContext(), WebPointActivity.class);
                    String url = "https://app.example/api/point/index.php";
                    url = url + "?uuid=" + uuid;
                    intent.putExtra("url", url);
                    intent.putExtra("from_prize_comp", true);
                    startActivity(intent);
                    finish();
                }
            });
            alertDialog.create().show();
        }
    }

    /**
     * Before onCreate has looked up the layouts, or when it returned early, keys take their
     * default path. On key down the menu key is always swallowed, every key is swallowed while the
     * sending view shows, and back opens the leave dialog.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (movieEndLayout == null) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 送信画面表示中はすべてのキーを無効にする
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                    || movieEndLayout.getVisibility() == View.VISIBLE) {
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                dispHomeDialog.show();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Handles the legacy pick and capture results. The path comes from mImageUri or the result
     * intent's URI, and the file name from the MediaStore DATA column; both go to the slot in
     * selectedMovieButtonNo. It then builds a video thumbnail or a downsampled photo bitmap. For
     * captures into slot 1 it also records time, model and live location, as the newer paths do.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PICK_FILENAME_SELECT_MOVIE
                || requestCode == REQUEST_PICK_FILENAME_TAKE_MOVIE
                || requestCode == REQUEST_PICK_FILENAME_SELECT_PHOTO
                || requestCode == REQUEST_PICK_FILENAME_TAKE_PHOTO) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            Bitmap outputBitmap = null;
            // mImageUri is only set for camera photos and earlier picks. Any failure here leaves
            // the bitmap null and the code below falls back to the result intent, or stores
            // nothing when there is none.
            try {
                //カメラ撮影後は基本0バイト
                outputBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageUri);
            } catch (Exception e) {
            }

            // A camera result with no intent and an empty or unreadable image at the output URI
            // stores nothing.
            if (data == null && (outputBitmap == null || outputBitmap.getByteCount() == 0)) {
                return;
            }

            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Log.d("filePathColumn-length", String.valueOf(filePathColumn.length));//おそらく1
            Cursor cursor = null;

            // With no result intent the output URI is queried. Otherwise the intent's URI is used
            // and becomes mImageUri, or mImageUri is kept when the intent carries none.
            if (data == null && outputBitmap.getByteCount() != 0) {
                cursor =
                        getContentResolver().query(mImageUri, filePathColumn, null, null, null);
            } else {
                Uri _uri = data.getData();
                if (_uri == null) {
                    _uri = mImageUri;
                } else {
                    mImageUri = _uri;
                }
                cursor =
                        getContentResolver().query(_uri, filePathColumn, null, null, null);
            }


            // Move to first row
            cursor.moveToFirst();

            // The DATA column holds a file path. Later steps use only its extension, except that
            // below API 29 it is also the video thumbnail source.
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

            String fileName = null;
            if (selectedMovieButtonNo == 1) {
                movieFilePath = mImageUri.toString();
                movieFileName = cursor.getString(columnIndex);
                fileName = movieFileName;

            } else if (selectedMovieButtonNo == 2) {
                movieFilePath2 = mImageUri.toString();
                movieFileName2 = cursor.getString(columnIndex);
                fileName = movieFileName2;

            } else if (selectedMovieButtonNo == 3) {
                movieFilePath3 = mImageUri.toString();
                movieFileName3 = cursor.getString(columnIndex);
                fileName = movieFileName3;
            }

            String selectedPath;
            if (selectedMovieButtonNo == 1) {
                selectedPath = movieFilePath;
            } else if (selectedMovieButtonNo == 2) {
                selectedPath = movieFilePath2;
            } else if (selectedMovieButtonNo == 3) {
                selectedPath = movieFilePath3;
            } else {
                selectedPath = null;
            }
            Log.d("MovieActivity","Movie file path:"+selectedPath);
            cursor.close();


            Bitmap bmp = null;

            if (requestCode == REQUEST_PICK_FILENAME_SELECT_MOVIE
                    || requestCode == REQUEST_PICK_FILENAME_TAKE_MOVIE) {
                isMovie = true;
                // From API 29 the content resolver builds the thumbnail from the URI, bounded by
                // windowWidth - 60 on both sides; earlier versions use ThumbnailUtils on the file
                // path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        int w = (windowWidth - 60);
                        int h = (windowWidth - 60);

                        bmp = getApplicationContext().getContentResolver().loadThumbnail(Uri.parse(selectedPath), new Size(w, h), null);
                    } catch (IOException e) {
                        Log.e("MovieActivity", e.getMessage(), e);
                    }
                } else {
                    bmp = ThumbnailUtils.createVideoThumbnail(fileName, MediaStore.Video.Thumbnails.MINI_KIND);
                }
            } else {
                //写真の場合

                isMovie = false;

                InputStream is = null;
                try {
                    is = getContentResolver().openInputStream(Uri.parse(selectedPath));

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeStream(is, null, options);

                    // The same downsampling rule as selectPhoto: only when both factors exceed 2,
                    // to the largest power of two not above the smaller one.
                    float magX = (float) options.outWidth / (windowWidth - 60);
                    float magY = (float) options.outHeight / (windowHeight - 60);
                    float mag = 2;

                    if (magX > mag && magY > mag) {
                        BitmapFactory.Options options2 = new BitmapFactory.Options();

                        double maxSampleRatio = Math.floor(magX > magY ? magY : magX);
                        for (int i = 2; i <= maxSampleRatio; i *= 2) {
                            options2.inSampleSize = i;
                        }

                        is.close();

                        // Uriからbitmapを取得する
                        InputStream is2;
                        is2 = getContentResolver().openInputStream(Uri.parse(selectedPath));
                        bmp = BitmapFactory.decodeStream(is2, null, options2);
                        is2.close();

                        Log.v("image", "Sample Size: 1/" + options2.inSampleSize);
                    } else {
                        is.close();

                        // Uriからbitmapを取得する
                        InputStream is3;
                        is3 = getContentResolver().openInputStream(Uri.parse(selectedPath));
                        bmp = BitmapFactory.decodeStream(is3);
                        is3.close();
                    }
                } catch (FileNotFoundException e) {
                    Log.e("MovieActivity", e.getMessage());
                } catch (IOException e) {
                    Log.e("MovieActivity", e.getMessage());
                }
            }


            if (selectedMovieButtonNo == 1) {
                movieImg.setImageBitmap(bmp);
                movieThumbLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.photoMovieNoteText).setVisibility(View.GONE);

                movieFileTime = null;

                movieFileModel = null;

                movieFileLatitude = null;

                movieFileLongitude = null;

                movieFileAltitude = null;

                // Only captures get the current time, model and location; picks keep null until
                // saveEXIFMovie fills them.
                if (requestCode == REQUEST_PICK_FILENAME_TAKE_MOVIE || requestCode == REQUEST_PICK_FILENAME_TAKE_PHOTO) {

                    movieFileTime = DateUtils.dateToString(new java.util.Date(), "yyyy-MM-dd HH:mm:ss");
                    movieFileModel = Build.MODEL;

                    stopLocationUpdates();
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(MovieActivity.this);
                    locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            Location location = locationResult.getLastLocation();
                            if (location != null) {
                                movieFileLatitude = String.valueOf(location.getLatitude());
                                movieFileLongitude = String.valueOf(location.getLongitude());
                                movieFileAltitude = String.valueOf(location.getAltitude());
                            }
                        }
                    };


                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                                MovieActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
                        );
                    } else {
                        LocationRequest locationRequest = LocationRequest.create();
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                }
            } else if (selectedMovieButtonNo == 2) {
                movieImg2.setImageBitmap(bmp);
                movieThumbLayout2.setVisibility(View.VISIBLE);
                findViewById(R.id.photoMovieNoteText2).setVisibility(View.GONE);

            } else if (selectedMovieButtonNo == 3) {
                movieImg3.setImageBitmap(bmp);
                movieThumbLayout3.setVisibility(View.VISIBLE);
                findViewById(R.id.photoMovieNoteText3).setVisibility(View.GONE);
            }
        }
    }
}
