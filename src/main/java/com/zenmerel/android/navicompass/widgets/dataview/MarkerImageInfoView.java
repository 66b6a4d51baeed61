/*
 * Info window content for a photo marker: a thumbnail with multi-line title and info text.
 * setImage loads the thumbnail file from the photo thumbnail directory, or the bundled placeholder
 * asset when that file is missing.
 */
package com.zenmerel.android.navicompass.widgets.dataview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.PhotoUtils;

import java.io.File;
import java.io.InputStream;

public final class MarkerImageInfoView extends LinearLayout {

    private ImageView thumbView;

    private TextView titleView;
    private TextView infoView;
    
    public MarkerImageInfoView(Context context) {
        super(context);

        this.initViews();
    }

    private void initViews() {
        LinearLayout layout = new LinearLayout(this.getContext());
        inflate(this.getContext(), R.layout.marker_image_info_view, layout);
        this.addView(layout);

        this.thumbView = this.findViewById(R.id.thumb_view);
        this.titleView = this.findViewById(R.id.title_view);
        // setSingleLine(false) lets the title and info text wrap over several lines.
        this.titleView.setSingleLine(false);

        this.infoView = this.findViewById(R.id.info_view);
        this.infoView.setSingleLine(false);
    }

    public void setImage(String thumbName) {
        String thumbDir = PhotoUtils.getThumbnailDir();
        // The name is appended directly, so the directory string must end in a separator. For
        // example, thumbName "p1.jpg" gives thumbDir + ".thumb_p1.jpg".
        String thumbPath =  thumbDir + ".thumb_" + thumbName;
        File thumbFile = new File(thumbPath);

        if (thumbFile.exists()) {
            Bitmap image = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
            this.thumbView.setImageBitmap(image);
            return;
        }

        // No thumbnail on disk: fall back to the bundled placeholder image
        try (InputStream stream = this.getContext().getAssets().open("photo_not_available.png")) {
            // try-with-resources closes the stream after decoding. Any exception is caught and
            // ignored, so a failed open leaves the thumbnail unchanged.
            Bitmap image = BitmapFactory.decodeStream(stream);
            this.thumbView.setImageBitmap(image);

        } catch (Exception e) { }
    }

    public void setInfo(String info) {
        this.infoView.setText(info);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }
}
