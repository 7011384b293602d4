package com.ixsanix.unity;

/**
 * The native player activity that UnityPlayerProxyActivity hands off to.
 */
public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
