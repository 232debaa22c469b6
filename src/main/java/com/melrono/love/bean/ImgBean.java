package com.melrono.love.bean;

import java.io.Serializable;

/**
 * One picture in UpLoadImgView: path is what is shown (a local uri or a url), src the uploaded
 * url, empty while the upload runs. Serializable, because the view reports removed pictures in a
 * Bundle.
 */
public class ImgBean implements Serializable {
    private String path = "";
    private String src = "";

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSrc() {
        return src;
    }

    /**
     * src also stays empty when an upload fails, so only a non-empty src marks a finished upload.
     */
    public void setSrc(String src) {
        this.src = src;
    }
}
