package com.obdevo.nortavel.banner;

/**
 * One home banner or company notice. type is "image", "text" or "order"; image is the picture URL
 * and url the page a tap opens. companyNoticeId is "_system" or "_order" for banners that are not
 * company notices. Parsed by Gson and fastjson, which need the setters.
 */
public class BannerItem {
    private String type;
    private String title;
    private String content;
    private String image;
    private String url;
    private String companyNoticeId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCompanyNoticeId() {
        return companyNoticeId;
    }

    public void setCompanyNoticeId(String companyNoticeId) {
        this.companyNoticeId = companyNoticeId;
    }
}
