/*
 * Serializable record of one picked image, so a list of them can travel as an Intent extra;
 * BaseSendImageActivity puts the same path in both path fields and uses id 0 when no media id is
 * known.
 */
package ne.sh.pickimagelibrary.media.picker.model;

import java.io.Serializable;

/**
 * 选中的一张图片：媒体库 id、路径，上传 NOS 后的 objectname。
 */
public class PhotoInfo implements Serializable {
	private int imageId;
	private String filePath;
	private String absolutePath;
	private String objectname;

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public String getObjectname() {
		return objectname;
	}

	public void setObjectname(String objectname) {
		this.objectname = objectname;
	}
}
