package com.belrazo.binder.framework.file;

/**
 * A file the app keeps on the device once fetched: Glide (through LocalStreamLoader) asks for its
 * local path and reads the file from there.
 */
public interface LocalFile {

    void loadFile(LoadListener listener);

    interface LoadListener {
        void onFileReady(String filePath);

        void onFileError(String path, int errorCode, String errorMsg);
    }
}
