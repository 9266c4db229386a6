/*
 * Runs the collage editor screen. It inflates one layout that holds a collage container and
 * several tool layers (background, frame background, ratio, border, design, style, free border,
 * free design and strip stroke), then places one of three child fragments in the container: grid,
 * free or strips. Almost every button and seek bar reports to this fragment, and onClick and
 * onProgressChanged route each event by view id. An event either changes which layer is visible or
 * calls a method on the current child fragment. The popup menu switches mode: it sets the static
 * currentMode, hides layers, and replaces the child with a new instance tagged "grid", "free" or
 * "strips". applyDrawable and applyBackgroundColor later find the child again by that tag.
 */
package net.nornefen.beautyb621c.collage;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;

import net.nornefen.beautyb621c.Controller;
import net.nornefen.beautyb621c.R;
import net.nornefen.beautyb621c.collage.gallery.CollageFrameFragment;
import net.nornefen.beautyb621c.collage.gallery.FilmstripFragment;
import net.nornefen.beautyb621c.collage.gallery.FreeCollageFragment;
import net.nornefen.beautyb621c.collage.view.BG_Frame_Layout;
import net.nornefen.beautyb621c.collage.view.BG_Layout;
import net.nornefen.beautyb621c.collage.view.BorderLayout;
import net.nornefen.beautyb621c.collage.view.DesignLayout;
import net.nornefen.beautyb621c.collage.view.FrameLayout_FreeOptions;
import net.nornefen.beautyb621c.collage.view.FrameLayout_Top;
import net.nornefen.beautyb621c.collage.view.Free_BorderLayout;
import net.nornefen.beautyb621c.collage.view.Free_DesignLayout;
import net.nornefen.beautyb621c.collage.view.RatioLayout;
import net.nornefen.beautyb621c.collage.view.Strip_StrokeLayout;
import net.nornefen.beautyb621c.collage.view.StyleLayout;
import net.nornefen.beautyb621c.utils.HorizontalListView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Registers itself as the one click listener and progress listener for most controls, so the
 * handlers below are large switches on view ids; a new control needs a case there as well as a
 * listener registration in onCreateView.
 */
