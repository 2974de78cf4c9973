// Stand-in for the Google Play services SDK (not served here): only what AdmobLoader uses.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
