/*
 * Measures two cache directories, one for pictures and one for voice, on a background task, shows
 * their sizes, and lets the user clear expired files from whichever are ticked. onCreate binds the
 * views, wires the three check boxes and starts SizeCalculateTask. The task writes picSize,
 * voiceSize and totalSize off the UI thread, and its completion on the UI thread displays them.
 * The master box and the two child boxes drive each other through listeners, so the updatingChecks
 * and suppressListener flags stop each side from re-entering the other. selectedSize follows the
 * ticked boxes and feeds both the clear button label and the success message.
 */
package com.pribelio.doctor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.doctor.R;
import com.pribelio.doctor.app.BaseActivity;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.download.FileCacheManager;
import com.pribelio.doctor.utils.StorageUtil;
import com.pribelio.doctor.utils.ToastUtils;
import com.pribelio.doctor.view.HeaderTitleLayout;
import com.pribelio.doctor.view.dialog.LoadingDialog;

import java.io.File;

/**
 * 清理存储空间
 *
 */
public class ClearStorageActivity extends BaseActivity {
    //正在加载图片
    private ImageView loadingImg;
    //清除按钮
    private Button clearButton;
    //正在加载字
    private TextView loadingText;
    //加载layout
    private RelativeLayout loadingLayout;
    //信息显示layout
    private LinearLayout infoLayout;
    //全部大小
    private TextView allSizeText;
    //图片大小
    private TextView picText;
    //音频大小
    private TextView voiceText;
    //全部
    private CheckBox allCheckBox;
    //图片
    private CheckBox picCheckBox;
    //音频
    private CheckBox voiceCheckBox;
    //是否正在更新
    private boolean updatingChecks = false;
    //禁止改变
    private boolean suppressListener = false;
    //总大小
    private long totalSize;
    //图片大小
    private long picSize;
    //音频大小
    private long voiceSize;
    //选择的大小
    private long selectedSize;
    //计算大小任务
    private SizeCalculateTask sizeTask;
    //加载中动画
    private Animation loadingAnimation;
    //第一次加载
    private boolean firstLoad = true;
    //图片目录
    private File picDir;
    //音频目录
    private File voiceDir;
    //是否已经清除存储
    private boolean cleared = false;

