package com.renrevan.love.greeting;

import android.graphics.RectF;

import com.renrevan.love.sticker.TemplateItem;
import com.renrevan.love.sticker.render.TextStyle;

public class GreetingCard extends TemplateItem {
	public String fileName;
	public String themeName;

	/**
	 * textBelowMargin and the two rectangles pass unchanged to TemplateItem. The two names are
	 * only stored here.
	 */
	public GreetingCard(String text, int textBelowMargin, TextStyle textStyle, RectF textRect, RectF emojiRect, String fileName, String themeName) {
		super(text, textBelowMargin, textStyle, textRect, emojiRect);

		this.fileName = fileName;
		this.themeName = themeName;
	}
}
