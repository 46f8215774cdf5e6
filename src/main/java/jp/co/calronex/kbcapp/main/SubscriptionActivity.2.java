package jp.co.calronex.kbcapp.main;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import jp.co.calronex.kbcapp.adapter.PairAdapter;
import jp.co.calronex.kbcapp.bean.SubscriptionSurveyData;
import jp.co.calronex.kbcapp.util.MyAdInterstitialManager;

import org.json.JSONArray;

/**
 * Form screen with fifteen attachment slots. Each slot N keeps its thumbnail view, type, path and
 * name in the fields numbered N, with slot 1 using the unnumbered names.
 */
public class SubscriptionActivity extends RnbBaseActivity {

    private final boolean DEBUG = false;
    private final String TAG = SubscriptionActivity.class.getSimpleName();

    final int RESULT_KOUKOKU_CODE = 10;

    /**
     * Same order as BLOOD_LIST_KEY: the label at index i is shown for the key at index i.
     */
    final String[] BLOOD_LIST = {"A型", "B型", "AB型", "O型"};

    /**
     * Keys paired by index with BLOOD_LIST; the two arrays must stay the same length.
     */
    final String[] BLOOD_LIST_KEY = {"A", "B", "AB", "O"};

    /**
     * Same order as SEX_LIST_KEY: the label at index i goes with the key at index i.
     */
    final String[] SEX_LIST = {"男性", "女性", "その他"};

    /**
     * Keys paired by index with SEX_LIST.
     */
    final String[] SEX_LIST_KEY = {"0", "1", "2"};

    /**
     * Flag value meaning "shown", compared as a string.
     */
    final String VISIBLE = "1";

    /**
     * Flag value meaning "required", compared as a string.
     */
    final String REQUIRE = "1";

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

    Map<Integer, PairAdapter> cityAdapterMap = new HashMap<>();

    JSONArray surveySendDataArray = new JSONArray();
    //アンケート回答内容
    List<SubscriptionSurveyData> surveyList = new ArrayList<>();

    // フォームの表示・必須化可否
    boolean isAddressDisp = true;
    /**
     * Name and address start shown and required; the fields below start hidden and optional.
     */
    boolean isNameDisp = true;
    boolean isAddresReq = true;
    boolean isNameReq = true;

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

    // メルマガ受信の表示・必須化可否
    boolean isEmailOptInDisp = false;
    /**
     * Email opt-in starts hidden and optional.
     */
    boolean isEmailOptInReq = false;

    /**
     * Read by the file-picker callback to choose the slot; only values 1 to 15 match a slot.
     */
    int selectedPhotoButtonNo;
    /**
     * Slot images, one per slot, filled by the result callbacks.
     */
    ImageView photoImg, photoImg2, photoImg3, photoImg4, photoImg5, photoImg6, photoImg7, photoImg8, photoImg9, photoImg10, photoImg11, photoImg12, photoImg13, photoImg14, photoImg15;
    /**
     * Slot types set by the pickers; the document picker writes 4.
     */
    int fileType1, fileType2, fileType3, fileType4, fileType5, fileType6, fileType7, fileType8, fileType9, fileType10, fileType11, fileType12, fileType13, fileType14, fileType15;
    /**
     * For the document picker these hold the Uri string rather than a filesystem path.
     */
    String photoFilePath, photoFilePath2, photoFilePath3, photoFilePath4, photoFilePath5, photoFilePath6, photoFilePath7, photoFilePath8, photoFilePath9, photoFilePath10, photoFilePath11, photoFilePath12, photoFilePath13, photoFilePath14, photoFilePath15;
    /**
     * Display names shown under each slot's thumbnail.
     */
    String photoFileName, photoFileName2, photoFileName3, photoFileName4, photoFileName5, photoFileName6, photoFileName7, photoFileName8, photoFileName9, photoFileName10, photoFileName11, photoFileName12, photoFileName13, photoFileName14, photoFileName15;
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

