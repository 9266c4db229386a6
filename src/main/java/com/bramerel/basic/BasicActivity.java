package com.bramerel.basic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.basic.adjust.view.AdjustView;
import com.bramerel.basic.blur.BlurLayout;
import com.bramerel.basic.crop.CropLayout;
import com.bramerel.basic.editor.draw.DrawView;
import com.bramerel.basic.effect.EffectPreviewLayout;
import com.bramerel.basic.enhance.EnhanceView;
import com.bramerel.basic.focus.FocusCropView;
import com.bramerel.basic.frame.FrameView;
import com.bramerel.basic.meme.MemeView;
import com.bramerel.basic.menu.MenuAdapter;
import com.bramerel.basic.orientation.OrientationView;
import com.bramerel.basic.overlay.OverlayView;
import com.bramerel.basic.sharpen.SharpenView;
import com.bramerel.basic.splash.SplashView;
import com.bramerel.basic.text.TextEditorView;
import com.bramerel.basic.tools.sticker.StickerView;
import com.bramerel.basic.vignette.VignetteLayout;

/**
 * The photo editor on BitmapStore.sourceBitmap: a preview of the current image, a menu of the 16
 * tools, and a host in which one tool at a time is shown. A tool hands its result back through
 * setBitmap, which makes it the current image. The done button passes the current image to
 * onEditingDone, which the launching activity implements.
 */
public abstract class BasicActivity extends AppCompatActivity implements MenuAdapter.OnCategoryListener {

    /** The open text tool; its text stickers register themselves with it. */
    public TextEditorView stickerView;
    /** The open image-sticker tool; its stickers (sticker2.BaseStickerView) register with it. */
    public StickerView imageStickerView;

    /**
     * Starts as BitmapStore.sourceBitmap and is replaced by every setBitmap; each tool opened
     * later starts from this image.
     */
    private Bitmap currentBitmap;
    private ImageView preview;
    private RecyclerView menuList;
    private FrameLayout toolHost;
    /**
     * Non-null exactly while a tool is in toolHost; onCategorySelected ignores picks while it is
     * set.
     */
    private View currentTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.b_activity_basic);

        // With no source image there is nothing to edit. The return keeps the views below from
        // being bound to a null bitmap.
        currentBitmap = BitmapStore.sourceBitmap;
        if (currentBitmap == null) {
            finish();
            return;
        }

        preview = findViewById(IdRes.iv_basic_preview);
        menuList = findViewById(IdRes.rv_basic_menu);
        toolHost = findViewById(IdRes.fl_basic_tool);
        ImageView done = findViewById(IdRes.iv_basic_done);

        preview.setImageBitmap(currentBitmap);
        menuList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        menuList.setAdapter(new MenuAdapter(this));
        // The lambda reads currentBitmap when clicked, so the latest applied result is passed, not
        // the image at creation.
        done.setOnClickListener(v -> onEditingDone(currentBitmap));
    }

    /** Receives the edited image when the user is done. */
    protected abstract void onEditingDone(Bitmap result);

    /**
     * Builds a new view of the chosen tool and gives it the current image before its first
     * layout (some tools need the image in onSizeChanged), then shows it.
     */
    @Override
    public void onCategorySelected(String category) {
        // While one tool is open, other picks are ignored. A second addView would stack the new
        // tool over the first.
        if (currentTool != null) {
            return;
        }
        // Each tool starts from the last applied result, so edits build on each other.
        Bitmap bitmap = currentBitmap;
        View tool;
        switch (category) {
            case "Enhance": {
                EnhanceView view = new EnhanceView(this);
                view.setImage(bitmap);
                tool = view;
                break;
            }
            case "Effects": {
                EffectPreviewLayout view = new EffectPreviewLayout(this);
                view.setSourceBitmap(bitmap);
                tool = view;
                break;
            }
            case "Frames": {
                FrameView view = new FrameView(this);
                view.setSourceBitmap(bitmap);
                tool = view;
                break;
            }
            case "Stickers": {
                StickerView view = new StickerView(this);
                // BaseStickerView reaches the tool through this field, so it must point at the
                // tool being opened.
                imageStickerView = view;
                view.setBaseImage(bitmap);
                tool = view;
                break;
            }
            case "Overlays": {
                OverlayView view = new OverlayView(this);
                view.setSourceImage(bitmap);
                tool = view;
                break;
            }
            case "Crop": {
                CropLayout view = new CropLayout(this);
                view.setSourceBitmap(bitmap);
                tool = view;
                break;
            }
            case "Adjust": {
                AdjustView view = new AdjustView(this);
                view.loadImage(bitmap);
                tool = view;
                break;
            }
            case "Sharpness": {
                SharpenView view = new SharpenView(this);
                view.setSourceImage(bitmap);
                tool = view;
                break;
            }
            case "Focus": {
                FocusCropView view = new FocusCropView(this);
                view.setImage(bitmap);
                tool = view;
                break;
            }
            case "Vignette": {
                VignetteLayout view = new VignetteLayout(this);
                view.setSourceBitmap(bitmap);
                tool = view;
                break;
            }
            case "Orientation": {
                OrientationView view = new OrientationView(this);
                view.setBitmap(bitmap);
                tool = view;
                break;
            }
            case "Splash": {
                SplashView view = new SplashView(this);
                view.setSplashBitmap(bitmap);
                tool = view;
                break;
            }
            case "Draw": {
                DrawView view = new DrawView(this);
                view.setSourceBitmap(bitmap);
                tool = view;
                break;
            }
            case "Text": {
                TextEditorView view = new TextEditorView(this);
                // StickerTextView opens text for editing through this field, so it must point at
                // the open text tool.
                stickerView = view;
                view.setBackgroundBitmap(bitmap);
                tool = view;
                break;
            }
            case "Meme": {
                MemeView view = new MemeView(this);
                view.setBitmap(bitmap);
                tool = view;
                break;
            }
            case "Blur": {
                BlurLayout view = new BlurLayout(this);
                view.setSourceBitmap(bitmap);
                tool = view;
                break;
            }
            // An unknown category shows nothing and leaves currentTool null.
            default:
                return;
        }
        showTool(tool);
    }

    private void showTool(View tool) {
        currentTool = tool;
        toolHost.addView(tool, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        toolHost.setVisibility(View.VISIBLE);
    }

    private void closeTool() {
        // Hides any keyboard a tool's text field left open before the tool is removed.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(toolHost.getWindowToken(), 0);
        }
        toolHost.removeAllViews();
        toolHost.setVisibility(View.GONE);
        currentTool = null;
        // Back to the menu of tools.
        menuList.setVisibility(View.VISIBLE);
    }

    /** Makes the tool's result the current image, shows it and goes back to the menu. */
    public void setBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
        preview.setImageBitmap(bitmap);
        closeTool();
    }

    /**
     * Back goes to the open tool first: its callOnClick answers true when nothing inside it was
     * open, and the tool is then closed without applying; false means it only closed a panel.
     */
    @Override
    public void onBackPressed() {
        if (currentTool != null) {
            // MemeView gets handleBack first, then the same callOnClick check as every tool.
            if (currentTool instanceof MemeView) {
                ((MemeView) currentTool).handleBack();
            }
            // callOnClick returns false when the tool has no OnClickListener at all, so back never
            // closes such a tool.
            if (currentTool.callOnClick()) {
                closeTool();
            }
            return;
        }
        // With no tool open, back falls through to the default, which ends the activity.
        super.onBackPressed();
    }
}
