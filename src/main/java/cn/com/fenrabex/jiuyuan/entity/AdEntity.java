package cn.com.fenrabex.jiuyuan.entity;

/**
 * 首页广告 (driving/carouselImage.json; MainRescueActivity fills it from image/title/link/type).
 * For type "3"/"4" adurl holds a company id, otherwise a web address.
 */
public class AdEntity {

    private String adimg;
    private String adtitle;
    private String adurl;
    private String type;

    public String getAdimg() {
        return adimg;
    }

    public void setAdimg(String adimg) {
        this.adimg = adimg;
    }

    public String getAdtitle() {
        return adtitle;
    }

    public void setAdtitle(String adtitle) {
        this.adtitle = adtitle;
    }

    public String getAdurl() {
        return adurl;
    }

    public void setAdurl(String adurl) {
        this.adurl = adurl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
