/*
 * Drives PhotoCaptureView under Robolectric against a fake media provider, following each flow as
 * a user and the other app would. Each test opens the picker with showPhotoPop, takes the activity
 * the view started, writes the image that app would have produced, feeds the result back through
 * onActivityResult and checks what the callback recorded in shown. The flows seen here use request
 * codes 1001 for the album chooser, 1002 for the camera, 1005 for cropping and 10010 for the local
 * multi-picker. DeviceMedia's static albumPath is shared across tests and must be set before an
 * album result is delivered.
 */
package com.briribex.common.photocapture;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.briribex.common.photocapture.mult.PhotoLocalImageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCaptureViewTest {
    /** The device's media provider: the scanner gives a file's own URI back; the album has one row, DATA = albumPath. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Static so the test can set it after the provider instance exists; every query returns
         * it, whatever URI is asked for.
         */
        static String albumPath;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection and sort order are ignored, so any lookup on this authority
            // resolves to one DATA row holding albumPath.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{albumPath});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The method name is ignored: every call on this authority answers with the file URI
            // of arg.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    {
        // Registered under MediaStore.AUTHORITY so the view's media lookups reach DeviceMedia;
        // this block runs before the field initializers below because Java runs instance
        // initializers in text order, so the provider exists before the activity and view are
        // built.
        Robolectric.buildContentProvider(DeviceMedia.class).create(MediaStore.AUTHORITY);
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> shown = new ArrayList<>();
    /**
     * Records one line per delivery: String.valueOf(paths), so a null list shows as "null", then
     * for each bitmap its width x height and the hex ARGB of pixel (0,0); one 40x30 red bitmap
     * gives "[path] 40x30ffff0000", as Color.RED is 0xffff0000.
     */
    private final PhotoCaptureView view = new PhotoCaptureView(activity, (paths, bitmaps) -> {
        StringBuilder sb = new StringBuilder(String.valueOf(paths));
        for (int i = 0; bitmaps != null && i < bitmaps.size(); i++) {
            sb.append(' ').append(bitmaps.get(i).getWidth()).append('x').append(bitmaps.get(i).getHeight())
                    .append(Integer.toHexString(bitmaps.get(i).getPixel(0, 0)));
        }
        shown.add(sb.toString());
    });

    /**
     * Writes a solid-colour PNG at path, creating missing parent folders, and returns the path so
     * calls can be nested in arguments.
     */
    private static String image(String path, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return path;
    }

    private static String output(Intent camera) {
        // Reads the file path the view asked the camera to write to.
        return ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
    }

    private ShadowActivity.IntentForResult started() {
        // Takes the next started-for-result intent off the shadow's queue, so each call yields a
        // new one; null when nothing was started.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void cameraPathShowsThePhotoTheCameraWrote() throws Exception {
        // The camera flow needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        view.setPhotoCaptureMode(PhotoCaptureMode.PhotoCapture_Camera);
        view.showPhotoPop(activity.getWindow().getDecorView());
        ShadowActivity.IntentForResult camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1002, camera.requestCode);
        String path = output(camera.intent);
        assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/tmppic/"));
        // Written only after the intent is captured, standing for the photo the camera app saves
        // at EXTRA_OUTPUT.
        image(path, 40, 30, Color.RED);
        assertTrue(view.onActivityResult(1002, Activity.RESULT_OK, null));
        assertEquals(Arrays.asList("[" + path + "] 40x30ffff0000"), shown);
        // A 1280x1280 photo at the same path comes back as 640x640, so large photos are delivered
        // scaled down while small ones keep their size.
        image(path, 1280, 1280, Color.RED);
        view.onActivityResult(1002, Activity.RESULT_OK, null);
        assertEquals("[" + path + "] 640x640ffff0000", shown.get(1));
    }

    @Test
    public void cropRunsBeforeThePhotoIsSavedAndShown() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With cropping on, the camera result starts a crop request instead of reaching the
        // callback.
        view.setCropPic(true);
        view.setPhotoCaptureMode(PhotoCaptureMode.PhotoCapture_Camera);
        view.showPhotoPop(activity.getWindow().getDecorView());
        image(output(started().intent), 40, 30, Color.RED);
        view.onActivityResult(1002, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = started();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(1005, crop.requestCode);
        assertEquals(160, crop.intent.getIntExtra("outputX", 0));
        // Nothing may be delivered until the crop result arrives.
        assertTrue(shown.isEmpty());
        Bitmap cropped = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        // The cropped bitmap comes in the "data" extra; the view saves it as a .jpeg named with
        // digits, dashes and underscores under tmppic and delivers that path with the 16x16 blue
        // bitmap (0xff0000ff).
        view.onActivityResult(1005, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertTrue(shown.get(0), shown.get(0).matches("\\[.*/tmppic/[-_0-9]+\\.jpeg] 16x16ff0000ff"));
    }

    @Test
    public void albumPathReadsTheMediaStoreRow() throws Exception {
        // A 20x10 green PNG (0xff00ff00) in the app cache stands for the album photo that
        // DeviceMedia reports.
        final String path = image(RuntimeEnvironment.getApplication().getCacheDir() + "/album.png", 20, 10, Color.GREEN);
        Uri row = Uri.parse("content://media/external/images/media/7");
        DeviceMedia.albumPath = path;
        view.setPhotoCaptureMode(PhotoCaptureMode.PhotoCapture_Album);
        view.showPhotoPop(activity.getWindow().getDecorView());
        assertEquals("正在打开相册，请稍候", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult chooser = null;
        // The chooser is started after the toast and not within showPhotoPop, so the main looper
        // is idled and polled for up to 100 rounds of 10 ms.
        for (int i = 0; i < 100 && chooser == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            chooser = started();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(1001, chooser.requestCode);
        // The picked row URI is resolved through DeviceMedia's DATA column to albumPath.
        view.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(row));
        assertEquals(Arrays.asList("[" + path + "] 20x10ff00ff00"), shown);

        // a document whose id has no colon, as the downloads provider gives
        String downloads = "com.android.providers.downloads.documents";
        // Registering a documents provider for this authority lets DocumentsContract.isDocumentUri
        // accept the URI; DeviceMedia also serves the authority so the lookup still resolves.
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = downloads;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        Robolectric.buildContentProvider(DeviceMedia.class).create(downloads);
        // Document id "15" has no colon to split on, yet the result still resolves to albumPath.
        view.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildDocumentUri(downloads, "15")));
        assertEquals("[" + path + "] 20x10ff00ff00", shown.get(1));
    }

    @Test
    public void multiPickDeliversEveryCheckedImageAndOnePickIsShownAlone() throws Exception {
        String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/";
        Bitmap thumb = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        List<PhotoLocalImageHelper.LocalFile> checked = PhotoLocalImageHelper.getInstance().getCheckedItems();
        // Setting a local intent makes album mode start it with request code 10010 instead of the
        // chooser.
        view.setPhotoLocalIntent(new Intent("pick.local"));
        view.setPhotoCaptureMode(PhotoCaptureMode.PhotoCapture_Album);
        view.showPhotoPop(activity.getWindow().getDecorView());
        assertEquals(10010, started().requestCode);

        // Item a carries a 4x4 thumbnail, b has none and the third file does not exist.
        checked.add(new PhotoLocalImageHelper.LocalFile(image(dir + "a.png", 8, 6, Color.RED), thumb));
        checked.add(new PhotoLocalImageHelper.LocalFile(image(dir + "b.png", 6, 8, Color.BLUE), null));
        checked.add(new PhotoLocalImageHelper.LocalFile(dir + "missing.png", null));
        PhotoLocalImageHelper.getInstance().setResultOk(true);
        // The multi-pick result returns false, unlike the camera result.
        assertFalse(view.onActivityResult(10010, Activity.RESULT_OK, null));
        // The first delivery emptied the checked list, so this second round holds b alone.
        checked.add(new PhotoLocalImageHelper.LocalFile(dir + "b.png", null));
        PhotoLocalImageHelper.getInstance().setResultOk(true);
        view.onActivityResult(10010, Activity.RESULT_OK, null);
        // First line: a is shown by its all-zero 4x4 thumbnail ("4x40"), not its 8x6 file, b is
        // decoded from disk as 6x8 blue, and the missing file is dropped from both lists; second
        // line: the single pick is delivered on its own.
        assertEquals(Arrays.asList("[" + dir + "a.png, " + dir + "b.png] 4x40 6x8ff0000ff", "[" + dir + "b.png] 6x8ff0000ff"), shown);
        assertTrue(checked.isEmpty());
    }

    @Test
    public void cancelAndFailedResultsGiveNullAndNoSdCardIsToasted() {
        view.showPhotoPop(activity.getWindow().getDecorView());
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Child 3 of the popup layout is the cancel button.
        Button cancel = (Button) ((ViewGroup) popup).getChildAt(3);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        // Both the cancel click and the cancelled camera result reach the callback with null
        // paths, recorded as "null".
        assertFalse(view.onActivityResult(1002, Activity.RESULT_CANCELED, null));
        assertEquals(Arrays.asList("null", "null"), shown);

        // Reuses the content view captured above, so this relies on showPhotoPop reusing the same
        // popup content; with storage removed the first button toasts and starts nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        view.showPhotoPop(activity.getWindow().getDecorView());
        ((Button) ((ViewGroup) popup).getChildAt(0)).performClick();
        assertEquals("请插入sd卡!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started());
    }
}
