/*
 * Hosts a CollageScreen fragment in content_frame, passing it the launching intent's "path" extra
 * as an argument. The "doit" int extra picks the heading text and is kept in a static field.
 * System back first asks the fragment to handle it, while the on-screen back button closes the
 * screen directly. The save button delegates to the fragment's saveImage.
 */
package net.nornefen.beautyb621c.collage;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;

import net.nornefen.beautyb621c.Controller;
import net.nornefen.beautyb621c.R;

public class StickerActivity extends FragmentActivity {
    CollageScreen editorFragment;
    TextView headingView;

    ImageView backButton;
    ImageView saveButton;

    /**
     * Holds the last "doit" value, defaulting to 1111 when the extra is absent. Being static, it
     * is readable without a reference to this activity and is overwritten by each new creation.
     */
    public static int requestedType;
    private FirebaseAnalytics analytics;
    @Override
    public void onBackPressed() {

        // Looks the fragment up by container id rather than using editorFragment.
        CollageScreen frag = (CollageScreen) getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);

        // The activity closes only when the fragment reports it did not consume the back press.
        if (!frag.handleBackPressed()) {
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, which comes next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_sticker);

        Tracker t = ((Controller) getApplication()).getTracker(Controller.TrackerType.APP_TRACKER);
        // Set screen name.

        t.enableAdvertisingIdCollection(true);
        t.setScreenName("Sticker Screen");
        // Send a screen view.

        t.send(new HitBuilders.ScreenViewBuilder().build());

        analytics=FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Sticker Screen");
        analytics.logEvent("select_content", bundle);

        editorFragment = new CollageScreen();
        Bundle b = new Bundle();
        b.putString("path", getIntent().getStringExtra("path"));
        editorFragment.setArguments(b);

        backButton = (ImageView) findViewById(R.id.back_btn);
        saveButton = (ImageView) findViewById(R.id.save_btn);
        headingView = (TextView) findViewById(R.id.text_heading);
        requestedType = getIntent().getIntExtra("doit", 1111);
        // 1111 and 1919 show "Sticker", 3333 shows "Insta" and 4444 shows "Pip"; any other value
        // keeps the layout's own heading text.
        if (requestedType == 1111 || requestedType == 1919) {
            headingView.setText("Sticker");
        } else if (requestedType == 3333) {
            headingView.setText("Insta");
        } else if (requestedType == 4444) {
            headingView.setText("Pip");
        }
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike system back, this skips the fragment's handleBackPressed.
                finish();

            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editorFragment.saveImage();

            }
        });

        // replace() rather than add() keeps only one fragment in content_frame when onCreate runs
        // again.
        FragmentTransaction ftrans = getSupportFragmentManager().beginTransaction();
        ftrans.replace(R.id.content_frame, editorFragment);
        ftrans.commit();

    }

}
