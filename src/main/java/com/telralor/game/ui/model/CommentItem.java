/*
 * A plain data holder with public fields and no logic; whoever parses the response fills a comment
 * row and its replies directly.
 */
package com.telralor.game.ui.model;

import java.util.List;

/**
 * One comment from comment/get_comment, filled field by field from the JSON key of the same
 * meaning, with the replies under it. Rows of type "my", "new" or "hot" are section headers that
 * carry only a title.
 */
public class CommentItem {
    public String comment;
    public String type;
    public String title;
    public String relevanceId;
    public String phone;
    public String name;
    public String avatarUrl;
    public String createDate;
    public String hdate;
    public String hotNo;
    /**
     * The only int field; every other value, ids included, is kept as a String.
     */
    public int likeNo;
    public String isHot;
    public String bid;
    public String pjno;
    /**
     * Each reply is a nested ReplyItem with its own avatar, type and id.
     */
    public List<CommentItem.ReplyItem> replies;

    /** One reply under a comment; pjno is the comment it belongs to. */
    public static class ReplyItem {
        public String content;
        public String receiveName;
        public String type;
        public String avatarUrl;
        public String id;
        public String pjno;
    }
}
