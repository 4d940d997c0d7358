/*
 * Holds version-update data as strings: the force flag, add time, version, content text and URL.
 * It also holds a downloadStatus flag that starts false and changes only through its setter.
 */
package com.dorritia.www.yuntongzhi.bean;

import java.io.Serializable;

public class VersionUpdateBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 4450254110256227408L;

    private String isforce;
	private String addtime;
    private String versions;
    private String content;
    private String url;
    private boolean downloadStatus=false;

    
    public String getIsforce() {
		return isforce;
	}

	public void setIsforce(String isforce) {
		this.isforce = isforce;
	}
	
    public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

    public String getVersions() {
        return versions;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

	public boolean isDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(boolean downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
    
}
