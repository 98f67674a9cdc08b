package com.renrevan.lovestickerswautils;
import static org.robolectric.Shadows.shadowOf;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchTest {
  void shot(android.app.Activity a, String name) throws Exception {
    for (int i = 0; i < 30; i++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(30); }
    View root = a.getWindow().getDecorView();
    Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    try (FileOutputStream out = new FileOutputStream("/work/build/h8/" + name)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
  }
  @Test public void t() throws Exception {
    android.app.Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
    com.whatsapp.WhatsAppStandIn.install();
    Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888); red.eraseColor(0xFFE53935);
    File dir = new File(app.getFilesDir(), "Stickers/1"); dir.mkdirs();
    for (int i = 0; i < 5; i++) try (FileOutputStream o = new FileOutputStream(new File(dir, "s" + i + ".png"))) { red.compress(Bitmap.CompressFormat.PNG, 100, o); }
    StickerPack.writeInfo(dir, "Love", "Me");
    shot(Robolectric.buildActivity(PacksActivity.class).setup().get(), "packs.png");
    shot(Robolectric.buildActivity(PackActivity.class, new android.content.Intent().putExtra("folder", dir.getAbsolutePath())).setup().get(), "pack.png");
  }
}
