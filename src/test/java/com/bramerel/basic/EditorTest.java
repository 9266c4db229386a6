/*
 * Robolectric tests that drive the photo editor like a user. Each test picks a solid or two-tone
 * bitmap, opens the editor from home, taps tool and option rows, drags seek bars and checks single
 * pixels. screen() renders what rl_parent shows now, previews included, while shown() reads the
 * bitmap committed to iv_basic_preview. Tools are opened by their index in rv_basic_menu, in the
 * order the first test asserts.
 */
package com.bramerel.basic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.nornefen.beautyb621c.ChangeActivity;
import net.nornefen.beautyb621c.ChangeActivityOther;
import net.nornefen.beautyb621c.collage.FinalSaveActivity;
import net.nornefen.beautyb621c.utils.SharedState;
import net.nornefen.beautyb621c.MainActivityFragment;
import net.nornefen.beautyb621c.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static net.nornefen.beautyb621c.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Before
    public void standIns() throws Exception {
        host.AppHost.startStandIns();
    }

    /**
     * Every pixel gets the one colour, so the centre or any corner reads back that colour until a
     * tool changes it.
     */
    private static Bitmap picture(int width, int height, int color) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        return picture;
    }

    /** Opens the editor from home's Edit button on the picture. */
    private static ChangeActivity editor(Bitmap picture) throws Exception {
        addImage("pick.png", picture, 1_000_000L);
        MainActivityFragment home = launch();
        ChangeActivity editor = open(importThrough(home, R.id.editLayout_iv, galleryUri(1)));
        frames(editor, 3);
        return editor;
    }

    /**
     * This bitmap changes only on apply, so assertSame against an earlier reading proves that
     * nothing was committed.
     */
    private static Bitmap shown(Activity editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_basic_preview)).getDrawable()).getBitmap();
    }

    /** Scrolls a list to its n-th row and returns the row. */
    private static View row(Activity activity, int list, int n) {
        RecyclerView rows = activity.findViewById(list);
        // The row is scrolled into view first because findViewHolderForAdapterPosition returns
        // null for a row that is not laid out, and reading itemView would then throw.
        rows.scrollToPosition(n);
        frames(activity, 2);
        return rows.findViewHolderForAdapterPosition(n).itemView;
    }

    private static void tap(Activity activity, View view) {
        view.performClick();
        frames(activity, 4);
    }

    /** Opens the menu's n-th tool. */
    private static void tool(Activity editor, int n) {
        tap(editor, row(editor, R.id.rv_basic_menu, n));
        frames(editor, 4);
    }

    private static void apply(Activity editor) {
        tap(editor, editor.findViewById(R.id.iv_apply));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0, and the event is recycled once
        // dispatched because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the seek bar's thumb to the fraction of its track. */
    private static void slide(Activity activity, SeekBar bar, float fraction) {
        // The thumb's x spans the track between the paddings: with width 300, paddings of 20 and
        // 20 and fraction 0.75, x = 20 + 0.75 * 260 = 215.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        frames(activity, 2);
    }

    /** What the view shows on screen. */
    private static Bitmap screen(View view) {
        // Drawing the view itself captures live previews such as an unapplied slider value, which
        // shown() would not include.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Alpha is ignored; red, green and blue must each lie within tolerance of the expected value,
     * and the message shows both colours in hex.
     */
    private static void assertColor(int expected, int actual, int tolerance) {
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
        assertEquals(message, Color.red(expected), Color.red(actual), tolerance);
        assertEquals(message, Color.green(expected), Color.green(actual), tolerance);
        assertEquals(message, Color.blue(expected), Color.blue(actual), tolerance);
    }

    /**
     * The three channels differ, so the adjust test can read the sign of each channel's change
     * from 100, 120 and 140.
     */
    private static final int GREY = Color.rgb(100, 120, 140);

    @Test
    public void editorOpensOnThePickedImageWithSixteenToolsAndBackLeavesAToolUnchanged() throws Exception {
        ChangeActivity editor = editor(picture(160, 120, GREY));
        Bitmap before = shown(editor);
        assertEquals(GREY, centre(before));
        String[] labels = {"Enhance", "Effects", "Frames", "Stickers", "Overlays", "Crop", "Adjust", "Sharpness",
                "Focus", "Vignette", "Orientation", "Splash", "Draw", "Text", "Meme", "Blur"};
        // There must be sixteen rows, each with the label at its index and an icon; later tests
        // open tools by these indices.
        assertEquals(16, ((RecyclerView) editor.findViewById(R.id.rv_basic_menu)).getAdapter().getItemCount());
        for (int n = 0; n < 16; n++) {
            View row = row(editor, R.id.rv_basic_menu, n);
            assertEquals(labels[n], ((TextView) row.findViewById(R.id.item_text)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.item_image)).getDrawable());
        }

        // Index 6 is Adjust, and its first row is Brightness, so dragging to the right end must
        // change the centre on screen.
        tool(editor, 6);
        View host = editor.findViewById(R.id.fl_basic_tool);
        assertEquals(View.VISIBLE, host.getVisibility());
        tap(editor, row(editor, R.id.rv_adjust, 0));
        slide(editor, editor.findViewById(R.id.seekBar), 1f);
        View photo = editor.findViewById(R.id.rl_parent);
        assertNotEquals(GREY, centre(screen(photo)));
        // The first back only closes the slider and restores GREY, and the tool host stays up
        // until the second back hides it; the committed bitmap is still the same object
        // afterwards.
        editor.onBackPressed();
        frames(editor, 2);
        assertEquals("back closes the slider and takes its value back", GREY, centre(screen(photo)));
        assertEquals(View.VISIBLE, host.getVisibility());
        editor.onBackPressed();
        frames(editor, 2);
        assertEquals(View.GONE, host.getVisibility());
        assertSame(before, shown(editor));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void framesDrawAnAssetFrameOverThePhoto() throws Exception {
        ChangeActivity editor = editor(picture(200, 100, Color.BLUE));
        tool(editor, 2);
        tap(editor, row(editor, R.id.rv_frame, 0));
        apply(editor);
        Bitmap result = shown(editor);
        int w = result.getWidth(), h = result.getHeight();
        assertEquals("the photo keeps its shape", 2.0, w / (double) h, 0.02);
        // frame_1.png: a gold ring, 15..45 of 300 in from the sides on the middle row
        assertEquals(0xffd4af37, result.getPixel(w * 30 / 300, h / 2));
        // The same band mirrored on the right, since 270 = 300 - 30. For a 200 by 100 result the
        // two points are x 20 and 180 at y 50, while the centre and the corner at (1, 1) stay
        // blue.
        assertEquals(0xffd4af37, result.getPixel(w * 270 / 300, h / 2));
        assertEquals(Color.BLUE, centre(result));
        assertEquals(Color.BLUE, result.getPixel(1, 1));
    }

    @Test
    public void overlaysBlendAnAssetImageOverThePhoto() throws Exception {
        ChangeActivity editor = editor(picture(200, 100, Color.BLUE));
        tool(editor, 4);
        tap(editor, row(editor, R.id.rv_overlay, 0));
        apply(editor);
        // The centre must be half overlay and half photo: red 255 / 2 = 127.5 gives 0x80, green
        // 209 / 2 = 104.5 gives 0x68, and blue (102 + 255) / 2 = 178.5 gives 0xb2; a tolerance of
        // 2 absorbs the rounding.
        Bitmap result = shown(editor);
        // overlay_1.png: a half-transparent yellow (ffd166) disc over the middle
        assertColor(Color.rgb(0x80, 0x68, 0xb2), centre(result), 2);
        assertEquals(Color.BLUE, result.getPixel(1, 1));
    }

    private static View handle(View sticker, String tag) {
        return sticker.findViewWithTag(tag);
    }

    @Test
    public void stickersArePlacedMovedFlippedDeletedAndKeptOnApply() throws Exception {
        ChangeActivity editor = editor(picture(200, 100, Color.BLUE));
        tool(editor, 3);
        ViewGroup base = editor.findViewById(R.id.fl_base);
        View photo = editor.findViewById(R.id.rl_parent);
        // The positions below use rl_parent's size in view pixels, also on the applied bitmap, so
        // the test relies on the result having the view's size.
        int w = photo.getWidth(), h = photo.getHeight();
        tap(editor, row(editor, R.id.rv_sticker, 1));
        // Row 1's sticker covers the photo's centre on screen, and its delete handle then leaves
        // fl_base with no children.
        assertEquals(0xff8338ec, centre(screen(photo)));
        tap(editor, handle(base.getChildAt(0), "iv_delete"));
        assertEquals(0, base.getChildCount());

        tap(editor, row(editor, R.id.rv_sticker, 0));
        View pink = base.getChildAt(0);
        assertEquals(0xffff006e, centre(screen(photo)));
        touch(pink, MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
        // Dragging from the centre by w / 4 to the left moves the sticker's centre to x = w / 4,
        // which is where the result is read after apply.
        touch(pink, MotionEvent.ACTION_MOVE, w / 2f - w / 4f, h / 2f);
        touch(pink, MotionEvent.ACTION_UP, w / 2f - w / 4f, h / 2f);
        frames(editor, 2);
        tap(editor, handle(pink, "iv_flip"));
        // Flip mirrors only the inner image through a scaleX of -1, and the visible scale handle
        // means the sticker is still selected when apply runs.
        assertEquals(-1f, ((com.bramerel.basic.sticker2.StickerItemView) pink).imageView.getScaleX(), 0f);
        assertEquals(View.VISIBLE, handle(pink, "iv_scale").getVisibility());

        apply(editor);
        Bitmap result = shown(editor);
        assertEquals(Color.BLUE, centre(result));
        assertEquals("the moved sticker is kept", 0xffff006e, result.getPixel(w / 4, h / 2));
        assertEquals("its handles are not", Color.BLUE, result.getPixel(w - w / 4 - 15, h - 15));
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.tv_crop_name)).getText().toString();
    }

    private static void assertRatio(String ratio, Bitmap cropped) {
        // The label is split at the colon, and the tolerance is 2 % of the ratio, so 16:9 = 1.778
        // must come out within 0.036.
        String[] xy = ratio.split(":");
        double x = Double.parseDouble(xy[0]), y = Double.parseDouble(xy[1]);
        assertEquals(ratio + " gave " + cropped.getWidth() + "x" + cropped.getHeight(),
                x / y, cropped.getWidth() / (double) cropped.getHeight(), 0.02 * x / y);
    }

    @Test
    public void cropCutsTheChosenRatioAndReTapSwapsIt() throws Exception {
        ChangeActivity editor = editor(picture(200, 100, Color.BLUE));
        tool(editor, 5);
        View cropView = editor.findViewById(R.id.cropImageView);
        int w = cropView.getWidth(), h = cropView.getHeight();
        View overlay = ((ViewGroup) cropView).getChildAt(0);
        tap(editor, row(editor, R.id.rv_crop_ratio, 2));
        // Row 2 is Custom. The bottom-right corner is dragged 60 left and 40 up, so a 200 by 100
        // view would give a 140 by 60 result.
        touch(overlay, MotionEvent.ACTION_DOWN, w - 2, h - 2);
        touch(overlay, MotionEvent.ACTION_MOVE, w - 62, h - 42);
        touch(overlay, MotionEvent.ACTION_UP, w - 62, h - 42);
        apply(editor);
        assertEquals("Custom: the dragged corner", w - 60, shown(editor).getWidth());
        assertEquals(h - 40, shown(editor).getHeight());

        tool(editor, 5);
        w = editor.findViewById(R.id.cropImageView).getWidth();
        h = editor.findViewById(R.id.cropImageView).getHeight();
        // Square is tapped before Original, so Original must undo a ratio choice and return the
        // whole picture.
        tap(editor, row(editor, R.id.rv_crop_ratio, 1));
        tap(editor, row(editor, R.id.rv_crop_ratio, 0));
        apply(editor);
        assertEquals("Original: the whole picture", w, shown(editor).getWidth());
        assertEquals(h, shown(editor).getHeight());

        tool(editor, 5);
        h = editor.findViewById(R.id.cropImageView).getHeight();
        tap(editor, row(editor, R.id.rv_crop_ratio, 1));
        apply(editor);
        // On a wide picture the largest square is as tall as the view, so both sides equal h.
        assertEquals("Square", h, shown(editor).getWidth());
        assertEquals(h, shown(editor).getHeight());

        tool(editor, 5);
        // Row 3 is tapped twice; afterwards its label must read 3:2, and the cut must match that
        // ratio.
        tap(editor, row(editor, R.id.rv_crop_ratio, 3));
        tap(editor, row(editor, R.id.rv_crop_ratio, 3));
        assertEquals("3:2", label(row(editor, R.id.rv_crop_ratio, 3)));
        apply(editor);
        assertRatio("3:2", shown(editor));

        for (int n = 4; n < 14; n++) {
            tool(editor, 5);
            String ratio = label(row(editor, R.id.rv_crop_ratio, n));
            tap(editor, row(editor, R.id.rv_crop_ratio, n));
            apply(editor);
            assertRatio(ratio, shown(editor));
        }
    }

    @Test
    public void adjustSlidersChangeTheImageAsNamed() throws Exception {
        ChangeActivity editor = editor(picture(160, 120, GREY));
        tool(editor, 6);
        View photo = editor.findViewById(R.id.rl_parent);
        SeekBar bar = editor.findViewById(R.id.seekBar);
        // per slider at +100: the sign of the change of red, green, blue
        int[][] signs = {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, -1}, {-1, 0, 1}, {1, 0, 0}, {0, 1, 0}, {0, 0, 1},
                {1, -1, 1}};
        String[] names = {"Brightness", "Contrast", "Exposure", "Warmth", "Saturation", "Red", "Green", "Blue", "Tint"};
        for (int n = 0; n < 9; n++) {
            tap(editor, row(editor, R.id.rv_adjust, n));
            assertEquals(names[n], ((TextView) editor.findViewById(R.id.txt_title)).getText().toString());
            slide(editor, bar, 1f);
            int seen = centre(screen(photo));
            // This is the change from GREY per channel. Dividing by 4 before signum treats changes
            // from -3 to 3 as none, so a red of 102 counts as 0 and a red of 104 as +1.
            int[] change = {Color.red(seen) - 100, Color.green(seen) - 120, Color.blue(seen) - 140};
            for (int c = 0; c < 3; c++) {
                assertEquals(names[n] + " " + Integer.toHexString(seen), signs[n][c], Integer.signum(change[c] / 4));
            }
            // The cross discards the slider value and must bring the centre back to GREY before
            // the next slider.
            tap(editor, editor.findViewById(R.id.iv_seek_cross));
            assertEquals(GREY, centre(screen(photo)));
        }
        // Row 5 is Red, and at 0.75 the expected result is red 100 + 50 with green and blue
        // unchanged. iv_seek_apply commits the slider, and then the tool's apply commits the
        // result.
        tap(editor, row(editor, R.id.rv_adjust, 5));
        slide(editor, bar, 0.75f);
        tap(editor, editor.findViewById(R.id.iv_seek_apply));
        apply(editor);
        assertColor(Color.rgb(150, 120, 140), centre(shown(editor)), 2);
    }

    @Test
    public void doneSavesTheEditAndOpensTheFinalScreen() throws Exception {
        ChangeActivity editor = editor(picture(200, 100, Color.BLUE));
        tool(editor, 5);
        tap(editor, row(editor, R.id.rv_crop_ratio, 1));
        apply(editor);
        int side = shown(editor).getWidth();
        tap(editor, editor.findViewById(R.id.iv_basic_done));
        // Done starts FinalSaveActivity, whose FILE_NAME extra is a path that decodes to the
        // edited square picture.
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(FinalSaveActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("FILE_NAME"));
        assertEquals(side, saved.getWidth());
        assertEquals(side, saved.getHeight());
        assertColor(Color.BLUE, centre(saved), 3);
    }

    @Test
    public void doneInTheEditorOfAnotherScreenReturnsTheEditToIt() throws Exception {
        addImage("pick.png", picture(200, 100, Color.BLUE), 1_000_000L);
        MainActivityFragment home = launch();
        // The splash screen is opened from home with the same gallery picture, and its filter
        // button must start ChangeActivityOther for a result with request code 10005.
        Activity splash = open(importThrough(home, R.id.splashEffectLayout_iv, galleryUri(1)));
        tap(splash, splash.findViewById(R.id.filter));
        ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(10005, request.requestCode);
        ChangeActivityOther other = open(request.intent);
        frames(other, 3);
        tool(other, 5);
        tap(other, row(other, R.id.rv_crop_ratio, 1));
        apply(other);
        tap(other, other.findViewById(R.id.iv_basic_done));
        // Done in this editor finishes it with RESULT_OK instead of opening the final screen, and
        // it leaves the square edit in BitmapStore.previewBitmap.
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
        Bitmap edited = BitmapStore.previewBitmap;
        assertEquals(edited.getWidth(), edited.getHeight());

        // Delivering the result back to the splash screen must update the file at SharedState's
        // path to the edited width.
        shadowOf(splash).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(other).getResultIntent());
        frames(splash, 3);
        assertEquals(edited.getWidth(), BitmapFactory.decodeFile(SharedState.getPath()).getWidth());
    }

    /** A colour on the LUTs' grid (steps of 255/63): red 21, green 42, blue 21 of 63. */
    private static final int GRID = Color.rgb(85, 170, 85);

    /** What a 512x512 LUT drawable (8x8 tiles of 64x64: blue picks the tile) maps GRID to. */
    private static int lookUp(Activity activity, int lut) {
        // For GRID, blue 21 picks tile 21, which is in row 21 / 8 = 2 and column 21 % 8 = 5.
        // Inside that tile, red 21 is x and green 42 is y, giving pixel (341, 170).
        return BitmapFactory.decodeResource(activity.getResources(), lut).getPixel(5 * 64 + 21, 2 * 64 + 42);
    }

    /**
     * A linear blend per channel, rounded: at alpha 0.5 each channel is the mean, so 85 and 255
     * give 170.
     */
    private static int mix(int over, int under, float alpha) {
        return Color.rgb(Math.round(alpha * Color.red(over) + (1 - alpha) * Color.red(under)),
                Math.round(alpha * Color.green(over) + (1 - alpha) * Color.green(under)),
                Math.round(alpha * Color.blue(over) + (1 - alpha) * Color.blue(under)));
    }

    @Test
    public void effectsApplyTheirLutsAndTheIntensityPanelSetsTheStrength() throws Exception {
        ChangeActivity editor = editor(picture(160, 120, GRID));
        tool(editor, 1);
        View photo = editor.findViewById(R.id.rl_parent);
        int[] luts = {R.drawable.basic_effect1, R.drawable.basic_effect2, R.drawable.basic_effect3,
                R.drawable.basic_effect4, R.drawable.basic_effect5, R.drawable.basic_effect6, R.drawable.basic_effect7,
                R.drawable.basic_effect8, R.drawable.basic_effect9, R.drawable.basic_effect10,
                R.drawable.basic_effect11, R.drawable.basic_effect12};
        java.util.Set<Integer> looks = new java.util.HashSet<>();
        // Row n shows basic_effect n because row 0 is Original; each effect must match its LUT
        // within 1, and all twelve must differ.
        for (int n = 1; n <= 12; n++) {
            tap(editor, row(editor, R.id.rv_effect, n));
            int seen = centre(screen(photo));
            assertColor(lookUp(editor, luts[n - 1]), seen, 1);
            looks.add(seen);
        }
        assertEquals("twelve different looks", 12, looks.size());
        tap(editor, row(editor, R.id.rv_effect, 0));
        assertEquals("Original", GRID, centre(screen(photo)));
        tap(editor, row(editor, R.id.rv_effect, 12));
        int look = lookUp(editor, luts[11]);
        View panel = editor.findViewById(R.id.cl_seek);
        // A first tap on an effect only selects it, and a second tap on the selected row opens the
        // intensity panel.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        tap(editor, row(editor, R.id.rv_effect, 12));
        assertEquals(View.VISIBLE, panel.getVisibility());
        slide(editor, editor.findViewById(R.id.seekBar), 0.5f);
        assertColor(mix(look, GRID, 0.5f), centre(screen(photo)), 2);
        editor.onBackPressed();
        assertEquals("back closes the panel and takes the strength back", look, centre(screen(photo)));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        tap(editor, row(editor, R.id.rv_effect, 12));
        slide(editor, editor.findViewById(R.id.seekBar), 0.5f);
        tap(editor, editor.findViewById(R.id.iv_seek_apply));
        apply(editor);
        assertColor(mix(look, GRID, 0.5f), centre(shown(editor)), 2);
    }

    private static final int DARK = Color.rgb(60, 60, 60);

    /** 200x100: the left half DARK, the right half GRID. */
    private static Bitmap halves() {
        // Drawing through the clip fills only x 0 to 99, so the edge between the halves lies at x
        // = 100.
        Bitmap picture = picture(200, 100, GRID);
        Canvas canvas = new Canvas(picture);
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(DARK);
        return picture;
    }

    @Test
    public void enhanceAmbienceNightAndHighlightChangeTheImage() throws Exception {
        ChangeActivity editor = editor(halves());
        tool(editor, 0);
        View photo = editor.findViewById(R.id.rl_parent);
        int w = photo.getWidth(), h = photo.getHeight();

        tap(editor, row(editor, R.id.rv_enhance, 0));
        Bitmap seen = screen(photo);
        // Row 0 shows the ambience LUT at 78 % over GRID on the right half, read at three quarters
        // of the width.
        assertColor(mix(lookUp(editor, R.drawable.basic_ambience), GRID, 0.78f), seen.getPixel(3 * w / 4, h / 2), 2);

        tap(editor, row(editor, R.id.rv_enhance, 1));
        seen = screen(photo);
        // Night darkens DARK's red of 60 below 50 just left of the edge, while pixels far from the
        // edge on either side keep their colours exactly.
        assertTrue("night darkens the dark side of an edge", Color.red(seen.getPixel(w / 2 - 3, h / 2)) < 50);
        assertEquals(DARK, seen.getPixel(w / 8, h / 2));
        assertEquals(GRID, seen.getPixel(3 * w / 4, h / 2));

        tap(editor, row(editor, R.id.rv_enhance, 2));
        tap(editor, row(editor, R.id.rv_enhance, 2));
        // Turning row 2 on and off again must leave the edge pixel DARK; the third tap turns it on
        // before apply.
        assertEquals("a second tap takes the look off", DARK, screen(photo).getPixel(w / 2 - 3, h / 2));
        tap(editor, row(editor, R.id.rv_enhance, 2));
        apply(editor);
        // screen: 1 - (1 - c)^2, shown at 78 % over the photo
        int screened = Color.rgb(142, 227, 142);
        Bitmap result = shown(editor);
        // For GRID, red 85 is 1/3, so 1 - (2/3)^2 = 5/9 gives 142; green 170 is 2/3, so 1 -
        // (1/3)^2 = 8/9 gives 227.
        assertColor(mix(screened, GRID, 0.78f), result.getPixel(3 * w / 4, h / 2), 2);
    }

    @Test
    public void sharpnessSliderSharpens() throws Exception {
        ChangeActivity editor = editor(halves());
        tool(editor, 7);
        View photo = editor.findViewById(R.id.rl_parent);
        int w = photo.getWidth(), h = photo.getHeight();
        SeekBar bar = editor.findViewById(R.id.seekBar);
        Bitmap seen = screen(photo);
        assertColor(DARK, seen.getPixel(w / 2 - 3, h / 2), 3);
        slide(editor, bar, 0f);
        seen = screen(photo);
        // At the left end the edge pixel's red rises above 65, away from DARK's 60 and toward
        // GRID's 85.
        assertTrue("at the left end the blurred layer shows", Color.red(seen.getPixel(w / 2 - 3, h / 2)) > 65);
        slide(editor, bar, 1f);
        apply(editor);
        seen = shown(editor);
        // At the right end the edge gets more contrast: red falls below 55 on the dark side and
        // green rises above GRID's 170 on the light side, while the flat far-left area stays DARK.
        assertTrue("the dark side of the edge gets darker", Color.red(seen.getPixel(w / 2 - 3, h / 2)) < 55);
        assertTrue("the light side lighter", Color.green(seen.getPixel(w / 2 + 3, h / 2)) > 175);
        assertEquals(DARK, seen.getPixel(w / 8, h / 2));
    }
}
