/*
 * Supplies emoji both as text and as pictures. Code points are kept as int constants and turned
 * into Java strings by getEmojiString. getEmojiBitmap paints such a string into a square bitmap
 * whose size comes from a text size in sp. getComment scans a piece of text for keywords in a
 * fixed order and fills a MyEmojiComment with a decoded mipmap picture and a reply built from
 * these emoji. Text with no match goes on to getPersonalComment for a second keyword pass. The
 * bitmap drawing and getComment both read resources through MyUtils.getGlobalContext(), so they
 * rely on that context being available when they run.
 */
package utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.gardelia.trainingrecorder.R;

/**
 * This Class is used to compatible with some android which has no emoji chars.
 * Draw a emoji char into a bitmap, and pick a comment with a picture for a text.
 * 
 */
public class MyEmoji {

	/**
	 * All members are static, so an instance holds no state and the constructor does nothing.
	 */
	public MyEmoji() {

	}

	// 获取一个表情 int 型 unicode
	public static String getEmojiString(int emojiUnicode) {
		// Character.toChars yields one char for a code point up to 0xFFFF and a surrogate pair
		// above it, so 0x270A gives a one-char string while 0x1F498 gives two chars; an int that
		// is not a valid code point makes toChars throw IllegalArgumentException.
		return new String(Character.toChars(emojiUnicode));
	}

	/**
	 * Unicode code points meant as arguments to getEmojiString; most are above 0xFFFF and so
	 * become two-char strings.
	 */
	public static final int WOAINI_U = 0x1F498;
	public static final int CHINESE_U = 0x1F1F3;
	public static final int DAOMEI_U = 0x1F4A9;
	public static final int DAKU_U = 0x1F62D;
	public static final int GIFT_U = 0x1F381;
	public static final int HEART_U = 0x1F496;
	public static final int HEJIU_U = 0x1F37B;
	public static final int JIAOTANG_U = 0x1F492;
	public static final int JIAYOU_U = 0x270A;
	public static final int KISS_U = 0x1F618;
	public static final int JIEHUN_U = 0x1F491;
	public static final int LIANXI_U = 0x1F4F3;
	public static final int MANFEN_U = 0x1F4AF;
	public static final int ROSE_U = 0x1F339;
	public static final int SE_U = 0x1F60D;
	public static final int SHENGRI_U = 0x1F382;
	public static final int SOS_U = 0x1F198;
	public static final int XIAOKU_U = 0x1F602;
	public static final int XINGYUAN_U = 0x1F320;
	public static final int ZHUNSHI_U = 0x23F0;
	public static final int NIZHENBANG_U = 0x1F44D;
	public static final int BAOBAO_U = 0x1F6BC;
	public static final int SIYECAO_U = 0x1F340;
	public static final int FENGYE_U = 0x1F341;
	public static final int BAMBOO_U = 0x1F38D;
	public static final int AI_U = 0x1F497;
	public static final int RAIN_U = 0x2614;
	public static final int PIG_U = 0x1F437;
	public static final int RAINBOW_U = 0x1F308;
	public static final int SUN_U = 0x1F31E;
	public static final int SNOWMAN_U = 0x26C4;
	public static final int JINGGAO_U = 0x26A0;
	public static final int SHENGLI_U = 0x270C;
	public static final int JIERI_U = 0x1F383;

	/**
	 * Within this class these two are read only to frame U_ALERT below.
	 */
	public static final int LEFT_U = 0x1F448;
	public static final int RIGHT_U = 0x1F449;

	/**
	 * More code points, named with a U_ prefix instead of a _U suffix; like the ones above, they
	 * are plain ints for getEmojiString.
	 */
	public static final int U_APPLE = 0x1F34E;
	public static final int U_CHICK = 0x1F425;
	public static final int U_CHRISTMAS = 0x1F384;
	public static final int U_CRAPPING = 0x1F44F;
	public static final int U_CRYING_SMALL = 0x1F622;
	public static final int U_HOME = 0x1F3E1;
	public static final int U_RAISE_HAND = 0x270B;
	public static final int U_STAR_GROW = 0x1F31F;
	public static final int U_TIME_SAND = 0x23F3;
	public static final int U_TREE = 0x1F334;
	public static final int U_X_FILL = 0x274E;
	public static final int U_X_FILL_NONE = 0x274C;

