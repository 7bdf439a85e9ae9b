/*
 * Unity player activity declared without changes for this package.
 */
package com.android.webviewplugin;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

}
