package com.renrevan.love.sticker.render;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class BitmapDecoder {

    //Загружает из ресурсов с сохранением пропорций изображения
    //reqWidth, reqHeight - максимальные размеры по которым определяется сэмплирование
    public static Bitmap decodeSampledResource(Resources resources, int resId, int reqWidth, int reqHeight) {

        // Получим размеры пикселов изображения
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);

        // Рассчитаем значение inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Декодируем изображение с inSampleSize
        options.inJustDecodeBounds = false;
        // Mutable so StickerRenderer can draw text onto the result.
        options.inMutable = true;
        // When the target density is at least 1.5 times the resource density, the source density
        // is set to 480. This changes the scale the decoder applies.
        if ((float)options.inTargetDensity / options.inDensity >= 1.5) {
            options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
        }

        return BitmapFactory.decodeResource(resources, resId, options);
    }

    //Функция рассчитывает значение inSampleSize как степень двойки,
    // при которой половина размеров изображения не меньше требуемых
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Значение real размеров.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images that already fit keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Рассчитываем максимальное значение inSampleSize, которое является степенью двойки
            // и сохраняет разрешение страницы большим, чем запрашиваемые размеры.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                // Stays a power of two and keeps both decoded sides at least the requested size.
                // Example: 1000x800 with 128x128 requested gives 4, which decodes to 250x200.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
