/*
 * Builds a vertical layout with the section's title bar on top and an empty frame below, which
 * subclasses fill through getContentView. The title is read from Settings for mSectionId, so the
 * id must be set, by the constructor or recoverBundle, before the view is created, and must name
 * an existing section.
 */
package com.obvizo.v2.core.common.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.data.Settings;

// The section's title in a navbar above the content view
public class SimpleNavbarFragment extends Fragment {

    protected String mSectionId;
    private FrameLayout mContentView;

    public SimpleNavbarFragment() {
    }

    public SimpleNavbarFragment(String pSectionId, int pNavbarIndex) {
        mSectionId = pSectionId;
    }

    /**
     * Reads only the "sectionId" key; a null bundle keeps the current id.
     */
    protected void recoverBundle(Bundle pBundle) {
        if (pBundle != null) {
            mSectionId = pBundle.getString("sectionId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView navbar = new TextView(inflater.getContext());
        navbar.setText(Settings.getGbsettingsSectionsTitle(mSectionId));
        navbar.setBackgroundColor(Color.DKGRAY);
        navbar.setPadding(32, 32, 32, 32);
        root.addView(navbar);
        mContentView = new FrameLayout(inflater.getContext());
        // Height 0 with weight 1 lets the frame take all the height left under the title bar.
        root.addView(mContentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * Null until onCreateView has run.
     */
    public ViewGroup getContentView() {
        return mContentView;
    }
}
