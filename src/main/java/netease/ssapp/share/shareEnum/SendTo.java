/*
 * Two constant share targets, with no fields or methods.
 */
package netease.ssapp.share.shareEnum;

/**
 * 分享目标：好友（会话）或朋友圈
 */
public enum SendTo {
    FRIEND,
    CIRCLE
}
