/*
 * Empty subclass that inherits all behaviour unchanged from UnityPlayerNativeActivity.
 */
package com.dratavik.ma_explore;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
