/*
 * Builds Android state selectors from colors, color strings or images: ColorStateList objects for
 * text or tint colors, and StateListDrawable objects for backgrounds or icons. Each builder maps
 * the pressed, selected and checked states to one "checked" value and every other state to the
 * "normal" value. The String overload parses both colors and delegates to the int overload. The
 * drawable builders take two colors, two mipmap names resolved through ResourcesUtil, or two image
 * URLs loaded by Glide.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class SelectorUtils {

    @CheckResult
    public static ColorStateList createColorStateList(int normal, int checked) {
        // colors[i] belongs to states[i], so the three checked entries line up with the pressed,
        // selected and checked specs.
        int[] colors = new int[]{checked, checked, checked, normal};
        int[][] states = new int[4][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{android.R.attr.state_selected};
        states[2] = new int[]{android.R.attr.state_checked};
        // The empty spec matches every state, and ColorStateList uses the first spec that matches,
        // so it must stay last. A view that is only enabled falls through to colors[3], the normal
        // color.
        states[3] = new int[]{};
        return new ColorStateList(states, colors);
    }

    /**
     * An empty or null checked string reuses the normal color, so ("#FF0000", null) gives red in
     * every state. Color.parseColor throws IllegalArgumentException for text it cannot parse, so
     * normal must be a valid color string.
     */
    @CheckResult
    public static ColorStateList createColorStateList(@NonNull String normal, String checked) {
        int normalColor = Color.parseColor(normal);
        int checkedColor;
        if (TextUtils.isEmpty(checked)) {
            checkedColor = normalColor;
        } else {
            checkedColor = Color.parseColor(checked);
        }

        return createColorStateList(normalColor, checkedColor);
    }

    /**
     * Returns at once with no images in it. Each Glide callback adds one state entry later and
     * invalidates the drawable so attached views redraw. Entries are added in the order the loads
     * complete, and StateListDrawable picks the first entry that matches.
     */
    @Deprecated
    @CheckResult
    public static StateListDrawable createSelector(final Context context, String srcNormal, String srcChecked) {
        final StateListDrawable stateListDrawable = new StateListDrawable();
        // Fixed 30dp by 30dp bounds, converted with Utils.dip2px, give the drawable a size before
        // any image arrives.
        stateListDrawable.setBounds(0, 0, Utils.dip2px(context, 30), Utils.dip2px(context, 30));
        Glide.with(context).load(srcNormal).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource,
                                        GlideAnimation<? super GlideDrawable> glideAnimation) {
                // The normal image matches only when the view is neither checked, pressed nor
                // selected, so it cannot shadow the checked image whatever order the loads finish
                // in.
                stateListDrawable.addState(new int[]{-android.R.attr.state_checked,
                        -android.R.attr.state_pressed, -android.R.attr.state_selected}, resource);
                stateListDrawable.invalidateSelf();
            }
        });
        // The checked URL is loaded three separate times, once for each of the checked, pressed
        // and selected entries.
        Glide.with(context).load(srcChecked).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource,
                                        GlideAnimation<? super GlideDrawable> glideAnimation) {
                stateListDrawable.addState(new int[]{android.R.attr.state_checked}, resource);
                stateListDrawable.invalidateSelf();
            }
        });
        Glide.with(context).load(srcChecked).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource,
                                        GlideAnimation<? super GlideDrawable> glideAnimation) {
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, resource);
                stateListDrawable.invalidateSelf();
            }
        });
        Glide.with(context).load(srcChecked).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource,
                                        GlideAnimation<? super GlideDrawable> glideAnimation) {
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, resource);
                stateListDrawable.invalidateSelf();
            }
        });
        return stateListDrawable;
    }

    /**
     * Resolves both icons by mipmap name and returns null if either drawable is null, so callers
     * must handle a missing selector.
     */
    public static StateListDrawable generatorDrawableState(Context context, String norIcon,
                                                           String checkedIcon) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable defDrawable = ContextCompat.getDrawable(context, ResourcesUtil
                .getMipmapId(context, norIcon));
        Drawable checkDrawable = ContextCompat.getDrawable(context, ResourcesUtil
                .getMipmapId(context, checkedIcon));
        // One checked drawable instance is shared by the three active states, and the empty spec
        // added last catches every other state.
        if (defDrawable != null && checkDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, checkDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, checkDrawable);
            stateListDrawable.addState(new int[]{}, defDrawable);
        } else {
            return null;
        }
        return stateListDrawable;
    }

    /**
     * Same state mapping as the color lists, but with ColorDrawable fills; the checked
     * ColorDrawable instance is shared by the three active states.
     */
    @CheckResult
    public static StateListDrawable generatorDrawableState(int norColor, int checkedColor) {
        StateListDrawable state = new StateListDrawable();
        ColorDrawable norDrawable = new ColorDrawable();
        norDrawable.setColor(norColor);
        ColorDrawable checkedDrawable = new ColorDrawable();
        checkedDrawable.setColor(checkedColor);
        state.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        state.addState(new int[]{android.R.attr.state_pressed}, checkedDrawable);
        state.addState(new int[]{android.R.attr.state_selected}, checkedDrawable);
        state.addState(new int[]{}, norDrawable);
        return state;
    }
}
