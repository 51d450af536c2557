/*
 * Draws a bar chart view with a title, a value axis split into five equal steps, and one group of
 * bars per item, laid out either horizontally or vertically. start() copies the caller's data
 * twice: once as the final values in mItemValuesMap and once as mItemValuesAnimationMap. It then
 * starts HistogramAnimation, which rewrites the animated copy as a fraction of the final values
 * and calls invalidate(). Each onDraw resizes the view's layout height, draws the title, and takes
 * the largest value (at least 10) as the axis maximum. It then draws the grid and the bars from
 * whichever copy is active. Both maps are read by position, so they must keep the same keys in the
 * same order and the same list sizes.
 */
package utils;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;

public class MyChartHistogram extends View {

    private static final int TITLE_TEXT_COLOR = 0xFF0000FF; // 蓝
    private static final int ITEM_TEXT_COLOR = 0xFF000000; // 黑
    private static final int BASE_LINE_COLOR = 0xFF000000; // 黑
    private static final int STEP_LINE_COLOR = 0xFF444444; // 灰
    private static final int STEP_TEXT_COLOR = 0xFF000000; // 黑
    private static final float LINE_BASE_WIDTH = 4.0f; //px
    private static final float LINE_WIDTH = 1.0f; //px
    private static final long ANIMATION_DURATION_MS = 300;
    /**
     * Number of item-text characters reserved for the label column in horizontal mode; the column
     * is TEXT_SIZE_ITEM * 4 pixels wide plus a gap.
     */
    private final static int MAX_TEXT_LENGTH_H = 4;
    private final static int MAX_TEXT_LENGTH_V = 3;
    /**
     * Number of axis intervals, so the loops draw STEPS_NUM + 1 grid lines, for indices 0 through
     * 5.
     */
    private final static int STEPS_NUM = 5;

    /**
     * One bar. Value and ColorId must be non-null, because cloneItemValues unboxes both; a null
     * Name is copied as the text "null" by String.valueOf.
     */
    public static class SubItemValuesHolder {
        public Double Value;
        public Integer ColorId;
        public String Name;
    }

    /**
     * Only the first Title entry is read, as its text and color resource id. A null IsHorizontal
     * or EnableAnimation leaves the current setting unchanged.
     */
    public static class ChartHistogramHolder {
        public ArrayMap<String, Integer> Title; // Key:标题; Value:颜色id
        public ArrayMap<String, ArrayList<SubItemValuesHolder>> ItemValuesMap;
        public Boolean IsHorizontal;
        public Boolean EnableAnimation; // 繁重任务下，建议关闭动画开关
    }

    // 画笔
    private Paint mTextTitlePaint;
    private Paint mTextItemsPaint;
    private Paint mTextStepsPaint;
    private Paint mLineStepsPaint;
    private Paint mRectProgressPaint;

    private Context mContext = null;
    private ArrayMap<String, Integer> mTitle = null;
    private ArrayMap<String, ArrayList<SubItemValuesHolder>> mItemValuesMap = null;
    /**
     * Holds the scaled values during the animation. Created as a separate copy so the animation
     * can overwrite it without losing the final values.
     */
    private ArrayMap<String, ArrayList<SubItemValuesHolder>> mItemValuesAnimationMap = null; // 动画中过程值
    private boolean mIsHorizontal = true;   // True:横向; [False:纵向]
    private boolean mEnableAnimation = true;  // 是否进行动画
    private HistogramAnimation mAnimation;
    /**
     * Field initializers run after super(context) returns, so getContext() inside sp2px and dp2px
     * already has the constructor's context.
     */
    private final int TEXT_SIZE_TITLE = sp2px(24);
    private final int TEXT_SIZE_ITEM = sp2px(14);
    private final int TEXT_SIZE_STEPS_PROGRESS = sp2px(12);

