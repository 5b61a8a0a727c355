/*
 * Holds the string keys naming the private-message categories, each equal to its own field name.
 */
package netease.ssapp.frame.personalcenter.letter.bean;

/**
 * 保存私信常量
 */

public class Constant {
	public static String NGAFORUM="NGAFORUM";
	public static String SysPush="SysPush";
	public static String MsgBorad="MsgBorad";
	public static String Verification="Verification";
	public static String NewFans="NewFans";
}
