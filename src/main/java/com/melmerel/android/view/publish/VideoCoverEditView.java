/*
 * Lets the user pick a cover for a local video from six frames spaced evenly across it. init
 * builds the cached frame paths and one thumbnail view per frame, with the selected one drawn
 * larger and opaque. onShow loads the preview and starts a worker thread in makeThumbnails, which
 * writes any missing frames and posts each index to the handler so the matching thumbnail loads on
 * the handler's thread. Tapping a thumbnail animates the old and new selections and changes the
 * preview. Confirm or cancel closes the view and reports through the callback. The generating flag
 * is shared by the worker, onShow and the tap listener.
 */
package com.melmerel.android.view.publish;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.facebook.fresco.FrescoParam.QiniuParam;
import com.melmerel.android.R;
import com.melmerel.android.logic.bean.LocalVideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.DMImageTool;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.RoundFrameLayout;

public class VideoCoverEditView extends BaseView implements
		OnClickListener {

	private View							titleBar;
	private TextView						cancelButton;
	private TextView						confirmButton;
	private LinearLayout					toolbar;
	private LinearLayout					thumbContainer;
	private RelativeLayout					bottomBar;
	private LinearLayout					controlPanel;
	private RoundFrameLayout				previewFrame;
	private FrescoImageView					previewImage;

	/**
	 * These sizes are for a 375-wide design. init rescales them to the screen width, so 60/75
	 * becomes 172/216 on a 1080-pixel screen.
	 */
	int										minThumbSize	= 60;
	int										maxThumbSize	= 75;
	/**
	 * Unselected thumbnails are drawn at minAlpha and the selected one at maxAlpha; applyScale
	 * moves between the two.
	 */
	float									minAlpha		= 0.5f;
	float									maxAlpha		= 1.0f;
	/**
	 * Holds the design width only until init, which reads it for the scale ratios and then
	 * overwrites it with the screen width.
	 */
	int										baseWidth		= 375;
	/**
	 * Sets how many paths, views and frames there are; makeThumbnails indexes thumbPaths up to
	 * this count.
	 */
	int										thumbCount		= 6;

	/**
	 * onCancel and onChoose are both called after close(), from the cancel and confirm taps.
	 */
	public interface ChooseCoverCallback {

		public void onCancel();

		public void onChoose(LocalVideoBean video, String path);
	}

	/**
	 * Stays -1 until init resolves it, so init's loop keeps only the first path that matches the
	 * video's thumbnail.
	 */
	int									selectedIndex	= -1;
	String								selectedPath	= null;
	LocalVideoBean						video;
	ChooseCoverCallback					callback;
	ArrayList<String>					thumbPaths;
	ArrayList<SimpleDraweeView>			thumbViews;
	/**
	 * True while makeThumbnails runs; onShow reads it to avoid starting a second worker, and the
	 * tap listener to ignore taps.
	 */
	AtomicBoolean						generating		= new AtomicBoolean(false);

	public VideoCoverEditView(Context actContext, ViewParam param) {
		super(actContext, param);
	}

	/**
	 * The name comes from the video path's hash plus the sequence, so reopening the same video
	 * reuses the cached files. For example, sequence 2 gives cachePath + hash +
	 * "_thumbnail_2.jpg".
	 */
	public static String thumbnailPath(String videoPath, int sequence) {
		return RT.cachePath + videoPath.hashCode() + "_thumbnail_" + sequence + ".jpg";
	}

	/**
	 * The swap in progress: fromView is the thumbnail losing the selection and toView the one
	 * gaining it.
	 */
	ValueAnimator	animator;
	SimpleDraweeView	fromView;
	SimpleDraweeView	toView;

	/**
	 * At value 0, fromView is max size and full alpha and toView is min size. At 1 they are
	 * reversed. With sizes 172/216, value 0.5 gives both (int)(216 - 44*0.5) = 194 pixels and
	 * alpha 0.75.
	 */
	private void applyScale(float value) {
		android.view.ViewGroup.LayoutParams fromParam = fromView.getLayoutParams();
		fromParam.width = (int) (maxThumbSize - (maxThumbSize - minThumbSize)
				* value);
		fromParam.height = fromParam.width;
		fromView.setAlpha(maxAlpha - (maxAlpha - minAlpha) * value);
		fromView.setLayoutParams(fromParam);

		android.view.ViewGroup.LayoutParams toParam = toView.getLayoutParams();
		toParam.width = (int) (minThumbSize + (maxThumbSize - minThumbSize)
				* value);
		toParam.height = toParam.width;
		toView.setAlpha(minAlpha + (maxAlpha - minAlpha) * value);
		toView.setLayoutParams(toParam);

	}

	private void findViews() {
		titleBar = (View)this.findViewById(R.id.title_bar);
		cancelButton = (TextView)this
				.findViewById(R.id.choose_cover_cancel_button);
		confirmButton = (TextView)this.findViewById(R.id.choose_cover_confirm_button);
		toolbar = (LinearLayout)this.findViewById(R.id.content_layout);
		thumbContainer = (LinearLayout)this
				.findViewById(R.id.choose_cover_thumbnail_list_container);
		controlPanel = (LinearLayout)this.findViewById(R.id.control_panel);
		previewImage = (FrescoImageView)this.findViewById(R.id.choose_cover_preview_image);
		previewFrame = (RoundFrameLayout)this.findViewById(R.id.choose_cover_preview_image_frame);
		bottomBar = (RelativeLayout)this.findViewById(R.id.tab_bottom_bar);
	}

	/**
	 * A running animation is ended first, which jumps the old pair to their final size and alpha,
	 * before a 200 ms animation from 0 to 1 drives applyScale.
	 */
	final void animateSwap() {
		if (fromView == null || toView == null)
			return;
		if (animator != null && animator.isRunning()) {
			animator.end();
			animator = null;
		}
		animator = ValueAnimator.ofFloat(0.0f, 1.0f);
		animator.setDuration(200);
		animator.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (Float) animation.getAnimatedValue();
				applyScale(fraction);
			}
		});
		animator.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Clearing the field on end or cancel lets the tap listener accept taps again.
				animator = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				animator = null;
			}
		});
		animator.start();
	}

	/**
	 * Records the index as the selection, then loads that frame into the large preview, fitted to
	 * the frame with a 300 ms fade. The index must be within thumbPaths.
	 */
	public void showPreview(int index) {
		selectedIndex = index;

		FrescoParam param = new FrescoParam(thumbPaths.get(index), QiniuParam.Z_MAX_L);
		param.setAutoPlayAnimations(false);
		param.setScaleType(ScalingUtils.ScaleType.FIT_CENTER);
		previewImage.getHierarchy().setFadeDuration(300);
		FrescoImageHelper.getImage(param, previewImage, null);
	}

	/** 在后台线程中生成缩略图 */
	public void makeThumbnails(ArrayList<String> thumbPaths) {
		// Set before any frame is written, so taps are refused until the finally block clears it.
		generating.set(true);
		final long startTime = System.currentTimeMillis();
		// The duration field is multiplied by 1000 to get milliseconds, and 1 is taken off. The
		// frame time is then multiplied by 1000 again, because getFrameAtTime takes microseconds.
		// For a 10 s video, 9999 / 6 gives a 1666 ms step, so frames are taken at 0, 1666, … 8330
		// ms.
		long duration = video.duration * 1000 - 1;
		long step = duration / thumbPaths.size();
		MediaMetadataRetriever media_retriever = null;
		// Any exception ends the loop without logging, and frames after the failing one are not
		// posted.
		try {
			media_retriever = new MediaMetadataRetriever();
			media_retriever.setDataSource(video.localPath);
			for (int i = 0; i < thumbCount; i++) {
				String path = thumbPaths.get(i);
				// Breaking out of the labeled block skips extraction for a frame file that already
				// exists, but its index is still posted so the view loads it.
				record: {
					File file = new File(path);
					if (file.exists() && file.isFile())
						break record;
					Bitmap bitmap = media_retriever.getFrameAtTime(i * step
							* 1000);
					DMImageTool.saveBitmap(bitmap, path);
				}
				if (handler == null)
					break;
				// arg1 carries the frame index that the handler uses to pick both the view and the
				// path.
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = i;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
		} finally {
			if (media_retriever != null) {
				try {
					media_retriever.release();
				} catch (Exception e) {
				}
			}
			try {
				// Cleared in finally, so taps are accepted again even when extraction failed.
				generating.set(false);
			} catch (Exception e) {
			}
			DLOG.debug("VideoCoverEditView", "makeThumbnails time=" + (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs this view. Messages from the worker are handled there.
	 */
	Handler		handler	= new Handler() {

							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
									case 0:
										try {
											int index = msg.arg1;
											SimpleDraweeView imageView = thumbViews.get(index);
											String path = thumbPaths.get(index);
											FrescoParam param = new FrescoParam(path, QiniuParam.C_S);
											param.setScaleType(ScalingUtils.ScaleType.CENTER_CROP);
											param.setDefaultImage(R.drawable.sharp_pic_bg);
											FrescoImageHelper.getImage(param, imageView);
										} catch (Exception e) {
											e.printStackTrace();
										}
										break;

									default:
										break;
								}
							}

						};

	/**
	 * View ids equal thumb indexes (set in init). Taps are ignored while frames are still
	 * generating or a swap is animating.
	 */
	OnClickListener		clickListener	= new OnClickListener() {

											@Override
											public void onClick(View v) {
												if (generating.get())
													return;
												if (animator != null
														&& animator.isRunning())
													return;
												int id = v.getId();
												// Tapping the thumbnail that is already selected
												// does nothing.
												if (selectedIndex == id)
													return;
												// fromView must be read before showPreview, because
												// showPreview overwrites selectedIndex.
												fromView = thumbViews
														.get(selectedIndex);
												toView = thumbViews.get(id);
												animateSwap();
												showPreview(id);
											}
										};

	/**
	 * Shows the preview for the current selection, then starts a worker unless one is already
	 * running. A later show runs again but skips files that already exist.
	 */
	@Override
	public void onShow() {
		super.onShow();
		showPreview(selectedIndex);
		if (!generating.get()) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					makeThumbnails(thumbPaths);
				}
			});
			thread.start();
		}
	};

	@Override
	public String getViewName() {
		return VideoCoverEditView.class.getSimpleName();
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void init() {

		super.setContentView(R.layout.rk_choose_cover_page_layout);
		findViews();

		cancelButton.setOnClickListener(VideoCoverEditView.this);
		confirmButton.setOnClickListener(VideoCoverEditView.this);

		// These ratios must be computed before baseWidth is replaced on the next line; otherwise
		// they would be taken against the screen width.
		float minScale = (float) (minThumbSize * 1.0 / baseWidth);
		float maxScale = (float) (maxThumbSize * 1.0 / baseWidth);

		baseWidth = (((BaseActivity) getContext()).screenWidth);
		minThumbSize = (int) (baseWidth * minScale);
		maxThumbSize = (int) (baseWidth * maxScale);

		// viewParam.data must be a LocalVideoBean and data1 a ChooseCoverCallback, or these casts
		// throw.
		video = (LocalVideoBean) viewParam.data;
		callback = (ChooseCoverCallback) viewParam.data1;

		thumbPaths = new ArrayList<String>();

		// If the video's current thumbnail is one of the cached frames, that frame is preselected;
		// otherwise the first frame is.
		for (int i = 0; i < thumbCount; i++) {
			String path = thumbnailPath(video.localPath, i);
			thumbPaths.add(path);
			if (selectedIndex == -1 && path.equals(video.thumbnail)) {
				selectedIndex = i;
			}
		}
		if (selectedIndex == -1)
			selectedIndex = 0;
		int size;
		thumbViews = new ArrayList<SimpleDraweeView>();
		for (int i = 0; i < thumbCount; i++) {
			SimpleDraweeView draweeView = FrescoImageHelper.createView(getContext());
			if (i == selectedIndex) {
				size = maxThumbSize;
			} else {
				size = minThumbSize;
			}
			thumbContainer.addView(draweeView, size, size);
			thumbViews.add(draweeView);
			// The view id is set to the index, which the tap listener uses to find the view and
			// path.
			draweeView.setId(i);
			draweeView.setAlpha(i == selectedIndex ? maxAlpha : minAlpha);
			draweeView.setOnClickListener(clickListener);
		};
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.choose_cover_cancel_button:
				close();
				callback.onCancel();
				break;
			case R.id.choose_cover_confirm_button:
				try {
					// If selectedPath is empty, the video's existing thumbnail is reported
					// instead. Any exception, such as a missing callback, is dropped and no choice
					// is reported.
					selectedPath = thumbPaths.get(selectedIndex);
					close();
					String path = StringUtil.isEmpty(selectedPath) ? video.thumbnail
							: selectedPath;
					callback.onChoose(video, path);
				} catch (Exception e) {
				}
				break;
		}

	}

}
