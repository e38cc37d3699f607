/*
 * Lays out one inflated tab cell per DataHolder in equal-width columns and cross-fades the cells
 * as a ViewPager scrolls. setUpViewPager adds the cells and their holders in the same order, so
 * child index, holder index and page index line up. onPageScrolled sets alphas and backgrounds
 * from the scroll offset, while onPageSelected and setPosition only record the last selected page.
 */
package com.cyvivo.msyk.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvivo.msyk.R;

import java.util.ArrayList;
import java.util.List;

public class SlidingTabLayout extends ViewGroup implements ViewPager.OnPageChangeListener {
	/**
	 * Last selected page index, written by onPageSelected and setPosition; the scroll fading does
	 * not read it.
	 */
	private int mPosition;

	/**
	 * Keeps one cell's background root and its two overlaid label and icon pairs, so scrolling can
	 * fade them without repeated lookups.
	 */
	private static class UnitViewHolder {
		private RelativeLayout rlRoot;
		private TextView textNormal;
		private TextView textPressed;
		private ImageView normal;
		private ImageView pressed;

		public UnitViewHolder(RelativeLayout rlRoot, TextView textNormal, TextView textPressed, ImageView normal, ImageView pressed) {
			this.rlRoot = rlRoot;
			this.textNormal = textNormal;
			this.textPressed = textPressed;
			this.normal = normal;
			this.pressed = pressed;
		}
	}

	public SlidingTabLayout(Context context) {
		super(context);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * One holder per tab, index-aligned with the children added in setUpViewPager.
	 */
	private List<UnitViewHolder> viewHolders = new ArrayList<>();

	public void setUpViewPager(ViewPager viewPager, List<DataHolder> list) {
		viewPager.addOnPageChangeListener(this);
		for (int i = 0; i < list.size(); i++) {
			View root = LayoutInflater.from(getContext()).inflate(R.layout.item_tab, null,false);
			// Copy of the loop index for the lambda; a click jumps to that page without smooth
			// scrolling.
			int finalI = i;
			root.setOnClickListener(v -> viewPager.setCurrentItem(finalI,false));
			DataHolder dataHolder = list.get(i);
			RelativeLayout rlRoot = root.findViewById(R.id.rl_root);
			rlRoot.setBackgroundResource(R.color.common_white);
			TextView textNormal = root.findViewById(R.id.text_normal);
			textNormal.setText(dataHolder.text);
			TextView textPressed = root.findViewById(R.id.text_pressed);
			textPressed.setText(dataHolder.text);
			textPressed.setTextColor(dataHolder.textColor);
			// The pressed label and icon start fully transparent, so every tab shows its normal
			// state until the first scroll callback sets the alphas.
			textPressed.setAlpha(0);
			ImageView normal = root.findViewById(R.id.image_normal);
			normal.setImageDrawable(dataHolder.normal);
			ImageView pressed = root.findViewById(R.id.image_pressed);
			pressed.setImageDrawable(dataHolder.pressed);
			pressed.setAlpha(0);
			viewHolders.add(new UnitViewHolder(rlRoot, textNormal, textPressed, normal, pressed));
			addView(root);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);//父亲View的宽度
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		int childCount = getChildCount();//孩子的个数

		int expectedHeight = 0;//期望的高度
		if (childCount == 0) {//---没有孩子
			expectedHeight = getPaddingBottom() + getPaddingTop();//只要padding
		} else {
			// Each child may take at most an equal share of the width: 1080 px across 4 tabs caps
			// each child at 270 px.
			int widthSpec = MeasureSpec.makeMeasureSpec(parentWidth / childCount, MeasureSpec.AT_MOST);//孩子最大只能这个宽度
			int heightSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST);//高度最大是parentHeight
			measureChildren(widthSpec, heightSpec);//测量每一个孩子
			//---开始测量childView
			View childView = getChildAt(0);
			// Height comes from the first child only, with no margins, so the cells are taken to
			// be equally tall.
			int childViewHeight = childView.getMeasuredHeight();//没有设置margin
			expectedHeight = childViewHeight + getPaddingBottom() + getPaddingTop();
		}

		// Width takes the parent's size in each branch; height is the measured content height when
		// the height mode is AT_MOST, or the parent's height when only the width is AT_MOST. If
		// neither mode is AT_MOST, the size set by super.onMeasure stays.
		if (parentWidthMode == MeasureSpec.AT_MOST && parentHeightMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(parentWidth, expectedHeight);
		} else if (parentWidthMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(parentWidth, parentHeight);
		} else if (parentHeightMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(parentWidth, expectedHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCont = getChildCount();
		if (childCont == 0) return;
		int top = getPaddingTop();
		// Columns start at x 0 and each child is centered in its column: with width 1080, 4
		// children and a child 200 px wide, each column is 270 and the offset 35, so the first
		// child spans 35 to 235 and the second 305 to 505.
		int childWidth = getMeasuredWidth() / childCont;//每个孩子的宽度
		int left = 0;

		for (int i = 0; i < childCont; i++) {
			View childView = getChildAt(i);
			int offsetX = (childWidth - childView.getMeasuredWidth()) / 2;//偏移量----居中布局

			int leftI = left + offsetX;
			childView.layout(leftI, top, leftI + childView.getMeasuredWidth(), top + childView.getMeasuredHeight());
			left += childWidth;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the page on the left of the scroll and positionOffset runs from 0 to 1
		// toward the next page. At position 1 with offset 0.25, tab 1 shows pressed at 0.75 alpha
		// and normal at 0.25, and tab 2 shows the reverse.
		viewHolders.get(position).rlRoot.setBackgroundResource(R.color.tab_pressed_color);
		viewHolders.get(position).normal.setAlpha(positionOffset);
		viewHolders.get(position).pressed.setAlpha(1 - positionOffset);
		viewHolders.get(position).textNormal.setAlpha(positionOffset);
		viewHolders.get(position).textPressed.setAlpha(1 - positionOffset);

		// The last page has no right neighbour, so only the current tab is faded.
		if (position + 1 < viewHolders.size()) {
			viewHolders.get(position + 1).rlRoot.setBackgroundResource(R.color.white);
			viewHolders.get(position + 1).normal.setAlpha(1 - positionOffset);
			viewHolders.get(position + 1).pressed.setAlpha(positionOffset);
			viewHolders.get(position + 1).textNormal.setAlpha(1 - positionOffset);
			viewHolders.get(position + 1).textPressed.setAlpha(positionOffset);
		}

		// Tabs to the left of the pair and, below, to the right of it are forced fully normal on a
		// white background, which clears leftovers after fast scrolls or jumps that skip offsets.
		for (int i = 0; i < position; i++) {
			viewHolders.get(i).rlRoot.setBackgroundResource(R.color.white);
			viewHolders.get(i).normal.setAlpha(1f);
			viewHolders.get(i).pressed.setAlpha(0f);
			viewHolders.get(i).textNormal.setAlpha(1f);
			viewHolders.get(i).textPressed.setAlpha(0f);
		}

		for (int i = position + 2; i < viewHolders.size(); i++) {
			viewHolders.get(i).rlRoot.setBackgroundResource(R.color.white);
			viewHolders.get(i).normal.setAlpha(1f);
			viewHolders.get(i).pressed.setAlpha(0f);
			viewHolders.get(i).textNormal.setAlpha(1f);
			viewHolders.get(i).textPressed.setAlpha(0f);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		mPosition = position;
	}
}
