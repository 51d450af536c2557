/*
 * Decodes a QR code on a worker thread and reports the text back through a Handler. The Handler
 * binds to the thread that constructs the parser, so construct it on a thread with a Looper, then
 * call start(). run decodes either the stream opened by the View constructor or the given bitmap,
 * and posts the text for the Handler to pass to the listener.
 */
package utils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.zxing.Result;

import java.io.InputStream;

public class MyQrParser extends Thread {
    private static final int MSG_QR_PARSED = 4096;
    private static final int MSG_QR_PARSED_FAILED = MSG_QR_PARSED;
    private static final String DATA_QR_PARSED = "QrParsed";

    private View mView = null;
    private InputStream mInputStream = null;
    private Bitmap mBitmap = null;
    private OnQrParsedListener mListener = null;

    public interface OnQrParsedListener {
        void onQrParsed(String qrString, String imageUrl, Bitmap bitmap);
    }

    /**
     * Built with the constructing thread's Looper, so the listener runs on that thread; in the
     * View case the image is loaded again there through getQrBitmap, which can mean a second HTTP
     * request.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_QR_PARSED) {
                if (mListener != null) {
                    String text = msg.getData().getString(DATA_QR_PARSED);
                    if (mView != null) {
                        String url = MyQrManager.getQrImageUrl(mView);
                        mListener.onQrParsed(text, url, MyQrManager.getQrBitmap(mView));
                    } else {
                        mListener.onQrParsed(text, null, mBitmap);
                    }
                }
                return;
            }
        }
    };

    /**
     * Opens the image stream here, on the constructing thread, so a remote image is fetched before
     * the thread starts.
     */
    public MyQrParser(View view, OnQrParsedListener listener) {
        mView = view;
        mInputStream = MyQrManager.getQRInputStream(mView);
        mListener = listener;
    }

    public MyQrParser(Bitmap bitmap, OnQrParsedListener listener) {
        mView = null;
        mInputStream = null;
        mBitmap = bitmap;
        mListener = listener;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.what = MSG_QR_PARSED;

        String text = null;

        if (mInputStream != null) {
            text = MyQrManager.parseInputStream(mInputStream);
        } else {
            Result result = MyQrManager.parseQRBitmap(mBitmap);
            if (result != null) {
               text = result.getText();
            }
        }

        Bundle data = new Bundle();
        // text is null when decoding failed, and the listener is still called with that null.
        data.putString(DATA_QR_PARSED, text);
        msg.setData(data);

        mHandler.sendMessage(msg);
    }
}
