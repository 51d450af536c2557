/*
 * Shows training statistics for one user: total hours, how many distinct trainings they have, a
 * list of hours per training, and four histogram charts, all read through DbRecorderHelper
 * queries. onCreateView finds the views and wires up the listeners. onResume reloads the user
 * names into the spinner and rebuilds every panel, and picking a different user rebuilds them
 * again. Each chart refresh reads the selected user, builds a new ChartHistogramHolder, keeps it
 * in a field and starts its chart with it; tapping a chart restarts it with that kept holder.
 * Every refresh returns early while the spinner has no selection, so an empty user list leaves all
 * panels untouched.
 */
package com.gardelia.trainingrecorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utils.MyChartHistogram;
import utils.MySpinnerAdapter;

public class FragmentStatistic extends Fragment implements View.OnClickListener {

    private TextView                mTotalHoursView = null;
    private TextView                mTotalTrCountView = null;
    private ListView                mTrDetailList = null;
    private StatisticTrainingListAdapter mTrListAdapter = null;

    private Spinner                 mUserSpinner = null;

    private MyChartHistogram        mChartClassify = null;
    private MyChartHistogram        mChartGuard = null;
    private MyChartHistogram        mChartTrComment = null;
    private MyChartHistogram        mChartMoney = null;

    /**
     * The data each chart was last started with, kept so onClick can replay it. Each stays null
     * until its refresh method has run with a user selected.
     */
    private MyChartHistogram.ChartHistogramHolder   mClassifyChartHolder = null;
    private MyChartHistogram.ChartHistogramHolder   mGuardChartHolder = null;
    private MyChartHistogram.ChartHistogramHolder   mTrCommentChartHolder = null;
    private MyChartHistogram.ChartHistogramHolder   mMoneyChartHolder = null;

    private ScrollView              mScrollView = null;

    /**
     * Returns the scroll view that holds this page's content, or null before onCreateView has run.
     */
    public ViewGroup getViewGroup(){
        return mScrollView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_statistic, container, false);

        mScrollView = view.findViewById(R.id.statistic_scroll_view);

        mTotalHoursView = view.findViewById(R.id.statistic_total_hours);
        mTotalTrCountView = view.findViewById(R.id.statistic_total_trainings);

        mTrDetailList = view.findViewById(R.id.statistic_trainings_list);
        // The adapter starts with no data, so the list has zero rows until refreshPost supplies
        // the hours per training.
        mTrListAdapter = new StatisticTrainingListAdapter(this.getContext(), null);
        mTrDetailList.setAdapter(mTrListAdapter);

        mUserSpinner = view.findViewById(R.id.statistic_user);


        mUserSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Starts at -1 so the first selection always triggers a refresh. Choosing the position
            // already recorded skips the five refreshes and their database queries.
            int selectedPosition = -1;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(selectedPosition != position){
                    refreshPost();
                    refreshClassifyChart();
                    refreshGuardChart();
                    refreshTrCommentChart();
                    refreshMoneyChart();
                    selectedPosition = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mChartClassify = view.findViewById(R.id.statistic_chart_classify);
        // All four charts share this fragment's onClick, which tells them apart by view id.
        mChartClassify.setOnClickListener(this);

        mChartGuard = view.findViewById(R.id.statistic_chart_guard);
        mChartGuard.setOnClickListener(this);

        mChartTrComment = view.findViewById(R.id.statistic_chart_tr_comment);
        mChartTrComment.setOnClickListener(this);

        mChartMoney = view.findViewById(R.id.statistic_chart_money);
        mChartMoney.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {

        // The spinner exists only after onCreateView. The user names are reloaded on every resume
        // so the spinner matches the database each time the page is shown.
        if (mUserSpinner != null) {
            ArrayList<String> nameList = DbRecorderHelper.getDistinctRows("user");

            //自定义
            MySpinnerAdapter adapter = new MySpinnerAdapter(this.getContext(), nameList);
            //加载适配器
            mUserSpinner.setAdapter(adapter);

            // Refreshing here covers a resume where the spinner keeps the same position, which the
            // listener's position check would otherwise skip.
            refreshPost();
            refreshClassifyChart();
            refreshGuardChart();
            refreshTrCommentChart();
            refreshMoneyChart();
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Replays a chart with the holder its last refresh built, so a tap runs no database query.
        switch (v.getId()){
            case R.id.statistic_chart_classify:
                if(mChartClassify != null){
                    mChartClassify.start(mClassifyChartHolder);
                }
                break;
            case R.id.statistic_chart_guard:
                if(mChartGuard != null){
                    mChartGuard.start(mGuardChartHolder);
                }
                break;
            case R.id.statistic_chart_tr_comment:
                if(mChartTrComment != null){
                    mChartTrComment.start(mTrCommentChartHolder);
                }
                break;
            case R.id.statistic_chart_money:
                if(mChartMoney != null){
                    mChartMoney.start(mMoneyChartHolder);
                }
                break;

        }
    }

    /**
     * Builds one bar per entry of the classify string array. Each bar is coloured by
     * getClassifyColorId and holds the selected user's total hours in that category. A null total
     * becomes 0, so every category keeps a bar.
     */
    private void refreshClassifyChart(){
        if(mChartClassify == null || mUserSpinner.getSelectedItem() == null){
            return;
        }

        mClassifyChartHolder = new MyChartHistogram.ChartHistogramHolder();

        String userStr = mUserSpinner.getSelectedItem().toString();
        // Each key is a bar label and its list holds that bar's sub-values; in this chart every
        // list has exactly one entry.
        ArrayMap<String, ArrayList<MyChartHistogram.SubItemValuesHolder>> datas = new ArrayMap<>();
        List<String> classifyList = Arrays.asList(this.getContext().getResources().getStringArray(R.array.classify));
        ArrayList<MyChartHistogram.SubItemValuesHolder> colorList;
        for(String item : classifyList){
            colorList = new ArrayList<>();
            MyChartHistogram.SubItemValuesHolder holder = new MyChartHistogram.SubItemValuesHolder();
            holder.ColorId = this.getClassifyColorId(item);
            holder.Value = DbRecorderHelper.getTotalHoursWithUserColumn(userStr, "classify", item);
            if(holder.Value == null)
                holder.Value = 0d;
            colorList.add(holder);
            datas.put(item,colorList);
        }
        ArrayMap<String, Integer> title = new ArrayMap<>();
        // Title maps the heading text to its colour resource.
        title.put(this.getContext().getString(R.string.chart_title_classify), R.color.chart_title_classify);
        mClassifyChartHolder.Title = title;
        mClassifyChartHolder.IsHorizontal = true;
        mClassifyChartHolder.EnableAnimation = true;
        mClassifyChartHolder.ItemValuesMap = datas;

        mChartClassify.start(mClassifyChartHolder);
    }

    /**
     * Builds one bar per guard string, all in the single chart_guard colour, from
     * getTotalHoursWithSubStr for the selected user.
     */
    private void refreshGuardChart(){
        if(mChartGuard == null || mUserSpinner.getSelectedItem() == null){
            return;
        }

        mGuardChartHolder = new MyChartHistogram.ChartHistogramHolder();

        String userStr = mUserSpinner.getSelectedItem().toString();
        ArrayMap<String, ArrayList<MyChartHistogram.SubItemValuesHolder>> datas = new ArrayMap<>();
        List<String> guardList = Arrays.asList(this.getContext().getResources().getStringArray(R.array.guard));
        ArrayList<MyChartHistogram.SubItemValuesHolder> colorList;
        for(String item : guardList){
            colorList = new ArrayList<>();
            MyChartHistogram.SubItemValuesHolder holder = new MyChartHistogram.SubItemValuesHolder();
            holder.ColorId = R.color.chart_guard;
            holder.Value = DbRecorderHelper.getTotalHoursWithSubStr(userStr, "guard", item);
            // Unlike the classify chart, entries whose total is null or not above zero get no bar.
            // For example, with three guard strings and hours under only one of them, the chart
            // shows one bar.
            if(holder.Value != null && holder.Value > 0){
                colorList.add(holder);
                datas.put(item,colorList);
            }
        }
        ArrayMap<String, Integer> title = new ArrayMap<>();
        title.put(this.getContext().getString(R.string.chart_title_guard), R.color.chart_title_guard);
        mGuardChartHolder.Title = title;
        mGuardChartHolder.IsHorizontal = true;
        mGuardChartHolder.EnableAnimation = true;
        mGuardChartHolder.ItemValuesMap = datas;

        mChartGuard.start(mGuardChartHolder);
    }

    /**
     * Builds a grouped chart with one group per distinct training name, and inside each group one
     * named value per distinct comment. Each value holds the selected user's hours for that name
     * and comment pair. With 2 names and 3 comments this runs 6 hour queries and yields 2 groups
     * of 3 values, and a pair with no hours is shown as 0.
     */
    private void refreshTrCommentChart(){
        if(mChartTrComment == null || mUserSpinner.getSelectedItem() == null){
            return;
        }

        mTrCommentChartHolder = new MyChartHistogram.ChartHistogramHolder();

        String userStr = mUserSpinner.getSelectedItem().toString();
        ArrayMap<String, ArrayList<MyChartHistogram.SubItemValuesHolder>> data = new ArrayMap<>();

        ArrayList<String> trNameList = DbRecorderHelper.getDistinctRows("name");
        if(trNameList != null){
            for(String itemName : trNameList){
                ArrayList<MyChartHistogram.SubItemValuesHolder> colorList;
                ArrayList<String> trCommentList = DbRecorderHelper.getDistinctRows("comment");
                colorList = new ArrayList<>();
                for(String itemComment : trCommentList){
                    MyChartHistogram.SubItemValuesHolder holder = new MyChartHistogram.SubItemValuesHolder();
                    holder.ColorId = this.getCommentColorId(itemComment);
                    ArrayMap<String,String> conditions = new ArrayMap<>();
                    conditions.put("name", itemName);
                    conditions.put("comment", itemComment);
                    holder.Value = DbRecorderHelper.getTotalHoursWithUserColumns(userStr, conditions);
                    if(holder.Value == null)
                        holder.Value = 0d;
                    // The comment text names this value within its group, because several values
                    // share one group label.
                    holder.Name = itemComment;
                    colorList.add(holder);
                }
                data.put(itemName, colorList);
            }
        }

        ArrayMap<String, Integer> title = new ArrayMap<>();
        title.put(this.getContext().getString(R.string.chart_title_tr_comment), R.color.chart_title_tr_comment);
        mTrCommentChartHolder.Title = title;
        // This is the only vertical chart on the page; the other three are horizontal.
        mTrCommentChartHolder.IsHorizontal = false;
        mTrCommentChartHolder.EnableAnimation = true;
        mTrCommentChartHolder.ItemValuesMap = data;

        mChartTrComment.start(mTrCommentChartHolder);

    }

    /**
     * Builds one money bar per classify category, then one per user. These queries take no user
     * argument, so the selected user only decides whether the chart is built, not what its values
     * are. If a user name equals a category name, the later put replaces that category's bar.
     */
    private void refreshMoneyChart(){
        if(mChartGuard == null || mUserSpinner.getSelectedItem() == null){
            return;
        }

        mMoneyChartHolder = new MyChartHistogram.ChartHistogramHolder();
        ArrayMap<String, ArrayList<MyChartHistogram.SubItemValuesHolder>> datas = new ArrayMap<>();
        ArrayList<MyChartHistogram.SubItemValuesHolder> colorList;
        MyChartHistogram.SubItemValuesHolder holder;

        List<String> classifyList = Arrays.asList(this.getContext().getResources().getStringArray(R.array.classify));
        for(String item : classifyList){
            colorList = new ArrayList<>();
            holder = new MyChartHistogram.SubItemValuesHolder();
            holder.ColorId = this.getClassifyColorId(item);
            holder.Value = DbRecorderHelper.getTotalMoneyWithCondition("classify", item);
            if(holder.Value == null)
                holder.Value = 0d;
            colorList.add(holder);
            datas.put(item,colorList);
        }

        ArrayList<String> userList = DbRecorderHelper.getDistinctRows("user");
        for(String user : userList){
            colorList = new ArrayList<>();
            holder = new MyChartHistogram.SubItemValuesHolder();
            // All user bars share one colour, which sets them apart from the category bars
            // coloured by getClassifyColorId.
            holder.ColorId = R.color.chart_user;
            holder.Value = DbRecorderHelper.getTotalMoneyWithCondition("user", user);
            if(holder.Value == null)
                holder.Value = 0d;
            colorList.add(holder);
            datas.put(user, colorList);
        }

        ArrayMap<String, Integer> title = new ArrayMap<>();
        title.put(this.getContext().getString(R.string.chart_title_money), R.color.chart_title_money);
        mMoneyChartHolder.Title = title;
        mMoneyChartHolder.IsHorizontal = true;
        mMoneyChartHolder.EnableAnimation = true;
        mMoneyChartHolder.ItemValuesMap = datas;

        mChartMoney.start(mMoneyChartHolder);
    }

    /**
     * Fills in the header figures and the per-training list for the selected user. These are the
     * total hours (0.0 when the query returns null), the number of distinct training names, and
     * the hours for each of those names.
     */
    private void refreshPost(){
        if(mUserSpinner.getSelectedItem() != null){
            String userStr = mUserSpinner.getSelectedItem().toString();
            Double totalHours = DbRecorderHelper.getTotalHoursWithUser(userStr);
            mTotalHoursView.setText(String.valueOf(totalHours == null ? 0d : totalHours));

            ArrayList<String> trNames = DbRecorderHelper.getDistinctRows(userStr, "name");
            mTotalTrCountView.setText(String.valueOf(trNames == null ? 0 : trNames.size()));

            ArrayMap<String, Double> trList = new ArrayMap<>();
            if(trNames != null){
                for(String name : trNames){
                    trList.put(name, DbRecorderHelper.getTotalHoursWithUserColumn(userStr, "name", name));
                }
            }
            // The list inside the scroll view is given a fixed height of one row per training so
            // that all rows show. With no trainings, the previous height is left in place.
            if(trList.size() > 0) {
                ViewGroup.LayoutParams params = mTrDetailList.getLayoutParams();
                // A row's height is the pixel size of the name dimension plus 18. If that
                // dimension were 40px, 3 trainings would give 3 × 58 = 174px.
                int rowHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.statistic_trainings_list_name) + 18;
                params.height = rowHeight * trList.size();
                mTrDetailList.setLayoutParams(params);
            }
            // updateData only swaps the map, so this notify call is what redraws the list.
            mTrListAdapter.updateData(trList);
            mTrListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the chart colour for a classify label by comparing it with six localized classify
     * strings. A null label, or any label that matches none of them, gives black.
     */
    private int getClassifyColorId(String classify){
        int colorId = R.color.black;
        if(classify == null)
            return colorId;

        if(classify.equals(this.getContext().getResources().getString(R.string.classify_book))){
            colorId = R.color.chart_classify_book;
        }
        else if(classify.equals(this.getContext().getResources().getString(R.string.classify_li))){
            colorId = R.color.chart_classify_li;
        }
        else if(classify.equals(this.getContext().getResources().getString(R.string.classify_yue))){
            colorId = R.color.chart_classify_yue;
        }
        else if(classify.equals(this.getContext().getResources().getString(R.string.classify_she))){
            colorId = R.color.chart_classify_she;
        }
        else if(classify.equals(this.getContext().getResources().getString(R.string.classify_yu))){
            colorId = R.color.chart_classify_yu;
        }
        else if(classify.equals(this.getContext().getResources().getString(R.string.classify_math))){
            colorId = R.color.chart_classify_math;
        }
        return colorId;
    }

    /**
     * Works the same way for comment labels, comparing against four comment strings. Null or
     * unmatched comments are drawn in black.
     */
    private int getCommentColorId(String comment){
        int colorId = R.color.black;
        if(comment == null)
            return colorId;
        if(comment.equals(this.getContext().getResources().getString(R.string.shi_shi))){
            colorId = R.color.chart_shi_shi;
        }
        else if(comment.equals(this.getContext().getResources().getString(R.string.bu_ke))){
            colorId = R.color.chart_bu_ke;
        }
        else if(comment.equals(this.getContext().getResources().getString(R.string.ti_qian))){
            colorId = R.color.chart_ti_qian;
        }
        else if(comment.equals(this.getContext().getResources().getString(R.string.ti_yan))){
            colorId = R.color.chart_ti_yan;
        }

        return colorId;
    }
}
