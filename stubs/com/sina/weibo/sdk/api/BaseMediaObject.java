// Stand-in for the Weibo share SDK's media base (text or image).
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {}
