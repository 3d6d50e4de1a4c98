/*
 * A LinearLayout that hosts a ViewPager with a strip of text tabs and keeps the two in step:
 * selecting a page recolors the tabs, and tapping a tab moves the pager. The pager and the strip
 * come from a layout inflated in onFinishInflate, and setTexts must be called after that to create
 * the tabs. Both paths end in setSelector, which also notifies the OnTabSelectedListener.
 */
package com.lanrolix.mini.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolix.minigallery.R;

import java.util.ArrayList;

/**
 * 底部标签栏，与ViewPager联动
 */
public class TabScrollView extends LinearLayout implements View.OnClickListener{

	private LayoutInflater inflater;
	private RelativeLayout rootLayout;
	private LinearLayout tabsLayout;
	private ViewPager viewPager;
	
	private int screenWidth;
	
	private int[] texts;
	Context context;

	private int iconSize;
	private int iconSizeHeight;
	private ArrayList<TextView> tabViews;
	OnTabSelectedListener tabChangeListener;

	public TabScrollView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context=context;
		init();
	}

	public TabScrollView(Context context) {
		super(context, null);
	}

	public void hideTabs(){
		tabsLayout.setVisibility(View.GONE);
	}
	
	public void showTabs(){
		tabsLayout.setVisibility(View.VISIBLE);
	}


	private void init(){
		inflater=LayoutInflater.from(getContext());
		// The context is cast to Activity here, so this constructor fails with any other kind of
		// context.
		screenWidth=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iconSize = context.getResources().getDimensionPixelSize(
				R.dimen.main_buttom_icon_size);
		iconSizeHeight = context.getResources().getDimensionPixelSize(
				R.dimen.main_buttom_icon_size_height);
		// With attachToRoot false the inflated root itself is returned, so the pager and strip can
		// be looked up before addView attaches it.
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.tab_view_theme, this, false);
		viewPager=(ViewPager)rootLayout.findViewById(R.id.pager);
		tabsLayout=(LinearLayout)rootLayout.findViewById(R.id.ll_main);
		
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
		viewPager.clearAnimation();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab colors in step with swipes.
				setSelector(position);
			}

			@SuppressLint("NewApi")
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		addView(rootLayout);
		super.onFinishInflate();
	}
	
	
	@Override
	public void onClick(View v) {


		// Tab ids are their indexes, set in setTexts, so the id is the page to show.
		setSelector(v.getId());
		
	}
	
	/**
	 * 设置选中状态
	 */
	@SuppressLint("ResourceAsColor")
	protected void setSelector(int selector){
		// The tab at index selector gets the highlight color and the pager jumps to that page
		// without animation, while the other tabs turn white. With no texts set, only the listener
		// is notified, and an index past the last tab highlights none.
		if(texts!=null){
			for(int i=0;i<texts.length;i++){
				if(selector==i){
					tabViews.get(selector).setTextColor(Color.parseColor("#52ade7"));
					viewPager.setCurrentItem(i,false);
				}
				else{
					tabViews.get(i).setTextColor(Color.parseColor("#ffffff"));
				}
			}
		}

		if(tabChangeListener != null){
			tabChangeListener.onTabSelected(selector);
		}
	}

	public void setTabChangeListener(OnTabSelectedListener listener){
		tabChangeListener = listener;
	}
	
	
	/**
	 * texts holds string resource ids, which are passed to setText(int).
	 */
	public void setTexts(int[] texts){
		this.texts=texts;
		// The first call makes one tab view per text, with ids 0..n-1 as onClick reads them.
		if(tabViews==null){
			tabViews=new ArrayList<TextView>();
			for(int i=0;i<texts.length;i++){
				TextView tab=new TextView(context);
				tab.setId(i);
				tab.setGravity(Gravity.CENTER);
				tab.setOnClickListener(this);
				// Width 0 with weight 1 gives every tab an equal share of the strip.
				tabsLayout.addView(tab,new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1));
				tabViews.add(tab);
			}
		}
		// Later calls only relabel existing tabs; texts beyond the first call's count get no tab.
		for(int i=0;i<this.texts.length;i++){
			if(i<tabViews.size())
				tabViews.get(i).setText(texts[i]);
		}
	}
	

	public ViewPager getViewPager(){
		return viewPager;
	}

	public interface OnTabSelectedListener{
		void onTabSelected(int position);
	}
}
