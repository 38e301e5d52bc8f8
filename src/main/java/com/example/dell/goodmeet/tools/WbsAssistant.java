package com.example.dell.goodmeet.tools;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.event.WbsEvent;
import com.example.dell.goodmeet.models.core.FileDataDTO;
import com.example.dell.goodmeet.models.core.FileModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the whiteboard page images on disk, one file per page, in the app's cache dir.
 */
public class WbsAssistant {

    private static final String TAG = "WbsAssistant";
    private static final String IMAGE_DIR = "wbs_images";
    private static File imageDir;

    public WbsAssistant(Activity activity) {
        imageDir = new File(activity.getCacheDir(), IMAGE_DIR);
        imageDir.mkdirs();
    }

    /**
     * Path of a page's image: the file id in hex and the 0-based page index.
     */
    public static String makeFilePath(byte[] fileId, int page) {
        StringBuilder name = new StringBuilder();
        for (byte b : fileId) {
            name.append(String.format("%02x", b & 0xFF));
        }
        return new File(imageDir, name + "_" + page + ".img").getPath();
    }

    public static void clearCachedImages(Context context) {
        File[] files = new File(context.getCacheDir(), IMAGE_DIR).listFiles();
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Writes the received page of the file on the whiteboard, then posts IMAGE_WROTE_SUCCEED with its index.
     */
    public void handleReceivedNewFileData(FileDataDTO dto, FileModel fileModel) {
        if (fileModel == null) return;
        imageDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(makeFilePath(fileModel.szFileID, dto.fileIndex))) {
            out.write(dto.fileData);
        } catch (IOException e) {
            Log.w(TAG, "page not written: " + e.getMessage());
            return;
        }
        EventBus.getDefault().post(new WbsEvent(Events.IMAGE_WROTE_SUCCEED, dto.fileIndex));
    }
}