    private boolean hasKoukokuFinished = false;
    private ArrayList<String[]> mPrefList = new ArrayList<>();
    private MyAdInterstitialManager myAdInterstitialManager = null;
    private boolean needRestore = false;

    ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherImage;
    ActivityResultLauncher<String> mGetPhotoContent;
    ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherVideo;
    ActivityResultLauncher<String> mGetMovieContent;
    ActivityResultLauncher<Intent> mGetOtherContent;

    /**
     * Empty until a post id is assigned.
     */
    String userPostId = "";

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
                                    fileType1 = 4; photoFilePath = filePath; photoFileName = fileName;
                                } else if (selectedPhotoButtonNo == 2) {
                                    photoImg2.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout2).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText2)).setText(fileName);
                                    fileType2 = 4; photoFilePath2 = filePath; photoFileName2 = fileName;
                                } else if (selectedPhotoButtonNo == 3) {
                                    photoImg3.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout3).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText3)).setText(fileName);
                                    fileType3 = 4; photoFilePath3 = filePath; photoFileName3 = fileName;
                                } else if (selectedPhotoButtonNo == 4) {
                                    photoImg4.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout4).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText4)).setText(fileName);
                                    fileType4 = 4; photoFilePath4 = filePath; photoFileName4 = fileName;
                                } else if (selectedPhotoButtonNo == 5) {
                                    photoImg5.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout5).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText5)).setText(fileName);
                                    fileType5 = 4; photoFilePath5 = filePath; photoFileName5 = fileName;
                                } else if (selectedPhotoButtonNo == 6) {
                                    photoImg6.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout6).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText6)).setText(fileName);
                                    fileType6 = 4; photoFilePath6 = filePath; photoFileName6 = fileName;
                                } else if (selectedPhotoButtonNo == 7) {
                                    photoImg7.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout7).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText7)).setText(fileName);
                                    fileType7 = 4; photoFilePath7 = filePath; photoFileName7 = fileName;
                                } else if (selectedPhotoButtonNo == 8) {
                                    photoImg8.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout8).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText8)).setText(fileName);
                                    fileType8 = 4; photoFilePath8 = filePath; photoFileName8 = fileName;
                                } else if (selectedPhotoButtonNo == 9) {
                                    photoImg9.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout9).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText9)).setText(fileName);
                                    fileType9 = 4; photoFilePath9 = filePath; photoFileName9 = fileName;
                                } else if (selectedPhotoButtonNo == 10) {
                                    photoImg10.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout10).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText10)).setText(fileName);
                                    fileType10 = 4; photoFilePath10 = filePath; photoFileName10 = fileName;
                                } else if (selectedPhotoButtonNo == 11) {
                                    photoImg11.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout11).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText11)).setText(fileName);
                                    fileType11 = 4; photoFilePath11 = filePath; photoFileName11 = fileName;
                                } else if (selectedPhotoButtonNo == 12) {
                                    photoImg12.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout12).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText12)).setText(fileName);
                                    fileType12 = 4; photoFilePath12 = filePath; photoFileName12 = fileName;
                                } else if (selectedPhotoButtonNo == 13) {
                                    photoImg13.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout13).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText13)).setText(fileName);
                                    fileType13 = 4; photoFilePath13 = filePath; photoFileName13 = fileName;
                                } else if (selectedPhotoButtonNo == 14) {
                                    photoImg14.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout14).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText14)).setText(fileName);
                                    fileType14 = 4; photoFilePath14 = filePath; photoFileName14 = fileName;
                                } else if (selectedPhotoButtonNo == 15) {
                                    photoImg15.setImageResource(R.drawable.file_selected_thumb);
                                    findViewById(R.id.ssThumbLayout15).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ssFileNameText15)).setText(fileName);
                                    fileType15 = 4; photoFilePath15 = filePath; photoFileName15 = fileName;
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

}
