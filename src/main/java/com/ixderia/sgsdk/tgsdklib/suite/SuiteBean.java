/*
 * Holds one ad entry for the test dialog: its name, whether it is installed and whether it can
 * show now.
 */
package com.ixderia.sgsdk.tgsdklib.suite;

public class SuiteBean {
    private String adName;
    private boolean installed= false;
    private boolean couldShow = false;

    public SuiteBean() {
    }

    public String getAdName() {
        return adName;
    }

    public boolean isCouldShow() {
        return couldShow;
    }

    public boolean isInstalled() {
        return installed;
    }

    @Override
    public String toString() {
        return "SuiteBean{" +
                "adName='" + adName + '\'' +
                ", couldShow=" + couldShow +
                '}';
    }

    /**
     * This is the only mutator; SuiteDialog.refresh sets it from the ad SDK, and the row's Ready
     * badge and click handling follow it.
     */
    public void setCouldShow(boolean couldShow) {

        this.couldShow = couldShow;
    }

    public SuiteBean(String adName, boolean installed, boolean couldShow){
        this.adName = adName;
        this.installed = installed;
        this.couldShow = couldShow;

    }

}
