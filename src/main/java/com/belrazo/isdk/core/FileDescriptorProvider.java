/*
 * Maps a path to a descriptor string; MxBinderSdkCoreWrapper.GetFileDescriptor delegates here.
 */
package com.belrazo.isdk.core;

public interface FileDescriptorProvider {
    String getFileDescriptor(String path);
}
