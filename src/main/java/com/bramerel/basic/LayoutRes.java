/*
 * Gives the editor's code one place to get layout ids: each constant copies the id of the same
 * name from the app's generated R class, so editor classes refer to LayoutRes instead of naming
 * the app's package. A layout that is renamed or removed from the app's resources makes this class
 * fail to compile, before any caller is reached.
 */
package com.bramerel.basic;

/**
 * Layouts of the editor, taken from the app's generated R.
 */
public final class LayoutRes {
    /**
     * Content view that BasicActivity sets in onCreate before its findViewById calls, so it must
     * contain the preview, menu list, tool host and done button ids the activity looks up, or
     * those lookups return null.
     */
    public static final int b_activity_basic = net.nornefen.beautyb621c.R.layout.b_activity_basic;
    public static final int b_adapter_enhance = net.nornefen.beautyb621c.R.layout.b_adapter_enhance;
    public static final int b_adapter_main = net.nornefen.beautyb621c.R.layout.b_adapter_main;
    public static final int b_adapter_tool_adjust = net.nornefen.beautyb621c.R.layout.b_adapter_tool_adjust;
    public static final int b_adapter_tool_blur = net.nornefen.beautyb621c.R.layout.b_adapter_tool_blur;
    public static final int b_adapter_tool_crop = net.nornefen.beautyb621c.R.layout.b_adapter_tool_crop;
    /**
     * Row layout that ColorAdapter, the text tool's colour palette, inflates; it must keep the ids
     * rl_draw_color, iv_draw_color and iv_draw_color_selected that ColorViewHolder looks up, and
     * any change to it shows in that palette.
     */
    public static final int b_adapter_tool_draw_color = net.nornefen.beautyb621c.R.layout.b_adapter_tool_draw_color;
    public static final int b_adapter_tool_draw_size = net.nornefen.beautyb621c.R.layout.b_adapter_tool_draw_size;
    public static final int b_adapter_tool_effect = net.nornefen.beautyb621c.R.layout.b_adapter_tool_effect;
    public static final int b_adapter_tool_frame = net.nornefen.beautyb621c.R.layout.b_adapter_tool_frame;
    public static final int b_adapter_tool_overlay = net.nornefen.beautyb621c.R.layout.b_adapter_tool_overlay;
    public static final int b_adapter_tool_sticker = net.nornefen.beautyb621c.R.layout.b_adapter_tool_sticker;
    public static final int b_layout_adjust = net.nornefen.beautyb621c.R.layout.b_layout_adjust;
    public static final int b_layout_blur = net.nornefen.beautyb621c.R.layout.b_layout_blur;
    public static final int b_layout_crop = net.nornefen.beautyb621c.R.layout.b_layout_crop;
    public static final int b_layout_draw = net.nornefen.beautyb621c.R.layout.b_layout_draw;
    public static final int b_layout_effect = net.nornefen.beautyb621c.R.layout.b_layout_effect;
    public static final int b_layout_enhance = net.nornefen.beautyb621c.R.layout.b_layout_enhance;
    public static final int b_layout_focus = net.nornefen.beautyb621c.R.layout.b_layout_focus;
    public static final int b_layout_frame = net.nornefen.beautyb621c.R.layout.b_layout_frame;
    public static final int b_layout_meme = net.nornefen.beautyb621c.R.layout.b_layout_meme;
    public static final int b_layout_orientation = net.nornefen.beautyb621c.R.layout.b_layout_orientation;
    public static final int b_layout_overlay = net.nornefen.beautyb621c.R.layout.b_layout_overlay;
    public static final int b_layout_sharpen = net.nornefen.beautyb621c.R.layout.b_layout_sharpen;
    public static final int b_layout_splash = net.nornefen.beautyb621c.R.layout.b_layout_splash;
    public static final int b_layout_sticker = net.nornefen.beautyb621c.R.layout.b_layout_sticker;
    public static final int b_layout_text = net.nornefen.beautyb621c.R.layout.b_layout_text;
    public static final int b_layout_vignette = net.nornefen.beautyb621c.R.layout.b_layout_vignette;
}
