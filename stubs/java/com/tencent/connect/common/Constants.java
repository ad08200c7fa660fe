// Stand-in for the Tencent QQ SDK (com.tencent.connect, not to be had): the request code of a QQ sign-in.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_LOGIN = 11101;
}
