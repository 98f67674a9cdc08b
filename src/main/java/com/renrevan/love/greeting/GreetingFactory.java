/*
 * Maps a theme name and an image file name to a ready-made GreetingCard whose caption, text style
 * and two rectangles are fixed for that image. createCard first selects a theme with a string
 * switch, then tests the file name against that theme's known names in order. It builds the card
 * with a caption string read from the Context at call time. Each match allocates new TextStyle,
 * RectF and GreetingCard objects, so no state is shared between calls or between cards. A pair
 * with no entry yields null, which callers have to check before using the result.
 */
package com.renrevan.love.greeting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;

import com.renrevan.happylove.R;
import com.renrevan.love.sticker.render.ShadowStyle;
import com.renrevan.love.sticker.render.TextStyle;

/**
 * Holds no fields and only a static method, so callers need no instance.
 */
public class GreetingFactory {
	/**
	 * Both names are matched exactly and case-sensitively, so "W1.webp" or a path such as
	 * "dir/w1.webp" finds no entry. On a match, both values are stored unchanged in the returned
	 * card's fileName and themeName fields.
	 */
	public static GreetingCard createCard(Context context, String fileName, String themeName) {
		// A switch on a String throws NullPointerException for a null themeName instead of
		// returning null. With no default label, an unknown theme skips every case and reaches the
		// final return null.
		switch (themeName) {
			// Only this theme has twenty-four file entries, w1 to w24. They differ in caption,
			// text colour, the top of the text rectangle and the bottom of the emoji rectangle,
			// while most other arguments repeat.
			case "tlove1":

				// The literal is the receiver of equals, so a null fileName fails every test
				// without throwing and ends at this theme's break.
				if ("w1.webp".equals(fileName)) {
					// This is the only entry whose last four TextStyle values are 0.5f, 0.5f, .5f,
					// 1. Every other entry in the file uses 0, 0.5f, 1, 1. The second argument, 0,
					// is textBelowMargin in GreetingCard.
					return new GreetingCard(context.getString(R.string.greet_i_love_you), 0, new TextStyle(Color.rgb(230, 0, 0), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0.5f, 0.5f, .5f, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				} else if ("w2.webp".equals(fileName)) {
					// The text rectangle is RectF(left, top, right, bottom), so here it spans 100
					// - 0.2 = 99.8 across and 98.5 - 64.2 = 34.3 down, and most entries reuse it.
					// The emoji rectangle has left, top and right of 0, so its width() is 0 and
					// only its bottom, 28 here, varies between entries.
					return new GreetingCard(context.getString(R.string.greet_i_miss_you), 0, new TextStyle(Color.rgb(230, 0, 0), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				} else if ("w3.webp".equals(fileName)) {
					// Color.rgb packs the three channels into an ARGB int with alpha 255, so the
					// colour passed here is fully opaque. The caption resource is the same as in
					// w6, but the colour differs.
					return new GreetingCard(context.getString(R.string.greet_good_night), 0, new TextStyle(Color.rgb(76, 81, 159), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				} else if ("w4.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_i_miss_you), 0, new TextStyle(Color.rgb(240, 96, 47), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				} else if ("w5.webp".equals(fileName)) {
					// The emoji rectangle's bottom is 10 here, the smallest in this theme; other
					// tlove1 entries use 14, 16, 18, 20, 24, 28, 30 or 35.
					return new GreetingCard(context.getString(R.string.greet_hello), 0, new TextStyle(Color.rgb(242, 172, 0), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 10f), fileName, themeName);
				} else if ("w6.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_good_night), 0, new TextStyle(Color.rgb(55, 23, 217), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				} else if ("w7.webp".equals(fileName)) {
					// The text rectangle's top is 68.2 rather than 64.2, so its height is 98.5 -
					// 68.2 = 30.3 instead of 34.3. Left, right and bottom stay as in the common
					// case.
					return new GreetingCard(context.getString(R.string.greet_good_morning), 0, new TextStyle(Color.rgb(243, 184, 0), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 68.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 14f), fileName, themeName);
				} else if ("w8.webp".equals(fileName)) {
					// A top of 70 gives a height of 98.5 - 70 = 28.5, the shortest text rectangle
					// in the file.
					return new GreetingCard(context.getString(R.string.greet_so_funny), 0, new TextStyle(Color.rgb(102, 187, 231), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 70f, 100f, 98.5f), new RectF(0f, 0f, 0f, 18f), fileName, themeName);
				} else if ("w9.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_great), 0, new TextStyle(Color.rgb(230, 151, 0), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 14f), fileName, themeName);
				} else if ("w10.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_hello), 0, new TextStyle(Color.rgb(244, 188, 0), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 20f), fileName, themeName);
				} else if ("w11.webp".equals(fileName)) {
					// An emoji rectangle bottom of 24 occurs only in this entry.
					return new GreetingCard(context.getString(R.string.greet_yes), 0, new TextStyle(Color.rgb(215, 50, 57), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 24f), fileName, themeName);
				} else if ("w12.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_good_morning), 0, new TextStyle(Color.rgb(238, 104, 103), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 20f), fileName, themeName);
				} else if ("w13.webp".equals(fileName)) {
					// Color.parseColor reads a "#RRGGBB" string and sets alpha to FF; this is the
					// only tlove1 entry that uses it, while every love1, love2 and love3 entry
					// passes this same string. A malformed colour string would throw
					// IllegalArgumentException when this branch runs, not at compile time.
					return new GreetingCard(context.getString(R.string.greet_so_funny), 0, new TextStyle(Color.parseColor("#00BFFF"), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 20f), fileName, themeName);
				} else if ("w14.webp".equals(fileName)) {
					// greet_i_love_you is shared by w1, w14, w16, w18, w21, w22 and w23 here and
					// by one entry each in love2 and love3. Editing that string resource therefore
					// changes all of those cards at once.
					return new GreetingCard(context.getString(R.string.greet_i_love_you), 0, new TextStyle(Color.rgb(227, 0, 89), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 16f), fileName, themeName);
				} else if ("w15.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_i_think_of_you), 0, new TextStyle(Color.rgb(106, 168, 243), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				} else if ("w16.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_i_love_you), 0, new TextStyle(Color.rgb(240, 164, 0), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 20f), fileName, themeName);
				} else if ("w17.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_ds_ok), 0, new TextStyle(Color.rgb(80, 90, 236), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 20f), fileName, themeName);
				} else if ("w18.webp".equals(fileName)) {
					// Both rectangles differ from the usual values here: the text top of 68 gives
					// a height of 30.5, and the emoji bottom is 30.
					return new GreetingCard(context.getString(R.string.greet_i_love_you), 0, new TextStyle(Color.rgb(213, 0, 0), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 68f, 100f, 98.5f), new RectF(0f, 0f, 0f, 30f), fileName, themeName);
				} else if ("w19.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_great), 0, new TextStyle(Color.rgb(241, 156, 0), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 20f), fileName, themeName);
				} else if ("w20.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_thank_you), 0, new TextStyle(Color.rgb(243, 151, 0), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 20f), fileName, themeName);
				} else if ("w21.webp".equals(fileName)) {
					// An emoji bottom of 35 is the largest in the file; every entry in the love
					// themes uses 28.
					return new GreetingCard(context.getString(R.string.greet_i_love_you), 0, new TextStyle(Color.rgb(227, 95, 83), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 35f), fileName, themeName);
				} else if ("w22.webp".equals(fileName)) {
					// Color.rgb(0, 0, 0) gives the same opaque black as the Color.BLACK used later
					// in this argument list.
					return new GreetingCard(context.getString(R.string.greet_i_love_you), 0, new TextStyle(Color.rgb(0, 0, 0), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 20f), fileName, themeName);
				} else if ("w23.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_i_love_you), 0, new TextStyle(Color.rgb(170, 225, 246), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 20f), fileName, themeName);
				} else if ("w24.webp".equals(fileName)) {
					// This is the last tlove1 entry; w25 or any other unlisted name falls past the
					// chain to the break below.
					return new GreetingCard(context.getString(R.string.greet_i_love_you_mom), 0, new TextStyle(Color.rgb(213, 0, 0), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				}
				// Reached only when no file name matched in this theme. The break leaves the
				// switch, so the method returns null instead of falling into the love2 checks and
				// returning a love2 caption stamped with themeName "tlove1".
				break;
			// Each love theme lists only w1 to w5, and the same file name maps to a different
			// caption per theme: w1 is greet_good_morning here, greet_cool in love3 and greet_what
			// in love1.
			case "love2":

				// All five entries in this theme share one TextStyle argument list, text rectangle
				// and emoji rectangle, so they differ only in the caption resource.
				if ("w1.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_good_morning), 0, new TextStyle(Color.parseColor("#00BFFF"), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				} else if ("w2.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_cheers), 0, new TextStyle(Color.parseColor("#00BFFF"), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				} else if ("w3.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_what), 0, new TextStyle(Color.parseColor("#00BFFF"), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				} else if ("w4.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_i_love_you), 0, new TextStyle(Color.parseColor("#00BFFF"), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				} else if ("w5.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_terrific), 0, new TextStyle(Color.parseColor("#00BFFF"), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				}
				// Without this break, a love2 miss would fall through into the love3 checks and
				// could return a love3 caption with themeName "love2".
				break;
			// A String switch jumps straight to the equal label, so the order of the case labels
			// has no effect on which entry matches.
			case "love3":

				// Entries w1 to w5 repeat the love2 layout exactly; only the caption resources,
				// such as greet_best_mom and greet_coffee, differ.
				if ("w1.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_cool), 0, new TextStyle(Color.parseColor("#00BFFF"), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				} else if ("w2.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_thank_you), 0, new TextStyle(Color.parseColor("#00BFFF"), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				} else if ("w3.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_best_mom), 0, new TextStyle(Color.parseColor("#00BFFF"), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				} else if ("w4.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_coffee), 0, new TextStyle(Color.parseColor("#00BFFF"), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				} else if ("w5.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_i_love_you), 0, new TextStyle(Color.parseColor("#00BFFF"), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				}
				// Ends love3 on a miss, so unmatched names return null rather than running love1's
				// checks.
				break;
			// Uses the same fixed layout as love2 and love3. A new file here needs its own else-if
			// branch with a caption, because no rule derives captions from file names.
			case "love1":

				if ("w1.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_what), 0, new TextStyle(Color.parseColor("#00BFFF"), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				} else if ("w2.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_love_you_very_much), 0, new TextStyle(Color.parseColor("#00BFFF"), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				} else if ("w3.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_its_super), 0, new TextStyle(Color.parseColor("#00BFFF"), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				} else if ("w4.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_i_like_you), 0, new TextStyle(Color.parseColor("#00BFFF"), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				} else if ("w5.webp".equals(fileName)) {
					return new GreetingCard(context.getString(R.string.greet_im_busy), 0, new TextStyle(Color.parseColor("#00BFFF"), Color.WHITE, "fs", null, Typeface.BOLD | Typeface.ITALIC, Layout.Alignment.ALIGN_CENTER, 0, 1, false, false, ShadowStyle.NONE, Color.DKGRAY, 0, Color.BLACK, 0, 0, 0.5f, 1, 1), new RectF(0.2f, 64.2f, 100f, 98.5f), new RectF(0f, 0f, 0f, 28f), fileName, themeName);
				}
				// As the last case, this break only skips to the return below, but it keeps any
				// case placed after it from being entered on a miss.
				break;
		}
		// Shared fallback for a theme with no case label, a known theme with an unlisted file
		// name, and a null file name. A null theme never gets this far because the switch throws
		// first.
		return null;
	}
}
