package utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class MyWeiXin {
    public static boolean isWeiXinPay(String url) {
        return false;
    }
    public static String getWeiXinPayUri(String url) {
        return null;
    }

    public static boolean openWeiXinScan(Context context) {
        try {
            Uri uri = Uri.parse("weixin://dl/scan");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            return true;
        }
        catch(Exception e) {
            Toast.makeText(context, "无法跳转到微信", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

}
