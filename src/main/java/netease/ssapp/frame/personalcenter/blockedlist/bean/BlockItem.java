/*
 * Serializable holder for one blocked entry that pairs an image URL string with a display name;
 * the public fields can be read and written directly or through the matching getters and setters.
 */
package netease.ssapp.frame.personalcenter.blockedlist.bean;

import java.io.Serializable;

public class BlockItem implements Serializable {
    public String blockImageUrl;
    public String blockName;
    public String getBlockImageUrl() {
        return blockImageUrl;
    }
    public String getBlockName() {
        return blockName;
    }
    public void setBlockImageUrl(String blockImageUrl) {
        this.blockImageUrl = blockImageUrl;
    }
    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

}
