/*
 * Holds one directory's name and its image paths in the order they were added. Equality compares
 * only the directory name, so a throwaway group with just a name can find an existing group
 * through list lookups such as indexOf.
 */
package org.lorralix.localimage;

import java.util.ArrayList;

/**
 * @Description: 分组信息
 */
public class LocalImageGroup {
    /**
     * 目录名称
     */
    private String dirName = "";

    /**
     * 图片路径
     */
    private ArrayList<String> imagePaths;

    public LocalImageGroup() {
        imagePaths = new ArrayList<String>();
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    /**
     * Returns an empty string rather than null when the group has no images.
     */
    public String getFirstImgPath() {
        return imagePaths.size() > 0 ? imagePaths.get(0) : "";
    }

    /**
     * @Title: addImage
     * @param path  添加图片
     */
    public void addImage(String path) {
        if (imagePaths == null) {
            imagePaths = new ArrayList<String>();
        }
        imagePaths.add(path);
    }

    public int getImageCount() {
        return imagePaths.size();
    }

    /**
     * Returns the live list, so changes made by the caller alter this group.
     */
    public ArrayList<String> getImages() {
        return imagePaths;
    }


    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocalImageGroup)) {
            return false;
        }
        LocalImageGroup other = (LocalImageGroup) o;
        // Image paths are ignored here, so two groups named "DCIM" are equal whatever they hold.
        return dirName.equals(other.dirName);
    }

    @Override
    public String toString() {
        return "ImageGroup [firstImgPath=" + getFirstImgPath() + ", dirName="
                + dirName + ", imageCount=" + getImageCount() + "]";
    }

}
