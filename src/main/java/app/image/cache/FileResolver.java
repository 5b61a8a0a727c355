/*
 * Contract for turning an image URL into a local File.
 */
package app.image.cache;

import java.io.File;

public interface FileResolver {

	public File resolve(String url);
}
