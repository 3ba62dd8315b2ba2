/*
 * A serializable message record: id, timestamp, title, content, read flag, style and delete flag.
 * The three constructors fill different subsets and leave the rest at false or 0. getTimeStr turns
 * the millisecond timestamp into short text.
 */
package com.pelmetia.kuaifanshouyou.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 描述：消息实体类
 */
public class UserMsg implements Serializable {
    /**
     * Integer forms of the read state, 0 unread and 1 read; the record itself keeps read as a
     * boolean, so callers map between the two.
     */
    public static final int STATUS_UN_READ = 0;
    public static final int STATUS_READ = 1;

    private int mid;//消息id
    private long time;
    private String title;
    private String content;
    private boolean read;
    private int style;
    private boolean del;
    public boolean isDel() { return del;}
    public void setDelete(boolean del) {
        this.del = del;
    }

    public UserMsg(int mid,String title,String content,long time,boolean read){
        this.mid = mid;
        this.time=time;
        this.title=title;
        this.content=content;
        this.read=read;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public UserMsg() {
    }

    public UserMsg(int mid, long time, String title, String content, boolean read, int style) {
        this.mid = mid;
        this.time = time;
        this.title = title;
        this.content = content;
        this.read = read;
        this.style = style;
    }

    /**
     * Argument order differs from the six-argument constructor: title and content come before the
     * time here.
     */
    public UserMsg(int mid, String title, String content, long date, boolean read, int style,boolean delete) {
        this.mid = mid;
        this.time = date;
        this.title = title;
        this.content = content;
        this.read = read;
        this.style = style;
        this.del = delete;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getMid() {
        return mid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Builds a new formatter on each call and uses the device's default time zone; every field is
     * numeric and two digits, so the locale does not change the digits.
     */
    public String getTimeStr() {
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yy hh:mm", Locale.CHINESE);
        return formatter.format(date);
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isRead() {
        return read;
    }
}
