/*
 * Gives ViewPager page changes one of four looks, picked once in the constructor from
 * TransformType. For each page, transformPage gets pos: 0 for the centered page, -1 one page to
 * the left and 1 one page to the right. FLOW only rotates the page about its vertical axis and
 * returns. The other three compute alpha, translation and scale, which start at 1, 0 and 1 and are
 * applied together at the end, so a page outside an effect's range is reset.
 */
package net.nornefen.beautyb621c;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PageTransformer implements ViewPager.PageTransformer {
    /**
     * This enum holds the possible transitions for changing Fragments in the ViewPager.  It can be
     * used to get new PageTransformer instances.
     */
    public enum TransformType {
        FLOW, DEPTH, ZOOM,SLIDE_OVER
    }

    private final TransformType transformType;

    public PageTransformer(TransformType transformType) {
        this.transformType = transformType;
    }

    @SuppressLint("NewApi")
    @Override
    public void transformPage(View view, float pos) {

        float alpha = 1;
        float trans = 0;
        float scale = 1;

        switch (transformType) {
            case ZOOM:
                if (pos >= -1 && pos <= 1) {
                    // Modify the default slide transition to shrink the page as well
                    float height = view.getHeight();
                    float width = view.getWidth();
                    // Example: pos 0.1 on a 1000x2000 page gives scale 0.9 and margins 50 and 100,
                    // so the translation is -50+50 = 0 and alpha is 0.5+(0.05/0.15)*0.5 ≈ 0.67.
                    // From |pos| 0.15 on, scale stays at 0.85 and alpha at 0.5.
                    scale = Math.max(0.85f, 1 - Math.abs(pos));
                    float vert_margin = height * (1 - scale) / 2;
                    float horz_margin = width * (1 - scale) / 2;

                    if (pos < 0) {
                        trans = (horz_margin - vert_margin / 2);
                    } else {
                        trans = (-horz_margin + vert_margin / 2);
                    }

                    // Scale the page down (between 0.85 and 1)
                    // Fade the page relative to its size.
                    alpha = 0.5f + (scale - 0.85f) / (1 - 0.85f) * (1 - 0.5f);
                }
                break;

            case FLOW:
                view.setRotationY(pos * -30f);
                return;

            case DEPTH:
                // Only the page to the right changes. Translating by -width*pos cancels the
                // pager's slide so it stays in place; for example, pos 0.5 gives scale 0.875 and
                // alpha 0.5.
                if (pos > 0 && pos < 1) {
                    scale = (0.75f + (1 - Math.abs(pos)) * (1 - 0.75f));
                    trans = (-view.getWidth() * pos);
                    alpha = (1 - pos);
                }
                break;
            case SLIDE_OVER:
                // Only the page to the left changes. For example, pos -0.5 gives scale 0.925,
                // alpha 0.5 and a translation of +width/2; alpha stops at 0.35 once |pos| passes
                // 0.65.
                if (pos < 0 && pos > -1) {
                    // Scale is between 0.85 and 1
                    scale = 0.85f + (1 - 0.85f) * Math.abs(Math.abs(pos) - 1);
                    alpha = Math.max(0.35f, 1 - Math.abs(pos));
                    float translateFactor = -view.getWidth() * pos;
                    if (translateFactor > -view.getWidth()) {
                        trans = translateFactor;
                    }
                }
                break;

            default:
                return;
        }

        view.setAlpha(alpha);
        view.setTranslationX(trans);
        view.setScaleX(scale);
        view.setScaleY(scale);

    }
}