    /**
     * Skips the animation when none was loaded; findViews loads it, and onCreate runs findViews
     * before the first task starts.
     */
    private void startLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingImg.startAnimation(loadingAnimation);
        }
    }

    /**
     * Called on task completion, on cancellation and in onDestroy, so the rotating image stops in
     * each of those cases.
     */
    private void stopLoadingAnimation() {
        loadingImg.clearAnimation();
    }

    /**
     * Starts a fresh size pass, then unticks the master box. Its listener runs
     * setAllChecked(false), which unticks both children and zeros selectedSize. Because firstLoad
     * is already false, the finished pass does not re-tick everything. If the master box was
     * already unticked, no listener fires, and the final updateClearButton applies whatever
     * selectedSize holds.
     */
    private void resetAndRecalculate() {
        sizeTask = new SizeCalculateTask();
        // execute runs onPreExecute synchronously on this thread, so the loading view appears
        // before the check boxes are reset.
        sizeTask.execute("");
        allCheckBox.setChecked(false);
        updateClearButton();
    }

    @Override
    protected void setTitleBackListener(HeaderTitleLayout titleLayout) {
        super.setTitleBackListener(titleLayout);
        titleLayout.setTitle("清理存储空间");
    }

    /**
     * suppressListener is held around the child updates so their listeners do not call
     * syncAllCheckBox and overwrite the selection midway. The flag is released before
     * updateClearButton. The plain drawable is restored, ending any mixed look set by
     * syncAllCheckBox, and selectedSize becomes either totalSize or 0.
     */
    private void setAllChecked(boolean checked) {
        suppressListener = true;
        allCheckBox.setButtonDrawable(R.drawable.checkbox_selector);
        if (checked) {
            picCheckBox.setChecked(true);
            voiceCheckBox.setChecked(true);
            selectedSize = totalSize;
        } else {
            picCheckBox.setChecked(false);
            voiceCheckBox.setChecked(false);
            selectedSize = 0;
        }
        suppressListener = false;
        updateClearButton();
    }

    /**
     * Only ticked directories are cleared, and only of files past the age limit. With neither box
     * ticked, a prompt is shown and nothing else happens.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.clear_storage_btn:
                // Reset on every click so an earlier success cannot trigger the dialog and
                // recalculation when nothing is ticked.
                cleared = false;
                //604800000L 为一周(毫秒)
                if (picCheckBox.isChecked() && voiceCheckBox.isChecked()) {
                    StorageUtil.clearExpired(picDir, 604800000L);
                    StorageUtil.clearExpired(voiceDir, 604800000L);
                    cleared = true;
                } else if (picCheckBox.isChecked()) {
                    StorageUtil.clearExpired(picDir, 604800000L);
                    cleared = true;
                } else if (voiceCheckBox.isChecked()) {
                    StorageUtil.clearExpired(voiceDir, 604800000L);
                    cleared = true;
                }else{
                    ToastUtils.showShortToast(context,"请选择清理项");
                }
                if (cleared){
                    LoadingDialog loadingDialog = new LoadingDialog(context);
                    // Must come before resetAndRecalculate, which zeros selectedSize through the
                    // master box listener; the message therefore reports the size measured by the
                    // last pass.
                    loadingDialog.showForSeconds("已成功清理" + StorageUtil.formatSize(selectedSize));
                    resetAndRecalculate();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before setListeners and the size task, since both use the views and
        // directories it assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_storage);
        findViews();
        setListeners();
        startSizeCalculation();
    }

    private void findViews() {
        loadingImg = findView(R.id.clear_storage_loading_img);
        clearButton = findView(R.id.clear_storage_btn);
        loadingText = findView(R.id.clear_storage_loading_text);
        loadingLayout = findView(R.id.clear_storage_loading_layout);
        infoLayout = findView(R.id.clear_storage_info_layout);
        //所有
        allSizeText = findView(R.id.clear_storage_all_text);
        picText = findView(R.id.clear_storage_pic_text);
        voiceText = findView(R.id.clear_storage_voice_text);
        //多选框
        allCheckBox = findView(R.id.clear_storage_all_checkbox);
        picCheckBox = findView(R.id.clear_storage_pic_checkbox);
        voiceCheckBox = findView(R.id.clear_storage_voice_checkbox);
        //加载动画
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.clear_storage_loading_rotate);
        // Replaces whatever interpolator the animation resource set, so the rotation runs at an
        // even speed.
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        loadingAnimation.setInterpolator(linearInterpolator);
        //目录
        picDir = new File(FileCacheManager.getDirectory(2));
        voiceDir = new File(FileCacheManager.getDirectory(3));
    }

    private void setListeners() {
        // 监听清空按钮
        clearButton.setOnClickListener(this);
        //监听多选按钮选择
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Ignored while syncAllCheckBox sets the master box, so a change made there does not
            // tick or untick both children.
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (!updatingChecks) {
                    setAllChecked(isChecked);
                }
            }
        });

        picCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Changes made by setAllChecked are ignored; user taps recompute the master box and
            // selectedSize.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!suppressListener) {
                    syncAllCheckBox();
                }
            }
        });

        voiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!suppressListener) {
                    syncAllCheckBox();
                }
            }
        });
    }

    private void startSizeCalculation() {
        sizeTask = new SizeCalculateTask();
        sizeTask.execute("");
    }

    /**
     * doInBackground fills the size fields off the UI thread, while onPreExecute and onPostExecute
     * run on the UI thread and switch between the loading view and the info view.
     */
    private class SizeCalculateTask extends AsyncTask<String, Integer, Long> {
        protected void onProgressResult(Integer... values) {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onProgressResult(values);
        }

        /**
         * On the first pass only, ticking the master box goes through setAllChecked(true), so both
         * children are ticked and selectedSize becomes totalSize; later passes leave the boxes
         * unticked.
         */
        protected void showResult(Long result) {

            stopLoadingAnimation();
            showInfo();
            showSizes();
            if (firstLoad) {
                firstLoad = false;
                allCheckBox.setChecked(true);
            }
        }

        @Override
        protected void onCancelled() {
            stopLoadingAnimation();
        }

        @Override
        protected void onPostExecute(Long result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            showLoading();
            startLoadingAnimation();
        }

        /**
         * Each directory is measured in its own try block, so a failure in one still counts the
         * other. For example, if the voice directory throws and pictures measure 3 MB, totalSize
         * is 3 MB. A failed field keeps its previous value, which is 0 on the first pass, and the
         * exception text goes to SubsidyRulesDao.updateRuleTime. totalSize is reset first so
         * repeated passes do not add up.
         */
        protected Long calculateSizes(String... params) {
            totalSize = 0;
            try {
                picSize = StorageUtil.getDirSize(picDir,604800000L);
                totalSize += picSize;
            } catch (Exception e) {
                e.printStackTrace();
                SubsidyRulesDao.updateRuleTime(context,"清理存储 picSize Exception = "+e.toString());
            }
            try {
                voiceSize = StorageUtil.getDirSize(voiceDir,604800000L);
                totalSize += voiceSize;
            } catch (Exception e) {
                e.printStackTrace();
                SubsidyRulesDao.updateRuleTime(context,"清理存储 voiceSize Exception = "+e.toString());
            }

            return totalSize;
        }

        @Override
        protected Long doInBackground(String... params) {
            return calculateSizes(params);
        }
    }

    /**
     * Both children ticked gives a ticked master with the plain drawable and totalSize. Neither
     * ticked gives an unticked master and 0. Exactly one ticked gives a ticked master drawn with
     * checkbox_on_selector and that child's size; for example, pictures alone selects picSize.
     * updatingChecks stops the master listener from calling setAllChecked meanwhile. In the mixed
     * state, a tap on the master unticks it and so unticks both children.
     */
    private void syncAllCheckBox() {
        updatingChecks = true;
        if (picCheckBox.isChecked() && voiceCheckBox.isChecked()) {
            allCheckBox.setChecked(true);
            allCheckBox.setButtonDrawable(R.drawable.checkbox_selector);
            selectedSize = totalSize;
        } else if (!picCheckBox.isChecked() && !voiceCheckBox.isChecked()) {
            allCheckBox.setChecked(false);
            allCheckBox.setButtonDrawable(R.drawable.checkbox_selector);
            selectedSize = 0;
        } else {
            allCheckBox.setChecked(true);
            allCheckBox.setButtonDrawable(R.drawable.checkbox_on_selector);
            if (picCheckBox.isChecked()) {
                //选中图片
                selectedSize = picSize;
            } else if (voiceCheckBox.isChecked()) {
                //选中语音
                selectedSize = voiceSize;
            }
        }
        updatingChecks = false;
        updateClearButton();
    }

    /**
     * A zero selection, including two empty directories, disables the button; otherwise the
     * formatted size is appended to the label.
     */
    private void updateClearButton() {
        if (selectedSize != 0) {
            clearButton.setEnabled(true);
            clearButton.setText("清理选中项 （" + StorageUtil.formatSize(selectedSize) + "）");
        } else {
            clearButton.setEnabled(false);
            clearButton.setText("清理选中项");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoadingAnimation();
    }

    //显示加载中界面
    private void showLoading() {
        // Disabled while a pass is measuring, because the size fields are still being written.
        clearButton.setEnabled(false);
        loadingLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
    }

    //显示大小界面
    private void showInfo() {
        clearButton.setEnabled(true);
        loadingLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    private void showSizes() {
        // All three labels use StorageUtil.formatSize on the fields from the last pass.
        allSizeText.setText(StorageUtil.formatSize(totalSize));
        picText.setText(StorageUtil.formatSize(picSize));
        voiceText.setText(StorageUtil.formatSize(voiceSize));
    }
}