public class CollageFragment extends Fragment implements View.OnClickListener,
        DiscreteSeekBar.OnProgressChangeListener {


    /**
     * Read once in onCreateView; only its widthPixels is used, to size the free and strip inner
     * seek bars.
     */
    DisplayMetrics displayMetrics;
    /**
     * The popup menu makes exactly one of these panels VISIBLE and sets the other two to GONE, so
     * only the current mode's buttons can be tapped.
     */
    ConstraintLayout gridPanel, freePanel, stripsPanel;
    /**
     * Loaded once and reused by both gridToolSetting's click (topLayoutBar) and toolClose, so the
     * two slide in together.
     */
    Animation slideInAnimation;
    public ImageView gridToolSetting, toolClose;

    /**
     * Created in onCreateView and replaced by a new instance whenever Grid is picked. It is never
     * null after onCreateView, and free and strip handlers still call resetFrames and hideToolBars
     * on it while another child fills the container.
     */
    CollageFrameFragment gridFragment;
    /**
     * Null until Free is picked from the popup; the free handlers in onClick and onProgressChanged
     * dereference it or FreeCollageFragment's static state.
     */
    FreeCollageFragment freeFragment;
    /**
     * Null until Strip is picked; save checks it for null, while the strip buttons and strip seek
     * bars call it directly.
     */
    FilmstripFragment stripsFragment;

    /**
     * Its text shows the current mode name ("Grid", "Free" or "Strip") and is changed only by the
     * popup menu.
     */
    Button popupButton;

    /**
     * Mode index: 0 is grid, 1 is free and 2 is strips. It is set by the popup menu (and back to grid
     * when the view is created, as the grid fragment is attached then), and save
     * reads it to pick which fragment saves. It is static, so it is shared by every instance of
     * this fragment.
     */
    public static int currentMode;

    /**
     * Puts ten seek bars back to the same start values onCreateView gives them: border and shadow
     * 0, free and strip outer 1 and inner 8, design outer 15, inner 0 and round 0. The portrait
     * and landscape ratio bars are left as they are.
     */
    void resetSeekBars() {
        borderBorderSeekBar.setProgress(0);
        borderShadowSeekBar.setProgress(0);
        freeBorderSeekBar.setProgress(0);
        freeOuterSeekBar.setProgress(1);
        freeInnerSeekBar.setProgress(8);
        stripOuterSeekBar.setProgress(1);
        stripInnerSeekBar.setProgress(8);
        designOuterSeekBar.setProgress(15);
        designInnerSeekBar.setProgress(0);
        designRoundSeekBar.setProgress(0);
    }

    // BG LAYER


    public FrameLayout_Top topLayoutBar;


    /**
     * Static so that hideMainLayers and code without an instance of this fragment can reach it;
     * each onCreateView overwrites it with the newly inflated bar. All three modes share it as
     * their background picker.
     */
    public static BG_Layout bgBar;

    // FREE BORDER LAYER


    public static Free_BorderLayout freeBorderLayout;

    /**
     * Handled in the same onClick case as freeDesignHideButton, so either one hides bgBar and both
     * free layers.
     */
    FrameLayout freeBorderHideButton;


    // FREE DESIGN LAYER


    public static Free_DesignLayout freeDesignLayout;

    /**
     * Shares its onClick case with freeBorderHideButton.
     */
    FrameLayout freeDesignHideButton;


    // STRIP STROKE LAYER


    FrameLayout stripHideButton;


    // DESIGN LAYER


    public DesignLayout designLayout;

    /**
     * Found inside designLayout rather than in the root view, so it is the bottom_constraint of
     * the design layer.
     */
    public ConstraintLayout designBottomLayout;


    // BORDER LAYER


    public BorderLayout borderLayout;


    // RATIO LAYER


    public RatioLayout ratioLayout;

    // BG_FRAME LAYER

    public BG_Frame_Layout bgFrameBar;


    // STYLE LAYER

    public StyleLayout styleLayout;

    /**
     * Holds the strip outer and inner seek bars and a hide button; btn_strip_bg and
     * btn_strip_stroke toggle it against bgBar.
     */
    public Strip_StrokeLayout stripStrokeLayout;

    /**
     * Static, so it touches only the static views; it needs onCreateView to have run first, or
     * those fields are still null. Unlike resetLayers it leaves freeToolSetting VISIBLE, so the
     * free options can be reopened afterwards.
     */
    public static void hideMainLayers() {
        bgBar.setVisibility(View.INVISIBLE);
        freeBorderLayout.setVisibility(View.INVISIBLE);
        freeDesignLayout.setVisibility(View.INVISIBLE);
        freeOptionBar.setVisibility(View.INVISIBLE);
        freeToolClose.setVisibility(View.INVISIBLE);
        freeToolSetting.setVisibility(View.VISIBLE);
    }

    /**
     * Back calls the activity's onBackPressed; save dispatches on currentMode in onClick.
     */
    ImageView backButton, saveButton;

    /**
     * Grid-mode buttons; each one shows one layer and hides the others, then clears grid frame
     * selection and tool bars.
     */
    ImageView gridRatioButton, gridStylesButton, gridEffectButton, gridBgButton, gridBorderStylesButton;
    ImageView frameBgButton;
    /**
     * Free-mode buttons; each one also hides the last sticker item's controls.
     */
    ImageView freeBgButton, freeBorderBgButton, freeBorderStylesButton, freeEffectButton;

    /**
     * Strip-mode buttons for horizontal or vertical layout, stroke layer and background.
     */
    ImageView stripsHorizontalButton, stripsVerticalButton, stripStrokeButton, stripBgButton;

    /**
     * bgHideButton, bgFrameHideButton, designHideButton and styleHideButton all have the id
     * R.id.btn_hide, each looked up inside its own layer, so all four reach the single btn_hide
     * case in onClick, which hides five layers at once.
     */
    FrameLayout bgHideButton, designHideButton, styleHideButton, ratioHideButton, borderHideButton, bgFrameHideButton;

    /**
     * Maximums set in onCreateView: portrait 250, landscape 400, border, shadow and free border
     * 25, each outer bar 100, design inner and round 100, and free and strip inner screenWidth /
     * 3.
     */
    DiscreteSeekBar portraitSeekBar, landscapeSeekBar, borderBorderSeekBar,
            borderShadowSeekBar, freeBorderSeekBar, freeOuterSeekBar, freeInnerSeekBar, stripOuterSeekBar,
            stripInnerSeekBar, designOuterSeekBar, designInnerSeekBar, designRoundSeekBar;

    /**
     * Static and reassigned on every onCreateView, so it refers to the frame of the most recently
     * created view.
     */
    public static RelativeLayout collageFrame;

    /**
     * Static so that hideMainLayers, a static method, can change their visibility.
     */
    public static ImageView freeToolClose, freeToolSetting;
    /**
     * Static for the same reason as freeToolClose; it holds the free effect and crop buttons.
     */
    public static FrameLayout_FreeOptions freeOptionBar;

    /**
     * effectButton, rotateButton and flipButton sit in topLayoutBar and act on gridFragment; the
     * other two sit in freeOptionBar.
     */
    ImageView effectButton, rotateButton, flipButton, freeOptionEffectButton, cropButton;

    /**
     * A tap on an item rebuilds the collage frame for that position through the activity, then
     * resets seek bars and background.
     */
    private HorizontalListView styleListView;

    /**
     * Width in pixels; for example, 1080 gives the free and strip inner bars a maximum of 360.
     */
    private int screenWidth;

    /**
     * Logs one select_content event per onCreateView.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Order matters: the grid child is committed first and the static fields are reassigned next.
     * Listeners are attached only after each bar's starting progress is set, so those first
     * setProgress calls cannot reach onProgressChanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the framework attaches the returned view
        // itself.
        View view = inflater.inflate(
                R.layout.fragment_collagenew, container, false);

        collageFrame = (RelativeLayout) view.findViewById(R.id.collage_frame11);

        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_in);

        // The activity's resources are used, so the width is that of the current display
        // configuration.
        displayMetrics = getActivity().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;

        // The grid child is attached just below, so the mode goes back to grid; the popup label is
        // not changed here.
        currentMode = 0;
        gridFragment = new CollageFrameFragment();
        Bundle args = new Bundle();
        // Only this first grid instance gets the "index" argument of 2; instances created from the
        // popup get no arguments.
        args.putInt("index", 2);
        gridFragment.setArguments(args);

        // Uses the activity's fragment manager rather than a child manager, so applyDrawable and
        // applyBackgroundColor must look the child up there too. commit only schedules the
        // replace, so the child's view does not exist yet while the code below runs.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The tag "grid" must match the strings that applyDrawable and applyBackgroundColor compare against.
        // The same rule applies to "free" and "strips" below.
        transaction.replace(R.id.collage_frame, gridFragment, "grid");
        transaction.commit();


        // Casts the application to Controller to get its app tracker; a different application
        // class would throw ClassCastException here.
        Tracker t = ((Controller) getActivity().getApplication()).getTracker(
                Controller.TrackerType.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setScreenName("Collage Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Sends the same screen name to Firebase Analytics as to the tracker above.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Collage Screen");
        firebaseAnalytics.logEvent("select_content", bundle);


        backButton = (ImageView) view.findViewById(R.id.back_btn);
        saveButton = (ImageView) view.findViewById(R.id.save_btn);


        gridRatioButton = (ImageView) view.findViewById(R.id.btn_grid_ratio);
        gridStylesButton = (ImageView) view.findViewById(R.id.btn_grid_styles);
        gridEffectButton = (ImageView) view.findViewById(R.id.btn_grid_effect);
        gridBgButton = (ImageView) view.findViewById(R.id.btn_grid_bg);
        gridBorderStylesButton = (ImageView) view.findViewById(R.id.btn_grid_border_styles);
        frameBgButton = (ImageView) view.findViewById(R.id.btn_frame_bg);

        freeBgButton = (ImageView) view.findViewById(R.id.bnt_free_bg);
        freeBorderBgButton = (ImageView) view.findViewById(R.id.bnt_free_border_bg);
        freeBorderStylesButton = (ImageView) view.findViewById(R.id.btn_free_border_styles);
        freeEffectButton = (ImageView) view.findViewById(R.id.btn_free_effect);

        stripsHorizontalButton = (ImageView) view.findViewById(R.id.bnt_strips_styles_Horizontal);
        stripsVerticalButton = (ImageView) view.findViewById(R.id.bnt_strips_styles_Vertical);
        stripStrokeButton = (ImageView) view.findViewById(R.id.btn_strip_stroke);
        stripBgButton = (ImageView) view.findViewById(R.id.btn_strip_bg);


        borderLayout = (BorderLayout) view.findViewById(R.id.borderLayout);

        // Looked up inside borderLayout, so its id only has to be unique within that layer.
        borderBorderSeekBar = (DiscreteSeekBar) borderLayout.findViewById(R.id.seekBar_border_border);
        borderBorderSeekBar.setMax(25);
        borderBorderSeekBar.setProgress(0);

        borderShadowSeekBar = (DiscreteSeekBar) borderLayout.findViewById(R.id.seekBar_shadow_border);
        borderShadowSeekBar.setMax(25);
        borderShadowSeekBar.setProgress(0);

        borderHideButton = (FrameLayout) borderLayout.findViewById(R.id.btn_Hide_border);
        borderHideButton.setOnClickListener(this);

        // Attached after both setProgress(0) calls, so those start values do not reach
        // gridFragment.
        borderBorderSeekBar.setOnProgressChangeListener(this);
        borderShadowSeekBar.setOnProgressChangeListener(this);


        ratioLayout = (RatioLayout) view.findViewById(R.id.ratioLayout);

        // Portrait starts at 0 with maximum 250; landscape starts at 150 with maximum 400. Each
        // bar's handler also reads the other bar's current progress.
        portraitSeekBar = (DiscreteSeekBar) ratioLayout.findViewById(R.id.seekBar_portrait);
        portraitSeekBar.setMax(250);
        portraitSeekBar.setProgress(0);

        landscapeSeekBar = (DiscreteSeekBar) ratioLayout.findViewById(R.id.seekBar_landscape);
        landscapeSeekBar.setMax(400);
        landscapeSeekBar.setProgress(150);

        ratioHideButton = (FrameLayout) ratioLayout.findViewById(R.id.btn_Hide_ratio);
        ratioHideButton.setOnClickListener(this);

        // Attached after the start values are set, for the same reason as the border bars.
        portraitSeekBar.setOnProgressChangeListener(this);
        landscapeSeekBar.setOnProgressChangeListener(this);


        // Static, shared with hideMainLayers and resetLayers.
        freeBorderLayout = (Free_BorderLayout) view.findViewById(R.id.freeBorderLayout);

        freeBorderSeekBar = (DiscreteSeekBar) freeBorderLayout.findViewById(R.id.seekBar_free_border);
        freeBorderSeekBar.setMax(25);
        freeBorderSeekBar.setProgress(0);

        freeBorderSeekBar.setOnProgressChangeListener(this);

        freeBorderHideButton = (FrameLayout) freeBorderLayout.findViewById(R.id.btn_Hide_freeborder);
        freeBorderHideButton.setOnClickListener(this);


        freeDesignLayout = (Free_DesignLayout) view.findViewById(R.id.free_designLayout);

        // Outer value 0 to 100 becomes a container scale of 1.0 down to 0.75 in onProgressChanged.
        freeOuterSeekBar = (DiscreteSeekBar) freeDesignLayout.findViewById(R.id.free_seekBar_outer);
        freeOuterSeekBar.setMax(100);
        freeOuterSeekBar.setProgress(1);
        freeOuterSeekBar.setOnProgressChangeListener(this);
        freeInnerSeekBar = (DiscreteSeekBar) freeDesignLayout.findViewById(R.id.free_seekBar_inner);
        // The maximum follows screen width, so the highest corner radius (value / 4) is larger on
        // wider screens.
        freeInnerSeekBar.setMax(screenWidth / 3);
        freeInnerSeekBar.setProgress(8);
        freeInnerSeekBar.setOnProgressChangeListener(this);
        freeDesignHideButton = (FrameLayout) freeDesignLayout.findViewById(R.id.btn_Hide_free_design);
        freeDesignHideButton.setOnClickListener(this);

        stripStrokeLayout = (Strip_StrokeLayout) view.findViewById(R.id.strip_strokeLayout);

        // Strip outer value 0 to 100 becomes a scale of 1.0 down to 0.5 for both strip views.
        stripOuterSeekBar = (DiscreteSeekBar) stripStrokeLayout.findViewById(R.id.strip_seekBar_outer);
        stripOuterSeekBar.setMax(100);
        stripOuterSeekBar.setProgress(1);
        stripOuterSeekBar.setOnProgressChangeListener(this);
        stripInnerSeekBar = (DiscreteSeekBar) stripStrokeLayout.findViewById(R.id.strip_seekBar_inner);
        stripInnerSeekBar.setMax(screenWidth / 3);
        stripInnerSeekBar.setProgress(8);
        stripInnerSeekBar.setOnProgressChangeListener(this);
        stripHideButton = (FrameLayout) stripStrokeLayout.findViewById(R.id.btn_Hide_strip_stroke);
        stripHideButton.setOnClickListener(this);


        designLayout = (DesignLayout) view.findViewById(R.id.designLayout);

        designBottomLayout = (ConstraintLayout) designLayout.findViewById(R.id.bottom_constraint);

        // Design bars get their start values here, but their listeners are attached near the end
        // of onCreateView, so the grid child's matching fields are written directly below instead.
        designOuterSeekBar = (DiscreteSeekBar) designLayout.findViewById(R.id.seekBar_outer);
        designOuterSeekBar.setMax(100);
        designOuterSeekBar.setProgress(15);
        // Scale 1 means no shrink at the start, although progress 15 would give 0.95 through the
        // handler.
        if (gridFragment != null)
            gridFragment.savedScale = 1;
        designInnerSeekBar = (DiscreteSeekBar) designLayout.findViewById(R.id.seekBar_inner);
        designInnerSeekBar.setMax(100);
        designInnerSeekBar.setProgress(0);
        // The same inner level and mode value that the seekBar_inner case writes, so the grid
        // child begins in the inner-bar state.
        if (gridFragment != null) {
            gridFragment.savedInnerLevel = 8;
            gridFragment.adjustMode = 222;
        }
        designRoundSeekBar = (DiscreteSeekBar) designLayout.findViewById(R.id.seekBar_round);
        designRoundSeekBar.setMax(100);
        designRoundSeekBar.setProgress(0);
        // Starting round level 0 matches the round bar's progress of 0.
        if (gridFragment != null) {
            gridFragment.savedRoundLevel = 0;
        }

        // Each layer's hide button is found inside that layer, because every one of them uses the
        // id btn_hide.
        bgBar = (BG_Layout) view.findViewById(R.id.bg_bar);
        bgHideButton = (FrameLayout) bgBar.findViewById(R.id.btn_hide);

        bgFrameBar = (BG_Frame_Layout) view.findViewById(R.id.bg_frame_bar);
        bgFrameHideButton = (FrameLayout) bgFrameBar.findViewById(R.id.btn_hide);

        designHideButton = (FrameLayout) designLayout.findViewById(R.id.btn_hide);

        // Its hide button also uses btn_hide, so it hides all the grid layers, not just this one.
        styleLayout = (StyleLayout) view.findViewById(R.id.styleLayout);
        styleHideButton = (FrameLayout) styleLayout.findViewById(R.id.btn_hide);

        styleListView = (HorizontalListView) styleLayout.findViewById(R.id.styleListView);

        // The popup toggles these three panels between VISIBLE and GONE.
        gridPanel = (ConstraintLayout) view.findViewById(R.id.grid_panel);
        freePanel = (ConstraintLayout) view.findViewById(R.id.free_panel);
        stripsPanel = (ConstraintLayout) view.findViewById(R.id.strips_panel);

        popupButton = (Button) view.findViewById(R.id.popup_button);

        // Holds the grid effect, rotate, flip and shuffle controls; gridToolSetting shows it and
        // the popup hides it.
        topLayoutBar = (FrameLayout_Top) view.findViewById(R.id.top_layout_bar);
        // effect, rotate, flip, shuffle
        toolClose = (ImageView) view.findViewById(R.id.mtoolclose);
        gridToolSetting = (ImageView) view.findViewById(R.id.gridToolSetting);


        effectButton = (ImageView) topLayoutBar.findViewById(R.id.imgbtn_effect);
        rotateButton = (ImageView) topLayoutBar.findViewById(R.id.imgbtn_rotate);
        flipButton = (ImageView) topLayoutBar.findViewById(R.id.imgbtn_flip);

        // The shuffle row has no field of its own; onClick picks it out by the id shuffleLL.
        topLayoutBar.findViewById(R.id.shuffleLL).setOnClickListener(this);

        // Closing lets the grid child clear its frame selection and hide its own tool bars.
        toolClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gridFragment.resetFrames();
                gridFragment.hideToolBars();
            }
        });

        // Swaps the settings icon for the top bar and close button, animating both with the shared
        // slide-in animation.
        gridToolSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gridToolSetting.setVisibility(View.INVISIBLE);
                topLayoutBar.setVisibility(View.VISIBLE);
                topLayoutBar.startAnimation(slideInAnimation);
                toolClose.setVisibility(View.VISIBLE);
                toolClose.startAnimation(slideInAnimation);
            }
        });


        // FREE OPTIONS

        freeOptionBar = (FrameLayout_FreeOptions) view.findViewById(R.id.free_option_bar);

        // freeToolClose and freeToolSetting swap visibility with each other through the two
        // listeners below.
        freeToolClose = (ImageView) view.findViewById(R.id.freemtoolclose);
        freeOptionEffectButton = (ImageView) freeOptionBar.findViewById(R.id.freebtn_effect);
        cropButton = (ImageView) freeOptionBar.findViewById(R.id.cropImage);

        freeToolClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts on the last item of FreeCollageFragment.stickerItems; with an empty list,
                // get(size() - 1) throws IndexOutOfBoundsException.
                freeToolClose.setVisibility(View.INVISIBLE);
                freeOptionBar.setVisibility(View.INVISIBLE);
                // Turns off touch on the last item's collage view and hides its controls, which
                // ends crop editing started by cropImage.
                FreeCollageFragment.stickerItems.get(FreeCollageFragment.stickerItems.size() - 1).collageView.touchEnabled = false;
                FreeCollageFragment.stickerItems.get(FreeCollageFragment.stickerItems.size() - 1).setControlItemsHidden(true);
            }
        });

        // Opens the free options bar again but leaves sticker touch and controls as they are.
        freeToolSetting = (ImageView) view.findViewById(R.id.freeToolSetting);
        freeToolSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                freeToolSetting.setVisibility(View.INVISIBLE);
                freeOptionBar.setVisibility(View.VISIBLE);
                freeToolClose.setVisibility(View.VISIBLE);
            }
        });

        // Each menu choice rebuilds the whole screen state for one mode.
        popupButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Anchored to popupButton, so the menu drops from the mode label.
                PopupMenu popupMenu = new PopupMenu(
                        getActivity(), popupButton);
                popupMenu.getMenuInflater().inflate(
                        R.menu.buttons_xml, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each case follows the same steps: set currentMode and the label, hide
                        // the top bar, resetLayers, show its own panel, hide grid layers, reset
                        // the old grid child, then replace the container with a new child under
                        // its tag.
                        FragmentTransaction transaction;
                        switch (item.getItemId()) {
                            case R.id.btn_grid:
                                currentMode = 0;
                                popupButton.setText("Grid");
                                topLayoutBar.setVisibility(View.INVISIBLE);
                                resetLayers();
                                gridPanel.setVisibility(View.VISIBLE);
                                stripsPanel.setVisibility(View.GONE);
                                freePanel.setVisibility(View.GONE);
                                styleLayout.setVisibility(View.INVISIBLE);
                                designLayout.setVisibility(View.INVISIBLE);
                                borderLayout.setVisibility(View.INVISIBLE);
                                bgBar.setVisibility(View.INVISIBLE);
                                // Runs on the grid instance being dropped, before the new one
                                // replaces it.
                                gridFragment.resetFrames();
                                gridFragment.hideToolBars();
                                // A new grid instance without the "index" argument; choosing Grid
                                // while already in grid mode still rebuilds the child.
                                gridFragment = new CollageFrameFragment();
                                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.collage_frame, gridFragment, "grid");
                                transaction.commit();
                                break;
                            case R.id.btn_free:
                                currentMode = 1;
                                popupButton.setText("Free");
                                topLayoutBar.setVisibility(View.INVISIBLE);
                                resetLayers();
                                gridPanel.setVisibility(View.GONE);
                                stripsPanel.setVisibility(View.GONE);
                                freePanel.setVisibility(View.VISIBLE);
                                styleLayout.setVisibility(View.INVISIBLE);
                                designLayout.setVisibility(View.INVISIBLE);
                                borderLayout.setVisibility(View.INVISIBLE);
                                bgBar.setVisibility(View.INVISIBLE);
                                // Only the free case hides bgFrameBar; the other two leave it as
                                // it is.
                                bgFrameBar.setVisibility(View.INVISIBLE);
                                // gridFragment still holds the last grid instance here, so this
                                // works even when another mode was on screen.
                                gridFragment.resetFrames();
                                gridFragment.hideToolBars();
                                // The new instance is kept in freeFragment so that later free
                                // handlers and save reach the child on screen.
                                freeFragment = new FreeCollageFragment();
                                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.collage_frame, freeFragment, "free");
                                transaction.commit();
                                break;
                            case R.id.btn_strips:
                                currentMode = 2;
                                popupButton.setText("Strip");
                                topLayoutBar.setVisibility(View.INVISIBLE);
                                resetLayers();
                                gridPanel.setVisibility(View.GONE);
                                stripsPanel.setVisibility(View.VISIBLE);
                                freePanel.setVisibility(View.GONE);
                                styleLayout.setVisibility(View.INVISIBLE);
                                designLayout.setVisibility(View.INVISIBLE);
                                borderLayout.setVisibility(View.INVISIBLE);
                                bgBar.setVisibility(View.INVISIBLE);
                                gridFragment.resetFrames();
                                gridFragment.hideToolBars();
                                // Replaces stripsFragment, so strip seek bars and save act on this
                                // new instance.
                                stripsFragment = new FilmstripFragment();
                                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.collage_frame, stripsFragment, "strips");
                                transaction.commit();
                                break;
                        }
                        // Runs for any menu item, including an id no case handles.
                        ratioLayout.setVisibility(View.GONE);
                        // Returning true marks the click as consumed.
                        return true;
                    }
                });

                // A new PopupMenu is built on every tap of the button.
                popupMenu.show();
            }
        });

        // All routing for these controls happens in onClick below.
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        gridRatioButton.setOnClickListener(this);
        gridStylesButton.setOnClickListener(this);
        gridEffectButton.setOnClickListener(this);
        gridBgButton.setOnClickListener(this);
        frameBgButton.setOnClickListener(this);
        gridBorderStylesButton.setOnClickListener(this);

        freeBgButton.setOnClickListener(this);
        freeBorderBgButton.setOnClickListener(this);
        freeBorderStylesButton.setOnClickListener(this);
        freeEffectButton.setOnClickListener(this);

        stripsHorizontalButton.setOnClickListener(this);
        stripsVerticalButton.setOnClickListener(this);
        stripStrokeButton.setOnClickListener(this);
        stripBgButton.setOnClickListener(this);

        // These four share the id btn_hide and so the same onClick case.
        bgHideButton.setOnClickListener(this);
        bgFrameHideButton.setOnClickListener(this);
        designHideButton.setOnClickListener(this);
        styleHideButton.setOnClickListener(this);

        // Design listeners are attached only now, after start values and grid fields were set
        // above.
        designOuterSeekBar.setOnProgressChangeListener(this);
        designRoundSeekBar.setOnProgressChangeListener(this);
        designInnerSeekBar.setOnProgressChangeListener(this);

        // Grid options in topLayoutBar call straight through to gridFragment.
        effectButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);

        // Free options act on freeFragment or the last sticker item.
        freeOptionEffectButton.setOnClickListener(this);

        cropButton.setOnClickListener(this);


        // Applies a layout style picked from the list.
        styleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Any exception from refreshing the frame is swallowed, so a style tap still
                // resets the seek bars and the background below.
                try {
                    ((Collage_MainActivity) getActivity()).refreshCollageFrame(position);
                } catch (Exception e) {

                }
                resetSeekBars();
                // Gives whichever child is current a white background.
                applyBackgroundColor(Color.WHITE);
            }
        });


        // The returned view becomes this fragment's root; the child fragment goes into its
        // collage_frame.
        return view;
    }

    /**
     * Finds whichever fragment currently fills collage_frame and compares its tag with the three
     * tags from the replace calls. It then calls the stored field for that mode, which is the
     * instance last committed. If the container is empty or the child has no tag, getTag() or
     * contentEquals throws NullPointerException.
     */
    public void applyDrawable(BitmapDrawable bitmapDrawable) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.collage_frame);
        // The checks are independent ifs, but at most one tag can match.
        if (fragment.getTag().contentEquals("grid")) {
            gridFragment.setLayoutBackground(bitmapDrawable);
        }
        if (fragment.getTag().contentEquals("free")) {
            freeFragment.setCollageBackground(bitmapDrawable);
        }
        if (fragment.getTag().contentEquals("strips")) {
            stripsFragment.applyBackground(bitmapDrawable);
        }
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

    /**
     * Dispatches on the bar's id. Grid cases call gridFragment, free cases use
     * FreeCollageFragment's static imagesContainer and stickerItems, and strip cases use
     * stripsFragment.
     */
    @SuppressLint("NewApi")
    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                  boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekBar_portrait:
                // Portrait passes its own value first and landscape's current value second; the
                // landscape case below calls setInsets with the order reversed.
                gridFragment.setInsetsAlt(value, landscapeSeekBar.getProgress());
                break;
            case R.id.seekBar_landscape:
                gridFragment.setInsets(value, portraitSeekBar.getProgress());
                break;
            case R.id.free_seekBar_outer:
                // value / 4 is integer division, done before the subtraction: value 50 gives 12
                // and a scale of 0.88, value 100 gives 0.75, and the start value 1 gives 0 and a
                // scale of 1.0.
                float ratio = (float) (100 - value / 4) / 100;
                // setScaleX and setScaleY exist only from API 11 (Honeycomb), hence the version
                // guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    FreeCollageFragment.imagesContainer.setScaleX(ratio);
                    FreeCollageFragment.imagesContainer.setScaleY(ratio);
                }
                break;
            case R.id.free_seekBar_inner:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The value divided by 4 is the last sticker item's corner radius. For
                    // example, value 8 gives 2.
                    FreeCollageFragment.stickerItems.get(FreeCollageFragment.stickerItems.size() - 1).setCornerRadius(value / 4);
                }
                break;
            case R.id.seekBar_free_border:
                // The margin is applied only while Collage_MainActivity.getSelectedView() returns
                // non-null. The margin is twice the slider value, so 25 gives 50.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // While getSelectedView() returns null the bar moves without applying a
                    // margin.
                    if (Collage_MainActivity.getSelectedView() != null) {
                        FreeCollageFragment.stickerItems.get(FreeCollageFragment.stickerItems.size() - 1).setMargin(value * 2);
                    }
                }
                break;
            case R.id.strip_seekBar_outer:
                // Halving gives a wider range than the free bar: value 30 gives 15 and a scale of
                // 0.85, and 100 gives 0.5. Vertical and horizontal strips are scaled alike, so
                // whichever one is shown matches.
                ratio = (float) (100 - value / 2) / 100;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    stripsFragment.verticalStrip.setScaleX(ratio);
                    stripsFragment.verticalStrip.setScaleY(ratio);
                    stripsFragment.horizontalStrip.setScaleX(ratio);
                    stripsFragment.horizontalStrip.setScaleY(ratio);
                }
                break;
            case R.id.strip_seekBar_inner:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The fragment's cornerRadius and each cell's get the same value / 4. Each cell is
                    // invalidated so the new stroke is drawn straight away.
                    stripsFragment.cornerRadius = value / 4;
                    // Both lists are updated, so switching between horizontal and vertical keeps
                    // the radius.
                    for (int i = 0; i < stripsFragment.verticalTouchViews.size(); i++) {
                        stripsFragment.verticalTouchViews.get(i).cornerRadius = value / 4;
                        stripsFragment.verticalTouchViews.get(i).invalidate();
                    }
                    for (int i = 0; i < stripsFragment.horizontalTouchViews.size(); i++) {
                        stripsFragment.horizontalTouchViews.get(i).cornerRadius = value / 4;
                        stripsFragment.horizontalTouchViews.get(i).invalidate();
                    }
                }
                break;
            case R.id.seekBar_outer:
                // value / 3 truncates: the start value 15 gives 5 and a scale of 0.95, and 35
                // gives 11 and a scale of 0.89, the same scale btn_frame_bg sets.
                ratio = (float) (100 - value / 3) / 100;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Stored on the grid child as well as applied to the static addViewLayout, so
                    // the child can reuse it.
                    gridFragment.savedScale = ratio;
                    CollageFrameFragment.addViewLayout.setScaleX(ratio);
                    CollageFrameFragment.addViewLayout.setScaleY(ratio);
                }
                break;
            case R.id.seekBar_inner:
                // The mode written records which of the inner or round bars was moved last. The
                // seekBar_round case writes the other mode value. A change mirrored from the round
                // bar applies nothing.
                if (!fromUser && designRoundSeekBar.getProgress() == value)
                    break;
                // Written before the version check, so it changes even where the stroke is not
                // applied.
                gridFragment.adjustMode = 222;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    gridFragment.savedInnerLevel = value;
                    gridFragment.applyCornerStroke(value);
                }
                // keeps the round seek bar in step with the inner one
                designRoundSeekBar.setProgress(value);
                break;
            case R.id.seekBar_round:
                // The inner and round bars mirror each other. Each one sets the other's progress,
                // so both always show the same value, while savedRoundLevel and savedInnerLevel are stored
                // separately. A change mirrored from the inner bar applies nothing.
                if (!fromUser && designInnerSeekBar.getProgress() == value)
                    break;
                // The round case writes 111 where the inner case writes 222. It has no version
                // check, unlike the inner case.
                gridFragment.adjustMode = 111;
                gridFragment.savedRoundLevel = value;
                gridFragment.applyRoundCorners(value);
                // Mirrors the value onto the inner bar; the guard at the top of the inner case
                // then stops that change from applying a stroke.
                designInnerSeekBar.setProgress(value);
                break;
            case R.id.seekBar_border_border:
                // Border and shadow values 0 to 25 go straight to the grid child without scaling.
                gridFragment.applyStroke(value);
                break;
            case R.id.seekBar_shadow_border:
                gridFragment.applyShadow(value);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    /**
     * Most cases set layer visibility and then clear grid selection; the rest call into the
     * current child.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            // Main
            case R.id.back_btn:
                // Leaves through the activity's own back handling.
                getActivity().onBackPressed();
                break;

            case R.id.save_btn:
                // Grid frames are reset before saving in every mode, using the stored grid
                // instance.
                gridFragment.resetFrames();
                // A currentMode outside 0 to 2 saves nothing.
                switch (currentMode) {
                    // Grid
                    case 0:
                        gridFragment.saveCollage();
                        break;

                    // Free
                    case 1:
                        freeFragment.saveCollage();
                        break;

                    // Strips
                    case 2:
                        // stripsFragment is null until Strip has been picked.
                        if (stripsFragment != null) {
                            stripsFragment.saveCollage();
                        }
                        break;
                }
                break;
            // BG LAYER
            case R.id.btn_grid_bg:
                // Shows only the shared background bar and hides the other grid layers.
                ratioLayout.setVisibility(View.INVISIBLE);
                styleLayout.setVisibility(View.INVISIBLE);
                designLayout.setVisibility(View.INVISIBLE);
                borderLayout.setVisibility(View.INVISIBLE);
                bgBar.setVisibility(View.VISIBLE);
                bgFrameBar.setVisibility(View.INVISIBLE);
                gridFragment.resetFrames();
                gridFragment.hideToolBars();
                break;

            // Shows the frame background bar. It also shrinks the collage to 0.89, the scale the
            // outer-bar formula gives for 35, so the bar's position and the scale agree.
            case R.id.btn_frame_bg:
                ratioLayout.setVisibility(View.INVISIBLE);
                styleLayout.setVisibility(View.INVISIBLE);
                designLayout.setVisibility(View.INVISIBLE);
                borderLayout.setVisibility(View.INVISIBLE);
                bgBar.setVisibility(View.INVISIBLE);
                bgFrameBar.setVisibility(View.VISIBLE);
                gridFragment.resetFrames();
                gridFragment.hideToolBars();
                // Moves the outer bar to match the scale set just below.
                designOuterSeekBar.setProgress(35);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    float ratio = 0.89f;
                    gridFragment.savedScale = ratio;
                    CollageFrameFragment.addViewLayout.setScaleX(ratio);
                    CollageFrameFragment.addViewLayout.setScaleY(ratio);
                }

                break;

            // Reached from the hide button of the background, frame background, design and style
            // layers; GONE also frees their layout space.
            case R.id.btn_hide:
                bgBar.setVisibility(View.GONE);
                bgFrameBar.setVisibility(View.GONE);
                designLayout.setVisibility(View.GONE);
                borderLayout.setVisibility(View.GONE);
                styleLayout.setVisibility(View.GONE);
                break;

            // GRID STYLES
            case R.id.btn_grid_styles:
                ratioLayout.setVisibility(View.INVISIBLE);
                // The style layer opens only when more than one image is selected; with one image
                // it keeps whatever visibility it had.
                if (Collage_MainActivity.selectedImagePaths.size() > 1) {
                    styleLayout.setVisibility(View.VISIBLE);
                }
                designLayout.setVisibility(View.INVISIBLE);
                borderLayout.setVisibility(View.INVISIBLE);
                borderLayout.setVisibility(View.INVISIBLE);
                bgBar.setVisibility(View.INVISIBLE);
                bgFrameBar.setVisibility(View.INVISIBLE);
                gridFragment.resetFrames();
                gridFragment.hideToolBars();
                break;
            case R.id.btn_grid_effect:
                ratioLayout.setVisibility(View.INVISIBLE);
                styleLayout.setVisibility(View.INVISIBLE);
                designLayout.setVisibility(View.VISIBLE);
                borderLayout.setVisibility(View.INVISIBLE);
                bgBar.setVisibility(View.INVISIBLE);
                bgFrameBar.setVisibility(View.INVISIBLE);
                gridFragment.resetFrames();
                gridFragment.hideToolBars();
                break;

            // Hides only the ratio layer.
            case R.id.btn_Hide_ratio:
                ratioLayout.setVisibility(View.GONE);
                break;

            // GRID BORDER STYLES
            case R.id.btn_grid_border_styles:
                ratioLayout.setVisibility(View.INVISIBLE);
                styleLayout.setVisibility(View.INVISIBLE);
                designLayout.setVisibility(View.INVISIBLE);
                borderLayout.setVisibility(View.VISIBLE);
                bgBar.setVisibility(View.INVISIBLE);
                bgFrameBar.setVisibility(View.INVISIBLE);
                gridFragment.resetFrames();
                gridFragment.hideToolBars();
                break;

            // The same set of layers as btn_hide, so the border hide button clears every grid
            // layer except ratio.
            case R.id.btn_Hide_border:
                bgBar.setVisibility(View.GONE);
                bgFrameBar.setVisibility(View.GONE);
                designLayout.setVisibility(View.GONE);
                borderLayout.setVisibility(View.GONE);
                styleLayout.setVisibility(View.GONE);
                break;

            // GRID RATIO
            case R.id.btn_grid_ratio:
                // Grid ratio shows the portrait and landscape bars.
                ratioLayout.setVisibility(View.VISIBLE);
                styleLayout.setVisibility(View.INVISIBLE);
                designLayout.setVisibility(View.INVISIBLE);
                borderLayout.setVisibility(View.INVISIBLE);
                bgBar.setVisibility(View.INVISIBLE);
                bgFrameBar.setVisibility(View.INVISIBLE);
                gridFragment.resetFrames();
                gridFragment.hideToolBars();
                break;

            // This button and bnt_free_border_bg both show bgBar; they differ only in the
            // usingStickers value written first.
            case R.id.bnt_free_bg:
                freeFragment.usingStickers = false;
                bgBar.setVisibility(View.VISIBLE);
                freeBorderLayout.setVisibility(View.INVISIBLE);
                freeDesignLayout.setVisibility(View.INVISIBLE);
                // close the free options bar and hide the last item's controls
                freeToolClose.setVisibility(View.INVISIBLE);
                freeOptionBar.setVisibility(View.INVISIBLE);
                freeToolSetting.setVisibility(View.INVISIBLE);
                // Hides the controls of the last sticker item; an empty stickerItems list throws
                // here.
                FreeCollageFragment.stickerItems.get(FreeCollageFragment.stickerItems.size() - 1).setControlItemsHidden(true);
                break;
            case R.id.bnt_free_border_bg:
                freeFragment.usingStickers = true;
                bgBar.setVisibility(View.VISIBLE);
                freeBorderLayout.setVisibility(View.INVISIBLE);
                freeDesignLayout.setVisibility(View.INVISIBLE);
                freeToolClose.setVisibility(View.INVISIBLE);
                freeOptionBar.setVisibility(View.INVISIBLE);
                freeToolSetting.setVisibility(View.INVISIBLE);
                FreeCollageFragment.stickerItems.get(FreeCollageFragment.stickerItems.size() - 1).setControlItemsHidden(true);
                break;
            // Shows the free border layer, whose margin bar applies only while a view is selected.
            case R.id.btn_free_border_styles:
                bgBar.setVisibility(View.INVISIBLE);
                freeBorderLayout.setVisibility(View.VISIBLE);
                freeDesignLayout.setVisibility(View.INVISIBLE);
                freeToolClose.setVisibility(View.INVISIBLE);
                freeOptionBar.setVisibility(View.INVISIBLE);
                freeToolSetting.setVisibility(View.INVISIBLE);
                FreeCollageFragment.stickerItems.get(FreeCollageFragment.stickerItems.size() - 1).setControlItemsHidden(true);
                break;
            // Shows the free design layer with the outer scale and inner corner bars.
            case R.id.btn_free_effect:
                bgBar.setVisibility(View.INVISIBLE);
                freeBorderLayout.setVisibility(View.INVISIBLE);
                freeDesignLayout.setVisibility(View.VISIBLE);
                freeToolClose.setVisibility(View.INVISIBLE);
                freeOptionBar.setVisibility(View.INVISIBLE);
                freeToolSetting.setVisibility(View.INVISIBLE);
                FreeCollageFragment.stickerItems.get(FreeCollageFragment.stickerItems.size() - 1).setControlItemsHidden(true);
                break;

            // Both free hide buttons fall through to the same actions.
            case R.id.btn_Hide_freeborder:
            case R.id.btn_Hide_free_design:
                bgBar.setVisibility(View.GONE);
                freeBorderLayout.setVisibility(View.GONE);
                freeDesignLayout.setVisibility(View.GONE);
                break;
            // Hides the shared background bar along with the strip stroke layer.
            case R.id.btn_Hide_strip_stroke:
                bgBar.setVisibility(View.GONE);
                stripStrokeLayout.setVisibility(View.GONE);
                break;
            // The strip background and stroke buttons show one layer and hide the other.
            case R.id.btn_strip_bg:
                bgBar.setVisibility(View.VISIBLE);
                stripStrokeLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_strip_stroke:
                bgBar.setVisibility(View.INVISIBLE);
                stripStrokeLayout.setVisibility(View.VISIBLE);
                break;
            // Needs Strip mode to have been picked first, since stripsFragment is null before
            // that.
            case R.id.bnt_strips_styles_Horizontal:
                stripsFragment.showHorizontalLayout();
                gridFragment.resetFrames();
                gridFragment.hideToolBars();
                break;
            case R.id.bnt_strips_styles_Vertical:
                stripsFragment.showVerticalLayout();
                gridFragment.resetFrames();
                gridFragment.hideToolBars();
                break;
            // Grid Options
            case R.id.imgbtn_effect:
                // Effect, rotate and flip act on whatever the grid child currently has selected.
                gridFragment.editImage();
                break;

            case R.id.imgbtn_rotate:
                gridFragment.rotateImage();
                break;

            case R.id.imgbtn_flip:
                gridFragment.flipImage();
                break;

            // Frames are reset before the grid child switches to its next arrangement.
            case R.id.shuffleLL:
                gridFragment.resetFrames();
                gridFragment.nextArrangement();
                break;
            // Calls freeFragment, which is null until Free has been picked.
            case R.id.freebtn_effect:
                freeFragment.editImage();
                break;
            // Toggles touch on the last sticker's collage view and then refreshes it;
            // freeToolClose and resetLayers turn touch back off.
            case R.id.cropImage:
                if (FreeCollageFragment.stickerItems.get(FreeCollageFragment.stickerItems.size() - 1).collageView.touchEnabled == false) {
                    FreeCollageFragment.stickerItems.get(FreeCollageFragment.stickerItems.size() - 1).collageView.touchEnabled = true;
                } else {
                    FreeCollageFragment.stickerItems.get(FreeCollageFragment.stickerItems.size() - 1).collageView.touchEnabled = false;
                }
                // Runs after either branch, so the item redraws in its new touch state.
                FreeCollageFragment.stickerItems.get(FreeCollageFragment.stickerItems.size() - 1).refresh(false);
        }
    }

    /**
     * Sends a background colour to the current child fragment, found by its tag.
     */
    public void applyBackgroundColor(int color) {
        // Same lookup and tag rule as applyDrawable; the style list calls this with white after
        // each style change.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.collage_frame);
        if (fragment.getTag().contentEquals("grid")) {
            gridFragment.setLayoutBackgroundColor(color);
        }
        if (fragment.getTag().contentEquals("free")) {
            freeFragment.setCollageBackgroundColor(color);
        }
        if (fragment.getTag().contentEquals("strips")) {
            stripsFragment.applyBackgroundColor(color);
        }
    }

    /**
     * Hides the background and free-mode layers before a mode switch. Crop is turned off on the
     * last sticker only when getSelectedView() returns non-null.
     */
    public void resetLayers() {
        // Called by every popup choice before the new child is attached, so layers from the
        // earlier mode do not stay on screen.
        bgBar.setVisibility(View.INVISIBLE);
        freeBorderLayout.setVisibility(View.INVISIBLE);
        freeDesignLayout.setVisibility(View.INVISIBLE);
        freeToolClose.setVisibility(View.INVISIBLE);
        freeOptionBar.setVisibility(View.INVISIBLE);
        freeToolSetting.setVisibility(View.INVISIBLE);
        // With no selected view, the last sticker's touch state is left alone; otherwise
        // stickerItems must not be empty, or get(size() - 1) throws.
        if (Collage_MainActivity.getSelectedView() != null) {
            FreeCollageFragment.stickerItems.get(FreeCollageFragment.stickerItems.size() - 1).collageView.touchEnabled = false;
        }
    }

}
