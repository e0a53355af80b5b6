/*
 * Mutable holder of a share's title, text and link, all null until set; ShareDispatcher puts the
 * title in the subject and chooser and joins text and link.
 */
package com.cyvatix.mergeSdk.merge.param;

/**
 * What a share sends: title, text and link.
 */
public class ShareParams {

    private String title;
    private String text;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
