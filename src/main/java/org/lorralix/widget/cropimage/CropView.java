/*
 * init reads the path, callback and ratio from viewParam, decodes a downsampled bitmap and adds a
 * CropArea over the container. CropArea fits the bitmap into its size, centres the largest box of
 * the ratio, and lets a drag move it inside the image. On confirm, saveCrop maps the box back to
 * bitmap pixels, writes a JPEG to the cache directory and passes the path to the callback. The
 * outer view and CropArea share one bitmap, which is recycled when the view is destroyed.
 */
package org.lorralix.widget.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melmerel.android.R;

import org.lorralix.runtime.RT;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪本地图片：viewParam.data 是图片路径，data1 是 CropImageCallBack，type 是宽高比（如 "1.0"）。
 * 裁剪框取图片里该比例最大的一块，可拖动；完成后存成 JPEG 交给回调。
 */
public class CropView extends BaseView implements View.OnClickListener {

    /**
     * 裁剪结果
     */
    public interface CropImageCallBack {
        void onCropFinish(String croppedPath);
    }

    /** 解码时图片长边不超过这个值 */
    private static final int MAX_SIDE = 2048;

    /**
     * Null when decoding failed or after destroy; confirm then closes without saving.
     */
    private Bitmap bitmap;
    /**
     * Crop box width divided by height.
     */
    private float ratio = 1f;
    private CropImageCallBack callback;
    private CropArea cropArea;

    public CropView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public void init() {
        setContentView(R.layout.crop_view);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        findViewById(R.id.crop_confirm).setOnClickListener(this);
        callback = (CropImageCallBack) viewParam.data1;
        try {
            ratio = Float.parseFloat(viewParam.type);
        } catch (Exception e) {
            ratio = 1f;
        }
        bitmap = decode((String) viewParam.data);
        if (bitmap == null) {
            ToastHelper.show(getResources().getString(R.string.crop_load_failed));
            // No crop area is added, but both buttons still close the view.
            return;
        }
        cropArea = new CropArea(getContext());
        ((ViewGroup) findViewById(R.id.crop_image_container)).addView(cropArea,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the size. sample doubles until the long side divided by it is
        // at most 2048; for example, 5000x3000 gives sample 4 and about 1250x750. The second
        // decode returns null for an unreadable file.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    @Override
    public void onClick(View v) {
        // Cancel, or confirm without an image, closes right away.
        if (v.getId() == R.id.crop_confirm && bitmap != null) {
            String path = saveCrop();
            if (path == null) {
                ToastHelper.show(getResources().getString(R.string.crop_save_failed));
                // A failed save keeps the view open so the user can try again or cancel.
                return;
            }
            if (callback != null) {
                callback.onCropFinish(path);
            }
        }
        close();
    }

    /**
     * 按裁剪框取出图片并保存，返回文件路径
     */
    private String saveCrop() {
        RectF r = cropArea.cropInBitmap();
        // Width and height are kept at least 1 pixel.
        Bitmap out = Bitmap.createBitmap(bitmap, Math.round(r.left), Math.round(r.top),
                Math.max(1, Math.round(r.width())), Math.max(1, Math.round(r.height())));
        // Uses RT.cachePath when it is non-empty, otherwise the app's cache directory; mkdirs
        // creates the folder when missing.
        File dir = new File(RT.cachePath.length() > 0 ? RT.cachePath : getContext().getCacheDir().getAbsolutePath());
        dir.mkdirs();
        // The timestamp gives each save its own file name.
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // Close errors are ignored; the path is still returned once compress has run.
                if (os != null) os.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onDestroyView() {
        if (bitmap != null) {
            // Frees the pixels, and the null makes CropArea.onDraw stop drawing.
            bitmap.recycle();
            bitmap = null;
        }
        return super.onDestroyView();
    }

    /**
     * 图片居中显示，上面一块可拖动的裁剪框
     */
    private class CropArea extends View {

        /**
         * image is where the bitmap is drawn, and crop is the box, both in view pixels; moves keep
         * crop inside image.
         */
        private final RectF image = new RectF();
        private final RectF crop = new RectF();
        private final Paint dim = new Paint();
        private final Paint border = new Paint();
        private float lastX, lastY;

        CropArea(Context context) {
            super(context);
            dim.setColor(0x99000000);
            border.setColor(0xffffffff);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The scale fits the whole bitmap while keeping its shape. For example, 1000x500 in an
            // 800x800 view gives scale 0.8 and an 800x400 image starting 200px down.
            float scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
            float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
            image.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            // 该比例下能放进图片的最大框
            float cw = iw, ch = iw / ratio;
            // Continuing the example with ratio 1: ch = 800 is taller than 400, so the box becomes
            // 400x400 and is centred. A resize places the box again.
            if (ch > ih) {
                ch = ih;
                cw = ih * ratio;
            }
            crop.set(image.centerX() - cw / 2, image.centerY() - ch / 2, image.centerX() + cw / 2, image.centerY() + ch / 2);
        }

        RectF cropInBitmap() {
            // View-to-bitmap scale. In the example, 1000 / 800 = 1.25, so a box 200px in from the
            // image's left edge becomes x 250 with width 500.
            float scale = bitmap.getWidth() / image.width();
            RectF r = new RectF((crop.left - image.left) * scale, (crop.top - image.top) * scale,
                    (crop.right - image.left) * scale, (crop.bottom - image.top) * scale);
            // Clips any float drift back inside the bitmap.
            r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return r;
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = e.getX();
                    lastY = e.getY();
                    // Consuming the down event lets the view get the following moves.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getX() - lastX, dy = e.getY() - lastY;
                    lastX = e.getX();
                    lastY = e.getY();
                    // Clamps the move so the box edges stay on the image; with the box 10px from
                    // the image's left edge, a -25 move becomes -10.
                    dx = Math.max(image.left - crop.left, Math.min(image.right - crop.right, dx));
                    dy = Math.max(image.top - crop.top, Math.min(image.bottom - crop.bottom, dy));
                    crop.offset(dx, dy);
                    invalidate();
                    return true;
            }
            return super.onTouchEvent(e);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, null, image, null);
            // Four dark rectangles cover the image outside the box: full-width bands above and
            // below it and side pieces beside it.
            canvas.drawRect(image.left, image.top, image.right, crop.top, dim);
            canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, dim);
            canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, dim);
            canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, dim);
            canvas.drawRect(crop, border);
        }
    }
}