	/**
	 * Built once during class initialization; the code points are compile-time constants, so
	 * declaration order does not affect the result. The pieces are RIGHT_U, a space, JINGGAO_U
	 * twice, a space and LEFT_U, which in chars is 2 + 1 + 1 + 1 + 1 + 2 = 8.
	 */
	public static final String U_ALERT = getEmojiString(RIGHT_U) + " "
			+ getEmojiString(JINGGAO_U) + getEmojiString(JINGGAO_U) + " "
			+ getEmojiString(LEFT_U);

	// ========================================================
	// emotion bitmap
	private static final int WOAINI_B = R.mipmap.e_woaini;
	private static final int CHINESE_B = R.mipmap.e_guoqi;
	private static final int DAOMEI_B = R.mipmap.e_daomei;
	private static final int DAKU_B = R.mipmap.e_daku;
	private static final int JIEHUN_B = R.mipmap.e_jiaotang;
	private static final int GIFT_B = R.mipmap.e_gift;
	private static final int HEART_B = R.mipmap.e_heart;
	private static final int HEJIU_B = R.mipmap.e_hejiu;
	private static final int JIAOTANG_B = R.mipmap.e_jiaotang;
	private static final int JIAYOU_B = R.mipmap.e_jiayou;
	private static final int KISS_B = R.mipmap.e_kiss;
	private static final int LIANXI_B = R.mipmap.e_lianxi;
	private static final int MANFEN_B = R.mipmap.e_manfen;
	private static final int ROSE_B = R.mipmap.e_rose;
	private static final int SE_B = R.mipmap.e_se;
	private static final int SHENGRI_B = R.mipmap.e_shengri;
	private static final int SOS_B = R.mipmap.e_sos;
	private static final int XIAOKU_B = R.mipmap.e_xiaoku;
	private static final int XINGYUAN_B = R.mipmap.e_xingyuan;
	private static final int ZHUNSHI_B = R.mipmap.e_zhunshi;
	private static final int NIZHENBANG_B = R.mipmap.e_nizhenbang;
	private static final int BAOBAO_B = R.mipmap.e_baobao;
	private static final int SIYECAO_B = R.mipmap.e_siyecao;
	private static final int FENGYE_B = R.mipmap.e_fengye;
	private static final int BAMBOO_B = R.mipmap.e_bamboo;
	private static final int AI_B = R.mipmap.e_ai;
	private static final int RAIN_B = R.mipmap.e_rain;
	private static final int PIG_B = R.mipmap.e_pig;
	private static final int RAINBOW_B = R.mipmap.e_rainbow;
	private static final int SUN_B = R.mipmap.e_taiyang;
	private static final int SNOWMAN_B = R.mipmap.e_snowman;
	private static final int JINGGAO_B = R.mipmap.e_jinggao;
	private static final int SHENGLI_B = R.mipmap.e_shengli;
	private static final int JIERI_B = R.mipmap.e_jieri;

