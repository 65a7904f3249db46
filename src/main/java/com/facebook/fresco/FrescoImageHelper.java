/*
 * Wraps Fresco for the app. init configures the pipeline once. The getImage overloads turn a
 * FrescoParam into a URI through getURI, then take one of two paths: attach a DraweeController to
 * a view, after applying the param's placeholder, scale type and rounding to the view's hierarchy,
 * or fetch a decoded image with no view and pass it to a callback. getAvatar_M builds on the view
 * path, and getRandomImageUrl makes sample data. The static Random is the only shared state.
 */
package com.facebook.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.ByteArrayOutputStream;
import java.util.Random;

/**
 * Loads images into views through Fresco. init() must run once (from the Application) first.
 */
public class FrescoImageHelper {

	/**
	 * One shared generator, so successive getRandomImageUrl calls keep drawing from the same
	 * sequence instead of reseeding each time.
	 */
	private static final Random random = new Random();

	/**
	 * Starts Fresco on its pure-Java path: Java memory chunks and no native code.
	 */
	public static void init(Context context) {
		ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
		// This flag must be set on the builder before build(), because only the built config
		// reaches Fresco.initialize.
		builder.experiment().setNativeCodeDisabled(true);
		Fresco.initialize(context, builder.build(), null, false);
	}

	public static SimpleDraweeView createView(Context context) {
		// The FrescoImageView is returned as a SimpleDraweeView, so callers can pass it straight
		// to any getImage overload.
		return new FrescoImageView(context);
	}

	public static void getImage(String url, FrescoParam.QiniuParam qiniuParam, SimpleDraweeView view) {
		getImage(new FrescoParam(url, qiniuParam), view, null);
	}

	public static void getImage(FrescoParam param, SimpleDraweeView view) {
		getImage(param, view, null);
	}

	/**
	 * Shows param's image in view. Without a url only the default image is shown, and listener's
	 * handle gets info null.
	 */
	public static void getImage(FrescoParam param, SimpleDraweeView view, FrescoConfigConstants.FrescoPreHandleListener listener) {
		// Each hierarchy setting changes only when the param sets it, so a reused view keeps its
		// earlier placeholder, scale type or rounding. For example, the circle from getAvatar_M
		// survives, because its param's radius is 0.
		GenericDraweeHierarchy hierarchy = view.getHierarchy();
		if (param.DefaultImageID != 0) {
			hierarchy.setPlaceholderImage(param.DefaultImageID);
		}
		if (param.scaleType != null) {
			hierarchy.setActualImageScaleType(param.scaleType);
		}
		if (param.roundedCornerRadius > 0) {
			hierarchy.setRoundingParams(RoundingParams.fromCornersRadius(param.roundedCornerRadius));
		}

		// getURI returns null for a null or empty url, and TextUtils.isEmpty catches both cases.
		String uri = param.getURI();
		if (TextUtils.isEmpty(uri)) {
			// Clearing the controller drops the previous image from a reused view. The listener is
			// told at once, with finaled true, because no load will follow.
			view.setController(null);
			if (listener != null) {
				listener.handle(null, true, 0, 0, 0);
			}
			return;
		}
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri)).build();
		// setOldController passes the view's current controller to the builder so it can be
		// reused. The listener receives both intermediate and final image sets.
		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setImageRequest(request)
				.setOldController(view.getController())
				.setAutoPlayAnimations(param.autoPlayAnimations)
				.setControllerListener(listener)
				.build();
		view.setController(controller);
	}

	/**
	 * Fetches and decodes param's image without a view; callback runs when it is ready, on the
	 * main thread when uiThread is set, else on the pipeline's thread. Failures are dropped.
	 */
	public static void getImage(FrescoParam param, final FrescoImageHelper$CloseableImageCallback callback, boolean uiThread) {
		String uri = param.getURI();
		// With no URI nothing is fetched and the callback never runs.
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri)).build();
		DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
		dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
			@Override
			protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> source) {
				// Unfinished results from a progressive load are skipped, so only the final image
				// reaches the callback.
				if (!source.isFinished()) {
					return;
				}
				CloseableReference<CloseableImage> ref = source.getResult();
				// A finished source can still hold no result. In that case the callback is
				// skipped.
				if (ref == null) {
					return;
				}
				try {
					CloseableImage img = ref.get();
					Bitmap bitmap = img instanceof CloseableBitmap ? ((CloseableBitmap) img).getUnderlyingBitmap() : null;
					if (callback != null) {
						callback.callback(img, bitmap);
					}
				} finally {
					// Closing in finally releases the pipeline's reference even if the callback
					// throws. Any bitmap kept after the callback returns is then no longer backed
					// by this reference.
					CloseableReference.closeSafely(ref);
				}
			}

			// Failures are ignored here, so on a failed load the callback is never called.
			@Override
			protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
			}
		}, uiThread ? UiThreadImmediateExecutorService.getInstance() : CallerThreadExecutor.getInstance());
	}

	/** 头像: medium square crop, shown as a circle */
	public static void getAvatar_M(String url, SimpleDraweeView view) {
		// The circle is set before getImage. Because the C_M param has no corner radius, getImage
		// does not overwrite the circle.
		view.getHierarchy().setRoundingParams(RoundingParams.asCircle());
		getImage(new FrescoParam(url, FrescoParam.QiniuParam.C_M), view, null);
	}

	/**
	 * A small image of a random colour, as a data: url (for sample data).
	 */
	public static String getRandomImageUrl() {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The OR forces full alpha over a random RGB value in 0..0xFFFFFF. For example, 0x3366CC
		// becomes the opaque 0xFF3366CC.
		bitmap.eraseColor(0xFF000000 | random.nextInt(0x1000000));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// The bitmap can be recycled here because the PNG bytes are already in out.
		bitmap.recycle();
		// NO_WRAP keeps the base64 text on one line, so the data: url contains no line breaks.
		return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
