/*
 * Hosts a page with two local HTML pages, a QR code generator and a QR code reader. Long-pressing
 * either WebView hands that view to MyQrParser. Its callback shows the decoded text and image
 * address, opens Alipay or WeChat Pay content in an external activity, or saves the image and
 * shows a WeChat prompt. The create button encodes the typed text, or a default greeting, into a
 * 600x600 bitmap with an optional emoji logo, then decodes it again to fill the description.
 * Long-pressing the generated image offers to save the last bitmap stored in mCreatedBitmap. Every
 * field is assigned in onCreateView, which must run before any listener or getViewGroup is used.
 */
package com.gardelia.trainingrecorder;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import utils.MyAlipay;
import utils.MyEmoji;
import utils.MyQrManager;
import utils.MyQrParser;
import utils.MyUserPermissionManager;
import utils.MyUtils;
import utils.MyWeiXin;

/**
 * One instance serves as the click listener for the create button and the long-click listener for
 * both WebViews; the generated image gets its own anonymous long-click listener instead.
 */
public class FragmentMy extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    // QR 输入为空时的默认内容
    private static String DEFAULT_CREATOR_QR = MyEmoji.getEmojiString(MyEmoji.ROSE_U) + "我爱你" + MyEmoji.getEmojiString(MyEmoji.HEART_U)
            + ", 就像老鼠爱大米" + MyEmoji.getEmojiString(MyEmoji.KISS_U);

    // My 介绍
    private WebView mMyIntroduce = null;
    private WebView mMyIntention = null;
    private EditText mQRCreatorInput = null;
    private TextView mQRCreatorButton = null;
    private CheckBox mQRLogoCheckBox = null;
    private ImageView mQRCreatorImage = null;
    private TextView mQRCreatorDescription = null;
    private TextView mQRCreatorBonus = null;
    private TextView mQRRecognizeContent = null;
    private TextView mQRRecognizeUrl = null;

    /**
     * Last bitmap that createQr produced successfully, read by the save dialog; it stays null
     * until the first successful creation and is replaced only when createQRCode returns non-null.
     */
    private Bitmap mCreatedBitmap = null;

    private ScrollView mScrollView = null;

    /**
     * Returns the page's scroll container, which is null until onCreateView has run.
     */
    public  ViewGroup getViewGroup() {
        return mScrollView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my, container, false);

        mScrollView = view.findViewById(R.id.fragment_my_scroll_view);

        // ========== My Webview ============
        mMyIntroduce = view.findViewById(R.id.my_introduce);
        // Both WebViews share this fragment's onLongClick, which tells them apart by view id.
        mMyIntroduce.setOnLongClickListener(this);
        mMyIntention = view.findViewById(R.id.my_intention);
        mMyIntention.setOnLongClickListener(this);
        mMyIntroduce.loadUrl("file:///android_asset/introduce/tr_my_introduce.html");
        mMyIntention.loadUrl("file:///android_asset/introduce/tr_my_intention.html");

        // ========== QR Create ============
        mQRCreatorInput = view.findViewById(R.id.QR_input);
        mQRCreatorButton = view.findViewById(R.id.QR_create_button);
        mQRCreatorButton.setOnClickListener(this);
        mQRLogoCheckBox = view.findViewById(R.id.QR_add_logo);
        mQRLogoCheckBox.setChecked(true);
        mQRCreatorImage = view.findViewById(R.id.QR_creator_image);
        mQRCreatorImage.setAdjustViewBounds(true);
        // With adjustViewBounds the image keeps its aspect ratio, so on a 1080 px wide screen the
        // 600x600 code is drawn at most 540 px wide.
        mQRCreatorImage.setMaxWidth(MyUtils.getScreenWidthPx(getContext()) / 2);
        mQRCreatorImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getContext(), "二维码识别成功", Toast.LENGTH_SHORT).show();
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                alertBuilder.setTitle(MyEmoji.getEmojiString(MyEmoji.ROSE_U) + "请输入保存名字" + MyEmoji.getEmojiString(MyEmoji.ROSE_U));
                final EditText editor = new EditText(getContext());
                editor.setTextSize(12);
                editor.setHint("默认文件名：我的二维码.jpg");
                editor.setGravity(Gravity.CENTER);
                alertBuilder.setView(editor);
                alertBuilder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without the permission this only starts a request and saves nothing, so
                        // the user has to press save again after granting it.
                        if (!isStoragePermissionReady()) {
                            // 未获权限, 不保存
                        } else {
                            // An empty name field falls back to the default file name "我的二维码".
                            String saveUri = MyQrManager.saveBitmap(mCreatedBitmap,
                                    editor.getText().length() == 0 ? "我的二维码" : editor.getText().toString());
                            // A null result from saveBitmap is treated as failure, and no message
                            // is shown.
                            if (saveUri != null) {
                                Toast.makeText(getContext(), "二维码保存成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing
                    }
                });
                alertBuilder.show();
                // Returning true consumes the long press so no further handling follows.
                return true;
            }
        });
        mQRCreatorDescription = view.findViewById(R.id.QR_creator_description);
        mQRCreatorBonus = view.findViewById(R.id.QR_creator_bonus);

        // ========== QR Process Contents Recognize ==========
        mQRRecognizeUrl = view.findViewById(R.id.QR_recognize_image_url);
        mQRRecognizeContent = view.findViewById(R.id.QR_recognize_content);

        // 返回
        return view;
    }

    // QR生成
    @Override
    public void onClick(View v) {
        // Only the create button is handled here; clicks from any other view are ignored.
        if (v.getId() == R.id.QR_create_button) {
            v.startAnimation( AnimationUtils.loadAnimation(v.getContext(), R.anim.button_alpha) );
            // QR Create
            createQr();
        }
    }

    // QR识别
    @Override
    public boolean onLongClick(View v) {
        // Only the two WebViews start parsing; the parser receives the pressed view and reports
        // through the callback once start() has run.
        if (v.getId() == R.id.my_introduce || v.getId() == R.id.my_intention ) {
            new MyQrParser(v, new MyQrParser.OnQrParsedListener() {
                @Override
                public void onQrParsed(String content, String imageUri, Bitmap bitmap) {
                    Toast.makeText(getContext(), "二维码识别成功", Toast.LENGTH_SHORT).show();
                    // Missing values are shown as "-" so the old text never stays on screen.
                    mQRRecognizeUrl.setText( imageUri == null ? "-": imageUri );
                    mQRRecognizeContent.setText( content == null ? "-" : content );

                    // Alipay content is tested first, then WeChat Pay, and either one is opened
                    // through openQrUri with the converted URI; other content goes on to the image
                    // checks.
                    if (MyAlipay.isAlipay( content )) {
                        openQrUri( MyAlipay.getAlipayUri(content) );
                    } else if (MyWeiXin.isWeiXinPay( content )) {
                        openQrUri( MyWeiXin.getWeiXinPayUri(content) );
                    } else if (imageUri == null) {
                        // 无图片地址, 不做处理
                    } else {
                        // 非 微信, 支付宝: 保存二维码并提示
                        if ( !isStoragePermissionReady() ) {
                            // 未获权限, 不保存
                        } else {
                            // The file name depends on the image address: one that contains
                            // "gongzhonghao" is saved as "城中竹巷", any other as "weixinpay".
                            String saveUri = MyQrManager.saveBitmap(bitmap, imageUri.contains("gongzhonghao") ? "城中竹巷" : "weixinpay");
                            if (saveUri != null) {
                                // 提示 保存成功, 并显示必要信息
                                String prompt = "微信不开放个人开发者" + MyEmoji.getEmojiString(MyEmoji.DAKU_U) + MyEmoji.getEmojiString(MyEmoji.DAKU_U) + ",";
                                prompt += "\n请保存二维码，在 微信 中使用 [扫一扫]。" + MyEmoji.getEmojiString(MyEmoji.KISS_U);
                                prompt += "\n(默认为微信图片第一张)";
                                prompt += "\n\n(" + MyEmoji.getEmojiString(MyEmoji.SNOWMAN_U) + ": 点击 保存 进入微信界面 "
                                        + MyEmoji.getEmojiString(MyEmoji.KISS_U) + MyEmoji.getEmojiString(MyEmoji.WOAINI_U) + ")";
                                // The save button of this dialog opens the fixed WeChat address
                                // through openQrUri, after the image has already been saved.
                                showWeiXinDialog("http://weixin.qq.com/r/", prompt, bitmap, "保存");
                            }
                        }
                    }
                }
            }).start();
        }
        // Returns true for every view, so a long press is consumed even when no parsing started.
        return true;
    }

    // QR生成
    private void createQr() {
        String content = mQRCreatorInput.getText().toString();
        // Empty input is replaced by the default greeting, so the text passed to createQRCode is
        // never empty.
        if (content == null || content.length() == 0) {
            content = DEFAULT_CREATOR_QR;
        }

        // The emoji comment for the content supplies both the logo bitmap, used only when the
        // checkbox is ticked, and the remark shown later in the description.
        MyEmoji.MyEmojiComment emojiComment = MyEmoji.getComment(content);
        Bitmap bitmap = MyQrManager.createQRCode(content.length() == 0 ? DEFAULT_CREATOR_QR : content, 600, 600,
                mQRLogoCheckBox.isChecked() ? emojiComment.bitmap : null);

        // On a null bitmap the previous image, description and mCreatedBitmap all stay unchanged.
        if (bitmap != null) {
            mQRCreatorImage.setImageBitmap(bitmap);
            createQrDescription(bitmap, emojiComment.comment);
            mCreatedBitmap = bitmap;
        }
    }

    // 二维码完整性检测, 保证二维码可用
    private String createQrDescription(Bitmap bitmap, final String hiddenInfo) {
        // Decodes the freshly generated bitmap again to check that it can be read. A null result
        // shows the failure text; otherwise the description shows the decoded content and the
        // emoji remark. The description is set from the callback, not from this method's return
        // value.
        new MyQrParser(bitmap, new MyQrParser.OnQrParsedListener() {
            @Override
            public void onQrParsed(String content, String imageUri, Bitmap bitmap) {
                if (content == null) {
                    mQRCreatorDescription.setText("二维码生成失败 " + MyEmoji.getEmojiString(MyEmoji.DAKU_U));
                } else {
                    String text = "(" + MyEmoji.getEmojiString(MyEmoji.SNOWMAN_U) + ": 长按二维码保存, 用微信发送试试看吧 " + MyEmoji.getEmojiString(MyEmoji.GIFT_U) + ")";
                    text += "\n\n内容：\n" + content;
                    text += "\n\n无厘评：\n" + hiddenInfo;

                    mQRCreatorDescription.setText(text);
                }
            }
        }).start();
        return null;
    }

    // 获取存储权限, [保存图片]
    private boolean isStoragePermissionReady() {
        // Returns true at once when the permission is already granted.
        if (MyUserPermissionManager.isPermissionGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // 已有权限
            return true;
        } else {
            String[] requirePermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The request is only started here; the method returns false without waiting for the
            // user's answer.
            MyUserPermissionManager.requestPermission(getActivity(), requirePermission, "二维码制作", "需要获取 存储 权限");
            // 当前无权限
            return false;
        }
    }

    // 跳转二维码链接
    private void openQrUri(String uri) {
        // A null URI skips the launch and falls through to the failure toast.
        if (uri == null) {
        } else {
            try {
                Uri address = Uri.parse( uri );
                // ACTION_VIEW lets the system pick an app for the URI; on success the early return
                // skips the toast, while any exception from parsing or launching is caught and
                // leads to the toast.
                startActivity(new Intent(Intent.ACTION_VIEW, address));
                return ;
            } catch (Exception e) {
            }
        }
        Toast.makeText(getContext(), "无法跳转二维码地址", Toast.LENGTH_SHORT).show();
    }

    // 微信提示窗口
    private void showWeiXinDialog(final String uri, String message, Bitmap image, String uriPositiveButton) {
        // A null message shows no dialog at all.
        if ( message != null ) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
            // The custom layout is inflated without a parent because the dialog becomes its
            // container through setView.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_view_alert, null);
            alertBuilder.setView(view);
            // 设置窗口标题
            TextView title = view.findViewById(R.id.dialog_title);
            title.setText(MyEmoji.getEmojiString(MyEmoji.FENGYE_U) + "雁过留痕" + MyEmoji.getEmojiString(MyEmoji.FENGYE_U));
            // 内容
            ImageView qrContainer = view.findViewById(R.id.dialog_image);
            TextView textView = view.findViewById(R.id.dialog_text);
            // A null image leaves the layout's image view as it is and shows only the text.
            if (image != null) {
                qrContainer.setImageBitmap(image);
            }
            textView.setText(message);
            // 按钮
            alertBuilder.setPositiveButton(uriPositiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With a null URI the button only closes the dialog.
                    if (uri != null) {
                        openQrUri(uri);
                    }
                }
            });
            alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Nothing
                }
            });
            alertBuilder.show();
        }
    }
}
