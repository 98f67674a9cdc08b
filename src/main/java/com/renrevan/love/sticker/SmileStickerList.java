/*
 * Supplies the smile sticker content: a weekday greeting template and a fixed, ordered list of
 * drawable names. The greeting text is formatted from a string resource with today's weekday name.
 * The name list is rebuilt on every call, so each caller gets its own copy.
 */
package com.renrevan.love.sticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.Layout;

import com.renrevan.happylove.R;
import com.renrevan.love.sticker.render.ShadowStyle;
import com.renrevan.love.sticker.render.TextStyle;

import java.util.ArrayList;

public class SmileStickerList {

    /**
     * The weekday greeting drawn below the drawable whose id is index: the image is letterboxed
     * into the top 70 % and the text fills the frame under it (both in percent).
     */
    public static TemplateItem getGreetingSticker(Context context, int index){
        // The resource's placeholder receives today's full weekday name in the default locale,
        // e.g. "Monday".
        String text = context.getString(R.string.greet_week, StickerShare.getWeekdayName());
        TextStyle style = new TextStyle(Color.rgb(198, 40, 40), Color.WHITE, null, null, 0,
                Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.DROP_SHADOW,
                Color.LTGRAY, 0, Color.WHITE, 0, 0, 0.5f, 1, 1);
        return new TemplateItem(text, index, style, new RectF(4, 72, 96, 98), new RectF(0, 0, 0, 30));
    }

    public static ArrayList<String> getSmileNames()
    {
        // A new list of 21 names on every call, kept in the order written here, not sorted.
        ArrayList<String> res = new ArrayList<>();
        res.add("smile04_21");
        res.add("smile02_25");
        res.add("smile06_4");
        res.add("smile_week_1");
        res.add("smile02_1");
        res.add("smile04_11");
        res.add("smile02_5");
        res.add("smile_week_5");
        res.add("smile01_6");
        res.add("smile06_25");
        res.add("smile05_33");
        res.add("smile_week_4");
        res.add("smile_week_6");
        res.add("smile12_9");
        res.add("smile08_5");
        res.add("smile12_10");
        res.add("smile12_5");
        res.add("smile06_22");
        res.add("smile12_1");
        res.add("smile12_11");
        res.add("smile12_12");
        return  res;
    }

}
