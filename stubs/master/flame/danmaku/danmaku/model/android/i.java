// Stand-in for the danmaku library's spanned-text cache stuffer (SpannedCacheStuffer).
package master.flame.danmaku.danmaku.model.android;

/**
 * Adds nothing to b_2 here, whereas the library's SpannedCacheStuffer measures and draws spanned
 * text through StaticLayout.
 */
public class i extends b_2 {}
