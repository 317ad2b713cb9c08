// Stand-in for the azhon app-update library's Constant: the FileProvider authority used to install the apk.
package com.azhon.appupdate.utils;

public final class Constant {
    public static String AUTHORITIES;
}
