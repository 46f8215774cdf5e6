package jp.co.calronex.kbcapp.main;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import java.io.IOException;
import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;
import jp.co.calronex.kbcapp.util.MyMimeTypeUtils;

/**
 * Screen with 15 upload slots. Slot n owns photoImgn, photoFileNamen, photoFilePathn and
 * fileTypen. selectedPhotoButtonNo decides which slot a picked file goes to.
 */
public class SubscriptionActivity extends RnbBaseActivity {
    /**
     * Becomes true only when request 10 comes back with RESULT_OK. Nothing shown here sets it back
     * to false.
     */
    private boolean hasKoukokuFinished;
    SubscriptionInfoData selectData;
    /**
     * Expected in 1..15. Any other value leaves every slot untouched in both selectVideo and
     * onActivityResult.
     */
    int selectedPhotoButtonNo;

    ImageView photoImg;
    ImageView photoImg2;
    ImageView photoImg3;
    ImageView photoImg4;
    ImageView photoImg5;
    ImageView photoImg6;
    ImageView photoImg7;
    ImageView photoImg8;
    ImageView photoImg9;
    ImageView photoImg10;
    ImageView photoImg11;
    ImageView photoImg12;
    ImageView photoImg13;
    ImageView photoImg14;
    ImageView photoImg15;

    String photoFileName;
    String photoFileName2;
    String photoFileName3;
    String photoFileName4;
    String photoFileName5;
    String photoFileName6;
    String photoFileName7;
    String photoFileName8;
    String photoFileName9;
    String photoFileName10;
    String photoFileName11;
    String photoFileName12;
    String photoFileName13;
    String photoFileName14;
    String photoFileName15;

    String photoFilePath;
    String photoFilePath2;
    String photoFilePath3;
    String photoFilePath4;
    String photoFilePath5;
    String photoFilePath6;
    String photoFilePath7;
    String photoFilePath8;
    String photoFilePath9;
    String photoFilePath10;
    String photoFilePath11;
    String photoFilePath12;
    String photoFilePath13;
    String photoFilePath14;
    String photoFilePath15;

    /**
     * Holds 1 for a video and 3 for an image, the same numbers as the request codes 1 and 3. It
     * stays 0 until something is picked.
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

    LinearLayout subscriptionContributionLayout;
    LinearLayout subscriptionConfirmLayout;
    int windowWidth;
    int windowHeight;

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

            String mimeType = cursor.getString(cursor.getColumnIndex(columns[1]));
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
                String displayName = cursor.getString(displayNameColumn);
                fileName = displayName;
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
                fileType1 = 1;
                photoImg.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText)).setText("");
            }else if (selectedPhotoButtonNo == 2){
                fileType2 = 1;
                photoImg2.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout2).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText2)).setText("");
            }else if (selectedPhotoButtonNo == 3){
                fileType3 = 1;
                photoImg3.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout3).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText3)).setText("");
            }else if (selectedPhotoButtonNo == 4){
                fileType4 = 1;
                photoImg4.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout4).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText4)).setText("");
            }else if (selectedPhotoButtonNo == 5){
                fileType5 = 1;
                photoImg5.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout5).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText5)).setText("");
            }else if (selectedPhotoButtonNo == 6){
                fileType6 = 1;
                photoImg6.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout6).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText6)).setText("");
            }else if (selectedPhotoButtonNo == 7){
                fileType7 = 1;
                photoImg7.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout7).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText7)).setText("");
            }else if (selectedPhotoButtonNo == 8){
                fileType8 = 1;
                photoImg8.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout8).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText8)).setText("");
            }else if (selectedPhotoButtonNo == 9){
                fileType9 = 1;
                photoImg9.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout9).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText9)).setText("");
            }else if (selectedPhotoButtonNo == 10){
                fileType10 = 1;
                photoImg10.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout10).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText10)).setText("");
            }else if (selectedPhotoButtonNo == 11){
                fileType11 = 1;
                photoImg11.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout11).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText11)).setText("");
            }else if (selectedPhotoButtonNo == 12){
                fileType12 = 1;
                photoImg12.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout12).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText12)).setText("");
            }else if (selectedPhotoButtonNo == 13){
                fileType13 = 1;
                photoImg13.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout13).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText13)).setText("");
            }else if (selectedPhotoButtonNo == 14){
                fileType14 = 1;
                photoImg14.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout14).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText14)).setText("");
            }else if (selectedPhotoButtonNo == 15){
                fileType15 = 1;
                photoImg15.setImageBitmap(thumbnail);
                findViewById(R.id.ssThumbLayout15).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ssFileNameText15)).setText("");
            }
        }
    }

    ActivityResultLauncher<String> mGetPhotoContent;
    ActivityResultLauncher<String> mGetMovieContent;
    ActivityResultLauncher<Intent> mGetOtherContent;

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
        if (requestCode == 10) {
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
                float scanWidth = (float)imageWidth/(windowWidth-60);
                float scanHeight = (float)imageHeight/(windowHeight-60);

                // Subsampling happens only when the image is more than twice the display area in
                // both directions. A 4000x3000 image on a 1080x1920 window gives 3.92 and 1.61, so
                // it is decoded at full size.
                if(scanWidth > 2f && scanHeight > 2f){
                    // 画像の表示サイズに近い大きさを計算
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    // The smaller ratio is used so the sampled image stays at least as large as
                    // the display area in both dimensions. In the example, scale 2.46 floors to 2.
                    float scale = (scanWidth > scanHeight) ? scanHeight : scanWidth;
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
}
