/*
 * Placeholder fragment that only inflates the fragment_top_dummy1 layout and keeps no state or
 * behaviour of its own.
 */
package jp.co.calronex.kbcapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.co.calronex.kbcapp.R;

/**
 * ホーム
 */
public class TopDummyFragment1 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_top_dummy1, null);//returning our layout file
    }

    /**
     * Only calls the superclass, so the inflated layout is shown exactly as defined.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
