/*
 * Groups one FeedbackAdvice and one FeedbackAnalysis. Both start null and change only through the
 * setters, which store the given references as they are.
 */
package com.pribelio.doctor.bean;

public class FeedbackResource {
    private FeedbackAdvice advice;
    private FeedbackAnalysis analysis;

    public FeedbackAdvice getAdvice() {
        return advice;
    }

    public void setAdvice(FeedbackAdvice advice) {
        this.advice = advice;
    }

    public FeedbackAnalysis getAnalysis() {
        return analysis;
    }

    public void setAnalysis(FeedbackAnalysis analysis) {
        this.analysis = analysis;
    }
}
