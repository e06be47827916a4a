/*
 * Shows the results of one poll passed in the launching intent: a header with status, vote type,
 * subject, date range and a count, then two tabs listing voters grouped by chosen item and members
 * who have not voted. A right-side sliding menu holds a target picker fragment, and choosing a
 * target there reloads the results filtered by that target's id. Lifecycle, content-view and key
 * calls are forwarded to a SlidingActivityHelper, so the helper must exist before any content view
 * is set. Results come from an Rx request run on the io scheduler and are applied on the main
 * thread.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.QuestResultListAdapter;
import com.nordemex.mobile.isai.appbabyschool.fragment.BaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PickMsgTargetListFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.Quest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuestResultActivity extends BaseActivity implements SlidingActivityBase, BaseFragment.OnFragmentInteractionListener, View.OnClickListener, PickMsgTargetListFragment.Callback {
	public static final String EXTRA_QUEST = "EXTRA_QUEST";
	/**
	 * Formats each end of the duration line as year/month/day with slashes in the default locale.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
	private SlidingActivityHelper mHelper;
	private Quest mQuest;
	/**
	 * True only when the quest's end time is later than the moment onCreate runs; it only picks
	 * the status label.
	 */
	private boolean mInVoting;
	private SlidingMenu mSlidingMenu;
	private PickMsgTargetListFragment mMainmenuList;
	private LinearLayout mPickClassLl;
	private TextView mClassNameTv;
	private TextView mStatusTv;
	private TextView mVoteCountTv;
	private TextView mDurationTv;
	private RadioGroup mTabRg;
	/**
	 * Count shown on the voted tab; it starts from the intent's quest and is replaced after each
	 * load by the adapter's own count.
	 */
	private int mVoteCount;
	private ExpandableListView mVotedList;
	private ListView mNoVoteList;
	private TextView mTitleTv;
	/**
	 * Target picked in the sliding menu; it stays null until onDone gets a non-empty selection,
	 * and while null the request sends 0 as the target id.
	 */
	private MsgTarget mMsgTarget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper has to be created before setContentView below, because the overridden
		// setContentView registers the view with it.
		mHelper = new SlidingActivityHelper(this);
		mHelper.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quest_result);
		setBehindContentView(R.layout.sliding_main_menu);
		FragmentTransaction transaction;

		// On first creation the picker fragment is added; after recreation the fragment manager
		// restores it, so only the reference is looked up and no second copy is added.
		if (savedInstanceState == null) {
			transaction = getSupportFragmentManager().beginTransaction();
			mMainmenuList = PickMsgTargetListFragment.newInstance(true);
			PickMsgTargetListFragment.setEnableSelAllClass(true);
			transaction.replace(R.id.main_menu_content, mMainmenuList);
			transaction.commit();
		} else {
			mMainmenuList = (PickMsgTargetListFragment) getSupportFragmentManager().findFragmentById(R.id.main_menu_content);
		}

		// customize the SlidingMenu
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setMode(SlidingMenu.RIGHT);
		mSlidingMenu.setTouchModeAbove(2);

		initView();
		setHeaderTitle(getString(R.string.title_activity_quest_result));
		hiddenHeaderRightBtn();

		mQuest = (Quest) getIntent().getSerializableExtra(EXTRA_QUEST);
		// Without a quest nothing is filled in and no request is made, so the header keeps its
		// layout defaults.
		if (mQuest == null) {
			return;
		}

		mVoteCount = mQuest.voteCount;
		// compareTo above 0 means the end lies after now; an end equal to now already counts as
		// stopped.
		this.mInVoting = mQuest.endTime.compareTo(new Date()) > 0;
		final int status = mInVoting ? R.string.vote_status_in_voting : R.string.vote_status_stop_vote;
		// A multiSel of 1 marks multiple choice; any other value is shown as single choice.
		final int type = mQuest.multiSel == 1 ? R.string.vote_type_multiple : R.string.vote_type_single;
		mStatusTv.setText(getString(R.string.vote_status_format, getString(status), getString(type)));
		mTitleTv.setText(getString(R.string.vote_subject_format, mQuest.questName));
		mVoteCountTv.setText(getString(R.string.vote_count_format, mVoteCount));
		mDurationTv.setText(TextUtils.concat(sdf.format(mQuest.startTime), "~", sdf.format(mQuest.endTime)));
		// Each tab switch swaps which list is visible and rewrites the count line: the no-vote tab
		// shows the no-vote adapter's size, but only after a load has set that adapter, while the
		// voted tab shows mVoteCount.
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.quest_result_tab_no_vote_rg:
						mVotedList.setVisibility(View.GONE);
						mNoVoteList.setVisibility(View.VISIBLE);
						if (mNoVoteList.getAdapter() != null) {
							mVoteCountTv.setText(getString(R.string.no_vote_count_format, mNoVoteList.getAdapter().getCount()));
						}
						break;
					case R.id.quest_result_tab_voted_rb:
						mVotedList.setVisibility(View.VISIBLE);
						mNoVoteList.setVisibility(View.GONE);
						mVoteCountTv.setText(getString(R.string.vote_count_format, mVoteCount));
						break;
				}
			}
		});
		// mMsgTarget is still null on creation, so the class line starts with the default label.
		if (mMsgTarget == null) {
			mClassNameTv.setText(R.string.label_choose_bill);
		}
		getQuestResult();
	}

	@Override
	public void initView() {
		super.initView();
		mPickClassLl = (LinearLayout) findViewById(R.id.pick_class_ll);
		mClassNameTv = (TextView) findViewById(R.id.class_name_tv);
		mStatusTv = (TextView) findViewById(R.id.quest_result_status_tv);
		mVoteCountTv = (TextView) findViewById(R.id.quest_result_vote_count_tv);
		mTitleTv = (TextView) findViewById(R.id.quest_result_vote_title_iv);
		mDurationTv = (TextView) findViewById(R.id.quest_result_duration_tv);
		mTabRg = (RadioGroup) findViewById(R.id.quest_result_tab_rg);
		mVotedList = (ExpandableListView) findViewById(R.id.quest_result_voted_list);
		mNoVoteList = (ListView) findViewById(R.id.quest_result_no_voted_list);
		mPickClassLl.setOnClickListener(this);
	}

	/**
	 * Shows a progress dialog, then asks for the results of this quest for the logged-in user's
	 * school and the chosen target; every successful load rebuilds both lists.
	 */
	private void getQuestResult() {
		showProgressDialog(R.string.loading);
		ApiHelper.getApiService()
				.getQuestResult(getLoginUser().userId
						, getLoginUser().schoolId
						, mQuest.questId
						, getLoginUser().apiToken.token
						, mMsgTarget == null ? 0L : mMsgTarget.targetId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<Quest>(getApplicationContext(), true) {
					@Override
					public void onNext(Quest quest) {
						mQuest = quest;
						// A new adapter is built from the fresh quest on each load, replacing the
						// one from any earlier load.
						final QuestResultListAdapter adapter = new QuestResultListAdapter(QuestResultActivity.this, mQuest);
						mVotedList.setAdapter(adapter);
						// Right after setAdapter every group is collapsed, so the count equals the
						// number of groups; with 3 groups the loop expands groups 0, 1 and 2, and
						// the count is read once so later expansion does not change the bound.
						final int count = mVotedList.getCount();
						for (int i = 0; i < count; i++) {
							mVotedList.expandGroup(i);
						}
						// The adapter's counted votes overwrite both the field and the quest's
						// voteCount, so the header shows the loaded figure instead of the
						// intent's.
						mVoteCount = mQuest.voteCount = adapter.getVotedCount();

						// results without a chosen item belong to members who have not voted
						final ArrayList<String> noVotedChildren = new ArrayList<>();
						for (Quest.QuestResult questResult : mQuest.questResult) {
							if (questResult.questItemId == 0) {
								noVotedChildren.add(questResult.nickname);
							}
						}

						// The no-vote list holds only nicknames, one row per result with no item,
						// keeping duplicates and result order.
						mNoVoteList.setAdapter(new ArrayAdapter(QuestResultActivity.this, R.layout.list_item_quest_result_child, R.id.quest_result_child_item_name_tv, noVotedChildren));
						// the count line shows the loaded count of the checked tab
						mVoteCountTv.setText(mTabRg.getCheckedRadioButtonId() == R.id.quest_result_tab_no_vote_rg
								? getString(R.string.no_vote_count_format, noVotedChildren.size())
								: getString(R.string.vote_count_format, mVoteCount));

					}
				});
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mHelper.onPostCreate(savedInstanceState);
	}

	/**
	 * Looks in the activity's content first and falls back to the helper's lookup only when that
	 * finds nothing.
	 */
	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v != null)
			return v;
		return mHelper.findViewById(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mHelper.onSaveInstanceState(outState);
	}

	@Override
	public void setContentView(int id) {
		// Inflating with no parent drops the root layout's params, so the next overload supplies
		// match-parent for both sides.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		// Registering the view lets the helper place the content above the sliding menu.
		mHelper.registerAboveContentView(v, params);
	}

	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	public void setBehindContentView(View v) {
		setBehindContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		mHelper.setBehindContentView(v, params);
	}

	public SlidingMenu getSlidingMenu() {
		return mHelper.getSlidingMenu();
	}

	public void toggle() {
		mHelper.toggle();
	}

	public void showContent() {
		mHelper.showContent();
	}

	/**
	 * Before opening, the picker gets the current target's id (an empty list if none), the type
	 * code 14 and the quest id.
	 */
	public void showMenu() {
		final ArrayList<Long> msgTargetIds = new ArrayList<>();
		if (mMsgTarget != null) {
			msgTargetIds.add(mMsgTarget.targetId);
		}
		mMainmenuList.changeTargetType(14, msgTargetIds, mQuest.questId);
		mHelper.showMenu();
	}

	public void showSecondaryMenu() {
		mHelper.showSecondaryMenu();
	}

	public void setSlidingActionBarEnabled(boolean b) {
		mHelper.setSlidingActionBarEnabled(b);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The helper gets the key-up first; when it consumes the event the default handling is
		// skipped.
		boolean b = mHelper.onKeyUp(keyCode, event);
		if (b) return b;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onHeaderMenuClick() {
		mHelper.toggle();
	}

	@Override
	public void onCancel() {
		mHelper.showContent();
	}

	/**
	 * The menu closes either way; a null or empty selection keeps the earlier target, and a reload
	 * happens only once some target exists. A target id of 0 shows the default label instead of a
	 * name but still reloads with 0.
	 */
	@Override
	public void onDone(ArrayList<MsgTarget> selected) {
		mHelper.showContent();
		if (selected != null && selected.size() > 0) {
			mMsgTarget = selected.get(0);
		}
		if (mMsgTarget != null) {
			mClassNameTv.setText(mMsgTarget.targetId == 0 ? getString(R.string.label_choose_bill) : mMsgTarget.targetName);
			getQuestResult();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the class picker row is registered on this listener.
		switch (v.getId()) {
			case R.id.pick_class_ll:
				showMenu();
				break;
		}
	}
}
