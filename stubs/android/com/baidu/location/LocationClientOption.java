// Stand-in for the Baidu location SDK's LocationClientOption: stores the requested options.
package com.baidu.location;

public class LocationClientOption {
    public String coorType = "gcj02";
    public int scanSpan;
    public boolean isNeedAddress, needDeviceDirect;

    public void setCoorType(String v) { coorType = v; }

    public void setScanSpan(int v) { scanSpan = v; }

    public void setIsNeedAddress(boolean v) { isNeedAddress = v; }

    public void setNeedDeviceDirect(boolean v) { needDeviceDirect = v; }
}
