package com.alralor.sdk.community.model;

/**
 * One of the possible ratings a resource offers: its value and display label.
 */
public class RatingValue {
    private int mValue;
    private String mLabel;

    public void setValue(int value) {
        mValue = value;
    }

    public void setLabel(String label) {
        mLabel = label;
    }
}
