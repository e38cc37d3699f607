package com.peldetro.base.mod;

/**
 * Holds the parameters for one file download: the file at url is saved as dir + fileName.
 */
public class DownloadMsg {
    private String url, dir, fileName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
