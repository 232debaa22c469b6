/*
 * Loads images into Fresco drawee views from URL strings, sending ".gif" addresses to an
 * auto-playing animated controller and others to a plain URI load with centre-crop scaling and a
 * placeholder and failure drawable. setImgUrlWithScheme normalises the address before the
 * three-argument setImgUrl picks the branch. getControllerListener builds a listener that can be
 * passed to the three-argument setGifImgUrl to size the view to the loaded image. showUrlBlur
 * loads a URL through a box-blur postprocessor.
 */
package com.evrirex.ui_mvplibrary.utils;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evrirex.ui_mvplibrary.R;

public class ImageShowUtils {

    public static void setImgUrl(SimpleDraweeView imgView, String url) {
        setImgUrlWithScheme(imgView, url, R.drawable.libs_icon_img_error);
    }

    public static void setImgUrlWithScheme(SimpleDraweeView imgView, String url, int errorId) {
        if (TextUtils.isEmpty(url)) {
            setImgUrl(imgView, "", errorId);
        } else {
            // urls without a known scheme are treated as plain http addresses
            if (url.startsWith("http") || url.startsWith("res") || url.startsWith("file") || url.startsWith("asset") || url.startsWith("content")) {
                setImgUrl(imgView, url, errorId);
            } else {
                setImgUrl(imgView, "http://" + url, errorId);
            }
        }
    }
    /**
     * url must be non-null because endsWith is called on it. The gif branch ignores errorId and
     * leaves the hierarchy's scale types and placeholder unchanged.
     */
    public static void setImgUrl(SimpleDraweeView imgView, String url, int errorId) {
        if (url.endsWith(".gif")){
            setGifImgUrl(imgView,url);
        }else {
            imgView.setImageURI(url);
            GenericDraweeHierarchy hierarchy = imgView.getHierarchy();
            // The URI is already set here, so a missing hierarchy only skips the scaling and
            // placeholder setup.
            if (hierarchy==null)return;
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            hierarchy.setPlaceholderImage(errorId, ScalingUtils.ScaleType.FIT_XY);
            hierarchy.setFailureImage(errorId, ScalingUtils.ScaleType.FIT_XY);
        }
    }

    public static void setGifImgUrl(SimpleDraweeView imgView, String url) {
        setGifImgUrl(imgView,url,null);
    }
    public static void setGifImgUrl(SimpleDraweeView imgView, String url, ControllerListener listener) {
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url)).setAutoPlayAnimations(true).setControllerListener(listener);
        imgView.setController(controllerBuilder.build());
    }

    // resizes the view to the given width, keeping the loaded image's aspect ratio
    public static ControllerListener getControllerListener(final SimpleDraweeView imgView, final int viewWidth) {
        // The layout params are read once, when the listener is built, so the view must already
        // have them and the same object is changed on each callback.
        final ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();

        return new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                if (imageInfo == null) {
                    return;
                }
                int height = imageInfo.getHeight();
                int width = imageInfo.getWidth();
                layoutParams.width = viewWidth;
                // Height keeps the image's aspect ratio at the given width, e.g. viewWidth 600
                // with a 400x300 image gives 600*300/400 = 450.
                layoutParams.height = (int) ((float) (viewWidth * height) / width);
                imgView.setLayoutParams(layoutParams);
            }
        };
    }

    public static void showUrlBlur(SimpleDraweeView draweeView,String url, int iterativeBoxBlurTimes,int blurRadius){
        try {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(iterativeBoxBlurTimes, blurRadius))
                    .build();
            // Passing the current controller lets Fresco reuse it instead of building a new one.
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setOldController(draweeView.getController())
                    .setImageRequest(request);
            draweeView.setController(controllerBuilder.build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
