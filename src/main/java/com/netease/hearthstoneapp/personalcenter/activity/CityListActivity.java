/*
 * Lets the user pick a region from the full city list in CityDatabase and returns the choice
 * through the activity result. A letter sidebar jumps the list to a letter's first row, using the
 * index map built by CityListAdapter. It also flashes that row's sort key in a floating overlay
 * window. Picking a city returns its name and number. The system back key returns the city that
 * was passed in, while the title-bar back arrow closes without setting a result.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;

import app.city.adapter.CityListAdapter;
import app.city.db.CityDatabase;
import app.city.model.CityItem;

import java.util.HashMap;
import java.util.List;

import ne.sh.utils.commom.base.NeActivity;

import netease.ssapp.frame.personalcenter.city.ui.MyLetterListView;

public class CityListActivity extends NeActivity implements AdapterView.OnItemClickListener,
        MyLetterListView.OnTouchingLetterChangedListener, View.OnClickListener {

    private ListView cityListView;
    private MyLetterListView letterListView;
    private List<CityItem> cities;
    private HashMap<String, Integer> letterPositions;
    private TextView overlayView;
    private HideOverlayTask hideTask;

    private Handler handler;
    private Intent resultIntent;
    private String currentCity;

    /**
     * Creates the result Intent once and reuses it, so the back-key and item-click paths fill the
     * same object.
     */
    private Intent getResultIntent() {
        if (resultIntent == null) {
            resultIntent = new Intent();
        }
        return resultIntent;
    }

    /**
     * 加载数据
     */
    private void initData() {
        handler = new Handler();
        hideTask = new HideOverlayTask();
        letterPositions = new HashMap<>();
        // The key is "currenCity" as written; a caller using any other spelling leaves currentCity
        // null.
        currentCity = this.getIntent().getStringExtra("currenCity");
        cities = CityDatabase.getInstance(this).getAllCities();
        setupCityList(cities);
        initOverlay();
    }

    private void initOverlay() {
        overlayView = (TextView) LayoutInflater.from(this).inflate(R.layout.city_overlay, null);
        overlayView.setVisibility(View.INVISIBLE);
        // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE let touches and keys pass through the overlay
        // to the list and sidebar beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(
                Context.WINDOW_SERVICE);
        windowManager.addView(overlayView, lp);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        cityListView = (ListView) findViewById(R.id.city_list);
        letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
        TextView back = (TextView) findViewById(R.id.mian_title_bar_left_view);
        TextView title = (TextView) findViewById(R.id.main_title_bar_title);
        title.setText("地区选择");

        letterListView.setOnTouchingLetterChangedListener(this);
        cityListView.setOnItemClickListener(this);
        back.setOnClickListener(this);
    }

    private void setupCityList(List<CityItem> cities) {
        // With no cities, the adapter is never set and letterPositions stays the empty map from
        // initData, so letter touches do nothing.
        if (cities == null) {
            return;
        }
        CityListAdapter myAdapter = new CityListAdapter(this, cities);
        letterPositions = myAdapter.getIndexMap();
        this.cityListView.setAdapter(myAdapter);
    }

    @Override
    public void onBackPressed() {
        this.getResultIntent().putExtra("city", currentCity);
        this.setResult(Activity.RESULT_OK, this.getResultIntent());
        this.finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mian_title_bar_left_view:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list);
        // initViews must run first, because initData calls setupCityList, which needs
        // cityListView.
        initViews();
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        CityItem city = (CityItem) cityListView.getAdapter().getItem(position);
        this.getResultIntent().putExtra("city", city
                .getName());
        // Stored as a String extra; for example, number 21 becomes "21".
        this.getResultIntent().putExtra("number", "" + city.getNumber());
        this.setResult(Activity.RESULT_OK, this.getResultIntent());
        this.finish();
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Letters with no map entry are ignored. If "B" maps to 12, the list scrolls to row 12 and
        // the overlay shows the sort key of cities.get(12), which relies on adapter positions
        // matching indices in cities.
        if (letterPositions.get(s) != null) {
            int position = letterPositions.get(s);
            cityListView.setSelection(position);
            overlayView.setText(cities.get(position)
                    .getSortKey());
            overlayView.setVisibility(View.VISIBLE);
            // Removing the pending hide before posting restarts the 1500 ms timer, so the overlay
            // hides 1.5 s after the last letter change.
            handler.removeCallbacks(hideTask);
            handler.postDelayed(hideTask, 1500);
        }
    }

    private class HideOverlayTask implements Runnable {
        @Override
        public void run() {
            overlayView.setVisibility(View.GONE);
        }
    }
}
