/*
 * Supplies the 13 pages and tab titles of the top pager. The real pages sit at 2 to 10, and the
 * dummy pages at 0, 1, 11 and 12 are built from the two dummy fragment classes. getPageTitle gives
 * each dummy the title of the page it stands for, taking titles from stored tab-menu values with
 * fixed names as the fallback.
 */
package jp.co.calronex.kbcapp.adapter;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import jp.co.calronex.kbcapp.fragment.TopAsadesuFragment;
import jp.co.calronex.kbcapp.fragment.TopDummyFragment1;
import jp.co.calronex.kbcapp.fragment.TopDummyFragment2;
import jp.co.calronex.kbcapp.fragment.TopHawksFragment;
import jp.co.calronex.kbcapp.fragment.TopNewsFragment;
import jp.co.calronex.kbcapp.fragment.TopPointFragment;
import jp.co.calronex.kbcapp.fragment.TopRadioFragment;
import jp.co.calronex.kbcapp.fragment.TopShoppingFragment;
import jp.co.calronex.kbcapp.fragment.TopWeatherFragment;
import jp.co.calronex.kbcapp.fragment.TopWishFragment;
import jp.co.calronex.kbcapp.fragment.TopYouTubeFragment;
import jp.co.calronex.kbcapp.main.AppModel;
import jp.co.calronex.kbcapp.main.CustomApplication;
import jp.co.calronex.kbcapp.main.SpAppPref;

/**
 * TOPのスライド(13枚)のAdapter<br>
 * 0,1は左ダミー(ホークス,ニュースへ切替)、11,12は右ダミー(ポイント,天気へ切替)。
 * ダミーの1枚目はTopDummyFragment1、2枚目はTopDummyFragment2。
 */
public class TopPageAdapter extends FragmentPagerAdapter {

    public TopPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
            case 11:
                // A new fragment is made on each call; FragmentPagerAdapter calls getItem only for
                // a position it has no fragment stored for.
                return new TopDummyFragment1();
            case 1:
            case 12:
                return new TopDummyFragment2();
            case 2:
                return new TopPointFragment();
            case 3:
                return new TopWeatherFragment();
            case 4:
                return new TopAsadesuFragment();
            case 5:
                return new TopWishFragment();
            case 6:
                return new TopYouTubeFragment();
            case 7:
                return new TopRadioFragment();
            case 8:
                return new TopShoppingFragment();
            case 9:
                return new TopHawksFragment();
            default:
                // Reached by position 10, the news page, and by any position outside 0 to 12.
                return new TopNewsFragment();
        }
    }

    @Override
    public int getCount() {
        // Fixed count: changing it means moving the dummy positions and updating both switches.
        return 13;
    }

    /**
     * タブのタイトル（タブメニューの取得値、無ければホームのスライド名）
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Preferences are read on every call, so stored titles changed later appear the next time
        // titles are requested.
        SharedPreferences sp = SpAppPref.getPref(CustomApplication.getInstance());
        switch (position) {
            case 0:
            case 9:
                // getString falls back to the fixed name when the key is not stored; position 0 is
                // the dummy for page 9, so both get the same title.
                return sp.getString("HawksTitle", AppModel.HOME_SLIDE_NAME[7]);
            case 1:
            case 10:
                return sp.getString("NewsTabTitle", AppModel.HOME_SLIDE_NAME[1]);
            case 2:
            case 11:
                // The dummies at 11 and 12 mirror pages 2 and 3, whose titles are fixed and never
                // read from preferences.
                return AppModel.HOME_SLIDE_NAME[0];
            case 3:
            case 12:
                return AppModel.HOME_SLIDE_NAME[8];
            case 4:
                return sp.getString("AsadesuTitle", AppModel.HOME_SLIDE_NAME[2]);
            case 5:
                return sp.getString("WishTitle", AppModel.HOME_SLIDE_NAME[3]);
            case 6:
                return AppModel.HOME_SLIDE_NAME[4];
            case 7:
                return sp.getString("RadioTitle", AppModel.HOME_SLIDE_NAME[5]);
            default:
                // Reached by position 8 and by any position not listed above.
                return AppModel.HOME_SLIDE_NAME[6];
        }
    }
}
