/*
 * Holder for one emoji: the code matched in message text, the drawable name and the resolved
 * drawable id; blank items serve as page padding in the picker.
 */
package app.chat.emoji;

 public class EmojiItem {

	    private String code;

	    private String name;

	    private int resId;

	    public String getCode() {
	        return code;
	    }

	    public String getName() {
	        return name;
	    }

	    public int getResId() {
	        return resId;
	    }

	    public void setCode(String code) {
	        this.code = code;
	    }

	    public void setName(String name) {
	        this.name = name;
	    }

	    public void setResId(int resId) {
	        this.resId = resId;
	    }
	}
