package com.ixsanix.unity;

/**
 * Marks an activity that hosts the Unity player.
 */
public interface IUnityPlayerActivity {
}
