/*
 * Full-screen activity that shows sticker categories as tabbed pages, one StickerGridFragment per
 * entry in the shared Controller.stickers list. On create it closes at once when no network is
 * active. If the list is empty, it shows a spinning progress layout and asks StickerPreloader to
 * fill the list, passing itself along. hideProgress is the callback that refreshes the pager and
 * the tab strip so new categories appear, then stops and hides the spinner.
 */
package net.nornefen.beautyb621c.stickerapihhitter;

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

public class StickerAPIcaller extends FragmentActivity implements ProgressController {
    StickerPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TabPageIndicator tabIndicator;
    ConstraintLayout progressLayout;
    Animation rotateAnimation;

    @Override
    public void hideProgress() {
        // Pager first, then tab strip, so the tabs are rebuilt from the adapter's updated count
        // and titles.
        pagerAdapter.notifyDataSetChanged();
        tabIndicator.notifyDataSetChanged();
        progressLayout.clearAnimation();
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and requestWindowFeature are set before setContentView, because requesting
        // a window feature after content is added throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.sticker_main);
        progressLayout = findViewById(R.id.progressBar);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_indefinitely);

        boolean isConnected;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network means there is no connection at all.
        isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (!isConnected) {
            Toast.makeText(this, "Internet Connection Not Available", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Categories are fetched only while the shared list is empty, so a later opening reuses
        // what is already loaded.
        if (Controller.stickers.size() < 1) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.startAnimation(rotateAnimation);

            StickerPreloader.loadCategories(Controller.stickers, this);
        }

        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter = new StickerPagerAdapter(getSupportFragmentManager()));
        tabIndicator = findViewById(R.id.container);
        tabIndicator.setViewPager(viewPager);
        // Hides the progress layout when categories are already present, whatever its starting
        // state in the layout file.
        if (Controller.stickers.size() > 0) {
            progressLayout.clearAnimation();
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every call reads Controller.stickers directly, so after notifyDataSetChanged the page count
     * and titles follow the shared list.
     */
    class StickerPagerAdapter extends FragmentPagerAdapter {

        public StickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Controller.stickers.get(position).categoryName.toUpperCase();
        }

        @Override
        public int getCount() {
            return Controller.stickers.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its category id plus the shared stickerMap, which the fragment uses
            // as its cache of XML responses.
            return StickerGridFragment.newInstance(Controller.stickers.get(position).categoryId,
                    Controller.stickerMap);
        }
    }
}
