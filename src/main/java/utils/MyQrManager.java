/*
 * Builds QR code bitmaps with ZXing, optionally stamping a logo in the centre, and decodes QR
 * codes from bitmaps, image files, streams or the image under a WebView's last touch. For the
 * WebView case, getQrImageUrl yields the image URL and getQRInputStream opens it from the app's
 * assets or over HTTP. The decoded bitmap then goes to parseQRBitmap, which wraps it in
 * MyRgbLuminance for the QRCodeReader. Separately, it captures the root view, a ScrollView or a
 * ListView into a bitmap, and saveBitmap writes it as a JPEG in a bamboo folder on external
 * storage and asks the media scanner to index it.
 */
package utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MyQrManager {
    /**
     * Folder under the external storage root where saveBitmap writes its JPEG files.
     */
    private static final String MY_STORE_NAME = "bamboo";
    private static final String MY_WEBVIEW_QR_NAME = "webViewQr";

    private static final int QR_WHITE = 0xFFFFFFFF;// 二维码的背景色
    private static final int QR_BLACK = 0xFF000000;// 二维码的前景色（二维码的颜色）

    /**
     * Returns a new bitmap with the logo centred over the QR image. Returns the QR bitmap itself
     * when the logo is null or has a zero dimension, and null when qrBitmap is null, has a zero
     * width or height, or drawing throws.
     */
    public static Bitmap addLogoIntoQr(Bitmap qrBitmap, Bitmap logo) {
        Bitmap bitmap = null;
        if (qrBitmap != null) {
            if (logo == null) {
                bitmap = qrBitmap;
            } else {
                int width = qrBitmap.getWidth();//生成的二维码图片大宽
                int height = qrBitmap.getHeight();//生成的二维码图片大高

                int logoWidth = logo.getWidth();//需要加载的logo图片的宽
                int logoHeight = logo.getHeight();//需要加载的logo图片的高

                if (width != 0 && height != 0) {
                    if (logoWidth == 0 || logoHeight == 0) {
                        bitmap = qrBitmap;
                    } else {
                        float scaleFactor = width * 1.0f / 5 / logoWidth;//logo图片的缩放大小
                        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        try {
                            Canvas canvas = new Canvas(bitmap);
                            canvas.drawBitmap(qrBitmap, 0, 0, null);
                            canvas.save(Canvas.ALL_SAVE_FLAG);
                            float f = 1;
                            // Halves the logo scale until the logo fits in a fifth of the QR size,
                            // so the scale is always a power of two; e.g. a 300x300 logo on a
                            // 500x500 code: 300>100, 150>100, 75<=100, so f=4 and the scale is
                            // 0.25.
                            while (logoWidth / f > width / 5.0f || logoHeight / f > height / 5.0f) {
                                f = f * 2;
                            }
                            scaleFactor = 1 / f;
                            // Scaling about the centre while drawing the logo at its unscaled
                            // centred offset keeps the shrunken logo centred; with the numbers
                            // above, the logo spans 100 to 400 unscaled and lands at 212.5 to
                            // 287.5, a 75-pixel square in the middle.
                            canvas.scale(scaleFactor, scaleFactor, width / 2, height / 2);//logo在二维码中的坐标位置

                            canvas.drawBitmap(logo, (width - logoWidth) / 2, (height - logoHeight) / 2, null);

                            Paint paint = new Paint();

                            paint.setAntiAlias(true);
                            paint.setStyle(Paint.Style.STROKE);//空心
                            paint.setColor(Color.GREEN);
                            paint.setStrokeWidth(5);//设置画笔宽度

                            // The outline is drawn under the same scale, so its 2 to 4 pixel
                            // padding and 5-pixel stroke shrink along with the logo.
                            RectF rect = new RectF();
                            rect.top = (height - logoHeight) / 2;
                            rect.bottom = (height - logoHeight) / 2 + logoHeight + 2;
                            rect.left = (width - logoWidth) / 2 - 2;
                            rect.right = (width - logoWidth) / 2 + logoWidth + 4;

                            canvas.drawRoundRect(rect, 20, 20, paint);//绘制轮廓,带圆脚
                            // Pops the scale pushed by save, returning the canvas to its original
                            // transform.
                            canvas.restore();
                        } catch (Exception e) {
                            bitmap = null;
                            e.getStackTrace();
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns null for a null or empty string or when ZXing cannot encode the text; otherwise the
     * bitmap is exactly edgeLength by edgeHeight pixels, with the logo added if one is given.
     */
    public static Bitmap createQRCode(String str, int edgeLength, int edgeHeight, Bitmap logo) {
        Bitmap bitmap = null;
        try {
            if (str == null || "".equals(str) || str.length() < 1) {
                return null;
            }
            //配置参数
            Hashtable hst = new Hashtable();
            //字符转码格式设置
            hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            //空白边距设置，默认为margin=4
            hst.put(EncodeHintType.MARGIN, String.valueOf(1));
            //生成二维矩阵，编码时指定大小，不要生成了图片以后再进行缩放，以防模糊导致识别失败
            QRCodeWriter writer = new QRCodeWriter();

            BitMatrix encode = writer.encode(str, BarcodeFormat.QR_CODE, edgeLength, edgeHeight, hst);// 生成二维码矩阵信息

            int width = edgeLength;// 二维码图片的宽度
            int height = edgeHeight;// 二维码图片的高度
            // Row-major fill: module (x, y) goes to pixels[y * width + x], matching the stride of
            // width passed to setPixels; e.g. with width 200, point (3, 2) goes to index 403.
            int[] pixels = new int[width * height];// 定义数组长度为高度*宽度，用于记录矩阵中像素信息
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (encode.get(x, y)) {//如果有黑块点，记录信息
                        pixels[y * width + x] = QR_BLACK;//记录黑块信息
                    } else {
                        pixels[y * width + x] = QR_WHITE;
                    }
                }
            }

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                bitmap = addLogoIntoQr(bitmap, logo);
            }
        } catch (WriterException e) {
            // On an encoding failure the error is logged and bitmap stays null, so the caller gets
            // null.
            Log.e("log", "生成二维码错误" + e.getMessage());
        }

        return bitmap;
    }

    /**
     * Square code with no logo: both sides are edgeLength.
     */
    public static Bitmap createQRCode(String str, int edgeLength) {
        return createQRCode(str, edgeLength, edgeLength, null);
    }


    /**
     * Loads the image under the WebView's last hit test through getQRInputStream, which may make a
     * blocking HTTP request on the calling thread, then decodes it and closes the stream.
     */
    public static Bitmap getQrBitmap(View v) {
        InputStream stream = getQRInputStream(v);
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Decodes the stream as given; the caller keeps ownership of the stream and must close it.
     */
    public static Bitmap getQrBitmap(InputStream inputStream) {
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * Returns the image URL only when v is a WebView whose last hit test landed on an image or an
     * image link; every other case yields null.
     */
    public static String getQrImageUrl(View v) {
        if (v instanceof WebView) {
            WebView webView = (WebView) v;
            WebView.HitTestResult result = webView.getHitTestResult();

            if (result != null) {
                int type = result.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE ||
                        type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    return result.getExtra();
                }
            }
        }
        return null;
    }

    public static InputStream getQRInputStream(View v) {
        InputStream stream = null;

        String url = getQrImageUrl(v);
        if (url == null) {

        } else if (url.startsWith("file:///android_asset/")) {
            String imageUrl = url.substring("file:///android_asset/".length());

            try {
                stream = v.getContext().getResources().getAssets().open(imageUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                URL iconUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) iconUrl.openConnection();
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = connection.getInputStream();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return stream;
    }

    /**
     * Returns null for a null bitmap or when decoding throws, including when no code is found.
     */
    public static Result parseQRBitmap(Bitmap bitmap) {
        Result result = null;
        if (bitmap != null) {
            Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(DecodeHintType.TRY_HARDER, "true");
            // PURE_BARCODE tells the reader the image holds only the code with no surrounding
            // scene, which suits images such as those made by createQRCode.
            hints.put(DecodeHintType.PURE_BARCODE, "true");

            MyRgbLuminance source = new MyRgbLuminance(bitmap);
            BinaryBitmap imgBitmap = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader();

            try {
                result = reader.decode(imgBitmap, hints);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns just the decoded text, or null when the image cannot be decoded or holds no QR code.
     */
    public static String parseInputStream(InputStream inputStream) {
        Result result = parseQRBitmap(BitmapFactory.decodeStream(inputStream));
        if (result != null) {
            return result.getText();
        }
        return null;
    }

    public static Result parseQRBitmapPath(String picturePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);
        // Downsamples so the decoded height is near 400 pixels: a 1600-pixel-tall image gives 4,
        // while anything under 400 tall gives 0, which is raised to 1 below.
        options.inSampleSize = options.outHeight / 400;
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;

        Bitmap oriBitmap = BitmapFactory.decodeFile(picturePath, options);

        return parseQRBitmap(oriBitmap);
    }

    /**
     * Saves a capture of the activity's root view as picName and returns the saved path, or null.
     */
    public static String saveScreenImage(Activity activity, String picName) {
        View vRoot = MyUtils.getRootView(activity);

        Bitmap b = Bitmap.createBitmap(vRoot.getWidth(), vRoot.getHeight(), Bitmap.Config.ARGB_8888);//保存Bitmap
        // The capture comes from the drawing cache, which is turned off only after saveBitmap has
        // written it, since disabling the cache can discard the cached bitmap.
        vRoot.setDrawingCacheEnabled(true);
        vRoot.buildDrawingCache();
        b = vRoot.getDrawingCache();
        String retFileName = saveBitmap(b, picName);
        vRoot.setDrawingCacheEnabled(false);

        return retFileName;
    }

    /**
     * Only ScrollView and ListView are captured; for any other ViewGroup the bitmap stays null and
     * saveBitmap returns null.
     */
    public static String saveScreenViewImage(ViewGroup view, String name) {
        String retFileName = null;

        if (view != null && name != null) {
            Bitmap bitmap = null;
            if (view instanceof ScrollView) {
                bitmap = shotScrollView((ScrollView) view);

            } else if (view instanceof ListView) {
                bitmap = shotListView((ListView) view);
            }

            retFileName = saveBitmap(bitmap, name);
        }

        return retFileName;
    }

    /**
     * Sums the children's heights to get the full content height rather than just the visible
     * part, then draws the whole view into an opaque RGB_565 bitmap.
     */
    public static Bitmap shotScrollView(ScrollView scrollView) {
        int h = 0;
        Bitmap bitmap;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
            // Children get a white background so areas without one are not left black in the
            // opaque bitmap; the change stays on the views after the capture.
            scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
        }
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);

        return bitmap;
    }

    /**
     * Renders every adapter row, not only the visible ones, by creating each with no recycled
     * view, measuring it at the list's width with unbounded height and taking its drawing cache.
     * Rows are stacked top to bottom; e.g. rows of 100, 120 and 80 pixels give a 300-pixel bitmap
     * with rows drawn at y = 0, 100 and 220.
     */
    public static Bitmap shotListView(ListView listView) {
        Bitmap bitmap = null;

        ListAdapter adapter = listView.getAdapter();
        int itemCount = adapter.getCount();
        int height = 0;

        Bitmap cropBitmaps[] = new Bitmap[itemCount];

        for (int i = 0; i < itemCount; i++) {
            View view = adapter.getView(i, null, listView);
            view.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Layout is needed before the drawing cache can be built, as these detached row views
            // are not laid out by the list.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            cropBitmaps[i] = view.getDrawingCache();
            height += view.getMeasuredHeight();
        }

        bitmap = Bitmap.createBitmap(listView.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);

        int curHeight = 0;
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < cropBitmaps.length; i++) {
            Bitmap cropBitmap = cropBitmaps[i];
            canvas.drawBitmap(cropBitmap, 0, curHeight, paint);
            curHeight += cropBitmap.getHeight();
            // Each row bitmap is recycled once it has been drawn, so it cannot be reused
            // afterwards.
            cropBitmap.recycle();
        }

        return bitmap;
    }

    /**
     * Deletes the file at path; the result of delete is ignored, so a missing file is not
     * reported.
     */
    public static void removeBitmap(String path) {
        if (path != null) {
            File file = new File(path);
            file.delete();
        }
    }

    /**
     * Writes the bitmap as a quality 100 JPEG called name plus .jpg in the bamboo folder,
     * overwriting any existing file, and returns its full path. Returns null when either argument
     * is null, external storage is not mounted, the file cannot be created or the write fails.
     */
    @Nullable
    public static String saveBitmap(Bitmap bitmap, String name) {
        String retFileName = null;
        if (bitmap != null && name != null) {
            name = name + ".jpg";
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                String sdStorePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                sdStorePath += "/" + MY_STORE_NAME;

                File file = new File(sdStorePath, name);

                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                FileOutputStream os;
                try {
                    os = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.flush();
                    os.close();
                    // The media scan broadcast, sent through the app's global context, lets media
                    // apps see the new file.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                    retFileName = sdStorePath + "/" + name;
                    mediaScanIntent.setData(Uri.fromFile(file));
                    MyUtils.getGlobalContext().sendBroadcast(mediaScanIntent);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return retFileName;
    }

    /**
     * Handles the URL the same way as getQRInputStream, but decodes the image at once and returns
     * the QR text. Returns null when there is no image URL, the load fails or no code is found.
     */
    private String getQRResult(View v) {
        String url = getQrImageUrl(v);

        if (url == null) {
            return null;
        }
        if (url.startsWith("file:///android_asset/")) {
            String imageUrl = url.substring("file:///android_asset/".length());

            try {
                InputStream inputStream = v.getContext().getResources().getAssets().open(imageUrl);
                if (inputStream != null) {
                    Result result = parseQRBitmap(BitmapFactory.decodeStream(inputStream));
                    if (result != null) {
                        return result.getText();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                URL iconUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) iconUrl.openConnection();
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Result result = parseQRBitmap(BitmapFactory.decodeStream(connection.getInputStream()));
                    if (result != null) {
                        return result.getText();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
