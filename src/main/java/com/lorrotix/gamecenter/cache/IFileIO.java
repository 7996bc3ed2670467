/*
 * Byte-array file storage addressed by string keys, with external and internal implementations.
 */
package com.lorrotix.gamecenter.cache;

public interface IFileIO {
    public boolean hasFile(String key);
    public byte[] getFile(String key);
    public void saveFile(String key, byte[] bytes);
    public void deleteFile(String key);
}
