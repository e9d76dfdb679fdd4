/*
 * Shows an image from an ImageSource under a colour filter. loadImage first resolves the icon name
 * to a drawable in the app package and shows it at once. Otherwise it clears the image and, when a
 * URL is given, decodes a bitmap on a shared two-thread pool and posts it to the main thread.
 * loadImage reads whatever source was last passed to setImageSource, so that must come first.
 */
package com.pelnenix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.pelnenix.util.CCLogger;
import com.pelnenix.view.util.ImageSource;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** An ImageView tinted with one colour, showing an app drawable by name or an image fetched from a URL. */
public class StyledTintableImageView extends ImageView {
    /**
     * Shared by every instance; daemon threads do not keep the JVM alive on their own.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "image-loader");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Bitmaps come back through this handler because views may only be changed on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private ImageSource imageSource;

    public StyledTintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTintColorRes(int colorRes) {
        // The filter belongs to the view, so it tints both drawable and downloaded images.
        setColorFilter(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setImageSource(ImageSource imageSource) {
        this.imageSource = imageSource;
    }

    public void loadImage() {
        // Kept in a local so the background task can later compare it with whatever source is set
        // by then.
        final ImageSource source = imageSource;
        if (source == null) return;
        String iconName = source.getIconName();
        // getIdentifier returns 0 for an unknown name, so a name with no drawable falls through to
        // the URL path.
        int drawableId = TextUtils.isEmpty(iconName) ? 0
                : getResources().getIdentifier(iconName, "drawable", getContext().getPackageName());
        if (drawableId != 0) {
            setImageResource(drawableId);
            return;
        }
        // A recycled view must not keep showing its previous image while this one loads.
        setImageDrawable(null);
        final String url = source.getAssetUrl();
        if (TextUtils.isEmpty(url)) return;
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                CCLogger.warn(StyledTintableImageView.class, "loadImage", "Cannot load " + url + ": " + e);
            }
            final Bitmap result = bitmap;
            if (result != null) {
                // Only the source still set on the view gets its image.
                MAIN.post(() -> {
                    if (imageSource == source) setImageBitmap(result);
                });
            }
        });
    }
}
