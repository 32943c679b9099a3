/*
 * Shows a list of File objects in a RecyclerView, one row per file with its name, last-modified
 * date, a readable size and an icon. onCreateViewHolder inflates the layout id given to the
 * constructor and wraps it in a FileViewHolder. onBindViewHolder then fills that holder from the
 * file at the position, and picks title and footer colors from the application's theme manager on
 * every bind. The icon depends on the MIME type found from the path: audio gets a fixed drawable,
 * images and videos are loaded through Fresco from the file itself, and anything else gets a
 * tinted generic file drawable.
 */
package app.home.list;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DateUtils;
import app.util.LogUtils;
import app.util.DensityUtils;
import app.util.MimeUtils;

import com.appyet.context.ApplicationContext;
import com.e.win.win.the.prediction.game.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ApplicationContext context;
    /**
     * Layout resource inflated for every row; it must contain the title, modified, size, icon and
     * context ids that FileViewHolder looks up.
     */
    private int itemLayout;

    private List<File> files;
	
	/**
	 * Square size of 150 dp converted to pixels, computed once in the constructor.
	 */
	private ResizeOptions thumbSize;	
	/**
	 * Receives taps on a row's menu view; while it is null those taps do nothing.
	 */
	private OnFileClickListener listener;

    /**
     * Callback for the per-row menu view; pos is the adapter position the row had when it was last
     * bound, and view is the tapped menu view.
     */
    public interface OnFileClickListener {
        void onItemClick(int pos, View view);
    }

    public FileListAdapter(ApplicationContext context, List<File> files, int itemLayout) {
        this.context = context;
        // The caller's list is kept by reference, so removeFile also shrinks the caller's own
        // list.
        this.files = files;
        this.itemLayout = itemLayout;

        int thumbPixels = DensityUtils.dpToPx(context, 150.0f);
        this.thumbSize = new ResizeOptions(thumbPixels, thumbPixels);
    }

    /**
     * Returns null when no list was given; otherwise an index out of range throws from List.get.
     */
    public File getItem(int i) {
        if (files != null) {
            return files.get(i);
        } else {
            return null;
        }
    }

    /**
     * Removes only the first element equal to file, as found by indexOf; a null list, a null
     * argument or a file not in the list changes nothing.
     */
    public void removeFile(File file) {
        if (files != null && file != null) {
            int index = files.indexOf(file);
            if (index >= 0) {
                files.remove(index);
                notifyItemRemoved(index);
                // Rebinds the rows from index onward so the positions captured by their click
                // listeners move down by one; e.g. removing index 1 from five files notifies four
                // items starting at 1.
                notifyItemRangeChanged(index, files.size());
            }
        }
    }

    public void setListener(OnFileClickListener listener) {
        this.listener = listener;
    }
	
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows no rows instead of failing.
        if (files != null)
            return files.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates FileViewHolder, so this cast holds for every
        // holder.
        FileViewHolder tmpHolder = (FileViewHolder) holder;
        // Any exception while binding is logged and swallowed, so the row may be left partly
        // filled but the list keeps working.
        try {
            final int p = position;
            
            // Each bind replaces the listener from an earlier bind of this recycled holder; the
            // listener field is read at click time, so setListener after binding still takes
            // effect.
            tmpHolder.menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(p, view);
                    }
                }
            });

            File file = getItem(position);
            if (context.themeManager.isDarkTheme()) {
                tmpHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                tmpHolder.modifiedView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
                tmpHolder.sizeView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
            } else {
                tmpHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                tmpHolder.modifiedView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
                tmpHolder.sizeView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
            }
            // An empty title is shown when there is no file at this position.
            String fileName = "";
            if (file != null) {
                fileName = file.getName();
            }
            tmpHolder.titleView.setText(fileName);

            // The millisecond timestamp is wrapped in a Date for DateUtils to format.
            String formartedDate = DateUtils.formatDate(context, new Date(file.lastModified()), null);
            tmpHolder.modifiedView.setText(formartedDate);  //Last Modified

            // "#.#" keeps at most one decimal and drops a trailing zero: 1536 bytes shows 1.5 KB,
            // 2048 bytes shows 2 KB.
            DecimalFormat df = new DecimalFormat("#.#");
            String humanSize;
            // Both limits are strict: exactly 1048576 bytes takes the KB branch and shows 1024 KB,
            // while 3000000 bytes gives 2.86 and shows 2.9 MB.
            if (file.length() > 1024 * 1024) {
                humanSize = String.format("%s", df.format(file.length() / (1024.0 * 1024))) + " " + context.getResources().getString(R.string.megabyte_short); //size in Megabyte
            } else if (file.length() > 1024) {
                humanSize = String.format("%s", df.format(file.length() / 1024.0)) + " " + context.getResources().getString(R.string.kilobyte_short); //size in KB
            } else {
                // Sizes up to 1024 bytes are whole numbers, so they show with no decimal, e.g. 512
                // or 0.
                humanSize = String.format("%s", df.format(file.length())) + " " + context.getResources().getString(R.string.bytes); //size in byte
            }
            tmpHolder.sizeView.setText(humanSize); //Size

            // The result is a MIME type such as image/png, and the branches below test it by
            // substring, so any type containing audio, image or video picks that icon path.
            String ext = MimeUtils.getMimeType(file.getPath());
            // Clears any tint a recycled holder kept from the generic-file branch, so audio icons
            // and loaded thumbnails are drawn untinted.
            tmpHolder.iconView.clearColorFilter();
            if (ext != null) {
                if (ext.contains("audio")) {
                    tmpHolder.iconView.setImageResource(R.drawable.ic_audio);
                } else if (ext.contains("image") || ext.contains("video")) {
                    Uri uri = Uri.fromFile(file);
                    // Builds a request for the file's own Uri with progressive rendering and local
                    // thumbnail previews turned off; no resize option is set.
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(false).setLocalThumbnailPreviewsEnabled(false).build();
                	AbstractDraweeControllerBuilder draweeCtrlBuilder = Fresco.newDraweeControllerBuilder();
                    // Passing the holder's current controller lets Fresco reuse it when the row is
                    // recycled.
                    draweeCtrlBuilder.setOldController(tmpHolder.iconView.getController());
                    draweeCtrlBuilder.setImageRequest(request);
                    // Animated images are not started on their own.
                    draweeCtrlBuilder.setAutoPlayAnimations(false);
                    // These callbacks add nothing to the base listener's behavior.
                    draweeCtrlBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        }

                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            super.onFinalImageSet(id, imageInfo, anim);
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }
                    });
                    tmpHolder.iconView.setController(draweeCtrlBuilder.build());
                } else {
                    // Fallback for MIME types other than audio, image or video: the generic file
                    // icon with a semi-opaque tint (alpha 200 of 255).
                    tmpHolder.iconView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                    tmpHolder.iconView.setColorFilter(Color.argb(200, 60, 178, 239));
                }
            } else {
                // A path with no known MIME type gets the same tinted generic icon.
                tmpHolder.iconView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                tmpHolder.iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(this.itemLayout, viewGroup, false);
        return new FileViewHolder(itemView);
    }

    /**
     * Looks up the row's child views once per inflated layout, so each bind can reach them without
     * searching the view tree.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView modifiedView;
		public TextView sizeView;
        public SimpleDraweeView iconView;
        public ImageView menuView;

        public FileViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            modifiedView = itemView.findViewById(R.id.modified);
			sizeView = itemView.findViewById(R.id.size);
            iconView = itemView.findViewById(R.id.icon);
            menuView = itemView.findViewById(R.id.context);
        }
    }
}
