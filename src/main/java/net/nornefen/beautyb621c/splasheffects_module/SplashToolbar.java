/*
 * Horizontal bar of 28 selectable splash shapes plus an item for the original image. The
 * constructor inflates the layout and then calls bindViews. bindViews finds each ShapeSelectView,
 * gives it two image resources, and attaches a ShapeTapListener that holds its index from 1 to 28.
 * A click or select on a shape sends that index to SplashBarChangeListener, calls
 * enableFilterButtons on AppState.activity and sets AppState.filtersEnabled; a click on ly_ori
 * sends a reset instead. applyStyleToAll gives every shape the same style, and setShapeImage,
 * setOriginalImage and scrollToShape let the host mark or scroll to the active item.
 */
package net.nornefen.beautyb621c.splasheffects_module;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.nornefen.beautyb621c.R;

public class SplashToolbar extends LinearLayout {


    /**
     * Listener for splash bar changes.
     */

    public interface SplashBarChangeListener
    {
        /**
         * Sent when the ly_ori item is clicked.
         */
        public void onBarReset();
        /**
         * Receives the index of the shape that fired, from 1 to 28; 0 is never sent.
         */
        public void onBarChanged(int splashEffect);
    }

    /**
     * Null until setOnSplashBarChangeListener is called. While it is null, a click does nothing
     * and AppState is left alone, but onSplashSelect still restyles and records selectedIndex.
     */
    private SplashBarChangeListener barChangeListener;
    /**
     * The numbered fields match the ids shape1 to shape28 in the layout. Only bindViews assigns
     * them, so every method that uses them needs bindViews to have run first.
     */
    private ShapeSelectView shape1View;
    private ShapeSelectView shape2View;
    private ShapeSelectView shape3View;
    private ShapeSelectView shape4View;
    private ShapeSelectView shape5View;
    private ShapeSelectView shape6View;
    private ShapeSelectView shape7View;
    private ShapeSelectView shape8View;
    private ShapeSelectView shape9View;
    private ShapeSelectView shape11View;
    private ShapeSelectView shape10View;
    private ShapeSelectView shape12View;
    private ShapeSelectView shape13View;
    private ShapeSelectView shape14View;
    private ShapeSelectView shape15View;
    private ShapeSelectView shape16View;
    private ShapeSelectView shape17View;
    private ShapeSelectView shape18View;
    private ShapeSelectView shape19View;
    private ShapeSelectView shape20View;
    private ShapeSelectView shape21View;
    private ShapeSelectView shape22View;
    private ShapeSelectView shape23View;
    private ShapeSelectView shape24View;
    private ShapeSelectView shape25View;
    private ShapeSelectView shape26View;
    private ShapeSelectView shape27View;
    private ShapeSelectView shape28View;

    /**
     * Index of the last shape chosen through onSplashSelect. It starts at 0, which no shape uses,
     * so the first select always counts as a change.
     */
    private int selectedIndex = 0;

    /**
     * Only this constructor is defined, and it takes no AttributeSet.
     */
    public SplashToolbar(Context context) {
        super(context);
        // The layout must be inflated into this view before bindViews, because its lookups search
        // this view's children.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_toolbar_effect, this, true);
        bindViews();
    }

    /**
     * One instance per shape view, so the shared callback code can tell which shape fired.
     */
    private class ShapeTapListener implements ShapeSelectView.OnSplashClickListener {

        /**
         * Set once in the constructor; every callback reports this same value.
         */
        private int shapeIndex;
        public ShapeTapListener(int index){
            this.shapeIndex = index;
        }

        @Override
        public void onSplashClick(){
            // A plain click reports the index and turns filters on, but leaves selectedIndex and
            // the styles unchanged.
            if (barChangeListener != null){

                barChangeListener.onBarChanged(shapeIndex);
                // AppState.activity is used directly, so it must be set before a shape can be
                // clicked.
                AppState.activity.enableFilterButtons();
                AppState.filtersEnabled = true;
            }
        }

