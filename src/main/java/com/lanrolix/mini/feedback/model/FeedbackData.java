/*
 * Response model whose payload is the list of feedback option strings.
 */
package com.lanrolix.mini.feedback.model;

import com.lanrolix.mini.network.api.BaseModel;

import java.util.List;

public class FeedbackData extends BaseModel<List<String>> {
}
