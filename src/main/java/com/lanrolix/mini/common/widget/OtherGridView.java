/*
 * A GridView that measures itself at the full height of all its rows instead of scrolling inside
 * itself.
 */
package com.lanrolix.mini.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class OtherGridView extends GridView{
/**
 * GridView全展开：重写onMeasure方法，高度按内容完全展开。
 */
public OtherGridView(Context context, AttributeSet attrs) { 
super(context, attrs); 

} 

@Override 
public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 

// Shifted right by two because MeasureSpec keeps the mode in the top two bits, so the size has to
// fit in the rest.
int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,MeasureSpec.AT_MOST); 

super.onMeasure(widthMeasureSpec, expandSpec); 

}
}
