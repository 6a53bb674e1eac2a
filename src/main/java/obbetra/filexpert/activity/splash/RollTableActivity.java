/*
 * Runs a three-page swipeable intro. Each page is inflated from its own layout and kept in
 * pageViews, and its title images and start button are chosen by whether the locale is Chinese.
 * One indicator ImageView per page is added to the indicator group. The root layout then becomes
 * the content view, and the pager gets a RollPagerAdapter, a RollPageChangeListener and a
 * StackTransformer, the first two built with this activity. AppsFlyer is notified when the
 * activity resumes and pauses.
 */
package obbetra.filexpert.activity.splash;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.transformer.StackTransformer;
import obbetra.filexpertcore.utils.CommonUtils;

/**
 * Roll Table
 */
public class RollTableActivity extends Activity {
    private ViewGroup rootLayout;
    private ViewGroup indicatorGroup;  //小圆点容器
    ArrayList<View> pageViews;
    ImageView[] indicators;


    private ViewPager pager; // ViewPager是页卡内容区域



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which is called later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getLayoutInflater();
        View page_one = inflater.inflate(R.layout.roll_view_1, null);
        View page_two = inflater.inflate(R.layout.roll_view_2, null);
        View page_three = inflater.inflate(R.layout.roll_view_3, null);

        ImageView pageone_title = (ImageView) page_one.findViewById(R.id.pageone_title);
        ImageView pagetwo_title = (ImageView) page_two.findViewById(R.id.pagetwo_title);
        ImageView pagethiree_title = (ImageView) page_three.findViewById(R.id.pagethree_title);
        // Only the third page has a start button, and its listener is built with this activity.
        ImageView start_Btn = (ImageView)page_three.findViewById(R.id.pagethree_btn);

        if (CommonUtils.isChineseLocale()){
            pageone_title.setImageResource(R.drawable.img_roll_pageone_text_cn);
            pagetwo_title.setImageResource(R.drawable.img_roll_pagetwo_text_cn);
            pagethiree_title.setImageResource(R.drawable.img_roll_pagethree_text_cn);
            start_Btn.setImageResource(R.drawable.btn_start_cn);
        }else {
            pageone_title.setImageResource(R.drawable.img_roll_pageone_text_en);
            pagetwo_title.setImageResource(R.drawable.img_roll_pagetwo_text_en);
            pagethiree_title.setImageResource(R.drawable.img_roll_pagethree_text_en);
            start_Btn.setImageResource(R.drawable.btn_start_en);
        }
        start_Btn.setOnClickListener(new StartButtonListener(this));

        pageViews = new ArrayList<View>();
        pageViews.add(page_one);
        pageViews.add(page_two);
        pageViews.add(page_three);

        // The array is sized from pageViews, giving exactly one indicator per page, three here.
        indicators = new ImageView[pageViews.size()];

        rootLayout = (ViewGroup) inflater.inflate(R.layout.roll_table, null);


        indicatorGroup = (ViewGroup) rootLayout.findViewById(R.id.viewGroup);
        pager = (ViewPager)rootLayout.findViewById(R.id.guidePages);

        //循环加入底部圆点
        for (int i = 0; i < pageViews.size(); i ++){
            indicators[i] = new ImageView(this);
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixels, 30 on the left and 40 at the bottom, not converted from
            // dp. No image is set on the indicators here.
            lps.setMargins(30, 0, 0, 40);
            indicators[i].setLayoutParams(lps);
            indicatorGroup.addView(indicators[i]);

        }

        setContentView(rootLayout);

        RollPagerAdapter pagerAdapter = new RollPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new RollPageChangeListener(this));
        pager.setPageTransformer(true, new StackTransformer());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the Back key. The activity finishes, and the event is still passed to the
        // superclass.
        if(4 == event.getKeyCode()){
           finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onActivityPause in onPause, so AppsFlyer sees each resume and pause.
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }
}
