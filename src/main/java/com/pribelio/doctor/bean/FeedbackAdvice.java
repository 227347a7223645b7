/*
 * Mutable holder for a text block plus voice clips, which are kept as two separate lists of URLs
 * and durations.
 */
package com.pribelio.doctor.bean;

import java.util.List;

/**
 * 医生建议：文字及语音
 */
public class FeedbackAdvice {
    private String textContent;
    private List<String> voiceUrls;
    /**
     * Nothing pairs this list with voiceUrls, so code that reads both by index cannot assume they
     * have equal lengths.
     */
    private List<Long> voiceDuration;

    public String getTextContent() {
        return textContent;
    }

    public List<String> getVoiceUrls() {
        return voiceUrls;
    }

    public List<Long> getVoiceDuration() {
        return voiceDuration;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setVoiceUrls(List<String> voiceUrls) {
        this.voiceUrls = voiceUrls;
    }

    public void setVoiceDuration(List<Long> voiceDuration) {
        this.voiceDuration = voiceDuration;
    }
}