    /**
     * Space reserved right of the horizontal plot, so the value text after the longest bar still
     * fits inside the view.
     */
    private final int H_TEXT_VALUE_WIDTH = TEXT_SIZE_STEPS_PROGRESS * MAX_TEXT_LENGTH_V;   // 用于防止横向条形值太长，导致值显示不完
    private final int MAX_CHART_HEIGHT_V = dp2px(160);
    /**
     * In horizontal mode, this is the total height shared by one item's sub-bars. RECT_WIDTH_V
     * below is the total width shared by one item's sub-bars in vertical mode.
     */
    private final int RECT_WIDTH_H = TEXT_SIZE_ITEM + 2;
    private final int RECT_WIDTH_V = TEXT_SIZE_ITEM * MAX_TEXT_LENGTH_V;
    private final int GAP_ITEMS = dp2px(8);
    private final int GAP_SUB_ITEMS = dp2px(2);
    private final int V_DESCRIPTION_RECT_WIDTH = dp2px(10);
    /**
     * Width of the right-hand legend column in vertical mode: two gaps, room for three label
     * characters, and one swatch.
     */
    private final int V_DESCRIPTION_WIDTH = GAP_ITEMS * 2 + TEXT_SIZE_STEPS_PROGRESS * MAX_TEXT_LENGTH_V + V_DESCRIPTION_RECT_WIDTH;

    public MyChartHistogram(Context context) {
        super(context);

        mContext = context;
        init();
    }

    public MyChartHistogram(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        if (mItemValuesMap != null) {
            // Horizontal height: the title band, then one row of GAP_ITEMS + TEXT_SIZE_ITEM per
            // item, then the step-label row. For example, three items add three rows. In vertical
            // mode the block below overwrites this value.
            int viewHeight = GAP_ITEMS + TEXT_SIZE_TITLE + GAP_ITEMS
                    + (GAP_ITEMS + TEXT_SIZE_ITEM) * mItemValuesMap.size()
                    + GAP_ITEMS
                    + TEXT_SIZE_STEPS_PROGRESS + GAP_ITEMS;

            // getLayoutParams() must be non-null here, so the view has to be attached to a parent
            // with layout params before it draws. Setting them requests a new layout pass.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = viewHeight;
            setLayoutParams(params);
        }

        // Vertical mode uses a fixed height: the title band, the fixed chart height, and two lines
        // of item text for the labels under the baseline.
        if (mIsHorizontal == false) {
            // !!!写死
            int viewHeight = GAP_ITEMS + TEXT_SIZE_TITLE + GAP_ITEMS
                    + MAX_CHART_HEIGHT_V  + GAP_ITEMS
                    + TEXT_SIZE_ITEM * 2;

            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = viewHeight;
            setLayoutParams(params);
        }

        drawTitle(canvas, width);

        // The axis maximum starts at 10, so small or empty data still gets a non-zero scale. For
        // example, values 3 and 42 give a maximum of 42, while values 3 and 7 give 10.
        double maxNumLength = 10;
        ArrayList<String> itemsName = new ArrayList<>();
        if (mItemValuesMap != null) {
            for (String itemName : mItemValuesMap.keySet()) {
                for (SubItemValuesHolder rect : mItemValuesMap.get(itemName)) {
                    // 由于是重叠关系，自身值无需相加即可判断上限
                    maxNumLength = Math.max(maxNumLength, rect.Value.doubleValue());
                }
                // Labels are collected in the map's iteration order. drawRectValue reads the
                // groups by index in the same order, so label i sits beside bar group i.
                itemsName.add(itemName); // 顺便把何物名传过来
            }
        }

        // 画坐标系
        drawX_Y_Coordinate(canvas, width, maxNumLength, itemsName);

        // 画值
        drawRectValue(canvas, width, maxNumLength);
    }

