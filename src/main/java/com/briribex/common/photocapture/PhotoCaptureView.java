/*
 * Lets a user pick a photo, either from the camera, from a picker, or from a bottom popup that
 * offers both plus a cancel button, and hands the result to a PhotoCaptureCallback as parallel
 * lists of file paths and decoded bitmaps. Each path ends in an activity started for result, so
 * the host activity must forward its onActivityResult calls here, and the request code chooses the
 * branch. _sCurrPicPath carries the current file from launch to result. If cropping is on, camera
 * and picker results go through a crop activity first, whose bitmap is saved as a JPEG and decoded
 * again. Cancel, a tap above the popup, or a non-OK result reports null, null to the callback.
 */
package com.briribex.common.photocapture;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.briribex.common.log.LogUtil;
import com.briribex.common.multicard.StorageUtil;
import com.briribex.common.photocapture.mult.PhotoLocalImageHelper;
import com.briribex.common.util.ScreenUtil;
import com.briribex.common.util.StringUtil;
import com.briribex.common.util.ToastUtil;
import com.briribex.common.widget.MyPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 图片拍摄控件
 */
public class PhotoCaptureView {
    /***
     * 拍照弹出窗口
     **/
    private MyPopupWindow m_picDownPop;
    /**
     * Built in onInitPopWndView and given click listeners in initPhotoPopWnd, which both
     * constructors call, so they are set once construction finishes.
     */
    private Button captureImageButton;
    private Button chooseFromLocalButton;
    private Button cancelChooseButton;
    /**
     * May stay null; every call site checks it, so results are silently dropped without a
     * callback.
     */
    private PhotoCaptureCallback photoCaptureCallback;
    private Activity activity;
    /**
     * Null until set; getPhotoCaptureMode fills in PhotoCapture_Default on first read.
     */
    private PhotoCaptureMode photoCaptureMode;   ///图片拍摄模式
    /**
     * When set, choosePictureFromLocal starts this intent with request code 10010, and the
     * selection is read back from the PhotoLocalImageHelper singleton instead of from the result
     * intent.
     */
    private Intent photoLocalIntent = null;  //自定义获取本地图片的Intent
    /**
     * Only when true does onCropPic start a crop activity; otherwise results go straight to
     * onShowPhoto.
     */
    private boolean cropPic = false;  //是否裁减图片

    /**
     * Zero or negative means unset; the getters replace it with the 160 default.
     */
    private int cropWidth = 0;      //图片剪裁宽度
    private int cropHeight = 0;     //图片剪裁高度
    /**
     * onCropPic compares the crop size with these defaults, and sends aspect extras only when both
     * match.
     */
    private int defCropWidth = 160;      //默认图片剪裁宽度
    private int defCropHeight = 160;     //默认图片剪裁高度
    /**
     * Used as the crop aspect only while proportion is 0.
     */
    private int aspectX = 1;           //宽的比例
    private int aspectY = 1;          //高的比例

    /**
     * Set before the camera starts, by the picker lookups, or after a cropped bitmap is saved;
     * onShowPhoto and onCropPic read it.
     */
    private String _sCurrPicPath;  //当前图片路径
    private Uri uritempFile = null;
    /**
     * A nonzero value replaces both aspectX and aspectY in onCropPic, so both extras carry the
     * same number.
     */
    private float proportion = 0;


    /**
     * The popup and its buttons are built here at once, so the activity must be able to create
     * views at this point.
     */
    public PhotoCaptureView(Activity activity) {
        this.activity = activity;
        initPhotoPopWnd();
    }

    public PhotoCaptureView(Activity activity, PhotoCaptureCallback photoCaptureCallback) {
        this.activity = activity;
        this.photoCaptureCallback = photoCaptureCallback;
        initPhotoPopWnd();
    }

    public PhotoCaptureCallback getPhotoCaptureCallback() {
        return photoCaptureCallback;
    }

