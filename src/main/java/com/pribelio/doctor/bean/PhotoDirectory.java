/*
 * Groups the photos of one album bucket, appended one at a time through addPhoto in the order the
 * caller supplies them.
 */
package com.pribelio.doctor.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册目录：目录id、名称、封面与其中的照片
 */
public class PhotoDirectory {
    private String id;
    private String name;
    private String coverPath;
    private long dateAdded;
    /**
     * Starts empty and is never replaced; getPhotos returns this same list, so a caller's changes
     * show up here.
     */
    private List<Photo> photos = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void addPhoto(int id, String path) {
        photos.add(new Photo(id, path));
    }

    public List<String> getPhotoPaths() {
        // Builds a new presized list on each call, with paths in insertion order; changing it
        // leaves photos untouched.
        List<String> paths = new ArrayList<>(photos.size());
        for (Photo photo : photos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    /**
     * Directories are the same bucket when their ids match, which the loader relies on to merge
     * rows of one bucket.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoDirectory && id != null && id.equals(((PhotoDirectory) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, and equals never matches a directory whose id is null.
        return id == null ? 0 : id.hashCode();
    }
}
