/*
 * Packs text into a zip file and offers a file to other apps through a share chooser, reporting
 * the outcome through a Result callback. shareInReports stores the callback in a static field, and
 * the host activity's result, routed into onActivityResult, completes it. Only one share can be
 * pending, because a new call replaces the stored callback.
 */
package com.quameno.lib.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileHelper {
    private static final int SHARE_CODE = 1235;
    private static Result<Throwable> waitingResult;

    /**
     * Writes one entry holding the text in the platform default charset; errors are printed and
     * swallowed, so the caller may get a missing or partial file. The stream is closed either way.
     */
    public static void zip(File file, String filename, String content) {
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            byte[] data = content.getBytes();

            ZipEntry entry = new ZipEntry(filename);
            zos.putNextEntry(entry);
            zos.write(data, 0, data.length);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void shareInReports(Activity context, String provider, File file, String type, Result<Throwable> result) {
        try {
            Uri contentUri = FileProvider.getUriForFile(context, provider, file);

            // Stored before the chooser starts so that onActivityResult can find it when the
            // result comes back.
            waitingResult = result;

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, context.getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.setType(type);
                // Started for a result so that the chooser's outcome returns under SHARE_CODE.
                context.startActivityForResult(Intent.createChooser(shareIntent, "Choose an app"), SHARE_CODE);
            } else {
                throw new IllegalStateException("contentUri is null");
            }
        } catch (Throwable throwable) {
            // On any failure, such as FileProvider rejecting a file outside its configured paths,
            // the callback is cleared and called at once with the error.
            waitingResult = null;
            result.onResult(throwable);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results for other request codes, and results that arrive when no share is
        // pending.
        if(requestCode != SHARE_CODE || waitingResult == null) {
            return;
        }
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                // Cancel is reported as an error, so the caller's promise rejects; result codes
                // other than cancel and OK call nothing.
                waitingResult.onResult(new PendingIntent.CanceledException("action canceled"));
                break;
            case Activity.RESULT_OK:
                waitingResult.onResult(null);
                break;
        }
    }
}
