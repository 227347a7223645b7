/*
 * FrameLayout that inflates a layout holding a circular image view, and offers border styling and
 * loading an image by url through the project's ImageLoader. Every constructor calls initView, so
 * avatar is set before any public method can run.
 */
package com.pribelio.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pribelio.doctor.R;
import com.pribelio.doctor.utils.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 病人头像类，根据病人信息渲染不同的头像
 */
public class PatientAvatarView extends FrameLayout {

    private CircleImageView avatar;

    public PatientAvatarView(Context context) {
        super(context);
        initView();
    }

    public PatientAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PatientAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        View.inflate(getContext(), R.layout.view_patient_avatar,this);
        avatar = (CircleImageView) findViewById(R.id.image_avatar);
    }

    /**
     * The border width is in pixels and the colour is a colour int, not a resource id.
     */
    public void setBorder(int borderWidth,int borderColor){
        avatar.setBorderWidth(borderWidth);
        avatar.setBorderColor(borderColor);
    }

    public void setPatientInfo(String url,int gender){

        // Either gender value leads to the same displayImage call with the given url.
        if(gender == 1){
            ImageLoader.displayImage(avatar, url);
        }else {
            ImageLoader.displayImage(avatar, url);
        }

    }

}
