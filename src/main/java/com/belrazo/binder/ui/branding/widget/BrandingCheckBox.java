/*
 * Recolors a checkbox's button drawable from the BrandingManager singleton whenever its drawable
 * state changes. The color is branding color 2 while enabled and unchecked, the grey-60 color
 * while enabled and checked, and the disabled color when disabled. Getting the button drawable
 * needs a version split, with a reflective lookup below API 23.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.util.KeyboardUtils;

import java.lang.reflect.Field;

public class BrandingCheckBox extends AppCompatCheckBox {

    public BrandingCheckBox(Context context) {
        super(context);
    }

    public BrandingCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Drawable getButtonDrawableCompat() {
        // getButtonDrawable exists only from API 23 (M). On earlier levels the drawable is read
        // from CompoundButton's private mButtonDrawable field. An IllegalAccessException yields
        // null, which is passed on to the tint call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getButtonDrawable();
        } else {
            try {
                final Field field = findField(CompoundButton.class, "mButtonDrawable");
                field.setAccessible(true);
                return (Drawable) field.get(this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Walks from the given class up its superclass chain and returns the first declared field with
     * that name. If the chain ends without one it throws a RuntimeException, which
     * getButtonDrawableCompat does not catch.
     */
    private Field findField(Class<?> aClazz, String name) {
        Class clazz = aClazz;
        do {
            try {
                Field f = clazz.getDeclaredField(name);
                return f;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        } while (clazz != null);

        throw new RuntimeException("Field '" + name + "' not found on class " + aClazz);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isEnabled() && !isChecked()) {
            KeyboardUtils.tintDrawable(getButtonDrawableCompat(),
                    BrandingManager.getInstance().getBrandingColor2());
        } else if (isEnabled()) {
            KeyboardUtils.tintDrawable(getButtonDrawableCompat(),
                    BrandingManager.getInstance().getGrey60Color());
        } else {
            KeyboardUtils.tintDrawable(getButtonDrawableCompat(),
                    BrandingManager.getInstance().getDisabledColor());
        }
    }
}
