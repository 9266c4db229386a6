/*
 * Full-screen activity that shows frame categories as tabs, one page per entry in
 * Controller.frames. Each page is a FrameGridFragment for that entry's subCategoryId, and all
 * pages share Controller.frameMap. Without a network connection it shows a toast and closes. When
 * the shared category list is empty, it shows a spinning progress layout and, if
 * FrameActivity.apiFramesEnabled is set, calls FrameCategoryLoader.loadCategories with this
 * activity. onFramesLoaded then refreshes the pager and tab indicator and hides the spinner. If
 * the list is already filled, the spinner is hidden at once, so a later visit skips loading.
 */
package net.nornefen.beautyb621c.frameapihitter;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;

import net.nornefen.beautyb621c.Controller;
import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.frame_module.FrameActivity;

public class FrameAPIcaller extends FragmentActivity implements FrameListener {

    TabPageIndicator tabIndicator;
    ViewPager viewPager;
    FramePagerAdapter pagerAdapter;
    ConstraintLayout progressLayout;
    Animation spinAnimation;

    /**
     * The indicator is notified separately from the pager adapter so that its tabs match the new
     * page count; the animation is cleared before the layout is hidden.
     */
    @Override
    public void onFramesLoaded() {
        pagerAdapter.notifyDataSetChanged();
        tabIndicator.notifyDataSetChanged();
        progressLayout.clearAnimation();
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature are set before super.onCreate and setContentView,
        // since requestWindowFeature must come before any content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.sticker_main);

        progressLayout = findViewById(R.id.progressBar);
        spinAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_indefinitely);
        //netcheck/////////

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = conMgr.getActiveNetworkInfo();
        // A null active network means no connection at all, and it is treated the same as a
        // disconnected one.
        boolean isConnected = (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting());
        if (!isConnected) {

            Toast.makeText(this, "Internet Connection Not Available", Toast.LENGTH_SHORT).show();
            finish();
            // The return stops the rest of onCreate, so no pager or adapter is built for an
            // activity that is finishing.
            return;
        }

        if (Controller.frames.size() < 1) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.startAnimation(spinAnimation);
            // Without API frames enabled, nothing is requested here and the pager starts with zero
            // pages.
            if (FrameActivity.apiFramesEnabled){
                FrameCategoryLoader.loadCategories(Controller.frames,this);
            }
        }

        viewPager = findViewById(R.id.pager);
        pagerAdapter = new FramePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator = findViewById(R.id.container);

        tabIndicator.setViewPager(viewPager);
        // Covers categories loaded on an earlier visit; otherwise the spinner stays until
        // onFramesLoaded runs.
        if (Controller.frames.size() > 0) {
            progressLayout.clearAnimation();
            progressLayout.setVisibility(View.GONE);
        }
    }


    class FramePagerAdapter extends FragmentPagerAdapter {

        public FramePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows the shared list, so new pages appear only once the list is
            // filled and the adapter is notified.
            return Controller.frames.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Controller.frames.get(position).title.toUpperCase();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its category id and the same shared map, so XML fetched for a
            // category once is reused by later fragments for that id.
            return FrameGridFragment.newInstance(Controller.frames.get(position).subCategoryId, Controller.frameMap);
        }

    }
}
