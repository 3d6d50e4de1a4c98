/*
 * Receives feedback data for a report, then the request's success or error message.
 */
package com.lanrolix.mini.feedback.report;

import com.lanrolix.mini.feedback.model.FeedbackData;

public interface ReportCallback {
    void setData(FeedbackData data);

    void requestReportSuccess();

    void requestReportError(String message);
}
