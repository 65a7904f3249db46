package org.lorralix.localimage;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.melmerel.android.R;

import org.lorralix.adapter.RDBaseAdapter;
import org.lorralix.util.PhoneUtil;
import org.lorralix.view.manager.BaseListView;
import org.lorralix.view.manager.ContentStateLayout.ContentStateType;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.ChooseImageFeature;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择本地图片：列出设备上的图片分组（LocalImageScanTask），点开分组在网格里勾选图片，
 * 完成后把选中的路径交给 ChooseImageFeature 的回调。viewParam.data 是 ChooseImageFeature。
 */
public class LocalImageGroupListView extends BaseListView implements AdapterView.OnItemClickListener,
        View.OnClickListener, LocalImageScanTask.LocalImageScanListener {

    private ChooseImageFeature feature;
    private ArrayList<String> selected;

    private RDBaseAdapter<LocalImageGroup> groupAdapter;
    private RDBaseAdapter<String> imageAdapter;
    private View gridLayer;
    private GridView gridView;
    private TextView doneText;
    private int thumbSize;

    public LocalImageGroupListView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public void init() {
        super.init();
        feature = (ChooseImageFeature) viewParam.data;
        selected = new ArrayList<String>(feature.checkedPaths);
        thumbSize = PhoneUtil.getScreenWidth(getContext()) / 3;
        titleView.setText(R.string.local_image_title);
        ptrLayout.setPullEnabled(false, false);

        groupAdapter = new RDBaseAdapter<LocalImageGroup>(getContext()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.cell_local_imagegroup, parent, false);
                }
                LocalImageGroup group = getItem(position);
                showThumb((SimpleDraweeView) convertView.findViewById(R.id.imagegroup_cover), group.getFirstImgPath());
                ((TextView) convertView.findViewById(R.id.imagegroup_name)).setText(group.getDirName());
                ((TextView) convertView.findViewById(R.id.imagegroup_count)).setText(String.valueOf(group.getImageCount()));
                return convertView;
            }
        };
        listView.setAdapter(groupAdapter);
        listView.setOnItemClickListener(this);

        // 图片网格盖在分组列表上，选了分组才显示
        ViewGroup listArea = (ViewGroup) ptrLayout.getParent();
        gridLayer = LayoutInflater.from(getContext()).inflate(R.layout.local_image_grid_view, listArea, false);
        listArea.addView(gridLayer, listArea.indexOfChild(ptrLayout) + 1);
        gridLayer.setVisibility(GONE);
        gridView = (GridView) gridLayer.findViewById(R.id.local_image_grid);
        doneText = (TextView) gridLayer.findViewById(R.id.local_image_done);
        doneText.setOnClickListener(this);
        imageAdapter = new RDBaseAdapter<String>(getContext()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.cell_choose_localimage, parent, false);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbSize));
                }
                String path = getItem(position);
                showThumb((SimpleDraweeView) convertView.findViewById(R.id.localimage_image), path);
                convertView.findViewById(R.id.localimage_check).setSelected(selected.contains(path));
                return convertView;
            }
        };
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(this);
        updateDoneText();
    }

    private void showThumb(SimpleDraweeView view, String path) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
                .setResizeOptions(new ResizeOptions(thumbSize, thumbSize)).build();
        view.setController(Fresco.newDraweeControllerBuilder().setImageRequest(request)
                .setOldController(view.getController()).build());
    }

    @Override
    public void onShow() {
        super.onShow();
        if (!isDataLoaded()) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        showContentState(ContentStateType.Loading, 0, null);
        new LocalImageScanTask(getContext(), this).execute();
        super.refresh();
    }

    @Override
    public void onScanUpdate(int state, ArrayList<LocalImageGroup> groups) {
        // 4: 扫描完成
        if (state != 4) {
            return;
        }
        ArrayList<LocalImageGroup> list = new ArrayList<LocalImageGroup>();
        for (LocalImageGroup g : groups) {
            if (g.getImageCount() > 0) {
                list.add(g);
            }
        }
        groupAdapter.updateItems(list);
        groupAdapter.notifyDataSetChanged();
        if (list.isEmpty()) {
            showContentState(ContentStateType.Empty, 0, getResources().getString(R.string.local_image_empty));
        } else {
            hideContentState();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
            if (position < groupAdapter.getCount()) {
                openGroup(groupAdapter.getItem(position));
            }
            return;
        }
        String path = imageAdapter.getItem(position);
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (feature.maxSelect > 0 && selected.size() >= feature.maxSelect) {
            ToastHelper.show(getResources().getString(R.string.local_image_too_many, feature.maxSelect));
            return;
        } else {
            selected.add(path);
        }
        imageAdapter.notifyDataSetChanged();
        updateDoneText();
    }

    private void openGroup(LocalImageGroup group) {
        imageAdapter.updateItems(group.getImages());
        imageAdapter.notifyDataSetChanged();
        gridView.setSelection(0);
        titleView.setText(group.getDirName());
        gridLayer.setVisibility(VISIBLE);
    }

    private void updateDoneText() {
        doneText.setText(getResources().getString(R.string.local_image_done, selected.size(), feature.maxSelect));
    }

    @Override
    public void onClick(View v) {
        if (selected.size() < feature.minSelect) {
            ToastHelper.show(getResources().getString(R.string.local_image_too_few, feature.minSelect));
            return;
        }
        if (feature.callback != null) {
            feature.callback.onImagesChosen(new ArrayList<String>(selected));
        }
        close();
    }

    /**
     * 在图片网格里时回到分组列表
     */
    @Override
    public boolean onBackPressed() {
        if (gridLayer.getVisibility() == VISIBLE) {
            gridLayer.setVisibility(GONE);
            titleView.setText(R.string.local_image_title);
            return true;
        }
        return super.onBackPressed();
    }
}
