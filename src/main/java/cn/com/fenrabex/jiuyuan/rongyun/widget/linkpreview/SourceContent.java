package cn.com.fenrabex.jiuyuan.rongyun.widget.linkpreview;

import java.util.ArrayList;
import java.util.List;

/**
 * 链接预览的结果 (LinkPreviewCallback.onPos): 网址、标题、描述和页面里的图片地址
 */
public class SourceContent {

    private String url = "";
    private String title = "";
    private String description = "";
    private List<String> images = new ArrayList<String>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
