package utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

// 支付宝二维码: 识别收款码, 生成在支付宝中打开它的链接。
/**
 * Alipay payment codes, as decoded from a QR image: an Alipay code is a https://qr.alipay.com/
 * link, and Alipay opens it through its alipayqr:// scheme.
 */
public class MyAlipay {
    private static final String ALIPAY_QR_PREFIX = "https://qr.alipay.com/";
    private static final String ALIPAY_SCAN_URI = "alipayqr://platformapi/startapp?saId=10000007&qrcode=";

    /**
     * True when content is a https://qr.alipay.com/ link, in any letter case; false otherwise and
     * for null.
     */
    public static boolean isAlipay(String content) {
        return content != null
                && content.regionMatches(true, 0, ALIPAY_QR_PREFIX, 0, ALIPAY_QR_PREFIX.length());
    }

    /**
     * The link that opens the code in Alipay: the alipayqr:// start link with the content
     * URL-encoded (UTF-8) as its qrcode parameter. Null for null.
     */
    public static String getAlipayUri(String content) {
        if (content == null)
            return null;
        try {
            return ALIPAY_SCAN_URI + URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            return null;
        }
    }
}
