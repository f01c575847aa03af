/*
 * Keeps fragments and their titles in two parallel lists and serves them to a ViewPager as pages.
 * AddFragment must be called once per page before the pager asks for its count.
 */
package com.belnolix.allooradios.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.belnolix.allooradios.constant.Constant;

import java.util.ArrayList;
import java.util.List;

public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    List<Fragment> mFragments=new ArrayList<Fragment>();
    List<String> list_title;
    Context context;

    public  SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context=context;
        list_title=new ArrayList<>();
    }

    public void AddFragment(Fragment fragment,String title)
    {
        mFragments.add(fragment);
        list_title.add(title);
    }
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every page as changed, so
        // notifyDataSetChanged rebuilds all pages.
        return POSITION_NONE;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only positions 4 and 5 reach the base class's removal. For any other page this override
        // does nothing.
        if (position == 4  || position == 5) {
            Log.d("Test", "Pozicija #" + position + " " + list_title.get(position));
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public int getCount() {
        return list_title.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each title lookup also overwrites the shared Constant.FRAGMENT_TITLE with the title just
        // requested.
        Constant.FRAGMENT_TITLE=list_title.get(position);
        return list_title.get(position);
    }
}
