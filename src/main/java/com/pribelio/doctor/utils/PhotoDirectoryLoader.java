/*
 * Loads device images through a support-library loader and groups the cursor rows into photo
 * directories by bucket id. The list is delivered with a synthetic ALL directory first.
 * loadDirectories starts loader id 0; the callbacks object creates a PhotoCursorLoader and, once a
 * cursor arrives, builds the directories and passes them to the LoadCallback.
 */
package com.pribelio.doctor.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.pribelio.doctor.bean.PhotoDirectory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoDirectoryLoader {

    public static void loadDirectories(FragmentActivity activity, Bundle args, LoadCallback callback) {
        // initLoader reuses an existing loader with id 0 on this activity, so an earlier result
        // may be redelivered instead of running a new query.
        activity.getSupportLoaderManager().initLoader(0, args, new DirectoryLoaderCallbacks(activity, callback));
    }

    public interface LoadCallback {
        void onDirectoriesLoaded(List<PhotoDirectory> directories);
    }

    static class DirectoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * Held weakly so a pending load does not keep the activity reachable.
         */
        private WeakReference<Context> contextRef;

        private LoadCallback callback;

        public DirectoryLoaderCallbacks(Context context, LoadCallback callback) {
            this.contextRef = new WeakReference<>(context);
            this.callback = callback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            return new PhotoCursorLoader(contextRef.get(), false);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null cursor produces no callback at all.
            if (data != null) {
                List<PhotoDirectory> directories = new ArrayList<>();

                PhotoDirectory photoDirectoryAll = new PhotoDirectory();
                photoDirectoryAll.setId("ALL");
                photoDirectoryAll.setName("所有照片");

                while (data.moveToNext()) {
                    int imageId = data.getInt(data.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    String bucketId = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                    String name = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                    PhotoDirectory directory = new PhotoDirectory();
                    directory.setId(bucketId);
                    directory.setName(name);

                    // contains and indexOf rely on PhotoDirectory equality. The first row of a
                    // bucket supplies its cover path and date added; later rows only add photos.
                    if (!directories.contains(directory)) {
                        directory.setCoverPath(path);
                        directory.addPhoto(imageId, path);
                        directory.setDateAdded(data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
                        directories.add(directory);
                    } else {
                        directories.get(directories.indexOf(directory)).addPhoto(imageId, path);
                    }

                    // Every row is also added to ALL, so it holds the photos of all buckets
                    // together.
                    photoDirectoryAll.addPhoto(imageId, path);
                }

                // ALL takes the first path in its own photo list as its cover. It is inserted at
                // index 0 even when it has no photos, so the delivered list is never empty.
                if (photoDirectoryAll.getPhotoPaths().size() > 0) {
                    photoDirectoryAll.setCoverPath(photoDirectoryAll.getPhotoPaths().get(0));
                }
                directories.add(0, photoDirectoryAll);

                if (callback != null) {
                    callback.onDirectoriesLoaded(directories);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }
}
