package obvalin.utility;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Restring;

/**
 * Takes a photo or picks one from the gallery for a screen, then shrinks it, stamps text on it
 * and saves it for upload. The screen passes the results back through onActivityResult.
 */
public class ImageUtils {

    private static final int MAX_SIZE = 1280;
    private static final int QUALITY = 80;

    public int cameraRequestCode = Codes.ImageSelection.CAPTURE_FROM_CAMERA;
    private int galleryRequestCode = Codes.ImageSelection.PICK_FROM_GALLERY;
    private final Activity activity;
    /** The photo being taken, or the gallery image copied in. */
    private File imageFile;

    public ImageUtils(Activity activity) {
        this.activity = activity;
    }

    public void setCameraRequestCode(int requestCode) {
        cameraRequestCode = requestCode;
    }

    public void setGalleryRequestCode(int requestCode) {
        galleryRequestCode = requestCode;
    }

    /** attribute 1: camera only, 2: gallery only, anything else: the user chooses. */
    public void pickImage(int cameraRequestCode, int galleryRequestCode, int attribute) {
        this.cameraRequestCode = cameraRequestCode;
        this.galleryRequestCode = galleryRequestCode;
        if (attribute == 1) {
            startCamera();
        } else if (attribute == 2) {
            openGallery();
        } else {
            String[] options = {Restring.getString(activity, R.string.pick_from_camera),
                    Restring.getString(activity, R.string.pick_from_gallary)};
            new android.app.AlertDialog.Builder(activity)
                    .setItems(options, (dialog, which) -> {
                        if (which == 0) {
                            startCamera();
                        } else {
                            openGallery();
                        }
                    })
                    .show();
        }
    }

    public void startCamera() {
        imageFile = newFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.uriOf(activity, imageFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, cameraRequestCode);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, galleryRequestCode);
    }

    /** Copies the picked image in, so compressImage can read it. */
    public void copyFileFromUri(Uri uri) throws IOException {
        imageFile = newFile();
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(imageFile)) {
            if (in == null) {
                throw new IOException("Can't read " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** The image shrunk to at most 1280 px a side as JPEG; null when there is none to read. */
    public String compressImage() {
        if (imageFile == null || !imageFile.exists()) {
            return null;
        }
        Bitmap bitmap = fileToBitmap(imageFile);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        return saveBitmapImage(bitmap);
    }

    public Bitmap fileToBitmap(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** Text drawn at the point (its baseline) on a band of background colour, alpha 0-255, size in px. */
    public Bitmap imageWaterMark(Bitmap source, String text, Point location, int color, int background,
                                 int alpha, int size, boolean underline) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setUnderlineText(underline);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Paint band = new Paint();
        band.setColor(background);
        canvas.drawRect(location.x, location.y - bounds.height() - 2 * size / 5f,
                location.x + bounds.width() + 2 * size / 5f, location.y, band);
        paint.setColor(color);
        paint.setAlpha(alpha);
        canvas.drawText(text, location.x + size / 5f, location.y - size / 5f, paint);
        return result;
    }

    /** Saves the bitmap as a JPEG in the app's files and returns its path; null when it can't. */
    public String saveBitmapImage(Bitmap bitmap) {
        File file = newFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private File newFile() {
        File directory = new File(activity.getFilesDir(), "obvalin_images");
        directory.mkdirs();
        return new File(directory, "IMG_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
    }
}