	// emoji bitmap
	public static Bitmap getEmojiBitmap(int textSizeSp, String emojiUnicodeStr) {
		// Bitmap.createBitmap rejects a zero width, so a zero size returns null here instead, as
		// does a null string; callers must be ready for a null bitmap.
		if (emojiUnicodeStr == null || textSizeSp == 0) {
			return null;
		}
		// Converts sp to pixels through the global context so the square follows the font scale; w
		// serves both as the side length and as the text size below.
		int w = MyUtils.sp2px(MyUtils.getGlobalContext(), textSizeSp);
		// ARGB_8888 takes four bytes per pixel, so w = 48 gives a 48×48 bitmap of 9216 bytes.
		Bitmap bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// set background color White of bitmap
		canvas.drawColor(Color.WHITE);

		// With centered alignment the x given to drawText marks the middle of the drawn text, and
		// a text size equal to w lets the glyph span roughly the whole square.
		Paint p = new Paint();
		p.setTextAlign(Paint.Align.CENTER);
		p.setAntiAlias(true);
		p.setTextSize(w);
		p.setColor(Color.RED);

		// calculate the position
		Paint.FontMetricsInt fm = p.getFontMetricsInt();
		// top is negative and bottom positive relative to the baseline, so this puts the baseline
		// where the glyph box sits vertically centered: with w = 48, top = -45 and bottom = 12 it
		// gives (48 - 12 + 45) / 2 = 40 after integer division.
		int offsetY = (w - fm.bottom - fm.top) / 2;
		// The full char array is drawn so that both halves of a surrogate pair stay together;
		// drawing a single char would emit only half of a code point.
		char[] cs = emojiUnicodeStr.toCharArray();

		// draw all chars, because cs.length may be 2 (a surrogate pair)
		canvas.drawText(cs, 0, cs.length, w / 2.0f, offsetY, p);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		// restore
		canvas.restore();

		// Only the bitmap leaves this method; the caller owns it and the memory it holds.
		return bitmap;
	}

	/**
	 * Result holder with public mutable fields; getComment and getPersonalComment write both
	 * fields into one instance and return it. bitmap holds whatever BitmapFactory.decodeResource
	 * returned, which is null when the resource cannot be decoded.
	 */
	public static class MyEmojiComment {
		public String comment;
		public Bitmap bitmap;
	}

