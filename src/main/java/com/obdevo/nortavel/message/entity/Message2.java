/*
 * Gives each field a plain getter and setter; only compareTo, equals and hashCode hold logic.
 * Because serialVersionUID is fixed, stored copies stay readable as long as the field set is
 * unchanged.
 */
package com.obdevo.nortavel.message.entity;

import java.io.Serializable;

/**
 * One message of the user's message center (GET v3/user/message), also kept in the local cache.
 * Messages are the same when their ids are; lists sort newest first by createTime
 * ("yyyy-MM-dd HH:mm:ss", so text order is time order).
 */
public class Message2 implements Serializable, Comparable<Message2> {
    private static final long serialVersionUID = 5212406675018379412L;

    private String id;
    private String type;
    private boolean read;
    private String title;
    private String text;
    private String createTime;
    private String markdown;
    /**
     * The push payload as a JSON string; its "text" replaces the plain text when present.
     */
    private String push;
    private String url;
    private String imgUrl;
    private String parentId;
    private String userId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMarkdown() {
        return markdown;
    }

    public void setMarkdown(String markdown) {
        this.markdown = markdown;
    }

    public String getPush() {
        return push;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int compareTo(Message2 other) {
        // A null createTime becomes "", the smallest string, so in this descending order messages
        // without a time sort last.
        String mine = createTime == null ? "" : createTime;
        String theirs = other.createTime == null ? "" : other.createTime;
        // Comparing theirs to mine, rather than mine to theirs, makes the order descending: when
        // other is later the result is positive and this message moves after it.
        return theirs.compareTo(mine);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A message without an id equals only itself, through the reference check above, and never
        // any other object, even one that also lacks an id.
        if (!(o instanceof Message2) || id == null) return false;
        return id.equals(((Message2) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: messages without an id fall back to the identity hash, which fits their
        // equality by reference only.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
