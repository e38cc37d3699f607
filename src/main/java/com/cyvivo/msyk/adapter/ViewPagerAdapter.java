/*
 * Supplies ViewPager pages from a caller-owned list of HandleBackFragment instances, returning the
 * fragment at each index. A null list reports zero pages, and page titles fall back to the base
 * class default.
 */
package com.cyvivo.msyk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyvivo.msyk.ui.fragment.HandleBackFragment;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

  private List<HandleBackFragment> mFragments;

  public ViewPagerAdapter(FragmentManager manager, List<HandleBackFragment> list) {
    super(manager);
    mFragments = list;
  }

  @Override
  public Fragment getItem(int position) {
    return mFragments.get(position);
  }

  @Override
  public int getCount() {
    return mFragments != null ? mFragments.size() : 0;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return super.getPageTitle(position);
  }
}
