/*
 * Plain holder for one comment's text and creation time, both strings that are set and read
 * unchanged.
 */
package cn.com.fenrabex.jiuyuan.entity;

/**
 * 评论
 */
public class CommentEntity {

    private String content;
    private String createTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
