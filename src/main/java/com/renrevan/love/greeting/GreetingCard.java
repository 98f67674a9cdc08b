package com.renrevan.love.greeting;

import android.graphics.RectF;

import com.renrevan.love.sticker.TemplateItem;
import com.renrevan.love.sticker.render.TextStyle;

public class GreetingCard extends TemplateItem {
	public String fileName;
	public String themeName;

	/**
	 * text1BelowMargin and the two rectangles pass unchanged to TemplateItem. The two names are
	 * only stored here.
	 */
	public GreetingCard(String text1, int text1BelowMargin, TextStyle text1Style, RectF text1Rect, RectF emojiRect, String fileName, String themeName) {
		super(text1, text1BelowMargin, text1Style, text1Rect, emojiRect);

		this.fileName = fileName;
		this.themeName = themeName;
	}
}
