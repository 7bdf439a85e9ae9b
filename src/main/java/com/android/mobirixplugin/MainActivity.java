package com.android.mobirixplugin;

import com.unity3d.player.UnityPlayerActivity;

// MainActivity
public class MainActivity extends UnityPlayerActivity {
}