    // 大入口
    public void start(ChartHistogramHolder inData) {
        if (inData != null) {
            mTitle = inData.Title;
            // Each bar is copied here, so later changes the caller makes to its own holders do not
            // reach the chart.
            mItemValuesMap = cloneItemValues(inData.ItemValuesMap);
            mItemValuesAnimationMap = cloneItemValues(mItemValuesMap);
            mIsHorizontal = ((inData.IsHorizontal == null) ? mIsHorizontal : inData.IsHorizontal);
            mEnableAnimation = ((inData.EnableAnimation == null) ? mEnableAnimation : inData.EnableAnimation);
            startAnimation(mAnimation);
        }
    }

    /**
     * Builds new holders and lists for every entry, keeping the key order. A null source returns
     * null, and a null Value or ColorId in any holder throws during unboxing.
     */
    private ArrayMap<String, ArrayList<SubItemValuesHolder>> cloneItemValues(ArrayMap<String, ArrayList<SubItemValuesHolder>> source) {
        ArrayMap<String, ArrayList<SubItemValuesHolder>> outData = null;

        if (source != null) {
            outData = new ArrayMap<>();
            for (String item : source.keySet()) {
                ArrayList<SubItemValuesHolder> subItem = new ArrayList<>();
                for (SubItemValuesHolder v : source.get(item)) {
                    SubItemValuesHolder subItemValuesHolder = new SubItemValuesHolder();
                    subItemValuesHolder.Value = v.Value.doubleValue();
                    subItemValuesHolder.ColorId = v.ColorId.intValue();
                    subItemValuesHolder.Name = String.valueOf(v.Name);
                    subItem.add(subItemValuesHolder);
                }
                outData.put(item, subItem);
            }
        }

        return outData;
    }

    private void drawTitle(Canvas canvas, int width) {
        mTextTitlePaint.setTextAlign(Paint.Align.CENTER);
        // The title is drawn 10 px smaller than the band reserved for it, centered horizontally on
        // width / 2.
        mTextTitlePaint.setTextSize(TEXT_SIZE_TITLE - 10);
        mTextTitlePaint.setStyle(Paint.Style.FILL);
        mTextTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);