        @Override
        public void onSplashSelect(){
            if (barChangeListener != null){

                barChangeListener.onBarChanged(shapeIndex);

                // Unlike a click, a select also asks the activity to highlight its
                // bottomEffectButton tab.
                AppState.activity.highlightTab(AppState.activity.bottomEffectButton);

                AppState.activity.enableFilterButtons();
                AppState.filtersEnabled = true;
            }
            // Styles are reapplied only when the selection changes. For example, selecting shape 5
            // twice restyles all 28 views on the first call only.
            if (selectedIndex != shapeIndex){
                applyStyleToAll();
            }
            // Recorded after the comparison, so the next select is compared with this one.
            selectedIndex = shapeIndex;
        }
    }

    /**
     * STYLE_1 is the only value this class gives currentStyle, so applyStyleToAll always passes
     * STYLE_1.
     */
    private ShapeSelectView.ShapeStyle currentStyle = ShapeSelectView.ShapeStyle.STYLE_1;
    /**
     * Gives all 28 views the same style. It runs before setShapeImage marks a shape and whenever
     * the selection changes, so no view keeps a look from an earlier selection.
     */
    private void applyStyleToAll(){
        shape1View.setShapeStyle(currentStyle);
        shape2View.setShapeStyle(currentStyle);
        shape3View.setShapeStyle(currentStyle);
        shape4View.setShapeStyle(currentStyle);
        shape5View.setShapeStyle(currentStyle);
        shape6View.setShapeStyle(currentStyle);
        shape7View.setShapeStyle(currentStyle);
        shape8View.setShapeStyle(currentStyle);
        shape9View.setShapeStyle(currentStyle);
        shape10View.setShapeStyle(currentStyle);
        shape11View.setShapeStyle(currentStyle);
        shape12View.setShapeStyle(currentStyle);
        shape13View.setShapeStyle(currentStyle);
        shape14View.setShapeStyle(currentStyle);
        shape15View.setShapeStyle(currentStyle);
        shape16View.setShapeStyle(currentStyle);
        shape17View.setShapeStyle(currentStyle);
        shape18View.setShapeStyle(currentStyle);
        shape19View.setShapeStyle(currentStyle);
        shape20View.setShapeStyle(currentStyle);
        shape21View.setShapeStyle(currentStyle);
        shape22View.setShapeStyle(currentStyle);
        shape23View.setShapeStyle(currentStyle);
        shape24View.setShapeStyle(currentStyle);
        shape25View.setShapeStyle(currentStyle);
        shape26View.setShapeStyle(currentStyle);
        shape27View.setShapeStyle(currentStyle);
        shape28View.setShapeStyle(currentStyle);
    }

