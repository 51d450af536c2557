/*
 * Wraps Android runtime permission requests in explanatory dialogs. requestPermission shows a
 * title and instruction, and its positive button asks the system for the permissions under
 * PERMISSION_REQUEST_CODE and stores a callback in a static field. The hosting Activity has to
 * forward its own onRequestPermissionsResult to the static method here, which passes the results
 * on to that stored callback. If the first permission is denied, the callback shows a second
 * dialog offering the app's system settings page. The Context must be an Activity, because the
 * request step casts it to one.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.TextView;

// 封装获得用户权限
public class MyUserPermissionManager {

    /**
     * Below API 23 (M) permissions are granted at install time, so this answers true without
     * asking.
     */
    public static boolean isPermissionGranted(final Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /*
    权限信息。
    CALENDAR	日历事项	WRITE_CALENDAR，READ_CALENDAR

CAMERA	相机	CAMERA

CONTACTS	联系人	GET_ACCOUNTS，READ_CONTACTS，WRITE_CONTACTS

LOCATION	位置信息	ACCESS_FINE_LOCATION，ACCESS_COARSE_LOCATION

MICROPHONE	麦克风	RECORD_AUDIO

PHONE	电话	READ_CALL_LOG，READ_PHONE_STATE，CALL_PHONE，WRITE_CALL_LOG，USE_SIP，PROCESS_OUTGOING_CALLS，ADD_VOICEMAIL

SENSORS	传感器	BODY_SENSORS

SMS	短信	SEND_SMS，RECEIVE_SMS，READ_SMS，RECEIVE_WAP_PUSH，RECEIVE_MMS

STORAGE	存储	WRITE_EXTERNAL_STORAGE，READ_EXTERNAL_STORAGE
    */
    final static int PERMISSION_REQUEST_CODE = 291;
    // The callback of the last request; the activity hands its permission results to it.
    private static ActivityCompat.OnRequestPermissionsResultCallback sCallBack = null;

    /**
     * Does nothing until startRequestPermission has run once. After that, every call reaches the
     * last stored callback, whatever the request code, and the callback ignores codes other than
     * its own.
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (sCallBack != null)
            sCallBack.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The body is a small-text TextView, and the title is bracketed with MyEmoji characters. Only
     * the positive button starts a request; the negative button just closes the dialog.
     */
    public static void requestPermission(final Context context, final String[] permissions, String title, String instruction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(MyEmoji.getEmojiString(MyEmoji.RIGHT_U) + title + MyEmoji.getEmojiString(MyEmoji.LEFT_U));
        final TextView msg = new TextView(context);
        msg.setTextSize(12);
        builder.setView(msg);
        msg.setText(instruction + "\n\n(" + MyEmoji.getEmojiString(MyEmoji.JINGGAO_U) + "不开启，相关功能使用会受到限制。)");
        builder.setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startRequestPermission(context, permissions);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private static void startRequestPermission(final Context context, final String[] permissions) {
        // The callback is assigned right after the request is sent. Results come back later
        // through the Activity, by which time sCallBack already holds it. Each new request
        // replaces the previous callback, so only the latest context gets the follow-up dialog.
        ActivityCompat.requestPermissions((Activity) context, permissions, PERMISSION_REQUEST_CODE);
        sCallBack = new ActivityCompat.OnRequestPermissionsResultCallback() {
            @Override
            public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                // Note: If request is cancelled, the result arrays are empty.
                if (requestCode == PERMISSION_REQUEST_CODE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 如果没有获取权限，那么可以提示用户去设置界面--->应用权限开启权限
                        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            final TextView msg = new TextView(context);
                            msg.setTextSize(12);
                            builder.setView(msg);
                            msg.setText("权限申请失败，请手动设置：" + "\n\n 请在 设置 -> 应用设置 -> 权限 中, 开启相关设置。" + "\n\n(" + MyEmoji.getEmojiString(MyEmoji.JINGGAO_U) + "不开启，相关功能使用会受到限制。)");
                            builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 只用第一项权限
                                    if (permissions.length > 0)
                                        goToAppSetting(context, permissions[0]);
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        }
                    }
                }
            }
        };
    }

    //刚刚被拒绝，或者从来没有的时候，引导用户手动设置，去对应的权限
    private static void goToAppSetting(Context context, String permission) {
        // Opens this app's details page in system settings, addressed by a package: URI built from
        // the context's package name, where the user can switch permissions on.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null );
        intent.setData(uri);
        context.startActivity(intent);
    }
}
