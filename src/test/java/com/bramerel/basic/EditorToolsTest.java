/*
 * Robolectric tests that open the editor on a picture built in code, pick a tool from its menu,
 * drive it with clicks and synthetic touch events, apply it, and check pixels of the editor's
 * resulting image. The helpers build test pictures, map bitmap points to view points for a fitted,
 * centred picture, and measure how wide a stroke came out. Each test runs the same sequence:
 * editor(), then tool(), then gestures, then apply(). Because apply() returns the editor's new
 * image, reopening a tool on the same editor edits that result, so successive passes in one test
 * build on each other.
 */
package com.bramerel.basic;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.basic.editor.text.view.StickerTextView;

import net.nornefen.beautyb621c.ChangeActivity;
import net.nornefen.beautyb621c.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static net.nornefen.beautyb621c.Device.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    @Before
    public void standIns() throws Exception {
        // Called before each test, ahead of any activity being launched.
        host.AppHost.startStandIns();
    }

    /**
     * Its channels are equal, so isGrey holds for it, and its brightness is 3 * 0x80 = 384.
     */
    static final int GREY = 0xFF808080;

    /**
     * Creates an opaque ARGB_8888 bitmap filled with one colour; a zero width or height makes
     * createBitmap throw.
     */
    static Bitmap plain(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** A picture in four quadrants: red, green over blue, yellow. */
    static Bitmap quadrants(int w, int h) {
        // The bitmap starts all red, and the loop paints the other three quadrants over it, so the
        // top-left quadrant stays red.
        Bitmap b = plain(w, h, Color.RED);
        int[] colors = {Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int q = 1; q < 4; q++) {
            Paint paint = new Paint();
            paint.setColor(colors[q - 1]);
            // The corner is (q % 2 * w / 2, q / 2 * h / 2), with integer division. For w = 120 and
            // h = 80: q = 1 gives (60, 0), green top right; q = 2 gives (0, 40), blue bottom left;
            // q = 3 gives (60, 40), yellow bottom right.
            new Canvas(b).drawRect(q % 2 * w / 2, q / 2 * h / 2, q % 2 * w / 2 + w / 2, q / 2 * h / 2 + h / 2, paint);
        }
        return b;
    }

    /** Opens the editor from home's Edit button on the picture. */
    static ChangeActivity editor(Bitmap picture) throws Exception {
        // Registers the picture under a fixed name and number, then opens it from home through the
        // edit button's import flow.
        addImage("pick.png", picture, 1_000_000L);
        return open(importThrough(launch(), R.id.editLayout_iv, galleryUri(1)));
    }

    /** Scrolls a list to the item and taps it (or its child with the id). */
    static void tapItem(View root, int listId, int position, int childId) {
        // Only laid-out items have view holders, so the list scrolls to the item and waits two
        // frames before it looks the holder up.
        RecyclerView list = root.findViewById(listId);
        list.scrollToPosition(position);
        frames((Activity) root.getContext(), 2);
        // findViewHolderForAdapterPosition returns null when the item is not laid out, so a
        // missing item fails here with a NullPointerException. A childId of 0 means the item view
        // itself is tapped.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (childId == 0 ? item : item.findViewById(childId)).performClick();
        frames((Activity) root.getContext(), 2);
    }

    /** Taps the tool in the editor's menu and returns the tool's view once it is laid out. */
    @SuppressWarnings("unchecked")
    static <T extends View> T tool(ChangeActivity editor, String label) throws Exception {
        RecyclerView menu = editor.findViewById(R.id.rv_basic_menu);
        // Each menu item is scrolled into view before it is read, since an off-screen position has
        // no holder.
        for (int p = 0; p < menu.getAdapter().getItemCount(); p++) {
            menu.scrollToPosition(p);
            frames(editor, 2);
            View item = menu.findViewHolderForAdapterPosition(p).itemView;
            // The label is matched exactly against the item's text. If no item matches, nothing is
            // clicked and only the child-count check below can catch it.
            if (label.equals(((TextView) item.findViewById(R.id.item_text)).getText().toString())) {
                item.performClick();
                break;
            }
        }
        ViewGroup host = editor.findViewById(R.id.fl_basic_tool);
        // Exactly one tool view must be hosted. Tests reach a new tool only after apply() has
        // closed the last one.
        assertEquals(1, host.getChildCount());
        // tools that fit their image to the screen show a progress dialog until they have done so
        waitFor(() -> {
            frames(editor, 1);
            // The loop ends once the latest dialog is not a progress dialog, or there is none, or
            // it has been dismissed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
        });
        // The extra frames let the tool lay itself out, so later width and height reads are
        // non-zero.
        frames(editor, 3);
        return (T) host.getChildAt(0);
    }

    /** Taps apply in the tool and returns the editor's new image. */
    static Bitmap apply(ChangeActivity editor, View tool) throws Exception {
        // idle() lets whatever the apply click queued finish before the image is read back.
        tool.findViewById(R.id.iv_apply).performClick();
        idle();
        // A GONE tool host is taken to mean the apply finished.
        assertEquals(View.GONE, editor.findViewById(R.id.fl_basic_tool).getVisibility());
        // The cast assumes the preview holds a BitmapDrawable, and the bitmap it returns is the
        // one later pixel checks read.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_basic_preview)).getDrawable()).getBitmap();
    }

    /**
     * Draws the view into a bitmap of its current size, which shows on-screen overlays such as the
     * vignette outline. A view with no size yet makes createBitmap throw.
     */
    static Bitmap render(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event with meta state 0, using one timestamp for both down time
        // and event time. It is recycled after dispatch because obtain() takes it from a pool.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** One finger down at the first point, through the others, up at the last. */
    static void stroke(View view, float... xy) {
        // xy holds (x, y) pairs, and at least one pair is needed. With exactly one pair, the
        // gesture is just DOWN and UP at the same point.
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        // Every pair after the first, the last one included, is sent as a MOVE, so UP always
        // follows a MOVE to the same point.
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        // The UP event reuses the last pair.
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    static void touch2(View view, int action, float cx, float cy, float half) {
        // Pointer ids are 0 and 1, and the fingers sit at cx - half and cx + half on row cy, so
        // the distance between them is 2 * half.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? cx - half : cx + half;
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Pointer count is 2, button state 0, x and y precision 1, and device id, edge flags,
        // source and flags all 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Two fingers on a horizontal line through (cx, cy), half-distances d[0] at the second
     * finger's down, then moving through the others: zooms by d[last] / d[1].
     */
    static void pinch(View view, float cx, float cy, float... d) {
        // The first finger goes down alone at the left point, matching pointer 0's position in
        // touch2.
        touch(view, MotionEvent.ACTION_DOWN, cx - d[0], cy);
        // The index shifted into the action marks pointer 1 as the finger that went down.
        touch2(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, d[0]);
        // Moves start from d[1]. For d = 60, 100, 150 the fingers move 200 px apart and then 300
        // px apart.
        for (int i = 1; i < d.length; i++) {
            touch2(view, MotionEvent.ACTION_MOVE, cx, cy, d[i]);
        }
        float last = d[d.length - 1];
        // Pointer 1 lifts first, and then the first finger lifts alone at its last position.
        touch2(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, last);
        touch(view, MotionEvent.ACTION_UP, cx - last, cy);
    }

    /** Maps bitmap points to the view points of a view that shows the bitmap fitted and centred. */
    static float[] fitted(View view, Bitmap bitmap, float... bxy) {
        // The scale that fits the whole bitmap inside the view. For a 400×300 bitmap in an 800×800
        // view, s = min(2, 2.667) = 2.
        float s = Math.min((float) view.getWidth() / bitmap.getWidth(), (float) view.getHeight() / bitmap.getHeight());
        // This centres the bitmap along the axis it does not fill. In the same example ox = 0 and
        // oy = (800 - 600) / 2 = 100, so bitmap (20, 14.5) maps to view (40, 129).
        float ox = (view.getWidth() - bitmap.getWidth() * s) / 2, oy = (view.getHeight() - bitmap.getHeight() * s) / 2;
        float[] v = new float[bxy.length];
        for (int i = 0; i < v.length; i += 2) {
            v[i] = ox + bxy[i] * s;
            v[i + 1] = oy + bxy[i + 1] * s;
        }
        return v;
    }

    /**
     * Alpha is not compared, so a transparent pixel with equal channels also counts as grey.
     */
    static boolean isGrey(int c) {
        return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
    }

    /**
     * The sum of the three channels, from 0 for black to 765 for white; alpha is ignored.
     */
    static int brightness(int c) {
        return Color.red(c) + Color.green(c) + Color.blue(c);
    }

    @Test
    public void orientationRotatesAndFlips() throws Exception {
        // Quadrants on 120×80: red top left, green top right, blue bottom left, yellow bottom
        // right.
        ChangeActivity editor = editor(quadrants(120, 80));
        View tool = tool(editor, "Orientation");
        // A clockwise turn gives 80×120. The new top left comes from the old bottom left (blue),
        // the new top right from the old top left (red), and the new bottom left from the old
        // bottom right (yellow).
        tool.findViewById(R.id.iv_right).performClick();
        Bitmap right = apply(editor, tool);
        assertEquals(80, right.getWidth());
        assertEquals(120, right.getHeight());
        assertEquals(Color.BLUE, right.getPixel(5, 5));
        assertEquals(Color.RED, right.getPixel(75, 5));
        assertEquals(Color.YELLOW, right.getPixel(5, 115));

        // Each reopening starts from the previous result, so turning left undoes the right turn.
        tool = tool(editor, "Orientation");
        tool.findViewById(R.id.iv_left).performClick();
        Bitmap back = apply(editor, tool);
        assertEquals(120, back.getWidth());
        assertEquals(Color.RED, back.getPixel(5, 5));
        assertEquals(Color.YELLOW, back.getPixel(115, 75));

        // After the mirror, the top row reads green then red, and the bottom row yellow then blue.
        tool = tool(editor, "Orientation");
        tool.findViewById(R.id.iv_horizontal).performClick();
        Bitmap mirrored = apply(editor, tool);
        assertEquals(Color.GREEN, mirrored.getPixel(5, 5));
        assertEquals(Color.BLUE, mirrored.getPixel(115, 75));

        tool = tool(editor, "Orientation");
        // Three vertical flips end as one, which the asserts below confirm: the mirrored image
        // flipped top to bottom has yellow at its top left and red at its bottom right.
        tool.findViewById(R.id.iv_vertical).performClick();
        tool.findViewById(R.id.iv_vertical).performClick();
        tool.findViewById(R.id.iv_vertical).performClick();
        Bitmap flipped = apply(editor, tool);
        assertEquals(Color.YELLOW, flipped.getPixel(5, 5));
        assertEquals(Color.RED, flipped.getPixel(115, 75));
    }

    @Test
    public void vignetteDarkensOrLightensTheEdgesAndItsOvalShowsOnlyWhileEditing() throws Exception {
        // Grey, 640×480. The vignette view must keep this 4:3 aspect, which the 160 / 120 check
        // below tests within 0.02.
        ChangeActivity editor = editor(plain(640, 480, GREY));
        View tool = tool(editor, "Vignette");
        SeekBar seek = tool.findViewById(R.id.seekBar);
        assertEquals("50", ((TextView) tool.findViewById(R.id.txt_seek)).getText().toString());
        View vignette = tool.findViewById(R.id.vignetteView);
        int w = vignette.getWidth(), h = vignette.getHeight();
        assertEquals(160f / 120, (float) w / h, 0.02f);

        Bitmap shown = render(vignette);
        // The scan moves left to right along the middle row and stops at the first pixel brighter
        // than 600, the drawn oval's outline, which must sit w / 10 in, give or take 2 px.
        int outline = -1;
        for (int x = 0; x < w / 2 && outline < 0; x++) {
            outline = brightness(shown.getPixel(x, h / 2)) > 600 ? x : -1;
        }
        assertEquals(w / 10f, outline, 2);
        // the oval is dragged to the right
        stroke(vignette, w / 2f, h / 2f, w / 2f + 15, h / 2f, w / 2f + 30, h / 2f);
        shown = render(vignette);
        // After a 30 px drag to the right, the outline has moved 30 px and the old position is no
        // longer bright.
        assertTrue(brightness(shown.getPixel(outline + 30, h / 2)) > 600);
        assertTrue(brightness(shown.getPixel(outline, h / 2)) < 600);

        // A touch at the right end of the bar sets its maximum. Progress runs 0..200 and the label
        // shows progress - 100, so 200 reads "100".
        touch(seek, MotionEvent.ACTION_DOWN, seek.getWidth() - 1, seek.getHeight() / 2f);
        touch(seek, MotionEvent.ACTION_UP, seek.getWidth() - 1, seek.getHeight() / 2f);
        assertEquals(200, seek.getProgress());
        assertEquals("100", ((TextView) tool.findViewById(R.id.txt_seek)).getText().toString());
        Bitmap dark = apply(editor, tool);
        // The result is as wide as the vignette view and not the 640 px picture.
        assertEquals(w, dark.getWidth());
        assertEquals(GREY, dark.getPixel(w / 2 + 30, h / 2));
        // A point near the top edge, above the moved centre, is darkened but keeps equal channels,
        // full alpha and a red value between 1 and 0x6F.
        int edge = dark.getPixel(w / 2 + 30, 2);
        assertTrue("the picture fills the view, darker at the edges",
                Color.alpha(edge) == 255 && isGrey(edge) && Color.red(edge) < 0x70 && Color.red(edge) > 0);
        // At full strength the far corners reach pure black.
        assertEquals(Color.BLACK, dark.getPixel(1, 1));
        assertEquals(Color.BLACK, dark.getPixel(1, h - 2));
        // The oval was moved right, so the right edge is darkened less than the left.
        assertTrue("the right edge is nearer the moved oval",
                brightness(dark.getPixel(w - 2, h / 2)) > brightness(dark.getPixel(1, h / 2)));
        // The outline must not reach the output: no pixel on the middle row may be brighter than
        // the untouched grey (brightness 384).
        for (int x = 0; x < w; x++) {
            assertTrue("no outline", brightness(dark.getPixel(x, h / 2)) <= 3 * 0x80);
        }

        tool = tool(editor, "Vignette");
        seek = tool.findViewById(R.id.seekBar);
        touch(seek, MotionEvent.ACTION_DOWN, 0, seek.getHeight() / 2f);
        touch(seek, MotionEvent.ACTION_UP, 0, seek.getHeight() / 2f);
        // A touch at the left end gives progress 0, shown as "-100", and the edges lighten instead
        // of darken.
        assertEquals("-100", ((TextView) tool.findViewById(R.id.txt_seek)).getText().toString());
        Bitmap light = apply(editor, tool);
        assertEquals(Color.WHITE, light.getPixel(1, 1));
        assertEquals(GREY, light.getPixel(w / 2 + 30, h / 2));
    }

    @Test
    public void splashGreysTheImageTheBrushBringsColourBackTheEraserGreysItAndTheLensOnlyMovesTheView() throws Exception {
        // Quadrants on 200×160: red covers x 0..99 and y 0..79, and yellow covers x 100..199 and y
        // 80..159.
        Bitmap picture = quadrants(200, 160);
        ChangeActivity editor = editor(picture);
        View tool = tool(editor, "Splash");
        View splash = tool.findViewById(R.id.splashView);
        // the brush along the red quadrant's middle row, then the eraser over its right part
        stroke(splash, fitted(splash, picture, 20, 40.5f, 50, 40.5f, 80, 40.5f));
        // The eraser stroke covers x 65..85, over the right end of the brush stroke (20..80), so
        // only the part left of that stays coloured.
        tool.findViewById(R.id.cl_eraser).performClick();
        assertEquals(View.VISIBLE, tool.findViewById(R.id.iv_eraser_bg).getVisibility());
        stroke(splash, fitted(splash, picture, 65, 40.5f, 75, 40.5f, 85, 40.5f));
        // Tapping this switches back from the eraser; the lens test that follows relies on
        // painting in colour again.
        tool.findViewById(R.id.cl_freeColor).performClick();

        // the lens: a drag pans the view 40 px right, a pinch about the finger zooms 1.5 times
        tool.findViewById(R.id.iv_lens).performClick();
        assertEquals("Zoom Mode", ((TextView) tool.findViewById(R.id.txt_title)).getText().toString());
        // The point is in the yellow quadrant. Both the drag and the pinch are centred on it, so
        // after the zoom it stays where the pan left it.
        float[] v = fitted(splash, picture, 150, 120.5f);
        stroke(splash, v[0], v[1], v[0] + 20, v[1], v[0] + 40, v[1]);
        // Half-distances 60, 100 and 150 give a zoom of 150 / 100 = 1.5.
        pinch(splash, v[0], v[1], 60, 100, 150);
        tool.findViewById(R.id.iv_lens_checked).performClick();
        // the finger's point now shows the bitmap 40 view px left of it, under a brush 25 / 1.5 wide
        stroke(splash, v[0], v[1], v[0] + 1, v[1]);

        Bitmap result = apply(editor, tool);
        // The result keeps the picture's size of 200×160 rather than the view's.
        assertEquals(200, result.getWidth());
        // (30, 40) was brushed and not erased, so it keeps its red. (75, 40) was erased, (30, 70)
        // lies below the stroke, and the other points were never brushed, so all of them are grey.
        assertEquals(Color.RED, result.getPixel(30, 40));
        assertTrue(isGrey(result.getPixel(75, 40)));
        assertTrue(isGrey(result.getPixel(30, 70)));
        assertTrue(isGrey(result.getPixel(150, 40)));
        assertTrue(isGrey(result.getPixel(150, 120)));
        assertTrue(isGrey(result.getPixel(175, 120)));
        // s is the view pixels per bitmap pixel, found by mapping bitmap x = 1 and x = 0.
        float s = fitted(splash, picture, 1, 0)[0] - fitted(splash, picture, 0, 0)[0];
        // A 40 view px pan moves the bitmap 40 / s bitmap px, so the finger's last stroke lands at
        // bitmap x = 150 - 40 / s, not 150.
        int x = (int) (150 - 40 / s);
        assertEquals(Color.YELLOW, result.getPixel(x, 120));
        // The background is the greyed pixel 20 rows above. A brush about 25 / 1.5 ≈ 16.7 px wide
        // should cover about 17 rows, give or take 1.
        assertEquals(17, coverage(result, x, 120, result.getPixel(x, 100), Color.YELLOW), 1);
    }

    /**
     * The draw tool's colour list in order, 20 entries. Index 2 (0xFFFE0000) is also the red the
     * text test expects.
     */
    static final int[] DRAW_COLORS = {0xFF000000, 0xFFFFFFFF, 0xFFFE0000, 0xFFFE5600, 0xFFFFA300, 0xFFFEFF00,
            0xFF65CF00, 0xFF008902, 0xFF007C52, 0xFF00C3FD, 0xFF0049FE, 0xFF001A8B, 0xFF8700A4, 0xFFD2015F,
            0xFF683300, 0xFF796945, 0xFF476D7A, 0xFFFDB8CA, 0xFF545454, 0xFFA8A8A8};

    /** Stroke width at column x around row y: each pixel counts by how far it went from bg to the colour. */
    static float coverage(Bitmap b, int x, int y, int bg, int color) {
        // The channel is one of 0 (blue), 8 (green) or 16 (red): whichever differs most between
        // colour and bg, with the earlier one kept on a tie.
        int channel = 0;
        // For bg rgb(120, 60, 200) and black the differences are 200 for blue, 60 for green and
        // 120 for red, so blue (shift 0) is chosen.
        for (int c = 8; c <= 16; c += 8) {
            channel = Math.abs(((color >> c) & 0xFF) - ((bg >> c) & 0xFF))
                    > Math.abs(((color >> channel) & 0xFF) - ((bg >> channel) & 0xFF)) ? c : channel;
        }
        // full is signed, so a darkening colour divides a negative difference by a negative full
        // and still adds up to 1 per fully covered pixel. If colour equals bg in every channel,
        // full is 0 and the float division yields NaN or infinity rather than throwing.
        float full = ((color >> channel) & 0xFF) - ((bg >> channel) & 0xFF), sum = 0;
        // The window spans 29 rows (y - 14 to y + 14), enough for the widest 18 px stroke.
        // Part-covered edge pixels add fractions, so the sum is the width in pixels.
        for (int yy = y - 14; yy <= y + 14; yy++) {
            sum += (((b.getPixel(x, yy) >> channel) & 0xFF) - ((bg >> channel) & 0xFF)) / full;
        }
        return sum;
    }

    @Test
    public void drawPaintsEachSizeAndColourErasesAndTheLensZoomsWithoutDrawing() throws Exception {
        // rgb(120, 60, 200) differs from every entry in DRAW_COLORS, so each stroke shows against
        // it.
        int bg = Color.rgb(120, 60, 200);
        Bitmap picture = plain(400, 300, bg);
        ChangeActivity editor = editor(picture);
        View tool = tool(editor, "Draw");
        View draw = tool.findViewById(R.id.drawView);
        // Stroke widths in bitmap pixels for the seven size positions. Position 2 (8 px) is
        // preselected.
        int[] widths = {3, 5, 8, 10, 13, 15, 18};
        // the first stroke in the preselected size (the third) and colour (black)
        stroke(draw, fitted(draw, picture, 20, 14.5f, 180, 14.5f));
        // Stroke c uses size c % 7 and colour c. Strokes 0–9 run along x 20..180 and 10–19 along x
        // 220..380, each on row 14.5 + 28 * (c % 10). For example, c = 12 uses size 5 (15 px) on
        // row 70.5 from x 220.
        for (int c = 1; c < 20; c++) {
            tapItem(tool, R.id.rv_size, c % 7, 0);
            tapItem(tool, R.id.rv_color, c, R.id.rl_draw_color);
            // The .5 in each y centres the stroke on a pixel row, so the row checked later (14 +
            // 28k) is fully covered and coverage is symmetric around it.
            int x = c < 10 ? 20 : 220;
            float y = 14.5f + 28 * (c % 10);
            stroke(draw, fitted(draw, picture, x, y, x + 80, y, x + 160, y));
        }
        // the eraser across the first column's strokes
        tapItem(tool, R.id.rv_size, 6, 0);
        tapItem(tool, R.id.rv_color, 20, R.id.rl_draw_color);
        // x = 150.5 crosses only the first column of strokes (x 20..180); the second starts at
        // 220.
        stroke(draw, fitted(draw, picture, 150.5f, 0, 150.5f, 150, 150.5f, 299));
        // Colour 0 (black) is chosen again so the final lens stroke paints black.
        tapItem(tool, R.id.rv_color, 0, R.id.rl_draw_color);

        // the lens: dragging and pinching don't draw; then an 18 px brush keeps its width on screen
        tool.findViewById(R.id.iv_lens).performClick();
        float[] row = fitted(draw, picture, 200, 290.5f);
        // In lens mode the drag goes 60 px left and back to where it began, so the pan nets to
        // zero and no pixel on row 290 may change.
        stroke(draw, row[0] - 60, row[1], row[0], row[1], row[0] - 60, row[1]);
        float[] centre = fitted(draw, picture, 200.5f, 150.5f);
        // The pinch is centred on the bitmap's middle, so with no net pan, bitmap (200.5, 150.5)
        // stays under that point at zoom 1.5.
        pinch(draw, centre[0], centre[1], 60, 100, 150);
        tool.findViewById(R.id.iv_lens_checked).performClick();
        // A 6 view px stroke with the 18 px brush must leave 18 / 1.5 = 12 bitmap px, since the
        // brush keeps its width on screen.
        stroke(draw, centre[0] - 3, centre[1], centre[0] + 3, centre[1]);

        Bitmap result = apply(editor, tool);
        assertEquals(400, result.getWidth());
        for (int c = 0; c < 20; c++) {
            // Rows are the integer parts of the stroke centres, and x 100 and 300 are the middles
            // of the two columns.
            int x = c < 10 ? 100 : 300, y = 14 + 28 * (c % 10);
            assertEquals("colour " + c, DRAW_COLORS[c], result.getPixel(x, y));
            // The first stroke used the preselected size position 2; every later stroke c used c %
            // 7.
            assertEquals("width of " + c, widths[c == 0 ? 2 : c % 7], coverage(result, x, y, bg, DRAW_COLORS[c]), 0.7f);
            if (c < 10) {
                // The eraser brought the background back at x = 150 on each stroke of the first
                // column.
                assertEquals("erased " + c, bg, result.getPixel(150, y));
            }
        }
        for (int x = 100; x < 300; x++) {
            assertEquals(bg, result.getPixel(x, 290));
        }
        assertEquals(Color.BLACK, result.getPixel(200, 150));
        assertEquals("18 px at zoom 1.5", 12, coverage(result, 200, 150, bg, Color.BLACK), 0.7f);
    }

    @Test
    public void textIsAddedTypedColouredMovedAndRenderedIntoTheImage() throws Exception {
        // A white 200×150 picture, so every non-white pixel in the result comes from the text.
        ChangeActivity editor = editor(plain(200, 150, Color.WHITE));
        View tool = tool(editor, "Text");
        tool.findViewById(R.id.cl_newText).performClick();
        frames(editor, 2);
        ViewGroup base = tool.findViewById(R.id.fl_base);
        // One tap on "new text" adds exactly one sticker to the base.
        assertEquals(1, base.getChildCount());
        StickerTextView sticker = (StickerTextView) base.getChildAt(0);
        assertEquals("Enter text here", sticker.textView.getHint().toString());

        // a tap on the sticker opens it for typing
        touch(sticker, MotionEvent.ACTION_DOWN, 40, 20);
        // (40, 20) is in the sticker's own coordinates. The tap focuses the hidden editor field,
        // and text typed there is mirrored into the sticker.
        touch(sticker, MotionEvent.ACTION_UP, 40, 20);
        EditText hud = tool.findViewById(R.id.et_hud);
        assertTrue(hud.hasFocus());
        hud.getText().append("HELLO WORLD");
        assertEquals("HELLO WORLD", sticker.textView.getText().toString());

        tool.findViewById(R.id.cl_color).performClick();
        assertEquals(View.VISIBLE, tool.findViewById(R.id.rv_color).getVisibility());
        // Position 2 in the colour list sets the text to 0xFFFE0000.
        tapItem(tool, R.id.rv_color, 2, R.id.rl_draw_color);
        assertEquals(0xFFFE0000, sticker.textView.getCurrentTextColor());
        // back first closes the colour list only
        editor.onBackPressed();
        // Back hides the colour list but leaves the tool open.
        assertEquals(View.INVISIBLE, tool.findViewById(R.id.rv_color).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fl_basic_tool).getVisibility());

        frames(editor, 2);
        // The sticker moves by exactly the finger's travel: DOWN at (40, 20) and UP at (80, 40)
        // shift it by (40, 20).
        float x0 = sticker.getX(), y0 = sticker.getY();
        touch(sticker, MotionEvent.ACTION_DOWN, 40, 20);
        touch(sticker, MotionEvent.ACTION_MOVE, 60, 30);
        touch(sticker, MotionEvent.ACTION_MOVE, 80, 40);
        touch(sticker, MotionEvent.ACTION_UP, 80, 40);
        assertEquals(x0 + 40, sticker.getX(), 0.01f);
        assertEquals(y0 + 20, sticker.getY(), 0.01f);
        frames(editor, 2);
        View text = sticker.textView;
        // The text view's bounds in the base's coordinates, assuming the text is a direct child of
        // the sticker. The checks below compare these positions directly with result pixels.
        int left = (int) sticker.getX() + text.getLeft(), top = (int) sticker.getY() + text.getTop();

        Bitmap result = apply(editor, tool);
        // Non-white pixels fall into three groups. Counted as other: anything outside the text
        // bounds, with red below 250, or with green not equal to blue. Counted as red: pixels
        // inside the bounds with full red and green below 100. Anti-aliased pink edges fall in
        // neither group.
        int red = 0, other = 0, minX = Integer.MAX_VALUE;
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                int c = result.getPixel(x, y);
                if (c == Color.WHITE) continue;
                boolean inside = x >= left && x < left + text.getWidth() && y >= top && y < top + text.getHeight();
                if (!inside || Color.red(c) < 250 || Color.green(c) != Color.blue(c)) {
                    other++;
                } else if (Color.green(c) < 100) {
                    red++;
                    minX = Math.min(minX, x);
                }
            }
        }
        // More than 40 red pixels means the typed text was rendered in the chosen colour.
        assertTrue("the text is drawn in red", red > 40);
        assertEquals("no handles or border, nothing outside the moved text", 0, other);
        // The leftmost red pixel is at or right of the sticker's moved x.
        assertTrue(minX >= x0 + 40);
    }

    /** On the start's screen, each caption of two words stays in its own third of the picture. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void memeCaptionsAreTypedClearedAndRenderedOutlined() throws Exception {
        // Grey, 320×320, with the screen size fixed by the qualifiers so the two captions fit in
        // their thirds.
        ChangeActivity editor = editor(plain(320, 320, GREY));
        View tool = tool(editor, "Meme");
        EditText top = tool.findViewById(R.id.et_top), bottom = tool.findViewById(R.id.et_bottom);
        // A DOWN alone on the top label is enough to focus the top field.
        touch(tool.findViewById(R.id.tv_top), MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(top.hasFocus());
        top.getText().append("WRONG");
        assertEquals("WRONG", ((TextView) tool.findViewById(R.id.atv_top)).getText().toString());
        assertEquals(View.VISIBLE, tool.findViewById(R.id.iv_cross_top).getVisibility());
        // The cross clears the top caption and hides itself.
        tool.findViewById(R.id.iv_cross_top).performClick();
        assertEquals("", ((TextView) tool.findViewById(R.id.atv_top)).getText().toString());
        assertEquals(View.INVISIBLE, tool.findViewById(R.id.iv_cross_top).getVisibility());
        top.getText().append("TOP LINE");
        // Text typed into the bottom field shows in tv_bottom, not atv_bottom.
        touch(tool.findViewById(R.id.atv_bottom), MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(bottom.hasFocus());
        bottom.getText().append("BOTTOM LINE");
        assertEquals("BOTTOM LINE", ((TextView) tool.findViewById(R.id.tv_bottom)).getText().toString());
        // The frames let the typed captions lay out before apply renders them.
        frames(editor, 3);

        Bitmap result = apply(editor, tool);
        int h = result.getHeight();
        // Counts per horizontal third of near-white (brightness > 720) and near-black (< 60)
        // pixels. The grey background (384) counts as neither.
        int[] white = new int[3], black = new int[3];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                // For h = 320 the bands are rows 0–105, 106–212 and 213–319.
                int c = result.getPixel(x, y), band = y < h / 3 ? 0 : y < 2 * h / 3 ? 1 : 2;
                white[band] += brightness(c) > 720 ? 1 : 0;
                black[band] += brightness(c) < 60 ? 1 : 0;
            }
        }
        // Both counts are needed in the top and bottom bands: white letters with a black outline.
        assertTrue(white[0] > 20 && black[0] > 20);
        assertTrue(white[2] > 20 && black[2] > 20);
        // Nothing is drawn in the middle third.
        assertEquals(0, white[1] + black[1]);
    }

    /** Black and white columns, one pixel each: blurring turns them grey. */
    static Bitmap stripes(int w, int h) {
        // Even columns stay black and odd columns are white.
        Bitmap b = plain(w, h, Color.BLACK);
        // With an odd width the last column is black and has no white partner.
        for (int x = 1; x < w; x += 2) {
            for (int y = 0; y < h; y++) {
                b.setPixel(x, y, Color.WHITE);
            }
        }
        return b;
    }

    /** Sharp: the stripes as they were; blurred: both columns grey. */
    static boolean sharp(Bitmap b, int x, int y) {
        // x rounded down to even, so x and x + 1 name the same black and white pair whichever one
        // is given.
        int even = x & ~1;
        return b.getPixel(even, y) == Color.BLACK && b.getPixel(even + 1, y) == Color.WHITE;
    }

    static boolean blurred(Bitmap b, int x, int y) {
        // Blurred means both columns of the pair are within 12 of 128 on red. A pixel part way
        // between does not count as sharp or blurred.
        int even = x & ~1, dark = Color.red(b.getPixel(even, y)), light = Color.red(b.getPixel(even + 1, y));
        return Math.abs(dark - 128) < 12 && Math.abs(light - 128) < 12;
    }

    @Test
    public void focusKeepsARadialOrLinearAreaSharpThatMovesAndResizes() throws Exception {
        // Black and white stripes, 300×200. Sharp and blurred pixels are told apart by the pair
        // tests above.
        Bitmap picture = stripes(300, 200);
        ChangeActivity editor = editor(picture);
        View tool = tool(editor, "Focus");
        View focus = tool.findViewById(R.id.focusView);
        // The radial shape is selected when the tool opens.
        assertEquals(View.VISIBLE, tool.findViewById(R.id.iv_radial_bg).getVisibility());
        // the circle (centre 150,100, radius 60) is dragged 60 px right and pinched 1.5 times
        float[] from = fitted(focus, picture, 150.5f, 100.5f), to = fitted(focus, picture, 210.5f, 100.5f);
        // The drag goes through a midpoint to the target, 60 bitmap px to the right of the centre.
        stroke(focus, from[0], from[1], (from[0] + to[0]) / 2, from[1], to[0], to[1]);
        // A zoom of 1.5 makes the radius 90, so points 76 px from the new centre at (210, 100),
        // such as (286, 100), (210, 176) and (150, 100), stay sharp.
        pinch(focus, to[0], to[1], 60, 100, 150);
        Bitmap radial = apply(editor, tool);
        assertEquals(300, radial.getWidth());
        // (100, 100) is 110 px from the new centre, so it is blurred. That shows the circle moved,
        // since it was 50 px from the old centre.
        assertTrue(sharp(radial, 210, 100));
        assertTrue("resized", sharp(radial, 286, 100) && sharp(radial, 210, 176) && sharp(radial, 150, 100));
        assertTrue("moved", blurred(radial, 100, 100));
        assertTrue(blurred(radial, 210, 196) && blurred(radial, 30, 30) && blurred(radial, 280, 170));

        // This pass starts from the radial result, so points checked sharp below must also have
        // been sharp after the first pass.
        tool = tool(editor, "Focus");
        tool.findViewById(R.id.cl_linearFocus).performClick();
        assertEquals(View.VISIBLE, tool.findViewById(R.id.iv_linear_bg).getVisibility());
        assertEquals(View.INVISIBLE, tool.findViewById(R.id.iv_radial_bg).getVisibility());
        // Applied without gestures, the linear area keeps its starting place about the picture's
        // centre.
        Bitmap linear = apply(editor, tool);
        // a square of side 120 about the centre: its corners are sharp, what lies beyond blurred
        assertTrue(sharp(linear, 150, 100) && sharp(linear, 206, 156) && sharp(linear, 206, 44));
        // x = 216 lies past the square's edge at 210, so it is blurred.
        assertTrue(blurred(linear, 216, 100) && blurred(linear, 250, 100));
    }

    @Test
    public void blurPaintingRevealsTheBlurInTheBrushSizeAndTheLensOnlyMovesTheView() throws Exception {
        // Six 50 px bands plus room for the lens stroke near row 330.
        Bitmap picture = stripes(300, 360);
        ChangeActivity editor = editor(picture);
        View tool = tool(editor, "Blur");
        View blur = tool.findViewById(R.id.blurView);
        // Size position k paints the row 25.5 + 50k from x 60 to 260; for example, position 3
        // paints row 175.5.
        for (int size = 0; size < 6; size++) {
            tapItem(tool, R.id.rv_blur, size, 0);
            float y = 25.5f + 50 * size;
            stroke(blur, fitted(blur, picture, 60, y, 150, y, 260, y));
        }
        // the lens: a drag pans the view 40 px right, a pinch about the finger zooms 1.5 times
        tapItem(tool, R.id.rv_blur, 2, 0);
        // Size position 2 is reselected first, so the lens stroke uses the brush expected to leave
        // 15 px.
        tool.findViewById(R.id.iv_lens).performClick();
        float[] v = fitted(blur, picture, 280.5f, 330.5f);
        stroke(blur, v[0], v[1], v[0] + 20, v[1], v[0] + 40, v[1]);
        pinch(blur, v[0], v[1], 60, 100, 150);
        tool.findViewById(R.id.iv_lens_checked).performClick();
        // A 24 view px vertical stroke through the finger's point, so its horizontal width can be
        // measured.
        stroke(blur, v[0], v[1] - 12, v[0], v[1], v[0], v[1] + 12);

        Bitmap result = apply(editor, tool);
        assertEquals(300, result.getWidth());
        for (int size = 0; size < 6; size++) {
            // The stroke centre 25.5 + 50k falls in row 25 + 50k.
            int y = 25 + 50 * size;
            assertTrue(sharp(result, 20, y));
            // The blurred test is skipped for the two smallest sizes, and only their widths are
            // checked.
            assertTrue(size < 2 || blurred(result, 150, y));
            // The vertical width grows 5 px per size position, from 5 to 30, give or take 1.
            assertEquals("size " + size, 5 * (size + 1), width(result, 150, y, 1), 1);
        }
        float s = fitted(blur, picture, 1, 0)[0] - fitted(blur, picture, 0, 0)[0];
        // The pan shifts the bitmap under the finger by 40 / s bitmap px, and & ~1 rounds down to
        // the black column of the pair.
        int x = ((int) (280 - 40 / s)) & ~1;
        assertTrue(sharp(result, 280, 330) && sharp(result, x - 20, 330));
        // The 15 px brush at zoom 1.5 should leave 10 bitmap px, while (280, 330) and x - 20 stay
        // sharp.
        assertEquals("15 px at zoom 1.5", 10, width(result, x, 330, 0), 1);
    }

    /**
     * A stroke that the system cancels leaves nothing in Splash, Draw and Blur, and its spinner goes;
     * the next stroke is kept. The picture's columns are even, so an untouched row equals row 100.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aCancelledStrokeIsDroppedAndTheNextStrokeKept() throws Exception {
        // Black and red columns after the multiply, so greying in Splash changes the red columns
        // instead of leaving black and white untouched.
        Bitmap picture = stripes(300, 200);
        new Canvas(picture).drawColor(Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);
        ChangeActivity editor = editor(picture);
        String[] tools = {"Splash", "Draw", "Blur"};
        int[] views = {R.id.splashView, R.id.drawView, R.id.blurView};
        for (int t = 0; t < 3; t++) {
            View tool = tool(editor, tools[t]);
            View view = tool.findViewById(views[t]);
            // The points, in order: cancelled stroke start (50, 50.5), cancelled stroke end (250,
            // 50.5), then the kept stroke from (150, 150.5) to (151, 150.5).
            float[] v = fitted(view, picture, 50, 50.5f, 250, 50.5f, 150, 150.5f, 151, 150.5f);
            touch(view, MotionEvent.ACTION_DOWN, v[0], v[1]);
            touch(view, MotionEvent.ACTION_MOVE, v[2], v[3]);
            // CANCEL comes after a MOVE, with no UP.
            touch(view, MotionEvent.ACTION_CANCEL, v[2], v[3]);
            // The tool's progress bar must be hidden again after the cancel.
            assertEquals(tools[t], View.INVISIBLE, tool.findViewById(R.id.progress_bar).getVisibility());
            // Each tool starts from the previous tool's result, but row 100 is never stroked, so
            // it remains the untouched reference.
            stroke(view, v[4], v[5], v[6], v[7]);
            Bitmap result = apply(editor, tool);
            // Row 50 equal to row 100 across the cancelled span means the cancel left nothing.
            for (int x = 60; x < 240; x++) {
                assertEquals(tools[t] + " at " + x, result.getPixel(x, 100), result.getPixel(x, 50));
            }
            // Column 151 is odd, so it is a red column that the kept stroke visibly changed.
            assertNotEquals(tools[t], result.getPixel(151, 100), result.getPixel(151, 150));
        }
    }

    /** The revealed width across (x, y) on a black column, vertically (1) or horizontally (0). */
    static float width(Bitmap b, int x, int y, int vertical) {
        // Blurred black reads about 128 on red and untouched black reads 0, so each revealed pixel
        // adds about 1.
        float sum = 0;
        // Vertical (1) steps one row at a time over 49 rows. Horizontal (0) steps 2 px over the
        // even, black columns only and weights each by 2 for the white column it skips.
        for (int d = -24; d <= 24; d += 2 - vertical) {
            // In horizontal mode (x & ~1) + d stays even because d is even, so every sample is a
            // black column; for example d = -24 reads column (x & ~1) - 24.
            sum += (2 - vertical) * Color.red(b.getPixel(vertical == 1 ? x : (x & ~1) + d, vertical == 1 ? y + d : y)) / 128f;
        }
        return sum;
    }
}