    /**
     * Bind different splash images and their click listeners.
     */
    public void bindViews(){
        // Each cast assumes the id names a ShapeSelectView in view_toolbar_effect. A missing id
        // leaves its field null, and the setShapeImages call below then throws a
        // NullPointerException.
        shape1View = (ShapeSelectView) this.findViewById(R.id.shape1);
        shape2View = (ShapeSelectView) this.findViewById(R.id.shape2);
        shape3View = (ShapeSelectView) this.findViewById(R.id.shape3);
        shape4View = (ShapeSelectView) this.findViewById(R.id.shape4);
        shape5View = (ShapeSelectView) this.findViewById(R.id.shape5);
        shape6View = (ShapeSelectView) this.findViewById(R.id.shape6);
        shape7View = (ShapeSelectView) this.findViewById(R.id.shape7);
        shape8View = (ShapeSelectView) this.findViewById(R.id.shape8);
        shape9View = (ShapeSelectView) this.findViewById(R.id.shape9);
        shape10View = (ShapeSelectView) this.findViewById(R.id.shape10);
        shape11View = (ShapeSelectView) this.findViewById(R.id.shape11);
        shape12View = (ShapeSelectView) this.findViewById(R.id.shape12);
        shape13View = (ShapeSelectView) this.findViewById(R.id.shape13);
        shape14View = (ShapeSelectView) this.findViewById(R.id.shape14);
        shape15View = (ShapeSelectView) this.findViewById(R.id.shape15);
        shape16View = (ShapeSelectView) this.findViewById(R.id.shape16);
        shape17View = (ShapeSelectView) this.findViewById(R.id.shape17);
        shape18View = (ShapeSelectView) this.findViewById(R.id.shape18);
        shape19View = (ShapeSelectView) this.findViewById(R.id.shape19);
        shape20View = (ShapeSelectView) this.findViewById(R.id.shape20);
        shape21View = (ShapeSelectView) this.findViewById(R.id.shape21);
        shape22View = (ShapeSelectView) this.findViewById(R.id.shape22);
        shape23View = (ShapeSelectView) this.findViewById(R.id.shape23);
        shape24View = (ShapeSelectView) this.findViewById(R.id.shape24);
        shape25View = (ShapeSelectView) this.findViewById(R.id.shape25);
        shape26View = (ShapeSelectView) this.findViewById(R.id.shape26);
        shape27View = (ShapeSelectView) this.findViewById(R.id.shape27);
        shape28View = (ShapeSelectView) this.findViewById(R.id.shape28);
        // Each view gets the two drawables with its own number, splashNN and splash_s_NN;
        // setShapeImage later sets the splash_s_ one directly.
        shape1View.setShapeImages(R.drawable.splash01, R.drawable.splash_s_01);
        shape2View.setShapeImages(R.drawable.splash02, R.drawable.splash_s_02);
        shape3View.setShapeImages(R.drawable.splash03, R.drawable.splash_s_03);
        shape4View.setShapeImages(R.drawable.splash04, R.drawable.splash_s_04);
        shape5View.setShapeImages(R.drawable.splash05, R.drawable.splash_s_05);
        shape6View.setShapeImages(R.drawable.splash06, R.drawable.splash_s_06);
        shape7View.setShapeImages(R.drawable.splash07, R.drawable.splash_s_07);
        shape8View.setShapeImages(R.drawable.splash08, R.drawable.splash_s_08);
        shape9View.setShapeImages(R.drawable.splash09, R.drawable.splash_s_09);
        shape10View.setShapeImages(R.drawable.splash10, R.drawable.splash_s_10);
        shape11View.setShapeImages(R.drawable.splash11, R.drawable.splash_s_11);
        shape12View.setShapeImages(R.drawable.splash12, R.drawable.splash_s_12);
        shape13View.setShapeImages(R.drawable.splash13, R.drawable.splash_s_13);
        shape14View.setShapeImages(R.drawable.splash14, R.drawable.splash_s_14);
        shape15View.setShapeImages(R.drawable.splash15, R.drawable.splash_s_15);
        shape16View.setShapeImages(R.drawable.splash16, R.drawable.splash_s_16);
        shape17View.setShapeImages(R.drawable.splash17, R.drawable.splash_s_17);
        shape18View.setShapeImages(R.drawable.splash18, R.drawable.splash_s_18);
        shape19View.setShapeImages(R.drawable.splash19, R.drawable.splash_s_19);
        shape20View.setShapeImages(R.drawable.splash20, R.drawable.splash_s_20);
        shape21View.setShapeImages(R.drawable.splash21, R.drawable.splash_s_21);
        shape22View.setShapeImages(R.drawable.splash22, R.drawable.splash_s_22);
        shape23View.setShapeImages(R.drawable.splash23, R.drawable.splash_s_23);
        shape24View.setShapeImages(R.drawable.splash24, R.drawable.splash_s_24);
        shape25View.setShapeImages(R.drawable.splash25, R.drawable.splash_s_25);
        shape26View.setShapeImages(R.drawable.splash26, R.drawable.splash_s_26);
        shape27View.setShapeImages(R.drawable.splash27, R.drawable.splash_s_27);
        shape28View.setShapeImages(R.drawable.splash28, R.drawable.splash_s_28);

        // bind splash click listener for all images
        ShapeTapListener listener1 = new ShapeTapListener(1);
        ShapeTapListener listener2 = new ShapeTapListener(2);
        ShapeTapListener listener3 = new ShapeTapListener(3);
        ShapeTapListener listener4 = new ShapeTapListener(4);
        ShapeTapListener listener5 = new ShapeTapListener(5);
        ShapeTapListener listener6 = new ShapeTapListener(6);
        ShapeTapListener listener7 = new ShapeTapListener(7);
        ShapeTapListener listener8 = new ShapeTapListener(8);
        ShapeTapListener listener9 = new ShapeTapListener(9);
        ShapeTapListener listener10 = new ShapeTapListener(10);
        ShapeTapListener listener11 = new ShapeTapListener(11);
        ShapeTapListener listener12 = new ShapeTapListener(12);
        ShapeTapListener listener13 = new ShapeTapListener(13);
        ShapeTapListener listener14 = new ShapeTapListener(14);
        ShapeTapListener listener15 = new ShapeTapListener(15);
        ShapeTapListener listener16 = new ShapeTapListener(16);
        ShapeTapListener listener17 = new ShapeTapListener(17);
        ShapeTapListener listener18 = new ShapeTapListener(18);
        ShapeTapListener listener19 = new ShapeTapListener(19);
        ShapeTapListener listener20 = new ShapeTapListener(20);
        ShapeTapListener listener21 = new ShapeTapListener(21);
        ShapeTapListener listener22 = new ShapeTapListener(22);
        ShapeTapListener listener23 = new ShapeTapListener(23);
        ShapeTapListener listener24 = new ShapeTapListener(24);
        ShapeTapListener listener25 = new ShapeTapListener(25);
        ShapeTapListener listener26 = new ShapeTapListener(26);
        ShapeTapListener listener27 = new ShapeTapListener(27);
        ShapeTapListener listener28 = new ShapeTapListener(28);
        // Each listener is attached to the view with the same number, keeping index and view
        // aligned.
        shape1View.setOnSplashClickListener(listener1);
        shape2View.setOnSplashClickListener(listener2);
        shape3View.setOnSplashClickListener(listener3);
        shape4View.setOnSplashClickListener(listener4);
        shape5View.setOnSplashClickListener(listener5);
        shape6View.setOnSplashClickListener(listener6);
        shape7View.setOnSplashClickListener(listener7);
        shape8View.setOnSplashClickListener(listener8);
        shape9View.setOnSplashClickListener(listener9);
        shape10View.setOnSplashClickListener(listener10);
        shape11View.setOnSplashClickListener(listener11);
        shape12View.setOnSplashClickListener(listener12);
        shape13View.setOnSplashClickListener(listener13);
        shape14View.setOnSplashClickListener(listener14);
        shape15View.setOnSplashClickListener(listener15);
        shape16View.setOnSplashClickListener(listener16);
        shape17View.setOnSplashClickListener(listener17);
        shape18View.setOnSplashClickListener(listener18);
        shape19View.setOnSplashClickListener(listener19);
        shape20View.setOnSplashClickListener(listener20);
        shape21View.setOnSplashClickListener(listener21);
        shape22View.setOnSplashClickListener(listener22);
        shape23View.setOnSplashClickListener(listener23);
        shape24View.setOnSplashClickListener(listener24);
        shape25View.setOnSplashClickListener(listener25);
        shape26View.setOnSplashClickListener(listener26);
        shape27View.setOnSplashClickListener(listener27);
        shape28View.setOnSplashClickListener(listener28);





        // Provide onclick listener to send out bar reset event
        findViewById(R.id.ly_ori).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View view){

                // Only the reset event is sent; AppState and the shape styles are not changed
                // here.
                if (barChangeListener != null)
                    barChangeListener.onBarReset();
            }
        });
    }


    /**
     * Restyles every shape, then sets the splash_s_ image on the shape whose number equals style.
     * For example, setShapeImage(3) restyles all 28 views and then gives shape3View splash_s_03.
     * Values outside 1 to 28 match no case, so only the restyle happens.
     */
    public void setShapeImage(int style){
        applyStyleToAll();
        switch (style){
            case 1:
                shape1View.setImageResource(R.drawable.splash_s_01);
                break;
            case 2:
                shape2View.setImageResource(R.drawable.splash_s_02);
                break;
            case 3:
                shape3View.setImageResource(R.drawable.splash_s_03);
                break;
            case 4:
                shape4View.setImageResource(R.drawable.splash_s_04);
                break;
            case 5:
                shape5View.setImageResource(R.drawable.splash_s_05);
                break;
            case 6:
                shape6View.setImageResource(R.drawable.splash_s_06);
                break;
            case 7:
                shape7View.setImageResource(R.drawable.splash_s_07);
                break;
            case 8:
                shape8View.setImageResource(R.drawable.splash_s_08);
                break;
            case 9:
                shape9View.setImageResource(R.drawable.splash_s_09);
                break;
            case 10:
                shape10View.setImageResource(R.drawable.splash_s_10);
                break;
            case 11:
                shape11View.setImageResource(R.drawable.splash_s_11);
                break;
            case 12:
                shape12View.setImageResource(R.drawable.splash_s_12);
                break;
            case 13:
                shape13View.setImageResource(R.drawable.splash_s_13);
                break;

            case 14:
                shape14View.setImageResource(R.drawable.splash_s_14);
                break;
            case 15:
                shape15View.setImageResource(R.drawable.splash_s_15);
                break;
            case 16:
                shape16View.setImageResource(R.drawable.splash_s_16);
                break;
            case 17:
                shape17View.setImageResource(R.drawable.splash_s_17);
                break;
            case 18:
                shape18View.setImageResource(R.drawable.splash_s_18);
                break;
            case 19:
                shape19View.setImageResource(R.drawable.splash_s_19);
                break;
            case 20:
                shape20View.setImageResource(R.drawable.splash_s_20);
                break;
            case 21:
                shape21View.setImageResource(R.drawable.splash_s_21);
                break;
            case 22:
                shape22View.setImageResource(R.drawable.splash_s_22);
                break;
            case 23:
                shape23View.setImageResource(R.drawable.splash_s_23);
                break;
            case 24:
                shape24View.setImageResource(R.drawable.splash_s_24);
                break;
            case 25:
                shape25View.setImageResource(R.drawable.splash_s_25);
                break;
            case 26:
                shape26View.setImageResource(R.drawable.splash_s_26);
                break;
            case 27:
                shape27View.setImageResource(R.drawable.splash_s_27);
                break;
            case 28:
                shape28View.setImageResource(R.drawable.splash_s_28);
                break;
        }
    }

    /**
     * Always disables the filter buttons and clears AppState.filtersEnabled. With disableEffects
     * true, only the ly_ori image background changes, to splash00. With false, the shapes are
     * restyled first and the background becomes splash_s_00.
     */
    public void setOriginalImage(boolean disableEffects){
        AppState.activity.disableFilterButtons();
        AppState.filtersEnabled = false;
        if (disableEffects){
            findViewById(R.id.img_ori).setBackgroundResource(R.drawable.splash00);
        }
        else {
            applyStyleToAll();
            findViewById(R.id.img_ori).setBackgroundResource(R.drawable.splash_s_00);
        }
    }

    /**
     * Scroll to the given shape after 1500 ms.
     */
    public void scrollToShape(final int shape){

        // Both views are looked up now and captured by the runnable; ly_scroll and splashShape1
        // must exist in the layout.
        final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.ly_scroll);
        final LinearLayout topLayout = (LinearLayout) findViewById(R.id.splashShape1);
        // Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run(){
                // The target x assumes every shape item is as wide as splashShape1. Shape 1
                // scrolls to 0, and shape 4 with items 150 px wide scrolls to (4 - 1) * 150 = 450.
                scrollView.smoothScrollTo((shape - 1) * topLayout.getWidth(), 0);
            }
        }, 1500);

    }

    /**
     * Passing null stops all events, because ShapeTapListener and the reset click both check for
     * null.
     */
    public void setOnSplashBarChangeListener(SplashBarChangeListener effectButtonListener){
        this.barChangeListener = effectButtonListener;
    }
}