        mTextTitlePaint.setAntiAlias(true);
        // A solid blur of radius 5 thickens the title glyphs. A new filter is created on every
        // draw.
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.SOLID);    // 设置滤镜
        mTextTitlePaint.setMaskFilter(blurMaskFilter);

        if (mTitle != null) {
            // The first Title value is treated as a color resource id and resolved through the
            // context's resources.
            mTextTitlePaint.setColor(mContext.getResources().getColor(mTitle.valueAt(0).intValue()));
            canvas.drawText(mTitle.keyAt(0), width / 2, (GAP_ITEMS + TEXT_SIZE_TITLE / 2), mTextTitlePaint);
        } else {
            canvas.drawText("< 空 >", width / 2, (GAP_ITEMS + TEXT_SIZE_TITLE / 2), mTextTitlePaint);
        }
    }

    private void drawX_Y_Coordinate(Canvas canvas, int width, double maxInputNum, ArrayList<String> itemsName) {
        // Axis value per grid line. A maximum of 42 gives a step of 8.4, so the labels run 0, 8.4,
        // 16.8, up to 42.
        float step = (float)maxInputNum / STEPS_NUM;

        mTextItemsPaint.setTextSize(TEXT_SIZE_ITEM - 2);
        mTextItemsPaint.setStyle(Paint.Style.FILL);
        mTextItemsPaint.setAntiAlias(true);
        mTextStepsPaint.setTextSize(TEXT_SIZE_STEPS_PROGRESS - 2);
        mTextStepsPaint.setStyle(Paint.Style.FILL);
        mTextStepsPaint.setAntiAlias(true);

        if (mIsHorizontal == true) {
            mTextStepsPaint.setTextAlign(Paint.Align.CENTER);
            int chart_vertical_x = TEXT_SIZE_ITEM * MAX_TEXT_LENGTH_H + GAP_ITEMS; // 自定义对应
            int chart_horizon_y = GAP_ITEMS + TEXT_SIZE_TITLE + GAP_ITEMS;
            // Uses at least one row, so the grid lines keep a visible height when there are no
            // items.
            int total_vertical_length = (itemsName.size() == 0) ? 1 : itemsName.size();
            int chart_vertical_length = (GAP_ITEMS + TEXT_SIZE_ITEM) * total_vertical_length;
            // Pixel spacing between vertical grid lines. drawRectValue uses the same plot width,
            // so a bar equal to the maximum ends near the last line; integer division can leave it
            // a few pixels short.
            int chart_horizon_separate_step = (width - chart_vertical_x - GAP_ITEMS - H_TEXT_VALUE_WIDTH) / STEPS_NUM;

            for (int i = 0; i < STEPS_NUM + 1; i++) {
                int name_text_origin_x = i * chart_horizon_separate_step + chart_vertical_x;
                int name_text_origin_y = chart_horizon_y + chart_vertical_length;

                canvas.drawText(MyUtils.toShortString(i * step), name_text_origin_x, name_text_origin_y + GAP_ITEMS + TEXT_SIZE_STEPS_PROGRESS / 2, mTextStepsPaint);

                if (i == 0) {
                    mLineStepsPaint.setStrokeWidth(LINE_BASE_WIDTH);
                    mLineStepsPaint.setColor(BASE_LINE_COLOR);
                    canvas.drawLine(name_text_origin_x, chart_horizon_y, name_text_origin_x, name_text_origin_y, mLineStepsPaint);
                    continue;
                }

                mLineStepsPaint.setStrokeWidth(LINE_WIDTH);
                mLineStepsPaint.setColor(STEP_LINE_COLOR); // 灰色
                canvas.drawLine(name_text_origin_x, chart_horizon_y, name_text_origin_x, name_text_origin_y, mLineStepsPaint);
            }

            mTextItemsPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < itemsName.size(); i++) {
                int name_text_origin_x = chart_vertical_x - GAP_ITEMS;
                // Baseline of item i's label, right-aligned just left of the axis and placed
                // within that item's row.
                int name_text_origin_y = chart_horizon_y + (GAP_ITEMS + TEXT_SIZE_ITEM) * i + TEXT_SIZE_ITEM + GAP_ITEMS / 2;

                canvas.drawText(itemsName.get(i), name_text_origin_x, name_text_origin_y, mTextItemsPaint);
            }
        } else {
            mTextStepsPaint.setTextAlign(Paint.Align.RIGHT);
            // 这里只会对纵向刻度数量进行合理化处理
            int chart_vertical_x = TEXT_SIZE_ITEM * MAX_TEXT_LENGTH_V + GAP_ITEMS;
            // Length of each horizontal grid line, leaving four item-text widths free on the right
            // for the legend.
            int chart_vertical_length = width - chart_vertical_x - TEXT_SIZE_ITEM * 4;
            // Integer pixel spacing between grid lines, over a fixed chart height of 160 dp.
            int chart_vertical_separate_step = MAX_CHART_HEIGHT_V / STEPS_NUM;
            int chart_horizon_y = GAP_ITEMS + TEXT_SIZE_TITLE + GAP_ITEMS + MAX_CHART_HEIGHT_V;

            for (int i = 0; i < STEPS_NUM + 1; i++) {
                int name_text_origin_x = chart_vertical_x - GAP_ITEMS;
                // Lines are drawn upward from the baseline, so step i sits i spacings above it.
                int name_text_origin_y = chart_horizon_y - i * chart_vertical_separate_step;

                int chart_horizon_length = chart_vertical_x + chart_vertical_length; // 自定义对应

                canvas.drawText(MyUtils.toShortString(i * step), name_text_origin_x, name_text_origin_y + TEXT_SIZE_STEPS_PROGRESS / 3, mTextStepsPaint);

                if (i == 0) {
                    mLineStepsPaint.setStrokeWidth(LINE_BASE_WIDTH);
                    mLineStepsPaint.setColor(BASE_LINE_COLOR);
                    canvas.drawLine(chart_vertical_x, name_text_origin_y, chart_horizon_length, name_text_origin_y, mLineStepsPaint);
                    continue;
                }

                mLineStepsPaint.setStrokeWidth(LINE_WIDTH);
                mLineStepsPaint.setColor(STEP_LINE_COLOR); // 灰色
                canvas.drawLine(chart_vertical_x, name_text_origin_y, chart_horizon_length, name_text_origin_y, mLineStepsPaint);
            }

            mTextItemsPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < itemsName.size(); i++) {
                // Centers item i's label under its column, which is RECT_WIDTH_V wide and
                // separated from the next by GAP_ITEMS.
                int name_text_origin_x = (GAP_ITEMS + RECT_WIDTH_V) * i + chart_vertical_x + GAP_ITEMS + RECT_WIDTH_V / 2;
                int name_text_origin_y = chart_horizon_y + GAP_ITEMS + TEXT_SIZE_ITEM / 2;

                canvas.drawText(itemsName.get(i), name_text_origin_x, name_text_origin_y, mTextItemsPaint);
            }
        }
    }

    private void drawRectValue(Canvas canvas, int width, double maxInputNum) {
        if (mItemValuesMap != null) {
            // Reads the animated copy while animation is enabled, and the final copy otherwise.
            // The chosen copy is cloned again, so drawing uses a snapshot of the values.
            ArrayMap<String, ArrayList<SubItemValuesHolder>> cloneItemValues = new ArrayMap<>();
            if (mEnableAnimation) {
                cloneItemValues = cloneItemValues(mItemValuesAnimationMap);
            } else {
                cloneItemValues = cloneItemValues(mItemValuesMap);
            }

            mRectProgressPaint.setAntiAlias(true);
            mRectProgressPaint.setStyle(Paint.Style.FILL);
            mRectProgressPaint.setTextAlign(Paint.Align.LEFT);

            if (mIsHorizontal == true) {
                // 这里只会对横向条形内容进行合理化处理
                int chart_vertical_x = TEXT_SIZE_ITEM * MAX_TEXT_LENGTH_H + GAP_ITEMS;
                int chart_horizon_y = GAP_ITEMS + TEXT_SIZE_TITLE + GAP_ITEMS;

                for (int i = 0; i < cloneItemValues.size(); i++) {
                    int rectNumSameRow = cloneItemValues.valueAt(i).size();
                    // Splits the row among its sub-bars. RECT_WIDTH_H 16 with 2 sub-bars and gap 2
                    // gives 16 / 2 - 2 = 6 px each. An empty list draws no bars, and many
                    // sub-bars can drive the height to zero or below.
                    int rectHeightSame = RECT_WIDTH_H / Math.max(rectNumSameRow, 1) - GAP_SUB_ITEMS * (rectNumSameRow - 1);

                    for (int j = 0; j < rectNumSameRow; j++) {
                        // Bar length is proportional to the value over the same plot width as the
                        // grid. For example, 21 with a maximum of 42 fills half the width.
                        int rectWidth = (int)(cloneItemValues.valueAt(i).get(j).Value.floatValue() / maxInputNum * (width - chart_vertical_x - GAP_ITEMS - H_TEXT_VALUE_WIDTH));
                        Rect rect = new Rect();
                        rect.left = chart_vertical_x;
                        // Row i starts one row height lower per item. Sub-bar j is stacked below
                        // the earlier sub-bars in that row, each one bar height plus GAP_SUB_ITEMS
                        // further down.
                        rect.top = (GAP_ITEMS + TEXT_SIZE_ITEM) * i + chart_horizon_y + (GAP_SUB_ITEMS + rectHeightSame) * j + GAP_ITEMS / 2 + 1;
                        rect.right = rect.left + rectWidth;
                        rect.bottom = rect.top + rectHeightSame;

                        // When ColorId is null, the paint keeps whatever color was set last.
                        if (cloneItemValues.valueAt(i).get(j).ColorId != null) {
                            mRectProgressPaint.setColor(mContext.getResources().getColor(cloneItemValues.valueAt(i).get(j).ColorId.intValue()));
                        }
                        canvas.drawRect(rect, mRectProgressPaint);
                        // The value text scales with the sub-bar height and is drawn just past the
                        // bar's right end.
                        mRectProgressPaint.setTextSize(rectHeightSame - 2);
                        canvas.drawText(MyUtils.toShortString(cloneItemValues.valueAt(i).get(j).Value), rect.right + GAP_ITEMS / 2, rect.bottom - 5, mRectProgressPaint);
                    }
                }
            } else {
                // 这里只会对纵向条形内容进行合理化处理
                int chart_vertical_x = TEXT_SIZE_ITEM * MAX_TEXT_LENGTH_V + GAP_ITEMS;
                int chart_horizon_y = GAP_ITEMS + TEXT_SIZE_TITLE + GAP_ITEMS + MAX_CHART_HEIGHT_V;

                for (int i = 0; i < cloneItemValues.size(); i++) {
                    int rectNumSameColumn = cloneItemValues.valueAt(i).size();
                    // Splits the column width among the sub-bars, the same way the horizontal
                    // branch splits the row height.
                    int rectWidthSame = RECT_WIDTH_V / Math.max(rectNumSameColumn, 1) - GAP_SUB_ITEMS * (rectNumSameColumn - 1);
                    for (int j = 0; j < rectNumSameColumn; j++) {

                        // Bar height is proportional to the value over the fixed chart height. For
                        // example, 42 with a maximum of 42 reaches the top grid line.
                        int rectHeight = (int) (cloneItemValues.valueAt(i).get(j).Value.floatValue() / maxInputNum * MAX_CHART_HEIGHT_V);

                        Rect rect = new Rect();
                        rect.left = (GAP_ITEMS + RECT_WIDTH_V) * i + chart_vertical_x + (GAP_SUB_ITEMS + rectWidthSame) * j + GAP_ITEMS;
                        rect.top = chart_horizon_y - rectHeight;
                        rect.right = rect.left + rectWidthSame;
                        rect.bottom = chart_horizon_y;



                        if (cloneItemValues.valueAt(i).get(j).ColorId != null) {
                            mRectProgressPaint.setColor(mContext.getResources().getColor(cloneItemValues.valueAt(i).get(j).ColorId.intValue()));
                        }
                        canvas.drawRect(rect, mRectProgressPaint);
                        mRectProgressPaint.setTextAlign(Paint.Align.CENTER);
                        mRectProgressPaint.setTextSize(TEXT_SIZE_STEPS_PROGRESS - 2);
                        // The value label is centered over the bar, half a gap above its top edge.
                        canvas.drawText(MyUtils.toShortString(cloneItemValues.valueAt(i).get(j).Value), rect.left + rectWidthSame / 2 - 2, rect.top - GAP_ITEMS / 2, mRectProgressPaint);
                    }
                    // 画纵向表述点位
                    {
                        // Legend height: one swatch plus one gap per sub-bar. It is centered on
                        // the middle of the chart height.
                        int descriptionRectHeightLength = (V_DESCRIPTION_RECT_WIDTH + GAP_ITEMS) * rectNumSameColumn;
                        int descriptionRectOriginX = width - V_DESCRIPTION_WIDTH + GAP_ITEMS * 2;
                        int descriptionRectOriginY = chart_horizon_y - MAX_CHART_HEIGHT_V / 2 - descriptionRectHeightLength / 2;
                        // The legend is drawn for every item at the same position, so each later
                        // item's swatches and names paint over the earlier ones.
                        for (int j = 0; j < rectNumSameColumn; j++) {
                            Rect rect = new Rect();
                            rect.left = descriptionRectOriginX;
                            rect.top = (GAP_ITEMS + V_DESCRIPTION_RECT_WIDTH) * j + descriptionRectOriginY;
                            rect.right = rect.left + V_DESCRIPTION_RECT_WIDTH;
                            rect.bottom = rect.top + V_DESCRIPTION_RECT_WIDTH;

                            if (cloneItemValues.valueAt(i).get(j).ColorId != null) {
                                mRectProgressPaint.setColor(mContext.getResources().getColor(cloneItemValues.valueAt(i).get(j).ColorId.intValue()));
                                canvas.drawRect(rect, mRectProgressPaint);

                                // The paint switches to grey for the legend text. The next bar
                                // only gets its own color back when its ColorId is set.
                                mRectProgressPaint.setColor(STEP_LINE_COLOR);
                                mRectProgressPaint.setTextAlign(Paint.Align.LEFT);
                                mRectProgressPaint.setTextSize(V_DESCRIPTION_RECT_WIDTH);
                                canvas.drawText(cloneItemValues.valueAt(i).get(j).Name, rect.right + GAP_ITEMS / 2, rect.bottom, mRectProgressPaint);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the paints and the animation once per view. Each draw method resets the size, style
     * and alignment it needs before using its paint.
     */
    private void init() {
        mTextTitlePaint = new Paint();
        mTextItemsPaint = new Paint();
        mTextStepsPaint = new Paint();

        mTextTitlePaint.setColor(TITLE_TEXT_COLOR); // 蓝
        mTextItemsPaint.setColor(STEP_TEXT_COLOR);
        mTextStepsPaint.setColor(STEP_TEXT_COLOR);

        mLineStepsPaint = new Paint();
        mRectProgressPaint = new Paint();
        mLineStepsPaint.setColor(BASE_LINE_COLOR);
        mRectProgressPaint.setColor(0xFF0000FF);

        mAnimation = new HistogramAnimation();
        mAnimation.setDuration(ANIMATION_DURATION_MS); // 动画持续时间
    }

    /**
     * Rewrites mItemValuesAnimationMap in place on every animation frame, indexing it and
     * mItemValuesMap by the same positions.
     */
    private class HistogramAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            if (mItemValuesMap != null && mItemValuesAnimationMap != null) {

                // Before the end, each value is the final value times the interpolated time. For
                // example, a final value of 40 at time 0.25 becomes 10.
                if (interpolatedTime < 1.0f) {

                    for (int ii = 0; ii < mItemValuesAnimationMap.size(); ii++) {
                        int rectNumSameRow = mItemValuesAnimationMap.valueAt(ii).size();

                        for (int j = 0; j < rectNumSameRow; j++) {
                            mItemValuesAnimationMap.valueAt(ii).get(j).Value = interpolatedTime * mItemValuesMap.valueAt(ii).get(j).Value;
                        }
                    }
                } else {

                    // At the end, the exact final values are copied over, so the chart settles on
                    // them rather than on a rounded product.
                    for (int ii = 0; ii < mItemValuesAnimationMap.size(); ii++) {
                        int rectNumSameRow = mItemValuesAnimationMap.valueAt(ii).size();

                        for (int j = 0; j < rectNumSameRow; j++) {
                            mItemValuesAnimationMap.valueAt(ii).get(j).Value = mItemValuesMap.valueAt(ii).get(j).Value;
                        }
                    }
                }

                // Requests onDraw so the new values appear in the current frame.
                invalidate();
            }
        }
    }

    /**
     * Delegates to MyUtils with the view's context; sp2px below does the same for sp values.
     */
    private int dp2px(int dp) {
        return MyUtils.dp2px(getContext(), dp);
    }

    private int sp2px(int sp) {
        return MyUtils.sp2px(getContext(), sp);
    }
}
