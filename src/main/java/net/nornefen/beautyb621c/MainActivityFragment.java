/*
 * Launcher activity: inflates the drawer layout and publishes it, a fresh interstitial ad and the
 * feature flags through static fields, asks for storage permission, and adds HomeFragment only on
 * a fresh start. The drawer's notifications entry saves HomeFragment's message count before it
 * opens Get_Notification.
 */
package net.nornefen.beautyb621c;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.InterstitialAd;

import net.nornefen.beautyb621c.collage.Get_Notification;
import net.nornefen.beautyb621c.utils.MessageCountStore;
import net.nornefen.beautyb621c.utils.PermissionHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher: hosts HomeFragment in a drawer layout.
 */
public class MainActivityFragment extends FragmentActivity {
	public static DrawerLayout drawerLayout;
	/**
	 * Keyed by module name; each onCreate sets all nine listed keys back to false, including after
	 * a rotation.
	 */
	public static Map<String, Boolean> featureFlags = new HashMap<String, Boolean>();
	public static InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		for (String key : new String[]{"Edit", "Magic", "Collage", "Pip", "Splash", "Frame", "Sticker", "Insta", "Mag"}) {
			featureFlags.put(key, false);
		}
		interstitialAd = new InterstitialAd(this);
		PermissionHelper.requestStoragePermissions(this, this, false);
		// On recreation the fragment manager restores HomeFragment by itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.home_container, new HomeFragment()).commit();
		}
		// The drawer's notifications entry opens the messages and records the count seen, so the badge clears.
		findViewById(R.id.drawer_notifications).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeFragment home = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.home_container);
				// The count is saved only when HomeFragment is present and has a count; the
				// notifications screen opens either way.
				if (home != null && home.count != null) {
					new MessageCountStore(MainActivityFragment.this).saveCount(home.count);
				}
				drawerLayout.closeDrawers();
				startActivity(new Intent(MainActivityFragment.this, Get_Notification.class));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
