/*
 * Shows a one-time full-screen guide as a series of images: each tap on the image moves to the
 * next one, and a tap on the last closes the window without notifying any visibility listener.
 * Whether it appears depends on a boolean preference under key. show opens the window only when
 * that preference is true, then writes false so the same guide is not offered again.
 */
package com.pribelio.doctor.view.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribelio.common.util.DensityUtils;
import com.pribelio.common.util.PrefsHelper;
import com.pribelio.doctor.R;

public class GuideWindow extends BasePopupWindow {
    private Context context;
    private ImageView imageView;
    private int[] images;
    private String key;
    private int index = 0;

    public GuideWindow(Context context, String key) {
        super(context);
        this.key = key;
        this.context = context;
        // Lets the window extend past the screen bounds so the guide can cover the whole decor
        // view.
        setClippingEnabled(false);
    }

    public static GuideWindow show(Activity activity, String key, int... images) {
        if (activity != null && !activity.isFinishing()) {
            // Returns null when the activity is missing or finishing, or when the preference for
            // key is false.
            if(PrefsHelper.getBoolean(activity, key)){
                GuideWindow window = new GuideWindow(activity, key);
                window.setImages(images);
                window.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                PrefsHelper.putBoolean(activity,key, false);//防止重复
                return window;
            }
        }
        return null;
    }

    @Override
    protected View createContentView() {
        // This runs from the base constructor, so the context field is still null and images is
        // unset; getContext is used instead, and setImages fills images before show displays the
        // window.
        View view = View.inflate(getContext(), R.layout.window_mlayout, null);
        imageView = (ImageView) view.findViewById(R.id.mlayout_img);
        FrameLayout root = (FrameLayout) view.findViewById(R.id.layout_root);
        addMask(root, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three images, taps move index 0→1→2, and the next tap dismisses.
                if(index < images.length - 1){
                    index++;
                    imageView.setImageResource(images[index]);
                }else{
                    dismissWithoutCallback();
                }
            }
        });
        return view;
    }

    public void addMask(FrameLayout layout, ImageView image) {
        // Adds a 5 dp black strip at 70% opacity along the bottom and pads the image by the same
        // height, so the picture ends above the strip.
        final int height = DensityUtils.dpToPx(getContext(), 5);
        View view = new View(getContext());
        view.setBackgroundColor(Color.parseColor("#000000"));
        view.setAlpha(0.7f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.BOTTOM;
        layout.addView(view, params);
        image.setPadding(0, 0, 0, height);
    }

    public void setImages(int... images) {
        this.images = images;
        this.index = 0;
        imageView.setImageResource(images[index]);
    }

    public boolean shouldShow(){
        return PrefsHelper.getBoolean(context, key);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if(shouldShow()){
            PrefsHelper.putBoolean(context, key, false);
        }
    }
}
