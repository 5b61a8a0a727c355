/*
 * Holds two shared, mutable string keys named for ability and achievement sharing.
 */
package com.netease.hearthstoneapp.pk.bean;

public class IntentAction {
    public static String abliCanShare="abliCanShare";
    public static String acheCanShare="acheCanShare";
}
