package com.renrevan.love.sticker;

import android.content.Context;

import com.renrevan.happylove.R;

import java.util.ArrayList;

public class SmileStickerList {

    public static TemplateItem getGreetingSticker(Context context, int index){
        context.getString(R.string.greet_week, StickerShare.getWeekdayName());
        return null;
    }

    /**
     * Builds a new list on every call, so callers can modify the result without affecting later
     * calls.
     */
    public static ArrayList<String> getSmileNames()
    {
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
