/*
 * Static helpers used across the app. Every preferences method goes through preferences(), so all
 * of them read and write one private file whose name comes from a string resource. saveUserInfo
 * and getUserInfo round-trip a LoginSuccessDataBean through string values stored under seven
 * resource-named keys. clearUserInfo removes just those keys, while clearSharedPreferences wipes
 * the whole file. The bitmap helpers decode a file at reduced size, resolve a content Uri to a
 * file path, and mask a bitmap to a circle or a rounded rectangle; the Glide transforms reuse the
 * masks.
 */
package com.cydelor.childtravel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cydelor.childtravel.R;
import com.cydelor.childtravel.bean.LoginSuccessDataBean;
import com.cydelor.childtravel.component.ComponentsManager;

import java.util.regex.Pattern;

/**
 * Helpers shared by every screen: toasts, input checks, the app's one preferences file with the
 * stored user, and bitmap work.
 */
public class CommonUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean validInput(String input, String regex) {
        // Pattern.matches needs the whole input to match, not just a part of it, and a null input
        // gives false rather than a NullPointerException.
        return input != null && Pattern.matches(regex, input);
    }

    private static SharedPreferences preferences(Context context) {
        // MODE_PRIVATE keeps the file to this app; the user fields and the keys written by
        // saveSharedPreferences share this one file.
        return context.getSharedPreferences(context.getString(R.string.SharedPreferences_name), Context.MODE_PRIVATE);
    }

    public static void saveSharedPreferences(Context context, String key, String value) {
        // commit writes synchronously, so a read right after this call already sees the value.
        preferences(context).edit().putString(key, value).commit();
    }

    /** A missing key reads as "", since callers compare the value with equals. */
    public static String getSharedPreferences(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void clearSharedPreferences(Context context) {
        // Removes every key in the file, the stored user included, not only the keys written
        // through saveSharedPreferences.
        preferences(context).edit().clear().commit();
    }

    /** Stores each field of the user under its key string; a null field keeps the stored value. */
    public static void saveUserInfo(Context context, LoginSuccessDataBean bean) {
        // One editor collects all seven fields so that the single commit at the end stores them
        // together.
        SharedPreferences.Editor editor = preferences(context).edit();
        put(editor, context.getString(R.string.uid), bean.getUid());
        put(editor, context.getString(R.string.image), bean.getImage());
        // Numbers go through toString, so an integral of 120 is stored as "120"; getUserInfo
        // parses it back with Integer.valueOf.
        put(editor, context.getString(R.string.integral), bean.getIntegral());
        put(editor, context.getString(R.string.TSKSESSID), bean.getTSKSESSID());
        put(editor, context.getString(R.string.nickname), bean.getNickname());
        put(editor, context.getString(R.string.im), bean.getIm());
        put(editor, context.getString(R.string.mobile), bean.getMobile());
        editor.commit();
    }

    private static void put(SharedPreferences.Editor editor, String key, Object value) {
        // Skipping null leaves any earlier value for that key in place, so a field can only be
        // removed through clearUserInfo or clearSharedPreferences.
        if (value != null) {
            editor.putString(key, value.toString());
        }
    }

    public static LoginSuccessDataBean getUserInfo(Context context) {
        LoginSuccessDataBean bean = new LoginSuccessDataBean();
        String uid = getSharedPreferences(context, context.getString(R.string.uid));
        String integral = getSharedPreferences(context, context.getString(R.string.integral));
        // A missing key reads as "", which becomes null here instead of reaching Integer.valueOf
        // and throwing NumberFormatException; a stored value that is not a number would still
        // throw.
        bean.setUid(TextUtils.isEmpty(uid) ? null : Integer.valueOf(uid));
        bean.setIntegral(TextUtils.isEmpty(integral) ? null : Integer.valueOf(integral));
        bean.setImage(emptyToNull(getSharedPreferences(context, context.getString(R.string.image))));
        bean.setTSKSESSID(emptyToNull(getSharedPreferences(context, context.getString(R.string.TSKSESSID))));
        bean.setNickname(emptyToNull(getSharedPreferences(context, context.getString(R.string.nickname))));
        bean.setIm(emptyToNull(getSharedPreferences(context, context.getString(R.string.im))));
        bean.setMobile(emptyToNull(getSharedPreferences(context, context.getString(R.string.mobile))));
        return bean;
    }

    /**
     * Turns the "" default back into null, so a field that was never saved reads the same as a
     * bean field that was null.
     */
    private static String emptyToNull(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }

    public static void clearUserInfo(Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        // The same seven keys that saveUserInfo writes. A key added there must be added here too,
        // or it survives clearUserInfo; other keys in the file are kept.
        int[] keys = {R.string.uid, R.string.image, R.string.integral, R.string.TSKSESSID, R.string.nickname,
                R.string.im, R.string.mobile};
        for (int key : keys) {
            editor.remove(context.getString(key));
        }
        editor.commit();
    }

    /** Decodes an image file down-sampled so that its longer side is at most 800 px. */
    public static Bitmap getimage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side divided by it is at most 800. For a 3000
        // px side: 3000/1 and 3000/2 are still over 800, and 3000/4 = 750 stops the loop, so the
        // decode is about 750 px.
        while (longer / options.inSampleSize > 800) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme or the file scheme already carries the file path.
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        // For any other scheme the content resolver is asked for the DATA column. The result stays
        // null when the query gives no cursor, no row, or no such column.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) {
                    path = cursor.getString(index);
                }
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    /** The centred square of the bitmap, cut to a circle. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // The side of the square is the shorter dimension; a 300x200 bitmap gives 200.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The opaque circle is drawn first. With SRC_IN set afterwards, the bitmap's pixels are
        // kept only where the circle already is, so the corners stay transparent. Reversing the
        // two steps would lose the mask.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // These offsets centre the square. For 300x200, left = 50 and top = 0, so the source rect
        // runs from x 50 to 250 and y 0 to 200.
        int left = (bitmap.getWidth() - size) / 2, top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // pixels is used as both the x and the y corner radius. The order of mask and SRC_IN
        // drawing is the same as in toRoundBitmap.
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** Closes every open screen and ends the process. */
    public static void exitSystem(Context context) {
        ComponentsManager.getComponentManager().popAllComponent();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        // Ends the VM with status 0 straight after the finish requests, so no code after this call
        // runs.
        System.exit(0);
    }

    public static boolean sdcardIsAvaiable() {
        // True only when the state is exactly MEDIA_MOUNTED; a read-only mount reports a different
        // state and gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void HideKeyboard(View v) {
        // Hides the soft keyboard attached to v's window; v must already be attached, since its
        // context and window token are used.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
