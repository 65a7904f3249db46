/*
 * Holds one local image-picking request: the paths already checked, the minimum and maximum count,
 * and the callback that gets the chosen list.
 */
package org.lorralix.widget.cobe;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地图片的要求：已选中的图片、最少和最多张数、结果回调
 */
public class ChooseImageFeature {

    /**
     * 选好的图片路径
     */
    public interface ChooseImageCallback {
        void onImagesChosen(List<String> uriList);
    }

    public ArrayList<String> checkedPaths;
    public int minSelect;
    public int maxSelect;
    public ChooseImageCallback callback;

    public ChooseImageFeature(ArrayList<String> checkedPaths, int minSelect, int maxSelect, ChooseImageCallback callback) {
        // A null list is swapped for a new empty one, so checkedPaths is non-null right after
        // construction.
        this.checkedPaths = checkedPaths != null ? checkedPaths : new ArrayList<String>();
        this.minSelect = minSelect;
        this.maxSelect = maxSelect;
        this.callback = callback;
    }
}
