/*
 * Asks an installed messaging app to add a sticker pack, identified by its id, name and content
 * provider authority. addStickerPack first checks that one of the two apps is installed and
 * consults StickerWhitelist for each. It then sends the add intent to one package directly or
 * offers a chooser. createAddIntent builds the intent that both paths send. The context must be an
 * AppCompatActivity, since the dialog and startActivityForResult calls cast it, and results return
 * with request code 200.
 */
package com.renrevan.love.stickers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renrevan.happylove.R;
import com.renrevan.love.sticker.StickerShare;

/**
 * Helper for adding a sticker pack to WhatsApp.
 */
public class WhatsAppStickerHelper {
  public static void addStickerPack(Context context, String identifier, String stickerPackName, String authority) {
    try {
      // With neither app installed, a validation dialog is shown and no intent is sent.
      if (!StickerWhitelist.isWhatsAppInstalled(context.getPackageManager()) && !StickerWhitelist.isBusinessInstalled(context.getPackageManager())) {
        ErrorDialogs.ValidationErrorDialog.newInstance(R.string.title_validation_error, context.getString(R.string.add_pack_fail_prompt_update_whatsapp)).show(((AppCompatActivity) context).getSupportFragmentManager(), "validation error");
        return;
      }

      final boolean whitelisted = StickerWhitelist.isWhatsAppWhitelisted(context, identifier, authority);
      final boolean businessWhitelisted = StickerWhitelist.isBusinessWhitelisted(context, identifier, authority);

      // Concatenating with "" turns a null identifier into the text "null" instead of passing
      // null.
      StickerShare.logEvent(context, "btn", "WAChecker.AddWa", identifier + "");
      if (whitelisted || businessWhitelisted) {
        String whatsAppPackageName;
        if (!whitelisted) {
          whatsAppPackageName = "com.whatsapp";
        } else if (!businessWhitelisted) {
          whatsAppPackageName = "com.whatsapp.w4b";
        } else {
          Toast.makeText(context, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
          return;
        }
        launchWithPackage(context, identifier, stickerPackName, authority, whatsAppPackageName);
      } else {
        // Neither check passed, so the user picks the receiving app from a chooser.
        launchChooser(context, identifier, stickerPackName, authority);
      }
    } catch (Exception e) {
      // Any failure, including a ClassCastException from a context that is not an
      // AppCompatActivity, is logged and shown as a toast.
      Log.e("WAChecker", "error adding sticker pack to WhatsApp", e);
      Toast.makeText(context, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Sends the add-pack intent directly to the given WhatsApp package.
   */
  public static void launchWithPackage(Context context, String identifier, String stickerPackName, String authority, String whatsAppPackageName) {
    Intent intent = createAddIntent(identifier, stickerPackName, authority);
    // setPackage limits resolution to that one app, so no chooser appears; if nothing there
    // handles the action, startActivityForResult throws ActivityNotFoundException.
    intent.setPackage(whatsAppPackageName);
    try {
      ((AppCompatActivity) context).startActivityForResult(intent, 200);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(context, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Both launch paths start from this intent; only launchWithPackage adds a target package.
   */
  public static Intent createAddIntent(String stickerPackIdentifier, String stickerPackName, String authority) {
    Intent intent = new Intent();
    intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
    intent.putExtra("sticker_pack_id", stickerPackIdentifier);
    // The receiving app reads the pack through the provider with this authority.
    intent.putExtra("sticker_pack_authority", authority);
    intent.putExtra("sticker_pack_name", stickerPackName);
    return intent;
  }

  private static void launchChooser(Context context, String identifier, String stickerPackName, String authority) {
    Intent intent = createAddIntent(identifier, stickerPackName, authority);
    // The chooser offers every app that handles the action and uses the same request code 200 as
    // launchWithPackage.
    try {
      ((AppCompatActivity) context).startActivityForResult(
          Intent.createChooser(intent, context.getString(R.string.add_to_whatsapp)), 200);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(context, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG)
          .show();
    }
  }
}
