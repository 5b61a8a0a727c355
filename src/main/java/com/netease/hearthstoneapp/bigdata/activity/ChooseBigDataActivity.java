/*
 * Lets the user tick which achievements to show, starting from the achievements and chosen ids in
 * the UserBigData2 passed in. A multi-choice ListView holds the selection, and the item listener
 * caps its size. saveChoice reads the selection back in list order, stores the ids as a
 * comma-separated string and finishes with RESULT_OK. Back finishes without saving or setting a
 * result.
 */
package com.netease.hearthstoneapp.bigdata.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.bean.Achievement;
import com.netease.hearthstoneapp.bigdata.bean.UserBigData2;
import com.netease.hearthstoneapp.bigdata.dao.UserBigDataDao;

import java.util.ArrayList;
import java.util.List;

import app.util2.Toaster;
import ne.sh.utils.commom.base.NeActivity;

/**
 * 选择在大数据页展示的成就（最多 9 个，与成就格子数一致）。
 * 传入 "urBigData"（UserBigData2），确定后写入 UserBigDataDao 的 ac_list 并返回 RESULT_OK。
 */
public class ChooseBigDataActivity extends NeActivity implements View.OnClickListener {
	private static final int MAX_CHOSEN = 9;
	private ListView listView;
	/**
	 * Starts empty, so a missing extra or achievement list still gives an empty, working list.
	 * Positions in this list match the list rows.
	 */
	private List<Achievement> achievements = new ArrayList<Achievement>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_big_data);

		TextView title = (TextView) findViewById(R.id.main_title_bar_title);
		TextView left = (TextView) findViewById(R.id.mian_title_bar_left_view);
		TextView right = (TextView) findViewById(R.id.mian_title_bar_right_view);
		title.setText("选择成就");
		right.setText("完成");
		left.setOnClickListener(this);
		right.setOnClickListener(this);

		UserBigData2 userData = (UserBigData2) getIntent().getSerializableExtra("urBigData");
		List<Integer> chosenIds = null;
		if (userData != null) {
			if (userData.getAchievement() != null) {
				achievements = userData.getAchievement();
			}
			chosenIds = userData.getAc_list();
		}
		List<String> names = new ArrayList<String>();
		for (Achievement achievement : achievements) {
			names.add(achievement.getName());
		}
		listView = (ListView) findViewById(R.id.choose_big_data_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < achievements.size(); i++) {
			// Pre-checks the rows whose achievement id appears in ac_list; ids in ac_list that
			// match no row are ignored.
			if (chosenIds != null && chosenIds.contains(achievements.get(i).getId())) {
				listView.setItemChecked(i, true);
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click has already toggled the row. A tick that lifts the count to 10 is
				// therefore undone at once and the user is told the limit. Unticking is never
				// blocked.
				if (listView.isItemChecked(position) && listView.getCheckedItemCount() > MAX_CHOSEN) {
					listView.setItemChecked(position, false);
					Toaster.showText(ChooseBigDataActivity.this, "最多选择" + MAX_CHOSEN + "个成就");
				}
			}
		});
	}

	private void saveChoice() {
		StringBuilder ids = new StringBuilder();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < achievements.size(); i++) {
			// Walks the rows in order, so ids come out in list order whatever the tick order was.
			// For example, ticking rows 2 and 0 with ids 7 and 3 gives "3,7". With nothing ticked,
			// an empty string is saved.
			if (checked.get(i)) {
				if (ids.length() > 0) {
					ids.append(",");
				}
				ids.append(achievements.get(i).getId());
			}
		}
		UserBigDataDao.getInstance().updateAcList(this, ids.toString());
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mian_title_bar_left_view) {
			finish();
		} else if (v.getId() == R.id.mian_title_bar_right_view) {
			saveChoice();
		}
	}
}
