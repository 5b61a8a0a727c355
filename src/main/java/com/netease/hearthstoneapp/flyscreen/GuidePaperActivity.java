/*
 * Shows a guide of four swipeable pages with a row of dot indicators and an enter button that
 * moves on to MainActivity. onCreate sets the layout, bindViews looks up the pager and dot
 * container, and setupPager inflates the pages, builds one dot per page and attaches the adapter.
 * onPageSelected keeps the highlighted dot in step with the visible page.
 */
package com.netease.hearthstoneapp.flyscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.MainActivity;

import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeActivity;

/**
 * 加载引导页面
 */
public class GuidePaperActivity extends NeActivity implements ViewPager.OnPageChangeListener {
    // ViewPager对象
    private ViewPager      pager      = null;
    // ViewPager适配器
    private GuidePageAdapter   adapter    = null;
    // 界面列表
    private List<View>     pageViews  = null;
    // 小圆点图片数组，用于设置当前哪一页
    private ImageView[]    dots       = null;
    /**
     * Must be found by bindViews before createDots adds the dots to it.
     */
    private ViewGroup      dotContainer;

    // 创建小圆点图片
    private void createDots() {
        // The array is sized from pageViews, so loadGuidePages must already have run. Dot 0 starts
        // highlighted because the pager opens on page 0.
        dots = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView dot = createDotView();
            dots[i] = dot;
            if (i == 0) {
                dots[i].setBackgroundResource(R.drawable.icon_dot_highlight);
            } else {
                dots[i].setBackgroundResource(R.drawable.icon_dot_normal);
            }

            // 把小圆点图片添加到线性布局中
            dotContainer.addView(dots[i]);
        }
    }

    /**
     * 初始化引导页面的图片资源
     */
    private void loadGuidePages() {
        // Pages are inflated with a null parent, so the layout attributes on their root views are
        // not applied until the pager supplies its own.
        LayoutInflater inflater = getLayoutInflater();
        pageViews = new ArrayList<>();
        pageViews.add(inflater.inflate(R.layout.guidance01,null));
        pageViews.add(inflater.inflate(R.layout.guidance02,null));
        pageViews.add(inflater.inflate(R.layout.guidance03,null));
        pageViews.add(inflater.inflate(R.layout.guidance04,null));
    }

    // ViewPager里面的小圆点图片
    private ImageView createDotView() {
            ImageView dot = new ImageView(this);
            // Each dot is 14dp square with 3.5dp on each side, leaving 7dp between neighbours.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewUtils.dpToPx(14f), ViewUtils.dpToPx(14f));
            lp.setMargins(ViewUtils.dpToPx(3.5f), 0, ViewUtils.dpToPx(3.5f), ViewUtils.dpToPx(0f));
            dot.setLayoutParams(lp);
            return dot;
    }

    // 初始化ViewPager
    private void setupPager() {
        // The order is pages, then dots, then adapter, because createDots and the adapter both
        // read the pageViews that loadGuidePages creates.
        loadGuidePages();
        createDots();
        adapter = new GuidePageAdapter(this,pageViews);

        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
    }

    private void bindViews() {
        dotContainer = (ViewGroup)findViewById(R.id.viewGroup);
        pager = (ViewPager)findViewById(R.id.guidePages);

        findViewById(R.id.guidance_interbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(),MainActivity.class);
                startActivity(intent);
                // finish removes the guide from the back stack, so pressing Back in MainActivity
                // does not return here.
                finish();
            }
        });
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_guidance);

        // bindViews must come first, because setupPager uses pager and dotContainer.
        bindViews();
        setupPager();
    }

    @Override
    protected void onDestroy() {
        // Frees the adapter's cached bitmap before teardown. System.gc only asks the runtime for a
        // collection; it does not force one.
        adapter.recycleBitmap();
        System.gc();
        super.onDestroy();
    }

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// 设置底部小点选中状态
        for (int i = 0; i < dots.length; i++) {
            // The selected dot is highlighted and every other dot is reset, so exactly one dot is
            // highlighted after each page change.
            dots[position].setBackgroundResource(R.drawable.icon_dot_highlight);
            if (position != i) {
                dots[i].setBackgroundResource(R.drawable.icon_dot_normal);
            }
        }
    }
}