    public void setPhotoCaptureCallback(PhotoCaptureCallback photoCaptureCallback) {
        this.photoCaptureCallback = photoCaptureCallback;
    }

    public PhotoCaptureMode getPhotoCaptureMode() {
        if (photoCaptureMode == null) {
            photoCaptureMode = PhotoCaptureMode.PhotoCapture_Default;
        }
        return photoCaptureMode;
    }

    public void setPhotoCaptureMode(PhotoCaptureMode photoCaptureMode) {
        this.photoCaptureMode = photoCaptureMode;
    }

    public boolean isCropPic() {
        return cropPic;
    }

    public void setCropPic(boolean cropPic) {
        this.cropPic = cropPic;
    }

    public float getProportion() {
        return proportion;
    }

    public void setProportion(float proportion) {
        this.proportion = proportion;
    }

    /**
     * The default is written back into the field, e.g. setCropWidth(-5) followed by getCropWidth()
     * returns 160 and leaves the field at 160.
     */
    public int getCropWidth() {
        if (cropWidth <= 0) {
            cropWidth = defCropWidth;
        }
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        if (cropHeight <= 0) {
            cropHeight = defCropHeight;
        }
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    public int getAspectX() {
        return aspectX;
    }

    public void setAspectX(int aspectX) {
        this.aspectX = aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public void setAspectY(int aspectY) {
        this.aspectY = aspectY;
    }

    /**
     * 初始化拍照窗口内部UI控件
     */
    private View onInitPopWndView() {
        // Stacks, top to bottom: the camera button, a divider, the local button and the cancel
        // button, in addView order.
        LinearLayout itemLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams itemLayoutParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        itemLayout.setLayoutParams(itemLayoutParms);
        itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        itemLayout.setOrientation(LinearLayout.VERTICAL);

        // Margins are in dp and converted with ScreenUtil.dip2px at each use.
        final int l_Margin = 8;
        final int r_Margin = 8;
        final int textColor = Color.rgb(69, 69, 69);
        captureImageButton = new Button(activity);
        LinearLayout.LayoutParams t1_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(48));
        t1_params.leftMargin = ScreenUtil.dip2px(l_Margin);
        t1_params.rightMargin = ScreenUtil.dip2px(r_Margin);
        t1_params.topMargin = ScreenUtil.dip2px(16);
        captureImageButton.setLayoutParams(t1_params);
        captureImageButton.setTextColor(textColor);
        captureImageButton.setTextSize(14);
        // setBackground exists from API 16; older devices use setBackgroundDrawable with the same
        // drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The background is the display width minus 2 × 10 dp wide and 48 dp high; this button
            // uses radius 50, the other two use 30.
            captureImageButton.setBackground(createRoundCornerBitmap(ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(10) * 2, ScreenUtil.dip2px(48), 50.0f, 255, 255, 255));
        } else {
            captureImageButton.setBackgroundDrawable(createRoundCornerBitmap(ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(10) * 2, ScreenUtil.dip2px(48), 50.0f, 255, 255, 255));
        }
        captureImageButton.setText("拍照上传");


        chooseFromLocalButton = new Button(activity);
        LinearLayout.LayoutParams t2_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(48));
        t2_params.leftMargin = ScreenUtil.dip2px(l_Margin);
        t2_params.rightMargin = ScreenUtil.dip2px(r_Margin);
        chooseFromLocalButton.setLayoutParams(t2_params);
        chooseFromLocalButton.setTextColor(textColor);
        chooseFromLocalButton.setTextSize(14);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            chooseFromLocalButton.setBackground(createRoundCornerBitmap(ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(10) * 2, ScreenUtil.dip2px(48), 30.0f, 255, 255, 255));
        } else {
            chooseFromLocalButton.setBackgroundDrawable(createRoundCornerBitmap(ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(10) * 2, ScreenUtil.dip2px(48), 30.0f, 255, 255, 255));
        }
        chooseFromLocalButton.setText("本地上传");

        cancelChooseButton = new Button(activity);
        LinearLayout.LayoutParams t3_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(48));
        t3_params.leftMargin = ScreenUtil.dip2px(l_Margin);
        t3_params.rightMargin = ScreenUtil.dip2px(r_Margin);
        t3_params.topMargin = ScreenUtil.dip2px(10);
        cancelChooseButton.setLayoutParams(t3_params);
        cancelChooseButton.setTextColor(textColor);
        cancelChooseButton.setTextSize(14);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            cancelChooseButton.setBackground(createRoundCornerBitmap(ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(10) * 2, ScreenUtil.dip2px(48), 30.0f, 255, 255, 255));
        } else {
            cancelChooseButton.setBackgroundDrawable(createRoundCornerBitmap(ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(10) * 2, ScreenUtil.dip2px(48), 30.0f, 255, 255, 255));
        }
        cancelChooseButton.setText("取消");

        itemLayout.addView(captureImageButton);
        // The divider goes only between the camera and local buttons.
        itemLayout.addView(addLine(l_Margin, r_Margin));
        itemLayout.addView(chooseFromLocalButton);
        itemLayout.addView(cancelChooseButton);


        return itemLayout;
    }

    /**
     * Returns a 1 dp high light gray view with the given dp side margins.
     */
    private View addLine(int l_Margin, int r_Margin) {
        View _line = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(1));
        params.leftMargin = ScreenUtil.dip2px(l_Margin);
        params.rightMargin = ScreenUtil.dip2px(r_Margin);
        _line.setLayoutParams(params);
        _line.setBackgroundColor(Color.rgb(229, 230, 234));
        return _line;
    }

    /**
     * 生成圆角背景
     */
    private BitmapDrawable createRoundCornerBitmap(int bitmap_width, int bitmap_height, float roundPx, int r, int g, int b) {
        // RGB_565 stores no alpha channel, so every pixel of the result is opaque.
        Bitmap output = Bitmap.createBitmap(bitmap_width, bitmap_height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, output.getWidth(), output.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Fills the whole bitmap with the given color before the round rect is drawn.
        canvas.drawARGB(255, r, g, b);
        paint.setColor(Color.rgb(r, g, b));

        // This SRC_IN mode stays on the paint for the round-rect draw below too.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(output, rect, rect, paint);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        return new BitmapDrawable(output);
    }

    /**
     * 初始化窗口及其事件
     */
    private void initPhotoPopWnd() {
        // A single popup per instance; the listeners below close over it.
        m_picDownPop = new MyPopupWindow(activity);
        View contentView = onInitPopWndView();
        captureImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the popup before acting, so it is gone before the next
                // activity starts.
                m_picDownPop.dismiss();
                onStartPhoto();
            }
        });
        chooseFromLocalButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_picDownPop.dismiss();
                choosePictureFromLocal();
            }
        });
        cancelChooseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_picDownPop.dismiss();
                // Cancel sends the same null, null signal as a cancelled activity result.
                if (getPhotoCaptureCallback() != null) {
                    getPhotoCaptureCallback().showImgWithPhoto(null, null);
                }
            }
        });
        m_picDownPop.setDimBackGroud(true);
        m_picDownPop.setContentView(contentView);
        // Popup width is ScreenUtil.screenMin and height is 180 dp.
        m_picDownPop.setWindowSize(ScreenUtil.screenMin, ScreenUtil.dip2px(180));
        m_picDownPop.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean bRet = false;
                // A down event with y below -20 in the listener's coordinates is handled like
                // cancel and consumed; every other event returns false and passes on.
                if (event.getY() < -20 && event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getPhotoCaptureCallback() != null) {
                        getPhotoCaptureCallback().showImgWithPhoto(null, null);
                    }
                    m_picDownPop.dismiss();
                    bRet = true;
                }
                return bRet;
            }
        });
    }

    /**
     * 开始拍照
     */
    private void onStartPhoto() {
        // Without external storage only a toast is shown and the callback is not called.
        boolean bol = StorageUtil.isSDcardExist();
        if (!bol) {
            ToastUtil.showToast(activity, "请插入sd卡!");
        } else {
            // The tmppic folder on external storage is created on first use.
            String strRet = Environment.getExternalStorageDirectory() + "/tmppic";
            File file = new File(strRet);
            if (!file.exists()) {
                file.mkdirs();
            }

            Date date = new Date();
            // Names have one-second resolution, so a second capture in the same second reuses the
            // same path.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            _sCurrPicPath = strRet + "/" + formatter.format(date) + ".jpeg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera app write the full image to this file, so the 1002
            // result branch reads _sCurrPicPath instead of the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(_sCurrPicPath)));
            // The result arrives only if the host forwards onActivityResult with request code
            // 1002.
            activity.startActivityForResult(intent, 1002);
        }
    }

    /**
     * 从本地选照片
     */
    protected void choosePictureFromLocal() {
        if (getPhotoLocalIntent() != null) {
            activity.startActivityForResult(getPhotoLocalIntent(), 10010);
        } else {
            // doInBackground does no work, so the effect is that the picker starts from
            // onPostExecute on the main thread after the toast has been shown.
            new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected void onPreExecute() {
                    ToastUtil.showToast(activity, "正在打开相册，请稍候");
                }

                @Override
                protected Boolean doInBackground(String... strings) {
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    mIntent.setType("image/*");
                    // The chooser has no title; if nothing can handle it, the exception is caught
                    // and a toast replaces the picker.
                    Intent wrapperIntent = Intent.createChooser(mIntent, null);
                    try {
                        activity.startActivityForResult(wrapperIntent, 1001);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(activity, "您的手机没有图库程序");
                    }
                }
            }.execute();
        }
    }

    public void showPhotoPop(View v) {
        // Any popup already showing is closed first, so repeated calls never stack it.
        if (m_picDownPop != null) {
            m_picDownPop.dismiss();
        }

        // All and Default show the popup anchored to v at the bottom; Camera and Album skip the
        // popup and start at once, and v is not used.
        switch (getPhotoCaptureMode()) {
            case PhotoCapture_All:
            case PhotoCapture_Default:
                m_picDownPop.setParentView(v);
                m_picDownPop.showAsLocation(Gravity.BOTTOM, 0, 0);
                break;
            case PhotoCapture_Camera:
                onStartPhoto();
                break;
            case PhotoCapture_Album:
                choosePictureFromLocal();
                break;

        }
    }

    /**
     * 显示图片
     */
    private void onShowPhoto() {
        LogUtil.i("addworklog", "camera start deal with custom urlpath :" + _sCurrPicPath);

        if (_sCurrPicPath != null && _sCurrPicPath.length() > 0) {
            // The first pass with inJustDecodeBounds reads only the image size and allocates no
            // pixels.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(_sCurrPicPath, opt);

            // A -1 size means the file could not be decoded, and the method returns with no toast
            // and no callback.
            if (opt.mCancel || opt.outWidth == -1 || opt.outHeight == -1) {
                LogUtil.i("addworklog", "camera start deal with custom urlpath returened onShowPhoto()");
                return;
            }
            // The limits are 640 px per side and 1024*1024*4/10 = 419430 pixels.
            final int MAX_INIT_PICTURE_SIZE = 640;
            final int MAX_INIT_PICTURE_PIXEL = 1024 * 1024 * 4 / 10;
            int sampleSize = 1;

            double w = opt.outWidth;
            double h = opt.outHeight;

            // lowerBound is ceil(sqrt(w*h / 419430)); for a 3264x2448 photo that is ceil(4.37) =
            // 5.
            int lowerBound = (MAX_INIT_PICTURE_PIXEL == -1) ? 1 : (int) Math
                    .ceil(Math.sqrt(w * h
                            / (double) MAX_INIT_PICTURE_PIXEL));
            // upperBound is the smaller of floor(w/640) and floor(h/640); for 3264x2448 that is
            // min(5, 3) = 3, and any side under 640 px gives 0.
            int upperBound = (MAX_INIT_PICTURE_SIZE == -1) ? 128 : (int) Math
                    .min(Math.floor(w
                                    / (double) MAX_INIT_PICTURE_SIZE),
                            Math.floor(h
                                    / (double) MAX_INIT_PICTURE_SIZE));

            // Neither limit is -1 here, so the final else runs and sampleSize is upperBound.
            if ((MAX_INIT_PICTURE_PIXEL == -1)
                    && (MAX_INIT_PICTURE_SIZE == -1)) {
                sampleSize = 1;
            } else if (MAX_INIT_PICTURE_SIZE == -1) {
                sampleSize = lowerBound;
            } else {
                sampleSize = upperBound;
            }

            // Up to 8 the value is rounded up to a power of two (3 becomes 4, 0 stays 1); above 8
            // it is rounded up to a multiple of 8, e.g. 10 becomes (10+7)/8*8 = 16. A 3264x2448
            // photo thus decodes at about 816x612.
            if (sampleSize <= 8) {
                int k = 1;
                while (k < sampleSize) {
                    k <<= 1;
                }
                sampleSize = k;
            } else {
                sampleSize = (sampleSize + 7) / 8 * 8;
            }

            // 按计算出的采样率解码
            opt.inSampleSize = sampleSize;
            // The second pass decodes the pixels at the chosen sample size.
            opt.inJustDecodeBounds = false;
            opt.inDither = false;
            // RGB_565 takes 2 bytes per pixel. An OutOfMemoryError is caught below and shown as a
            // toast, and the callback is not called.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = null;
            try {
                LogUtil.i("addworklog", "camera start deal with custom urlpath start decodefile");
                bitmap = BitmapFactory.decodeFile(_sCurrPicPath, opt);
                LogUtil.i("addworklog", "camera start deal with custom urlpath start decodefile over :" + bitmap);
                // The callback is called only when decoding gave a bitmap and a callback is set; a
                // null bitmap is dropped silently.
                if (bitmap != null && getPhotoCaptureCallback() != null) {
                    // A single capture is wrapped in one-element lists so it matches the
                    // multi-select callback shape.
                    List<String> imgPathList = new ArrayList<String>();
                    imgPathList.add(_sCurrPicPath);
                    List<Bitmap> imgBitmapList = new ArrayList<Bitmap>();
                    imgBitmapList.add(bitmap);

                    getPhotoCaptureCallback().showImgWithPhoto(imgPathList, imgBitmapList);
                }

            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                System.gc();
                ToastUtil.showToast(activity, "图片加载异常");
                LogUtil.i("addworklog", "camera start deal with custom urlpath out of memory exception");
            }
        } else {
            // A null or empty path only shows the save-failed toast.
            ToastUtil.showToast(activity, "图片保存失败");
        }
    }

    /**
     * 界面跳转后，处理返回数据
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for OK results with request codes 1001, 1002 and 1005, and false for 10010,
        // for other codes and for any non-OK result.
        boolean result = true;
        // Any result code other than RESULT_OK dismisses the popup and reports null, null to the
        // callback.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // Picker result: the content URI is turned into a file path through the
                    // MediaStore DATA column, and then cropped or shown.
                    case 1001:
                        if (data != null) {

                            Uri uri = data.getData();
                            if (uri != null) {
                                Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                                // Without a cursor the URI's own path is used as the file path.
                                if (cursor == null) {
                                    _sCurrPicPath = uri.getPath();
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                                        // A document id without a colon (e.g. downloads) is read like a plain URI below.
                                        if (DocumentsContract.isDocumentUri(activity, uri) && DocumentsContract.getDocumentId(uri).contains(":")) {

                                            // An id such as "type:123" is split on ':' and the
                                            // part after it is looked up by _ID in the external
                                            // images table.
                                            String wholeID = DocumentsContract.getDocumentId(uri);

                                            // 使用':'分割
                                            String id = wholeID.split(":")[1];

                                            String[] column = {MediaStore.Images.Media.DATA};
                                            String sel = MediaStore.Images.Media._ID + "=?";
                                            Cursor cursors = activity.getContentResolver().
                                                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                            column, sel, new String[]{id}, null);

                                            int columnIndex = cursors.
                                                    getColumnIndex(column[0]);

                                            // If no row matches, _sCurrPicPath keeps its previous
                                            // value.
                                            if (cursors.moveToFirst()) {
                                                _sCurrPicPath = cursors.getString(columnIndex);

                                            }
                                            cursors.close();
                                        } else {
                                            // Otherwise the DATA column of the first row of the
                                            // original query is used.
                                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                            cursor.moveToFirst();
                                            _sCurrPicPath = cursor.getString(column_index);
                                        }
                                    } else {
                                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                        cursor.moveToFirst();
                                        _sCurrPicPath = cursor.getString(column_index);
                                    }
                                    // The first cursor is closed on every branch where it was
                                    // non-null.
                                    cursor.close();


                                }
                                // Runs after each non-null URI; onCropPic falls back to
                                // onShowPhoto when cropping is off.
                                onCropPic(_sCurrPicPath);
                            }
                        }
                        break;
                    // Custom local picker: the selection and an OK flag live in the
                    // PhotoLocalImageHelper singleton, and the flag is reset at once so a later
                    // result does not read the same selection again.
                    case 10010:
                        if (PhotoLocalImageHelper.getInstance().isResultOk()) {
                            PhotoLocalImageHelper.getInstance().setResultOk(false);
                            List<PhotoLocalImageHelper.LocalFile> files = PhotoLocalImageHelper.getInstance().getCheckedItems();
                            if (getPhotoCaptureCallback() != null) {
                                List<String> imgPathList = new ArrayList<String>();
                                List<Bitmap> imgBitmapList = new ArrayList<Bitmap>();
                                // A single file goes through crop or show like the other paths;
                                // several files skip cropping and are sent together.
                                if (files != null && (files.size() == 1)) {
                                    _sCurrPicPath = files.get(0).getRealFileUrl();
                                    onCropPic(_sCurrPicPath);
                                } else {
                                    for (PhotoLocalImageHelper.LocalFile localFile : files) {
                                        if (localFile.getRealFileUrl() != null) {
                                            String realFileUrl = localFile.getRealFileUrl();
                                            // If the LocalFile has no bitmap, the helper loads one
                                            // from its path, and a file still without a bitmap is
                                            // left out of both lists, so the lists stay the same
                                            // length.
                                            Bitmap bitmap = localFile.getBitmap();
                                            if (bitmap == null) {
                                                bitmap = PhotoLocalImageHelper.getInstance().getBitmap(localFile.getRealFileUrl());
                                                if (bitmap == null) {
                                                    continue;
                                                }
                                            }
                                            imgPathList.add(realFileUrl);
                                            imgBitmapList.add(bitmap);
                                        }
                                    }
                                    getPhotoCaptureCallback().showImgWithPhoto(imgPathList, imgBitmapList);
                                }

                            }

                            // Empties the returned list; the helper's checked list is cleared
                            // again below whether the flag was set or not.
                            files.clear();
                        }
                        PhotoLocalImageHelper.getInstance().getCheckedItems().clear();

                        // This request code reports false to the caller even after handling.
                        result = false;
                        break;
                    // Camera result: the file is the path chosen in onStartPhoto.
                    case 1002:
                        LogUtil.i("addworklog", "camera start deal ");
                        onCropPic(_sCurrPicPath);
                        break;
                    // Crop result: because onCropPic sets return-data, the cropped bitmap comes
                    // back in the extras under "data".
                    case 1005:

                        Bitmap bitmap = data.getExtras().getParcelable("data");

                        if (bitmap != null) {
                            try {

                                // The bitmap is saved as a JPEG at quality 100 under a new
                                // timestamp name in tmppic, and _sCurrPicPath moves to that file.
                                String strRet = Environment.getExternalStorageDirectory() + "/tmppic";
                                File file = new File(strRet);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                Date date = new Date();
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                                _sCurrPicPath = strRet + "/" + formatter.format(date) + ".jpeg";
                                File imageFile = new File(_sCurrPicPath);
                                FileOutputStream fos = new FileOutputStream(imageFile);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);    //压缩成JPEG图．
                                fos.flush();
                                fos.close();
                                if (activity != null) {
                                    // The media scanner broadcast lets other apps see the saved
                                    // file.
                                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(_sCurrPicPath))));
                                }

                                // onShowPhoto decodes the saved file into a new bitmap, so the
                                // returned bitmap can be recycled afterwards.
                                onShowPhoto();
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                    System.gc();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.gc();
                                ToastUtil.showToast(activity, "图片保存失败");
                            }

                        }
                        break;

                    // Unknown request codes return false, leaving them to the host.
                    default:
                        result = false;
                        break;
                }
                break;
            default:
                result = false;
                if (m_picDownPop != null) {
                    m_picDownPop.dismiss();
                }
                if (getPhotoCaptureCallback() != null) {
                    getPhotoCaptureCallback().showImgWithPhoto(null, null);
                }

                break;
        }
        return result;
    }

    /**
     * With an empty path or cropping off, it goes to onShowPhoto, which shows the save-failed
     * toast for an empty path.
     */
    private void onCropPic(String file) {
        if (StringUtil.isEmpty(file) || !isCropPic()) {
            onShowPhoto();
            return;
        }
        // Starts the crop action on the file's URI; the result returns with request code 1005.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(file)), "image/*");
        intent.putExtra("crop", "true");
        // Aspect extras are sent only when both crop sizes are at their defaults, whether set that
        // way or unset; e.g. width 300 and height 160 sends only outputX and outputY.
        if (getCropWidth() == defCropWidth && getCropHeight() == defCropHeight) {
            // Aspect values go as floats: the proportion if nonzero, otherwise aspectX and
            // aspectY.
            float x = getProportion() == 0 ? getAspectX() : getProportion();
            float y = getProportion() == 0 ? getAspectY() : getProportion();
            intent.putExtra("aspectX", x);
            intent.putExtra("aspectY", y);
        }

        intent.putExtra("outputX", getCropWidth());
        intent.putExtra("outputY", getCropHeight());


        // return-data asks the crop activity to return the bitmap itself, which the 1005 branch
        // reads.
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, 1005);
    }

    public Intent getPhotoLocalIntent() {
        return photoLocalIntent;
    }

    public void setPhotoLocalIntent(Intent photoLocalIntent) {
        this.photoLocalIntent = photoLocalIntent;
    }

    /**
     * These four methods read and write the PhotoLocalImageHelper singleton, so the counts are
     * shared by every instance of this class.
     */
    public void setPhotoTotalCount(int totalPicCount) {
        PhotoLocalImageHelper.getInstance().setTotalSize(totalPicCount);
    }

    public int getPhotoTotalCount() {
        return PhotoLocalImageHelper.getInstance().getTotalSize();
    }

    public void setPhotoCurrentSize(int currentSize) {
        PhotoLocalImageHelper.getInstance().setCurrentSize(currentSize);
    }

    public int getPhotoCurrentSize() {
        return PhotoLocalImageHelper.getInstance().getCurrentSize();
    }

}
