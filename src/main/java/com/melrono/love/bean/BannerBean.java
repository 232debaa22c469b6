package com.melrono.love.bean;

/**
 * One banner slide; an empty image shows the placeholder.
 */
public class BannerBean {
    private String image = "";

    public String getImage() {
        return image;
    }

    /**
     * A null stored here stays null; ImageAdapter treats it like empty.
     */
    public void setImage(String image) {
        this.image = image;
    }
}
