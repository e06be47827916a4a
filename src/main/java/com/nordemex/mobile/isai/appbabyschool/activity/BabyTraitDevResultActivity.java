/*
 * Shows one child's trait development results under three tabs: a nine-row chart comparing home
 * and school answers, the home quiz results, and the school quiz results with their suggestion
 * checkboxes. onCreate reads the login user into fields, builds the views, then hands the
 * launching intent to onNewIntent, which fills the child header, selects the chart tab and starts
 * loadData. When the server answer arrives, loadData splits the results into a home list and a
 * school list by quest type and passes them to drawChart and setResult. A teacher ticking a
 * suggestion writes the flag into the shown item and posts it through updateSuggestion, while
 * parents get the same lists read-only and in pink rather than blue styling.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.CustomBabyChart;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyTraitDevResult;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyTraitDevResultItem;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyTraitSuggestion;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BabyTraitDevResultActivity extends BaseActivity{

    /**
     * Intent extra key for the Serializable BabyStudent; onNewIntent reads its name, age, picture
     * and id straight away, so launching intents need to carry it.
     */
    public static final String EXTRA_NAME_BABY_STUDENT= "EXTRA_NAME_BABY_STUDENT";

    private BabyStudent mBabyStudent;

    /**
     * True when the login user's level is 2; it picks pink styling, makes the home list the
     * chart's title source, hides unticked suggestions and makes the suggestion checkboxes
     * read-only.
     */
    private boolean mForParent;
    private String mApiToken;
    private long mUserId;
    private int mSchoolId;
    private RadioGroup mTabRg;
    private ImageView mBabyImg;
    private TextView mBabyNameTv, mBabyAgeTv;

    private LinearLayout mChartLl,mChartList, mHomeResultLl, mSchoolResultLl;
    private FrameLayout mInCompletedFrame;

    /**
     * Reset to fresh empty lists on each onNewIntent and then replaced by the server lists; either
     * one becomes null if the server sends a null result list, which isQuizDone and setResult
     * treat as not done.
     */
    private List<BabyTraitDevResultItem> mHomeResultList, mSchoolResultList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_trait_dev_result);
        // These fields are set before initView because initView picks the pink or blue header and
        // tab backgrounds from mForParent.
        mForParent = BabyTraitDevResultActivity.this.getLoginUser().userLevel == 2;
        mUserId = BabyTraitDevResultActivity.this.getLoginUser().userId;
        mSchoolId = BabyTraitDevResultActivity.this.getLoginUser().schoolId;
        mApiToken = BabyTraitDevResultActivity.this.getLoginUser().apiToken.token;
        initView();
        // The first intent goes through the same path as later ones, so all per-child setup lives
        // in onNewIntent.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setHeaderTitle(getString(R.string.baby_trait_development));
        hiddenHeaderRightBtn();
        // Cleared here so a new child never shows the previous child's lists while its own load is
        // in flight.
        mHomeResultList = new ArrayList<>();
        mSchoolResultList = new ArrayList<>();
        mBabyStudent = (BabyStudent)intent.getSerializableExtra(EXTRA_NAME_BABY_STUDENT);
        mBabyNameTv.setText(mBabyStudent.studentName);
        mBabyAgeTv.setText(Html.fromHtml(getResources().getString(R.string.baby_age_orange_text_color,mBabyStudent.age)));
        Glide.with(this)
                .load(ApiHelper.getImgUrl(mBabyStudent.imgUrl))
                .override(600,600)
                .into(mBabyImg);
        // Clearing first makes the check below a real change, so the listener fires and lays out
        // the chart tab even when that tab was already selected from an earlier intent.
        mTabRg.clearCheck();
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                updateTabPosition(checkedId);
            }
        });
        // Tab visibility is decided only when a tab is picked, from whatever lists are held at
        // that moment.
        mTabRg.check(R.id.baby_trait_dev_chart_analysis_rb);
        loadData();
    }

    private void loadData(){
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService()
                .getBabyTraitDevResult(mSchoolId,mUserId,mBabyStudent.studentId,mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<BabyTraitDevResult>>(getApplicationContext(),true) {
                    @Override
                    public void onNext(List<BabyTraitDevResult> babyTraitDevResults) {
                        // A null body leaves the lists and panels as they were.
                        if(babyTraitDevResults==null){
                            return;
                        }
                        for(BabyTraitDevResult result : babyTraitDevResults){
                            // Quest type "2" is the home quiz and "3" the school quiz; any other
                            // type is ignored, and a type that is absent leaves its list empty.
                            switch (result.questType){
                                case "2": mHomeResultList = result.questResult; break;
                                case "3": mSchoolResultList = result.questResult; break;
                            }
                        }
                        // All three views rebuild from scratch, so a second load replaces the
                        // earlier rows rather than adding to them.
                        drawChart(mHomeResultList,mSchoolResultList);
                        setResult(mHomeResultLl,mHomeResultList,false);
                        setResult(mSchoolResultLl,mSchoolResultList,true);
                    }
                });
    }

    /**
     * Builds exactly nine rows by index. The viewer's own list supplies the titles: the home list
     * for parents, the school list for teachers. That list must hold at least nine items, and
     * until that quiz is done the chart stays empty. The other side may be empty, in which case
     * its row parts are blanked.
     */
    private void drawChart(List<BabyTraitDevResultItem> homeResultList
            ,List<BabyTraitDevResultItem> teacherResultList){
        // Cleared before the guard so an early return leaves no rows from an earlier load.
        mChartList.removeAllViews();
        if(!isQuizDone(mForParent?homeResultList:teacherResultList)){
            return;
        }
        for(int i=0;i<9;i++){
            // Rows pair the two sides by index only, so row i shows item i of each list.
            BabyTraitDevResultItem homeResult =
                    isQuizDone(homeResultList)?homeResultList.get(i):null;
            BabyTraitDevResultItem teacherResult =
                    isQuizDone(teacherResultList)?teacherResultList.get(i):null;
            View chartItemView = LayoutInflater.from(this)
                    .inflate(R.layout.list_item_baby_dev_chart_analysis,null);
            TextView titleTv = (TextView)chartItemView.findViewById(R.id.trait_title_tv);
            CustomBabyChart babyChart = (CustomBabyChart)chartItemView
                    .findViewById(R.id.custom_baby_chart);
            TextView parentTextView = (TextView)chartItemView.findViewById(R.id.parent_result_tv);
            TextView teacherTextView = (TextView)chartItemView.findViewById(R.id.teacher_result_tv);

            // Here the home item is never null, because the guard above proved the home list
            // non-empty; the teacher branch relies on the same guard for the school list.
            if(mForParent){
                titleTv.setText(homeResult.traitDevTypeName);
                parentTextView.setText(homeResult.traitDevTypeItemDescription);
                teacherTextView.setText(teacherResult==null?"":teacherResult.traitDevTypeItemDescription);
                // INVISIBLE rather than GONE keeps the missing side's space in the row.
                chartItemView.findViewById(R.id.teacher_view).setVisibility(teacherResult==null?View.INVISIBLE:View.VISIBLE);

                // The side with no answer is passed to the chart as an empty string.
                babyChart.setScoreRange(homeResult.traitDevTypeItem,
                        teacherResult==null?"":teacherResult.traitDevTypeItem);
            } else {
                titleTv.setText(teacherResult.traitDevTypeName);
                parentTextView.setText(homeResult==null?"":homeResult.traitDevTypeItemDescription);
                teacherTextView.setText(teacherResult.traitDevTypeItemDescription);
                chartItemView.findViewById(R.id.parent_view).setVisibility(homeResult==null?View.INVISIBLE:View.VISIBLE);

                babyChart.setScoreRange(homeResult==null?"":homeResult.traitDevTypeItem,
                        teacherResult.traitDevTypeItem);
            }

            mChartList.addView(chartItemView);
        }
    }

    /**
     * Fills one results panel with a card per item; isTeacher is true only for the school list, so
     * only school cards get suggestion checkboxes.
     */
    private void setResult(LinearLayout listContainer,List<BabyTraitDevResultItem> itemList,
                           boolean isTeacher){
        // A null list leaves the panel's earlier cards in place, while an empty list clears it.
        if(itemList==null){
            return;
        }
        listContainer.removeAllViews();
        for(BabyTraitDevResultItem item : itemList){
            View resultItemView = LayoutInflater.from(BabyTraitDevResultActivity.this)
                    .inflate(R.layout.list_item_baby_dev_performance,null);
            TextView titleTv = (TextView)resultItemView.findViewById(R.id.trait_title_tv);
            TextView descriptionTv = (TextView)resultItemView.findViewById(R.id.trait_description_tv);
            TextView suggestionTv = (TextView)resultItemView.findViewById(R.id.trait_suggestion_tv);
            final LinearLayout teacherSuggestionLl = (LinearLayout)resultItemView
                    .findViewById(R.id.teacher_suggestion_ll);
            final LinearLayout suggestionListLl = (LinearLayout)resultItemView
                    .findViewById(R.id.suggestion_list_ll);

            titleTv.setText(item.traitDevTypeName);
            descriptionTv.setText(item.traitDevTypeDescription);
            suggestionTv.setText(item.traitDevTypeItemName);
            // Hidden by default; only a school card with suggestions to list can show it.
            teacherSuggestionLl.setVisibility(View.GONE);
            if(isTeacher){
                List<BabyTraitSuggestion> suggestionList = item.suggestOptionList;
                if(suggestionList!=null && suggestionList.size()>0){
                    int teacherSuggestionCount = 0;
                    suggestionListLl.removeAllViews();
                    for(BabyTraitSuggestion suggestion : suggestionList){
                        // Parents see only the suggestions the teacher ticked.
                        if(mForParent && !suggestion.teacherChecked){
                            continue;
                        }

                        View suggestionView = LayoutInflater.from(BabyTraitDevResultActivity.this)
                                .inflate(R.layout.list_item_baby_trait_result_suggestion,null);
                        CheckBox checkBox = (CheckBox)suggestionView.findViewById(R.id.suggest_cb);
                        // Only teachers can change a suggestion; parents see disabled boxes.
                        checkBox.setEnabled(!mForParent);
                        checkBox.setText(suggestion.suggestOptionName);
                        // setChecked runs before the listener is attached, so setting the initial
                        // state does not post an update.
                        checkBox.setChecked(suggestion.teacherChecked);
                        // The tag carries the suggestion so the shared listener knows which one to
                        // update.
                        checkBox.setTag(suggestion);
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton,
                                                         boolean isChecked) {
                                BabyTraitSuggestion suggestion =
                                        (BabyTraitSuggestion)compoundButton.getTag();
                                // Writes into the list item itself, so the model stays in line
                                // with the box before the request is sent.
                                suggestion.teacherChecked = isChecked;
                                updateSuggestion(suggestion);
                            }
                        });
                        if(suggestion.teacherChecked){
                            teacherSuggestionCount++;
                        }
                        suggestionListLl.addView(suggestionView);
                    }
                    // For example, a parent viewing a card whose three suggestions are all
                    // unticked sees no suggestion block, while a teacher sees it whenever the list
                    // is non-empty.
                    teacherSuggestionLl.setVisibility(mForParent && teacherSuggestionCount==0
                            ?View.GONE:View.VISIBLE);
                }
            }
            listContainer.addView(resultItemView);
        }
    }

    /**
     * Posts one suggestion's ticked state together with the school, child and user ids; the
     * request runs on the io scheduler, and a non-null reply shows the save toast on the main
     * thread.
     */
    private void updateSuggestion(BabyTraitSuggestion suggestion){
        BodyParam.BabyTraitSuggestion body = new BodyParam.BabyTraitSuggestion();
        body.schoolId=mSchoolId;
        body.studentId=mBabyStudent.studentId;
        body.userId=mUserId;
        body.traitDevTypeCode = suggestion.traitDevTypeCode;
        body.traitDevTypeItem = suggestion.traitDevTypeItem;
        body.suggestOptionId = suggestion.suggestOptionId;
        body.apiToken = mApiToken;
        body.teacherChecked = suggestion.teacherChecked;
        ApiHelper.getApiService()
                .updateBabyTraitSuggestion(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(),true) {
                    @Override
                    public void onNext(RequestResult<String> result) {
                        if(result==null){
                            return;
                        }
                        Tool.toastMsg(BabyTraitDevResultActivity.this,R.string.save);
                    }
                });
    }

    /**
     * A quiz counts as done when its list is non-null and holds at least one item.
     */
    private boolean isQuizDone(List<BabyTraitDevResultItem> itemList){
        return itemList != null && itemList.size()>0;
    }

    /**
     * Shows the panel for the picked tab; for the home and school tabs the incomplete-quiz frame
     * takes the panel's place when its list is empty or null. Ids other than the three tabs, such
     * as the -1 from clearCheck, change nothing.
     */
    private void updateTabPosition(int id){
        switch (id){
            case R.id.baby_trait_dev_chart_analysis_rb:
                mChartLl.setVisibility(View.VISIBLE);
                mHomeResultLl.setVisibility(View.GONE);
                mSchoolResultLl.setVisibility(View.GONE);
                mInCompletedFrame.setVisibility(View.GONE);
                break;
            case R.id.baby_trait_dev_home_performance_rb:
                mChartLl.setVisibility(View.GONE);
                mHomeResultLl.setVisibility(isQuizDone(mHomeResultList)?View.VISIBLE:View.GONE);
                mSchoolResultLl.setVisibility(View.GONE);
                mInCompletedFrame.setVisibility(isQuizDone(mHomeResultList)?View.GONE:View.VISIBLE);
                break;
            case R.id.baby_trait_dev_school_performance_rb:
                mChartLl.setVisibility(View.GONE);
                mHomeResultLl.setVisibility(View.GONE);
                mSchoolResultLl.setVisibility(isQuizDone(mSchoolResultList)?View.VISIBLE:View.GONE);
                mInCompletedFrame.setVisibility(isQuizDone(mSchoolResultList)?View.GONE:View.VISIBLE);
                break;
        }
    }

    @Override
    public void initView() {
        ViewStub headerStub = (ViewStub) findViewById(R.id.header_layout_stub);
        // The header stub is filled with the pink header for parents and the blue one for everyone
        // else.
        headerStub.setLayoutResource(mForParent
                ?R.layout.inc_header_baby_pink:R.layout.inc_header_baby_blue);
        headerStub.inflate();
        mTabRg = (RadioGroup) findViewById(R.id.baby_trait_dev_rg);
        mBabyImg = (ImageView) findViewById(R.id.baby_img);
        mBabyNameTv = (TextView) findViewById(R.id.baby_name_tv);
        mBabyAgeTv = (TextView) findViewById(R.id.baby_age_tv);
        mChartLl = (LinearLayout) findViewById(R.id.baby_trait_dev_tab_chart_analysis_ll);
        mChartList = (LinearLayout) findViewById(R.id.baby_trait_dev_chart_list);
        mHomeResultLl = (LinearLayout) findViewById(R.id.baby_trait_dev_home_performance_list);
        mSchoolResultLl = (LinearLayout) findViewById(R.id.baby_trait_dev_school_performance_list);
        mInCompletedFrame = (FrameLayout) findViewById(R.id.in_completed_frame);

        findViewById(R.id.border_bg).setBackgroundResource(mForParent
                ?R.drawable.baby_pink_round_border:R.drawable.baby_blue_round_border);
        findViewById(R.id.baby_trait_dev_chart_analysis_rb).setBackgroundResource(mForParent
                ?R.drawable.baby_dev_pink_tab:R.drawable.baby_dev_blue_tab);
        findViewById(R.id.baby_trait_dev_home_performance_rb).setBackgroundResource(mForParent
                ?R.drawable.baby_dev_pink_tab:R.drawable.baby_dev_blue_tab);
        findViewById(R.id.baby_trait_dev_school_performance_rb).setBackgroundResource(mForParent
                ?R.drawable.baby_dev_pink_tab:R.drawable.baby_dev_blue_tab);
        // The base initView runs last, once the header has been inflated into the stub.
        super.initView();
    }
}