	// ======================================
	/**
	 * get comment no matter what you input.
	 * 
	 * @parm String text
	 * @return MyEmojiComment comment, bitmap
	 */
	public static MyEmojiComment getComment(String text) {
		// A fresh holder per call, so results from separate calls never share state.
		MyEmojiComment ec = new MyEmojiComment();
		// Resources come from the global context rather than from the caller.
		Resources resources = MyUtils.getGlobalContext().getResources();
		// Branches are tested top to bottom and the first keyword match wins, so text holding
		// several keywords gets only the earliest branch: for "生日快乐加油" the 加油 test runs before the
		// 生日快乐 test and decides the result. String.contains is case-sensitive and also finds
		// keywords inside longer words.
		if (text != null) {
			if (text.contains("老鼠")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_snowman);
				ec.comment = getEmojiString(FENGYE_U) + "遇一人白首，择一城终老"
						+ getEmojiString(FENGYE_U);
			} else if (text.contains("救命") || text.contains("SOS")) {
				ec.bitmap = BitmapFactory
						.decodeResource(resources, R.mipmap.e_sos);
				ec.comment = getEmojiString(SOS_U) + getEmojiString(SOS_U)
						+ getEmojiString(SOS_U);
			} else if (text.contains("妈妈") || text.contains("母亲")
					|| text.contains("额娘")) {
				ec.bitmap = BitmapFactory
						.decodeResource(resources, R.mipmap.e_ai);
				ec.comment = getEmojiString(ROSE_U)
						+ "\n慈母手中线,游子身上衣.临行密密缝,意恐迟迟归.谁言寸草心,报得三春晖!"
						+ getEmojiString(ROSE_U);
			} else if (text.contains("一生一世") || text.contains("老婆")
					|| text.contains("老公") || text.contains("亲爱的")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_kiss);
				ec.comment = "麻了，忠心祝愿你们白头到老，顺便提醒一下：少吵架，多接吻！"
						+ getEmojiString(KISS_U) + getEmojiString(KISS_U) + getEmojiString(XIAOKU_U);
			} else if (text.contains("节日快乐") || text.contains("恭喜发财")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_jieri);
				ec.comment = "节日快乐，么么哒，开森，又可以放鞭炮了，还要约个蓝色一起 " + getEmojiString(JIERI_U)
						+ getEmojiString(JIERI_U) + getEmojiString(KISS_U) + getEmojiString(HEJIU_U);
			} else if (text.contains("伤心") || text.contains("下雨")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_rain);
				ec.comment = getEmojiString(XINGYUAN_U) + "没事儿，风雨后就是彩虹，看看远方，其实下雨也很美。。。" + getEmojiString(RAINBOW_U)
						+ getEmojiString(SUN_U) + getEmojiString(XINGYUAN_U) + getEmojiString(SIYECAO_U);
			} else if (text.contains("造爱") || text.contains("做爱")
					|| text.contains("开房")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_kiss);
				ec.comment = "肉麻肉麻，关灯关灯" + getEmojiString(ROSE_U) + getEmojiString(KISS_U)
						+ getEmojiString(SE_U);
			} else if (text.contains("爱你") || text.contains("喜欢你")
					|| text.contains("么么哒")) {
				ec.bitmap = BitmapFactory
						.decodeResource(resources, R.mipmap.e_woaini);
				ec.comment = getEmojiString(XINGYUAN_U) + "偷偷看着你 \n你装作毫不在意 \n慌乱的表情 \n已经出卖了你自己 \n我会有一点情绪 \n只想听你说一句 \n我，真的喜欢你\n"
						+ getEmojiString(ROSE_U) + getEmojiString(WOAINI_U) + getEmojiString(ROSE_U);
			} else if (text.contains("竹")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_fengye);
				ec.comment = getEmojiString(FENGYE_U) + ":someone@mail.example\n"
						+ getEmojiString(FENGYE_U) + "QQ:0000000";
			} else if (text.contains("中国")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_guoqi);
				ec.comment = "每当提到中国， 不觉热血沸腾，老婆，对不起了，爱她多一点儿 "
						+ getEmojiString(XIAOKU_U);
			} else if (text.contains("我恨") || text.contains("讨厌")
					|| text.contains("去死吧") || text.contains("滚犊子")
					|| text.contains("倒霉") || text.contains("大便")
					|| text.contains("便便") || text.contains("屎")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_daomei);
				ec.comment = "送你一颗流星，试试看，有没有变化？" + getEmojiString(XINGYUAN_U)
						+ getEmojiString(XINGYUAN_U) + getEmojiString(XINGYUAN_U);
			} else if (text.contains("时间") || text.contains("准时")) {
				ec.bitmap = BitmapFactory
						.decodeResource(resources, R.mipmap.e_zhunshi);
				ec.comment = getEmojiString(JINGGAO_U) + getEmojiString(ZHUNSHI_U) + getEmojiString(JINGGAO_U);
			} else if (text.contains("约会") || text.contains("见面")) {
				ec.bitmap = BitmapFactory
						.decodeResource(resources, R.mipmap.e_rose);
				ec.comment = getEmojiString(ROSE_U)
						+ "祝您成功，加油，加油，加油， 有什么不懂，请教请教周围的老司机。" + getEmojiString(ROSE_U);
			} else if (text.contains("满分") || text.contains("100")
					|| text.contains("第一名")) {
				// The "100" test matches any text holding those three digits in a row, such as
				// 1000 or 2100.
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_manfen);
				ec.comment = getEmojiString(NIZHENBANG_U) + "你真棒，再接再厉，加油！" + getEmojiString(NIZHENBANG_U);
			} else if (text.contains("常联系") || text.contains("保持联系")
					|| text.contains("电话")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_lianxi);
				ec.comment = "一根绳，两头牵，你松了，线断了，快打个电话吧" + getEmojiString(LIANXI_U)
						+ getEmojiString(LIANXI_U) + getEmojiString(LIANXI_U);
			} else if (text.contains("礼物")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_gift);
				ec.comment = "有礼物吗？ 真的有吗？快打开开开，迫不及待了" + getEmojiString(SE_U)
						+ getEmojiString(SE_U) + getEmojiString(SE_U);
			} else if (text.contains("加油")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_jiayou);
				ec.comment = "是男人，就拼一把，别磨磨唧唧的" + getEmojiString(JIAYOU_U) + getEmojiString(JIAYOU_U)
						+ getEmojiString(SHENGLI_U);
			} else if (text.contains("结婚吧") || text.contains("嫁给")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_jiaotang);
				ec.comment = "那么多年，那么多天，那么多个小时和分钟，你就从了我吧" + getEmojiString(ROSE_U)
						+ getEmojiString(JIAOTANG_U) + getEmojiString(KISS_U) + getEmojiString(BAOBAO_U)
						+ getEmojiString(XIAOKU_U);
			} else if (text.contains("生日快乐")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_shengri);
				ec.comment = "祝你年年有今朝，岁岁有今日，别照镜子了，吃蛋糕，许个愿吧！" + getEmojiString(XINGYUAN_U)
						+ getEmojiString(SHENGLI_U) + getEmojiString(SHENGLI_U) + getEmojiString(XINGYUAN_U);
			} else if (text.contains("喝一杯") || text.contains("酒")) {
				// The single character 酒 matches wherever it appears, so this branch catches much
				// more than the phrase 喝一杯.
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_hejiu);
				ec.comment = "很多开始都是从第一杯酒开始，很多种子都是用酒种下的" + getEmojiString(HEJIU_U)
						+ getEmojiString(SE_U) + getEmojiString(XIAOKU_U);
			} else if (text.contains("猪")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_pig);
				ec.comment = "二师兄又怎么了？ 没事儿别叫醒他哦，它要长肉肉" + getEmojiString(PIG_U)
						+ getEmojiString(PIG_U) + getEmojiString(PIG_U);
			} else if (text.contains("分手")
					|| text.contains("宝宝心里苦")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_daku);
				ec.comment = "你就不能再忍他（她）半天，至少明天早上再说嘛" + getEmojiString(JIAOTANG_U)
						+ getEmojiString(KISS_U) + getEmojiString(XIAOKU_U);

			} else if (text.contains("生")
					&& (text.contains("宝宝") || text.contains("小孩"))) {
				// Needs 生 together with 宝宝 or 小孩 anywhere in the text; "宝宝心里苦" has already been
				// taken by the branch above.
				ec.bitmap = BitmapFactory
						.decodeResource(resources, R.mipmap.e_baobao);
				ec.comment = "别管菜米油盐了，走，造爱去..." + getEmojiString(KISS_U)
						+ getEmojiString(BAOBAO_U);
			} else if (text.contains("四叶草") || text.contains("幸运")
					|| (text.contains("祝") && text.contains("好运"))) {
				// Reached through 四叶草, through 幸运, or through 祝 and 好运 appearing anywhere in the
				// text, not necessarily next to each other.
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_siyecao);
				ec.comment = getEmojiString(SIYECAO_U) + "赶紧去买彩票，必中...中...中！"
						+ getEmojiString(SIYECAO_U);
			} else {
				// Text that matched no keyword gets a second pass; getPersonalComment fills this
				// same ec and returns it, and that return value becomes the result.
				ec = getPersonalComment(text, ec, resources);
			}
		} else {
			// Null text skips all keyword matching and gets the same comment string that
			// getPersonalComment gives unmatched text, but with the snowman picture instead of the
			// bamboo one.
			ec.bitmap = BitmapFactory
					.decodeResource(resources, R.mipmap.e_snowman);
			ec.comment = getEmojiString(FENGYE_U) + "遇一人白首，择一城终老" + getEmojiString(FENGYE_U);
		}
		// Every path sets comment before reaching here; bitmap can still be null if decoding
		// failed.
		return ec;
	}

	// ======================================
	/**
	 * get comment if you are one of the developers.
	 * 
	 * @parm String text
	 * @return MyEmojiComment comment, bitmap
	 */
	public static MyEmojiComment getPersonalComment(String text,
			MyEmojiComment ec, Resources resources) {
		// Keyword tests run only when all three arguments are non-null; otherwise the last else
		// branch is taken.
		if (text != null && ec != null && resources != null) {
			// Same first-match order as getComment, and these keywords are consulted only after
			// every getComment keyword has failed, so text containing both 代码行数 and 加油 gets the 加油
			// reply.
			if (text.contains("代码行数")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_fengye);
				// The counts in this reply are fixed text inside the string, not computed from
				// anything.
				ec.comment = getEmojiString(FENGYE_U) + "\n提到 代码行数，细数一下这个小软件：\n（本来打算接触一下新事物，学习学习，做着做着就越来越肥胖" + getEmojiString(XIAOKU_U)
						+ "）\n - 到这一行为止，共10063行， 其中：\n  -- html: 140\n  -- java:7861\n  -- txt: 114\n  -- xml: 1948\n (不带第三方导入代码，库和做图)\n 原来年纪大了还是可以熬夜写代码的， 加油 "
						+ getEmojiString(JIAYOU_U) + getEmojiString(JIAYOU_U) + "\n" + getEmojiString(FENGYE_U);
			} else if (text.contains("程序员背景")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_fengye);
				ec.comment = getEmojiString(FENGYE_U)
						+ "\n提到 程序员背景，交流一下个人经验：\n - 主营嵌入式开发\n - 老GSM手机小灵通行业，2年，老雇主是西湖边的 UTStarcom， 那时吴鹰还很年轻！"
						+ getEmojiString(BAOBAO_U)
						+ "\n - 汽车电子1年2个月，雇主DELPHI，依然是龙头老大" + getEmojiString(NIZHENBANG_U)
						+ "\n - 收到Motorola的\"邀请\"，来了就扎了根，1年，5年...\n - 卖给了Google，一样的办公楼，一样的工位，又几年\n - 又转卖给了Arris， 依然是那栋楼，那个工位，又几年 ...\n (有时候觉得老，是因为白发苍苍；有时候觉得年轻，是因为依然如故)"
						+ getEmojiString(SUN_U) + "\n" + getEmojiString(FENGYE_U);
			} else if (text.contains("程序员工资")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_fengye);
				ec.comment = getEmojiString(FENGYE_U) + "\n提到 程序员工资，不告诉你，就不告诉你\n笑一个 "
						+ getEmojiString(SUN_U) + " ， 再送你一颗幸运草，祝你好运"
						+ getEmojiString(SIYECAO_U) + "\n" + getEmojiString(FENGYE_U);
			} else if (text.contains("王五")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_fengye);
				ec.comment = getEmojiString(FENGYE_U) + "\n个人公众号：示例随笔"
						+ getEmojiString(SUN_U)
						+ "自介：\"一个混迹于上海张江的IT男的阅读分享、影视观感以及点滴感悟\""
						+ getEmojiString(NIZHENBANG_U) + "\n\n当红尘过细，五味啖尽，眸首，春风依旧吹红花蕊... \n"
						+ getEmojiString(FENGYE_U);
			} else if (text.contains("Lumo")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_fengye);
				ec.comment = getEmojiString(FENGYE_U) + "\n个人公众号：示例小站"
						+ getEmojiString(SUN_U) + "\n繁城边上绿竹丛，曲巷深处小竹间。" + getEmojiString(FENGYE_U)
						+ "\n男人，有诗，还有远方... \n" + getEmojiString(FENGYE_U);
			} else if (text.contains("李四")) {
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_fengye);
				ec.comment = getEmojiString(FENGYE_U) + "\n资深无敌猿司机，一招风火轮，走遍天下！"
						+ getEmojiString(NIZHENBANG_U) + "\n" + getEmojiString(FENGYE_U);
			} else {
				// Final fallback for text that matched nothing in either method: the bamboo
				// picture with the shared default comment.
				ec.bitmap = BitmapFactory.decodeResource(resources,
						R.mipmap.e_bamboo);
				ec.comment = getEmojiString(FENGYE_U) + "遇一人白首，择一城终老" + getEmojiString(FENGYE_U);
			}
		} else {
			ec.bitmap = BitmapFactory.decodeResource(resources,
					R.mipmap.e_bamboo);
			ec.comment = getEmojiString(FENGYE_U) + "遇一人白首，择一城终老" + getEmojiString(FENGYE_U);
		}
		// Hands back the same ec it was given, with both fields overwritten by whichever branch
		// ran.
		return ec;
	}
}
