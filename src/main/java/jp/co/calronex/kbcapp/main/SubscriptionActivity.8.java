package jp.co.calronex.kbcapp.main;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import jp.co.calronex.kbcapp.util.MyMimeTypeUtils;

/**
 * Photo selection handling: reads the chosen image's name and type, stores its
 * path and name for the chosen slot, and shows a scaled thumbnail in that slot's view.
 */
public class SubscriptionActivity extends RnbBaseActivity {

    /**
     * Per-slot fields for 15 photo slots. Slot 1's view, path and name fields have no number
     * suffix, but its type field is fileType1.
     */
    LinearLayout thumbLayout;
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
    /**
     * Holds the picked content URI as a string, not a file system path.
     */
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
     * Either a generated "default" name or the provider's display name.
     */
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
    /**
     * selectPhoto sets these to 3 for the chosen slot.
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
     * Used for thumbnail scaling with a 60 px margin. Values of 60 or less would make the scale
     * divide by zero or go negative.
     */
    int windowWidth;
    int windowHeight;
    /**
     * Chooses which slot selectPhoto writes to. It must be set before selectPhoto is called.
     */
    int selectedPhotoButtonNo;

    /**
     * Stores the picked image for the slot in selectedPhotoButtonNo, then shows a thumbnail there.
     * A null uri does nothing. Slot fields are set before the image is decoded, so a read error
     * after that still leaves the new path and name in place.
     */
    private void selectPhoto(Uri uri) {
        if (uri != null) {// 画像選択
            // The order of this array matters: index 0 is the display name and index 1 is the MIME
            // type.
            String[] filePathColumn = { MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE };
            Log.d("filePathColumn-length", String.valueOf(filePathColumn.length));

            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);

            // Only the first row is read.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // Read once before the slot branch so every slot uses the same MIME type.
            String mimeType = cursor.getString(cursor.getColumnIndex(filePathColumn[1]));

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
                } else {
                    is.close();
                    // A fresh stream is needed here too, for the same reason.
                    InputStream is2 = getContentResolver().openInputStream(uri);
                    bmp = BitmapFactory.decodeStream(is2);
                }
                // 選択された画像ボタンがどれかを判別する
                if (this.selectedPhotoButtonNo == 1) {
                    // Set only after both opens and the decode succeed. On an IOException the
                    // type, thumbnail and visibility keep their previous values.
                    fileType1 = 3;
                    photoImg.setImageBitmap(bmp);
                    // Slot 1 uses the thumbLayout field. The other slots look their layout up by
                    // id.
                    thumbLayout.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText)).setText("");
                } else if (this.selectedPhotoButtonNo == 2) {
                    fileType2 = 3;
                    photoImg2.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout2).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText2)).setText("");
                } else if (this.selectedPhotoButtonNo == 3) {
                    fileType3 = 3;
                    photoImg3.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout3).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText3)).setText("");
                } else if (this.selectedPhotoButtonNo == 4) {
                    fileType4 = 3;
                    photoImg4.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout4).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText4)).setText("");
                } else if (this.selectedPhotoButtonNo == 5) {
                    fileType5 = 3;
                    photoImg5.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout5).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText5)).setText("");
                } else if (this.selectedPhotoButtonNo == 6) {
                    fileType6 = 3;
                    photoImg6.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout6).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText6)).setText("");
                } else if (this.selectedPhotoButtonNo == 7) {
                    fileType7 = 3;
                    photoImg7.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout7).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText7)).setText("");
                } else if (this.selectedPhotoButtonNo == 8) {
                    fileType8 = 3;
                    photoImg8.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout8).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText8)).setText("");
                } else if (this.selectedPhotoButtonNo == 9) {
                    fileType9 = 3;
                    photoImg9.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout9).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText9)).setText("");
                } else if (this.selectedPhotoButtonNo == 10) {
                    fileType10 = 3;
                    photoImg10.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout10).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText10)).setText("");
                } else if (this.selectedPhotoButtonNo == 11) {
                    fileType11 = 3;
                    photoImg11.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout11).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText11)).setText("");
                } else if (this.selectedPhotoButtonNo == 12) {
                    fileType12 = 3;
                    photoImg12.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout12).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText12)).setText("");
                } else if (this.selectedPhotoButtonNo == 13) {
                    fileType13 = 3;
                    photoImg13.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout13).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText13)).setText("");
                } else if (this.selectedPhotoButtonNo == 14) {
                    fileType14 = 3;
                    photoImg14.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout14).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ssFileNameText14)).setText("");
                } else if (this.selectedPhotoButtonNo == 15) {
                    fileType15 = 3;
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
}
