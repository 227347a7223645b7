/*
 * Pairs a media id with a file path, and the path alone decides identity.
 */
package com.pribelio.doctor.bean;

/**
 * 相册中的一张照片
 */
public class Photo {
    private int id;
    private String path;

    public Photo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Two entries are the same photo when their paths match.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Photo && path != null && path.equals(((Photo) o).path);
    }

    @Override
    public int hashCode() {
        // The hash follows the path like equals does, so entries with equal paths hash alike
        // whatever their ids; a null path falls back to the id.
        return path == null ? id : path.hashCode();
    }
}
