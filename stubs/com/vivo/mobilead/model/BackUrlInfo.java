// Stand-in for the vivo ad SDK's BackUrlInfo: the "back to app" link of a landing page; the stand-in opens no page.
package com.vivo.mobilead.model;

public class BackUrlInfo {
    public BackUrlInfo(String backUrl, String btnName) {
    }
}
