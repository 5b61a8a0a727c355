/*
 * Loads the emoji table from the "emoji" asset, pages it for the picker grid, and turns bracketed
 * codes in text into scaled image spans. init must run first: it reads the asset lines, fills
 * codeToResName and the emoji list, and builds pages, which the picker reads directly. The text
 * methods compile a pattern for bracketed codes and hand it to replaceFaces, which looks each
 * match up, resolves the drawable by name and attaches an ImageSpan from createImageSpan.
 * getInstance hands every caller the same instance, so they share one loaded table.
 */
package app.chat.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.netease.hearthstoneapp.R;

public class EmojiManager {

    /**
     * Real emojis per page; buildPage adds the delete key on top, so each page holds PAGE_SIZE
     * plus one entries.
     */
    private int PAGE_SIZE=20;
    /**
     * Factor applied to both width and height of each emoji bitmap in createImageSpan.
     */
    private static final float SCALE = 0.45f;//缩放;

    private static final float UNIT_SCALE = 1f;//缩放;

    /**
     * Maps a message code, the second field of an asset line, to its drawable name; it is filled
     * for every line, even when no drawable of that name exists.
     */
    private HashMap<String,String> codeToResName=new HashMap<String,String>();
    private List<EmojiItem> emojis=new ArrayList<EmojiItem>();

    public List<List<EmojiItem>> pages=new ArrayList<List<EmojiItem>>();

    private void loadEmojis(List<String> emojiInfoList,Context context){
        pages.clear();
        if(emojiInfoList==null){
            return;
        }
        try {
            for (String emoji:emojiInfoList){
                String[] s=emoji.split(",");
                String resName=s[0].substring(0,s[0].lastIndexOf("."));
                codeToResName.put(s[1], resName);
                int resId=context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                if(resId!=0){
                    EmojiItem emojiItem=new EmojiItem();
                    emojiItem.setResId(resId);
                    emojiItem.setCode(s[1]);
                    emojiItem.setName(resName);
                    emojis.add(emojiItem);
                }
            }

            // The division is integer division, so this is the quotient plus one: 45 emojis give
            // 45/20 = 2, then ceil(2.1) = 3 pages.
            int countPage =(int) Math.ceil(emojis.size()/PAGE_SIZE+0.1);
            //count 总数量，PAGE_SIZE每页数量
            for(int i=0;i<countPage;i++){
                pages.add(buildPage(i));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finds the first match at or after start whose code maps to an existing drawable, spans it,
     * and recurses from the end of that match for the rest of the text. Matches before start are
     * skipped so earlier codes are not spanned again. Only the first spanned code decides the
     * result, which is whether that code contains a hyphen.
     */
    private boolean replaceFaces(Context context, SpannableString spannableString, Pattern patten, int start) throws Exception {

        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();

            if (matcher.start() < start) {
                continue;
            }
            String resName=codeToResName.get(key);
            if(TextUtils.isEmpty(resName)){
                continue;
            }
            int resId=context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
            if (resId == 0) {
                continue;
            }
            // The span covers the whole bracketed code; for example, "[smile]" found at index 3
            // spans 3 to 10.
            int end = matcher.start() + key.length();
            spannableString.setSpan(createImageSpan(context, resId), matcher
                    .start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            boolean kblastone = key.contains("-");
            if (end < spannableString.length()) {
                //如果整个表达式的位置没有到达文本末则进一步迭代.
                replaceFaces(context, spannableString, patten, end);
            }
            return kblastone;
        }
        return false;
    }

    /**
     * Copies up to PAGE_SIZE emojis starting at page*PAGE_SIZE, pads a short slice with blank
     * items, then appends the delete key. The slice never exceeds PAGE_SIZE, so the padded list
     * always reaches it; for example, page 2 of 45 emojis holds 5 real, 15 blank and 1 delete
     * entry.
     */
    private List<EmojiItem> buildPage(int page){
        int from=page*PAGE_SIZE;
        int to=from+PAGE_SIZE;
        if(to>emojis.size()){
            to=emojis.size();
        }

        List<EmojiItem> emojiItems=new ArrayList<EmojiItem>();
        emojiItems.addAll(emojis.subList(from,to));
        //补充水平
        if(emojiItems.size()<PAGE_SIZE){
            for(int i=emojiItems.size();i<PAGE_SIZE;i++){
                emojiItems.add(new EmojiItem());
            }
        }
        //补充删除
        if (emojiItems.size()==PAGE_SIZE) {
            EmojiItem emojiItem = new EmojiItem();
            emojiItem.setResId(R.drawable.face_del_icon);
            emojiItems.add(emojiItem);
        }
        return emojiItems;
    }

    private static EmojiManager instance;

    private EmojiManager(){
    }

    /**
     * Creates the instance on the first call; init must still run before pages or codes are used.
     */
    public static EmojiManager getInstance(){
        if(instance==null){
            instance=new EmojiManager();
        }
        return instance;
    }

    /**
     * Covers the whole source text with one image span of resId; null or empty text returns null.
     */
    public SpannableString buildSpannable(Context context,int resId,String source){
        if(TextUtils.isEmpty(source)){
            return null;
        }
        SpannableString spannableString=new SpannableString(source);
        spannableString.setSpan(createImageSpan(context, resId), 0, source.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The pattern matches '[' followed by one or more non-']' characters and a closing ']'. An
     * exception is logged and the string is returned with whatever spans were already set.
     */
    public SpannableString toEmojiSpannable(Context context, SpannableStringBuilder s) {

        if (s != null) {
            SpannableString spannableString = new SpannableString(s);
            Pattern patten = Pattern.compile("\\[[^\\]]+\\]",Pattern.CASE_INSENSITIVE);
            try {
                replaceFaces(context, spannableString, patten, 0);
            } catch (Exception e) {
                Log.e("dealExpression", e.toString());
            }

            return spannableString;
        }
        return null;

    }

    /**
     * Same as toEmojiSpannable, but for a plain String.
     */
    public SpannableString toEmojiSpannableFromString(Context context, String s) {

        if (s != null) {
            SpannableString spannableString = new SpannableString(s);
            Pattern patten = Pattern.compile("\\[[^\\]]+\\]",Pattern.CASE_INSENSITIVE);
            try {
                replaceFaces(context, spannableString, patten, 0);
            } catch (Exception e) {
                Log.e("dealExpression", e.toString());
            }

            return spannableString;
        }
        return null;
    }

    public void init(Context context){
        loadEmojis(AssetUtils.readAssetLines(context,"emoji"),context);
    }

    /**
     * Decodes the drawable and scales it by SCALE with filtering; sizes are truncated, so a 64x64
     * image becomes 28x28 (28.8 cut down).
     */
    ImageSpan createImageSpan(Context context, int resId) {
        //此处根据传入的表情 ID 分别读取相应的图片文件
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * SCALE), (int) (bitmap
                .getHeight() * SCALE), true);
        ImageSpan span = new ImageSpan(context, bitmap);
        return span;
    }

    /**
     * True only when replaceFaces spans a code and that first spanned code contains a hyphen; no
     * matches, codes without a hyphen, or an exception all give false.
     */
    public boolean containsEmoji(Context context, String s) {

        if (s != null) {
            SpannableString spannableString = new SpannableString(s);
            Pattern patten = Pattern.compile("\\[[^\\]]+\\]",Pattern.CASE_INSENSITIVE);
            try {
                if(replaceFaces(context, spannableString, patten, 0)){
                    return true;
                }
            } catch (Exception e) {
                Log.e("dealExpression", e.getMessage());
            }

        }
        return false;

    }
}
